/*
 * Calendar tile that draws a large day-of-month number with an abbreviated "MMM yyyy" label
 * beneath it. Both are placed inside the rectangle spanned by two points, with an optional fill
 * and a 3D border. By default the date comes from gCal, which is inherited from JPixTimeBase and
 * refreshed by setTime before each draw. When the bound variable is named __DATE, the variable's
 * value is read instead as a yymmdd number.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class JPixCalendar extends JPixTimeBase
{
	/**
	 * Stays true when there is no variable or its name differs from __DATE, ignoring case.
	 */
	private boolean usePCtime=true;

	public JPixCalendar(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
	{
		super(comp, jev, Type, ElementID);
		if ((jev!=null)&&(jev.getVarname().compareToIgnoreCase("__DATE")==0))
			usePCtime=false;
	}

	
	public int getDayOfMonth()
	{
		if (usePCtime)
			return gCal.get(Calendar.DAY_OF_MONTH);
		
		// The day is the last two digits of the value. Example: 240315 % 100 gives 15.
		return (int)(jev.getVarValue()%100);
	}
	
	
    @Override
    public String toString()
    {
        return this.getClass().getName() + ": " + gCal.toString();
    }
	

    @Override
    public boolean draw(glExt gl)
    {
        if (!AddPointsDone()) return false;
        
        preDraw(gl);

        // Get the values we need for painting out.
        setTime(); // prepare internal variables
		int x0 = Points.get(0).x; 
		int y0 = Points.get(0).y;
		int x1 = Points.get(1).x;
		int y1 = Points.get(1).y;
		
		Rectangle prect = new Rectangle(x0, y0, x1-x0, y1-y0);
        
        if (filled)
        {
            gl.setColor(Colors.Color1);
            gl.fillRect(x0, y0, x1-x0, y1-y0);
        }
        
        gl.setColor(Colors.Color0);
        
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        
        String MonthName;

        // For 240315 the year is 2000 + (int)24.0315 = 2024. The month is (int)(2403.15 % 100) - 1
        // = 2, because GregorianCalendar counts months from 0.
        if (usePCtime)
        	MonthName = sdf.format(gCal.getTime());
        else
        	MonthName = sdf.format(new GregorianCalendar(2000+(int)(jev.getVarValue()/10000), (int)((jev.getVarValue()/100)%100)-1, (int)(jev.getVarValue()%100)).getTime());
        
        // Makes the label start with a capital letter, whatever case the locale gives its month
        // abbreviation.
        MonthName = MonthName.substring(0, 1).toUpperCase() + MonthName.substring(1);
        
        // Draw Day Number first
        int CenterHeight;
        Rectangle trect;
        trect = new Rectangle(prect);
        CenterHeight = trect.height;
        // The day number takes the top five sixths of the tile. Example: for height 60 the area is
        // 50 high and the font size is 60 - 2 - 10 = 48.
        trect.height-=(CenterHeight/6);

        DrawFont(gl, CenterHeight-2-CenterHeight/6, trect, false, false, DT_CENTER, 0, "Arial", getDayOfMonth() + "");

        // Draw the month name
        trect = new Rectangle(prect);
        // The month strip is a fifth of the tile height, with a third of the strip's height left
        // free below it. Example: for height 60 the strip is 12 high, starts 44 below the top and
        // uses font size 16.
        CenterHeight = trect.height/5;
        trect.y += trect.height-CenterHeight-CenterHeight/3;
        trect.height = CenterHeight;
        DrawFont(gl, CenterHeight+4, trect, false, false, DT_CENTER, 0, "Arial", MonthName);
        
        // Draw a 3D border around the rectangle if required
        BellaTra3DBorder jb = new BellaTra3DBorder();
        jb.Draw3DRectangleBorder(gl, Border, prect);

        postDraw(gl);
        
        return true;
    }


    @Override
    public Rectangle getHighLightRectangle(glExt gl) 
    {
        // Returns the same rectangle that draw fills and borders.
        if (!AddPointsDone()) return null;

        int x0 = Points.get(0).x;
        int y0 = Points.get(0).y;
        int x1 = Points.get(1).x;
        int y1 = Points.get(1).y;
        
        return new Rectangle (x0, y0, x1-x0, y1-y0);
        
    }
}
