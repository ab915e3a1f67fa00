/*
 * Maps a language code to a string bundle: Danish for "da" and English for any other code. It then
 * looks up display strings by key, and falls back to the key itself when the bundle lacks it.
 */
package Language;

import BellaTra.BellaTraGlobalStatics;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ListResourceBundle;

public class JLanguage {
	
	String 				cc;
	ListResourceBundle	lrb;
	
    public JLanguage(String cc)
    {
		this.cc = cc;
		lrb = null;
		if ( cc.compareTo("da") == 0)
			lrb = new daResources();
		else 
		{
			lrb = new enResources();
		}
    }
    public String getString(String StringName)
    {
    	try {
   			StringName = lrb.getString(StringName);
    	} catch (Exception e ) {
    		// Record missing translations in a per-user file
    		try {
	    		BufferedWriter out = new BufferedWriter(new FileWriter(BellaTraGlobalStatics.getLoggedInDomain()+"_"+BellaTraGlobalStatics.getLoggedInName()+".translate" , true));
	    	    // Writes a ready-to-paste {"key", "key"} row. The file is opened in append mode,
	    	    // so each miss adds another row, repeats included.
	    	    out.append("{\""+StringName+"\", \""+StringName+"\"},\r\n");
	    	    out.close();
    		} catch (Exception e1) {;}
    	}
    	return StringName;
    }
}
