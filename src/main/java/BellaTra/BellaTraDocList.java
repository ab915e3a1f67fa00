package BellaTra;

import Database.PixelDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;

// The class shows a list of all parsed documents and handles the
// population of pixels for an active document

public class BellaTraDocList {
	
	// array with all documents 
	ArrayList<BellaTraDocument> m_docList;
	// TreeMap with documents sorted by Lower case Name
	private TreeMap<String, BellaTraDocument> m_nameDocList;
	// TreeMap with documents sorted by GUID
	private TreeMap<UUID, BellaTraDocument> m_uuidDocList;
	// TreeMap with documents sorted by Integer ID
	private TreeMap<Integer, BellaTraDocument> m_intDocList;

	// maximum number of horizontal pixels
	int m_maxXres;
	// maximum number of vertical pixels
	int m_maxYres;
	// currently active document if existing
	BellaTraDocument m_ActiveDocument;

	/// <summary>
	/// Initialisation
	/// </summary>
	/// <param name="dbContent">the whole content of the server mass database as unparsed string</param>
	public BellaTraDocList(String dbContent) {
		// The three maps index the same documents as m_docList. AddPicture keeps all four in step,
		// so new documents must be added through it.
		m_docList = new ArrayList<BellaTraDocument>();
		m_nameDocList = new TreeMap<String, BellaTraDocument>();			//TreeMap sorted by lower case name
		m_uuidDocList = new TreeMap<UUID, BellaTraDocument>();			//TreeMap sorted by GUID
		m_intDocList = new TreeMap<Integer, BellaTraDocument>();			//TreeMap sorted by ID
		// -1 lets the first parsed document's resolution win the Math.max in string2Doc. The
		// values stay -1 while no document has been read.
		m_maxXres = -1;
		m_maxYres = -1;
		m_ActiveDocument = null;
		long msstart = SystemClock.uptimeMillis();
		// An empty string yields no documents. The engine builds the list this way and fills it
		// later through addPictures.
		string2Doc(dbContent);                                  // create document list from the database entries 
		System.out.println("DocParse: " + (SystemClock.uptimeMillis() - msstart) + " ms");
	}


	/// <summary>
	/// handle one picture entry separated by lineFeed and carriage return
	/// </summary>
	/// <param name="s">A pointer to the picture string copied from the incoming answer</param>
	/// <returns>number of pictures</returns>
	public int addPictures(String s) {
		// Returns the number of non-empty lines read, including lines with too few fields that
		// produced no document.
		return string2Doc(s);                                        // add all pictures, document specific addPixels will be configured from document itself
	}

	/// <summary>
	/// returns the maximum horizontal resolution
	/// </summary>
	/// <returns></returns>
	public int getXres() {
		return m_maxXres;
	}

	/// <summary>
	/// returns the maximum vertical resolution
	/// </summary>
	/// <returns></returns>
	public int getYres() {
		return m_maxYres;
	}

	/// <summary>
	/// returns the active document or null 
	/// </summary>
	/// <returns></returns>
	public BellaTraDocument getActiveDocument() {
		return m_ActiveDocument;
	}

	/// <summary>
	/// get document with SequenceNo
	/// </summary>
	/// <param name="SequenceNo">The sequence number of the document</param>
	/// <returns></returns>
	public BellaTraDocument getDoc(int SequenceNo) {
		// Indexes by position in m_docList, which is insertion order. An out-of-range number gives
		// null rather than an exception.
		return SequenceNo >= 0 && SequenceNo < m_docList.size() ? m_docList.get(SequenceNo) : null;
	}

	/// <summary>
	/// get count of known documents
	/// </summary>
	/// <returns></returns>
	public int getDocCount() {
		return m_docList.size();
	}

	/// <summary>
	/// Search for document with name and return its sequence number
	/// </summary>
	/// <param name="name">The name of the document</param>
	/// <returns>Sequence number of document or -1</returns>
	public int findDocSequenceNo(String Name) {
		// The lookup ignores case because keys are stored in lower case. The value returned is the
		// document's position in m_docList, as getDoc takes it. A null Name throws NullPointerException.
		BellaTraDocument jed = m_nameDocList.get(Name.toLowerCase());
		return jed != null ? m_docList.indexOf(jed) : -1;
	}

	public int findDocSequenceNo(int ID) {
		// Returns the position of the document with that ID, or -1.
		BellaTraDocument jed = m_intDocList.get(ID);
		return jed != null ? m_docList.indexOf(jed) : -1;
	}

	/// <summary>
	/// Search for document with GUID and return its sequence number
	/// </summary>
	/// <param name="guid">The GUID of the document to look for</param>
	/// <returns>Sequence number of document or -1</returns>
	public int findDocGUID(UUID guid) {
		BellaTraDocument jed = m_uuidDocList.get(guid);
		return jed != null ? m_docList.indexOf(jed) : -1;
	}

	/// <summary>
	/// get add a new document to list and make it searcheable by Name and GUID
	/// </summary>
	/// <param name="esdt">The picture to add</param>
	public void AddPicture(BellaTraDocument esdt) {
		// A document whose name, GUID or ID is already present replaces the earlier one in that
		// map, while both stay in m_docList. A document without a GUID is not in the GUID map.
		m_docList.add(esdt);
		m_nameDocList.put(esdt.getName().toLowerCase(), esdt);
		if (esdt.getGUID() != null)
			m_uuidDocList.put(esdt.getGUID(), esdt);
		m_intDocList.put(esdt.getID(), esdt);
	}

	/// <summary>
	/// split all pixels to its corresponding document
	/// </summary>
	/// <param name="jepl">The pixel list with all entries</param>
	public void splitPixels(BellaTraPixList jepl) {
		for (int i = 0; i < jepl.size(); i++) {
			JPixelEntry pe = jepl.get(i);
			int PixID = pe.GetID();
			// -1 marks a pixel without a document. Such pixels, and those whose ID matches no
			// document, are dropped.
			if (PixID != -1) {
				int SequenceNo = findDocSequenceNo(PixID);
				if (SequenceNo != -1) {
					getDoc(SequenceNo).addPixEntry(pe);
				}
			}
		}
	}

	/// <summary>
	/// activates a document with given Sequence number
	/// </summary>
	/// <param name="jec">The Canvas to draw on</param>
	/// <param name="SequenceNo">The sequencenumber of the document</param>
	/// <returns>The name of the activated document or null</returns>
	public String activateDoc(BellaTraCanvas jec, int SequenceNo, int Background) {
		String DocActMessage = null;
		BellaTraDocument jed = getDoc(SequenceNo);

		// Pixels are loaded from the pixel database only while the document holds none, so later
		// activations reuse them. An unknown SequenceNo skips loading entirely.
		if (jed != null && jed.getPixList().isEmpty()) {									// is this picture already configured ?
			PixelDB pixel_db = new PixelDB( BellaTraGlobalStatics.getFrame().getBaseContext(), BellaTraGlobalStatics.getEngine().m_PrefixDB);
			SQLiteDatabase database = pixel_db.getReadableDatabase();
			Cursor c = pixel_db.select(database, jed.getID()+"");	// select all pixels that belong to the selected picture 

			if (c.moveToFirst()) {
				do {
					// Each row is parsed into the engine's shared pixel list, which holds entries
					// of all documents, so the loop below filters by ID.
					BellaTraGlobalStatics.getEngine().getPixList().addPixels(c.getString(0));// String from Database
				} while (c.moveToNext());
			}
			// The cursor is closed before the helper and the database it reads from.
			c.close();
										
			pixel_db.close();
			database.close();

			for (int i = 0; i < BellaTraGlobalStatics.getEngine().getPixList().size(); i++) {	// finally run through all entries 
				JPixelEntry pe = BellaTraGlobalStatics.getEngine().getPixList().get(i);
				int PixID = pe.GetID();
				if (PixID == jed.getID()) {
					jed.addPixEntry(pe);				// add pixel to the document
				}
			}
		}
		// This is set even when jed is null, so an invalid SequenceNo leaves no active document.
		m_ActiveDocument = jed;
		if (jed != null) {
			jec.setBackground(jed.getColor());									// set background color	
			jec.changeBellaTraPixList(jed.getPixList());						// tell the canvas to use this list 
			BellaTraGlobalStatics.handleDisplayedDocument( jed );
			DocActMessage = jed.getName();
		}
		return DocActMessage;
	}

	/// <summary>
	/// activate first document of list
	/// </summary>
	/// <param name="jec">The Canvas to draw on</param>
	/// <returns>The name of the activated document or null</returns>
	public String activateFirstDoc(BellaTraCanvas jec, int Background) {
		String DocActMessage = null;
		// Returns null when the list is empty.
		if (getDocCount() > 0) {
			DocActMessage = activateDoc(jec, 0, Background);
		}
		return DocActMessage;
	}

	/// <summary>
	/// Transforms the text lines into List entries, one per line
	/// </summary>
	/// <param name="rawString">The incoming text pointer to the beginning of the list</param>
	/// <returns>number of lines read</returns>
	private int string2Doc(String rawString) {
		int rowCounter = 0;                                             // row counter
		int ID = 0;
		String Name = "";
		int xres = -1;
		int yres = -1;
		UUID guid = null;
		int background = 0;

		// Both CR and LF are delimiters and runs of them collapse, so blank lines never reach the
		// field parser.
		StringTokenizer lineTok = new StringTokenizer(rawString, "\r\n");
		StringBuffer sb = new StringBuffer();
		while (lineTok.hasMoreTokens()) {
			String line = lineTok.nextToken();
			sb.delete(0, sb.length());
			// StringTokenizer skips empty tokens, so a space before each ';' keeps field
			// positions. Example: "5;;3" becomes "5 ; ;3", giving tokens "5 ", " ", "3", which
			// trim to "5", "", "3".
			for (int p = 0; p < line.length(); p++) {					// convert all empty fields to fields with one space
				char c = line.charAt(p);		// get character
				if (c == ';') {
					sb.append(' ');
				}
				sb.append(c);
			}
			line = sb.toString();
			StringTokenizer fieldTok = new StringTokenizer(line, ";");
			int fieldCounter = 0;
			int SID = 0;
			guid = null;
			// Only the first seven fields are read; any further fields are ignored.
			while (fieldTok.hasMoreTokens() && fieldCounter < 7) {
				String field = fieldTok.nextToken().trim();
				switch (fieldCounter) {
				case  0:
					// Integer.parseInt throws NumberFormatException on a non-numeric field here
					// and below. It is not caught, so parsing stops and the exception leaves
					// string2Doc.
					ID = Integer.parseInt(field);
					break;
				case  1:	//Name	
					Name = "";
					try {
						// If CP1252 is unsupported, Name stays "" instead of the line failing.
						Name = URLDecoder.decode(field, "CP1252");
					} catch (UnsupportedEncodingException e) {
					}
					break;
				case  2:	//xres
					xres = Integer.parseInt(field);
					break;
				case  3:	//yres
					yres = Integer.parseInt(field);
					break;
				case  4:	//BackgroundColor
					int rgb = Integer.parseInt(field);
					background = BellaTraColorConvert.convertWindowsRGB(rgb);
					break;
				case  5:	//SuchTiefe
					// The level is capped at 7. Lines without this field get level 0, since SID is
					// reset per line.
					SID = Math.min(ISCSIDLEVELS.SID_LEVEL_SERVER_ADMIN, Integer.parseInt(field));
					break;
				case  6:	//GUID
					// The first and last characters are cut off, such as braces around the GUID,
					// and the rest is lowercased before parsing. Two or fewer characters mean no
					// GUID.
					if (field.length() > 2) {
						guid = UUID.fromString(field.substring(1, field.length() - 1).toLowerCase());
					} else {
						guid = null;
					}
					break;
				}
				fieldCounter++;
			}
			// A document needs at least ID, name, xres, yres and background. Shorter lines are
			// only counted.
			if (fieldCounter >= 5) {
				BellaTraDocument esdt = new BellaTraDocument(ID, Name, guid, xres, yres, background, SID);
				m_maxXres = Math.max(xres, m_maxXres);
				m_maxYres = Math.max(yres, m_maxYres);
				float newscale = 1;
				try {
					float newXScale = 1;
					// The scale fits the document to the surface without enlarging it. Example:
					// surface 800x480 and document 1600x1200 give 0.5 and 0.4, so 0.4 is used. A
					// zero resolution gives Infinity, which is clamped to 1.
					newXScale = (float)BellaTraGlobalStatics.getCanvas().m_surfaceSize.width / (float)xres;
					if( newXScale > 1 )
						newXScale = 1;
					float newYScale = 1;
					newYScale = (float)BellaTraGlobalStatics.getCanvas().m_surfaceSize.height / (float)yres;
					if( newYScale > 1 )
						newYScale = 1;
					newscale = Math.min(newYScale, newXScale );
				} catch (Exception ex) {}
				// setScale clamps the product to 0.5..5, so the 0.4 above is stored as 0.5.
				esdt.setScale(newscale);
				AddPicture(esdt);
			}
			rowCounter++;
		}
		return rowCounter;
	}

}
