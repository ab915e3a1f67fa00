/*
 * Collects points in parallel x and y arrays that start with four slots and double in length
 * whenever full; npoints counts the filled leading entries.
 */
package Miscellaneous;

/**
 * A closed polygon of integer points.
 */
public class Polygon {

	public int npoints = 0;
	public int[] xpoints = new int[4];
	public int[] ypoints = new int[4];

	public void addPoint( int x , int y )
	{
		if (npoints == xpoints.length)
		{
			xpoints = java.util.Arrays.copyOf(xpoints, npoints * 2);
			ypoints = java.util.Arrays.copyOf(ypoints, npoints * 2);
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}
}
