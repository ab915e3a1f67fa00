package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

/**
 * Shows Colors.Text in the box spanned by the two points, framed by a 3D border.
 */
public class JPixTextBase extends JPixelEntry
{
	public JPixTextBase(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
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

		int fh;
		if (FontNotAuto)
			fh = FontHeight;
		else
			fh = h - 2;

		Rectangle rect = new Rectangle(x, y, w, h);
		gl.setColor(Colors.Color0);
		// Hidden or missing text still fills the box when filled is set.
		if (HideText || Colors.Text == null)
			DrawFont(gl, fh, rect, filled, false, Alignment, TextAngle, FontName, "");
		else
			DrawFont(gl, fh, rect, filled, false, Alignment, TextAngle, FontName, Colors.Text);

		gl.setColor(Colors.Color0);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(gl, Border, rect);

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
