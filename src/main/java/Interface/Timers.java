/*
 * Shows each entry of a shared JTimerDocList as a row and lets one be edited, then saves the list
 * as a whole. The adapter reads rows straight from that list, so edits made through the JTDLEntry
 * editor appear once the editor's callback calls notifyDataSetChanged. A tap stores the row index
 * in m_position, which the read task then uses. Both the read and the write run as AsyncTasks, and
 * each shows a non-cancelable progress dialog while the list is accessed off the UI thread.
 */
package Interface;

import JalroDex.JTimerDoc;
import JalroDex.JTimerDocList;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dk.quarevan.scadaclient.R;

/**
 * Lists the entries of a JTimerDocList as begin/end rows. Tapping a row opens a JTDLEntry editor
 * for that entry. OK writes the whole list through setTimerEx and then closes this dialog; when a
 * request fails, a toast says so and the dialog stays.
 */
public class Timers extends Dialog {
    /**
     * Kept after construction for the adapter, the progress dialogs, the editor and the failure
     * toast.
     */
    private Context m_context;
    private JTimerDocList m_jtdl;
    private String m_header;

    private ListView m_listview;

    /**
     * Index of the last tapped row. It is written on the UI thread before the read task starts,
     * and that task's background step and its editor both read it.
     */
    private int m_position;

    private SingleTimerBackgroundRead m_stbr;

    private SingleTimerBackgroundWrite m_stbw;

    public Timers(Context context, String header, JTimerDocList jtdl) {
        super(context);
        m_context = context;
        m_jtdl = jtdl;
        m_header = header;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timerentrymenu);
        setTitle(m_header);
        setCancelable(true);

        m_listview = (ListView) findViewById(R.id.timerentry_list);
        m_listview.setAdapter(new TimerListAdapter(m_jtdl, m_context));
        m_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index must be stored before execute(), because the task reads m_position
                // instead of receiving the index as a parameter.
                m_position = position;
                m_stbr = new SingleTimerBackgroundRead();
                m_stbr.execute();
            }
        });

        final Button btnSet = (Button) findViewById(R.id.button_ok);
        btnSet.setOnClickListener(new SetListener());
        final Button btnCancel = (Button) findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new CancelListener());
    }

    /**
     * Holds the same JTimerDocList instance as the dialog, so each getView sees the list's current
     * entries without copying them.
     */
    private class TimerListAdapter extends BaseAdapter {
        private JTimerDocList m_jtdl;

        private LayoutInflater m_Inflater;

        public TimerListAdapter(JTimerDocList jtdl, Context ctx) {
            m_jtdl = jtdl;
            m_Inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return m_jtdl.getDocCount();
        }

        @Override
        public Object getItem(int position) {
            return m_jtdl.getDoc(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift if entries are added or removed.
            return position;
        }

        class ViewHolder {
            TextView vb;
            TextView ve;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated once and its two TextViews are cached in a ViewHolder
            // tag. Recycled views reuse that tag, so findViewById runs only on inflation.
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.timerentrymenulist, null);
                holder = new ViewHolder();
                holder.vb = (TextView) convertView.findViewById(R.id.timerentrylist_begin);
                holder.ve = (TextView) convertView.findViewById(R.id.timerentrylist_end);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text is set on every call, including for recycled rows, so a reused view never keeps
            // a previous entry's times.
            holder.vb.setText(m_jtdl.getDoc(position).getBeginFormatted());
            holder.ve.setText(m_jtdl.getDoc(position).getEndFormatted());

            return convertView;
        }
    }

    private class CancelListener implements View.OnClickListener {
        public void onClick(View v) {
            // Closes without calling setTimerEx, so nothing is written by this button.
            dismiss();
        }
    }

    private class SetListener implements View.OnClickListener {
        public void onClick(View v) {
            m_stbw = new SingleTimerBackgroundWrite();
            m_stbw.execute();
        }
    }

    private class SingleTimerBackgroundWrite extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = new ProgressDialog(m_context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected Boolean doInBackground(Void... parameters) {
            // Runs off the UI thread. The Boolean it returns decides in onPostExecute whether the
            // dialog closes.
            return m_jtdl.setTimerEx();
        }

        /**
         * The progress dialog, opened on top of this dialog, is dismissed first; this dialog closes
         * when the timers were saved and stays with the changes when they were not.
         */
        protected void onPostExecute(Boolean saved) {
            dialog.dismiss();
            if (saved) {
                dismiss();
            } else {
                Toast.makeText(m_context, "Saving the timers failed, please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class SingleTimerBackgroundRead extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        /**
         * Entry fetched in the background step and handed to the editor on the UI thread.
         */
        JTimerDoc localTimerDoc;

        protected void onPreExecute() {
            dialog = new ProgressDialog(m_context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected Void doInBackground(Void... parameters) {
            localTimerDoc = m_jtdl.getDoc(m_position);
            return null;
        }

        protected void onPostExecute(Void param) {
            // The editor gets the entry and its index. Its ready callback redraws the rows from
            // the shared list.
            final JTDLEntry dialogEntry = new JTDLEntry(m_context, new JTDLEntry.OkListener() {
                @Override
                public void ready(int entry) {
                    TimerListAdapter adapter = (TimerListAdapter) m_listview.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }, m_header, localTimerDoc, m_position);
            // The progress dialog is dismissed first so the editor is shown on top.
            dialog.dismiss();
            dialogEntry.show();
        }
    }
}
