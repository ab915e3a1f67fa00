/*
 * Screen element built on the circle element that takes exactly two points. Its drawing only
 * brackets preDraw and postDraw and paints nothing in between. Its highlight box comes from the
 * held bitmap's size when there is one, and otherwise from the box spanned by the two points.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import android.graphics.Bitmap;

import java.util.UUID;

public class JPixBMP extends JPixCircle
{
    private Bitmap image; // This holds the reference to the image data
    
    
    public JPixBMP(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
    {
    	super(comp, jev, Type, ElementID);
        setMaxPoints(2);
        setMinPoints(2);
    }

    @Override
    public boolean draw(glExt gl) 
    {
        if (!AddPointsDone()) 
            return false;
        
        preDraw(gl);
        
        postDraw(gl);
        
        return true;
    }


    @Override
    public Rectangle getHighLightRectangle(glExt gl) 
    {
        if (!AddPointsDone()) return null;
        // No image is loaded, so the box of the two points is used.
        if (image == null) return super.getHighLightRectangle(gl);

        // The box starts at the first point, widened by 3 pixels on every side, and extends upward
        // from it. Example: point (10,50) and a 20x30 bitmap give x0=7, y0=47, width 26, height
        // 36, so the rectangle is (7, 11, 26, 36).
        final int BORDER = 3;
        int x0 = Points.get(0).x-BORDER;
        int y0 = Points.get(0).y-BORDER;
        int x1 = image.getWidth()+BORDER*2;
        int y1 = image.getHeight()+BORDER*2;
        
        return new Rectangle (x0, y0 - y1, x1, y1);
    }
}
