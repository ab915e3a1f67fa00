package dk.quarevan.scadaclient;

import Interface.Alarms;
import Interface.Events;
import Interface.Phonebook;
import Interface.sidpw;

import BellaTra.BellaTraCanvas;
import BellaTra.BellaTraEngine;
import BellaTra.BellaTraGlobalStatics;

import Miscellaneous.GLqueueEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Date;
import java.util.UUID;

public class SCADAClientActivity extends Activity implements GestureDetector.OnGestureListener 
{	
	private int 						m_SelectedPicture = 0;
    private Context 					m_context;
    
    // For gestures
    private float 						m_LastTouchX = 0.0f;
    private float 						m_LastTouchY = 0.0f; 
    /**
     * -1 marks that no pointer is being tracked.
     */
    private static final int 			INVALID_POINTER_ID = -1;
    private int 						m_ActivePointerId = INVALID_POINTER_ID;
    private ScaleGestureDetector 		m_ScaleDetector;
    private GestureDetector 			m_GestureDetector;

    // Graphic
    private GLSurfaceView 				m_view = null;
    
    // Webservices progress dialog
    private ProgressDialog 				m_ProgressDialog;
    private WebServicesReader 			m_wsr;
    private String 						m_WebServiceName = "";
    
    // Phonebook stuff
	private String 						pb_LoginName = "";
	private String 						pb_Password = "";
	private String 						pb_Domain = "";
	private String 						pb_Server = "";
    
    @Override
    public void onDestroy()
    {
        // Destroy is enabled again before the activity finishes, and System.exit(0) then ends the
        // whole process, including any threads still running.
        super.onDestroy(); 
        
    	// Allow destroy
    	BellaTraGlobalStatics.enableDestroy();
    	
        // Finish activity
    	finish();
        
    	// Make sure deamon dies
    	System.exit(0);        
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean res = true;
        
        // Only the root activity asks before quitting; in every other case BACK keeps its default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isTaskRoot())) 
        {
            // handle BACK button action here
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.quit)
            .setMessage(R.string.really_quit)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	SCADAClientActivity.this.finish();
                }
            })
            .setNegativeButton(R.string.no, null)
            .show();

        } 
        else 
        {
            // let the original implementation handle it
            res = super.onKeyDown(keyCode, event);
        } 

        return res;
    }
	
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // Ask the view to resume if we have one
        if(m_view != null) m_view.onResume();

        // If the BellaTra is released - call for connection
        if(BellaTraGlobalStatics.isReleased()) BellaTraGlobalStatics.m_request_login = true;
    }	
	
    @Override
    protected void onPause() 
    {
        super.onPause();

        // Ask the view to pause if we have one
        if(m_view != null) m_view.onPause();

        // Release BellaTra maked DISPOSE possible
        BellaTraGlobalStatics.setRelease(false); 
        
        // Call for connection to get it before user starts application
        BellaTraGlobalStatics.m_request_login = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Apply layout
        setContentView(R.layout.main);
        
        // Create scale detector
        m_ScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        
        // Create default gesture detector
        m_GestureDetector = new GestureDetector(this);
        
        // Fix for no single tap listener, assign double tap event
        m_GestureDetector.setOnDoubleTapListener(new MyDoubleTapListener());
        
        // Remember the context
        this.m_context = this;
        
        // Unique ID for the device
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId;
	    // Prefixing with "" turns a null result into the text "null", so the hashCode calls and
	    // the format below never see a null.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	    // The most significant half comes from the Android ID hash, and the least significant half
	    // packs the device ID hash into the upper 32 bits and ORs in the SIM serial hash, so the
	    // same three values always give the same UUID.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));	        
	    BellaTraGlobalStatics.m_DeviceUID = deviceUuid;
	    String uniqueId = BellaTraGlobalStatics.m_DeviceUID.toString();
	    
	    // Create string for GUI presentation
        BellaTraGlobalStatics.m_DeviceText = String.format("DeviceID  : %s\r\nSerial    : %s\r\nAndroid ID: %s\r\nDevice UID: %s", tmDevice, tmSerial, androidId, uniqueId);        
	    
        // Setup default authenticator
        Authenticator.setDefault (new MyAuthenticator());
        
        // Create phonebook and show it
        BellaTraGlobalStatics.m_pb = new Phonebook(this, new PhonebookOnReadyListener());
        // The phonebook is shown before the frame is set, but its ready callback only needs
        // getFrame when the user answers, which happens later.
        BellaTraGlobalStatics.m_pb.show();
        
        // Disable destroy
        BellaTraGlobalStatics.disableDestroy();
        
        // Remember main form/activity
        BellaTraGlobalStatics.setFrame(this);
        
        // Create BellaTra Canvas
        BellaTraGlobalStatics.setCanvas(new BellaTraCanvas(this));	      

        // Attach view to canvas
        m_view = new GLSurfaceView(this);
        m_view.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
        // The renderer is the shared canvas, so its scale and move calls from the gesture code
        // reach the picture that is drawn.
        m_view.setRenderer(BellaTraGlobalStatics.getCanvas());

        // Apply view
        setContentView(m_view);    	        
    }

    /**
     * Every gesture callback updates the last-movement time and returns false, so none of them
     * consumes the event.
     */
    @Override
    public boolean onDown(MotionEvent e) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
    	
    	return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
        
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
        System.out.println("onLongPress");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
        
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
    	
    	return;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
        
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {  
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
        
        // Relay touch event to scaling detector
        m_ScaleDetector.onTouchEvent(ev);
        
        // Relay touch event to gesture detector
        m_GestureDetector.onTouchEvent(ev);

        // Mask pointer actions
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) 
        {
	    	case MotionEvent.ACTION_DOWN: 
	    	{
	    		final float x = ev.getX();
	    		final float y = ev.getY();
	        
	    		m_LastTouchX = x;
	    		m_LastTouchY = y;
	    		m_ActivePointerId = ev.getPointerId(0);
	    		break;
	    	}
        
	    	case MotionEvent.ACTION_MOVE: 
	    	{
	    		final int pointerIndex = ev.findPointerIndex(m_ActivePointerId);
	    		final float x = ev.getX(pointerIndex);
	    		final float y = ev.getY(pointerIndex);

	    		// Only move if the ScaleGestureDetector isn't processing a gesture
	    		if (!m_ScaleDetector.isInProgress()) 
	    		{
	    			final float dx = x - m_LastTouchX;
	    			final float dy = y - m_LastTouchY;

	    			if(BellaTraGlobalStatics.getCanvas() != null) BellaTraGlobalStatics.getCanvas().move(dx, dy);
	    		}

	    		m_LastTouchX = x;
	    		m_LastTouchY = y;
	    		break;
	    	}
        
	    	case MotionEvent.ACTION_UP: 
	    	{
	    		m_ActivePointerId = INVALID_POINTER_ID;
	    		break;
	    	}
        
	    	case MotionEvent.ACTION_CANCEL: 
	    	{
	    		m_ActivePointerId = INVALID_POINTER_ID;
	    		break;
	    	}
        
	    	case MotionEvent.ACTION_POINTER_UP: 
	    	{
	    		// On ACTION_POINTER_UP the index of the lifted pointer is packed into the action
	    		// bits and has to be shifted out before getPointerId can use it.
	    		final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    		final int pointerId = ev.getPointerId(pointerIndex);
	    		if (pointerId == m_ActivePointerId) 
	    		{
	    			// This was our active pointer going up. Choose a new
	    			// active pointer and adjust accordingly.
	    			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	    			m_LastTouchX = ev.getX(newPointerIndex);
	    			m_LastTouchY = ev.getY(newPointerIndex);
	    			m_ActivePointerId = ev.getPointerId(newPointerIndex);
	    		}
	    		break;
	    	}
        }        
        
        // Every touch event is always consumed, whatever the action.
        return(true);
    }
   
    //
    // Detect pinch gesture to scale graphic on screen
    // Get factor and pass down to draw engine
    //
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) 
        {
            float scaleFactor = detector.getScaleFactor();
            
            // The factor for one scale step is clamped to 0.25 to 5.0; a factor of 8.0, for
            // example, is passed on as 5.0.
            scaleFactor = Math.max(0.25f, Math.min(scaleFactor, 5.0f));
           
            if(BellaTraGlobalStatics.getCanvas() != null) BellaTraGlobalStatics.getCanvas().scale(scaleFactor);
            
            return true;
        }
    }
    
    //
    // So we have double tap :-)
    //
    private class MyDoubleTapListener implements GestureDetector.OnDoubleTapListener
    {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) 
		{
	        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
			
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
	        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
			
	    	Rect r = new Rect();
	    	m_view.getGlobalVisibleRect(r);
	    	// The view's top offset is stored before the tap is queued, so the engine has it when
	    	// it handles the screen coordinates; code 1 marks a double tap here and code 2 a
	    	// confirmed single tap below.
	    	BellaTraGlobalStatics.m_yOffset = r.top;
	    	BellaTraGlobalStatics.getEngine().m_psqGL.add(new GLqueueEntry(1, e.getX(), e.getY()));
			
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
	        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
			
	    	Rect r = new Rect();
	    	m_view.getGlobalVisibleRect(r);
	    	BellaTraGlobalStatics.m_yOffset = r.top;
	    	BellaTraGlobalStatics.getEngine().m_psqGL.add(new GLqueueEntry(2, e.getX(), e.getY()));
			
			return true;
		}    	
    }
    
    // Menu inflating
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        
        return true;
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        BellaTraGlobalStatics.m_LastMouseMovement = new Date();
        
        switch (item.getItemId()) 
    	{
    		// Select picture
        	case R.id.optionmenu_picture:
        	{
        		// Create list to select between
        		String[] Pictures = new String[BellaTraGlobalStatics.getEngine().getDocList().getDocCount()]; 
            
        		for(int i = 0; i < BellaTraGlobalStatics.getEngine().getDocList().getDocCount(); i++)
        		{
        			Pictures[i] = BellaTraGlobalStatics.getEngine().getDocList().getDoc(i).getName();
        		};
        	
        		Dialog dialog = new AlertDialog.Builder(this)
        		.setTitle(m_context.getString(R.string.picture_select))
        		.setItems(Pictures, new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				/* User clicked so do some stuff */
        				m_SelectedPicture = whichButton;	
        			
        				// Create requested picture
        				BellaTraGlobalStatics.changeDocument(m_SelectedPicture);
        			}
        		}).setNegativeButton(m_context.getString(R.string.cancel), new DialogInterface.OnClickListener() 
        		{
        			// Do nothing
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				return;
        			}
        		})
        		.create();
        	
        		dialog.show();        	
        	
        		break;
        	}
        	
        	// Show alarms
        	case R.id.optionmenu_alarms:
        	{
        		Alarms alrs = new Alarms(this, null);
        		alrs.show();
        	
        		break;
        	}

        	// Show events
        	case R.id.optionmenu_events:
        	{
        		Events evts = new Events(this, null);
        		evts.show();
        	
        		break;
        	}
        	
        	// Resets all alarms
        	case R.id.optionmenu_acknowledge:
        	{
        		BellaTraGlobalStatics.getEngine().getVarList().resetAlarms();
        		
        		break;
        	}
        	
        	case R.id.optionmenu_about:
        	{
        		Toast.makeText(m_context, 
					   BellaTraGlobalStatics.getApplication() + "\r\n" +
					   BellaTraGlobalStatics.getVersion() + "\r\n\r\n" +
					   m_context.getString(R.string.device_id) + ": " +
					   BellaTraGlobalStatics.m_DeviceUID + "\r\n\r\n" +
					   (BellaTraGlobalStatics.getEngine().getHTTPTagList().getStringValue("Company") != null ? BellaTraGlobalStatics.getEngine().getHTTPTagList().getStringValue("Company") : "Illegal copy"),
					   Toast.LENGTH_LONG).show();        		

        		break;
        	}
        	
    	}
        
        return true;
    }

    // Listener for phonebook
	private class PhonebookOnReadyListener implements Phonebook.ReadyListener
    {
		public void ready(final boolean askForPW, final String Loginname, String Password, String Domain, String Server)
		{
			// Remember name, domain and server - tagname and IP
			pb_LoginName = Loginname;
			pb_Password = Password;
			pb_Domain = Domain;
			pb_Server = Server;
			
			// If we need to ask for password we need to dispatch to UI-thread
			if(askForPW)
			{
				BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						sidpw l = new sidpw(BellaTraGlobalStatics.getFrame(), new PasswordOnReadyListener());
						
						l.show();
					}
				});
			}
			else
			{
				// Default password - perform logon
				performLogon();
			}
		}    	
    } 

	// Listener for requesting password if not in phone book
	private class PasswordOnReadyListener implements sidpw.ReadyListener
    {
		public void ready(boolean wasOk, final String Password)
		{
			// If not ok - do nothing otherwise log in
			if(wasOk)
			{
				// Remember
				pb_Password = Password;
				
				// and perform logon
				performLogon();
			}
		}
	}    
	
	private void performLogon()
	{
		// Set logon parameters to engine
		BellaTraGlobalStatics.setLoggedInUser(pb_LoginName, pb_Domain, pb_Password);

		// Set used server
		BellaTraGlobalStatics.setServer(pb_Server);

		// Set webservice name for progressdialog display
		m_WebServiceName = pb_Server + " [" + pb_LoginName + "/" + pb_Domain.toUpperCase() + "]";

		// Launch webservice reader in order to perform automatic logon
		m_wsr = new WebServicesReader();
		// Argument order matters: [0] login, [1] password, [2] domain, [3] server; doInBackground
		// reads [2] and [3] by position.
		m_wsr.execute(pb_LoginName, pb_Password, pb_Domain, pb_Server);
	}
	
    // Helper class for displaying progress dialog for WebServices reading
    private class WebServicesReader extends AsyncTask<String, Void, Void>
    {
    	/**
    	 * An empty message means the logon succeeded; onPostExecute uses isEmpty to choose between
    	 * the initial picture and showing the phonebook again.
    	 */
    	private String m_ErrorMsg = "";
    	
        @Override
        protected void onPreExecute() 
        {
        	m_ErrorMsg = "";
        	
        	// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        	m_ProgressDialog = new ProgressDialog(m_context);
            m_ProgressDialog.setMessage(getString(R.string.loading) + "\r\n" + m_WebServiceName);
            m_ProgressDialog.setIndeterminate(true);
            m_ProgressDialog.setCancelable(false);          
            // The dialog is also stored globally, so other code can reach it while the logon runs.
            BellaTraGlobalStatics.m_ProgressDialog = m_ProgressDialog;
            m_ProgressDialog.show();            
        }

        @Override
        protected Void doInBackground(String... WebServicesStrings) 
        {            	
            try
            {
            	// Remember server 
            	BellaTraGlobalStatics.setServer(WebServicesStrings[3]);
            	
    			// Try to log on
        		if(BellaTraGlobalStatics.m_pb.logon())
        		{        			
                	// Remember that we are connected
                    BellaTraGlobalStatics.globalIsConnected = true;
                    
        			// First we need to create the engine
                    BellaTraGlobalStatics.setEngine(new BellaTraEngine(BellaTraGlobalStatics.getCanvas(), BellaTraGlobalStatics.globalUserUID));
                    
                    // and allow thread to work
                    BellaTraGlobalStatics.setRelease(true);
        		}
        		// It was not allowed to log on
        		else m_ErrorMsg = "Unknown user, domain, server or invalid password";
            }
            catch (Exception ex)
            {
                m_ErrorMsg = "Error reading: " + WebServicesStrings[2] + "\r\nAddress: " + WebServicesStrings[3] + " \r\n" + ex.toString();
            }
        
            return null;
        }

        // Done
        @Override
        protected void onPostExecute(Void unused) 
        {
        	// Close progress bar
            m_ProgressDialog.dismiss();
            
            // Everything went well - we can now draw the default picture
            if(m_ErrorMsg.isEmpty())
            {
            	// Show initial picture
            	BellaTraGlobalStatics.changeDocument(BellaTraGlobalStatics.getEngine().getDocList().findDocGUID(BellaTraGlobalStatics.globalInitialPictureUID)); 
            }
            else
            {
            	// Show error message to user
            	Toast.makeText(m_context, m_ErrorMsg, Toast.LENGTH_LONG).show();

            	// Show phonebook again after failed logon
            	BellaTraGlobalStatics.m_pb.show();
            }
        }
    }    

    // Used to authenticate user for HTTP requests
    static class MyAuthenticator extends Authenticator
    {
        protected PasswordAuthentication getPasswordAuthentication()
        {
            // The credentials are read at every request, so HTTP calls always use the current
            // logged-in user, sent as domain\name.
            return new PasswordAuthentication(BellaTraGlobalStatics.getLoggedInDomain() + "\\" + BellaTraGlobalStatics.getLoggedInName(), BellaTraGlobalStatics.getLoggedInPassword().toCharArray());
        }
    }   
}
