/*
 * Turns a numeric process value into display text according to a unit specification string. It
 * also reports, through two static fields, how many choices or which special kind that text
 * belongs to. A "|"-separated specification picks an option by index. Otherwise the unit is looked
 * up in the engine's unit document list, then in built-in tables keyed by unit name, and finally
 * used as a String.format pattern for the value before a dot cleanup. Date and clock ranges are
 * packed into the integer and fractional digits of one double and unpacked here. Both static
 * fields are reset at the start of each call and set on its way out, so a caller must read them
 * right after the call and before any other call.
 */
package GalvoDor;

import BellaTra.BellaTraGlobalStatics;

import java.text.DecimalFormat;
import java.util.IllegalFormatException;

/**
 * All members are static, so the two result fields are shared by every caller of
 * GetVariableRepresentation.
 */
public class BellaTraGalvoDor {
	/**
	 * Number of selectable texts for the unit of the last call, e.g. 3 for "A|B|C"; negative codes
	 * mark special kinds such as timers or date and clock ranges, and for CASCADE and week-timer
	 * codes it grows with the value.
	 */
	public static int TextCount=0;
	/**
	 * Kind of the last unit: the option count for pipe lists and unit documents, or a negative
	 * code set by some paths (-1 and -7 date ranges, -2 clock ranges, -3 to -6 timers, -10 week
	 * timers, -30); paths that never assign it leave whatever value the call reached them with.
	 */
	public static int VarType=0;

	/**
	 * Returns at the first source that yields text, so later sources are never consulted:
	 * ("Off|On", 1.0) gives "On" with both counts 2. A null szUnit throws NullPointerException at
	 * the first indexOf.
	 */
	public static String GetVariableRepresentation(String szUnit,double value) {
		boolean found=false;
		// Variabel konvertering
		int d=(int)(0.1d + value);
		String szTmp = "";
		TextCount=0;
		VarType=0;

		if(szUnit.indexOf("|")!=-1){
			// direkte string
			String[] UnitCopy = szUnit.split("\\|");
			VarType=TextCount=UnitCopy.length;
			if(d < TextCount && d >=0) {
				szTmp = UnitCopy[d];
			}
		} else {
			BellaTraUnitDocList jeudl;
			// A missing list or an unknown unit name leaves szTmp empty, which sends the call on
			// to the built-in tables below.
			jeudl=BellaTraGlobalStatics.getEngine().getUnitList();
			if(jeudl!=null) {
				BellaTraUnitDoc jeud;
				jeud=jeudl.findDoc(szUnit);
				if(jeud!=null) {
					// The document's count decides the handling: the negative codes below mark
					// packed formats, and any other count lets the value index the texts directly.
					VarType = TextCount = jeud.getCount();
					// Pads every printed part to two digits, so 5 prints as "05".
					DecimalFormat f = new DecimalFormat();
				    f.setMinimumIntegerDigits(2);
					switch (VarType) {
					// Clock range: the integer part is the start as hour*100+minute and the four
					// fractional digits are the end. For 930.1745, 10000.0001 * value truncates to
					// 9301745 and mod 10000 gives 1745. The small extra factor keeps a product
					// that lands just below a whole number from truncating one too low. Both parts
					// 2400 gives text 0; a start of 0 with an end of at least 2359 gives text 1.
					case -2:
						int l = (int) (value);
						int h = (int) (10000.0001d * value) % 10000;
						if (h == 2400 && l == 2400) {
							szTmp = jeud.getText(0);
						} else if (l == 0 && h >= 2359) {
							szTmp = jeud.getText(1);
						} else {
							// Each half prints its hours before its minutes, each padded to two
							// digits: 930.1745 gives "09:30 til 17:45".
							szTmp = f.format((int) value / 100) + ":" +f.format((int) value % 100) + " til " +f.format((int) (100.000001d * value) % 100) + ":" +f.format((int) (10000.000001d * value) % 100);
						}
						return szTmp;
					// Date range: each half holds month*100+day and is printed day first. For
					// 315.1224 the integer gives 15 and 3, the fractional digits give 24 and 12,
					// so the result is "15/03 <text 1> 24/12 (DD/MM)"; zero in both halves gives
					// text 0.
					case -7:
					case -1:
						l = (int) (value);
						h = (int) (10000.0001d * value) % 10000;
						if (h == 0 && l == 0) {
							szTmp = jeud.getText(0);
						} else {
							szTmp = f.format((int) value % 100) + "/" +f.format((int) value / 100) + " " + jeud.getText(1)  + " " + f.format((int) (10000.000001d * value) % 100) + "/" + f.format((int) (100.000001d * value) % 100) + " (DD/MM)";
						}
						return szTmp;
					// Week-timer code with TextCount = d - 6. Up to d = 3 the text at index d is
					// shown as it is. Above 3, text 4 becomes the format pattern and value becomes
					// d - 9, so d = 12 formats 3 through text 4 with TextCount 6. found=false
					// routes it through the formatting step at the end.
					case -10:
						TextCount = d + 3 -10 + 1;
						if (d > 3) {
							szTmp = jeud.getText(4);
							szUnit = szTmp;
							value = d - 10 + 1;
							found=false;
						} else {
							szTmp = jeud.getText(d);
							found=true;
						}
						break;
					// A value above 0 uses text 1 as the format pattern for the unchanged value,
					// with TextCount d + 1; a value of 0 shows text 0 directly.
					case -11:
						if (d > 0) {
							szTmp = jeud.getText(1);
							szUnit = szTmp;
							TextCount = d+ 1;
							found=false;
						} else {
							szTmp = jeud.getText(d);
							found=true;
						}
						break;
					default:
						// Any other count lets the rounded value index the document's texts, and
						// found=true keeps the result out of the formatting step.
						szTmp = jeud.getText(d);
						found=true;
					}
				}
			}

			// Empty text here means no document, or no document text for this value. The unit name
			// is then compared, ignoring case, against built-in tables. Each table returns at once
			// with TextCount set to its number of states; a value outside a table gives "" with
			// the count still set.
			if(szTmp.length()==0){
				// These four units share the same five states.
				if (szUnit.equalsIgnoreCase("BLOWER") || szUnit.equalsIgnoreCase("BYPASS") || szUnit.equalsIgnoreCase("ROTOR")  || szUnit.equalsIgnoreCase("CIRC")) {
					switch (d) {
					case 0:
						szTmp = "Auto Stop";
						break;
					case 1:
						szTmp = "Auto Start";
						break;
					case 2:
						szTmp = "Manuel Stop";
						break;
					case 3:
						szTmp = "Manuel Start";
						break;
					case 4:
						szTmp = "Fejl";
						break;
					}
					TextCount = 5;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("BURGLARALARM")) {
					switch (d) {
					case 0:
						szTmp = "Frakoblet";
						break;
					case 1:
						szTmp = "Tilkoblet";
						break;
					case 2:
						szTmp = "Tyverialarm";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("ZONE")) {
					switch (d) {
					case 0:
						szTmp = "Alarm";
						break;
					case 1:
						szTmp = "Normal";
						break;
					case 2:
						szTmp = "Sabotage (Kreds brudt)";
						break;
					case 3:
						szTmp = "Sabotage (Fremmed strømkilde ?)";
						break;
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("ZONEWATCH")) {
					switch (d) {
					case 0:
						szTmp = "Normal";
						break;
					case 1:
						szTmp = "Alarm";
						break;
					case 2:
						szTmp = "Sabotage";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("DIZONE")) {
					switch (d) {
					case 0:
						szTmp = "Alarm";
						break;
					case 1:
						szTmp = "Normal";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("SABOTAGE")) {
					switch (d) {
					case 0:
						szTmp = "Sabotage";
						break;
					case 1:
						szTmp = "Ok";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("KEYBOX")) {
					switch (d) {
					case 0:
						szTmp = "Tilkoblet";
						break;
					case 1:
						szTmp = "Frakoblet";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("TIMER")) {
					switch (d) {
					case 0:
						szTmp = "Slukket";
						break;
					case 1:
						szTmp = "Tændt";
						break;
					}
					// TIMER, TWEEK_, TSPCDAY_ and THOLIDAY_ show the same two texts but each
					// writes its own negative code to both fields so callers can tell them apart;
					// the last three match only a name prefix.
					TextCount = -3;
					VarType = -3;
					return szTmp;
				} else if (szUnit.regionMatches(true, 0, "TWEEK_", 0,6)) {
					switch (d) {
					case 0:
						szTmp = "Slukket";
						break;
					case 1:
						szTmp = "Tændt";
						break;
					}
					TextCount = -4;
					VarType = -4;
					return szTmp;
				} else if (szUnit.regionMatches(true, 0, "TSPCDAY_", 0,8)) { // TSPCDAY_01 , TSPCDAY_03
					switch (d) {
					case 0:
						szTmp = "Slukket";
						break;
					case 1:
						szTmp = "Tændt";
						break;
					}
					TextCount = -5;
					VarType = -5;
					return szTmp;
				} else if (szUnit.regionMatches(true, 0, "THOLIDAY_", 0,9)) {
					switch (d) {
					case 0:
						szTmp = "Slukket";
						break;
					case 1:
						szTmp = "Tændt";
						break;
					}
					TextCount = -6;
					VarType = -6;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("TBLOCK")) {
					switch (d) {
					case 0:
						szTmp = "Slukket";
						break;
					case 1:
						szTmp = "Ferie";
						break;
					case 2:
						szTmp = "Specielle dage";
						break;
					case 3:
						szTmp = "Forlænget drift";
						break;
					default:
						szTmp = "Ugetimer [" + (d - 10 + 1) + "]";
					}
					TextCount = d + 3 -10 + 1;
					VarType = -10;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("FRATIL")) {
					switch (d) {
					case 0:
						szTmp = "Fra";
						break;
					case 1:
						szTmp = "Til";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("FEJLOK")) {
					switch (d) {
					case 0:
						szTmp = "Fejl";
						break;
					case 1:
						szTmp = "Ok";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("OVERRIDE")) {
					switch (d) {
					case 0:
						szTmp = "Auto";
						break;
					case 1:
						szTmp = "Stoppet";
						break;
					case 2:
						szTmp = "Startet";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("RETURNLIMIT")) {
					switch (d) {
					case 0:
						szTmp = "Normal";
						break;
					case 1:
						szTmp = "Returbegrænsning";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("VENT") || szUnit.equalsIgnoreCase("HEATER") || szUnit.equalsIgnoreCase("HEATEREX")) {
					switch (d) {
					case 0:
						szTmp = "Stop";
						break;
					case 1:
						szTmp = "Manual";
						break;
					case 2:
						szTmp = "Auto Start";
						break;
					case 3:
						szTmp = "Auto Timerstop";
						break;
					case 4:
						szTmp = "Auto Tvangsstop";
						break;
					case 5:
						szTmp = "Auto Tvangsstart";
						break;
					case 6:
						szTmp = "Spjæld åbningsfejl";
						break;
					case 7:
						szTmp = "Frost Alarm";
						break;
					case 8:
						szTmp = "Brand Alarm";
						break;
					}
					TextCount = 9;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("PID") || szUnit.equalsIgnoreCase("ANALOGPID") || szUnit.equalsIgnoreCase("TPPID")) {
					switch (d) {
					case 0:
						szTmp = "Auto Lukker";
						break;
					case 1:
						szTmp = "Auto Passiv";
						break;
					case 2:
						szTmp = "Auto Åbner";
						break;
					case 3:
						szTmp = "Manual Lukker";
						break;
					case 4:
						szTmp = "Manual Passiv";
						break;
					case 5:
						szTmp = "Manual Åbner";
						break;
					}
					TextCount = 6;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("AUTO")) {
					switch (d) {
					case 0:
						szTmp = "Stoppet";
						break;
					case 1:
						szTmp = "Normal";
						break;
					case 2:
						szTmp = "Frost";
						break;
					case 3:
						szTmp = "Brand";
						break;
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("MANUAL")) {
					switch (d) {
					case 0:
						szTmp = "Auto";
						break;
					case 1:
						szTmp = "Passiv";
						break;
					case 2:
						szTmp = "Luk/Stop";
						break;
					case 3:
						szTmp = "Åben/Start";
						break;
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("FROST")) {
					switch (d) {
					case 0:
						szTmp = "Frost";
						break;
					case 1:
						szTmp = "Ok";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("FIRE")) {
					switch (d) {
					case 0:
						szTmp = "Brand";
						break;
					case 1:
						szTmp = "Ok";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("VALVE")) {
					switch (d) {
					case 0:
						szTmp = "Lukket";
						break;
					case 1:
						szTmp = "Åbent";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("WINDOW")) {
					switch (d) {
					case 0:
						szTmp = "Åbent";
						break;
					case 1:
						szTmp = "Lukket";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("STOPLOWHIGH")) {
					switch (d) {
					case 0:
						szTmp = "Stop";
						break;
					case 1:
						szTmp = "Lav";
						break;
					case 2:
						szTmp = "Høj";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("CAMERA")) {
					switch (d) {
					case 0:
						szTmp = "Stop";
						break;
					case 1:
						szTmp = "Recording: Test";
						break;
					case 2:
						szTmp = "Recording: Alarm";
						break;
					case 3:
						szTmp = "Recording: Sabotage";
						break;
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("RAMP")) {
					switch (d) {
					case 0:
						szTmp = "Passiv";
						break;
					case 1:
						szTmp = "Ramper ned";
						break;
					case 2:
						szTmp = "Ramper op";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("LIMIT")) {
					switch (d) {
					case 0:
						szTmp = "Passiv";
						break;
					case 1:
						szTmp = "Aktiv";
						break;
					case 2:
						szTmp = "Slukket";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("INLETEX")) {
					switch (d) {
					case 0:
						szTmp = "Normal";
						break;
					case 1:
						szTmp = "Natsænkning";
						break;
					case 2:
						szTmp = "Begrænset natsænkning";
						break;
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("INLETEXGRAPH")) {
					switch (d) {
					case 0:
						szTmp = "Normal";
						break;
					case 1:
						szTmp = "Natsænkning";
						break;
					case 2:
						szTmp = "Begrænset natsænkning";
						break;
					}
					// Same texts as INLETEX, but both fields report the distinct kind -30.
					TextCount = -30;
					VarType = -30;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("HOTWATER")) {
					switch (d) {
					case 0:
						szTmp = "Stoppet";
						break;
					case 1:
						szTmp = "Dagdrift";
						break;
					case 2:
						szTmp = "Natdrift";
						break;
					case 3:
						szTmp = "Legionella kørsel";
						break;
					case 4:
						szTmp = "Frost kørsel";
						break;
					}
					TextCount = 5;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("LEGIONELLA")) {
					switch (d) {
					case 0:
						szTmp = "Fra";
						break;
					case 1:
						szTmp = "Søndag";
						break;
					case 2:
						szTmp = "Mandag";
						break;
					case 3:
						szTmp = "Tirsdag";
						break;
					case 4:
						szTmp = "Onsdag";
						break;
					case 5:
						szTmp = "Torsdag";
						break;
					case 6:
						szTmp = "Fredag";
						break;
					case 7:
						szTmp = "Lørdag";
						break;
					case 8:
						szTmp = "Hver nat";
						break;
					}
					TextCount = 9;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("AUTOHEAT")) {
					switch (d) {
					case 0:
						szTmp = "Auto";
						break;
					case 1:
						szTmp = "Vinter drift";
						break;
					case 2:
						szTmp = "Tvangsstart";
						break;
					case 3:
						szTmp = "Tvangsstop";
						break;
					case 4:
						szTmp = "Slukket/dag";
						break;
					case 5:
						szTmp = "Slukket/nat";
						break;
					}
					TextCount = 6;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("NVROOM")) {
					switch (d) {
					case 0:
						szTmp = "Auto";
						break;
					case 1:
						szTmp = "Manuel";
						break;
					case 2:
						szTmp = "Udluftning";
						break;
					case 3:
						szTmp = "Aflåst";
						break;
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("RAIN")) {
					switch (d) {
					case 0:
						szTmp = "Tørt";
						break;
					case 1:
						szTmp = "Regn";
						break;
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("CASCADE")) {
					switch (d) {
					case 0:
						szTmp = "Fuldt lukket";
						break;
					default:
						szTmp = "Ventil styres [" + d + "]";
					}
					TextCount = d + 1;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("SOLARHEATER")) {
					switch (d) {
					case 0:
						szTmp = "Stop";
						break;
					case 1:
						szTmp = "Autostart";
						break;
					case 2:
						szTmp = "Autostop";
						break;
					case 3:
						szTmp = "Start/høj beholder temperatur";
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("SOLARINF")) {
					switch (d) {
					case 0:
						szTmp = "Ingen";
						break;
					case 1:
						szTmp = "Aktiv";
						break;
					case 2:
						szTmp = "Begrænset";
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("WINDINF")) {
					switch (d) {
					case 0:
						szTmp = "Ingen";
						break;
					case 1:
						szTmp = "Aktiv";
						break;
					case 2:
						szTmp = "Begrænset";
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("ROOMINF")) {
					switch (d) {
					case 0:
						szTmp = "Ingen";
						break;
					case 1:
						szTmp = "Aktiv";
						break;
					case 2:
						szTmp = "Begrænset (op)";
						break;
					case 3:
						szTmp = "Begrænset (ned)";
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("OPTIMIZER")) {
					switch (d) {
					case 0:
						szTmp = "Fra";
						break;
					case 1:
						szTmp = "Varmer op";
						break;
					case 2:
						szTmp = "Til";
						break;
					case 3:
						szTmp = "Køler ned";
					}
					TextCount = 4;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("DAHLANDER")) {
					switch (d) {
					case 0:
						szTmp = "Auto Stop";
						break;
					case 1:
						szTmp = "Auto Lav";
						break;
					case 2:
						szTmp = "Auto Høj";
						break;
					case 3:
						szTmp = "Manuel Stop";
						break;
					case 4:
						szTmp = "Manuel Lav";
						break;
					case 5:
						szTmp = "Manuel Høj";
						break;
					case 6:
						szTmp = "Fejl";
					}
					TextCount = 7;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("LOWHIGH")) {
					switch (d) {
					case 0:
						szTmp = "Lav";
						break;
					case 1:
						szTmp = "Høj";
					}
					TextCount = 2;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("LEAKCHECK")) {
					switch (d) {
					case 0:
						szTmp = "Ok";
						break;
					case 1:
						szTmp = "For højt minimumsforbrug";
						break;
					case 2:
						szTmp = "For højt forbrug";
					}
					TextCount = 3;
					return szTmp;
				} else if (szUnit.equalsIgnoreCase("EXHAUST")) {
					switch (d) {
					case 0:
						szTmp = "Fra";
						break;
					case 1:
						szTmp = "Til";
						break;
					case 2:
						szTmp = "Fejl";
					}
					TextCount = 3;
					return szTmp;
				} else {
					// Packed date and clock units and MANCONT; an unmatched name falls through to
					// the header and format step below.
					DecimalFormat f = new DecimalFormat();
				    f.setMinimumIntegerDigits(2);
					// Unpacks the same way as the document date case, with "Passiv" for zero and "
					// til " between the halves; the ".THISYEAR" variant differs only in reporting
					// -7 instead of -1.
					if (szUnit.equalsIgnoreCase("DDMM.DDMM") || szUnit.equalsIgnoreCase("DDMM.DDMM.THISYEAR")) {
						int l = (int) (value);
						int h = (int) (10000.0001d * value) % 10000;
						if (h == 0 && l == 0) {
							szTmp = "Passiv";
						} else {
							szTmp = f.format((int) value % 100) + "/" +f.format((int) value / 100) + " til " +f.format((int) (10000.000001d * value) % 100) + "/" +f.format((int) (100.000001d * value) % 100);
						}
						if (szUnit.equalsIgnoreCase("DDMM.DDMM")) {
							TextCount = -1;
							VarType = -1;
						} else {
							TextCount = -7;
							VarType = -7;
						}
						return szTmp;
					} else if (szUnit.equalsIgnoreCase("HHMM.HHMM")) {
						int l = (int) (value);
						int h = (int) (10000.0001d * value) % 10000;
						if (h == 2400 && l == 2400) {
							szTmp = "Passiv";
						} else if (l == 0 && h >= 2359) {
							szTmp = "Hele døgnet";
						} else {
							szTmp = f.format((int) value / 100) + ":" +f.format((int) value % 100) + " til " +f.format((int) (100.000001d * value) % 100) + ":" + f.format((int) (10000.000001d * value) % 100);
						}
						TextCount = -2;
						VarType = -2;
						return szTmp;
					} else if (szUnit.equalsIgnoreCase("MANCONT")) {
						switch (d) {
						case 0:
							szTmp = "Auto Stop";
							break;
						case 1:
							szTmp = "Auto Start";
							break;
						case 2:
							szTmp = "Manuel Stop";
							break;
						case 3:
							szTmp = "Manuel Start";
							break;
						}
						TextCount = 4;
						return szTmp;
					}

				}
			}
			// The substring test is case-sensitive and is also reached after a document text was
			// found, so any unit arriving here that contains "HEADER" shows the dash line instead.
			if(szUnit.indexOf("HEADER")>=0) {
				szTmp="--------------------------------";
				TextCount=1;
			} else {
				// Unless a document text was chosen, the unit is used as a printf-style pattern
				// for the value; an empty unit formats with one decimal.
				if(!found) {
					if(szUnit.length()>0) {
						// replaceAll takes a regular expression, so the dot matches any one
						// character: "%.f" becomes "%.0f", and so would "%2f".
						szUnit=szUnit.replaceAll("%.f", "%.0f");
						// A lone trailing percent sign is doubled so it prints literally: "%.0f %"
						// becomes "%.0f %%", giving "45 %" for 45.0.
						if(szUnit.endsWith("%")&& !szUnit.endsWith("%%")) {
							szUnit=szUnit+"%";
						}
						try {
							// Formats with the default locale, so the decimal separator follows
							// it. A pattern that does not fit one double, such as "%d", throws an
							// IllegalFormatException subclass and falls back to one decimal after
							// logging.
							szTmp = String.format(szUnit, value);
						} catch (IllegalFormatException e) {
							System.out.println("Invalid format string '" + szUnit + "' with value: " + value);
							szTmp = String.format("%.1f", value); // Fallback
						}
					} else {
						szTmp = String.format("%.1f", value);
					}
				}
				// The cleanup applies to formatted and document text alike; only the first ". " is
				// changed, so "5. sal" becomes "5 sal".
				int i=szTmp.indexOf(". "); // fjern punktum foran mellemrum
				if(i!=-1) {
					szTmp = szTmp.substring(0, i) + szTmp.substring( i + 1);
				}
				// A single trailing dot is dropped: "Ok." becomes "Ok".
				if(szTmp.endsWith(".")) {
					szTmp = szTmp.substring(0, szTmp.length()-1);
				}
				// Only the first dot is examined and kept when a digit follows: "12.5" stays,
				// while "Nr.A" becomes "NrA".
				i=szTmp.indexOf("."); // smid tusindstalsmarkør hvis ikke eftefulgt af tal
				if(i!=-1 && !Character.isDigit(szTmp.charAt(i+1))) {
					szTmp = szTmp.substring(0, i) + szTmp.substring( i + 1);
				}
			}
		}
		// Reached by the pipe path and by text that was formatted or found without an early
		// return; it is "" when nothing produced text.
		return szTmp;
	}

}
