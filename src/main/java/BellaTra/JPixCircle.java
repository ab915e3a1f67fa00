/*
 * Oval element drawn in the box spanned by two points. It is filled with Color1 when filled is
 * set, then a 3D circle border is drawn in Color0. The highlight box is that same two-point box.
 * Other elements, such as the bitmap element, extend it to reuse this two-point handling.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

public class JPixCircle extends JPixelEntry
{
    public JPixCircle(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
    {
    	super(comp, jev, Type, ElementID);
    	setMaxPoints(2);
    }

    @Override
    public boolean draw(glExt gl)
    {
        if (!AddPointsDone()) return false;
        
        preDraw(gl);

        int x = Points.get(0).x;
        int y = Points.get(0).y;
        // The width and height are passed on unchanged. They are negative when the second point
        // lies left of or above the first.
        int w = Points.get(1).x - x;
        int h = Points.get(1).y - y;

        if (filled)
        {
            gl.setColor(Colors.Color1);
            gl.fillOval(x, y, w, h);
        }
        
        gl.setColor(Colors.Color0);
        Rectangle prect = new Rectangle(x, y, w, h);

        // Draw a 3D border around the circle if required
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

        return new Rectangle (x,y,w,h);
    }
}
