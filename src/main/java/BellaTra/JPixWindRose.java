package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

/**
 * A circle with N, E, S and W marks and a needle from the centre at the variable's value in
 * degrees, 0 up and clockwise.
 */
public class JPixWindRose extends JPixelEntry
{
	public JPixWindRose(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
	{
		super(comp, jev, Type, ElementID);
		setMaxPoints(2);
		setMinPoints(2);
	}

	@Override
	public boolean draw(glExt gl)
	{
		if (!AddPointsDone()) return false;

		preDraw(gl);

		int x = Points.get(0).x;
		int y = Points.get(0).y;
		int w = Points.get(1).x - x;
		int h = Points.get(1).y - y;

		int xl = w/2;
		int yl = h/2;
		int xc = x + xl;
		int yc = y + yl;

		if (filled)
		{
			gl.setColor(Colors.Color1);
			gl.fillOval(x, y, w, h);
		}

		gl.setColor(Colors.Color0);
		gl.drawOval(x, y, w, h);

		// The marks sit inside the circle, each in a square of a sixth of the smaller side.
		int s = Math.min(w, h)/6;
		DrawFont(gl, s, new Rectangle(xc - s/2, y + 2, s, s), false, false, 5, 0, FontName, "N");
		DrawFont(gl, s, new Rectangle(x + w - 2 - s, yc - s/2, s, s), false, false, 5, 0, FontName, "E");
		DrawFont(gl, s, new Rectangle(xc - s/2, y + h - 2 - s, s, s), false, false, 5, 0, FontName, "S");
		DrawFont(gl, s, new Rectangle(x + 2, yc - s/2, s, s), false, false, 5, 0, FontName, "W");

		double angle = 0;
		if (jev != null)
			angle = Math.toRadians(jev.getVarValue());

		// The needle reaches 60% of the half-extent, short of the marks.
		gl.drawLine(xc, yc, xc + (int)(xl*Math.sin(angle)*0.6), yc - (int)(yl*Math.cos(angle)*0.6));

		Rectangle prect = new Rectangle(x, y, w, h);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DCircleBorder(gl, Border, prect);

		postDraw(gl);

		return true;
	}

	public Rectangle getHighLightRectangle(glExt gl)
	{
		if (!AddPointsDone()) return null;

		int x = Points.get(0).x;
		int y = Points.get(0).y;
		int w = Points.get(1).x - x;
		int h = Points.get(1).y - y;

		return new Rectangle(x, y, w, h);
	}
}
