/*
 * Draws a straight line between its two points. The 3D line from BellaTra3DBorder goes down first,
 * then a plain Color0 line is drawn on top of it.
 */
package BellaTra;

import Miscellaneous.glExt;

import android.graphics.Point;

import java.util.UUID;

public class JPixLine extends JPixelEntry
{
		public JPixLine(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
			super(comp, jev,Type,ElementID);
			setMaxPoints(2);
		}

		@Override
		public boolean draw(glExt gl) {
			if (!AddPointsDone()) return false;
			
			preDraw(gl);
			
			// New Point objects are filled from the stored points, so the border routine gets its
			// own two-element array.
			Point[] pt = new Point[2];
			for (int i=0;i<pt.length;i++) pt[i]=new Point();
			
			pt[0].x=Points.get(0).x;
			pt[0].y=Points.get(0).y;
			pt[1].x=Points.get(1).x;
			pt[1].y=Points.get(1).y;
		
			BellaTra3DBorder jb = new BellaTra3DBorder();
			jb.Draw3DLine(gl, Border,pt,2);

			gl.setColor( Colors.Color0);
			gl.drawLine(Points.get(0).x,Points.get(0).y,Points.get(1).x,Points.get(1).y);	
			
			postDraw(gl);
			
			return true;
		}	
	}
