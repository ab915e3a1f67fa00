/*
 * Sends a batch of named variables to the server, either reading their values or writing new ones,
 * and records per entry whether that worked. The constructor clears each entry's result fields and
 * then runs the read or the write at once, so results are ready when it returns. Reads call
 * get_var.aspx and parse the reply back into the entries; writes call set_var.aspx.
 */
package BellaTra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

//Handle a request for one or more variables
public class JVarRequest{
	/**
	 * The caller's entries are updated in place; no copy is made.
	 */
	ArrayList<JVarIODoc> io;
	boolean	isInput;
	/**
	 * Shared cursor: find leaves the matched index here and parseVarData then writes to that
	 * entry; setVarData also uses it as its loop counter.
	 */
	int i;
	public JVarRequest(ArrayList<JVarIODoc> io,boolean isInput){
		this.io=io; 
		this.isInput=isInput;
		i=0;
		// Reset first, so any entry that gets no usable answer reports Success false and InputFlag
		// 0.
		while (i<io.size()){
			io.get(i).Success=false ;
			io.get(i).InputFlag=0;
			i++;
		}
		// An IOException ends the request quietly; entries not yet answered keep Success false.
		try{
			if (isInput){
				retrieveVarData();
			}else{
				setVarData();
			}
		}catch (IOException ioe){}
	}
	
	/**
	 * Case-insensitive linear search; on a miss it returns -1 and leaves i at io.size().
	 */
	public int find(String s){
		i=0;
		while (i<io.size()){
			if ( io.get(i).VarName.compareToIgnoreCase(s)==0){
				return i;
			}
			i++;
		}
		return -1;
	}
	
	//parse the document with results
	private int parseVarData(String rawString) throws DataFormatException{
		int startpos=rawString.indexOf("[datastart]");
		if (startpos<0){
			throw new DataFormatException("Missing [datastart] tag in raw string");
		}
		startpos+="[datastart]".length();
		String dataString=rawString.substring(startpos);
		int endpos=dataString.indexOf("[/datastart]");
		if (endpos<0){
			throw new DataFormatException("Missing [/datastart] tag in raw string");
		}
		dataString=dataString.substring(0,endpos);
		// Rows are separated by backslashes; each row is "name;value;inputflag".
		StringTokenizer lineTok=new StringTokenizer(dataString,"\\");
		int rowCounter=0;
		//Extract the lines
		while (lineTok.hasMoreTokens()){
			String line=lineTok.nextToken();
			// A space before each ';' keeps empty fields as tokens: "a;;b" becomes "a ; ;b", which
			// trims to "a", "", "b".
			StringBuffer sb=new StringBuffer();
			//Add leading spaces to semicolons to facilitiate parsing
			for (int p=0;p<line.length();p++){
				char c=line.charAt(p);
				if (c==';'){
					sb.append(' ');
				}
				sb.append(c);
			}
			line=sb.toString();
			//Extract the datafields
			StringTokenizer fieldTok=new StringTokenizer(line,";");
			int fieldCounter=0;
			while (fieldTok.hasMoreTokens()&&(fieldCounter<3)){
				String field=fieldTok.nextToken();
				field=field.trim();
				switch (fieldCounter){
				case 0:
					// Unknown name: the counter jumps past 2, so the rest of the row is skipped.
					if (this.find(field)==-1){
						fieldCounter=1000;//leave while being sure nothing unsuitable is written to memory
					}
					break;
				case 1:
					// "?" means no value, so Success stays false for that entry.
					if (field.compareTo("?")!=0){
						// Any text containing "nan" or "inf" is mapped to a fixed double (an
						// infinity keeps its sign) instead of being parsed.
						if ((field.toLowerCase().indexOf("nan") == -1) && (field.toLowerCase().indexOf("inf") == -1)){    //Parse Infinity and Non-A-Number
							io.get(i).VarValue=Double.parseDouble(field);
						}else{
							if(field.toLowerCase().indexOf("nan") != -1){
								io.get(i).VarValue=Double.MAX_VALUE;
							}else{
								io.get(i).VarValue=field.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
							}
						}
						io.get(i).Success=true ;
					}
					break;
				case 2:
					if (field.compareTo("?")!=0){
						io.get(i).InputFlag=  Integer.parseInt(field);
					}
					break;
					
				default: break;
				}
				fieldCounter++;	
			}
			rowCounter++;
		}
		return rowCounter;
	}
	
	private void retrieveVarData () throws IOException{
		String arg="";
		int rows=io.size();
		for (int i=0;i<rows;i++){
			arg+=io.get(i).GetVarName()+"=&";
			// Flush a request once the query passes 380 characters and start a new one, so no
			// single URL grows without bound.
			if (arg.length()>380){
				Connector req=new Connector(BellaTraGlobalStatics.getServer());
				String answer=req.getIscRequest("get_var.aspx?"+arg ,null);
				try {
					// An answer without the data tags is ignored, leaving those entries
					// unsuccessful.
					parseVarData(answer);
				} catch (DataFormatException e) {
				}
				arg="";
			}
		}
		if (arg.length()>0){
				Connector req=new Connector(BellaTraGlobalStatics.getServer());
				String answer=req.getIscRequest("get_var.aspx?" + arg,null);

				try {
					parseVarData(answer);
				} catch (DataFormatException e) {
				}
		}
	
	}
	
	
	private void setVarData() throws IOException{
		String arg="";
		int rows=io.size();
		// Index of the first entry whose Success has not been set by a sent batch.
		int sent=0;
		for (i=0;i<rows;i++){
			arg+=io.get(i).GetVarName()+"="+io.get(i).GetVarValue();
			if (i<rows-1){
				arg+="&";
			}
			if (arg.length()>380){
				Connector req=new Connector(BellaTraGlobalStatics.getServer());
				// An empty answer is a failed request: the entries sent keep Success false.
				boolean ok=req.getIscRequest("set_var.aspx?"+arg,null).length()>0;
				// Marks every entry in this batch: if batches flush after entries 0-4 and 5-8,
				// sent ends at 5 and then at 9.
				for (;sent<=i;sent++) io.get(sent).Success=ok;
				arg="";
			}
		}
		if (arg.length()>0){
				Connector req=new Connector(BellaTraGlobalStatics.getServer());
				boolean ok=req.getIscRequest("set_var.aspx?"+arg,null).length()>0;
				for (;sent<rows;sent++) io.get(sent).Success=ok;
			
		}		
	}
	
}
