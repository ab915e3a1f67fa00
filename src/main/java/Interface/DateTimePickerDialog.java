package Interface;

import JalroDex.JTimerEntryDoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import dk.quarevan.scadaclient.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dialog for picking a date and time for a timer entry. The result is written to the document only
 * on OK.
 */
public class DateTimePickerDialog
    extends Dialog
    implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener 
{
	
	private int m_Year;
	private int m_Month;
	private int m_Day;
	private int m_Hour;
	private int m_Minute;
	
    private JTimerEntryDoc m_jted; 				// Document for data to hold date
    private OkListener m_oklistener; 			// External OK listener
	
	/* For internal use */

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    private final DateFormat m_TitleDateFormat;
    private final Calendar m_Calendar;
    private final DatePicker m_DatePicker;
    private final TimePicker m_TimePicker;

	public interface OkListener {
	    /**
	    * This implements an interface for informing that a date and time has been set
	    */
		public void ready();
	}
	
	/**
	* This constructs a new dialog for picking a date and time
	* @param context Suggested context
	* @param oklistener Listener for informing
	* @param jted Data to hold the date and time
	*/
    public DateTimePickerDialog(
    		Context context, 
    		OkListener oklistener, 
    		JTimerEntryDoc jted) 
    {
        super(context);
        
        setContentView(R.layout.date_time_picker);
        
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
        m_Month=cal.get(GregorianCalendar.MONTH);
        m_Day=cal.get(GregorianCalendar.DAY_OF_MONTH);
        // HOUR_OF_DAY runs 0 to 23, the range setCurrentHour takes.
        m_Hour=cal.get(GregorianCalendar.HOUR_OF_DAY);
        m_Minute=cal.get(GregorianCalendar.MINUTE);
        
        // The title shows a medium date and a short time.
        m_TitleDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
        m_Calendar = Calendar.getInstance();
        updateTitle(m_Year,m_Month,m_Day,m_Hour,m_Minute);
        m_DatePicker = (DatePicker) findViewById(R.id.DatePicker);
        m_DatePicker.init(m_Year,m_Month, m_Day, this); 
        
        m_TimePicker = (TimePicker)findViewById(R.id.TimePicker);
        m_TimePicker.setCurrentHour(m_Hour);
        m_TimePicker.setCurrentMinute(m_Minute);
        // The listener is attached after the initial hour and minute are set, so that setup does
        // not call onTimeChanged.
        m_TimePicker.setOnTimeChangedListener(this);

    	// Set listeners  
        Button btnSet = (Button) findViewById(R.id.button_ok); 
        btnSet.setOnClickListener(new SetListener()); 
        
        Button btnCancel = (Button) findViewById(R.id.button_cancel); 
        btnCancel.setOnClickListener(new CancelListener()); 
    }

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
        // Only the date is saved. Hour and minute stay in the fields.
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
        m_DatePicker.init(year, month, day, this);
        // The fields take the restored date; hour and minute stay, since the bundle holds only the date.
        onDateChanged(m_DatePicker, year, month, day);
    }

    public void onDateChanged(DatePicker view, int year, int month, int day) {
        m_Year = year;
        m_Month = month;
        m_Day = day;
        updateTitle(year, month, day, m_Hour,m_Minute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // These fields hold the latest time, and OK reads them instead of the picker.
        m_Hour=hourOfDay;
        m_Minute=minute;
        updateTitle(m_Year,m_Month,m_Day,hourOfDay,minute);
    }

	/**
	* This class implements listener on cancel entry of a date dialog
	*/
	private class CancelListener implements View.OnClickListener 
	{
	    public void onClick(View v) 
	    {
	    	dismiss();
	    }
	}
	
	/**
	* This class implements listener on OK entry of a date dialog
	*/
	private class SetListener implements View.OnClickListener 
	{
	    public void onClick(View v) 
	    {
	    	Calendar tempCalendar = Calendar.getInstance();
	    	// Seconds are set to 0.
	    	tempCalendar.set(m_Year, m_Month, m_Day, m_Hour, m_Minute , 0);

	    	// The document is updated before ready(), so the listener sees the new time.
	    	m_jted.setEntry(tempCalendar.getTimeInMillis());
         	// Call external Ready listener
         	m_oklistener.ready();
	    	dismiss();
	     }             
	}
}
