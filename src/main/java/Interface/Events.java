/*
 * Shows a dialog that lists event entries from the last fourteen days. The constructor builds an
 * EventEntryList starting fourteen days back, and onCreate attaches an adapter to an empty list of
 * row maps, then starts a WebServicesReader. The reader calls getEvents on a worker thread and
 * turns each EventEntry into a map of four strings. It then appends those maps to the list the
 * adapter already holds and notifies it. The TIMESTAMP, LEVEL, VARIABLE and TEXT keys are shared
 * by the reader, which writes them, and the adapter, which reads them back.
 */
package Interface;

import BellaTra.EventEntry;
import BellaTra.EventEntryList;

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

public class Events extends Dialog{

	private ArrayList<HashMap<String, Object>> m_Events;	
	private ListView m_listview;
	private Date BeginDate,EndDate;
	private EventEntryList m_eel;
	private Context m_context;
	private WebServicesReader m_wsr;
	
	public Events(Context context, ReadyListener readyListener){
		super(context);
		m_context=context;

		BeginDate=Calendar.getInstance().getTime();
		// 14*1000*60*60*24 is 1,209,600,000 ms, which still fits in an int before it is subtracted
		// from the long time value.
		BeginDate.setTime(BeginDate.getTime()-(14*1000*60*60*24)); //2 weeks in the past
		EndDate=null;
		// The list is only filled when getEvents runs inside WebServicesReader, so it is empty
		// until then.
		m_eel = new EventEntryList(this, BeginDate, EndDate);
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.events);
	    
	    setTitle(m_context.getString(R.string.events_header));
	        
		m_listview = (ListView) findViewById(R.id.event_list);
		m_Events=new ArrayList<HashMap<String, Object>>();
		
	    // The adapter keeps this same list instance, so rows added when the reader ends show up
	    // without swapping adapters.
	    m_listview.setAdapter(new EventListAdapter(m_Events,m_context));
	    m_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
	    m_wsr=new WebServicesReader();
	    // Each onCreate starts one reader, and rows appear only after its onPostExecute.
	    m_wsr.execute((Void[]) null);	  
		
		
	}

	private class EventListAdapter extends BaseAdapter{
		
		class ViewHolder{
			TextView indexView,variableView,textView;
		}
		
		private ArrayList<HashMap<String, Object>> m_Events;
		private LayoutInflater m_Inflater;
		
		public EventListAdapter(ArrayList<HashMap<String, Object>> evts,Context ctx){
			m_Events=evts;
			m_Inflater=LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return m_Events.size();
		}

		@Override
		public Object getItem(int position) {
			return m_Events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null){
				convertView = m_Inflater.inflate(R.layout.eventlist, null);
				holder=new ViewHolder();								
				holder.indexView=(TextView) convertView.findViewById(R.id.eventlist_index);
				holder.variableView=(TextView) convertView.findViewById(R.id.eventlist_variable);
				holder.textView=(TextView) convertView.findViewById(R.id.eventlist_text);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// The top line joins the formatted timestamp and the level in brackets, such as
			// "<timestamp> [2]". An empty timestamp gives " [2]".
			holder.indexView.setText((String) m_Events.get(position).get(TIMESTAMP)+" ["+(String) m_Events.get(position).get(LEVEL)+"]");
			holder.variableView.setText((String) m_Events.get(position).get(VARIABLE));
			holder.textView.setText((String) m_Events.get(position).get(TEXT));
			
			return convertView;
		}	
	}
	
	private static final String TIMESTAMP="timestamp";
	private static final String LEVEL="level";
	private static final String VARIABLE="variable";
	private static final String TEXT="text";
	
	private class WebServicesReader extends AsyncTask<Void,Void,Void>{
		/**
		 * Owned by this task alone; the dialog's list only sees these rows through the addAll in
		 * onPostExecute.
		 */
		private ArrayList<HashMap<String, Object>> m_rows=new ArrayList<HashMap<String, Object>>();
		
		protected void onPreExecute(){
		
		}
		
		protected Void doInBackground(Void... parameters){
		
			String timestamp="",variable,text;
			String level="";
			Date date;
			
			m_eel.getEvents();			
			
			for(EventEntry ee : m_eel.eel){
				// A ts of 0 gives an empty timestamp. Any other value is taken as milliseconds
				// since the epoch by the Date constructor.
				if(ee.ts!=0){
					date=new Date(ee.ts);
					if(date!=null){
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(date);
						// The pattern is formatted in the device's default time zone and locale.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
						timestamp=sdf.format(calendar.getTime());						
					}
				}else timestamp="";
				
				// Level is stored as a String because the adapter casts every map value to String.
				level=""+ee.Level;
				
				if(ee.jev!=null)
					variable=ee.jev.getVarname();
				else variable="";
				
				text=ee.Text;
				
				HashMap<String, Object> hm=new HashMap<String, Object>();
				hm.put(TIMESTAMP,timestamp);
				hm.put(LEVEL,level);
				hm.put(VARIABLE,variable);
				hm.put(TEXT,text);
				
				// Rows are collected on the AsyncTask worker thread. The list gets them only in
				// onPostExecute, on the UI thread.
				m_rows.add(hm);
			}
			
			return null;
		}
		
		/**
		 * Runs on the UI thread, so the list and adapter can be changed here.
		 */
		protected void onPostExecute(Void unused){
		
			// This brings in every row collected in doInBackground.
			m_Events.addAll(m_rows);
			((BaseAdapter) m_listview.getAdapter()).notifyDataSetChanged();
		
		}
	}
	
	public interface ReadyListener{
		public void ready(boolean ok,String msg,String msg1,String msg2);
	}

}
