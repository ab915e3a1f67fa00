/*
 * Builds, for one user, every data list the app works on at startup and exposes them through
 * getters. The constructor derives a database prefix from the user UUID and creates empty
 * document, SID, variable, part and pixel lists. If the checksum and length stored in preferences
 * differ from the global ones, it passes four table entries to the connector's getDbRequest along
 * with this engine. dbCallback routes each chunk it receives by table index to an adder that
 * writes rows into that table's SQLite database within one transaction. The constructor then loads
 * pictures and parts from those databases, gives pixels to their documents, builds menus, reads
 * server version and platform, and loads tags, units and language.
 */
package BellaTra;

import Database.PartsDB;
import Database.PictureDB;
import Database.PixelDB;
import Database.VariableDB;

import RenviLia.BellaTraMenuDocList;

import Language.JISCLanguage;
import Language.JLanguage;

import Miscellaneous.GLqueueEntry;
import Miscellaneous.JTagList;
import Miscellaneous.dbEntry;

import GalvoDor.BellaTraUnitDocList;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BellaTraEngine {
	private BellaTraVarList m_jevl = null;           // Variable Liste im Array
	private BellaTraDocList m_jedl = null;           // Dokumenten Liste im Array
	private BellaTraPartDocList m_jepdl = null;      // Teil Dokumente Subpart Liste im Array
	private BellaTraSIDDocList m_jesdl = null;        // SID Liste im Array
	private Connector m_jec = null;                // Verbindungsklasse für den Server
	private BellaTraPixList m_jepl = null;           // List for parsed pixels
	private BellaTraMenuDocList m_jemdl = null;      // Menu List
	private BellaTraTagList m_jetl = null;    		// all known tags
    private BellaTraUnitDocList m_jeudl = null;		// all unit prefix & scales
    private JISCLanguage m_jil = null;				// all language independant
    private JLanguage m_jl = null;					// the language to use
    private JTagList m_jtl = null;					// all server transmitted tags
    private long m_msstart = 0;
    private int m_ServerVersion = 0;				// the version of the server
    private int m_ServerPlatform = 2000;			// the platform of the server
    private PictureDB p_db_pic = null;
    /**
     * m_database and the p_db_* helpers are shared by all four adders and the constructor. One
     * table's closing null chunk must arrive before another table's first chunk, or the field is
     * overwritten while a transaction is still open.
     */
    int VariableSeqNo = 0;
    VariableDB p_db_var = null;
    PartsDB p_db_par = null;
    int PixelSeqNo = 0;
    PixelDB p_db_pix = null;
    private UUID m_uuidUser;
   
    private BellaTraCanvas m_jTmpCanvas = null;
    public Queue<GLqueueEntry> m_psqGL = null;
    public final String m_PrefixDB;

    private SQLiteDatabase m_database;
    private ArrayList<dbEntry> m_docList = null;

    
    public BellaTraEngine( BellaTraCanvas jCanvas, UUID user ) {
    	m_msstart = SystemClock.uptimeMillis();
    	m_uuidUser = user;
        m_jTmpCanvas = jCanvas;

    	m_psqGL = new LinkedList<GLqueueEntry>();
        
		// The prefix is the UUID in upper-case hex without dashes; for example,
		// a1b2c3d4-0000-0000-0000-000000000001 gives A1B2C3D4000000000000000000000001. It names
		// both the preferences file and the databases, and BellaTraDocList reuses m_PrefixDB when
		// it opens the pixel database.
		String cPrefixString = m_uuidUser.toString();
		BellaTraGlobalStatics.userUIDString = cPrefixString;		
		cPrefixString = cPrefixString.replace("-","");
		cPrefixString = cPrefixString.replace("{","");
		cPrefixString = cPrefixString.replace("}","");
		cPrefixString = cPrefixString.toUpperCase();
    	m_PrefixDB = cPrefixString;

    	m_jtl = new JTagList();
    	m_jec = new Connector(BellaTraGlobalStatics.getServer());
    	
		System.out.println("Connect: " + (SystemClock.uptimeMillis() - m_msstart) + " ms");
    	
		// The order matters because each later constructor receives lists built before it; the
		// pixel list takes the variable, part and document lists and the canvas.
		m_jedl = new BellaTraDocList("");
		m_jesdl = new BellaTraSIDDocList();
		m_jevl = new BellaTraVarList("", m_jesdl);
		m_jepdl = new BellaTraPartDocList("");
		m_jepl = new BellaTraPixList("",m_jevl, m_jTmpCanvas, m_jepdl, m_jedl);

    	
    	//define database list
    	m_docList = new ArrayList<dbEntry>();
    	// The second argument is the table index that dbCallback switches on: 0 pictures, 1
    	// variables, 2 parts, 3 pixels.
    	m_docList.add(new dbEntry("EnSys.Doc.csf", 0,false));
    	m_docList.add(new dbEntry("EnSys.Var.csf", 1,false));
    	m_docList.add(new dbEntry("EnSys.Part.csf",2,false));
    	m_docList.add(new dbEntry("EnSys.Pix.csf", 3,false));
   	
    	
    	// reload the databases when the stored file checksum or length differs
    	SharedPreferences prefs = BellaTraGlobalStatics.getFrame().getBaseContext().getSharedPreferences(cPrefixString, Context.MODE_PRIVATE);
    	// Missing preference entries read as -1, so a user with nothing stored goes into the
    	// reload branch unless the global values are also -1.
    	if(!((BellaTraGlobalStatics.globalfileCRC32 == prefs.getLong("crc32", -1))
    			&& (BellaTraGlobalStatics.globalfileLen == prefs.getLong("length", -1)))){
    		
    						System.out.println("DB read: " + (SystemClock.uptimeMillis() - m_msstart) + " ms");
    						
    						
    						//setzen des Callbackwert
    						for(dbEntry d : m_docList)
    						{
    							BellaTraGlobalStatics.changeStartupText("Initializing database/Reading " +  d.getFilename());
    							// Setting first-run makes the next chunk for each table clear that
    							// table and begin a transaction before inserting.
    							d.setFirstRun(true);
    						}

    						
    						
    						// The checksum and length are saved only when getDbRequest returns
    						// true, so after a failed request the next start tries the reload
    						// again.
    						if(m_jec.getDbRequest(m_docList, cPrefixString, this))
    						{
    							prefs = BellaTraGlobalStatics.getFrame().getBaseContext().getSharedPreferences(cPrefixString, Context.MODE_PRIVATE);
    							SharedPreferences.Editor edit = prefs.edit();
    							edit.putLong("crc32", BellaTraGlobalStatics.globalfileCRC32);
    							edit.putLong("length", BellaTraGlobalStatics.globalfileLen);
    							edit.commit();
    						}
							System.out.println("DB  end: " + (SystemClock.uptimeMillis() - m_msstart) + " ms");
    	}

    	// now read the documents
        BellaTraGlobalStatics.changeStartupText("Reading pictures");
		PictureDB picture_db = new PictureDB( BellaTraGlobalStatics.getFrame().getBaseContext(), m_PrefixDB);
		m_database = picture_db.getReadableDatabase();
		Cursor c = picture_db.select(m_database, null);
		if( c.moveToFirst() ) {
			do {
				// Each stored row is handed to the document list, which splits it into lines and
				// adds a document for every line with at least five fields.
				m_jedl.addPictures(c.getString(0));		// String from Database
			} while (c.moveToNext());
		}
		c.close();
		picture_db.close();
		m_database.close();
		
		// now read the part documents
        BellaTraGlobalStatics.changeStartupText("Reading parts");
		PartsDB parts_db = new PartsDB( BellaTraGlobalStatics.getFrame().getBaseContext(), m_PrefixDB);
		m_database = parts_db.getReadableDatabase();
		c = parts_db.select(m_database, null);
		if( c.moveToFirst() ) {
			do {
				m_jepdl.addPart(c.getString(0));		// String from Database
			} while (c.moveToNext());
		}
		c.close();
		parts_db.close();
		m_database.close();
    	
		// Each pixel entry goes to the document whose ID equals the entry's ID; entries with ID -1
		// or an unknown ID are left out.
		m_jedl.splitPixels(m_jepl);
		
		System.out.println("Split  : " + (SystemClock.uptimeMillis() - m_msstart) + " ms");
        BellaTraGlobalStatics.changeStartupText("Reading menus");
		m_jemdl = new BellaTraMenuDocList(m_jtl);
		System.out.println("Menu   : " + (SystemClock.uptimeMillis() - m_msstart) + " ms");
		m_ServerVersion = 0;
		m_ServerPlatform = 2000;
		// The version is the number after the first ':'; for example, "Server: 3" gives 3. Text
		// that is not a number there gives 0, and text without ':' also leaves 0.
		String ServerText = m_jtl.getStringValue( "Server" );
		int loc = ServerText.indexOf(':');
		if( loc > -1) {
			try {
				m_ServerVersion = Integer.parseInt(ServerText.substring(loc+1).trim());
			} catch (NumberFormatException e) {
				m_ServerVersion = 0;
			}
		}
		loc = ServerText.indexOf("ISC");
		if( loc > -1) {
			try {
				// The platform is read from the four characters after "ISC", so "ISC2010" gives
				// 2010. A non-number or fewer than four characters keep 2000.
				m_ServerPlatform = Integer.parseInt(ServerText.substring(loc+3,loc+7).trim());
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				m_ServerPlatform = 2000;
			}
		}
        BellaTraGlobalStatics.changeStartupText("Reading language/units");
		m_jetl = new BellaTraTagList( );
		
		// The unit list is only built for server version 2 or higher; otherwise getUnitList
		// returns null.
		if( getServerVersion() > 1 ) {
			m_jeudl = new BellaTraUnitDocList( );
			m_jil = new JISCLanguage(true);
		} else {
			m_jil = new JISCLanguage(false);
		}
		m_jl = new JLanguage(m_jil.getShortName());	
    }

  	/**
  	 * Stores picture lines, each keyed by the text before its first ';'. A line is kept only if
  	 * that key is non-empty and the line is longer than 5 characters; for example, "12;Pump;..."
  	 * is stored under "12". A null chunk marks the end of the table: it commits the transaction
  	 * and closes the database.
  	 */
  	private void addPictures(String s, int idx) {

  		if(m_docList.get(idx).isFirstRun()){
			p_db_pic = new PictureDB(BellaTraGlobalStatics.getFrame().getBaseContext(), m_PrefixDB);
        	m_database = p_db_pic.getWritableDatabase();
        	p_db_pic.delete_all(m_database);
    	 	m_database.beginTransaction();
        	m_docList.get(idx).setFirstRun(false);  		}
		
	     
  		if (s != null){
  			String[] ss = s.split("\r\n",-1);

  			for(String ssi : ss){
  				int i = ssi.indexOf(';');        // the key is the text before the first ";"

  				if((i>0)&&(ssi.length()>5)){
  					String key = ssi.substring(0, i);
  					p_db_pic.insert(m_database, key, ssi);
  				}
  			}
 
  		}else{
  			//End of Table						 when s== null 
  			m_database.setTransactionSuccessful();
    		m_database.endTransaction();
    		p_db_pic.close();
    		m_database.close();
  		}
    }
  	
	/**
	 * Variable rows are keyed by a running sequence number that restarts only with the table's
	 * first chunk. Each line longer than 5 characters must contain a ';'. The first field is
	 * trimmed and loses its first and last characters, so "{abc}" becomes "abc"; the second field
	 * is stored trimmed.
	 */
	private void addVariables(String s, int idx) {

  		if(m_docList.get(idx).isFirstRun()){
			p_db_var = new VariableDB(BellaTraGlobalStatics.getFrame().getBaseContext(), m_PrefixDB);
        	m_database = p_db_var.getWritableDatabase();
        	p_db_var.delete_all(m_database);
    	 	m_database.beginTransaction();
        	m_docList.get(idx).setFirstRun(false);      
        	VariableSeqNo=0;
  		}
		if (s != null){
  			String[] ss = s.split("\r\n",-1);

  			for(String ssi : ss){
  				if(ssi.length()>5){
  					// The limit -1 keeps trailing empty fields, so ";{1}" splits exactly at each
  					// ';'.
  					String[] lineparts = ssi.split(";{1}",-1);
  					p_db_var.insert(m_database, (""+VariableSeqNo++), lineparts[0].trim().substring(1,lineparts[0].trim().length()-1), lineparts[1].trim(), ssi);
  				}
  			}
  		}else{
  			//End of Table						 when s== null 
  			m_database.setTransactionSuccessful();
    		m_database.endTransaction();
    		p_db_var.close();
    		m_database.close();
  		}
    }
	
	/**
	 * Uses the same key and length rules as addPictures, but writes to the parts database.
	 */
	private void addSubParts(String s, int idx){
 

  		if(m_docList.get(idx).isFirstRun()){
			p_db_par = new PartsDB(BellaTraGlobalStatics.getFrame().getBaseContext(), m_PrefixDB);
        	m_database = p_db_par.getWritableDatabase();
        	p_db_par.delete_all(m_database);
    	 	m_database.beginTransaction();
        	m_docList.get(idx).setFirstRun(false);  	
  		}
 	     
  		if (s != null){
  			String[] ss = s.split("\r\n",-1);

  			for(String ssi : ss){
  				int i = ssi.indexOf(';');        // the key is the text before the first ";"
  				if((i>0)&&(ssi.length()>5)){
  					String key = ssi.substring(0, i);
  					p_db_par.insert(m_database, key, ssi);
				}
  			}
  		}else{
  			//End of Table						 when s== null 
  			m_database.setTransactionSuccessful();
    		m_database.endTransaction();
    		p_db_par.close();
    		m_database.close();
  		}
		
	}

    /**
     * Besides the key before the first ';', each pixel line gets PixelSeqNo. That number grows
     * across all chunks of the table, which preserves the order in which the lines arrived.
     */
    private void addPixels(String s, int idx){

	  		if(m_docList.get(idx).isFirstRun()){
				p_db_pix = new PixelDB(BellaTraGlobalStatics.getFrame().getBaseContext(), m_PrefixDB);
	        	m_database = p_db_pix.getWritableDatabase();
	        	p_db_pix.delete_all(m_database);
	    	 	m_database.beginTransaction();
	    	 	PixelSeqNo=0;
	        	m_docList.get(idx).setFirstRun(false); 		}

	  			if(s != null){
	  				String[] ss = s.split("\r\n",-1);

		  			for(String ssi : ss){
		  				int i = ssi.indexOf(';');        // the key is the text before the first ";"
		  				if((i>0)&&(ssi.length()>5)){
		  					String key = ssi.substring(0, i);
		  					p_db_pix.insert(m_database, key, PixelSeqNo++, ssi );
							}
		  			}
	  			}else{
	    				//End of Table						 when s== null 
	  					m_database.setTransactionSuccessful();
	  		    		m_database.endTransaction();
	  		    		p_db_pix.close();
	  		    		m_database.close();
	  			}
    		
    		
    }
    
    /**
     * Any index other than 0 to 3 is ignored.
     */
    public void dbCallback(String Data, int db){
    	
    	switch(db){
    	case 0:  addPictures(Data, db);break;
    	case 1:  addVariables(Data, db);break;
    	case 2:  addSubParts(Data, db);break;
    	case 3:  addPixels(Data, db);break;
    	}
    
    }
    
	   
    /**
     * returns the server platform
     * @return
     */
    public int getServerPlatform() {
    	return m_ServerPlatform;
    }

    /**
     * returns the server version, 0 = unknown
     * @return
     */
    public int getServerVersion() {
    	return m_ServerVersion;
    }

    /**
     * returns the DocList
     * @return
     */
    public BellaTraDocList getDocList() {
    	return m_jedl;
    }
/**
 * returns the VarList	
 * @return
 */
    public BellaTraVarList getVarList(){
    	return m_jevl;
    }
    
    /**
     * returns the PixList 
     * @return
     */
    public BellaTraPixList getPixList(){
    	return m_jepl;
    }
    
    public BellaTraSIDDocList getSIDList(){
    	return m_jesdl;
    }
    public BellaTraMenuDocList getMenuList(){
    	return m_jemdl;
    }
    public BellaTraTagList getTagList(){
    	return m_jetl;
    }
    public BellaTraUnitDocList getUnitList() {
    	return m_jeudl;
    }
    public JLanguage getLangEntry() {
    	return m_jl;
    }
    /**
     * return the table of all server transmitted tags and their texts
     * @return
     */
    public JTagList getHTTPTagList() {
    	return m_jtl;
    }
    
/**
 * Returns the object pointer of a BellaTraVariable, identified by its name
 * @param VarName
 * @return      The Variable in a BellaTraVariable Object or null
 */
    public BellaTraVariable findVar( String VarName ) {
    	return m_jevl != null ? m_jevl.find( VarName ) : null;
    }
    
    /**
     * Returns the object pointer of a BellaTraVariable, identified by its GUID
     * @param guid  The Guid as an internal UUID	
     * @return
     */
    public BellaTraVariable findVar( UUID guid ) {
    	return m_jevl != null ? m_jevl.find( guid ) : null;
    }

    /**
     * returns the connector class pointer
     * @return
     */
    public Connector getConnector () {
    	return m_jec;
    }
    
    /**
     * While no SID list exists, a needed level counts as valid.
     */
    public boolean isSIDvalid(int neededLevel) {
    	return m_jesdl != null ? m_jesdl.isSIDvalid(neededLevel) : true;
    }
    
    public boolean isSIDvalid(BellaTraVariable jev) {
    	return m_jesdl != null ? m_jesdl.isSIDvalid(jev) : true;
    }
    
    /**
     * Unlike isSIDvalid, this returns false while no SID list exists.
     */
    public boolean isanySIDvalid() {
    	return m_jesdl != null ? m_jesdl.isanySIDvalid(): false;
    }
    
    public void invalidateSIDs() {
    	if( m_jesdl != null )
    		m_jesdl.invalidateSIDs();
    }
    
    
   
}
