/*
 * Holds one user account record: identity, login name, password, contact addresses, alert and
 * access levels, initial picture, domain and group list. The level setters cap values at an upper
 * bound. The level-text methods turn levels into labels through the language table reached via
 * BellaTraGlobalStatics, so the engine must be set there before they are called. A Changed flag is
 * kept apart from the data, and only setChanged alters it.
 */
package BellaTra;

import java.util.ArrayList;
import java.util.UUID;

public class BellaTraSIDDoc
//#############################################
{
	private UUID       guid;
	private String     Username;
	private String     Loginname;
	private String     Password;
	private String     Email;
	private String     SMS;
	private int        SIDlevel;
	private int 	   Emaillevel; 
	private int        SMSlevel;
	private UUID       InitialPictureId;
	private UUID       DomainId;
    /**
     * Stored as passed, so the constructor's caller and getGroupList share one list object.
     */
    ArrayList<SIDgroup> GroupList;
    
    private boolean Changed;

	public BellaTraSIDDoc(
			UUID guid, String Username, String Loginname, String Password, String Email, String SMS, UUID InitialPictureId, 
			int SIDlevel, int Emaillevel, int SMSlevel, UUID guidDomain, ArrayList<SIDgroup> GroupList
    )
	//=================================================================================================================================================
	{
		this.guid             = guid;
		this.Username         = Username;
		this.Loginname        = Loginname;
		this.Password         = Password;
		this.Email            = Email;
		this.SMS              = SMS;
		this.SIDlevel         = SIDlevel;
		this.Emaillevel       = Emaillevel;
		this.SMSlevel         = SMSlevel;
		this.InitialPictureId = InitialPictureId;
		this.DomainId         = guidDomain;
		this.GroupList        = GroupList;
		
        // A new record starts unchanged; none of the setters below sets this flag.
        this.Changed          = false;
	}
	
	public UUID getGUID()
	{
		return guid;
	}
	
	public UUID getDomainGUID()
//	===========================
	{
		return DomainId;
	}
	
    public boolean isChanged()
//	==========================
    {
    	return Changed;
    }
    
    public void setChanged(boolean Changed)
//	=======================================
    {
    	this.Changed = Changed;
    }

	public void setDomainGUID(UUID uuid)
//	====================================
	{
		DomainId = uuid;
	}

	public UUID getInitialPictureID()
//	=================================
	{
		return InitialPictureId;
	}

	public void setInitialPictureID(UUID uuid)
//	==========================================
	{
		InitialPictureId = uuid;
	}

	public String getUsername()
	{
		return Username;
	}

	public String getLoginname()
	{
		return Loginname;
	}

    public ArrayList<SIDgroup> getGroupList()
//  ===========================================
    {
    	// Returns the stored list itself, so changes made through it alter this record.
    	return GroupList;
    }

    public void setLoginname(String Loginname)
	//===================================
	{
		this.Loginname = Loginname;
	}

	public void setUsername(String Username)
	//===================================
	{
		this.Username = Username;
	}

    public String getPassword()
	//=========================
	{
		return Password;
	}

	public void setPassword(String Password)
	//======================
	{
		this.Password = Password;
	}

	public boolean checkPassword(String Password)
	//======================
	{
		// Exact, case-sensitive match, true only when compareTo returns 0.
		return (this.Password.compareTo(Password) == 0);
	}

	public String getEmail()
	//=======================
	{
		return Email;
	}
	
	public void setEmail(String Email)
	//================================
	{
		this.Email = Email;
	}

	public int getEmaillevel()
//	==========================
	{
		return Emaillevel;
	}

	public void setEmaillevel(int Emaillevel)
//	=========================================
	{
		// Capped at 10 but not floored: 12 becomes 10, while -3 stays -3.
		this.Emaillevel = Math.min(10, Emaillevel);
	}
	
	public String getEmaillevelText()
//	=================================
	{
		String result;
		
		// Level 0 shows the "None" entry; any other level shows the "Level" entry plus the number,
		// for example "Level 3" in the current language.
		switch (Emaillevel)
		{
			case 0: result = BellaTraGlobalStatics.getLangEntry("None"); break;
			default: result = BellaTraGlobalStatics.getLangEntry("Level") + " " + Emaillevel;
		}
		return result;
	}

	public String getSMS()
//	======================
	{
		return SMS;
	}

	public void setSMS(String SMS)
	//============================
	{
		this.SMS = SMS;
	}

	public int getSMSlevel()
//	======================
	{
		return SMSlevel;
	}

	public void setSMSlevel(int SMSlevel)
//	===============================================
	{
		// Same cap of 10 as the email level, with no lower bound.
		this.SMSlevel = Math.min(10, SMSlevel);
	}

	public String getSMSlevelText()
//	=================================
	{
		String result;
		
		switch (SMSlevel)
		{
			// Same labelling as getEmaillevelText, applied to the SMS level.
			case 0: result = BellaTraGlobalStatics.getLangEntry("None"); break;
			default: result = BellaTraGlobalStatics.getLangEntry("Level") + " " + SMSlevel;
		}
		return result;
	}

    public int getSIDlevel()
	//=======================
	{
		return SIDlevel;
	}
	
	public void setSIDlevel(int SIDlevel)
	//==========================
	{
		// Capped at the server-admin level; lower values, negatives included, are kept as given.
		this.SIDlevel = Math.min(ISCSIDLEVELS.SID_LEVEL_SERVER_ADMIN, SIDlevel);
	}
	
	public int getMaxSIDlevel()
//	====================================
	{
		// The same cap that setSIDlevel applies.
		return ISCSIDLEVELS.SID_LEVEL_SERVER_ADMIN;
	}

	public String getSIDlevelText(int level)
//	===========================================
	{
		String result;
		
		// Named levels get their own language entries; any other value falls back to the "Level"
		// entry and the number.
		switch (level)
		{
			case ISCSIDLEVELS.SID_LEVEL_NONE: result = BellaTraGlobalStatics.getLangEntry("Lowest"); break;
			case ISCSIDLEVELS.SID_LEVEL_SUPER_USER: result = BellaTraGlobalStatics.getLangEntry("Super User"); break;
			case ISCSIDLEVELS.SID_LEVEL_DOMAIN_ADMIN: result = BellaTraGlobalStatics.getLangEntry("Domain Admin"); break;
			case ISCSIDLEVELS.SID_LEVEL_SERVER_ADMIN: result = BellaTraGlobalStatics.getLangEntry("Server Admin"); break;
			default: result = BellaTraGlobalStatics.getLangEntry("Level") + " " + level;
		}
		return result;
	}

	public String getSIDlevelText()
//	=================================
	{
		// Labels this record's own level.
		return getSIDlevelText(SIDlevel);
	}

}
