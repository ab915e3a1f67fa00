package Interface;

import BellaTra.BellaTraVariable;

import GalvoDor.BellaTraGalvoDor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import dk.quarevan.scadaclient.R;

/**
 * This implements a dialog for changing CB entries
 */
public class CBEntry extends Dialog {
	private BellaTraVariable m_jev;			// BellaTraVariable to set CB
    private Context m_context; 				// My context	
    private Spinner m_spinner;				// The spinner list
    private ArrayAdapter<String> m_adapter; // Adapter for spinner list
    private String m_values[];				// String values for spinner list
    private int m_currentchoice;			// Current spinner selection
    private String m_headertext;			// Spinner title
    private int m_maxchoice;				// Max selections for variable
    private String m_galvodor;				// Format for variable string representation

	/**
	* This constructs a new dialog for changing CB entries
	* @param context My context
	* @param jev Variable handle
	* @param currentChoice Current value of variable
	* @param maxChoice Max selections for variable
	* @param HeaderText Spinner header text
	* @param GalvoDor  Format for variable string representation
	*/
	public CBEntry(
		Context context, 
		BellaTraVariable jev, 
		int currentChoice,
		int maxChoice,
		String HeaderText,
		String GalvoDor)
	    {
	    super(context);

		m_context = context;
		
		m_jev = jev;

		// Values in spinner list
		m_values = new String[maxChoice];	
        m_headertext = HeaderText;
        m_galvodor = GalvoDor;
        m_maxchoice = maxChoice;
        m_currentchoice = currentChoice;
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.cbentry); 
	    
		// headertext must not be null. When it is empty, the title falls back to the bracketed
		// variable name.
		if (m_headertext.isEmpty()){
			setTitle("[" +  m_jev.getVarname() + "]");
		} else {
	    	setTitle(m_headertext);	
		}
	    
	    setCancelable(true);
	    
	    // Build spinner list  
	    for (int i=0; i<m_maxchoice; i++) {
	    	// Find textual representation according to galvodor
    		m_values[i] = BellaTraGalvoDor.GetVariableRepresentation(m_galvodor, i);
	    }
	    
    	m_spinner = (Spinner)findViewById(R.id.spinner_value);
     	m_adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item, m_values);
     	m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     	m_spinner.setAdapter(m_adapter);
     	
     	// Set current selection
     	m_spinner.setSelection(m_currentchoice);
     	
    	// Set listener  
        Button btnSet = (Button) findViewById(R.id.button_ok); 
        btnSet.setOnClickListener(new SetListener()); 
        
        // Cancel listener  
        Button btnCancel = (Button) findViewById(R.id.button_cancel); 
        btnCancel.setOnClickListener(new CancelListener()); 
    }
    
	/**
	* This class implements an cancel listener for the combo box dialog
	*/
    private class CancelListener implements View.OnClickListener 
    {
        public void onClick(View v) 
       	{
           	dismiss();
       	}
    }
    
	/**
	* This class implements an OK listener for the combo box dialog
	*/
    private class SetListener implements View.OnClickListener 
    {
        public void onClick(View v) 
        {
			int Value = m_spinner.getSelectedItemPosition();
			// INVALID_POSITION means nothing is selected. The dialog stays open for another try.
			if (Value != AdapterView.INVALID_POSITION){
				// The selected position itself is sent as the value.
				m_jev.userforceset(Value);
				dismiss();
			} else {
				// Put up error message
				Toast.makeText(m_context, 
						"A selection must be made, please try again", 
						Toast.LENGTH_LONG).show();
			}
       	}
    }	
}
