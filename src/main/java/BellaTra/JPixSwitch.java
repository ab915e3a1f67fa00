package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

/**
 * An on/off button showing Colors.Text: sunken while the value is above 0.5, raised otherwise.
 * A double tap toggles the variable as the check box does.
 */
public class JPixSwitch extends JPixCheckBox
{
	public JPixSwitch(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
	{
		super(comp, jev, Type, ElementID);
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

		boolean on = (jev != null) && (jev.getVarValue() > 0.5);

		int fh;
		if (FontNotAuto)
			fh = FontHeight;
		else
			fh = h - 2;

		Rectangle rc = new Rectangle(x, y, w, h);
		// A pressed button shows its text one pixel down and right.
		if (on)
			rc.setLocation(x + 1, y + 1);

		gl.setColor(Colors.Color0);
		if (Colors.Text != null)
			DrawFont(gl, fh, rc, filled, false, Alignment, TextAngle, FontName, Colors.Text);

		gl.setColor(Colors.Color0);
		Rectangle prect = new Rectangle(x, y, w, h);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(gl, on ? BORDER_FULL_3D_SUNKEN : BORDER_FULL_3D_RAISED, prect);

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
