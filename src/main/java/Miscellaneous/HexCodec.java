package Miscellaneous;

import java.io.UnsupportedEncodingException;

/**
 * Writes text as hex digits, as the server's login page expects it.
 */
public class HexCodec {

	/**
	 * The CP1252 bytes of the text, two hex digits each.
	 */
	public static String stringToHex( String text ) throws UnsupportedEncodingException
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes("CP1252"))
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}
}
