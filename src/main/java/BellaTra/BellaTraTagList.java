package BellaTra;

import Miscellaneous.JTagEntry;
import Miscellaneous.JTagList;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

//***************************************************************************************************************************************
// Tag list filled with name/value pairs fetched from the server's "get_magic.aspx" page
//***************************************************************************************************************************************

public class BellaTraTagList extends JTagList
{

    /**
     * Never throws: if the request fails, the empty answer makes parsing throw
     * DataFormatException, which is swallowed, so the list simply stays empty.
     */
    public BellaTraTagList()
    {
        String requestAnswer = "";
        try
        {
            requestAnswer = retrieveMagicData();
        }
        catch (IOException e)
        {
        }
        try
        {
            parseMagicData(requestAnswer);
        }
        catch (DataFormatException e)
        {
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------
    // parse the string which contains data fetched from the server
    // this string will be in the format: "[datastart]'line1'&'line2'&'line3'[/datastart]", which we'll first have to split apart
    // --------------------------------------------------------------------------------------------------------------------------------------
    private int parseMagicData(String rawString) throws DataFormatException
    {
        int startpos = rawString.indexOf("[datastart]");
        if (startpos < 0)
            throw new DataFormatException("Missing [datastart] tag in raw string");

        // Skip past the opening tag so that the closing tag is searched only in the text after it.
        startpos = startpos + "[datastart]".length();
        String dataString = rawString.substring(startpos);
        int endpos = dataString.indexOf("[/datastart]");
        if (endpos < 0)
            throw new DataFormatException("Missing [/datastart] tag in raw string");

        dataString = dataString.substring(0, endpos);

        // StringTokenizer skips empty tokens, so "&&" or a leading or trailing "&" yields no empty
        // lines.
        StringTokenizer lineTok = new StringTokenizer(dataString, "&");
        String line;
        String field;

        int rowCounter = 0;
        while (lineTok.hasMoreTokens())
        {
            line = lineTok.nextToken();
            StringBuffer sb = new StringBuffer();

            // the string "line" now has the format: ";[aa]=[bbbbbbbbbbbb];" where
            // [aa]=Tagname in single ASC II byte chars,
            // [bbbb....]=value in single ASC II byte chars,
            // p.ex.: ";DEBUG=TRUE;" means debugging is ON

            // run a first pass where the string is copied character by character, putting a space in place of every semicolon
            for (int p = 0; p < line.length(); p++)
            {
                char c = line.charAt(p);
                if (c == ';')
                    c = ' ';
                sb.append(c);
            }

            line = sb.toString();

            // now parse the string once again, taking apart the data (based on field seperator characters) :
            StringTokenizer fieldTok = new StringTokenizer(line, "=");
            String EntryName = "";
            int fieldCounter = 0;
            // Only the first two "="-separated fields are used (name, value). A line without "="
            // yields a name but adds no entry.
            while (fieldTok.hasMoreTokens() && fieldCounter < 3)
            {
                field = fieldTok.nextToken();
                field = field.trim(); // remove spaces from start and end of string
                switch (fieldCounter)
                {
                case 0:
                    EntryName = field.trim();
                    break;
                case 1:
                    JTagEntry jem = new JTagEntry(EntryName, field.trim());
                    add(jem);
                    break;
                }
                fieldCounter++;
            } // while fieldTok
            rowCounter++;
        } // while lineTok

        // Counts every "&"-separated line, including lines that added no entry.
        return rowCounter;
    } // parsemagic

    private String retrieveMagicData() throws IOException
    {
        // A new Connector is built for each call.
        return (new Connector(BellaTraGlobalStatics.getServer())).getIscRequest("get_magic.aspx", null);
    }
}
