package Interface;

import BellaTra.AlarmEntry;
import BellaTra.AlarmEntryList;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.quarevan.scadaclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * This implements a class for alarm handler dialog
 */
public class Alarms extends Dialog {

	/**
	 * Row map keys, shared by the task that fills each row and by the adapter that reads it. Both
	 * sides must use these constants.
	 */
	private static final String TIMESTAMP = "timestamp";
	private static final String LEVEL = "level";
	private static final String TEXT = "text";
	private static final String VARIABLE = "variable";
    private Context m_context; 				// Application context
	/**
	 * Created in onCreate and filled on the UI thread when the background task ends. The adapter
	 * keeps this same list object, so rows added here are the rows it shows.
	 */
	private ArrayList<HashMap<String, Object>> m_Alarms;	 	// List to hold alarms
    private ListView m_listview;					// List view for m_Alarms
	private WebServicesReader m_wsr; 	                // Asynctask to get data
	private AlarmEntryList m_ael;

	public interface ReadyListener {
		/**
		 * @param ready readyflag
		 */
		public void ready(boolean ready, String name, String view, String nEvt);
	}

    // This is the Adapter being used to display the list's data
    /**
     * This implements an adapter for the alarm list
     */
    private class AlarmListAdapter extends BaseAdapter {
    	private ArrayList<HashMap<String, Object>> m_Alarms;
    	private LayoutInflater m_Inflater;
    	
        /**
        * This creates a new ArrayListAdapter
        * @param evts ArrayList with all alarms
        * @param ctx Context for this adapter
        */
        public AlarmListAdapter(
            ArrayList<HashMap<String, Object>> evts, 
            Context ctx) 
        {
        	m_Alarms = evts;
            m_Inflater = LayoutInflater.from(ctx);
        }

		// Number of alarms    	
    	public int getCount() {
    		return m_Alarms.size();
    	}

		// Alarm object x    	
    	public Object getItem(int position) {
    		return m_Alarms.get(position);
    	}

		// Alarm index x    	
    	public long getItemId(int position) {    	  
    		// A row's id is its position in the list.
    		return position;
    	}

		// Set up alarm n
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
            ViewHolder holder;
            
			// View not reusable
            if (convertView == null) 
            {
                // Views are inflated only for new rows, and their TextViews are cached in the tag.
                // Recycled rows then skip findViewById.
                convertView = m_Inflater.inflate(R.layout.alarmlist, null);
                holder = new ViewHolder();
                holder.indexView = (TextView)convertView.findViewById(R.id.alarmlist_index);
                holder.variableView = (TextView)convertView.findViewById(R.id.alarmlist_variable);
                holder.textView = (TextView)convertView.findViewById(R.id.alarmlist_text);
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }

            
            // Every value is cast to String, so row maps must hold strings only. This is why the
            // level is stored as text.
            holder.indexView.setText((String)m_Alarms.get(position).get(TIMESTAMP) + " [" + (String)m_Alarms.get(position).get(LEVEL) + "]");
            holder.variableView.setText((String)m_Alarms.get(position).get(VARIABLE));
            holder.textView.setText((String)m_Alarms.get(position).get(TEXT));
            
            return convertView;
   		}

	    /**
		* This holds ID fields for a list entry
		*/
		class ViewHolder {
			TextView indexView;
			TextView variableView;
			TextView textView;
		}
	}

	private class WebServicesReader extends AsyncTask<Void, Void, Void> {
		private ArrayList<HashMap<String, Object>> m_rows = new ArrayList<HashMap<String, Object>>();
		/**
		 * Do what is necessary before sending web request.
		 */
		protected void onPreExecute() {
		}
        
		@Override
		protected Void doInBackground(Void... parameters) 
		{
			String timestamp = "";
			
	    	m_ael.getAlarms(); 
	    	for (AlarmEntry ae : m_ael.ael){
	    	// TimerStamp
	    	if (ae.ts != 0){
	    		// ae.ts is taken as milliseconds since the epoch, as Date(long) expects. It is
	    		// formatted in the device's default time zone.
	    		Date date = new Date (ae.ts);
	        	if (date != null){
	        		Calendar calendar = Calendar.getInstance();
	        		calendar.setTime(date);
	            	SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
	            	timestamp = sdf.format(calendar.getTime());
	        	} 
	    	} else {
	    		timestamp = "";
	    	}
	            
	    	// Level
	    	String level = "" + ae.Level;
	    	
	    	// Variable name
	    	String variable;
	    	// Alarms with no variable show an empty variable name.
	    	if (ae.jev != null){
	    		variable = ae.jev.getVarname();
	    	} else {
	    		variable = "";
	    	}
	    		
	    	// Text
	    	String text = ae.Text;

			HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put(TIMESTAMP, timestamp);
            hm.put(LEVEL, level);
            hm.put(VARIABLE, variable);
            hm.put(TEXT, text);
            
			// The rows are handed to the list only in onPostExecute, on the UI thread.
			m_rows.add(hm);
	    	}

			return null;
		}
			
		@Override
		/* This is called when doInBackground() is finished */
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after all alarms are read, so the list changes once.
			m_Alarms.addAll(m_rows);
			((BaseAdapter) m_listview.getAdapter()).notifyDataSetChanged();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarms);
        // m_context is set in the constructor, which runs before onCreate.
        setTitle(m_context.getString(R.string.alarms_header));

        // Set up list view
        m_listview = (ListView) findViewById(R.id.alarm_list);
        // The list must exist before the adapter and the task are created, since both use it.
        m_Alarms = new ArrayList<HashMap<String, Object>>();
        
        AlarmListAdapter al = new AlarmListAdapter(m_Alarms, m_context);
        m_listview.setAdapter(al);
        m_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Make and start AsyncTask to get data
        m_wsr = new WebServicesReader();
		m_wsr.execute((Void[])null);
    }
    
   /**
    * This constructs a new dialog for handling Alarm entries
    * @param context Context for this list
    * @param caller Object that made the instantiation
    */
    public Alarms(Context context, ReadyListener caller) 
    {
    	super(context);
        m_context = context;
        // Alarms are fetched by the task started in onCreate, not here.
        m_ael = new AlarmEntryList();
    }
}
