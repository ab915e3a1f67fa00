package BellaTra;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import android.graphics.Color;
import android.graphics.Point;

/**
 * Draws the BORDER_* styles around rectangles, circles and lines. Raised styles have light edges
 * top/left and dark edges bottom/right, sunken styles the reverse. Each call restores the colour
 * it found.
 */
public class BellaTra3DBorder implements PIXELCONSTANTS
{
	// Indexed by the BC_* codes
	private static final int[] m_bc = { Color.WHITE, Color.LTGRAY, Color.DKGRAY, Color.BLACK };

	public void Draw3DRectangleBorder(glExt gl, int type, Rectangle r)
	{
		border(gl, type, r, false);
	}

	public void Draw3DCircleBorder(glExt gl, int type, Rectangle r)
	{
		border(gl, type, r, true);
	}

	/**
	 * Draws the segment pt[0]-pt[1] in the current colour and, for the 3D styles, a light line on
	 * its upper/left side and a dark one on the other side (swapped when sunken), width pixels wide.
	 */
	public void Draw3DLine(glExt gl, int type, Point[] pt, int width)
	{
		int oldColor = gl.getColor();
		int oldWidth = gl.getLineWidth();

		if (type > BORDER_STANDARD)
		{
			double dx = pt[1].x - pt[0].x;
			double dy = pt[1].y - pt[0].y;
			double len = Math.sqrt(dx*dx + dy*dy);
			if (len > 0)
			{
				// Unit normal pointing up (or left for a vertical line)
				double nx = dy/len;
				double ny = -dx/len;
				if (ny > 0 || (ny == 0 && nx > 0))
				{
					nx = -nx;
					ny = -ny;
				}
				double d = (Math.max(1, oldWidth) + width)/2.0;
				int ox = (int)Math.round(nx*d);
				int oy = (int)Math.round(ny*d);

				boolean sunken = (type == BORDER_FULL_3D_SUNKEN) || (type == BORDER_SIMPLE_3D_SUNKEN);
				gl.setLineWidth(width);
				gl.setColor(m_bc[sunken ? BC_DARK_GRAY : BC_WHITE]);
				gl.drawLine(pt[0].x + ox, pt[0].y + oy, pt[1].x + ox, pt[1].y + oy);
				gl.setColor(m_bc[sunken ? BC_WHITE : BC_DARK_GRAY]);
				gl.drawLine(pt[0].x - ox, pt[0].y - oy, pt[1].x - ox, pt[1].y - oy);
				gl.setLineWidth(oldWidth);
				gl.setColor(oldColor);
			}
		}
		gl.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y);
	}

	private void border(glExt gl, int type, Rectangle r, boolean circle)
	{
		int oldColor = gl.getColor();
		switch (type)
		{
		case BORDER_STANDARD:
			if (circle)
				gl.drawOval(r.x, r.y, r.width, r.height);
			else
				gl.drawRect(r.x, r.y, r.width, r.height);
			break;
		case BORDER_FULL_3D_RAISED:
			ring(gl, r, 0, BC_LIGHT_GRAY, BC_BLACK, circle);
			ring(gl, r, 1, BC_WHITE, BC_DARK_GRAY, circle);
			break;
		case BORDER_FULL_3D_SUNKEN:
			ring(gl, r, 0, BC_DARK_GRAY, BC_WHITE, circle);
			ring(gl, r, 1, BC_BLACK, BC_LIGHT_GRAY, circle);
			break;
		case BORDER_SIMPLE_3D_RAISED:
			ring(gl, r, 0, BC_WHITE, BC_DARK_GRAY, circle);
			break;
		case BORDER_SIMPLE_3D_SUNKEN:
			ring(gl, r, 0, BC_DARK_GRAY, BC_WHITE, circle);
			break;
		case BORDER_3D_RIM:
			ring(gl, r, 0, BC_DARK_GRAY, BC_WHITE, circle);
			ring(gl, r, 1, BC_WHITE, BC_DARK_GRAY, circle);
			break;
		case BORDER_3D_BUTTON:
			ring(gl, r, 0, BC_BLACK, BC_BLACK, circle);
			ring(gl, r, 1, BC_WHITE, BC_DARK_GRAY, circle);
			break;
		default:
			break;
		}
		gl.setColor(oldColor);
	}

	/**
	 * One ring i pixels inside r: the light half top/left, the dark half bottom/right.
	 */
	private void ring(glExt gl, Rectangle r, int i, int light, int dark, boolean circle)
	{
		if (circle)
		{
			// drawArc counts angles counter-clockwise on the screen, so 45..225 is the upper left half.
			gl.setColor(m_bc[light]);
			gl.drawArc(r.x + i, r.y + i, r.width - 2*i, r.height - 2*i, 45, 180);
			gl.setColor(m_bc[dark]);
			gl.drawArc(r.x + i, r.y + i, r.width - 2*i, r.height - 2*i, 225, 180);
			return;
		}
		int x1 = r.x + i;
		int y1 = r.y + i;
		int x2 = r.x + r.width - i;
		int y2 = r.y + r.height - i;
		gl.setColor(m_bc[light]);
		gl.drawLine(x1, y1, x2, y1);
		gl.drawLine(x1, y1, x1, y2);
		gl.setColor(m_bc[dark]);
		gl.drawLine(x1, y2, x2, y2);
		gl.drawLine(x2, y1, x2, y2);
	}
}
