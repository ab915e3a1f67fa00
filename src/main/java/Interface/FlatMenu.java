/*
 * Shows a dialog listing the menu rows that sit on the same menu level as one variable, each with
 * its value rendered through BellaTraGalvoDor, and opens an editor for a tapped row. onCreate
 * fills m_menu through setSingleMenu and closes itself when no rows are found. On a tap, the
 * chosen variable and menu doc are stored in static fields, and the VarType read from
 * BellaTraGalvoDor picks the editor: JTDLEntry for timer docs, Timers after a
 * TimerBackgroundReader for timer lists, DoubleEntry for 0, CBEntry for positive types. The posted
 * runnables and the reader read the statics set by the latest tap, and each editor refreshes the
 * list when it closes.
 */
package Interface;

import BellaTra.BellaTraGlobalStatics;
import BellaTra.BellaTraVariable;

import RenviLia.BellaTraMenuDoc;
import RenviLia.BellaTraMenuDocList;

import JalroDex.JISCconstants;
import JalroDex.JTimerDoc;
import JalroDex.JTimerDocList;

import GalvoDor.BellaTraGalvoDor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.quarevan.scadaclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FlatMenu extends Dialog{

	private static final String MENUENTRY=	"menuentry";
	private static final String VARIABLE="variable";
	/**
	 * Static, so the value is shared by every FlatMenu instance and is overwritten by each tap.
	 */
	private static BellaTraVariable s_jev;
	private BellaTraVariable m_jev;
	private static String s_varText,s_galvoDor;
	private static int s_textCount,s_varType;
	private Context m_context;
	private boolean m_isSingle;
	private ArrayList<HashMap<String, Object>> m_menu;
	private static JTimerDoc s_jtd;
	private static BellaTraMenuDoc s_jemd;
	private ListView m_listView;
	private String m_header;
	private static int s_TimeInputType;
	private static JTimerDocList s_jtdl;
	private static int s_TimerID;
	private TimerBackgroundReader m_tbr=null;
	private int m_count;
	
	public FlatMenu(Context context, BellaTraVariable jev,
			boolean isSingle) {
		super(context);
		m_context=context;
		
		m_jev=jev;
		m_isSingle=isSingle;
		m_menu=new ArrayList<HashMap<String, Object>>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		// The progress dialog covers the menu build and is dismissed on both the empty and the
		// filled path.
		final ProgressDialog dialog = new ProgressDialog(m_context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		
		setContentView(R.layout.flatmenu);
		setCancelable(true);
		
		m_listView=(ListView) findViewById(R.id.list);
		
		// Both branches end in setSingleMenu, which appends to m_menu and returns the number of
		// rows added.
		if(m_isSingle) m_count=setSingleMenu(m_jev,BellaTraGlobalStatics.getEngine().getMenuList());
		else m_count=setFullMenu(m_jev,BellaTraGlobalStatics.getEngine().getMenuList());
		
		// With zero rows the menu dialog closes itself, and no adapter or title is set.
		if(m_count==0){
			dialog.dismiss();
			dismiss();
		}else{
		
			m_listView.setAdapter(new menuListAdapter(m_menu,m_context));
			m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			setTitle(m_header);
					
			m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
				@Override
				public void onItemClick(AdapterView<?> list, View view,
						int position, long id) {
	
					// getItemId returns the position, so the position indexes m_menu directly.
					s_jev=(BellaTraVariable) m_menu.get(position).get(VARIABLE);
					s_jemd=(BellaTraMenuDoc) m_menu.get(position).get(MENUENTRY);
					
					// VARIABLE is null for rows whose GUID is not found in the engine's variable
					// list, so tapping them does nothing.
					if(s_jev!=null){
	
						s_varText=s_jemd.getMenuItem();
						s_galvoDor=s_jemd.getGalvoDor();
						
						// The returned text is ignored. TextCount and VarType are read from
						// BellaTraGalvoDor right after this call, so it must run first.
						BellaTraGalvoDor.GetVariableRepresentation(s_galvoDor,s_jev.getVarValue());
						
						s_textCount=BellaTraGalvoDor.TextCount;
						s_varType=BellaTraGalvoDor.VarType;
						
						switch(s_varType){
						// These types open no editor.
						case -30:
						case  -3:
						case -11:
						case -10:
							break;
						
						case -7:
							// The timer doc is built from the variable's current value, and the
							// dialog is posted to the frame's UI thread.
							s_jtd=new JTimerDoc(JISCconstants.TIMER_DDMM_DDMM_THISYEAR,s_jev.getVarValue());
								BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable(){
								public void run(){
									JTDLEntry we=new JTDLEntry(m_context,new JTDLEntry.OkListener() {
											
										@Override
										public void ready(int entry) {
											// The entered value is written only on OK, read from
											// the shared static s_jtd.
											s_jev.userforceset(s_jtd.getDouble());
											m_listView.invalidateViews();										
										}
										
									},m_header,s_jtd,0);
									we.show();								
								}	
							});
							
							break;
						case -6:
							s_TimeInputType=JISCconstants.TIMER_HOLIDAY;
							// The two characters at index 9 and 10 give the timer id, so "03"
							// there gives 3. A shorter string or non-digits throw.
							s_TimerID=Integer.parseInt(s_galvoDor.substring(9,11));
							// Each tap makes a new reader, and m_tbr keeps only the latest one.
							m_tbr=new TimerBackgroundReader();	
							m_tbr.execute((Void[]) null);
							break;
						
						case -5:
							s_TimeInputType=JISCconstants.TIMER_SPCDAY;
							// Same scheme as above but with characters 8 and 9.
							s_TimerID=Integer.parseInt(s_galvoDor.substring(8,10));
							m_tbr=new TimerBackgroundReader();	
							m_tbr.execute((Void[]) null);
							break;
						
						case -4:
							s_TimeInputType=JISCconstants.TIMER_WEEK;
							// Same scheme with characters 6 and 7.
							s_TimerID=Integer.parseInt(s_galvoDor.substring(6,8));
							m_tbr=new TimerBackgroundReader();	
							m_tbr.execute((Void[]) null);
							break;						
						
						case -2:
							s_jtd=new JTimerDoc(JISCconstants.TIMER_HHMM_HHMM,s_jev.getVarValue());
							BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable(){
								public void run(){
									JTDLEntry we=new JTDLEntry(m_context,new JTDLEntry.OkListener() {
																								
										@Override
										public void ready(int entry) {
											s_jev.userforceset(s_jtd.getDouble());
											m_listView.invalidateViews();										
										}
											
									},m_header,s_jtd,0);
									we.show();								
								}	
							});
							break;
							
						case -1:
							s_jtd=new JTimerDoc(JISCconstants.TIMER_DDMM_DDMM,s_jev.getVarValue());
							BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable(){
								public void run(){
									JTDLEntry we=new JTDLEntry(m_context,new JTDLEntry.OkListener() {
																								
										@Override
										public void ready(int entry) {
											s_jev.userforceset(s_jtd.getDouble());
											m_listView.invalidateViews();										
										}
											
									},m_header,s_jtd,0);
									we.show();								
								}	
							});
							break;
						
	
						case 0:
							BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable(){
								public void run(){
									// Closing the DoubleEntry refreshes the rows so the new value
									// shows.
									DoubleEntry de=new DoubleEntry(BellaTraGlobalStatics.getFrame(),s_jev);
									de.setOnDismissListener(new DialogInterface.OnDismissListener(){
										public void onDismiss(DialogInterface d){ m_listView.invalidateViews(); }
									});
									de.show();
								}
							});
							break;
						
						
						default:
							// Negative types not listed above fall through and open nothing.
							if(s_varType>0){
								BellaTraGlobalStatics.getFrame().runOnUiThread(new Runnable(){
									public void run(){
										// Rounds by adding 0.5 and truncating: 2.6 gives 3, 2.4
										// gives 2, and -0.7 gives 0, since the cast truncates
										// toward zero.
										int iVal=(int) (s_jev.getVarValue()+0.5);					
										CBEntry cb=new CBEntry(BellaTraGlobalStatics.getFrame(),s_jev,iVal,s_textCount,s_varText,s_galvoDor);
										cb.setOnDismissListener(new DialogInterface.OnDismissListener(){
											public void onDismiss(DialogInterface d){ m_listView.invalidateViews(); }
										});
										cb.show();
									}
								});
							}
							break;
						}
					}
				}	
			});
			
			dialog.dismiss();	
		}
	}
	
	//single menu contains the entries on the variable's level, from the preceding header up to the next header or hide entry
	private int setFullMenu(BellaTraVariable jev, BellaTraMenuDocList jemdl){
		
		// Returns the same count as setSingleMenu for the same arguments.
		return setSingleMenu(jev,jemdl);
		
	}
	
	/**
	 * Returns 0 and leaves m_menu unchanged when the variable has no UUID or no menu doc matches
	 * it.
	 */
	private int setSingleMenu(BellaTraVariable jev, BellaTraMenuDocList jemdl){

		int i=0,j;
		int rowCounter=0;
		int location=0;
		int toplevel=0;
		
		int cnt=jemdl.getDocCount();
		
		boolean found=false;
					
		if(jev.getUUID()!=null){
			i=jemdl.findVarDoc(jev.getUUID());
			if(i>=0){
				location=i;
				BellaTraMenuDoc jemd=jemdl.getDoc(i);
				found=true;
				toplevel=jemd.getTopLevel();
			}
		}
		
		if(found){
			
			found=false;
			// Scans backwards for the nearest HEADER at any level. Its menu text becomes the
			// title, and the forward scan starts at its index.
			for(j=location-1;j>=0;j--){
				BellaTraMenuDoc jemd=jemdl.getDoc(j);
				if(jemd.getGalvoDor().startsWith("HEADER")){
					m_header=jemd.getMenuItem();
					found=true;
					break;
				}
			}
			
			// With no HEADER above the entry, the title is the variable's own menu text and the
			// rows run from the menu's first row.
			if(!found){ m_header=jemdl.getDoc(location).getMenuItem(); j=0; }
			
			
			// Example: docs [0 HEADER A, 1 x, 2 var, 3 y, 4 HEADER B] all on one level, var at 2.
			// The title is A, rows 1, 2 and 3 are added, and the scan returns 3 at index 4.
			for(;j<cnt;j++){
				BellaTraMenuDoc jemd=jemdl.getDoc(j);
				if(jemd.getTopLevel()==toplevel){
					if(jemd.getGalvoDor().startsWith("HEADER") ||
							jemd.getGalvoDor().startsWith("HIDDEN") || 
							jemd.getGalvoDor().startsWith("UNHIDE")){
						// Markers at or before the variable's index are passed over, so only a
						// marker after it ends the section.
						if(j>i) return rowCounter;
					}else{
						HashMap<String, Object> hm=new HashMap<String, Object>();
						hm.put(MENUENTRY,jemd);
						// pV stays null when the GUID is not in the engine's variable list;
						// getView then shows an empty value.
						BellaTraVariable pV=BellaTraGlobalStatics.getEngine().getVarList().find(jemd.getGUID());
						hm.put(VARIABLE,pV);
						m_menu.add(hm);
						rowCounter++;
					}
				}
			}
		}
		
		return rowCounter;
	}	
	
	private class menuListAdapter extends BaseAdapter{
			
		class ViewHolder{
			TextView vh,vv;
		}
			
		private ArrayList<HashMap<String, Object>> m_menu;
		private LayoutInflater m_Inflater;
		private boolean m_firstrun;
		private int m_defaulttextcolor;
				
		public menuListAdapter(ArrayList<HashMap<String, Object>> menu,Context context){
			m_menu=menu;
			m_Inflater=LayoutInflater.from(context);
			m_firstrun=true;
			m_defaulttextcolor=0;
		}
		
		@Override
		public int getCount() {
			return m_menu.size();
		}

		@Override
		public Object getItem(int position) {
			return m_menu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null){
				convertView = m_Inflater.inflate(R.layout.flatmenulist, null);
				holder=new ViewHolder();
								
				holder.vh=(TextView) convertView.findViewById(R.id.flatmenu_header);
				holder.vv=(TextView) convertView.findViewById(R.id.flatmenu_var);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			String varvalue="";
				
			BellaTraVariable pV=(BellaTraVariable) m_menu.get(position).get(VARIABLE);		
			BellaTraMenuDoc emd=(BellaTraMenuDoc) m_menu.get(position).get(MENUENTRY);
					
			// GetVariableRepresentation formats the raw value according to the row's GalvoDor
			// string.
			if(pV!=null){
				varvalue=BellaTraGalvoDor.GetVariableRepresentation(emd.getGalvoDor(),pV.getVarValue())+" ";
			}
				
			holder.vh.setText(emd.getMenuItem());
			holder.vv.setText(varvalue);
			
			// The first inflated row's text colour is saved as the default, and it is reapplied on
			// every call so recycled rows always show that colour.
			if(m_firstrun){
				m_firstrun=false;
				m_defaulttextcolor=holder.vh.getCurrentTextColor();
			}
			
			holder.vh.setTextColor(m_defaulttextcolor);

			return convertView;
		}
	}
		
	/**
	 * Loads the timer list off the UI thread behind a non-cancelable progress dialog, then opens
	 * Timers with it.
	 */
	private class TimerBackgroundReader extends AsyncTask<Void,Void,Void>{
	ProgressDialog dialog;
	
	protected void onPreExecute(){
	
			dialog= new ProgressDialog(m_context);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			
			dialog.show();
		}
		
		protected Void doInBackground(Void... parameters){
										
			// Uses s_jev, s_TimeInputType and s_TimerID as set by the tap that started this
			// reader.
			s_jtdl=new JTimerDocList(s_jev,s_TimeInputType,s_TimerID);
			return null;
		}
		
		protected void onPostExecute(Void unused){
			Timers te=new Timers(BellaTraGlobalStatics.getFrame(),s_varText,s_jtdl);
			dialog.dismiss();
			// The progress dialog is dismissed before Timers is shown, and the rows are then
			// redrawn.
			te.show();
			m_listView.invalidateViews();
		}
	}
	
}
