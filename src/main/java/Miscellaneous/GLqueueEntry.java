package Miscellaneous;

/**
 * A tap queued by the UI thread for the GL thread: 1 double tap, 2 single tap.
 */
public class GLqueueEntry {

	public int OperationType;
	private float x;
	private float y;

	public GLqueueEntry( int OperationType , float x , float y )
	{
		this.OperationType = OperationType;
		this.x = x;
		this.y = y;
	}

	public int getX() { return (int)x; }
	public int getY() { return (int)y; }
}
