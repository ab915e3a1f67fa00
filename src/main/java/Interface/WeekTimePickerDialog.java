/*
 * Lets the user move a timer entry to a chosen weekday and time of day, then writes it back. Start
 * values come from the entry, or from the current time when the entry is passive, and are kept in
 * the m_Year..m_Minute fields. The weekday spinner shifts m_Calendar by whole days and copies its
 * fields back, and the TimePicker overwrites only hour and minute. OK builds the moment from these
 * fields, stores it with setEntry and then calls the OkListener. The title is taken from the
 * entry, not from the values picked here.
 */
package Interface;

import JalroDex.JTimerEntryDoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import dk.quarevan.scadaclient.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dialog to prompt user to select time.
 */
public class WeekTimePickerDialog extends Dialog
        implements TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener {
    private Context m_context;
    private JTimerEntryDoc m_jted;
    private OkListener m_oklistener;
    private int m_Year;
    private int m_Month;
    private int m_Day;
    private int m_Hour;
    private int m_Minute;
    private String[] m_dayNames;
    private Spinner m_spinner;
    private ArrayAdapter<String> m_adapter;
    /**
     * Working calendar that the weekday spinner moves. updateTitle keeps its date and time in step
     * with the fields.
     */
    private final Calendar m_Calendar;
    private final TimePicker m_TimePicker;

    public WeekTimePickerDialog(Context context, OkListener oklistener, JTimerEntryDoc jted) {
        super(context);
        // The layout is set in the constructor, not in onCreate, because the views below are
        // looked up and filled right here.
        setContentView(R.layout.weektime_picker);
        m_context = context;
        m_jted = jted;
        m_oklistener = oklistener;

        /* Initialize with the entry's date, or the current time if the entry is passive. */
        GregorianCalendar cal = new GregorianCalendar();
        if (m_jted.isPassive()) {
            cal.setTime(Calendar.getInstance().getTime());
        } else {
            cal.setTime(m_jted.getDate());
        }
        m_Year = cal.get(Calendar.YEAR);
        m_Month = cal.get(Calendar.MONTH);
        m_Day = cal.get(Calendar.DAY_OF_MONTH);
        m_Hour = cal.get(Calendar.HOUR_OF_DAY);
        m_Minute = cal.get(Calendar.MINUTE);

        /*
         * The weekdays-array from DateFormatSymbols is indexed by
         * Calendar.DAY_OF_WEEK (Sunday = 1) and leaves index 0 empty,
         * so the names are copied into a zero-based array.
         */
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getWeekdays();
        // Seven slots, since Calendar.SATURDAY is 7. For example, Sunday's name sits at index 1 in
        // the symbols and lands at index 0.
        m_dayNames = new String[Calendar.SATURDAY];
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            m_dayNames[i - 1] = dayNames[i];
        }

        m_spinner = (Spinner) findViewById(R.id.spinner_value);
        m_adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item, m_dayNames);
        m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner.setAdapter(m_adapter);
        if (m_jted.isPassive()) {
            // A spinner position is DAY_OF_WEEK minus one, so Wednesday (4) selects position 3.
            // The max keeps the index from going negative.
            m_spinner.setSelection(Math.max(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 0));
        } else {
            m_spinner.setSelection(Math.max(m_jted.getCalendar().get(Calendar.DAY_OF_WEEK) - 1, 0));
        }
        m_spinner.setOnItemSelectedListener(this);

        // Assigned before updateTitle, which writes the start date and time into it.
        m_Calendar = Calendar.getInstance();
        updateTitle(m_Year, m_Month, m_Day, m_Hour, m_Minute);

        m_TimePicker = (TimePicker) findViewById(R.id.TimePicker);
        m_TimePicker.setCurrentHour(m_Hour);
        m_TimePicker.setCurrentMinute(m_Minute);
        m_TimePicker.setOnTimeChangedListener(this);

        final Button btnSet = (Button) findViewById(R.id.button_ok);
        btnSet.setOnClickListener(new SetListener());
        final Button btnCancel = (Button) findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new CancelListener());
    }

    /**
     * Copies the given date and time into m_Calendar, so the next weekday change starts from them.
     */
    private void updateTitle(int year, int month, int day, int hourOfDay, int minute) {
        m_Calendar.set(Calendar.YEAR, year);
        m_Calendar.set(Calendar.MONTH, month);
        m_Calendar.set(Calendar.DAY_OF_MONTH, day);
        m_Calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        m_Calendar.set(Calendar.MINUTE, minute);

        setTitle(m_jted.toString());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        int selectedPos = m_spinner.getSelectedItemPosition();
        /*
         * Calendar.DAY_OF_WEEK is one-based while the spinner position
         * is zero-based, so shift it by one to compare them.
         */
        int wDay = m_Calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // The calendar moves by whole days to the chosen weekday in the same week, and the time of
        // day is kept, also across a summer-time change. For example, Wednesday (wDay 3) to Monday
        // (position 1) is −2 days. The add may cross a month or year boundary.
        m_Calendar.add(Calendar.DAY_OF_MONTH, selectedPos - wDay);

        // The fields are refreshed from the moved calendar, so OK uses the new date, including any
        // change of month or year.
        m_Year = m_Calendar.get(Calendar.YEAR);
        m_Month = m_Calendar.get(Calendar.MONTH);
        m_Day = m_Calendar.get(Calendar.DAY_OF_MONTH);
        m_Hour = m_Calendar.get(Calendar.HOUR_OF_DAY);
        m_Minute = m_Calendar.get(Calendar.MINUTE);

        updateTitle(m_Year, m_Month, m_Day, m_Hour, m_Minute);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change here. The date from the last weekday choice stays as it was.
        m_Hour = hourOfDay;
        m_Minute = minute;
        updateTitle(m_Year, m_Month, m_Day, hourOfDay, minute);
    }

    private class CancelListener
            implements View.OnClickListener {
        public void onClick(View v) {
            dismiss();
        }
    }

    private class SetListener
            implements View.OnClickListener {
        public void onClick(View v) {
            // The moment is rebuilt from the fields with seconds set to 0. It is written to the
            // entry before the listener is told, so the listener sees the new value.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(
                    m_Year,
                    m_Month,
                    m_Day,
                    m_Hour,
                    m_Minute,
                    0
            );
            m_jted.setEntry(tempCalendar.getTimeInMillis());
            m_oklistener.ready();
            dismiss();
        }
    }

    public interface OkListener {
        public void ready();
    }
}
