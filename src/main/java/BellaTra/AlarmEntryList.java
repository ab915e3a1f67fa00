package BellaTra;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.DataFormatException;

public class AlarmEntryList {

    /**
     * Alarm variable entries
     */
    public ArrayList<AlarmEntry> ael = new ArrayList<AlarmEntry>();

    /**
     * Retrieve alarm current state
     */
    public void getAlarms() {

        try {
            // An IOException is dropped and the list stays as it was. New entries are appended;
            // the list is never cleared first.
            retrieveAlarms();
        } catch (IOException ex) {
        }
    }
    /**
     * Standard add operation
     *
     * @param ae the variable to be added to the alarm list
     */
    public void add(AlarmEntry ae) {
        // Null entries are ignored.
        if (ae != null) {
            ael.add(ae);
        };
    }

    /**
     * Standard get operation
     *
     * @param i the index pointing to the position of the variable we want to
     * retrieve
     * @return a reference to the variable at position i
     */
    public AlarmEntry get(int i) {
        return ael.get(i);
    }

    /**
     * Standard set operation
     *
     * @param i the index of the variable we want to modify
     * @param ae the new descriptors to be stored at index i variable.
     * @return a reference to the variable at position i (old variable)
     */
    public AlarmEntry set(int i, AlarmEntry ae) {
        return ael.set(i, ae);
    }

    /**
     * Standard size operation
     *
     * @return the current size of the list.
     */
    public int size() {
        return ael.size();
    }

    /**
     * Standard find by guid. If multiple matching guids are found, only the
     * first one is returned
     *
     * @param guid guid of the variable being searched for
     * @return a pointer to the variable found or null if no variable matching
     * the provided guid has been found
     */
    public AlarmEntry find(UUID guid) {
        // A null GUID always gives null; otherwise the first match wins.
        if (guid != null) {
            for (int i = 0; i < ael.size(); i++) {
                // entries parsed from an empty GUID field carry no VariableID
                if (ael.get(i).VariableID != null && ael.get(i).VariableID.compareTo(guid) == 0) {
                    return ael.get(i);
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Scans a string for server replies and tries to parse its contents.
     *
     * Inside the string, GUIDs are represented enclosed in a pair of delimiter
     * characters. Text fields are URL-encoded (CP1252). Rows are separated by
     * backslashes ('\'), fields by semicolons (';'), and the data part is
     * delimited by the [datastart] and [/datastart] tags.
     *
     * @param rawString the string to be parsed
     * @return the number of rows found in the data part
     * @throws DataFormatException thrown when the given string does not have the right format and
     * parsing is therefore not possible
     */
    private int parseAlarmListData(String rawString) throws DataFormatException {
        UUID guid=null;
        int isAlarm=0,Level=0,isSensorAlarm=0;
        double Value=0.0;
        long ts=0;
        AlarmEntry ae=null;

        // Cut the part of the string between the data start and end tags
        int startpos = rawString.indexOf("[datastart]");
        if (startpos < 0) {
            throw new DataFormatException("Missing [datastart] tag in raw string");
        }

        // Moves past the opening tag so that only the data follows it.
        startpos += "[datastart]".length();
        String dataString = rawString.substring(startpos);

        // Same for end tag
        int endpos = dataString.indexOf("[/datastart]");
        if (endpos < 0) {
            throw new DataFormatException("Missing [/datastart] tag in raw string");
        }

        dataString = dataString.substring(0, endpos);

        // We got our data fields between the start and end tag, so let's parse them
        StringTokenizer lineTok = new StringTokenizer(dataString, "\\");

        int rowCounter = 0; // counts the number of rows in the input string

        // A row represents a single variable state
        while (lineTok.hasMoreTokens()) {
            String line = lineTok.nextToken();

            // Fix empty fields by putting a whitespace in their spot
            StringBuffer sb = new StringBuffer();
            // StringTokenizer skips empty tokens between adjacent separators, so a space is put
            // before each ';' to keep field positions: "a;;b" becomes "a ; ;b", giving "a", "" and
            // "b" after trim.
            for (int p = 0; p < line.length(); p++) {
                char c = line.charAt(p);
                if (c == ';') {
                    sb.append(' ');
                }
                sb.append(c);
            }
            // and one at the end, so an empty last field stays a token too
            sb.append(' ');
            line = sb.toString();

            // And now let's handle the separate elements of our variable state
            StringTokenizer fieldTok = new StringTokenizer(line, ";");

            int fieldCounter = 0;
            // A field that does not parse, e.g. an empty number, counts as 0 (or no GUID).
            guid = null;
            isAlarm = isSensorAlarm = Level = 0;
            Value = 0.0;
            ts = 0;
            // Only the first seven fields are read; any further fields in a row are ignored.
            while (fieldTok.hasMoreTokens() && fieldCounter < 7) {
                String field = fieldTok.nextToken().trim();

                try {
                switch (fieldCounter) {
                    case 0:                           // GUID
                        // The GUID comes wrapped in one delimiter character on each side, which
                        // the substring strips; two characters or fewer means an empty GUID,
                        // stored as null.
                        if (field.length() > 2) { // check to filter empty GUIDs
                            guid = UUID.fromString(field.substring(1, field.length() - 1));
                        } else {
                            guid = null;
                        }
                        break;
                    case 1: // Alarm variable
                        isAlarm = Integer.parseInt(field); // Alarm value
                        break;
                    case 2: // Sensor alarm value
                        isSensorAlarm = Integer.parseInt(field); // Sensor alarm value
                        break;
                    case 3: // Alarm Level value
                        Level = Integer.parseInt(field);
                        break;
                    case 4: // Alarm update timestamp
                        // The server sends seconds; the entry stores milliseconds, e.g. 1700
                        // becomes 1700000.
                        ts = Long.parseLong(field) * 1000;
                        break;
                    case 5: // Current variable Value
                        Value = Double.parseDouble(field);
                        break;
                    case 6: { // Description
                        String Text="";
                        try {
                            // If the encoding is unsupported, the description stays an empty
                            // string.
                            Text=URLDecoder.decode(field, "CP1252");
                        } catch (UnsupportedEncodingException ex) {
                        }

                        ae = new AlarmEntry(guid,isAlarm,isSensorAlarm,Level, Value, ts, Text);
                        break;
                    }


                }
                } catch (NumberFormatException ex) {
                }

                fieldCounter++;
            }

            // Rows with fewer than seven fields are counted but not added.
            if (fieldCounter == 7) { // We got a properly formatted alarm entry
                if (ae != null) {
                    ael.add(ae);
                }

            }

            // Counts every row, including the ones that were skipped.
            rowCounter++;
        }

        return rowCounter;
    }


    /**
     * Sends a get_alarms request to the server and adds the parsed entries of the
     * reply to the list.
     *
     */
    private void retrieveAlarms() throws IOException
    {
        String arg = "";
        Connector req = new Connector(BellaTraGlobalStatics.getServer());
        String answer = req.getIscRequest("get_alarms.aspx?" + arg, null);


        try {
            // A missing start or end tag is detected before any row is added, so the list stays
            // unchanged.
            parseAlarmListData(answer);
        } catch (DataFormatException e) {
        }

    }
}
