package GalvoDor;

import java.util.ArrayList;

/**
 * One unit from get_units.aspx: its count (negative values select special cases) and
 * its texts.
 */
public class BellaTraUnitDoc
{
	private int               m_Count;
	private ArrayList<String> m_Text;

	public BellaTraUnitDoc(int Count, ArrayList<String> Text)
	{
		m_Count = Count;
		m_Text  = Text;
	}

	public int getCount()
	{
		return m_Count;
	}

	public String getText(int i)
	{
		return (i >= 0 && i < m_Text.size()) ? m_Text.get(i) : "";
	}
}
