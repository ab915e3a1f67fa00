package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

public class JPixCheckBox extends JPixelEntry
{
    public JPixCheckBox(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
    {
    	super(comp, jev, Type, ElementID);
    	// The two points are opposite corners of the box.
    	setMaxPoints(2);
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

        // Draw a checkmark in the rectangle if the value is above 0.5
        // otherwise draw an empty rectangle
        // If the rectangle is filled, use background filling.
        double CurrentValue;
        // Without a variable the box is drawn checked.
        if (jev != null)
        	CurrentValue = jev.getVarValue();
        else
        	CurrentValue = 1;
        
        if (this.filled)
        {
        	gl.setColor(Colors.Color1);
            gl.fillRect(x, y, w, h);
        }

        // Draw the tick
        gl.setColor(Colors.Color0);
        if (CurrentValue > 0.5) 
        {
        	// The tick runs from the left middle down to a point a third across, then up to the
        	// top right. A 30x30 box at (0,0) gives (4,15), (10,26), (26,4).
        	gl.drawLine(x+4, y+(h/2), x+(w/3),y+h-4);
        	gl.drawLine(x+(w/3),y+h-4, x+w-4,y+4);
        }	
        
        gl.setColor(Colors.Color0);
        Rectangle prect = new Rectangle(x, y, w, h);

        // Draw a 3D border around the rectangle if required
        BellaTra3DBorder jb = new BellaTra3DBorder();
        jb.Draw3DRectangleBorder(gl, Border, prect);

        postDraw(gl);

        return true;
    }


    public Rectangle getHighLightRectangle(GL10 gl) 
    {
        if (!AddPointsDone()) return null;

        int x = Points.get(0).x;
        int y = Points.get(0).y;
        int w = Points.get(1).x - x;
        int h = Points.get(1).y - y;

        return new Rectangle (x,y,w,h);
    }
    
    
    @Override
    public boolean mouseClickedLeftDouble(glExt gl)
    {
        // Scripted elements use the base behaviour instead of toggling.
        if (this.UseScript)
            return super.mouseClickedLeftDouble(gl);
        
    	// Toggling goes through userset, so only CALC_OUTPUT and CALC_INOUTPUT variables change.
    	// True is returned even when userset ignores the value. Without a variable nothing toggles.
    	if (jev != null && BellaTraGlobalStatics.isSIDvalid(this.jev))
    	{
    		// Reverse current value and set the new value
    		if (jev.getVarValue() > 0.5)
    			jev.userset(0);
    		else
    			jev.userset(1);
    		return true;
    	}
    	
        return false;
    }
}
