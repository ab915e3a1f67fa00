/*
 * Shows a bound variable's text, from jev.get(), in the box spanned by two points, with a 3D
 * rectangle border drawn over it. With no variable a fixed sample reading is shown instead. The
 * font height is FontHeight when fixed, otherwise the box height less 2.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

public class JPixNumber extends JPixelEntry {
	public JPixNumber(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
	    super(comp, jev, Type, ElementID);
		setMaxPoints(2);
		setMinPoints(2);
	}
	@Override
	public boolean draw(glExt g) {
		if (!AddPointsDone()) return false;
    	
    	preDraw(g);
		
		int x=Points.get(0).x;
	    int y=Points.get(0).y;
	    int w=Points.get(1).x-x;
	    int h=Points.get(1).y-y;

		int fh;
		Rectangle rect = new Rectangle(x,y,w,h);
		if (FontNotAuto)
		    fh=FontHeight;
		else
		    fh=h-2;

		g.setColor( Colors.Color0);
		if (jev==null)
		    DrawFont(g, fh,rect,filled,false,Alignment, 0, FontName, "21.2 °C");
		else
		    DrawFont(g, fh,rect,filled,false,Alignment, 0, FontName, jev.get());
		
		g.setColor( Colors.Color0);
		// The border gets its own rectangle with the same bounds as the one passed to DrawFont.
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
}
