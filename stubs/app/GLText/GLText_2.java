// Stand-in for the OpenGL text renderer that glExt uses (a plain stand-in, not the real thing):
// it keeps colour and scale, measures with an android.graphics.Paint at a text size equal to the
// scale, in the font that load() reads from the assets, and draws no glyphs; draw() records
// "text@x,y#AARRGGBB" in m_drawn.
package GLText;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLText_2 {

	// Written on the GL thread, read by a test or the start; clear it to start afresh.
	public static final List<String> m_drawn = Collections.synchronizedList(new ArrayList<String>());

	private AssetManager m_assets;
	private Paint m_paint = new Paint();
	private int m_color = Color.BLACK;
	private float m_scale = 1.0f;

	public GLText_2(GL10 gl, AssetManager assets)
	{
		m_assets = assets;
		m_paint.setTextSize(m_scale);
	}

	public boolean load(String file, int size, int padX, int padY)
	{
		// The size only picks the font: text is measured at the size that the scale gives.
		m_paint.setTypeface(Typeface.createFromAsset(m_assets, file));
		return true;
	}

	public void begin()
	{
	}

	public void draw(String text, float x, float y)
	{
		m_drawn.add(text + "@" + x + "," + y + "#" + String.format("%08X", m_color));
	}

	public void end()
	{
	}

	public void setColor(int c) { m_color = c; }
	public int getColor() { return m_color; }

	public void setScale(float scale) { m_scale = scale; m_paint.setTextSize(scale); }
	public float getScaleY() { return m_scale; }

	public float getLength(String text) { return m_paint.measureText(text); }
	public float getAscent() { return Math.abs(m_paint.getFontMetrics().ascent); }
	public float getDescent() { return Math.abs(m_paint.getFontMetrics().descent); }
	public float getCharHeight() { return getAscent() + getDescent(); }
}
