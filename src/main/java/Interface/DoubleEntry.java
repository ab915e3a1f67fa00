package Interface;

import BellaTra.BellaTraVariable;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dk.quarevan.scadaclient.R;

/**
 * This implements a dialog for changing double entries
 */
public class DoubleEntry extends Dialog {
	private BellaTraVariable m_jev;	// BellaTraVariable to set value
    private Context m_context; 		// My context	
    private EditText m_DoubleEntry; // Edit text for value

	/**
	* This constructs a new dialog for changing double entries
	* @param context My context
	* @param jev Variable handle
	*/
	public DoubleEntry(Context context, 
						BellaTraVariable jev){
	    super(context);
		m_context = context;
		m_jev = jev;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Create view 
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.doubleentry); 

	    // Set my title (variable name)	    
	    setTitle("[" +  m_jev.getVarname() + "]");
	    
	    // Could be cancelled by external "back"	
	    setCancelable(true);

	    m_DoubleEntry = (EditText)findViewById(R.id.Value);
	    // Pre-filled with the variable's current value, trimmed.
	    m_DoubleEntry.setText(m_jev.get().trim());
	    
    	// Set listeners for OK and cancel entries
        Button btnSet = (Button) findViewById(R.id.button_ok); 
        btnSet.setOnClickListener(new SetListener()); 
        Button btnCancel = (Button) findViewById(R.id.button_cancel); 
        btnCancel.setOnClickListener(new CancelListener()); 
    }

    /**
     * Checks if a character is a number character
     * @param c Character to check
     * @return true if character is a number character
     */
    private boolean isnum(char c){
    	// Digits, point and minus pass anywhere in the string. A string like "1-2" passes this
    	// filter, and parseDouble then rejects it.
    	if (c >= '0' && c <= '9' || c == '.' || c == '-')
    		return true;
    	else
    		return false;
    }
    
	/**
	* This class implements an cancel listener for the double entry dialog
	*/
    private class CancelListener implements View.OnClickListener 
    {
        public void onClick(View v) 
       	{
           	dismiss();
       	}
    }
    
	/**
	* This class implements an OK listener for the double entry dialog
	*/
    private class SetListener implements View.OnClickListener 
    {
        public void onClick(View v) 
        {
        	// Change comma to point
        	String temp = String.valueOf(m_DoubleEntry.getText()).trim().replace(',', '.');
        	
        	// Remove everything to the right of the numeric substring
        	for (int i=0;i<temp.length();i++){
        		// If not "numeric"
        		if (!isnum(temp.charAt(i))){
        			// Strip string to right of any "numeric"
        			temp = temp.substring(0, i);
        			break;
        		}
        	}	
        	
        	temp.trim();
        	
        	try {
        		// An empty or malformed remainder, such as from input "kW", throws here. The toast
        		// is shown and the dialog stays open.
        		Double Value = Double.parseDouble(temp);

        		m_jev.userforceset(Value);
        		dismiss();   			
        	} catch (NumberFormatException  nfe) {
        		Toast.makeText(m_context, 
						"Invalid numeric value, please try again", 
						Toast.LENGTH_LONG).show();
        	}
       	}
    }	
}
