package BellaTra;

/**
 * Colour conversions between the server's Windows colours and Android's.
 */
public class BellaTraColorConvert
{
	/**
	 * A Windows COLORREF 0x00BBGGRR to an opaque Android colour 0xFFRRGGBB.
	 */
	public static int convertWindowsRGB(int rgb)
	{
		int r = rgb & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = (rgb >> 16) & 0xff;
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}
}
