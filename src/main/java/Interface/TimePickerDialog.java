/*
 * Lets the user choose an hour and minute for a timer entry and writes the chosen time back into
 * it. The constructor starts the picker at the entry's time, or at the current time when the entry
 * is passive. Each picker change updates the stored hour and minute and the title. Confirming
 * stores today's date with that time in the entry, calls the OkListener and dismisses; cancelling
 * only dismisses.
 */
package Interface;

import JalroDex.JTimerEntryDoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import dk.quarevan.scadaclient.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerDialog extends Dialog implements TimePicker.OnTimeChangedListener {

    public interface OkListener
    {
        void ready();
    }

    private final TimePicker m_TimePicker;

    /**
     * The latest hour and minute chosen, read by the Set button when it builds the timestamp.
     */
    private int m_Hour;
    private int m_Minute;

    private JTimerEntryDoc m_jted;

    private final DateFormat m_TitleDateFormat;

    /**
     * Used only for the title; its date stays at the day the dialog was built, and only the hour
     * and minute change.
     */
    private final Calendar m_Calendar;

    private OkListener m_oklistener;

    public TimePickerDialog(Context context, OkListener oklistener, JTimerEntryDoc jted) {
        super(context);

        setContentView(R.layout.time_picker);

        m_jted = jted;
        m_oklistener = oklistener;

        GregorianCalendar cal = new GregorianCalendar();
        // A passive entry has no usable time, so the picker starts at the current time.
        if (m_jted.isPassive())
            cal.setTime(Calendar.getInstance().getTime());
        else
            cal.setTime(m_jted.getDate());

        m_Hour = cal.get(Calendar.HOUR_OF_DAY);
        m_Minute = cal.get(Calendar.MINUTE);

        m_TitleDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        m_Calendar = Calendar.getInstance();

        updateTitle(m_Hour, m_Minute);

        m_TimePicker = (TimePicker) findViewById(R.id.TimePicker);
        m_TimePicker.setCurrentHour(m_Hour);
        m_TimePicker.setCurrentMinute(m_Minute);
        m_TimePicker.setOnTimeChangedListener(this);

        Button btnSet = (Button) findViewById(R.id.button_ok);
        btnSet.setOnClickListener(new SetListener());

        Button btnCancel = (Button) findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new CancelListener());
    }

    /**
     * The title shows the date and time in medium and short form; choosing 14:05 shows the
     * construction day at 14:05.
     */
    private void updateTitle(int hourOfDay, int minute) {
        m_Calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        m_Calendar.set(Calendar.MINUTE, minute);
        setTitle(m_TitleDateFormat.format(m_Calendar.getTime()));
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-applies the title from the stored hour and minute after the base class restores the
        // views.
        updateTitle(m_Hour, m_Minute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        // Remember the set time ...
        m_Hour = hourOfDay;
        m_Minute = minute;
        updateTitle(hourOfDay, minute);
    }

    private class SetListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            // The timestamp uses today's date when Set is pressed, with seconds zeroed; for
            // example 14:05 chosen on a given day becomes that day at 14:05:00, in milliseconds.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.set(Calendar.HOUR_OF_DAY, m_Hour);
            tempCalendar.set(Calendar.MINUTE, m_Minute);
            tempCalendar.set(Calendar.SECOND, 0);
            m_jted.setEntry(tempCalendar.getTimeInMillis());
            m_oklistener.ready();
            dismiss();
        }
    }

    private class CancelListener implements View.OnClickListener {
        public void onClick(View v) {
            dismiss();
        }
    }
}
