/*
 * Checks through Robolectric which lines BellaTra3DBorder draws and in what colour. glExt wraps
 * GLStandIn's GL object, every primitive lands in m_gl.m_drawn with its mode, vertices and colour,
 * and the helpers find lines there by their exact vertices. Each test clears m_drawn before a draw
 * and sets red first, so it can also show that the colour set before a call is still the colour
 * afterwards.
 */
package BellaTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import Stubs.GLStandIn;

import android.graphics.Color;
import android.graphics.Point;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellaTra3DBorderTest implements PIXELCONSTANTS
{
	private final GLStandIn m_gl = new GLStandIn();
	private final glExt m_g = new glExt(m_gl.m_gl, null, RuntimeEnvironment.getApplication());
	private final BellaTra3DBorder m_b = new BellaTra3DBorder();

	private static final int W = Color.WHITE, L = Color.LTGRAY, D = Color.DKGRAY, B = Color.BLACK;

	/** The colours of the lines along the top, left, bottom and right edge of ring i of 10,20 100x50. */
	private int[] ring(int i)
	{
		// Ring i is inset i pixels on every side, so ring 0 runs from 10,20 to 110,70 and ring 1
		// from 11,21 to 109,69; the far corner is x plus width, not one less.
		float x1 = 10 + i, y1 = 20 + i, x2 = 110 - i, y2 = 70 - i;
		return new int[] { line(x1, y1, x2, y1), line(x1, y1, x1, y2), line(x1, y2, x2, y2), line(x2, y1, x2, y2) };
	}

	private int line(float... v)
	{
		// Vertices must be equal exactly and in the same order, so a line drawn end to start does
		// not match.
		for (GLStandIn.Drawn d : m_gl.m_drawn)
			if (d.m_mode == GL10.GL_LINES && Arrays.equals(d.m_vertices, v)) return d.m_color;
		throw new AssertionError("no line " + Arrays.toString(v) + " in " + m_gl.m_drawn);
	}

	/** Raised styles light top/left and dark bottom/right, sunken the reverse; rim and button per ring; the colour is restored. */
	@Test
	public void rectangleBorders()
	{
		Rectangle r = new Rectangle(10, 20, 100, 50);
		// In each row the first array holds only the style; every further array gives one ring's
		// top, left, bottom and right colours, outermost first, so simple styles expect one ring
		// and the others two.
		int[][][] styles = {
				{ { BORDER_SIMPLE_3D_RAISED }, { W, W, D, D } },
				{ { BORDER_SIMPLE_3D_SUNKEN }, { D, D, W, W } },
				{ { BORDER_FULL_3D_RAISED }, { L, L, B, B }, { W, W, D, D } },
				{ { BORDER_FULL_3D_SUNKEN }, { D, D, W, W }, { B, B, L, L } },
				{ { BORDER_3D_RIM }, { D, D, W, W }, { W, W, D, D } },
				{ { BORDER_3D_BUTTON }, { B, B, B, B }, { W, W, D, D } } };
		for (int[][] s : styles)
		{
			m_gl.m_drawn.clear();
			m_g.setColor(Color.RED);
			m_b.Draw3DRectangleBorder(m_g, s[0][0], r);
			// Four lines per ring, so two rings give 8 entries.
			assertEquals(4 * (s.length - 1), m_gl.m_drawn.size());
			for (int i = 1; i < s.length; i++)
				assertArrayEquals("style " + s[0][0] + " ring " + i, s[i], ring(i - 1));
			assertEquals(Color.RED, m_g.getColor());
		}
		m_gl.m_drawn.clear();
		m_b.Draw3DRectangleBorder(m_g, BORDER_NONE, r);
		assertEquals(0, m_gl.m_drawn.size());
		m_b.Draw3DRectangleBorder(m_g, BORDER_STANDARD, r);
		assertEquals(1, m_gl.m_drawn.size());
		assertEquals(GL10.GL_LINE_LOOP, m_gl.m_drawn.get(0).m_mode);
		assertEquals(Color.RED, m_gl.m_drawn.get(0).m_color);
	}

	/** Circles: the upper left arc light when raised, dark when sunken; a 3D line has a light and a dark line beside its own. */
	@Test
	public void circleBordersAndLines()
	{
		Rectangle r = new Rectangle(0, 0, 100, 100);
		for (int type : new int[] { BORDER_SIMPLE_3D_RAISED, BORDER_SIMPLE_3D_SUNKEN })
		{
			m_gl.m_drawn.clear();
			m_b.Draw3DCircleBorder(m_g, type, r);
			assertEquals(2, m_gl.m_drawn.size());
			for (GLStandIn.Drawn d : m_gl.m_drawn)
			{
				float sum = 0;
				// The sign of the summed x + y - 100 tells which side of the diagonal through the
				// centre 50,50 an arc lies on; a vertex at 15,15 adds -70.
				for (int i = 0; i < d.m_vertices.length; i += 2) sum += d.m_vertices[i] + d.m_vertices[i + 1] - 100;
				boolean upperLeft = sum < 0;
				assertEquals(upperLeft == (type == BORDER_SIMPLE_3D_RAISED) ? W : D, d.m_color);
			}
		}

		Point[] pt = { new Point(0, 50), new Point(100, 50) };
		m_g.setColor(Color.RED);
		for (int type : new int[] { BORDER_NONE, BORDER_FULL_3D_RAISED, BORDER_FULL_3D_SUNKEN })
		{
			m_gl.m_drawn.clear();
			m_b.Draw3DLine(m_g, type, pt, 2);
			assertEquals(Color.RED, line(0, 50, 100, 50));
			assertEquals(Color.RED, m_g.getColor());
			if (type == BORDER_NONE)
			{
				assertEquals(1, m_gl.m_drawn.size());
				continue;
			}
			// Besides its own line a 3D line adds two; those above y = 50 must be white when
			// raised and dark when sunken.
			assertEquals(3, m_gl.m_drawn.size());
			for (GLStandIn.Drawn d : m_gl.m_drawn)
				if (d.m_vertices[1] != 50)
					assertEquals((d.m_vertices[1] < 50) == (type == BORDER_FULL_3D_RAISED) ? W : D, d.m_color);
		}
	}
}
