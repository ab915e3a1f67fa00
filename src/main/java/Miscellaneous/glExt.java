/*
 * Draws 2D shapes and text on an OpenGL ES 1.x context. Each shape method packs corners or sampled
 * curve points into a float array of x,y pairs and passes it, with a GL draw mode, to
 * internalDrawArrays, which uploads it as a client-side vertex array. Text goes through the
 * GLText_2 font loaded in the constructor, and drawFont and MeasureFontWidth restore the font's
 * scale after changing it. Colour, line width and clip rectangle are kept in fields next to the GL
 * state they set, and glErrorDisplay follows many GL calls.
 */
package Miscellaneous;

import GLText.GLText_2;

import BellaTra.BellaTraCanvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLU;
import android.util.FloatMath;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL10;

public class glExt {

	/**
	 * While true, glErrorDisplay prints every pending GL error; being final, turning it off means
	 * editing this value.
	 */
	private static final boolean m_debug = true;
	private static final float m_PI2 = (float)(2 * Math.PI);
	/**
	 * Percentage applied to a text height to get the font scale: TextHeight 20 gives scale 20 * 75
	 * / 100 = 15.
	 */
	static final float TEXT_SCALE = 75; 
  
    private GL10 m_gl;
    private int m_CurrentColor = Color.BLACK;
    private int m_FontColor = Color.BLACK;
    private GLText_2 m_fnt = null;
    
    private BellaTraCanvas m_jec;
    private Context m_context;
    private int m_LineWidth = 1;

    /**
     * Null means no clip is stored; otherwise a copy of the last scissor box passed in.
     */
    private Rectangle m_clipRect = null;

   
	public glExt(GL10 gl, BellaTraCanvas jec , Context	context ) {
		m_gl = gl;
		m_jec = jec;
		m_context = context;
		                                                                                
        // Create the text renderer
        m_fnt = new GLText_2( gl, m_context.getAssets() );
 
 
        try
        {
        	// A load failure is only printed, so construction still finishes and later text calls
        	// use this font object as it is.
        	m_fnt.load("arialbd.ttf", 64, 2, 2 );
        } catch (Exception ex)
        { ex.printStackTrace(); }
    }

	public void glErrorDisplay()
	{
		if (!m_debug) return;
		
		int error = 0;
		// glGetError returns one queued error per call, so the loop drains all of them until
		// GL_NO_ERROR.
		while ( ( error = m_gl.glGetError() ) != GL10.GL_NO_ERROR)
			System.out.println("OpenGL: " + GLU.gluErrorString(error));
		
	}
			
	public BellaTraCanvas getCanvas() { return m_jec; }

	public void setLineWidth( int w )
	{
		m_LineWidth = w;
		// GL always gets at least 1.0 while the field keeps the raw value: setLineWidth(0) stores
		// 0 but lines draw 1 wide.
		m_gl.glLineWidth( Math.max(1.0f, m_LineWidth)  );
		glErrorDisplay();
	}

	public int getLineWidth( )  { return m_LineWidth; }

	public void setColor( int c )
	{
		m_CurrentColor = c;
		// Colour channels 0 to 255 become 0.0 to 1.0; the alpha of c is ignored and opacity is
		// always 1.0.
		m_gl.glColor4f(Color.red(m_CurrentColor)/255.0f,
				Color.green(m_CurrentColor)/255.0f,
				Color.blue(m_CurrentColor)/255.0f, 1.0f);
		glErrorDisplay();
	}

	public int getColor()
	{
		return m_CurrentColor;
	}
	
	private void internalDrawArrays( float [] vertices , int DrawMode )
	{
		// Four bytes per float in a direct, native-order buffer, which GL needs to read the vertex
		// data itself.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertBuffer = vbb.asFloatBuffer();
		vertBuffer.put(vertices);
		((Buffer) vertBuffer).position(0);
		glErrorDisplay();
		
		m_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		glErrorDisplay();
		// Two floats per vertex, tightly packed (stride 0), so the vertex count is half the array
		// length.
		m_gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertBuffer);
		glErrorDisplay();
		m_gl.glDrawArrays(DrawMode, 0, vertices.length/2 );
		glErrorDisplay();
		// Disabled again so later GL calls that do not use this array are not affected by it.
		m_gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		glErrorDisplay();
	
	}
	
	private void DrawEllipse( int segments ,  float width ,  float height, Point center ,  boolean filled )
	{
		int count = 0;
		float a = width / 2.0f;
		float b = height / 2.0f;

		float vertices[] = new float [segments  * 2];
		
		// one vertex (x, y) for each segment
		for ( float index = 0.0f ; index < m_PI2 && count < (segments*2) ; index += (m_PI2  ) / segments )
		{
			vertices[count++] = a * FloatMath.cos(index) + center.x;
			vertices[count++] = b * FloatMath.sin(index) + center.y;
		}

		// There is no centre vertex: a filled ellipse is a fan from its first rim point, which
		// covers it because an ellipse is convex.
		internalDrawArrays( vertices , ( filled ) ? GL10.GL_TRIANGLE_FAN : GL10.GL_LINE_LOOP );
	}

	public void drawOval( int x , int y , float width , float height )
	{
		 // The centre comes from the top-left corner: x 10 and width 30 give centre x 25,
		 // truncated to int.
		 Point pCenter = new Point((int)(x + (width/2)), (int)(y + (height/2)));
		DrawEllipse( 18 , width  ,  height , pCenter , false );
	}

	public void fillOval( int x , int y , float width , float height )
	{
		Point pCenter = new Point((int)(x + (width/2)), (int)(y + (height/2)));
		DrawEllipse( 18 , width  ,  height , pCenter , true );
	}


	public void drawArc ( int x , int y , int width , int height , double angle_start , double arc_angle )
	{
		int total_seg = 18;
		int count = 0;
		// Degrees become radians split over 18 steps: arc_angle 90 gives a step of 0.25 * 2π / 18,
		// about 0.087 rad (5°), and 19 vertices cover both ends.
		float angle_step = (float ) ( ( arc_angle / 360) * m_PI2 / total_seg );
		int a = (int) (width / 2.0f);
		int b = (int) (height / 2.0f);
		PointF center = new PointF( x+a , y+b );

		float vertices[] = new float[ (total_seg+1) * 2 ];

		float angle = (float) ( ( angle_start / 360) * m_PI2 );

		for ( int i = 0 ; i <= total_seg; i++ )
		{
			vertices[count++] = center.x + a * FloatMath.cos(angle);
			// Subtracting the sine flips the vertical direction of positive angles compared with
			// DrawEllipse, which adds it.
			vertices[count++] = center.y - b * FloatMath.sin(angle);
			angle += angle_step;
		}

		internalDrawArrays( vertices , GL10.GL_LINE_STRIP );
	}


	public void fillArc ( int x , int y , int width , int height , double angle_start , double arc_angle )
	{
		int total_seg = 18;
		int count = 0;
		float angle_step = (float ) ( ( arc_angle / 360) * m_PI2 );
		angle_step /= total_seg;
		int a = (int) (width / 2.0f);
		int b = (int) (height / 2.0f);
		PointF center = new PointF( x+a , y+b );

		// The first vertex is the centre, so the triangle fan forms a pie slice; 18 + 2 vertices
		// give 40 floats.
		float vertices[] = new float[ (total_seg+2) * 2 ];

		vertices[count++] = center.x;
		vertices[count++] = center.y;

		float angle = (float) ( ( angle_start / 360) * m_PI2 );

		for ( int i = 0 ; i <= total_seg; i++ )
		{
			vertices[count++] = center.x + a * FloatMath.cos(angle);
			vertices[count++] = center.y - b * FloatMath.sin(angle);
			angle += angle_step;
		}

		internalDrawArrays( vertices , GL10.GL_TRIANGLE_FAN );
	}

	public void drawPoly(int[] x, int[] y, int segments )
	{
		int count = 0;
		float [] vertices = new float[ segments * 2 ];

		for ( int i = 0; i < segments ; i++ )
		{
			vertices[count++] = x[i];
			vertices[count++] = y[i];
		}
		// A line strip leaves the shape open: the last point is not joined back to the first.
		internalDrawArrays( vertices , GL10.GL_LINE_STRIP  );
	}

	public void fillPoly(int[] x, int[] y, int segments )
	{
		int count = 0;
		float [] vertices = new float[ segments * 2 ];

		for ( int i = 0; i < segments ; i++ )
		{
			vertices[count++] = x[i];
			vertices[count++] = y[i];
		}
		// Fans from the first point, which fills the shape correctly only when it is convex.
		internalDrawArrays( vertices , GL10.GL_TRIANGLE_FAN );
	}

	public void fillPolygon( Polygon p )
	{
		int count = 0;
		int segments = p.npoints;
		float [] vertices = new float[ segments * 2 ];

		for ( int i = 0; i < segments ; i++ )
		{
			vertices[count++] = p.xpoints[i];
			vertices[count++] = p.ypoints[i];
		}
		internalDrawArrays( vertices , GL10.GL_TRIANGLE_FAN );
	}

	public void drawRect ( int x , int y , int w ,  int h )
	{
		int count = 0;
		float [] vertices = new float[ 4 * 2 ];

		vertices[count++] = x;
		vertices[count++] = y;

		// Corners go top-left, top-right, bottom-right, bottom-left, and the line loop closes the
		// last edge.
		vertices[count++] = x+w;
		vertices[count++] = y;

		vertices[count++] = x+w;
		vertices[count++] = y+h;

		vertices[count++] = x;
		vertices[count++] = y+h;

		internalDrawArrays( vertices , GL10.GL_LINE_LOOP );
	}

	public void fillRect ( int x , int y , int w ,  int h )
	{
		int count = 0;
		float [] vertices = new float[ 4 * 2 ];

		vertices[count++] = x;
		vertices[count++] = y;

		vertices[count++] = x+w;
		vertices[count++] = y;

		vertices[count++] = x+w;
		vertices[count++] = y+h;

		vertices[count++] = x;
		vertices[count++] = y+h;

		// A fan over four corners draws two triangles that share the first corner.
		internalDrawArrays( vertices , GL10.GL_TRIANGLE_FAN );
	}

	public void drawLine( int x1 , int y1 , int x2 , int y2 )
	{
		int count = 0;
		float [] vertices = new float[ 2 * 2 ];
		vertices[count++] = x1;
		vertices[count++] = y1;
		vertices[count++] = x2;
		vertices[count++] = y2;

		internalDrawArrays( vertices , GL10.GL_LINES );
	}

	public void drawFont(int TextHeight, int DesiredColor, Rectangle prect, String szText) {		
		 
		// Colour and scale are saved here and restored at the end, so text drawn later is not
		// affected by this call.
		int OldColor = m_fnt.getColor();		
		float OldScale = m_fnt.getScaleY();
		m_fnt.setColor( DesiredColor );
		m_fnt.setScale( (TextHeight * TEXT_SCALE) / 100.0f );
        m_fnt.begin();
        glErrorDisplay();
       
        //centre the text horizontally in the rectangle
       	float wD = m_fnt.getLength( szText );
        float y =  prect.y + (prect.height / 2);
    	float x = prect.x + (prect.width - wD) / 2; 
       	
        m_fnt.draw(szText, x, y );
        
        m_fnt.end();
        glErrorDisplay();	
        m_fnt.setColor( OldColor );
        m_fnt.setScale( OldScale );
	}

	  public float MeasureFontWidth(int TextHeight, String FontName, String szText) {
	        
		  ArrayList<String>           sa = new ArrayList<String>();
	        float wD = 0.0f;
	        
	         synchronized (this) {
	        
	            // '^' separates lines and the width returned is that of the widest line, so
	            // "ab^abcd" is measured as "abcd"; for empty text countTokens is 0 and the text
	            // itself is measured.
	            StringTokenizer lineTok = new StringTokenizer(szText, "^");
	            int LineCount = lineTok.countTokens();
	            if (LineCount > 0) {
	                for (int i = 0; i < LineCount; i++) {
	                    sa.add(lineTok.nextToken());
	                }
	            } else sa.add(szText);
	            if ((FontName != null) && (FontName.length() != 0)) {
	            }
	            // The scale is changed only for measuring and set back before returning.
	            float OldScale = m_fnt.getScaleY();
	    	    m_fnt.setScale( (TextHeight * TEXT_SCALE) / 100.0f );
	            for (int i = 0; i < sa.size(); i++) {
	            	wD = Math.max( m_fnt.getLength(sa.get(i)), wD );    
	            }
	            m_fnt.setScale( OldScale );
	             return wD;
	        }
	    }

	
	  public void setFontColor ( int c)
	  {
		  m_FontColor = c;
		  m_fnt.setColor( c );
	  }

	public int getFontColor (  )
	{
		// Reads the colour back from the font, so m_FontColor picks up colours set directly on the
		// font as well.
		m_FontColor = m_fnt.getColor();
		return m_FontColor;
	}

	  public void PrintAt(String text, int x, int y) {
		// m_FontColor is applied on every call; text is drawn at whatever scale the font already
		// has.
		m_fnt.setColor( m_FontColor );
		m_fnt.begin();
		m_fnt.draw(text, x, y);
		m_fnt.end();
   }

	public float GetTextHeight() { return m_fnt.getCharHeight(); }
	public float GetTextDescent() { return m_fnt.getDescent(); }
	public float GetTextAscent() { return m_fnt.getAscent(); }
	public float GetTextLength(String text ) { return m_fnt.getLength(text); }
	public void SetScale( float  Scale ) { m_fnt.setScale(Scale); }
	public float GetScale() { return m_fnt.getScaleY(); }

	public Rectangle getClip()
	{
		return m_clipRect;
	}

	public void clipRect( Rectangle r )
	{ 
		
		if ( r != null )
		{
			
			// The rectangle is copied, so later changes to r do not alter the stored clip. Passing
			// null only clears the stored clip; the GL scissor box keeps its last value.
			m_clipRect = new Rectangle( r );
		   	m_gl.glScissor( r.x, r.y, r.width , r.height );	
		}
		else
		{
			
			m_clipRect = null;
		}
	}

	public void clipRect( int x , int y , int w , int h )
	{ m_clipRect = new Rectangle( x , y , w , h );
	   	// This overload always stores a new rectangle and has no way to clear the clip.
	   	m_gl.glScissor( x, y, w , h );	
	}
	
}
