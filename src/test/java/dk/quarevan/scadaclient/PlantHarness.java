package dk.quarevan.scadaclient;

import static org.robolectric.Shadows.shadowOf;

import BellaTra.BellaTraGlobalStatics;

import GLText.GLText_2;

import Stubs.GLStandIn;
import Stubs.ISCServer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the client the way a user does: starts the plant's server stand-in, the activity and its
 * phonebook, logs on through the dialogs and plays the GL thread's part with the GL stand-in.
 * Test helper only.
 */
public class PlantHarness
{
	public ISCServer server;
	public SCADAClientActivity activity;
	public GLStandIn gl;
	private boolean surface = false;

	/** Resets the statics the client keeps between runs and starts the server on a free port. */
	public PlantHarness() throws Exception
	{
		BellaTraGlobalStatics.setEngine(null);
		BellaTraGlobalStatics.setRelease(false);
		BellaTraGlobalStatics.disableDestroy();
		BellaTraGlobalStatics.globalIsConnected = false;
		BellaTraGlobalStatics.m_request_login = false;
		BellaTraGlobalStatics.globalfileLen = 0;
		BellaTraGlobalStatics.globalfileCRC32 = 0;
		BellaTraGlobalStatics.m_yOffset = 0;
		BellaTraGlobalStatics.tmActiveDocuments.clear();
		GLText_2.m_drawn.clear();
		server = new ISCServer(0);
		server.start();
	}

	/** Stops the client's threads (they look once a second) and the server; dialogs dismissed before run their listeners first. */
	public void close() throws Exception
	{
		idle();
		BellaTraGlobalStatics.enableDestroy();
		BellaTraGlobalStatics.setRelease(false);
		Thread.sleep(1100);
		server.stop();
	}

	/** Copies the plant's data into dir, for a test that changes it; answers dir. */
	public static File copyPlant(File dir) throws Exception
	{
		for (File f : new File("stubs/isc").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		return dir;
	}

	/** Serves the plant from dir from now on. */
	public void serve(File dir) throws Exception
	{
		server.stop();
		server = new ISCServer(dir.getPath(), 0);
		server.start();
	}

	public String host()
	{
		return "127.0.0.1:" + server.getPort();
	}

	/** The launcher's start: onCreate..onResume; the phonebook opens. */
	public Dialog start()
	{
		ActivityController<SCADAClientActivity> c = Robolectric.buildActivity(SCADAClientActivity.class).setup();
		activity = c.get();
		idle();
		return phonebook();
	}

	public Dialog phonebook()
	{
		return BellaTraGlobalStatics.m_pb;
	}

	public ListView phonebookList()
	{
		return (ListView) phonebook().findViewById(R.id.list);
	}

	/** Fills the open entry dialog and presses its positive button. */
	public void fillEntry(String entry, String user, String password, String domain, boolean savePassword)
	{
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ad.findViewById(R.id.EntryName)).setText(entry);
		((EditText) ad.findViewById(R.id.DNSaddress)).setText(host());
		((EditText) ad.findViewById(R.id.Domain)).setText(domain);
		((EditText) ad.findViewById(R.id.Username)).setText(user);
		((EditText) ad.findViewById(R.id.Password)).setText(password);
		((CheckBox) ad.findViewById(R.id.UseStoredPassword)).setChecked(savePassword);
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Create button, then the entry dialog. */
	public void createEntry(String entry, String user, String password, String domain, boolean savePassword)
	{
		phonebook().findViewById(R.id.create_button).performClick();
		idle();
		fillEntry(entry, user, password, domain, savePassword);
	}

	/** Taps the phonebook's row. */
	public void tapEntry(int position)
	{
		ListView lv = phonebookList();
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		idle();
	}

	/** Long press on the row, then the choice (0 select, 1 create, 2 edit). */
	public void longPressEntry(int position, int choice)
	{
		ListView lv = phonebookList();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, lv.getAdapter().getItemId(position));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		idle();
	}

	/** Starts the activity, stores an entry that keeps the password and taps it; waits for the picture. */
	public void logOn() throws Exception
	{
		start();
		// As on a device the surface is sized before the logon, so the pictures load at scale 1.
		frame();
		createEntry("Plant", "operator", "plant1", "PLANT", true);
		tapEntry(0);
		waitFor(() -> activity.getTitle().toString().contains("["));
	}

	/** One frame of the GL thread; the surface is created and sized on the first. */
	public void frame()
	{
		if (!surface)
		{
			gl = new GLStandIn();
			BellaTraGlobalStatics.getCanvas().onSurfaceCreated(gl.m_gl, null);
			BellaTraGlobalStatics.getCanvas().onSurfaceChanged(gl.m_gl, 800, 600);
			surface = true;
		}
		gl.m_drawn.clear();
		GLText_2.m_drawn.clear();
		BellaTraGlobalStatics.getCanvas().onDrawFrame(gl.m_gl);
		idle();
	}

	/** A finger tap (or two) at picture x,y on the GL view, then the frame that handles the queued tap. */
	public void tap(float x, float y, boolean twice)
	{
		Rect r = new Rect();
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < (twice ? 4 : 2); i++)
			activity.dispatchTouchEvent(ev(t + (i / 2) * 150, t + (i / 2) * 150 + (i % 2) * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y + r.top));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		frame();
	}

	/** A touch event of one or more fingers at the x,y pairs given. */
	public static MotionEvent ev(long down, long t, int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		return MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The texts the last frame drew. */
	public String texts()
	{
		synchronized (GLText_2.m_drawn)
		{
			return String.join("\n", GLText_2.m_drawn);
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
			Thread.sleep(20);
		}
	}

	public static Dialog latestDialog()
	{
		return ShadowDialog.getLatestDialog();
	}
}
