package Miscellaneous;

/**
 * A name/value pair, such as an HTTP header.
 */
public class JTagEntry {

	private String Entry;
	private String Value;

	public JTagEntry( String Entry , String Value )
	{
		this.Entry = Entry;
		this.Value = Value;
	}

	public String getEntry() { return Entry; }
	public String getStringValue() { return Value; }
}
