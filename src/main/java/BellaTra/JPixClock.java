/*
 * Draws an analog clock face in the box spanned by two points, with a minute hand, an hour hand
 * and four tick marks at top, bottom, left and right. The time comes from gCal, which draw
 * refreshes through setTime before any angle is computed, unless the bound variable is named
 * __TIME; then its value is read as HHMMSS. Both angle helpers return radians with 3π/2 added, so
 * a value of zero points straight up on a screen whose y grows downward.
 */
package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.Calendar;
import java.util.UUID;

public class JPixClock extends JPixTimeBase {
		private int radius;
		private boolean usePCtime=true;

		public JPixClock(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID) {
			super(comp, jev, Type, ElementID);

			setRadius(40);
			setMaxPoints(2);
			setMinPoints(2);
			
			if (jev!=null) {
				// The name match ignores case. The variable's value is then read as HHMMSS: 143025
				// gives 14 hours and 30.25 minutes.
				if (jev.getVarname().compareToIgnoreCase("__TIME")==0) usePCtime=false;
			}			
		}
		public void setRadius(int radius) {
			this.radius = radius;
		}
		public void setAnalog(boolean analog) {			
		}
		private double getMinuteAngle() {
			double minutes;
			
			if (usePCtime)
				minutes= gCal.get(Calendar.MINUTE);
			else
				minutes= ((jev.getVarValue() / 100.0)%100.0);
			
			// Adding 3π/2 puts minute 0 at the top. For example, 15 minutes gives π/2 + 3π/2 = 2π,
			// whose cosine is 1, so the hand points right.
			double angle = (minutes/60.0)*2*Math.PI + 3*Math.PI/2;
			return angle;
		}		
		private double getHourAngle() {
			double hours;
			double minutes;
			
			if (usePCtime) {
				hours= gCal.get(Calendar.HOUR);
				minutes= gCal.get(Calendar.MINUTE);
			}
			else {
				// The integer part of value/10000 is the hour, so 143025 gives 14. Hour 14 is 12 +
				// 2, a whole turn plus 2/12, so it lands on the same angle as the 0–11 hour from
				// Calendar.HOUR.
				hours= Math.floor(jev.getVarValue()/10000.0);
				minutes= ((jev.getVarValue() / 100.0)%100.0);
			}
			
			double angle = (hours/12.0)*2*Math.PI + 3*Math.PI/2;
			// The hour hand also moves by the minute fraction of one hour step. At 3:30 it sits
			// 3.5/12 of a turn from the top.
			angle += (minutes/60.0)/12.0*2*Math.PI;
			return angle;
		}		
		@Override
		public boolean draw(glExt gl) {
			if (!AddPointsDone()) return false;
			preDraw(gl);
			
			setTime();
			
			int x1=Points.get(0).x;
			int y1=Points.get(0).y;
			int x2=Points.get(1).x;
			int y2=Points.get(1).y;
			Rectangle prect = new Rectangle(x1,y1,(x2-x1),(y2-y1));			

			// xl and yl are the half width and half height. The hands are scaled to 90% and 65% of
			// them, so a non-square box gives an elliptic face.
			int xl=(x2-x1)/2;
			int yl=(y2-y1)/2;
			int xc=xl+x1;
			int yc=yl+y1;

			int xm=(int)(xl*Math.cos(getMinuteAngle())*0.9);
			int ym=(int)(yl*Math.sin(getMinuteAngle())*0.9);
			int xh=(int)(xl*Math.cos(getHourAngle())*0.65);
			int yh=(int)(yl*Math.sin(getHourAngle())*0.65);
			
			if (filled) {
				gl.setColor(Colors.Color1);
				gl.fillOval(x1, y1, x2-x1, y2-y1);
			}
			
			gl.setColor(Colors.Color0);

			gl.drawLine(xc, yc,xm+xc,ym+yc);
			gl.drawLine(xc, yc,xh+xc,yh+yc);
			
			// Each tick mark starts 3 pixels inside the rim and is one eighth of the half-size
			// long.
			gl.drawLine(xc, yc-yl+3, xc, yc-yl+3+yl/8);
			gl.drawLine(xc, yc+yl-3, xc, yc+yl-3-yl/8);
			
			gl.drawLine(xc-xl+3, yc, xc-xl+3+xl/8, yc);
			gl.drawLine(xc+xl-3, yc, xc+xl-3-xl/8, yc);
			
			// The border is drawn after the fill and the hands, so it lies on top of them.
			BellaTra3DBorder jb = new BellaTra3DBorder();
			jb.Draw3DCircleBorder(gl, Border,prect);

			postDraw(gl);
			
			return true;
		}
		@Override
		public Rectangle getHighLightRectangle(glExt gl) {
			if (!AddPointsDone()) return null;

			int x1=Points.get(0).x;
			int y1=Points.get(0).y;
			// The box spanned by the two points, as the clock is drawn.
			int width=Points.get(1).x-x1;
			int height=Points.get(1).y-y1;
			return new Rectangle(x1,y1,width,height);
		}
	}
