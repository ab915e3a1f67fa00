/*
 * Holds the variables known to the client, indexed by insertion order, lowercase name and UUID,
 * and keeps their values current from the server. Records arrive as CRLF-separated lines of
 * semicolon fields, from the constructor string or from the local VariableDB when a lookup misses.
 * The constructor parses the initial string and then starts a background thread. Each second that
 * thread sends queued writes through set_var.aspx and, when due, polls values through get_var.aspx
 * in batches, feeding each answer to parseVarData. Callers queue writes through addOutput; the
 * reusable StringBuilders are owned by the polling thread.
 */
package BellaTra;

import Database.VariableDB;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.DataFormatException;

@SuppressLint("DefaultLocale")
public class BellaTraVarList implements Runnable, ALARMLIMITTYPE, ISCVAREVENTSTATES, PIXELCONSTANTS
{
    // this inner (private) class wraps an ISC output variable with a new value to write:
    private class OutputVar
    {
        /**
         * Identifies the target variable on the server and becomes the key part of the request
         * entry.
         */
        UUID m_guid;
        private double m_NewValue;

        /**
         * Captures the value at the moment addOutput is called; later writes queue as separate
         * entries and are sent in queue order.
         */
        public OutputVar(UUID guid, double NewValue)
        {
            m_guid = guid;
            m_NewValue = NewValue;
        }

        /**
         * Builds one set_var.aspx entry, e.g. value 12.5 gives "{<uuid>}=12.5"; setVarData appends
         * "&" between entries.
         */
        public String getRequest()
        {
            return "{" + m_guid.toString() + "}=" + m_NewValue;
        }
    }

    StringBuffer sb = new StringBuffer();
    String line;
    String field;
    StringTokenizer lineTok, fieldTok;
    /**
     * Instance field, not reset per call, so string2Doc returns the running total of lines parsed
     * by this object across all calls, not the count for the current string.
     */
    int rowCounter = 0;
    /**
     * Scratch buffer for parseVarData, cleared at the start of every parse and holding only the
     * text between the start and end tags.
     */
    StringBuilder dataString = new StringBuilder(8192);

    /**
     * Query and answer buffers for the active-variable poll, reused on every batch to avoid
     * reallocating.
     */
    StringBuilder rva_arg = new StringBuilder(1024);
    StringBuilder rva_answer = new StringBuilder(8192);
    /**
     * Uptime in milliseconds at the start of the latest active-variable poll.
     */
    private long m_msstart = 0;

    /**
     * Separate buffers for the full poll, because retrieveVarData calls retrieveActiveVarData in
     * the middle of filling rv_arg, which must survive that call.
     */
    StringBuilder rv_arg = new StringBuilder(1024);
    StringBuilder rv_answer = new StringBuilder(8192);

    /**
     * Accumulates set_var.aspx entries; setVarData clears it first on each call.
     */
    StringBuilder sv_arg = new StringBuilder(1024);

    /**
     * Polled in this order by retrieveVarData; add appends even when a name or UUID is already
     * mapped, so this list can hold more entries than the maps.
     */
    private ArrayList<BellaTraVariable> m_VarList = new ArrayList<BellaTraVariable>();
    /**
     * Synchronized because callers of addOutput append while the polling thread drains it in
     * setVarData.
     */
    private List<OutputVar> m_OutputVarList = Collections.synchronizedList(new ArrayList<OutputVar>());
    private BellaTraSIDDocList m_jedsl;
    /**
     * Keys are lowercased names, which makes lookup by name case-insensitive.
     */
    private TreeMap<String, BellaTraVariable> m_tmVarList;
    /**
     * Used by string2Doc to skip records whose UUID is already loaded, and by find(UUID) for value
     * updates.
     */
    private TreeMap<UUID, BellaTraVariable> m_tmuVarList;

    /**
     * The maps must exist before string2Doc, because it checks and fills them; the thread starts
     * last, so the first poll sees the parsed variables.
     */
    public BellaTraVarList(String parseString, BellaTraSIDDocList jedsl)
    {
        m_jedsl = jedsl;
        m_tmVarList = new TreeMap<String, BellaTraVariable>();
        m_tmuVarList = new TreeMap<UUID, BellaTraVariable>();
        string2Doc(parseString);
        updateStart();
    }

    /**
     * Synchronized like find and add so a database fallback from the polling thread and a caller
     * cannot interleave map updates.
     */
    public synchronized int addVariables(String s)
    {
        return string2Doc(s);
    }

    /**
     * Local alarms are cleared first and the ack_alarms.aspx failure is ignored, so the local
     * state is reset even when the server is unreachable.
     */
    public void resetAlarms()
    {
        for (int i = 0; i < m_VarList.size(); i++)
            m_VarList.get(i).alarmReset(); // clear all alarms

        // --- send reset alarms command to Server:
        try
        {
            new Connector(BellaTraGlobalStatics.getServer()).getIscRequest("ack_alarms.aspx", null);
        }
        catch (IOException e)
        {
        }
    }

    public BellaTraSIDDocList getSIDlist()
    {
        return m_jedsl;
    }

    /**
     * A null variable is ignored; a second variable with the same name or UUID replaces the map
     * entry.
     */
    public synchronized void add(BellaTraVariable jev)
    {
        if (jev != null)
        {
            m_VarList.add(jev);
            m_tmVarList.put(jev.getVarname().toLowerCase(), jev);
            m_tmuVarList.put(jev.getUUID(), jev);
        }
    }

    /**
     * Unknown names are dropped silently; find may load the variable from the database before the
     * write is queued.
     */
    public void addOutput(String VarName, double NewValue)
    {
        BellaTraVariable jev = find(VarName); // find variable by tag name
        if (jev != null)
            m_OutputVarList.add(new OutputVar(jev.getUUID(), NewValue)); // add to outputlist:
    }

    /**
     * No lookup is done, so the UUID is queued as given even if no such variable is loaded.
     */
    public void addOutput(UUID guid, double NewValue)
    {
        m_OutputVarList.add(new OutputVar(guid, NewValue));
    }

    /**
     * On a map miss, loads matching rows from the local database by uppercased name, parses each
     * row's first column as a record, then repeats the lookup; returns null if still absent.
     */
    public synchronized BellaTraVariable find(String s)
    {
        BellaTraVariable jev = m_tmVarList.get(s.toLowerCase());
        if (jev == null)
        {
            VariableDB variable_db = new VariableDB(BellaTraGlobalStatics.getFrame().getBaseContext(), BellaTraGlobalStatics.getEngine().m_PrefixDB);
            SQLiteDatabase database = variable_db.getReadableDatabase();
            Cursor cursor = variable_db.selectName(database, s.toUpperCase());
            if (cursor.moveToFirst())
            {
                do
                {
                    addVariables(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            // The cursor is closed before the helper and database; each miss opens the database
            // anew.
            cursor.close();
            variable_db.close();
            database.close();

            jev = m_tmVarList.get(s.toLowerCase());
        }
        return jev;
    }

    public int size()
    {
        return m_VarList.size();
    }

    /**
     * A null UUID returns null without touching the database; otherwise it uses the same
     * map-then-database fallback as the name lookup.
     */
    public synchronized BellaTraVariable find(UUID guid)
    {
        BellaTraVariable jev;
        if (guid == null)
            jev = null;
        else
        {
            jev = m_tmuVarList.get(guid);
            if (jev == null)
            {
                VariableDB variable_db = new VariableDB(BellaTraGlobalStatics.getFrame().getBaseContext(), BellaTraGlobalStatics.getEngine().m_PrefixDB);
                SQLiteDatabase database = variable_db.getReadableDatabase();
                Cursor cursor = variable_db.selectUID(database, guid.toString());
                if (cursor.moveToFirst())
                {
                    do
                    {
                        addVariables(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                variable_db.close();
                database.close();

                jev = m_tmuVarList.get(guid);
            }
        }
        return jev;
    }

    /**
     * Parses variable records into BellaTraVariable objects; a record is added only if it supplies
     * at least 54 fields, and a non-numeric integer field throws NumberFormatException out of the
     * method, stopping the remaining lines.
     */
    private int string2Doc(String rawString)
    {
        UUID guid = null;
        String Name = "";
        String GalvoDor = "";
        String VarAlarmInstruction = "";
        boolean isSimple = false;
        int SID = 0;
        double PlotLimit_Low = 0.0;
        double PlotLimit_High = 100.0;
        int CalcFunctionType = 0;
        int i = 0;
        int j = 0;
        boolean Activated = false;
        int Level = 0;
        int AlarmLimitType;
        double Limit = 0.0;
        String Text = "";
        int AlarmDelaySecs = 0;
        UUID HystVarId = null;
        UUID SuppressVarId = null;
        boolean SuppressAllowed = false;
        int DisplayTimeRangeSecs = 86400;
        boolean isMeter = false;
        boolean LogAtMidnight = false;
        int fieldCounter;
        String DisplayName;

        // Lines are split on CRLF; a trailing empty line yields one empty field, leaves
        // fieldCounter at 1 and adds nothing.
        String[] lineTok = rawString.split("\r\n");
        for (String line : lineTok)
        {

            // ";{1}" matches a single semicolon; the limit of -1 keeps trailing empty fields, so
            // field positions stay aligned with their indexes.
            String[] lineparts = line.split(";{1}", -1);

            fieldCounter = 0;
            BellaTraVariable jev = null;
            for (String field : lineparts)
            {
                // a complete variable record has 54 fields
                if (fieldCounter >= 54)
                    break;

                switch (fieldCounter)
                {
                // Strips the first and last character, the braces around the UUID; a UUID already
                // loaded sets the counter to 100, which becomes 101, so the loop breaks and the
                // record is not re-added.
                case 0: // --- GUID
                    if (field.length() > 2)
                    {
                        guid = UUID.fromString(field.substring(1, field.length() - 1));
                        if (m_tmuVarList.containsKey(guid))
                            fieldCounter = 100; // exit
                    }
                    else
                        guid = null;
                    break;
                // Text fields are percent-decoded as windows-1252; if that charset is unavailable
                // the field stays empty.
                case 1: // Varname = tagname
                    Name = "";
                    try
                    {
                        Name = URLDecoder.decode(field, "CP1252");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    break;
                case 2: // GalvoDor
                    GalvoDor = "";
                    try
                    {
                        GalvoDor = URLDecoder.decode(field, "CP1252");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    break;
                case 3: // isSimple
                    if (Integer.parseInt(field) == 1)
                        isSimple = true;
                    else
                        isSimple = false;
                    break;
                // The SID level is capped at SID_LEVEL_SERVER_ADMIN, so a larger value from the
                // record is stored as that level.
                case 4:
                    SID = Math.min(ISCSIDLEVELS.SID_LEVEL_SERVER_ADMIN, Integer.parseInt(field));
                    break;
                case 5:
                    PlotLimit_Low = Double.parseDouble(field);
                    break;
                case 6:
                    PlotLimit_High = Double.parseDouble(field);
                    break;
                case 7:
                    VarAlarmInstruction = "";
                    try
                    {
                        VarAlarmInstruction = URLDecoder.decode(field, "CP1252");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    break;
                case 8:
                    CalcFunctionType = Integer.parseInt(field);
                    break;
                case 9:
                    AlarmDelaySecs = Integer.parseInt(field);
                    break;
                case 10:
                    DisplayTimeRangeSecs = Integer.parseInt(field);
                    break;
                case 11:
                    if (Integer.parseInt(field) == 0)
                        isMeter = false;
                    else
                        isMeter = true;
                    break;
                case 12:
                    if (Integer.parseInt(field) == 0)
                        LogAtMidnight = false;
                    else
                        LogAtMidnight = true;
                    break;
                // These six fields are present in the record but not read.
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    break;
                case 19:
                    if (field.length() > 2)
                        HystVarId = UUID.fromString(field.substring(1, field.length() - 1));
                    else
                        HystVarId = null;
                    break;
                case 20:
                    if (Integer.parseInt(field) == 0)
                        SuppressAllowed = false;
                    else
                        SuppressAllowed = true;
                    break;
                case 21:
                    if (field.length() > 2)
                        SuppressVarId = UUID.fromString(field.substring(1, field.length() - 1));
                    else
                        SuppressVarId = null;
                    break;
                // The variable is built only here, from fields 0 to 22, because the alarm fields
                // that follow need an existing object to attach to.
                case 22: // DisplayName
                    DisplayName = "";
                    try
                    {
                        DisplayName = URLDecoder.decode(field, "CP1252");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    jev = new BellaTraVariable(guid, Name, GalvoDor, SID, PlotLimit_Low, PlotLimit_High, VarAlarmInstruction, CalcFunctionType, AlarmDelaySecs,
                            HystVarId, SuppressVarId, SuppressAllowed, DisplayTimeRangeSecs, isMeter, LogAtMidnight, isSimple, DisplayName);
                    jev.setVarList(this);
                    break;
                // The count is parsed but the layout is fixed: fields 24 to 53 always hold six
                // limit blocks of five fields.
                case 23: // NumAlarm (skipped)
                    int NumAlarm = Integer.parseInt(field);
                    break;

                // Example: field 38 gives i = 14 / 5 = 2 and j = 14 % 5 = 4, the text of the third
                // block, which becomes a MIN limit; qualifier 2 has no case and is skipped.
                default:
                    // --- Alarmlimits:
                    i = (fieldCounter - 24) / 5; // number of alarmlimit
                    j = (fieldCounter - 24) % 5; // qualifier of alarmlimit
                    switch (j)
                    {
                    case 0:
                        if (Integer.parseInt(field) > 0)
                            Activated = true;
                        else
                            Activated = false;
                        break;
                    case 1:
                        // Alarm levels above 10 are stored as 10.
                        Level = Math.min(10, Integer.parseInt(field));
                        break;
                    // An unparseable limit leaves 0.0 instead of aborting the record, unlike the
                    // integer fields.
                    case 3:
                        Limit = 0.0;
                        try
                        {
                            Limit = Double.parseDouble(field);
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        break;
                    // The fifth field of a block is its text, and reading it completes the block,
                    // so the limit is added here using the values gathered from the earlier
                    // fields.
                    case 4:
                        // the alarm limit type follows from the number of the alarm limit
                        AlarmLimitType = ALARMLIMIT_NORMAL;
                        switch (i)
                        {
                        case 0:
                            AlarmLimitType = ALARMLIMIT_MAXMAX;
                            break;
                        case 1:
                            AlarmLimitType = ALARMLIMIT_MAX;
                            break;
                        case 2:
                            AlarmLimitType = ALARMLIMIT_MIN;
                            break;
                        case 3:
                            AlarmLimitType = ALARMLIMIT_MINMIN;
                            break;
                        case 4:
                            AlarmLimitType = ALARMLIMIT_NORMAL;
                            break;
                        case 5:
                            AlarmLimitType = ALARMLIMIT_HYSTERESIS;
                            break;
                        }
                        Text = "";
                        try
                        {
                            Text = URLDecoder.decode(field, "CP1252");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                        }
                        jev.addAlarmLimit(Activated, Level, AlarmLimitType, false, Limit, Text);
                        break;
                    }
                    break;
                } // switch
                fieldCounter++;
            } // for lineparts
            // Lines with more than 54 fields stop at 54 and are still added; lines with fewer
            // fields, or already-known UUIDs, are discarded.
            if ((fieldCounter == 54) && (jev != null))
                this.add(jev);

            // Prints progress when the running count reaches 99, 199, 299 and so on.
            if (rowCounter % 100 == 99)
            {
                System.out.println("Variable count: " + rowCounter);
            }
            rowCounter++;
        }

        return rowCounter;
    }

    // -- parse the string which contains data fetched from the server (raw method without creating jev's)
    // assumed format: "[datastart]{UUID};value;flags\{UUID};value;flags\ ... [/datastart]"
    // rows are separated by backslashes, fields by semicolons
    private int parseVarData(StringBuilder rawString) throws DataFormatException
    {
        // The tag search runs on the whole answer, and the end tag is searched only after the
        // start tag, so an end tag placed earlier is ignored.
        int startpos = rawString.indexOf("[datastart]");
        if (startpos < 0)
            throw new DataFormatException("Missing [datastart] tag in raw string");

        startpos += "[datastart]".length();
        dataString.delete(0, dataString.length());
        dataString.append(rawString.substring(startpos));

        int endpos = dataString.indexOf("[/datastart]");
        if (endpos < 0)
            throw new DataFormatException("Missing [/datastart] tag in raw string");

        dataString.delete(endpos, dataString.length());

        int rowCounter = 0;
        int fieldCounter;
        // The regex "\\\\" matches one literal backslash, the row separator.
        String[] lineTok = dataString.toString().split("\\\\");
        for (String s : lineTok)
        {
            // The same split as in string2Doc; only the first three fields are used.
            String[] lineparts = s.split(";{1}", -1);
            fieldCounter = 0;
            BellaTraVariable jev = null;
            for (String field : lineparts)
            {
                if (fieldCounter >= 3) // parse only until end of actual data, contained in the first three fields (UUID, CurrentValue, ISCStatus)
                    break;
                switch (fieldCounter)
                {
                // Preset to 1000 so the loop breaks on the next field unless the UUID resolves;
                // find may load the variable from the database first.
                case 0: // UUID of variable
                    fieldCounter = 1000;
                    if (field.length() > 0)
                    {
                        UUID uuid = UUID.fromString(field.substring(1, field.length() - 1)); // --- we will start to look at the UUID
                        jev = find(uuid);
                        if (jev != null)
                            fieldCounter = 0; // valid data
                    }
                    break;
                // "?" marks a missing value and flags a transmission error; "nan" is checked
                // first, so "-nan" gives Double.MAX_VALUE, while "-INF" gives negative infinity.
                case 1:
                    if (field.compareTo("?") != 0)
                    {

                        // A value containing "nan" is stored as Double.MAX_VALUE. One containing
                        // "inf" is stored as an infinity of its sign.
                        if ((field.toLowerCase().indexOf("nan") != -1) || (field.toLowerCase().indexOf("inf") != -1))
                        {
                            if (field.toLowerCase().indexOf("nan") != -1)
                                jev.set(Double.MAX_VALUE); // overflow
                            else
                                jev.set(field.trim().startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY);
                        }
                        else
                            jev.set(Double.parseDouble(field));
                        // A good value clears the error here, but field 2 can set it again, so the
                        // status field processed afterwards takes precedence.
                        jev.resetTranserror();
                    }
                    else if (field.compareTo("?") == 0)
                        jev.setTranserror();
                    break;
                // The status is a bit mask; a set EVENT_COMM_LOST bit marks a transmission error,
                // and the full mask is stored either way.
                case 2:
                    if (field.compareTo("?") != 0)
                    {
                        int Flag = Integer.parseInt(field);
                        if ((Flag & EVENT_COMM_LOST) == EVENT_COMM_LOST)
                            jev.setTranserror();
                        jev.setISCstate(Flag);
                    }
                    break;
                } // switch
                fieldCounter++;
            } // for lineparts
            rowCounter++;
        }
        return rowCounter;
    }

    // -- retrieve current values of all active variables from ISC server and store them in the variables:
    private void retrieveActiveVarData() throws IOException
    {
        // The local list is the shared ActiveVariables list itself, so the loop reads that list
        // directly.
        ArrayList<BellaTraVariable> activeVariables;
        // Also reads the shared ActiveVariables list, holding the variables to be polled with
        // priority.
        m_msstart = SystemClock.uptimeMillis();
        activeVariables = BellaTraGlobalStatics.ActiveVariables;
        int rows = activeVariables.size();

        rva_arg.delete(0, rva_arg.length());
        for (int i = 0; i < rows; i++)
        {
            // Each entry is 40 characters, so a request is sent once 52 entries (2080 characters)
            // exceed 2048; 51 entries are only 2040.
            rva_arg.append("{" + activeVariables.get(i).getUUID().toString() + "}=&");
            activeVariables.get(i).setLastRequestTime();

            if (rva_arg.length() > 2048)
            {
                rva_answer.delete(0, rva_answer.length());
                // An IOException from the request propagates out, abandoning the rest of this
                // poll; format errors in the answer are ignored.
                rva_answer.append(BellaTraGlobalStatics.getConnector().getIscRequest("get_var.aspx?" + rva_arg, null));
                try
                {
                    parseVarData(rva_answer);
                }
                catch (DataFormatException e)
                {
                }
                rva_arg.delete(0, rva_arg.length());
                // As soon as we have a batch of values received, write output to ISC, to avoid delaying ISC responses until all data is received
                try
                {
                    // Writes are sent after each full batch but not after the final partial one,
                    // which run sends on its next pass.
                    setVarData();
                }
                catch (IOException e)
                {
                }
            } // if
        }
        if (rva_arg.length() > 0)
        {
            rva_answer.delete(0, rva_answer.length());
            rva_answer.append(BellaTraGlobalStatics.getConnector().getIscRequest("get_var.aspx?" + rva_arg, null));
            try
            {
                parseVarData(rva_answer);
            }
            catch (DataFormatException e)
            {
            }
        }
    }

    // -- retrieve current values of all variables from ISC server and store them in the variables:
    private void retrieveVarData() throws IOException
    {
        // Counts full batches; active variables are polled before batches 0, 3, 6 and so on, so
        // they refresh more often than the rest.
        int j = 0;
        int rows = m_VarList.size();
        rv_arg.delete(0, rv_arg.length());

        for (int i = 0; i < rows; i++)
        {
            rv_arg.append("{" + m_VarList.get(i).getUUID().toString() + "}=&");
            m_VarList.get(i).setLastRequestTime();

            if (rv_arg.length() > 2048)
            {
                if ((j % 3) == 0)
                    retrieveActiveVarData();
                j++;
                rv_answer.delete(0, rv_answer.length());
                rv_answer.append(BellaTraGlobalStatics.getConnector().getIscRequest("get_var.aspx?" + rv_arg, null));
                try
                {
                    parseVarData(rv_answer);
                }
                catch (DataFormatException e)
                {
                }
                rv_arg.delete(0, rv_arg.length());
                // As soon as we have a batch of values received, write output to ISC, to avoid delaying ISC responses until all data is received
                try
                {
                    setVarData();
                }
                catch (IOException e)
                {
                }
            } // if
        } // for
          // --- remaining items which did not fit into full block:
        retrieveActiveVarData(); // poll top-priority items
        if (rv_arg.length() > 0)
        {
            rv_answer.delete(0, rv_answer.length());
            rv_answer.append(BellaTraGlobalStatics.getConnector().getIscRequest("get_var.aspx?" + rv_arg, null));
            try
            {
                parseVarData(rv_answer);
            }
            catch (DataFormatException e)
            {
            }
        }
    }

    /**
     * Drains the queue from its head, sending a request whenever the entries exceed 2048
     * characters; entries are removed before sending, so a failed request does not requeue them.
     */
    private void setVarData() throws IOException
    {
        sv_arg.delete(0, sv_arg.length());
        while (!m_OutputVarList.isEmpty())
        {
            OutputVar ov;
            ov = m_OutputVarList.get(0);
            m_OutputVarList.remove(0);
            if (ov != null)
                sv_arg.append(ov.getRequest() + "&");

            if (sv_arg.length() > 2048)
            {
                BellaTraGlobalStatics.getConnector().getIscRequest("set_var.aspx?" + sv_arg, null);
                sv_arg.delete(0, sv_arg.length());
            }
        }
        // --- remaining items smaller than block:
        if (sv_arg.length() > 0)
            BellaTraGlobalStatics.getConnector().getIscRequest("set_var.aspx?" + sv_arg, null);
    }

    /**
     * Loops once per second until shutdown and does nothing while not released or not connected,
     * keeping the counter as it was.
     */
    @Override
    public void run()
    {
        int cnt = 0;
        while (!BellaTraGlobalStatics.isDestroying())
        {
            // --- normal operation, extra iteration interleaved if user was currently active
            if (BellaTraGlobalStatics.isReleased() && BellaTraGlobalStatics.globalIsConnected)
            {
                try
                {
                    setVarData();
                }
                catch (IOException e)
                {
                }

                Date Now = new Date();
                cnt++;
                // Mouse movement in the last 300000 ms (five minutes) forces a full poll on every
                // pass; otherwise one runs every 60 passes, about once a minute plus request time.
                if (BellaTraGlobalStatics.m_LastMouseMovement.getTime() + 300000L >= Now.getTime())
                    cnt = 60;
                if (cnt >= 60)
                {
                    cnt = 0;
                    try
                    {
                        retrieveVarData();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e)
            {
            }
        } // --- while
    } // run

    /**
     * Each call starts another polling thread; the constructor calls it once.
     */
    private void updateStart()
    {
        Thread updateThread = new Thread(this);
        updateThread.start();
    }
}
