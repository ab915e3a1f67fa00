package Interface;

import JalroDex.JISCconstants;
import JalroDex.JTimerDoc;
import JalroDex.JTimerEntryDoc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import dk.quarevan.scadaclient.R;

/**
 * This implements a dialog for changing the begin and end of a timer entry
 */
public class JTDLEntry extends Dialog implements JISCconstants {
	private OkListener m_oklistener;	// External OK listener
	private String m_header;			// Dialog title
	private JTimerDoc m_jtd;			// Timer entry to change
	private int m_entry;				// Entry number reported to the listener
	private long m_begin;				// Begin as it was when the dialog opened
	private long m_end;					// End as it was when the dialog opened
	private Button m_btnBegin;
	private Button m_btnEnd;

	public interface OkListener {
		void ready(int entry);
	}

	/**
	* This constructs a new dialog for changing a timer entry
	* @param context My context
	* @param oklistener Listener called on OK
	* @param header Dialog title
	* @param jtd Timer entry
	* @param entry Entry number
	*/
	public JTDLEntry(Context context,
						OkListener oklistener,
						String header,
						JTimerDoc jtd,
						int entry){
		super(context);
		m_oklistener = oklistener;
		m_header = header;
		m_jtd = jtd;
		m_entry = entry;
		m_begin = jtd.getBegin();
		m_end = jtd.getEnd();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jtdlentry);
		setTitle(m_header);
		setCancelable(true);

		m_btnBegin = (Button) findViewById(R.id.button_begin);
		m_btnBegin.setOnClickListener(new PickListener(true));
		m_btnEnd = (Button) findViewById(R.id.button_end);
		m_btnEnd.setOnClickListener(new PickListener(false));
		showTexts();

		Button btnSet = (Button) findViewById(R.id.button_ok);
		btnSet.setOnClickListener(new SetListener());
		Button btnCancel = (Button) findViewById(R.id.button_cancel);
		btnCancel.setOnClickListener(new CancelListener());
	}

	/**
	 * Both texts are set, since either one shows "----" while the other end is passive.
	 */
	private void showTexts() {
		m_btnBegin.setText(m_jtd.getBeginFormatted());
		m_btnEnd.setText(m_jtd.getEndFormatted());
	}

	/**
	* This class opens the picker for one end of the entry, chosen by the entry type
	*/
	private class PickListener implements View.OnClickListener
	{
		private boolean m_isBegin;

		public PickListener(boolean isBegin)
		{
			m_isBegin = isBegin;
		}

		public void onClick(View v)
		{
			JTimerEntryDoc jted = m_isBegin ? m_jtd.getBeginObject() : m_jtd.getEndObject();
			Context context = getContext();

			switch (m_jtd.getEntryType()) {
			case TIMER_HHMM_HHMM:
				new TimePickerDialog(context, new TimePickerDialog.OkListener() {
					public void ready() {
						showTexts();
					}
				}, jted).show();
				break;
			case TIMER_DDMM_DDMM:
			case TIMER_DDMM_DDMM_THISYEAR:
				new DatePickerDialog(context, new DatePickerDialog.OkListener() {
					public void ready() {
						showTexts();
					}
				}, jted).show();
				break;
			case TIMER_WEEK:
				new WeekTimePickerDialog(context, new WeekTimePickerDialog.OkListener() {
					public void ready() {
						showTexts();
					}
				}, jted).show();
				break;
			case TIMER_SPCDAY:
			case TIMER_HOLIDAY:
			case TIMER_SCHEDULE:
				new DateTimePickerDialog(context, new DateTimePickerDialog.OkListener() {
					public void ready() {
						showTexts();
					}
				}, jted).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	* This class implements a cancel listener: begin and end are put back as they were
	*/
	private class CancelListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			m_jtd.restoreBegin(m_begin);
			m_jtd.restoreEnd(m_end);
			dismiss();
		}
	}

	/**
	* This class implements an OK listener for the timer entry dialog
	*/
	private class SetListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			m_jtd.userChanged();
			m_oklistener.ready(m_entry);
			dismiss();
		}
	}
}
