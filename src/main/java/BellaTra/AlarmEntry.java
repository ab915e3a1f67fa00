/*
 * Holds one parsed alarm row and, when constructed, resolves its variable descriptor through the
 * engine so the name and text methods can use it.
 */
package BellaTra;

import java.util.UUID;

public class AlarmEntry {

    /**
     * Guid of the variable which produced this alarm
     */
    public UUID VariableID;
    /**
     * Alarm value
     */
    public int isAlarm;
    /**
     * Sensor alarm flag
     */
    public int isSensorAlarm;
    /**
     * Alarm level
     */
    public int Level;
    public double Value;
    /**
     * Milliseconds when built by the list parser, which multiplies the server's seconds by 1000.
     */
    public long ts;
    public String Text;

    /**
      Reference to the variable descriptor
    */
    public BellaTraVariable jev = null;

    public AlarmEntry(UUID VariableID, int isAlarm, int isSensorAlarm, int Level, double Value, long ts, String Text) {
        this.VariableID = VariableID;
        this.isAlarm = isAlarm;
        this.isSensorAlarm = isSensorAlarm;
        this.Level = Level;
        this.Value = Value;
        this.ts = ts;
        this.Text = Text;

        // The engine must be ready before entries are built; if no variable matches, jev stays
        // null.
        jev = BellaTraGlobalStatics.getEngine().findVar(VariableID);

    }

    public String GetVarName() {
        if (jev == null)
            return "";

        // An empty display name falls back to the raw variable name.
        return (jev.getDisplayName().isEmpty() ? jev.getVarname() : jev.getDisplayName());
    }

    @Override
    public String toString() {

        String tmp="";

        // Without a descriptor the result is an empty string.
        if (jev != null)
            tmp = jev.getDisplayName() + " [" +Value+"] "+Text;



        return tmp;
    }


}
