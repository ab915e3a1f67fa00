package BellaTra;

import Miscellaneous.Rectangle;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.UUID;

/// <summary>
/// One document with its items
/// </summary>
public class BellaTraDocument {
	private int m_DocId;
	private String m_DocName;
	private UUID m_DocGUID;
	private int m_xRes;
	private int m_yRes;
	private int m_DocBackgroundColor;   // Backgroundcolor from picture coordinates
	private ArrayList<JPixelEntry> m_pixList;     // List with all pixels belonging to the document
	private int m_xMax;
	private int m_yMax;
	private int m_iLevel;
	private float m_Scale;
	private PointF m_Viewpoint;

	/// <summary>
	/// Initialisation
	/// </summary>
	/// <param name="DocId">ID of document</param>
	/// <param name="DocName">Name of document</param>
	/// <param name="DocGUID">GUID of document</param>
	/// <param name="xRes">Resolution of document in X</param>
	/// <param name="yRes">Resolution of document in Y</param>
	/// <param name="DocBackgroundColor">The background color for this document</param>
	/// <param name="Level">The level of this document</param>
	public BellaTraDocument(int DocId, String DocName, UUID DocGUID, int xRes, int yRes, int DocBackgroundColor, int Level) {
		m_DocId = DocId;
		m_DocName = DocName;
		m_DocGUID = DocGUID;
		m_xRes = xRes;
		m_yRes = yRes;
		m_DocBackgroundColor = DocBackgroundColor;
		m_pixList = new ArrayList<JPixelEntry>();
		// Extents start at 1, so getxMax and getyMax are at least 1 even for a document without
		// pixels.
		m_xMax = 1;
		m_yMax = 1;
		m_iLevel = Level;
		m_Scale = 1.0f;
		m_Viewpoint = new PointF(0, 0);
	}

	/// <summary>
	/// returns the id of the document
	/// </summary>
	public int getID() {
		return m_DocId;
	}

	/// <summary>
	/// returns the name of the document
	/// </summary>
	public String getName() {
		return m_DocName;
	}

	/// <summary>
	/// returns the GUID of the document
	/// </summary>
	public UUID getGUID() {
		return m_DocGUID;
	}

	/// <summary>
	/// returns the horizontal resolution of the document as set in the settings
	/// </summary>
	public int getxRes() {
		return m_xRes;
	}

	/// <summary>
	/// returns the vertical resolution of the document as set in the settings
	/// </summary>
	public int getyRes() {
		return m_yRes;
	}

	/// <summary>
	/// returns the level of the document as set in the settings
	/// </summary>
	public int getLevel() {
		return m_iLevel;
	}

	/// <summary>
	/// returns the background-color of the document as set in the settings converted from Windows RGB to Android RGB
	/// </summary>
	public int getColor() {
		return m_DocBackgroundColor;
	}

	/// <summary>
	/// add another pixel to the document from parsing the pixel list
	/// </summary>
	/// <param name="pe">The entry to add</param>
	public void addPixEntry(JPixelEntry pe) {
		// The extent grows to the right and bottom edge of each entry's highlight rectangle and
		// never shrinks. Example: x 10 with width 30 raises m_xMax to at least 40.
		m_pixList.add(pe);
		Rectangle rect = pe.getHighLightRectangle();
		m_xMax = Math.max(m_xMax, rect.x + rect.width);
		m_yMax = Math.max(m_yMax, rect.y + rect.height);
	}

	/// <summary>
	/// returns the list of the pixels of the document
	/// </summary>
	public ArrayList<JPixelEntry> getPixList() {
		// Returns the internal list, not a copy. BellaTraDocList tests it for emptiness and hands it
		// to the canvas, so changes made there affect this document.
		return m_pixList;
	}

	/// <summary>
	/// gets the maximum of the calculated drawing range of the pixels in horizontal direction
	/// </summary>
	/// <returns>The maximum of the drawing range of the pixels</returns>
	public int getxMax() {
		return m_xMax;
	}

	/// <summary>
	/// gets the maximum of the calculated drawing range of the pixels in vertical direction
	/// </summary>
	/// <returns>The maximum of the drawing range of the pixels</returns>
	public int getyMax() {
		return m_yMax;
	}

	// get scale factor for the document
	public float getScale() {
		return m_Scale;
	}

	// set new scale factor for document
	public void setScale(float newScale) {
		// The factor is relative: it multiplies the current scale, and the result is kept within
		// 0.5..5. Example: 4 * 2 = 8 is stored as 5, and 1 * 0.4 is stored as 0.5.
		m_Scale = Math.max(0.5f, Math.min(m_Scale * newScale, 5f));
	}

	// get the viewport
	public PointF getViewpoint() {
		// Returns the live PointF, so changing it moves this document's viewpoint.
		return m_Viewpoint;
	}

	public void moveViewpoint(float dx, float dy) {
		// Shifts by offsets, while the set methods below replace one coordinate.
		m_Viewpoint.x += dx;
		m_Viewpoint.y += dy;
	}

	public void setViewpointX(float x) {
		m_Viewpoint.x = x;
	}

	public void setViewpointY(float y) {
		m_Viewpoint.y = y;
	}

	@Override
	public String toString() {
		return m_DocName.trim();
	}

}
