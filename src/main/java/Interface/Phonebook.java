/*
 * Shows a dialog listing saved connection entries from a local SQLite table, where the user can
 * pick one, create, edit or delete entries, or back up or restore the database file on external
 * storage. onCreate opens the database and one cursor, and the list adapter, the click handlers
 * and Build all share them, so Build's edit form reads whichever row the cursor was last moved to.
 * Picking an entry passes its server address, domain, user name, password and saved-password flag
 * to the ReadyListener, then dismisses the dialog. Apart from this, logon sends the logged-in
 * credentials to the server, and string2Doc parses the reply into global identifiers and session
 * values.
 */
package Interface;

import Database.PhonebookDB;

import BellaTra.Connector;
import BellaTra.BellaTraGlobalStatics;

import Miscellaneous.HexCodec;
import Miscellaneous.JTagEntry;
import Miscellaneous.JTagList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import dk.quarevan.scadaclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.DataFormatException;

public class Phonebook extends Dialog implements DialogInterface.OnDismissListener {

    private Context m_context;
    private ReadyListener m_readyListener;
    private SQLiteDatabase m_database;
    /**
     * Cursor over all rows, shared by the adapter, both click handlers and Build; its current
     * position decides which row Build(2) loads into the edit form.
     */
    private Cursor m_Cursor;
    /**
     * Also used as the database file name in the backup and restore paths built in Build.
     */
    private final String m_TableName = "Phonebook";
    private CursorAdapter m_dataSource;
    private View m_entryView;

    private EditText m_EntryNameEditor;
    private EditText m_DNSaddressEditor;
    private EditText m_DomainNameEditor;
    private EditText m_UserNameEditor;
    private EditText m_PasswordEditor;
    private CheckBox m_UseSavedPassword;

    /**
     * Order matters because the code reads columns by index: fields[0] to fields[5] are the
     * editable values, and fields[6] is the _id row key used by update and delete, which
     * CursorAdapter also requires.
     */
    private static final String[] fields = {"EntryName", "DNSaddress", "DomainName", "UserName", "Password", "SavePassword", "_id"};
    /**
     * These three identifiers are set by string2Doc from the first data line with three fields;
     * each becomes null when its field is two characters or shorter.
     */
    public UUID guidUser = null;
    public UUID guidInitialPicture = null;
    public UUID guidCustomer = null;
    /**
     * Handed to the login request in logon and scanned for Set-Cookie entries in string2Doc.
     */
    private JTagList jtl = new JTagList();

    /**
     * Operation of the latest Build call: 1 create, 2 edit, 3 delete, 4 backup, 5 restore. The
     * positive-button handler reads it later, so it must stay set after Build returns.
     */
    private int m_AlertOperation = 0;
    /**
     * Label of the form's positive button; it is kept between calls, so an operation that does not
     * set it reuses the previous label.
     */
    private int m_AlertKeyText = R.string.phonebook_create;
    /**
     * _id of the row loaded by the edit form, used as the where argument for update and delete; it
     * stays -1 until an edit form has loaded a row.
     */
    private Integer m_AlertOriginalID = -1;

    public Phonebook(Context context, ReadyListener readyListener) {
        super(context);

        m_context = context;
        m_readyListener = readyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook);

        setTitle(m_context.getString(R.string.appheader) + " " + m_context.getString(R.string.phonebook));

        setCancelable(true);

        PhonebookDB helper = new PhonebookDB(m_context);
        m_database = helper.getWritableDatabase();
        // Rows are sorted by EntryName, and all seven columns are fetched so the click handlers
        // can read every value of a row.
        m_Cursor = m_database.query(m_TableName, fields, null, null, null, null, fields[0]);
        // Only the first two columns, EntryName and DNSaddress, are bound, because the target
        // array holds just two view ids.
        m_dataSource = new SimpleCursorAdapter(m_context, R.layout.phonebooklist, m_Cursor, fields,
                new int[]{R.id.phonebookentryname, R.id.phonebookdns});
        final ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(m_dataSource);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Button btnCreate = (Button) findViewById(R.id.create_button);
        btnCreate.setOnClickListener(new CreateListener());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the cursor row because the adapter wraps this same
                // cursor.
                m_Cursor.moveToPosition(position);
                String DNSaddress = m_Cursor.getString(m_Cursor.getColumnIndex(fields[1]));
                String DomainName = m_Cursor.getString(m_Cursor.getColumnIndex(fields[2]));
                String UserName = m_Cursor.getString(m_Cursor.getColumnIndex(fields[3]));
                String Password = m_Cursor.getString(m_Cursor.getColumnIndex(fields[4]));
                int UseSavedPW = m_Cursor.getInt(m_Cursor.getColumnIndex(fields[5]));

                // The first argument is true when the entry's SavePassword flag is 0.
                m_readyListener.ready(UseSavedPW == 0, UserName, Password, DomainName, DNSaddress);
                dismiss();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // The row values are cached on this listener at long-click time so the menu callback,
            // which runs later, can still pass them on.
            private int m_selection = 0;
            private String EntryName = "";
            private String DNSaddress = "";
            private String DomainName = "";
            private String UserName = "";
            private String Password = "";
            private int UseSavedPW = 1;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Moving the cursor here also sets the row that Build(2) reads when Edit is
                // chosen.
                m_Cursor.moveToPosition(position);
                DNSaddress = m_Cursor.getString(m_Cursor.getColumnIndex(fields[1]));
                DomainName = m_Cursor.getString(m_Cursor.getColumnIndex(fields[2]));
                UserName = m_Cursor.getString(m_Cursor.getColumnIndex(fields[3]));
                Password = m_Cursor.getString(m_Cursor.getColumnIndex(fields[4]));
                UseSavedPW = m_Cursor.getInt(m_Cursor.getColumnIndex(fields[5]));

                String[] Choices = new String[]{m_context.getString(R.string.phonebook_select),
                        m_context.getString(R.string.phonebook_create),
                        m_context.getString(R.string.phonebook_edit)};

                // The menu index doubles as the operation: 0 selects the entry like a plain click,
                // 1 opens an empty create form and 2 opens the edit form for this row.
                Dialog dialog = new AlertDialog.Builder(m_context)
                        .setTitle(m_context.getString(R.string.phonebook_choice))
                        .setItems(Choices, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                m_selection = whichButton;
                                if (m_selection == 0) {
                                    m_readyListener.ready(UseSavedPW == 0, UserName, Password, DomainName, DNSaddress);
                                    dismiss();
                                }
                                else {
                                    // Build returns null only for operations 4 and up, hence the
                                    // check before showing.
                                    AlertDialog ad = Build(m_selection);
                                    if (ad != null) {
                                        ad.show();
                                    }
                                }
                            }
                        }).setNegativeButton(m_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                dialog.show();
                /* The return value must be true as the event is consumed in full here.
                   Returning false would call the itemClick interface also. */
                return true;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        // Closes the database and cursor opened in onCreate, or the ones reopened after a restore.
        m_database.close();
        m_Cursor.close();
    }

    private class CreateListener implements View.OnClickListener {
        public void onClick(View v) {
            // Operation 1 always yields a dialog, so the result is shown without a null check.
            AlertDialog ad = Build(1);
            ad.show();
        }
    }

    /**
     * For operations below 4, builds an entry form without showing it, and the form's positive
     * button writes to the table. For 4 and 5 it copies the database file at once, reports the
     * outcome in a toast and returns null.
     */
    private AlertDialog Build(int Operation) {

        m_AlertOperation = Operation;
        AlertDialog alertDialog = null;

        if (m_AlertOperation < 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            // A new form view is inflated on each call and the editor fields are rebound to it, so
            // the button handler reads the form currently on screen.
            m_entryView = this.getLayoutInflater().inflate(R.layout.phonebookentry, null);
            builder.setView(m_entryView);

            m_EntryNameEditor = (EditText) m_entryView.findViewById(R.id.EntryName);
            m_UserNameEditor = (EditText) m_entryView.findViewById(R.id.Username);
            m_DNSaddressEditor = (EditText) m_entryView.findViewById(R.id.DNSaddress);
            m_DomainNameEditor = (EditText) m_entryView.findViewById(R.id.Domain);
            m_PasswordEditor = (EditText) m_entryView.findViewById(R.id.Password);
            m_UseSavedPassword = (CheckBox) m_entryView.findViewById(R.id.UseStoredPassword);

            switch (m_AlertOperation) {
                // The delete form disables every input, so the user can only confirm or cancel.
                case 3: {
                    m_AlertKeyText = R.string.phonebook_delete;
                    m_EntryNameEditor.setEnabled(false);
                    m_DNSaddressEditor.setEnabled(false);
                    m_UserNameEditor.setEnabled(false);
                    m_DomainNameEditor.setEnabled(false);
                    m_PasswordEditor.setEnabled(false);
                    m_UseSavedPassword.setEnabled(false);
                }
                break;

                case 2: {
                    if (m_AlertOperation != 3)
                        m_AlertKeyText = R.string.phonebook_edit;
                    // Edit copies the row at the cursor's current position into the form and
                    // remembers its _id for the update.
                    m_AlertOriginalID = m_Cursor.getInt(m_Cursor.getColumnIndex(fields[6]));
                    m_EntryNameEditor.setText(m_Cursor.getString(m_Cursor.getColumnIndex(fields[0])));
                    m_DNSaddressEditor.setText(m_Cursor.getString(m_Cursor.getColumnIndex(fields[1])));
                    m_DomainNameEditor.setText(m_Cursor.getString(m_Cursor.getColumnIndex(fields[2])));
                    m_UserNameEditor.setText(m_Cursor.getString(m_Cursor.getColumnIndex(fields[3])));
                    m_PasswordEditor.setText(m_Cursor.getString(m_Cursor.getColumnIndex(fields[4])));
                    // Any nonzero SavePassword value checks the box.
                    if (m_Cursor.getInt(m_Cursor.getColumnIndex(fields[5])) != 0)
                        m_UseSavedPassword.setChecked(true);
                    else
                        m_UseSavedPassword.setChecked(false);
                }
                break;

                case 1: {
                    m_AlertKeyText = R.string.phonebook_create;
                }
                break;

                default: {
                }
                break;
            }

            builder.setPositiveButton(m_AlertKeyText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // All six values are collected for every operation; delete ignores them and
                    // matches only by _id.
                    ContentValues values = new ContentValues();
                    values.put(fields[0], m_EntryNameEditor.getText().toString());
                    values.put(fields[1], m_DNSaddressEditor.getText().toString());
                    values.put(fields[2], m_DomainNameEditor.getText().toString());
                    values.put(fields[3], m_UserNameEditor.getText().toString());
                    values.put(fields[4], m_PasswordEditor.getText().toString());
                    values.put(fields[5], m_UseSavedPassword.isChecked() ? 1 : 0);

                    switch (m_AlertOperation) {
                        case 1: {
                            m_database.insert(m_TableName, null, values);
                        }
                        break;

                        case 2: {
                            // Only the row whose _id equals the remembered id is changed, with the
                            // id passed as a bound argument.
                            m_database.update(m_TableName, values, fields[6] + "=?", new String[]{m_AlertOriginalID.toString()});
                        }
                        break;

                        case 3: {
                            m_database.delete(m_TableName, fields[6] + "=?", new String[]{m_AlertOriginalID.toString()});
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                    dialog.dismiss();
                    // Requerying the list's cursor makes the insert, update or delete show up in
                    // the list.
                    m_dataSource.getCursor().requery();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the form without touching the table.
                    dialog.cancel();
                }
            });

            alertDialog = builder.create();
        }
        else {
            switch (m_AlertOperation) {
                case 5: {
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        File data = Environment.getDataDirectory();
                        // The cursor and database are closed before the database file is
                        // overwritten and are reopened further down.
                        m_Cursor.close();
                        m_database.close();

                        // If external storage can't be read, nothing is copied and no toast
                        // appears, but the database is still reopened below.
                        if (sd.canRead()) {
                            // The doubled slashes collapse when File normalises the path, which
                            // gives data/<package>/databases/Phonebook under the data directory.
                            String currentDBPath = "//data//" + BellaTraGlobalStatics.getApplicationContext().getPackageName() + "//databases//" + m_TableName;
                            String backupDBPath = m_TableName;
                            File currentDB = new File(data, currentDBPath);
                            File backupDB = new File(sd, backupDBPath);

                            // Copy the backup file over the current database
                            FileChannel src = new FileInputStream(backupDB).getChannel();
                            FileChannel dst = new FileOutputStream(currentDB).getChannel();
                            // Copies the whole backup file, from offset 0 to its size, over the
                            // live database file.
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            Toast.makeText(BellaTraGlobalStatics.getApplicationContext(), "Restore performed [" + backupDB.toString() + "]", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Failures such as a missing backup file end here, and their message is
                        // shown in the toast.
                        Toast.makeText(BellaTraGlobalStatics.getApplicationContext(), "Restore failed\r\n Reason: " + e.toString(), Toast.LENGTH_LONG).show();
                    }

                    // Reopening happens whether or not the copy succeeded: a new cursor and
                    // adapter are put on the list, so later clicks and edits read the restored
                    // data.
                    PhonebookDB helper = new PhonebookDB(m_context);
                    m_database = helper.getWritableDatabase();
                    m_Cursor = m_database.query(m_TableName, fields, null, null, null, null, fields[0]);
                    m_dataSource = new SimpleCursorAdapter(m_context, R.layout.phonebooklist, m_Cursor, fields,
                            new int[]{R.id.phonebookentryname, R.id.phonebookdns});
                    ListView listView = (ListView) findViewById(R.id.list);
                    listView.setAdapter(m_dataSource);
                    listView.refreshDrawableState();
                }
                break;

                // Backup copies in the other direction, from the live database file to a file
                // named Phonebook on external storage; the database stays open.
                case 4: {
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        File data = Environment.getDataDirectory();

                        // Without writable external storage nothing is copied and no toast
                        // appears.
                        if (sd.canWrite()) {
                            String currentDBPath = "//data//" + BellaTraGlobalStatics.getApplicationContext().getPackageName() + "//databases//" + m_TableName;
                            String backupDBPath = m_TableName;
                            File currentDB = new File(data, currentDBPath);
                            File backupDB = new File(sd, backupDBPath);

                            FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = new FileOutputStream(backupDB).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            Toast.makeText(BellaTraGlobalStatics.getApplicationContext(), "Backup performed [" + backupDB.toString() + "]", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                        Toast.makeText(BellaTraGlobalStatics.getApplicationContext(), "Backup failed\r\n Reason: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
        return alertDialog;
    }

    /**
     * Receives the chosen entry; noSavedPassword is true when that entry's SavePassword flag is 0.
     */
    public interface ReadyListener {
        void ready(boolean noSavedPassword, String userName, String password, String domainName, String dnsAddress);
    }

    /**
     * Parses a server reply: it takes the text between the start and end tags, splits it into
     * backslash-separated lines and reads three identifiers from the first line that has three
     * fields. It then reads session values from Set-Cookie entries in jtl, stores everything
     * globally and returns true if all three identifiers parsed. A missing tag throws
     * DataFormatException.
     */
    private boolean string2Doc(String rawString) throws DataFormatException {
        final String startKey = "[datastart]";
        final String endKey = "[/datastart]";
        final String lineDelimiter = "\\";
        final String fieldDelimiter = ";";
        boolean valid = false;
        int startpos = rawString.indexOf(startKey);

        // The start indicator should be present in a positive location
        if (startpos < 0)
            throw new DataFormatException("Missing " + startKey + " tag in raw string");

        // skip the key and remove pure garbage from the raw string
        startpos += startKey.length();
        // The end tag is searched only in the text after the start tag.
        String dataString = rawString.substring(startpos);
        int endpos = dataString.indexOf(endKey);

        if (endpos < 0)
            throw new DataFormatException("Missing " + endKey + " tag in raw string");

        // Example: "junk[datastart]A\B[/datastart]tail" leaves "A\B", which the tokenizer below
        // splits into lines A and B.
        dataString = dataString.substring(0, endpos);
        // Now for a linebased data traversal

        StringTokenizer lineTok = new StringTokenizer(dataString, lineDelimiter);
        // Documentation says: returns false if no more tokens in buffer
        String line = "";
        // The loop returns at the first line holding three fields, so later lines are read only
        // while earlier lines were too short.
        while (lineTok.hasMoreTokens()) {

            line = lineTok.nextToken();
            // Special treatment of empty fields
            StringBuffer sb = new StringBuffer();
            // A space goes before each semicolon because StringTokenizer merges adjacent
            // delimiters; for example "a;;c" becomes "a ; ;c", giving tokens "a ", " " and "c",
            // which trim to "a", "" and "c", so the empty middle field is kept.
            for (int p = 0; p < line.length(); p++) {
                char c = line.charAt(p);
                if (c == ';')
                    sb.append(' ');
                sb.append(c);
            }
            line = sb.toString();
            StringTokenizer fieldTok = new StringTokenizer(line, fieldDelimiter);
            int fieldCounter = 0;
            String field;

            // Only the first three fields are read; any further fields on the line are ignored.
            while (fieldTok.hasMoreTokens() && fieldCounter < 3) {
                field = fieldTok.nextToken().trim();

                switch (fieldCounter) {
                    case 0 /* globalUserUID */: {
                        // The first and last characters are stripped, for example enclosing
                        // braces, before parsing the UUID; a field of two characters or fewer
                        // gives null.
                        if (field.length() > 2)
                            guidUser = UUID.fromString(field.substring(1, field.length() - 1));
                        else
                            guidUser = null;
                    }
                    break;
                    case 1 /* globalCustomerUID */: {
                        if (field.length() > 2)
                            guidCustomer = UUID.fromString(field.substring(1, field.length() - 1));
                        else
                            guidCustomer = null;
                    }
                    break;
                    case 2 /* globalInitialPictureUID */: {
                        if (field.length() > 2)
                            guidInitialPicture = UUID.fromString(field.substring(1, field.length() - 1));
                        else
                            guidInitialPicture = null;
                    }
                    break;
                    default:
                        break;
                }
                fieldCounter++;
            }

            // Lines without all three identifiers are skipped
            if (fieldCounter != 3)
                continue;

            // valid is set here and cleared below whenever a cookie value fails to parse.
            valid = true;
            // Parse the cookies
            for (int i = 0; i < jtl.size(); i++) {

                JTagEntry jte = jtl.get(i);

                if (jte.getEntry().compareTo("Set-Cookie") == 0) {
                    // Get the coookie and parse it
                    String Cookie = jte.getStringValue();

                    // For RSID cookies the first six and the last character are dropped; the rest
                    // must parse as a UUID and is stored as "RSID=<uuid>" in the global ticket.
                    if (Cookie.startsWith("RSID") && Cookie.length() > 15) {
                        Cookie = Cookie.substring(6, Cookie.length() - 1);
                        try {
                            if (UUID.fromString(Cookie) != null)
                                BellaTraGlobalStatics.globalTicket = "RSID=" + Cookie;
                            else valid = false;
                        } catch (IllegalArgumentException e) {
                            valid = false;
                        }
                    }

                    // The text after the first eight characters is parsed as a long;
                    // NumberFormatException is a subclass of IllegalArgumentException, so a bad
                    // number is caught here.
                    if (Cookie.startsWith("fileLen") && Cookie.length() > 8) {

                        Cookie = Cookie.substring(8, Cookie.length());
                        try {
                            BellaTraGlobalStatics.globalfileLen = Long.parseLong(Cookie);
                        } catch (IllegalArgumentException e) {
                            valid = false;
                        }
                    }

                    // The text after the first ten characters is parsed as the file checksum.
                    if (Cookie.startsWith("fileCRC32") && Cookie.length() > 10) {

                        String s = Cookie.substring(10, Cookie.length());
                        try {
                            BellaTraGlobalStatics.globalfileCRC32 = Long.parseLong(s);
                        } catch (IllegalArgumentException e) {
                            valid = false;
                        }
                    }
                }
            }

            // All three identifiers must be present to be stored globally and to return true;
            // otherwise the logged-in user is reset to empty strings and false is returned.
            if (guidUser != null && guidCustomer != null && guidInitialPicture != null) {
                // Assign to the BellaTra global store
                BellaTraGlobalStatics.globalUserUID = guidUser;
                BellaTraGlobalStatics.globalCustomerUID = guidCustomer;
                BellaTraGlobalStatics.globalInitialPictureUID = guidInitialPicture;
                return true;
            }
            else BellaTraGlobalStatics.setLoggedInUser("", "", "");
            return false;
        }
        return false;
    }

    /**
     * Sends the logged-in name, password and domain to the server's login page, passing jtl along
     * with the request, then hands the reply to string2Doc.
     */
    public boolean logon() throws IOException {
        String arg = BellaTraGlobalStatics.getLoggedInName() + ";" + BellaTraGlobalStatics.getLoggedInPassword() + ";" + BellaTraGlobalStatics.getLoggedInDomain();

        // The whole "name;password;domain" string is hex-encoded into the USER query parameter.
        arg = "USER=" + HexCodec.stringToHex(arg);
        String answer;
        Connector req = new Connector(BellaTraGlobalStatics.getServer());
        answer = req.getHtmlRequest("login_user.aspx?" + arg, jtl);
        boolean loggedOn = false;
        try {
            // A reply without the data tags throws DataFormatException, which is caught so that
            // logon returns false.
            loggedOn = string2Doc(answer);  // All went well when this is true
        } catch (DataFormatException dfe) {
        }
        return loggedOn;
    }
}
