/*
 * Holds one entry's file name and item number, plus an answer string that starts empty and can be
 * replaced, appended to, cleared or set to null. It also carries a fixed cache flag, false unless
 * the three-argument constructor sets it, and a first-run flag that starts true until a caller
 * changes it.
 */
package Miscellaneous;

public class dbEntry {

	private String Filename;
	private int ItemNo;
	private String Answer;
	private boolean CacheString;
	private boolean FirstRun;

	public dbEntry ( String Filename , int ItemNo )
	{
		this.Filename = Filename;
		this.ItemNo = ItemNo;
		this.Answer = "";
		this.CacheString = false;
		this.FirstRun = true;
	}
	public dbEntry ( String Filename , int ItemNo , boolean CacheString )
	{
		this.Filename = Filename;
		this.ItemNo = ItemNo;
		this.Answer = "";
		this.CacheString = CacheString;
		this.FirstRun = true;
	}
	public boolean isCached ()
	{
		return this.CacheString;
	}
	public boolean isFirstRun()
	{
		return FirstRun;
	}
	public void setFirstRun( boolean state )
	{
		this.FirstRun = state;
	}
	public String getFilename()
	{
		return this.Filename;
	}
	public int getItemNo()
	{
		return this.ItemNo;
	}
	public String getAnswer()
	{
		return this.Answer;
	}
	public void setAnswer( String ans )
	{
		this.Answer = ans;
	}
	/**
	 * Appends using Java string concatenation: after nullAnswer, adding "x" gives "nullx" rather
	 * than "x".
	 */
	public void addAnswer( String ans )
	{
		this.Answer += ans;
	}
	public void clearAnswer()
	{
		this.Answer = "";
	}
	public void nullAnswer()
	{
		this.Answer = null;

	}
}
