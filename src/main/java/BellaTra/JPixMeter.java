/*
 * Shows a bound variable's text in a box, optionally with a connector: a dot and a short line on
 * one side that take space from the text box. ConnectorLocation picks the layout, and 0 leaves the
 * whole box for text. The 3D border is drawn around the text box only, not the connector.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.UUID;

	public class JPixMeter extends JPixelEntry {
		public JPixMeter(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
		    super(comp, jev, Type, ElementID);
			setMaxPoints(2);
			setMinPoints(2);
		}
		@Override
		public boolean draw(glExt gl) {
			if (!AddPointsDone()) return false;
	    	
	    	preDraw(gl);
		
			int x=Points.get(0).x;
		    int y=Points.get(0).y;
		    int w=Points.get(1).x-x;
		    int h=Points.get(1).y-y;
		
		    int fh;
		    Rectangle rect = new Rectangle(x,y,w,h);
		    Rectangle erect = null, lrect = null, trect = null;
		
		    // xw and yw are the box centre, and sh and sl are the shares a connector takes. For
		    // example, with w=100 and h=60, sl is 25 and sh is 20.
		    int xw=x+(w/2);
		    int yw=y+(h/2);
		    int sh=h/3;
		    int sl=w/4;
		    
		    switch (ConnectorLocation)
		    {
		    case 0: /* none */
		        trect=rect;
		        break;
		    case 1: /* right */
		        trect=new Rectangle(x+sl,y,w-sl,h);
		        // The dot is a square of side 2*LineWidth, centred vertically on the middle of the
		        // box's left edge.
		        erect=new Rectangle(x,yw-LineWidth,LineWidth*2,LineWidth*2);
		        lrect=new Rectangle(x,yw,sl,0);
		        break;
		    case 2: /* bottom */
		        trect=new Rectangle(x,y+sh,w,h-sh);
		        erect=new Rectangle(xw-LineWidth,y,LineWidth*2,LineWidth*2);
		        lrect=new Rectangle(xw,y,0,sh);
		        break;
		    case 3: /* left */
		        trect=new Rectangle(x,y,w-sl,h);
		        erect=new Rectangle(x+w-LineWidth*2,yw-LineWidth,LineWidth*2,LineWidth*2);
		        lrect=new Rectangle(x+w-sl,yw,sl,0);
		        break;
		    case 4: /* top */
		        trect=new Rectangle(x,y,w,h-sh);
		        erect=new Rectangle(xw-LineWidth,y+h-LineWidth*2,LineWidth*2,LineWidth*2);
		        lrect=new Rectangle(xw,y+h-sh,0,sh);
		        break;
		    default:
		        break;
		    }
		
		    // lrect is set in every case that sets erect. Its zero width or height makes the
		    // connector a vertical or horizontal line.
		    if (erect !=null)
		    {
		        gl.fillOval(erect.x,erect.y,erect.width,erect.height);
		        gl.drawLine(lrect.x,lrect.y,lrect.x+lrect.width,lrect.y+lrect.height);
		    }
		
		    // With auto font size the text fills the text box height less 2 pixels.
		    if (FontNotAuto)
		        fh=FontHeight;
		    else
		        fh=trect.height-2;
		
		    gl.setColor( Colors.Color0);
		    // With no bound variable a fixed sample reading is shown, so the element still shows
		    // text.
		    if (jev==null)
		        DrawFont(gl, fh,trect,filled,false,Alignment, 0, FontName, "21.2 °C");
		    else
		        DrawFont(gl, fh,trect,filled,false,Alignment, 0, FontName, jev.get());
		
		    gl.setColor( Colors.Color0);
		    BellaTra3DBorder jb = new BellaTra3DBorder();
		    jb.Draw3DRectangleBorder(gl, Border,trect);
		
		    postDraw(gl);
		
		    return true;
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
