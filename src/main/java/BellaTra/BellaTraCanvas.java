/*
 * Draws the active document's pixel entries with OpenGL ES and handles taps that the engine
 * queues. The GL thread calls onSurfaceCreated, which keeps the GL handle, builds the glExt helper
 * and starts a background polling thread. onSurfaceChanged then sets a pixel-space orthographic
 * projection. Each onDrawFrame applies the document's viewpoint and scale, handles at most one
 * queued tap, and draws every entry. Taps are hit-tested by unprojecting screen points through the
 * matrices read from m_gl, so Project and Unproject belong where that handle is current, as in
 * onDrawFrame. m_pixList is read by both the GL thread and the polling thread.
 */
package BellaTra;

import Interface.DoubleEntry;
import Interface.TrendDialog;

import Miscellaneous.GLqueueEntry;
import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BellaTraCanvas implements GLSurfaceView.Renderer,Runnable
{	public Rectangle m_surfaceSize;
	public Rectangle m_orthoRect;
	public PointF m_Viewpoint;
	public PointF m_ActiveViewpoint;
	/**
	 * Static and shared: the variable of the last double tap that posted a dialog. The posted
	 * dialogs take their own variable, not this one.
	 */
	public static BellaTraVariable sjev; // last variable handed to runOnUiThread in this context
	public GL10 m_gl;
	private glExt m_glExt;
	/**
	 * Set by orderRepaint, which run calls from the polling thread, and cleared on every call to
	 * processRepaintOrders, whether it was set or not.
	 */
	private boolean m_rePaintOrdered = false;
	/**
	 * Copied from the active document's scale on each frame that has a document.
	 */
	public float m_Scale = 1.0f;
	/**
	 * Packed colour int read with android.graphics.Color; only red, green and blue are used, and
	 * the clear alpha is always 1.
	 */
	private int m_backgroundcolor = 0;
	private Context m_Context;
	private Thread m_updateThread = null;
	
	private ArrayList<JPixelEntry> m_pixList = new ArrayList<JPixelEntry>();
	
	public BellaTraCanvas(Context context)
	{	super();
		m_Context = context;
		m_surfaceSize = new Rectangle();
		m_orthoRect = new Rectangle();
		m_Viewpoint = new PointF();
		m_ActiveViewpoint = new PointF();
		m_Scale = 1.0f;
	}
	public void setBackground(int Background)
	{	m_backgroundcolor = Background;
	}
	public void addBellaTraPix(JPixelEntry pix)
	{	m_pixList.add(pix);
	}
	/**
	 * Replaces the list reference itself, so later addBellaTraPix calls append to the caller's
	 * list.
	 */
	public void changeBellaTraPixList(ArrayList<JPixelEntry> al)
	{	m_pixList = al;
	}
	/**
	 * Orders a repaint for the current OpenGl view
	 */
	public void orderRepaint()
	{	m_rePaintOrdered = true;
	}
	/**
	 * Returns true if a repaint was ordered 
	 */
	public boolean repaintOrdered()
	{	return m_rePaintOrdered;
	}
	public void processRepaintOrders()
	{	if(m_rePaintOrdered) 
		{
		}
		m_rePaintOrdered = false;
	}
	/**
	 * Pans the active document by dx, dy while keeping each axis within plus or minus 0.7 times
	 * extent times scale. A step that would cross a limit sets the viewpoint to the limit and
	 * zeroes that axis's step, so m_Viewpoint gets only steps that were applied whole. Example:
	 * xMax 1000 and scale 1 give xLim 700; at x 650, a dx of 100 sets x to 700 and dx to 0.
	 */
	public void move(float dx, float dy)
	{
		BellaTraDocument jDoc = BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument();
		if(jDoc!=null)
		{	PointF ap = jDoc.getViewpoint();
			float xLim = jDoc.getxMax() * 0.7f * jDoc.getScale();
			float yLim = jDoc.getyMax() * 0.7f * jDoc.getScale();
			//apply boundaries
			if(ap.x + dx < -xLim)
			{	jDoc.setViewpointX(-xLim);
				dx = 0.0f;
			}
			if(ap.y + dy < -yLim)
			{	jDoc.setViewpointY(-yLim);
				dy = 0.0f;
			}
			if(ap.x + dx > xLim)
			{	jDoc.setViewpointX(xLim);
				dx = 0.0f;
			}
			if(ap.y + dy > yLim)
			{	jDoc.setViewpointY(yLim);
				dy = 0.0f;
			}
			jDoc.moveViewpoint(dx,dy);
		}
		else
		{	dx = dy = 0.0f;
		}
		m_Viewpoint.x += dx;
		m_Viewpoint.y += dy;
	}
	
	/**
	 * Sets factor as the document's absolute scale; it is not multiplied onto the old one.
	 */
	public void scale(float factor)
	{
		BellaTraDocument jDoc = BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument();
		if(jDoc!=null)
		{	jDoc.setScale(factor);
		}
	}
	public Iterator<JPixelEntry> getPixIterator()
	{	
		return m_pixList.listIterator();
	}
	/*
	 * Projects world x,y to screen coordinates
	 */
	void Project(float x1, float y1, float []vectors)
	{
		// Reads the current viewport and matrices from m_gl and writes window x, y, z for the
		// world point at depth 0 into vectors[0..2].
		int [] viewport = new int[4];
		IntBuffer vp = IntBuffer.wrap(viewport);
		float [] modelmatrix = new float[16];
		FloatBuffer mmtx = FloatBuffer.wrap(modelmatrix);
		float [] projmatrix = new float[16];
		FloatBuffer pmtx = FloatBuffer.wrap(projmatrix);

		((GL11)m_gl).glGetIntegerv( GL11.GL_VIEWPORT, vp);
		((GL11)m_gl).glGetFloatv( GL11.GL_MODELVIEW_MATRIX, mmtx);
		((GL11)m_gl).glGetFloatv( GL11.GL_PROJECTION_MATRIX, pmtx);

		GLU.gluProject(x1, y1, 0.0f,  modelmatrix,0,  projmatrix,0,  viewport,0,  vectors,0);
	}
	
	/*
	 * Translated x,y from
	 * 		Xscreen a:[-fScale/2..fScale/2]
	 * 		to world	a:[0..fScale]
	 * 		
	 * Used to calculate hits
	 */
	void Unproject(float x1, float y1, float []vectors)
	{
		int [] viewport = new int[4];
		IntBuffer vp = IntBuffer.wrap(viewport);
		float [] modelmatrix = new float[16];
		FloatBuffer mmtx = FloatBuffer.wrap(modelmatrix);
		float [] projmatrix = new float[16];
		FloatBuffer pmtx = FloatBuffer.wrap(projmatrix);

		((GL11)m_gl).glGetIntegerv( GL11.GL_VIEWPORT, vp);
		((GL11)m_gl).glGetFloatv( GL11.GL_MODELVIEW_MATRIX, mmtx);
		((GL11)m_gl).glGetFloatv( GL11.GL_PROJECTION_MATRIX, pmtx);

		float winX = x1;
		// Flips y, because GL window rows count up from the bottom while touch rows count down,
		// after removing m_yOffset. Example: viewport height 800, y1 120 and offset 20 give winY
		// 700.
		float winY = (float)viewport[3] - (y1 - BellaTraGlobalStatics.m_yOffset);
		// vectors[0] and vectors[1] receive the world x, y that getHitList tests against.
		GLU.gluUnProject( winX, winY, 0.0f,  modelmatrix,0,  projmatrix,0,  viewport,0,  vectors,0);
	}
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{	// sets the OpenGL view port
		m_surfaceSize.setSize(width, height);
		// m_surfaceSize keeps the raw height, which may be 0; only the viewport uses the clamped
		// value.
		if (height == 0)
		{	height = 1; // To prevent divide by zero
		}
		gl.glViewport(0, 0, width, height);
		
		//set orthogonal projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top is 0 and bottom is height, so y grows downward at one unit per pixel, matching touch
		// coordinates.
		GLU.gluOrtho2D(gl,0.0f,(float)width,(float)height,0.0f);
		
		m_orthoRect.setSize(width, height);
		m_orthoRect.setLocation(0,0);
		// Model-view is left selected, so the glLoadIdentity, translate and scale in onDrawFrame
		// act on it.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		m_gl = gl;
		// glExt needs the GL handle, so it is built here; every draw and hit test goes through it.
		m_glExt = new glExt(gl,this,m_Context);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// Starts the polling thread only on the first call; later surface recreations find
		// m_updateThread set.
		updateStart();
	}

	public void onDrawFrame(GL10 gl) {
		
		// Until the engine exists and is released, the frame returns without clearing or drawing.
		if(BellaTraGlobalStatics.getEngine()==null) return;
		if(!BellaTraGlobalStatics.isReleased()) return;
		// Each channel from 0 to 255 becomes 0 to 1; for example red 255 gives 1.0.
		gl.glClearColor(((float)Color.red(m_backgroundcolor))/255.0f, ((float)Color.green(m_backgroundcolor))/255.0f, ((float)Color.blue(m_backgroundcolor))/255.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Resets model-view every frame so the translate and scale below don't pile up across
		// frames.
		gl.glLoadIdentity();

		if(BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument()!=null)
		{	//Apply a single translation & scale here
			PointF pt;
			pt = BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument().getViewpoint();
			m_Scale = BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument().getScale();
			
			// Translating before scaling puts world (x, y) at (pt.x + s·x, pt.y + s·y); viewpoint
			// (100, 50) with scale 2 puts (10, 10) at (120, 70).
			gl.glTranslatef(pt.x, pt.y, 0.0f);
			gl.glScalef(m_Scale, m_Scale, 1.0f);
		}	

		// Only one queued tap is handled per frame, and the rest wait. It runs after the
		// transform, so Unproject sees this frame's matrices.
		GLqueueEntry pqE = BellaTraGlobalStatics.getEngine().m_psqGL.poll();
		if(pqE!=null)
		{	BellaTraGlobalStatics.m_LastMouseMovement = new Date();
			// Any other operation type is dropped once polled.
			switch (pqE.OperationType)
			{	case 1: // double tap
					onDoubleTap(pqE);
					break;
				case 2: // single tap
					onSingleTap(pqE);
					break;
			}
		}
		int i;
		for (i = 0; i < m_pixList.size(); i++)
		{	JPixelEntry pe = m_pixList.get(i);
			pe.draw(m_glExt);
		}
		// i ends equal to the list size, so the message appears only when the list is empty.
		if (i < 1)
		{	m_glExt.drawFont(40, Color.RED, m_surfaceSize, "Database, Licensing or Firewall/proxy error");
		}
	}

	/**
	 * Unprojects the screen point, truncates it to whole world units and tests every entry in list
	 * order, so all overlapping entries are returned, not just the top one.
	 */
	protected ArrayList<JPixelEntry> getHitList(Point pntorg)
	{	ArrayList<JPixelEntry> hitlist = new ArrayList<JPixelEntry>();
		Point pnt = new Point(0,0);
        float[] vectors = new float[4]; 
		Unproject(pntorg.x,pntorg.y,vectors);
		pnt.x = (int) vectors[0];
		pnt.y = (int) vectors[1];
		System.out.println("Translated x,y ("+pnt.x+", "+pnt.y+")");
		System.out.println("Screen     x,y ("+pntorg.x+", "+pntorg.y+")");
		for (int i=0;i < m_pixList.size();i++)
		{	JPixelEntry c = m_pixList.get(i);
			if(c.HitTest(m_glExt, pnt))
			{	System.out.println("Added     "+c.toString());
				hitlist.add(c);
			}
		}
		return hitlist;
	}
	
	protected ArrayList<JPixelEntry> getHitList(GLqueueEntry e)
	{	Point p = new Point(e.getX(),e.getY());
		return getHitList(p);
	}
	/**
	 * Tolerates a null list and null elements, and returns the first active entry in list order,
	 * or null.
	 */
	public JPixelEntry findFirstActive(ArrayList<JPixelEntry> jpa)
	{	int sz = 0;
		if(jpa!=null) sz = jpa.size();
		if(sz>0)
		{	for(int i=0;i<sz;i++)
			{	JPixelEntry pe = jpa.get(i);
				if(pe!=null)
				{	if(pe.isActive()) return pe;
				}
			}
		}
		return null;
	}
	/**
	 * Walks the hits in list order. If an entry's mouseClickedLeftDouble returns true, the loop
	 * stops before that entry's variable is used. Otherwise an output variable opens a value-entry
	 * dialog and a logged variable opens a trend dialog on the UI thread, so several hits can open
	 * several dialogs. Returns true if any examined hit had a variable.
	 */
	private boolean onDoubleTap(GLqueueEntry e)
	{	ArrayList<JPixelEntry> jpa = getHitList(e);
		boolean rc = false;
		for(int i=0;i<jpa.size();i++)
		{	JPixelEntry pe = jpa.get(i);
			// The variable is fetched before the click handler runs.
			BellaTraVariable jev = pe.GetVar();
			if(pe.mouseClickedLeftDouble(m_glExt))
			{	break;
			}
			if(jev!=null)
			{	rc = true;
				switch (jev.getCalcType())
				{	case CALCCONSTANTS.CALC_OUTPUT:
						sjev = jev;
						BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable()
					     {
							@Override
							public void run()
							{	if(BellaTraGlobalStatics.isSIDvalid(jev))
								{	DoubleEntry de = new DoubleEntry(m_Context,jev);
									de.show();
								}
					     	}
					     });
					    break;
					default:
						// A non-output variable that isn't logged opens nothing, though rc is
						// already true.
						if(jev.isLogged())
						{	sjev = jev;
							BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable()
						     {
								@Override
								public void run()
								{	ArrayList<BellaTraVariable> al = new ArrayList<BellaTraVariable>();
									al.add(jev);
									TrendDialog td = new TrendDialog(m_Context,al);
									td.show();
								}
						     });
						}
				}
			}
		}
		return rc;

	}
	/**
	 * Every hit gets the single click, not just the first; returns true when there was at least
	 * one hit.
	 */
	private boolean onSingleTap(GLqueueEntry e)
	{	ArrayList<JPixelEntry> jpa = getHitList(e);	
		boolean rc = false;
		if(jpa.size()>0)
		{	for(int i=0;i<jpa.size();i++)
			{	JPixelEntry pe = jpa.get(i);
				pe.mouseClickedLeftSingle(m_glExt);
			}
			rc = true;
		}
		return rc;
	}


	/**
	 * Polls every 500 ms until isDestroying is true. While released and connected, it orders a
	 * repaint if any entry reports an update, and then processRepaintOrders clears that order
	 * again.
	 */
	public void run()
	{
		while ( BellaTraGlobalStatics.isDestroying() == false)
		{	// check for updated pixel entries
			if(BellaTraGlobalStatics.isReleased()==true)
			{	if(BellaTraGlobalStatics.globalIsConnected) // isConnected...
				{	for(int i=0;i<m_pixList.size();i++)
					{	JPixelEntry jpe = m_pixList.get(i);
						if(jpe!=null && jpe.isUpdated())
						{	orderRepaint();
							break;
						}
					}
					processRepaintOrders();
				}		
			}
			try
			{	Thread.sleep(500L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	private void updateStart()
	{
		if (m_updateThread == null)
		{	m_updateThread = new Thread(this);
			m_updateThread.start();
		}
	}
	@SuppressWarnings("unused")
	protected String getClassName(Object o)
	{
	    String classString = o.getClass().getName();
	    int dotIndex = classString.lastIndexOf(".");
	    // Drops the package, for example "BellaTra.BellaTraCanvas" gives "BellaTraCanvas"; with no dot,
	    // -1 + 1 keeps the whole name.
	    return classString.substring(dotIndex + 1);
	}
}
