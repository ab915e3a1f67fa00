/*
 * Holds process-wide static state for the client: the activity, engine and canvas references,
 * login details, connection and alarm bookkeeping, and the variables shown on the current
 * document. Most helpers go through the engine stored by setEngine and the activity stored by
 * setFrame, so those two setters must run before getVersion, getApplication, changeDocument or
 * getLangEntry are used. A document switch first asks the engine's SID list whether the needed
 * access level is granted. It then activates the document onto the stored canvas and posts the
 * window title update to the UI thread. The SID helpers fall back to fixed answers when there is
 * no engine or no SID list yet.
 */
package BellaTra;

import Interface.Phonebook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;

import dk.quarevan.scadaclient.R;
import dk.quarevan.scadaclient.SCADAClientActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BellaTraGlobalStatics
//##################################################################
{
	/**
	 * Grey used as the canvas background after a successful document switch; changeDocument uses
	 * yellow instead when activation fails.
	 */
	private final static int m_Background = Color.rgb(192, 192, 192);
	private static SCADAClientActivity m_globalFrame;
	private static BellaTraEngine        m_globalEngine;
	private static BellaTraCanvas        m_globalCanvas;

	/**
	 * Name returned by the last successful activateDoc; the title runnable in changeDocument reads
	 * it later.
	 */
	private static String m_FrameName     = null;
	private static String m_globalServer;
	private static int    m_ActiveCursor  = -1;
	/**
	 * Flag swapped by setRelease, which hands back the prior value.
	 */
	private static boolean m_Released     = false;
	public static Date    m_LastMouseMovement = new Date();
	private static boolean m_shouldDestroy    = false;
	public static int      m_yOffset = 0;

	private static String  m_globalLoginName     = "";
	private static String  m_globalLoginDomain   = "";
	private static String  m_globalLoginPassword = "";
	public  static String  globalTicket        = "RSID=00000000-0000-0000-0000-000000000000";
	public  static boolean globalIsConnected   = false;
	
	public static int       LastAlarmCount          = 0;
	public static int		LastAlarmUpdateCount    = 0;
	public static Date      LastAlarmStateChange;
	public static Date      LastEventStateChange;

	public static int  ScreenSaverInitialDelay = 300;
	public static int  ScreenSaverCycleTime = 30;

	public  static long globalfileLen       = 0;
	public  static long globalfileCRC32     = 0;
	
	public  static String userUIDString     = "";
	public  static UUID   globalUserUID     = null;
	public  static UUID   globalCustomerUID = null;
	public  static UUID   globalInitialPictureUID = null;
	public  static UUID   m_DeviceUID;

	public  static boolean m_request_login  = false;
	public  static StringBuilder m_sb       = new StringBuilder();
	public  static byte[] m_b               = new byte[2*1024*1024];
	
	public  static String m_DeviceText = "";

	public  static TreeMap<UUID,BellaTraDocument> tmActiveDocuments = new TreeMap<UUID, BellaTraDocument>();

	/**
	 * Variables of the pixels on the displayed document; handleDisplayedDocument replaces the
	 * whole list rather than editing it in place.
	 */
	public  static ArrayList<BellaTraVariable> ActiveVariables = new ArrayList<BellaTraVariable>();

	public  static ProgressDialog m_ProgressDialog = null; 
	
	public  static Phonebook m_pb = null;

	public static String getVersion()
	{
		// Fallback returned when the package lookup throws; otherwise the installed package's
		// versionName replaces it.
		String Version = "00.01.0022";
		
	    PackageManager pm = m_globalFrame.getApplicationContext().getPackageManager();
	    PackageInfo    pi = new PackageInfo();

	    try {
	    	// Flags value 0 asks for no extra package data, since only versionName is read.
	    	pi = pm.getPackageInfo(m_globalFrame.getApplicationContext().getPackageName(), 0);
	    	Version = String.format("%s", pi.versionName);
	    } catch (Exception e) {
	    }

		return Version;
	}
	
	
	/**
	 * The posted runnable reads this when it runs, not when it is posted, so two quick calls can
	 * both show the later message.
	 */
	static String         txt = "";
	public static void changeStartupText(String msg)
	{
		txt = msg;
		
		Runnable run = new Runnable() {
			public void run() {
				m_ProgressDialog.setMessage(txt);
			}
		};
		// The progress dialog is only touched on the UI thread, hence the post; m_ProgressDialog
		// and the frame must already be set.
		getFrame().runOnUiThread(run);
	}

	public static void handleDisplayedDocument(BellaTraDocument jed)
//	==============================================================
	{
		// Build up a new list of present active BellaTraVariables
		ArrayList<BellaTraVariable> tmpActiveVariables = new ArrayList<BellaTraVariable>();

		JPixelEntry    jep;
		for (int i=0 ; i<jed.getPixList().size() ; i++)
		{
			jep = jed.getPixList().get(i);
			// Pixels with no bound variable are left out; a variable shared by two pixels is added
			// twice.
			if (jep.jev != null) tmpActiveVariables.add(jep.jev);
		}
		
		// Swapping the reference in one assignment leaves any caller still holding the old list
		// with its contents intact.
		ActiveVariables = tmpActiveVariables;
	}
	
	public static void setLoggedInUser(String Name, String Domain, String Password) {
		m_globalLoginName     = Name;
		m_globalLoginDomain   = Domain;
		m_globalLoginPassword = Password;
	}

	public static String getLoggedInName() {
		return m_globalLoginName;
	}

	public static String getLoggedInDomain() {
		return m_globalLoginDomain;
	}

	public static String getLoggedInPassword() {
		return m_globalLoginPassword;
	}

	public static String getApplication()
//	=====================================
	{
		return m_globalFrame.getApplicationContext().getString(R.string.app_name);
	}
	
	public static Context getApplicationContext()
//	=============================================
	{
		return m_globalFrame.getApplicationContext();
	}

	public static void setCanvas(BellaTraCanvas c)
	{		
		m_globalCanvas = c;
	}

	public static BellaTraCanvas getCanvas()
	{		
		return m_globalCanvas;
	}
	
	public static boolean isReleased()
	{		
		return m_Released;
	}

	public static boolean setRelease(boolean Run)
	{
		// Test-and-set: setRelease(true) while the flag is false stores true and returns false, so
		// the caller can tell it made the change.
		boolean Temp = m_Released;
		
		m_Released = Run;
		
		return Temp;
	}
	
	public static boolean isDestroying()
	{
		return m_shouldDestroy;
	}

	public static void enableDestroy()
	{
		m_shouldDestroy = true;
	}

	public static void disableDestroy()
	{
		m_shouldDestroy = false;
	}
	
	public static void setEngine(BellaTraEngine e)
	{		
		m_globalEngine = e;
	}

	public static BellaTraEngine getEngine()
	{		
		return m_globalEngine;
	}

	public static void setFrame(SCADAClientActivity f)
	{		
		m_globalFrame  = f;
	}

	public static SCADAClientActivity getFrame()
	{		
		return m_globalFrame;
	}

	public static void setServer(String s)
	{
		m_globalServer = s;
	}

	public static String getServer()
	{
		return m_globalServer;
	}
	
	public static boolean changeDocument(int SequenceNo)
	{
		BellaTraDocList dl;
		boolean  rc = false;
		
		try
		{
			dl = m_globalEngine.getDocList();
			
			// The document's level is checked first; if the current SIDs do not grant it, false is
			// returned and the background is left as it was.
			if (isSIDvalid(dl.getDoc(SequenceNo).getLevel()))
			{
				// activateDoc returns the activated document's name, or null on failure, which
				// turns the canvas yellow instead of grey.
				if ((m_FrameName = dl.activateDoc(m_globalCanvas, SequenceNo, m_Background)) != null)
				{
		            // The window title must be set on the UI thread; the runnable reads
		            // m_FrameName when it runs, giving for example "<app name> [Plant]".
		            getFrame().runOnUiThread(new Runnable() 
		            {
			            	
		                    @Override
		                    public void run() 
		                    {
		                            getFrame().setTitle(getApplication()+" ["+m_FrameName+"]");
		                    }
		            });
				
					m_globalCanvas.setBackground(m_Background);
					rc = true;
				}
				else m_globalCanvas.setBackground(Color.YELLOW);
			}
		}
		catch (Exception e)
		{
			// Any exception from the lookup or the activation is reported as false, with a yellow
			// canvas.
			m_globalCanvas.setBackground(Color.YELLOW);
			rc  = false;
		}
		
		return rc;
	}
	
	public static boolean changeDocument(String DocName)
	{
		BellaTraDocList dl = m_globalEngine.getDocList();
		
		// -1 means no document has that name, so nothing is activated.
		int SequenceNo = dl.findDocSequenceNo(DocName);
		if (SequenceNo != -1)
		{
			return changeDocument(SequenceNo);			
		}
		else
		{				
			return false;
		}
	}

	public static BellaTraVariable findVar(String VarName)
	{
		// Returns null while either the engine or its variable list is not yet available.
		if (getEngine() != null)
		{
			if (getEngine().getVarList() != null)
			{
				return getEngine().getVarList().find(VarName);
			}
		}
		return null;
	}

	public static Connector getConnector()
	{
		if (getEngine() != null)
		{
			return getEngine().getConnector();
		}
		else return null; 
	}

	public static boolean isSIDvalid(int neededLevel)
	{
        if (getEngine() != null)
        {
                if (getEngine().getSIDList() != null)
                {
                        return getEngine().getSIDList().isSIDvalid(neededLevel);
                }
        }
        // Without an engine or SID list, every level counts as permitted.
        return true;
	}
	
	public static boolean isSIDvalid(BellaTraVariable jev)
	{
        if (getEngine() != null)
        {
                if (getEngine().getSIDList() != null)
                {
                	return getEngine().getSIDList().isSIDvalid(jev);
                }
        }
        return true;
	}
	
	public static boolean isanySIDvalid()
	{
        if (getEngine() != null)
        {
                if (getEngine().getSIDList() != null)
                {
                	return getEngine().getSIDList().isanySIDvalid();
                }
        }
        // Unlike isSIDvalid, the fallback here is false, so no SID is reported valid without a SID
        // list.
        return false;
	}

	public static int SIDidx()
	{
        if (getEngine() != null)
        {
                if (getEngine().getSIDList() != null)
                {
                        return getEngine().getSIDList().getSIDidx();
                }
        }
        // -1 stands for no SID index when there is no engine or no SID list.
        return -1;
	}

	public static void invalidateSIDs()
	{
        if (getEngine() != null)
        {
                if (getEngine().getSIDList() != null)
                {
                        getEngine().getSIDList().invalidateSIDs();
                }
        }
	}

	public static void setCursor(int c)
	{
	}

	public static int getCursor()
	{
		return m_ActiveCursor;
	}

	public static void setCursor(Cursor c)
	{
	}

	public static void writeStatusLine(String Message)
	{
	}

	public static Point getCenter()
	{
		// A new fixed point is built on each call, so callers may change it freely.
		Point     p = new Point(150,300);
		
		return p;
	}

	public static String getLangEntry(String Lookup)
//	================================================
	{
		// Requires the engine to be set; the lookup goes through its language table.
		return m_globalEngine.getLangEntry().getString(Lookup);
	}

}
