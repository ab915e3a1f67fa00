/*
 * Draws a shape through any number of points, with a minimum of 2. The AddPoint overrides append
 * with no upper limit. draw fills the closed polygon in Color1 when filled, then draws a 3D line
 * for each pair of consecutive points. The loop draws no segment from the last point back to the
 * first.
 */
package BellaTra;

import Miscellaneous.Polygon;
import Miscellaneous.glExt;

import android.graphics.Point;

import java.util.UUID;

public class JPixPolygon extends JPixelEntry {
	  @Override
	public boolean AddPoint(Point p){
		  // add a new point
		  Points.add(p);
		  return true;
	}

	  @Override
	public boolean AddPoint (int x, int y){
	    // The int form wraps the coordinates in a Point and goes through the same path.
	    return AddPoint (new Point (x, y));
	}

	public JPixPolygon(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
		super(comp, jev,Type,ElementID);
		setMinPoints(2);
		setMaxPoints(-1);
	}
	@Override
	public boolean draw(glExt g) {
		if (!AddPointsDone()) return false;
		
		preDraw(g);

		int i;
		
		Polygon pol = new Polygon();
		for (i=0;i<Points.size();i++) {
			Point p = Points.get(i);
			pol.addPoint(p.x,p.y);			
		}
		
		if (filled) {
			g.setColor( Colors.Color1);
			g.fillPolygon(pol);
		}
		
		g.setColor( Colors.Color0);
        // plist is reused for every segment and holds the stored points themselves.
        Point[] plist = new Point[2];
		// skip zero-length segments between identical points
		for (i=0;i<Points.size()-1;i++)
	        if (Points.get(i).x!=Points.get(i+1).x || Points.get(i).y!=Points.get(i+1).y)  {
	        	plist[0] = Points.get(i);
	        	plist[1] = Points.get(i+1);
	          
	        	BellaTra3DBorder jb = new BellaTra3DBorder();
	        	jb.Draw3DLine(g, Border,plist, 1);
	        }
		
		postDraw(g);
		
		return true;
	}
}
