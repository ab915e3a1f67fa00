/*
 * Holds a figure's colour sets in parallel lists and on each PreDraw copies one set into the
 * public fields that drawing code reads: the alarm set for a high alarm, the passive set when the
 * state's low two bits are both set or the state is passive, else a set chosen by value. An index
 * past the list falls back to PIXCOLORFIRST, or to 0 when there are that few sets.
 */
package BellaTra;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The colour sets of a figure in the order added. PreDraw puts the set that the variable's state
 * and value choose into Color0..Color3 and Text.
 */
public class JPixelColorList implements PIXELCONSTANTS
{
	public int Color0;
	public int Color1;
	public int Color2;
	public int Color3;
	public String Text;

	private ArrayList<int[]> m_colors = new ArrayList<int[]>();
	private ArrayList<String> m_texts = new ArrayList<String>();
	private ArrayList<Double> m_levels = new ArrayList<Double>();

	public void AddColor(int c0, int c1, int c2, int c3, String Text, double ValueLevel)
	{
		m_colors.add(new int[] { c0, c1, c2, c3 });
		m_texts.add(Text);
		m_levels.add(ValueLevel);
	}

	public void PreDraw(BellaTraVariable jev)
	{
		int idx = PIXCOLORFIRST;
		if (jev != null)
		{
			int state = jev.getVarState();
			if (state == ALARMSTATE_HIGH)
				idx = PIXCOLORALARM;
			else if ((state & 3) == 3 || state == ALARMSTATE_PASSIVE)
				idx = PIXCOLORPASSIVE;
			else
			{
				double value = jev.getVarValue();
				// Levels need not be sorted: the last set whose level is at or below the value
				// wins, so levels 0, 10, 20 and value 15 pick the set at 10.
				for (int i = PIXCOLORFIRST; i < m_levels.size(); i++)
					if (m_levels.get(i) <= value) idx = i;
			}
		}
		if (idx >= m_colors.size())
			idx = m_colors.size() > PIXCOLORFIRST ? PIXCOLORFIRST : 0;

		if (m_colors.isEmpty())
		{
			Color0 = Color.BLACK;
			Color1 = Color.WHITE;
			Color2 = Color.GRAY;
			Color3 = Color.GRAY;
			Text = null;
			return;
		}
		int[] c = m_colors.get(idx);
		Color0 = c[0];
		Color1 = c[1];
		Color2 = c[2];
		Color3 = c[3];
		Text = m_texts.get(idx);
	}

	public void PostDraw()
	{
	}
}
