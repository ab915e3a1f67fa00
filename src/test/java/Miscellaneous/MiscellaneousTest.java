package Miscellaneous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscellaneousTest
{
	/** Left and top edges are inside, right and bottom edges outside. */
	@Test
	public void rectangleContainsAtItsEdges()
	{
		Rectangle r = new Rectangle(10, 20, 30, 40);
		assertTrue(r.contains(new Point(10, 20)));
		assertTrue(r.contains(new Point(39, 59)));
		assertFalse(r.contains(new Point(9, 30)));
		assertFalse(r.contains(new Point(20, 19)));
		assertFalse(r.contains(new Point(40, 30)));
		assertFalse(r.contains(new Point(20, 60)));
	}

	/** The first entry of a name wins; an unknown name gives null. */
	@Test
	public void tagListGivesFirstValueOrNull()
	{
		JTagList l = new JTagList();
		l.add(new JTagEntry("Server", "ISC2010:3"));
		l.add(new JTagEntry("Company", "Plant"));
		l.add(new JTagEntry("Server", "other"));
		assertEquals("ISC2010:3", l.getStringValue("Server"));
		assertNull(l.getStringValue("Missing"));
	}

	/** Text goes out as its CP1252 bytes in two upper-case hex digits each. */
	@Test
	public void stringToHexUsesCp1252() throws Exception
	{
		assertEquals("E6", HexCodec.stringToHex("\u00e6"));
		assertEquals("613B62", HexCodec.stringToHex("a;b"));
		assertEquals("80", HexCodec.stringToHex("\u20ac"));
		assertEquals("", HexCodec.stringToHex(""));
	}
}
