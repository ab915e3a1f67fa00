package BellaTra;

/**
 * One part list: the sub-figure codes of a FIG_PART figure.
 */
public class BellaTraPartDoc
{
	private int Count;
	private int[] part;

	/**
	 * Keeps its own copy, as the caller reuses one array for every row.
	 */
	public BellaTraPartDoc(int Count, int[] part)
	{
		this.Count = Count;
		this.part = part.clone();
	}

	public int getCount()
	{
		return Count;
	}

	public int getPart(int i)
	{
		return part[i];
	}
}
