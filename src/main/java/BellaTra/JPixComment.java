/*
 * Draws the comments held in ucl inside the box spanned by two points. Each comment gets its time
 * string followed by its text, and lines stack downward one FontHeight apart until one starts
 * below the box. A comment containing ^ is split there into several lines. The time string is
 * drawn only before the first of these lines, and every later line keeps the same indent. The
 * border is drawn last, over all text.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.UUID;

public class JPixComment extends JPixelEntry
{
	UserCommentList ucl=null;
		
	public JPixComment(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
		super(comp, jev,Type,ElementID);
		setMaxPoints(2);
		setMinPoints(2);
		ucl = new UserCommentList(this);
	}

	@Override
    public boolean draw(glExt gl) {
	
	    if (!AddPointsDone()) return false;
	    
		preDraw(gl);
		
		int x=Points.get(0).x;
	    int y=Points.get(0).y;
	    int w=Points.get(1).x-x;
	    int h=Points.get(1).y-y;
	
	    Rectangle rect = new Rectangle(x,y,w,h);

		gl.setColor( Colors.Color0);
		// Without a fixed font the height is forced to 20. It also serves as the line step below.
		if (!FontNotAuto) 
			FontHeight=20;
		DrawFont(gl, FontHeight, rect, filled, false, Alignment, 0, FontName,"");
		
		//
		// Print the comment
	    //
		rect.height=FontHeight;
		boolean doLoop=true;
	    for (int i=0;i<ucl.size() && doLoop;i++)
	    {
	        //
	        // Check for carat strings
	        //
	    	ArrayList<String> sa = new ArrayList<String>();
	    	int LineCount=1;
	        if (ucl.get(i).GetComment().indexOf("^") != -1)
	        {
	    		// StringTokenizer skips empty tokens, so "a^^b" gives two lines. A comment that is
	    		// only "^" gives LineCount 0, so nothing is drawn for it, not even its time.
	    		StringTokenizer lineTok = new StringTokenizer(ucl.get(i).GetComment(),"^");
	        	LineCount = lineTok.countTokens();
	    		for (int j = 0;j < LineCount; j++)
	    			sa.add(lineTok.nextToken());
	        }
	        else
	        	sa.add(ucl.get(i).GetComment());
	
	        Rectangle IndentRect = new Rectangle();
	        for (int j = 0; j < LineCount && doLoop; j++)
	        {
	            //
	            // Clip cliprect to fit in window
	            //
	        	int SaveHeight = rect.height;
	            // A line that crosses the box bottom is cut to end there, never below zero height.
	            // For example, with the box ending at 100, a 20-tall line at y 90 shrinks to 10.
	            if (rect.height+rect.y > y + h)
	                rect.height=Math.max(0,rect.height - (rect.height+rect.y - (y + h)));
	            //
	            // Display the time string and the first line.
	            //
	            if (j == 0)
	            {
	                // The width DrawFont returns for the time string, truncated to int, plus a
	                // 5-pixel gap sets the indent used by every line of this comment.
	                float wD = (int)(DrawFont(gl, FontHeight, rect,filled,false, Alignment, 0, FontName, ucl.get(i).GetTimeString()));
	                wD += 5;
	                IndentRect.x=rect.x+(int)wD;
	                IndentRect.width=rect.width-(int)wD;
	            }
	            //
	            // Now render the lines
	            //
	            IndentRect.height=rect.height;
	            IndentRect.y=rect.y;
	            DrawFont(gl, FontHeight, IndentRect,filled,false,Alignment, 0, FontName, sa.get(j));
	            // The full height is restored so the next step is not the clipped height.
	            rect.height=SaveHeight;
	            rect.y=rect.height + rect.y;
	            // Once the next line would start below the box, doLoop stops both loops.
	            if (rect.y > h + y)
	            {
	            	doLoop=false;
	                break;
	            }
	        }
	        if (rect.y > h + y)
	            break; // Done
	    }

	    // Draw the Border
	    gl.setColor( Colors.Color0);
		Rectangle prect = new Rectangle(x,y,w,h);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(gl,Border,prect);
	
		postDraw(gl);
	
		return true;
	}
	
	public void orderRepaint() {
		if (comp!= null)
			comp.orderRepaint();
	}
	
	public void Edit() {
		orderRepaint();
	}
	public Rectangle getHighLightRectangle(glExt gl) {
		if (!AddPointsDone()) return null;

		int x=Points.get(0).x;
		int y=Points.get(0).y;
		int w=Points.get(1).x-x;
		int h=Points.get(1).y-y;

		return new Rectangle(x,y,w,h);
	}
}
