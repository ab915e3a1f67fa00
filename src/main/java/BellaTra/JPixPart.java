/*
 * Draws a composite symbol: each SUB_* code is a small drawing in a -1..1 frame, scaled into the
 * box of the two points and turned in quarter steps. draw stores the box centre and half-extents
 * in fields and hands each code to drawPart, which splits off the turn into m_dir and calls line,
 * shape or circle. These map every u,v pair through px and py, which read those fields, so they
 * give valid points only inside draw, after the box is set and while m_dir holds the current
 * part's turn.
 */
package BellaTra;

import Miscellaneous.Polygon;
import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A sub-figure: the SUB_* parts added are drawn one over the other into the box spanned by the
 * two points, outline Color0 and fill Color1.
 */
public class JPixPart extends JPixelEntry
{
	/**
	 * Codes in the order added; later parts are drawn over earlier ones.
	 */
	private ArrayList<Integer> m_parts = new ArrayList<Integer>();

	// Box centre, half-extents and the turn of the part being drawn (0 up, 1 right, 2 down, 3 left)
	private double m_xc;
	private double m_yc;
	private double m_xl;
	private double m_yl;
	private int    m_dir;

	public JPixPart(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
	{
		super(comp, jev, Type, ElementID);
		setMaxPoints(2);
	}

	public void addPart(int part)
	{
		m_parts.add(part);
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

		// Box (10,20)-(50,60) gives half-extents 20 and 20 and centre (30,40), so u and v from -1
		// to 1 cover the whole box.
		m_xl = w/2.0;
		m_yl = h/2.0;
		m_xc = x + m_xl;
		m_yc = y + m_yl;

		for (int i = 0; i < m_parts.size(); i++)
		{
			// Each part starts in the outline colour.
			gl.setColor(Colors.Color0);
			drawPart(gl, m_parts.get(i));
		}

		// The border comes last so it lies over the parts.
		gl.setColor(Colors.Color0);
		Rectangle prect = new Rectangle(x, y, w, h);
		BellaTra3DBorder jb = new BellaTra3DBorder();
		jb.Draw3DRectangleBorder(gl, Border, prect);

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

		return new Rectangle(x, y, w, h);
	}

	/**
	 * Shapes are given for the UP turn in a frame of -1..1 on both axes, x right and y down.
	 */
	private void drawPart(glExt gl, int code)
	{
		// Directional groups run up, right, down, left: reduce the code to the group's first one.
		m_dir = 0;
		if ((code >= SUB_VALVE_FILLED_TOP) && (code <= SUB_VALVE_EMPTY_LEFT))
			m_dir = (code - SUB_VALVE_FILLED_TOP) % 4;
		else if ((code >= SUB_TRIANGLE_LARGE_EMPTY_UP) && (code <= SUB_TRIANGLE_LARGE_FILLED_LEFT))
			m_dir = (code - SUB_TRIANGLE_LARGE_EMPTY_UP) % 4;
		else if ((code >= SUB_CIRCLE_SMALL_FILLED_HORZ_BAR_TOP) && (code <= SUB_CIRCLE_SMALL_FILLED_VERT_BAR_LEFT))
			m_dir = code - SUB_CIRCLE_SMALL_FILLED_HORZ_BAR_TOP;
		else if ((code >= SUB_CIRCLE_UP) && (code <= SUB_SQUARE_LEFT))
			m_dir = (code - SUB_CIRCLE_UP) % 4;
		// Only the directional groups get m_dir above 0, and codes outside them keep their value.
		// The subtraction lands on a case label only while each run of four codes keeps the order
		// up, right, down, left; then the third code of the large-triangle group gives m_dir 2 and
		// is drawn as the UP triangle turned to point down.
		code -= m_dir;

		switch (code)
		{
		case SUB_VALVE_FILLED_TOP:
		case SUB_VALVE_EMPTY_TOP:
			{
				boolean fill = (code == SUB_VALVE_FILLED_TOP);
				// Two triangles whose tips meet at the centre, one from the top edge and one from
				// the bottom.
				shape(gl, fill, -0.6, -1, 0.6, -1, 0, 0);
				shape(gl, fill, -0.6, 1, 0.6, 1, 0, 0);
			}
			break;
		case SUB_LINE_VERT_UPPER:
			line(gl, 0, 0, 0, -1);
			break;
		case SUB_PUMP_FILLED_UP:
			circle(gl, 0, 0, 1, filled);
			// The three corners lie on the unit circle, at the top and 120 degrees to either side,
			// and this triangle is filled whatever filled says.
			shape(gl, true, 0, -1, -0.87, 0.5, 0.87, 0.5);
			break;
		case SUB_PDRIVE_UP:
			{
				// A dome on a stem
				double[] uv = new double[2*9];
				for (int i = 0; i < 9; i++)
				{
					// Angles from pi to 2 pi in eighths trace the upper half of an ellipse: i 0
					// gives (-0.6,-0.3), i 4 the top at (0,-1) and i 8 gives (0.6,-0.3); shape
					// closes it along v -0.3.
					double a = Math.PI + i*Math.PI/8;
					uv[2*i] = 0.6*Math.cos(a);
					uv[2*i + 1] = -0.3 + 0.7*Math.sin(a);
				}
				line(gl, 0, 0, 0, -0.3);
				shape(gl, filled, uv);
			}
			break;
		case SUB_BLOWER_UP:
			circle(gl, 0, 0.3, 0.7, filled);
			line(gl, 0.7, 0.3, 0.7, -1);
			line(gl, 0, -0.4, 0, -1);
			break;
		case SUB_EDRIVE_UP:
			// A box with an M on a stem
			line(gl, 0, 0, 0, -0.2);
			shape(gl, filled, -0.6, -1, 0.6, -1, 0.6, -0.2, -0.6, -0.2);
			line(gl, -0.4, -0.35, -0.4, -0.85);
			line(gl, -0.4, -0.85, 0, -0.55);
			line(gl, 0, -0.55, 0.4, -0.85);
			line(gl, 0.4, -0.85, 0.4, -0.35);
			break;
		case SUB_HANDLE_UP:
			line(gl, 0, 0, 0, -0.8);
			line(gl, -0.5, -0.8, 0.5, -0.8);
			break;
		case SUB_VENT:
			line(gl, 0, 1, 0, -0.8);
			line(gl, -0.6, -0.2, 0, -0.8);
			line(gl, 0, -0.8, 0.6, -0.2);
			break;
		case SUB_HEATSINK:
			line(gl, -1, 0.6, 1, 0.6);
			// Five fins, at u -0.8, -0.4, 0, 0.4 and 0.8.
			for (int i = 0; i < 5; i++)
				line(gl, -0.8 + i*0.4, 0.6, -0.8 + i*0.4, -0.8);
			break;
		case SUB_HEATER:
			shape(gl, filled, -1, -0.5, 1, -0.5, 1, 0.5, -1, 0.5);
			line(gl, -0.8, 0, -0.6, -0.3);
			line(gl, -0.6, -0.3, -0.2, 0.3);
			line(gl, -0.2, 0.3, 0.2, -0.3);
			line(gl, 0.2, -0.3, 0.6, 0.3);
			line(gl, 0.6, 0.3, 0.8, 0);
			break;
		case SUB_TRIANGLE_LARGE_EMPTY_UP:
			shape(gl, false, 0, -1, 1, 1, -1, 1);
			break;
		case SUB_TRIANGLE_LARGE_FILLED_UP:
			shape(gl, true, 0, -1, 1, 1, -1, 1);
			break;
		case SUB_CIRCLE_SMALL_FILLED:
			circle(gl, 0, 0, 0.5, true);
			break;
		case SUB_CIRCLE_SMALL_EMPTY:
			circle(gl, 0, 0, 0.5, false);
			break;
		case SUB_CIRCLE_LARGE_FILLED:
			circle(gl, 0, 0, 1, true);
			break;
		case SUB_CIRCLE_LARGE_EMPTY:
			circle(gl, 0, 0, 1, false);
			break;
		case SUB_SQUARE_LARGE_FILLED:
			shape(gl, true, -1, -1, 1, -1, 1, 1, -1, 1);
			break;
		case SUB_SQUARE_LARGE_EMPTY:
			shape(gl, false, -1, -1, 1, -1, 1, 1, -1, 1);
			break;
		case SUB_CIRCLE_SMALL_FILLED_HORZ_BAR_TOP:
			circle(gl, 0, 0, 0.5, true);
			line(gl, -0.7, -0.5, 0.7, -0.5);
			break;
		case SUB_LINE_VERT:
			line(gl, 0, -1, 0, 1);
			break;
		case SUB_LINE_HORZ:
			line(gl, -1, 0, 1, 0);
			break;
		case SUB_CIRCLE_UP:
			circle(gl, 0, -0.75, 0.25, filled);
			break;
		case SUB_SQUARE_UP:
			shape(gl, filled, -0.25, -1, 0.25, -1, 0.25, -0.5, -0.25, -0.5);
			break;
		default:
			// SUB_EMPTY and unknown codes draw nothing
			break;
		}
	}

	private int px(double u, double v)
	{
		double r;
		switch (m_dir)
		{
		// For turn 1 a point u,v goes to x -v and y u, so the tip (0,-1) of an UP shape lands on
		// the right edge; in the box (10,20)-(50,60) that is (50,40).
		case 1:  r = -v; break;
		case 2:  r = -u; break;
		case 3:  r = v;  break;
		default: r = u;  break;
		}
		return (int)Math.round(m_xc + r*m_xl);
	}

	private int py(double u, double v)
	{
		double r;
		switch (m_dir)
		{
		case 1:  r = u;  break;
		case 2:  r = -v; break;
		case 3:  r = -u; break;
		default: r = v;  break;
		}
		return (int)Math.round(m_yc + r*m_yl);
	}

	private void line(glExt gl, double u1, double v1, double u2, double v2)
	{
		gl.drawLine(px(u1, v1), py(u1, v1), px(u2, v2), py(u2, v2));
	}

	/**
	 * A closed shape of u,v pairs, filled with Color1 first when fill is set.
	 */
	private void shape(glExt gl, boolean fill, double... uv)
	{
		// With an odd count of values the last one is not used.
		int n = uv.length/2;
		Polygon pol = new Polygon();
		int[] xs = new int[n + 1];
		int[] ys = new int[n + 1];
		for (int i = 0; i < n; i++)
		{
			xs[i] = px(uv[2*i], uv[2*i + 1]);
			ys[i] = py(uv[2*i], uv[2*i + 1]);
			pol.addPoint(xs[i], ys[i]);
		}
		// Repeating the first point closes the outline that drawPoly draws; the Polygon for the
		// fill holds only the n points.
		xs[n] = xs[0];
		ys[n] = ys[0];
		if (fill)
		{
			// Fill first and outline over it, then back to Color0 for the parts that follow.
			gl.setColor(Colors.Color1);
			gl.fillPolygon(pol);
			gl.setColor(Colors.Color0);
		}
		gl.drawPoly(xs, ys, n + 1);
	}

	private void circle(glExt gl, double u, double v, double r, boolean fill)
	{
		int cx = px(u, v);
		int cy = py(u, v);
		// Width and height scale separately with the half-extents, so r 1 in a 40 by 20 box gives
		// a 40 by 20 oval.
		float w = (float)(2*r*m_xl);
		float h = (float)(2*r*m_yl);
		if (fill)
		{
			gl.setColor(Colors.Color1);
			gl.fillOval(cx - (int)(w/2), cy - (int)(h/2), w, h);
			gl.setColor(Colors.Color0);
		}
		gl.drawOval(cx - (int)(w/2), cy - (int)(h/2), w, h);
	}
}
