/*
 * A push button showing Colors.Text, filled with a full raised 3D border by default. A single left
 * click first checks the variable with isSIDvalid. If that passes, the button is drawn
 * simple-raised, then sunken, with 50 ms pauses. It then runs jes if one is set and returns to the
 * full raised border.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

public class JPixPushButton extends JPixelEntry {
	public JPixPushButton(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
		super(comp, jev, Type, ElementID);
		setMaxPoints(2);
		SetFilled(true);
		SetBorderType(BORDER_FULL_3D_RAISED);
	}

	@Override
	public boolean draw(glExt g) {
		if (!AddPointsDone())
			return false;

		preDraw(g);
		
		int x=Points.get(0).x;
		int y=Points.get(0).y;
		int w=Points.get(1).x-x;
		int h=Points.get(1).y-y;

		int fh;
		if (FontNotAuto)
			fh = FontHeight;
		else
			fh = h - 2;
		
		Rectangle rc = new Rectangle(x,y,w,h);
		// The text rectangle keeps its size but starts Border - 1 pixels right of the box corner
		// and Border - 3 pixels below it.
		rc.setLocation(Border - 1 + x,Border - 1 + y - 2);
		
		if (Colors.Text != null)
			DrawFont(g, fh,rc ,filled, false, Alignment, TextAngle,
						FontName, Colors.Text);

		g.setColor( Colors.Color0);
		Rectangle prect = new Rectangle(x,y,w,h);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(g, Border,prect);

		postDraw(g);

		return true;
	}

	public Rectangle getHighLightRectangle(glExt g) {
    	if (!AddPointsDone()) return null;

		int x=Points.get(0).x;
		int y=Points.get(0).y;
		int w=Points.get(1).x-x;
		int h=Points.get(1).y-y;

		return new Rectangle(x,y,w,h);
	}

	@Override
	public boolean mouseClickedLeftSingle(glExt g)	{
    	super.mouseClickedLeftSingle(g);

		// If the check fails, false is returned with no animation and no action.
		if (!BellaTraGlobalStatics.isSIDvalid(jev)) return false;
	
		// Animate the button press
	
		Border=BORDER_SIMPLE_3D_RAISED;
		// Each frame is drawn directly and the calling thread sleeps 50 ms. Any exception from the
		// sleep is ignored.
		draw(g);
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
		Border=BORDER_SIMPLE_3D_SUNKEN;
		draw(g);
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
	
		if (jes!=null)
			jes.Run();
	
		// The default border is restored so later repaints show the button raised.
		Border=BORDER_FULL_3D_RAISED;
		draw(g);
		return true;
	}
}
