/*
 * Supplies the English display strings that JLanguage uses for every language code other than
 * "da". Each row pairs a key with the text shown, in the same three groups as the Danish bundle.
 */
package Language;

import java.util.ListResourceBundle;

/* -------------------------------------------------------------------------------
 * This version is for the English language (en)
 * -------------------------------------------------------------------------------
 */
class enResources extends ListResourceBundle 
{
	/**
	 * ListResourceBundle builds its lookup table from these rows and answers getString from it, so
	 * each row is a pair of a String key and its value.
	 */
	@Override
	protected Object[][] getContents() 
	{
		// Most values repeat their key, but keys are identifiers and some differ from what is
		// shown. For example, "AlarmLog" shows "Alarm Log", "LoweringOff" shows "Lowering
		// inactive", "Seconds" shows lower-case "seconds" and "Show graph" shows "Show
		// Trendcurve". To change English wording, edit the value and leave the key, because
		// callers and daResources use the key. A key missing here is returned as is and logged by
		// JLanguage.
		return new Object[][] {
				
	// Button strings	
			
			 {"About", 					"About"}
			,{"Acknowledge", 			"Acknowledge"}
			,{"Activate alarmlist",		"Activate alarmlist"}
			,{"Activate document",		"Activate document"}
			,{"Activate eventlist",		"Activate eventlist"}
			,{"Administrator",			"Administrator"}
			,{"Alarm Reset",			"Alarm Reset"}
			,{"Alarm",					"Alarm"}
			,{"AlarmLog",				"Alarm Log"}
			,{"Alarms",					"Alarms"}
			,{"Automatic",				"Automatic"}
			,{"Cancel",					"Cancel"}
			,{"Close",					"Close"}		
			,{"Configuration",			"Configuration"}
			,{"Cycle Time",				"Cycle Time"}
			,{"Description",			"Description"}
			,{"Display setup",			"Display setup"}
			,{"Document menu, list of possible documents", "Document menu, list of possible documents"}
			,{"Documents",				"Documents"}
			,{"Domain Admin",			"Domain Admin"}
			,{"e-mail address",			"e-mail address"}
			,{"Email level",			"Email level"}
			,{"Error",					"Error"}
			,{"EventLog",				"Event Log"}
			,{"Events",					"Events"}
			,{"Fulllowering",			"Full lowering"}
			,{"Groupname",				"Groupname"}
			,{"Increment",				"Increment"}
			,{"Info",					"Info"}
			,{"Initial startdelay",		"Initial startdelay"}
			,{"Invalid password",		"Invalid password"}
			,{"Layout",					"Layout"}
			,{"Level",					"Level"}
			,{"Load Layout",			"Load Layout"}
			,{"Logged",					"Logged"}
			,{"Login name",				"Login name"}
			,{"Login",					"Login"}
			,{"LoweringOff",			"Lowering inactive"}
			,{"Lowest",					"Lowest"}
			,{"Member",					"Member"}
			,{"Menu",  					"Menu"}
			,{"Nightlowering",			"Desired lowering"}
			,{"No Data",				"No Data"}
			,{"None",					"None"}
			,{"Not Configured",			"Not Configured"}
			,{"Notify",					"Notify"}
			,{"Ok",						"Ok"}
			,{"Print",					"Print"}
			,{"Printing error",			"Printing error"}
			,{"Save Layout",			"Save Layout"}
			,{"Seconds",				"seconds"}
			,{"Sensor error",			"Sensor error"}	
			,{"Server Admin",			"Server Admin"}
			,{"Setup",					"Setup"}
			,{"SID level",				"SID level"}	
			,{"SMS level",				"SMS level"}	
			,{"SMS number",				"SMS number"}
			,{"State",					"State"}
			,{"Super User",				"Super User"}
			,{"Time",					"Time"}
			,{"Translate",				"Translate"}
			,{"Trend Curves",			"Trend Curves"}
			,{"Update",					"Update"}
			,{"User name",				"User name"}
			,{"User properties",		"User properties"}
			,{"User selected",			"User selected"}
			,{"User setup",				"User setup"}
			,{"Users and security",		"Users and security"}
			,{"Value",					"Value"}
			,{"Variable",				"Variable"}
			,{"Version",				"Version"}
			,{"Y Limits",				"Y Limits"}
			
			// Trend curve dialog control strings
			
			,{"Trend Curve Manager",	"Trend Curve Manager"}
			,{"Name",					"Name"}
			,{"Create a copy",			"Create a copy"}
			,{"Create new",             "Create new"}
			,{"New Plot",				"New Plot"}
			,{"Filter",					"Filter"}
			,{"Edit",					"Edit"}
			,{"Create",					"Create"}
			,{"Add",					"Add"}
			,{"Color",					"Color"}
			,{"Dash/Dot line",			"Dash/Dot line"}
			,{"Dashed line",			"Dashed line"}
			,{"Delete",					"Delete"}
			,{"Display Time Range",		"Display Time Range"}
			,{"Dotted line",			"Dotted line"}
			,{"Group",					"Group"}
			,{"Line Type",				"Line Type"}
			,{"Line",					"Line"}
			,{"Lower Limit",			"Lower Limit"}
			,{"Pick a Color",			"Pick a Color"}
			,{"Save",					"Save"}
			,{"Trend Curve Edit",		"Trend Curve Edit"}
			,{"Upper Limit",			"Upper Limit"}

			// Dialog strings
			
			,{"Show graph",				"Show Trendcurve"}
			,{"Your browser doesn't allow access to the printer",		 "Your browser doesn't allow access to the printer"}
			,{"No pictures available for this user - terminating",		 "No pictures available for this user - terminating"}
			,{"Configuration error",									 "Configuration error"}
			,{"Could not read database from server - terminating",		 "Could not read database from server - terminating"}
			,{"Server connect error",									 "Server connect error"}
													
		};
	}
}
