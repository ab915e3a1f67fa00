/*
 * Holds one menu entry parsed from the server's menu data: an optional UUID, two decoded text
 * fields, two level numbers and a flag. It also carries itemNo, the entry's position, which
 * BellaTraMenuDocList assigns when it adds the entry.
 */
package RenviLia;

import java.util.UUID;

public class BellaTraMenuDoc 
{
	private UUID	guid;
	private String	MenuItem;
	private String	GalvoDor;
	private int 	TopLevel;
	private int 	SubLevel;
	private int 	Flag;
	/**
	 * Public so the list can set it; it stays 0 until the entry is added.
	 */
	public int		itemNo;
	
	public BellaTraMenuDoc(UUID guid, String MenuItem, String GalvoDor, int TopLevel, int SubLevel, int Flag) {
		this.guid 		= guid;
		this.MenuItem	= MenuItem;
		this.GalvoDor	= GalvoDor;
		this.TopLevel	= TopLevel;
		this.SubLevel	= SubLevel;
		this.Flag		= Flag;
		itemNo			= 0;
	}
	public UUID getGUID() {
		return guid;
	}
	public String getMenuItem() {
		return MenuItem;
	}
	public String getGalvoDor() {
		return GalvoDor;
	}
	public int getTopLevel() {
		return TopLevel;
	}
	public int getSubLevel() {
		return SubLevel;
	}
	public int getFlag() {
		return Flag;
	}
	public int getItemNo() {
		return itemNo;
	}
	@Override
	public String toString() {
		// Menu entries without a GUID are allowed
		return (guid != null ? guid.toString() : "")+'/'+MenuItem+'/'+GalvoDor;
	}
}
