/*
 * Holds one event, its variable id, level, timestamp and text, plus the engine variable looked up
 * by that id, which supplies names.
 */
package BellaTra;

import java.util.UUID;

public class EventEntry {
	public UUID VariableID;
	public int Level;
	public String Text;
	public long ts;
	public BellaTraVariable jev;
	
	public EventEntry(UUID VariableID, int Level, long ts, String Text ) {
		this.VariableID = VariableID;
		this.Level = Level;
		this.ts = ts;
		this.Text = Text;
		this.jev = BellaTraGlobalStatics.getEngine().findVar(VariableID); 
	}	
	
	
	public String GetVarName() {
		// Display name if non-empty, else variable name; empty when no variable was found.
		return jev == null ? "" : jev.getDisplayName().isEmpty() ? jev.getVarname() : jev.getDisplayName();
	}
	
	@Override
	public String toString() {
		String tmp = "";
		if(jev != null)
			tmp = jev.getDisplayName()+" "+Text;	
		return tmp;
	}
}
