package Miscellaneous;

import android.graphics.Point;

/**
 * An integer rectangle: top left corner and size.
 */
public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle()
	{
	}

	public Rectangle( int x , int y , int width , int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle( Rectangle r )
	{
		this( r.x , r.y , r.width , r.height );
	}

	public void setSize( int width , int height )
	{
		this.width = width;
		this.height = height;
	}

	public void setLocation( int x , int y )
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not.
	 */
	public boolean contains( Point p )
	{
		return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
	}
}
