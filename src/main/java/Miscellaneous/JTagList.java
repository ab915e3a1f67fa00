package Miscellaneous;

import java.util.ArrayList;

/**
 * A list of name/value pairs in the order they were added.
 */
public class JTagList extends ArrayList<JTagEntry> {

	/**
	 * The value of the first entry with that name, or null.
	 */
	public String getStringValue( String Entry )
	{
		for (JTagEntry jte : this)
			if (jte.getEntry().equals(Entry)) return jte.getStringValue();
		return null;
	}
}
