// Stand-in for the device's OpenGL (GL10/GL11) in the tests and the start (a plain stand-in, not the
// real thing): keeps the viewport and the projection and modelview matrices for GLU, answers
// glGetError with GL_NO_ERROR and records each glDrawArrays with its colour and vertices in m_drawn.
// Every other call does nothing and answers 0, false or null. Robolectric runs no GL thread: the
// caller plays its part by calling the canvas's renderer methods with m_gl.
package Stubs;

import android.graphics.Color;
import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Every GL10 or GL11 call on the proxy m_gl reaches invoke(), which picks its action by method
 * name. Matrix calls change the top of whichever stack the last glMatrixMode chose. glDrawArrays
 * copies its vertices from the last FloatBuffer passed to glVertexPointer and tags them with the
 * last colour set.
 */
public class GLStandIn implements InvocationHandler {

	public static class Drawn
	{
		public final int m_mode;
		public final int m_color;
		public final float[] m_vertices;

		Drawn(int mode, int color, float[] vertices)
		{
			m_mode = mode;
			m_color = color;
			m_vertices = vertices;
		}

		public String toString()
		{
			return "mode " + m_mode + " #" + String.format("%08X", m_color) + " " + Arrays.toString(m_vertices);
		}
	}

	public final GL11 m_gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, this);
	public final List<Drawn> m_drawn = Collections.synchronizedList(new ArrayList<Drawn>());

	private int[] m_viewport = new int[4];
	private ArrayDeque<float[]> m_modelview = stack();
	private ArrayDeque<float[]> m_projection = stack();
	private int m_mode = GL10.GL_MODELVIEW;
	private int m_color = Color.WHITE;
	private FloatBuffer m_vertexPointer;
	private int m_vertexSize = 2;

	private static ArrayDeque<float[]> stack()
	{
		ArrayDeque<float[]> s = new ArrayDeque<float[]>();
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		s.push(m);
		return s;
	}

	private ArrayDeque<float[]> current()
	{
		// Every mode other than GL_PROJECTION, GL_TEXTURE included, uses the modelview stack here,
		// while OpenGL ES keeps a separate texture matrix stack.
		return m_mode == GL10.GL_PROJECTION ? m_projection : m_modelview;
	}

	private static float f(Object o) { return ((Number) o).floatValue(); }
	private static int i(Object o) { return ((Number) o).intValue(); }

	public synchronized Object invoke(Object proxy, Method method, Object[] a)
	{
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class)
		{
			if (name.equals("equals")) return proxy == a[0];
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			return "GLStandIn";
		}
		float[] top = current().peek();
		if (name.equals("glViewport"))
		{
			m_viewport = new int[] { i(a[0]), i(a[1]), i(a[2]), i(a[3]) };
		}
		else if (name.equals("glMatrixMode"))
		{
			m_mode = i(a[0]);
		}
		else if (name.equals("glLoadIdentity"))
		{
			Matrix.setIdentityM(top, 0);
		}
		else if (name.equals("glTranslatef"))
		{
			Matrix.translateM(top, 0, f(a[0]), f(a[1]), f(a[2]));
		}
		else if (name.equals("glScalef"))
		{
			Matrix.scaleM(top, 0, f(a[0]), f(a[1]), f(a[2]));
		}
		else if (name.equals("glOrthof"))
		{
			float[] ortho = new float[16];
			float[] product = new float[16];
			Matrix.orthoM(ortho, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3]), f(a[4]), f(a[5]));
			Matrix.multiplyMM(product, 0, top, 0, ortho, 0);
			System.arraycopy(product, 0, top, 0, 16);
		}
		else if (name.equals("glPushMatrix"))
		{
			current().push(top.clone());
		}
		else if (name.equals("glPopMatrix"))
		{
			// Popping the last matrix is silently ignored here, where OpenGL ES raises
			// GL_STACK_UNDERFLOW. Pushes have no depth limit either, unlike the GL_STACK_OVERFLOW
			// that OpenGL ES raises.
			if (current().size() > 1) current().pop();
		}
		else if (name.equals("glGetIntegerv") && i(a[0]) == GL11.GL_VIEWPORT)
		{
			if (a[1] instanceof IntBuffer) ((IntBuffer) a[1]).duplicate().put(m_viewport);
			else System.arraycopy(m_viewport, 0, (int[]) a[1], i(a[2]), 4);
		}
		else if (name.equals("glGetFloatv")
				&& (i(a[0]) == GL11.GL_MODELVIEW_MATRIX || i(a[0]) == GL11.GL_PROJECTION_MATRIX))
		{
			float[] m = (i(a[0]) == GL11.GL_PROJECTION_MATRIX ? m_projection : m_modelview).peek();
			if (a[1] instanceof FloatBuffer) ((FloatBuffer) a[1]).duplicate().put(m);
			else System.arraycopy(m, 0, (float[]) a[1], i(a[2]), 16);
		}
		else if (name.equals("glColor4f"))
		{
			m_color = Color.argb(Math.round(f(a[3]) * 255), Math.round(f(a[0]) * 255),
					Math.round(f(a[1]) * 255), Math.round(f(a[2]) * 255));
		}
		else if (name.equals("glColor4x"))
		{
			// Fixed point: 0x10000 is 1.0.
			m_color = Color.argb(Math.round(i(a[3]) * 255 / 65536f), Math.round(i(a[0]) * 255 / 65536f),
					Math.round(i(a[1]) * 255 / 65536f), Math.round(i(a[2]) * 255 / 65536f));
		}
		else if (name.equals("glVertexPointer") && a[3] instanceof FloatBuffer)
		{
			m_vertexSize = i(a[0]);
			m_vertexPointer = (FloatBuffer) a[3];
		}
		else if (name.equals("glDrawArrays") && m_vertexPointer != null)
		{
			float[] v = new float[i(a[2]) * m_vertexSize];
			int start = m_vertexPointer.position() + i(a[1]) * m_vertexSize;
			for (int k = 0; k < v.length; k++) v[k] = m_vertexPointer.get(start + k);
			m_drawn.add(new Drawn(i(a[0]), m_color, v));
		}
		// glGetError and everything else: 0 (GL_NO_ERROR), false or null.
		Class<?> r = method.getReturnType();
		if (r == int.class) return 0;
		if (r == boolean.class) return false;
		if (r == float.class) return 0f;
		return null;
	}
}
