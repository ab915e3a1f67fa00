package Interface;

import JalroDex.JTimerEntryDoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import dk.quarevan.scadaclient.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A one-use dialog that gets a date from user.
 */
public class DatePickerDialog
    extends Dialog
    implements DatePicker.OnDateChangedListener 
{
		
	private int m_Year;
	private int m_Month;
	private int m_Day;

    private JTimerEntryDoc m_jted; 				// Document for data to hold date
    private OkListener m_oklistener; 			// External OK listener
	
	/* For internal use */

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    private final DateFormat m_TitleDateFormat;
    private final Calendar m_Calendar;
    private final DatePicker m_DatePicker;

	public interface OkListener {
	    /**
	    * This implements an interface for informing that a date has been set
	    */
		public void ready();
	}
	
	/**
	* This constructs a new dialog for picking a date
	* @param context Suggested context
	* @param oklistener Listener for informing
	* @param jted Data to hold the date
	*/
    public DatePickerDialog(
    		Context context, 
    		OkListener oklistener, 
    		JTimerEntryDoc jted) 
    {
        super(context);
        // The views are looked up in this constructor, so the content view must be set first.
        setContentView(R.layout.date_picker);
        
        m_jted = jted;
        m_oklistener = oklistener;
        
        // Set initial values
    	/* Find date in calender */
        GregorianCalendar cal = new GregorianCalendar();
        
    	// If Passive timer use present time and date
        if (m_jted.isPassive()) {
            // Use system date and time
            cal.setTime(Calendar.getInstance().getTime());                        	
        } else {
        	// Use timer value as initial data and time
            // Convert internal JTED value
            cal.setTime(m_jted.getDate());
        }	
        
        m_Year=cal.get(GregorianCalendar.YEAR);
        // Calendar months are zero-based, as DatePicker and Calendar.set expect, so no conversion
        // is needed.
        m_Month=cal.get(GregorianCalendar.MONTH);
        m_Day=cal.get(GregorianCalendar.DAY_OF_MONTH);
        
        m_TitleDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        m_Calendar = Calendar.getInstance();
        // Hour and minute are 0 because this dialog picks a date only.
        updateTitle(m_Year,m_Month,m_Day,0,0);
        m_DatePicker = (DatePicker) findViewById(R.id.DatePicker);
        // Passing this registers onDateChanged, which keeps the m_Year, m_Month and m_Day fields in
        // step with the picker. OK reads those fields, not the picker.
        m_DatePicker.init(m_Year,m_Month, m_Day, this); 

    	// Set listeners  
        Button btnSet = (Button) findViewById(R.id.button_ok); 
        btnSet.setOnClickListener(new SetListener()); 
        
        Button btnCancel = (Button) findViewById(R.id.button_cancel); 
        btnCancel.setOnClickListener(new CancelListener()); 
    }

	/**
	* This method update the dialog title with date and time info
	* @param year Year value to set
	* @param month Month value to set
	* @param day Day value to set
	* @param hourOfDay Hour of day value to set
	* @param minute Minute value to set
	*/
    private void updateTitle(int year, int month, int day, int hourOfDay, int minute) {
        m_Calendar.set(Calendar.YEAR, year);
        m_Calendar.set(Calendar.MONTH, month);
        m_Calendar.set(Calendar.DAY_OF_MONTH, day);
        m_Calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        m_Calendar.set(Calendar.MINUTE, minute);
        setTitle(m_TitleDateFormat.format(m_Calendar.getTime()));
    }
	    
	@Override
    public Bundle onSaveInstanceState() 
    {
        Bundle state = super.onSaveInstanceState();
        // Only year, month and day are saved.
        state.putInt(YEAR, m_DatePicker.getYear());
        state.putInt(MONTH, m_DatePicker.getMonth());
        state.putInt(DAY, m_DatePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        // init re-registers this dialog as the date listener.
        m_DatePicker.init(year, month, day, this);
        onDateChanged(m_DatePicker, year, month, day);
    }

    public void onDateChanged(DatePicker view, int year, int month, int day) {
        m_Year = year;
        m_Month = month;
        m_Day = day;
        updateTitle(year, month, day, 0, 0);
    }

	/**
	* This class implements listener on cancel on date picker dialog
	*/
	private class CancelListener implements View.OnClickListener 
	{
	    public void onClick(View v) 
	    {
	    	dismiss();
	    }
	}
	
	/**
	* This class implements listener on OK on date picker dialog
	*/
	private class SetListener implements View.OnClickListener 
	{
	    public void onClick(View v) 
	    {
	    	Calendar tempCalendar = Calendar.getInstance();
	    	// Builds midnight of the chosen day in the default time zone.
	    	tempCalendar.set(m_Year, m_Month, m_Day, 0, 0 , 0);
	    	
	    	// The document is updated before ready(), so the listener sees the new date.
	    	m_jted.setEntry(tempCalendar.getTimeInMillis());
         	// Call external Ready listener
         	m_oklistener.ready();
	    	dismiss();
	     }             
	}
}
