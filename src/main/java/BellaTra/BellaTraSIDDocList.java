package BellaTra;

import java.util.ArrayList;

/**
 * The SID logons of this session and the index of the one in force (-1 none).
 */
public class BellaTraSIDDocList extends ArrayList<BellaTraSIDDoc>
{
	private int SIDidx = -1;

	/**
	 * Level 0 and below needs no SID; a higher level needs a SID in force of at least that level.
	 */
	public boolean isSIDvalid(int level)
	{
		if (level <= 0) return true;
		return isanySIDvalid() && get(SIDidx).getSIDlevel() >= level;
	}

	public boolean isSIDvalid(BellaTraVariable jev)
	{
		// A figure with no variable asks for no level.
		return jev == null || isSIDvalid(jev.getSID());
	}

	public boolean isanySIDvalid()
	{
		return SIDidx >= 0 && SIDidx < size();
	}

	public int getSIDidx()
	{
		return SIDidx;
	}

	public void invalidateSIDs()
	{
		SIDidx = -1;
	}
}
