/*
 * Draws the rectangle spanned by two points. When filled it is painted in Color1, then the 3D
 * border style given by Border goes on top. The highlight rectangle has the same bounds.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

public class JPixRect extends JPixelEntry {
		public JPixRect(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
			super(comp, jev,Type,ElementID);
			setMaxPoints(2);
    	}
		@Override
		public boolean draw(glExt g) {
			if (!AddPointsDone()) return false;
			
			preDraw(g);
			
			int x=Points.get(0).x;
	        int y=Points.get(0).y;
	        // w and h are measured from the first point to the second.
	        int w=Points.get(1).x-x;
	        int h=Points.get(1).y-y;
			
			if (filled)
			{
				g.setColor( Colors.Color1);
				g.fillRect(x,y,w,h);        
			}
			g.setColor( Colors.Color0);
	
			Rectangle prect = new Rectangle(x,y,w,h);
			BellaTra3DBorder jb = new BellaTra3DBorder();
			jb.Draw3DRectangleBorder(g,Border,prect);	
			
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
