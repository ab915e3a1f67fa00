/*
 * Supplies the Danish display strings that JLanguage uses when the language code is "da". Each row
 * pairs a key, the English text the program asks for, with the Danish text shown. The rows are
 * grouped into buttons and labels, trend curve dialog controls, and messages.
 */
package Language;

import java.util.ListResourceBundle;

/* -------------------------------------------------------------------------------
 * This version is for the Danish language (da)
 * -------------------------------------------------------------------------------
 */

class daResources extends ListResourceBundle 
{
	
	/**
	 * ListResourceBundle calls this to build its lookup table and answers getString from that
	 * table, so each row must be a two-element pair of a String key and its value.
	 */
	@Override
	protected Object[][] getContents() 
	{
		// Keys must match enResources exactly, case and spacing included, because JLanguage passes
		// the same key to whichever bundle is active. A key absent here reaches the screen
		// untranslated and is logged to the per-user translate file. Values follow the meaning on
		// screen rather than the key's wording, e.g. "Translate" becomes "Forskyd" and
		// "Nightlowering" becomes "Ønsket sænkning". So adding a key means adding it to both
		// files, with a value chosen for that context.
		return new Object[][] {
				
	// Button strings	
			
			 {"About", 					"Om"}
			,{"Acknowledge", 			"Kvitter"}
			,{"Activate alarmlist",		"Aktivér alarmlisten"}
			,{"Activate document",		"Aktivér dokument"}
			,{"Activate eventlist",		"Aktivér hændelseslisten"}
			,{"Administrator",			"Administrator"}
			,{"Alarm Reset",			"Nulstil alarm"}
			,{"Alarm",					"Alarm"}
			,{"AlarmLog",				"Alarmer"}
			,{"Alarms",					"Alarmer"}
			,{"Automatic",				"Automatisk"}
			,{"Cancel",					"Afbryd"}
			,{"Close",					"Luk"}		
			,{"Configuration",			"Konfiguration"}
			,{"Cycle Time",				"Cyklus tid"}
			,{"Description",			"Beskrivelse"}
			,{"Display setup",			"Skærmopsætning"}
			,{"Document menu, list of possible documents", "Dokument menu, liste over mulige dokumenter"}
			,{"Documents",				"Dokumenter"}
			,{"Domain Admin",			"Domain Admin"}
			,{"e-mail address",			"e-mail adresse"}
			,{"Email level",			"Email niveau"}
			,{"Error",					"Fejl"}
			,{"EventLog",				"Hændelser"}
			,{"Events",					"Hændelser"}
			,{"Fulllowering",			"Fuld sænkning"}
			,{"Groupname",				"Gruppenavn"}
			,{"Increment",				"Ændring"}
			,{"Info",					"Info"}
			,{"Initial startdelay",		"Start forsinkelse"}
			,{"Invalid password",		"Ugyldigt password"}
			,{"Layout",					"Layout"}
			,{"Level",					"Niveau"}
			,{"Load Layout",			"Indløs Layout"}
			,{"Logged",					"Logget"}
			,{"Login name",				"Login navn"}
			,{"Login",					"Log på"}
			,{"LoweringOff",			"Sænkning passiv"}
			,{"Lowest",					"Lavest"}
			,{"Member",					"Medlem"}
			,{"Menu",  					"Menu"}
			,{"Nightlowering",			"Ønsket sænkning"}
			,{"No Data",				"Ingen Data"}
			,{"None",					"Ingen"}
			,{"Not Configured",			"Ej konfigureret"}
			,{"Notify",					"Notificer"}
			,{"Ok",						"OK"}
			,{"Print",					"Udskriv"}
			,{"Printing error",			"Udskrifts fejl"}
			,{"Save Layout",			"Gem Layout"}
			,{"Seconds",				"sekunder"}
			,{"Sensor error",			"Følerfejl"}	
			,{"Server Admin",			"Server Admin"}
			,{"Setup",					"Opsætning"}
			,{"SID level",				"SID niveau"}	
			,{"SMS level",				"SMS niveau"}	
			,{"SMS number",				"SMS nummer"}
			,{"State",					"Tilstand"}
			,{"Super User",				"Super Bruger"}
			,{"Time",					"Tid"}
			,{"Translate",				"Forskyd"}
			,{"Trend Curves",			"Trendkurver"}
			,{"Update",					"Opdatér"}
			,{"User name",				"Brugernavn"}
			,{"User properties",		"Brugeregenskaber"}
			,{"User selected",			"Bruger valgt"}
			,{"User setup",				"Brugeropsætning"}
			,{"Users and security",		"Brugere og opsætning"}
			,{"Value",					"Værdi"}
			,{"Variable",				"Variabel"}
			,{"Version",				"Version"}
			,{"Y Limits",				"Y grænser"}
			
			// Trend curve dialog control strings
			,{"Trend Curve Manager",	"Trendkurve Håndtering"}
			,{"Name",					"Navn"}
			,{"Create a copy",			"Kopier"}
			,{"Create new",             "Opret ny"}
			,{"New Plot",				"Nyt Plot"}
			,{"Filter",					"Filter"}
			,{"Edit",					"Ret"}
			,{"Create",					"Opret"}
			,{"Add",					"Tilføj"}
			,{"Color",					"Farve"}
			,{"Dash/Dot line",			"Dash/Dot linie"}
			,{"Dashed line",			"Dashed linie"}
			,{"Delete",					"Slet"}
			,{"Display Time Range",		"Visningstidsområde"}
			,{"Dotted line",			"Dotted linie"}
			,{"Group",					"Gruppe"}
			,{"Line Type",				"Linietype"}
			,{"Line",					"Linie"}
			,{"Lower Limit",			"Nedre grænse"}
			,{"Pick a Color",			"Vælg farve"}
			,{"Save",					"Gem"}
			,{"Trend Curve Edit",		"Trendkurve opsætning"}
			,{"Upper Limit",			"Øvre grænse"}

			// Message strings
			
			,{"Show graph",				"Vis trendkurve"}
			,{"Your browser doesn't allow access to the printer", "Din browser tillader ikke adgang til printeren"}
			,{"No pictures available for this user - terminating", "Ingen billeder tilgængelig for denne bruger - afslutter"}
			,{"Configuration error",	"Konfiguration fejl"}
			,{"Could not read database from server - terminating", "Kan ikke læse databasen fra serveren - afslutter"}
			,{"Server connect error",	"Server forbindelses fejl"}
			
		};
	}
}
