package BellaTra;

import GalvoDor.BellaTraGalvoDor;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Holds one process variable: its value, a state code, six alarm limit slots and the timestamps
 * that decide repaints. State 2 is a raised alarm and 1 an acknowledged one. State 3 is set by
 * setTranserror, and state 4 is kept by both alarmReset and setTranserror.
 */
public class BellaTraVariable implements CALCCONSTANTS, ISCVAREVENTSTATES, PIXELCONSTANTS
{
    private UUID guid;									// variable unique identifier
    private String VarName;
    private String GalvoDor;							// format string to format value when displaying
    private String VarAlarmInstruction; 				// displayed if alarm appears for better user guidance
    private int SID;									// serial id
    private double PlotLimit_Low, PlotLimit_High; 		// range value for plotting: low and high values
    private int CalcFunctionType; 					    // used for interpreter
    public BellaTraAlarmLimit[] jeal;     				// list of alarm limits
    private double VarValue; 							// current value of variable
    private int VarState; 								// current state of the variable
    /**
     * 0 means never painted, and shouldRepaint then always returns true.
     */
    private long LastRepaintRequest;  					// the time the last repaint of this object was caused by this object
    														// if nothing happened with variable since then -> no repaint required
    private long VarValueChanged; // system time when value of this object was changed
    private long VarStateChanged; // system time when alarms, fault states were changed
    private long ISCStateChanged;	// Variable from Server changed in regards of persistence, alarm
    private long ISCRetrieved;	// last time someone retrieved ISC data
    public long ISCLastRequest;   // last time a data request was issued for this ISC
    public int ISCRequestCount; // number of data request w/o acquisition of data from server, 
    									// the data request is no longer valid if this count > 3 and the last retrieval is too old
    private BellaTraVarList jevl; // Pointer to list where this object has been attached to
    private int AlarmDelaySecs; // delay in seconds to be taken into account for an alarm i.e. instead of directly going into alarm
    								// one has to wait this long to raise an alarm condition
    private UUID HystVarId;
    private UUID SuppressVarId;
    private boolean SuppressAllowed; // If true it is allowed to suppress this alarm
    private boolean Suppressed;
    private int DisplayTimeRangeSecs;
    private boolean isMeter; // whether this data is a meter value and can be converted into a different diagram 
    private boolean LogAtMidnight;
    private boolean isSimple;
    private String DisplayName;
    /**
     * Event flags from the last setISCstate call; 0 until the first call.
     */
    private int SavedISCEventFlag;

    /**
     * 1000*60 = 60000 ms. This is the allowed gap between the last retrieval and the last request
     * once more than 3 requests were issued.
     */
    static public final long MAX_READDELAY = 1000*60; // milliseconds

    public BellaTraVariable(UUID guid, String VarName, String GalvoDor, int SID, double PlotLimit_Low, double PlotLimit_High,
    		String AlarmInstruction, int CalcFunctionType, int AlarmDelaySecs, UUID HystVarId, UUID SuppressVarId,
    		boolean SuppressAllowed, int DisplayTimeRangeSecs, boolean isMeter, boolean LogAtMidnight, boolean isSimple,
    		String DisplayName)
    {
    	this.guid = guid;
        this.VarName = VarName;
        this.GalvoDor=GalvoDor; 
        this.VarAlarmInstruction = AlarmInstruction;
        this.SID = SID;
        this.PlotLimit_Low = PlotLimit_Low;
        this.PlotLimit_High= PlotLimit_High;
        this.CalcFunctionType = CalcFunctionType;
    	// Six slots indexed by alarm limit Type 0..5. Slots never filled stay null.
    	this.jeal = new BellaTraAlarmLimit[6];
        this.VarValue = 0;
        this.VarState = 0;
        this.LastRepaintRequest = 0;
        this.VarValueChanged = 0;
        this.VarStateChanged = 0;
        this.ISCStateChanged = 0;
        this.ISCRetrieved = 0;
        this.ISCLastRequest = 0;
        this.ISCRequestCount = 0;
        this.jevl = null; // not attached to a list
        this.AlarmDelaySecs = AlarmDelaySecs;
        this.HystVarId = HystVarId;
        this.SuppressVarId = SuppressVarId;
        this.SuppressAllowed = SuppressAllowed;
        this.Suppressed = false;
        this.DisplayTimeRangeSecs = DisplayTimeRangeSecs;
        this.isMeter = isMeter;
        this.LogAtMidnight = LogAtMidnight;
        this.isSimple = isSimple;
        this.DisplayName = DisplayName;
    }

    // acknowledges a raised alarm: state 2 becomes state 1, states 3 and 4 are kept
    public void alarmReset()
    {
    	int tempVarState = VarState;
        // Only state 2 changes; the two other checks are implied by it.
        if ((tempVarState != 4) && (tempVarState != 3) && (tempVarState == 2)) { tempVarState = 1; }

        // setInternalVarState stamps VarStateChanged only on a real change, so resetting a
        // non-alarm state causes no repaint.
        setInternalVarState(tempVarState);
    }

    // returns the state of the variable
    public int getVarState()
    {
        // Variable over ISC EVENTSTATES auslesen und Varstates Anpassen
    	int tempVarState = VarState;
        // Alarm states
        if ((SavedISCEventFlag & (EVENT_ALARM | EVENT_SENSOR_ALARM)) != 0) // if any of the alarm bits are set
        { 
            // While alarm bit 0x08 or 0x40 is set, any state other than 1 becomes 2, including 0,
            // 3 and 4.
            if (tempVarState != 1)
            {
                tempVarState = 2; // set alarm if not already acknowledged
            }
        } else {
        	// With the alarm bits clear, an acknowledged alarm returns to 0. A raised one (2)
        	// stays latched until alarmReset moves it to 1.
        	if (tempVarState == 1)
        		tempVarState = 0;
        }
        
        // This getter rewrites VarState and may stamp VarStateChanged, so calling it can make
        // shouldRepaint return true.
        setInternalVarState(tempVarState);
        
        // When the request is invalid or bit 0x40000000 is set, the result is VarState | 3 and is
        // not stored: 2 gives 3 and 4 gives 7. Suppressed is only refreshed on the valid path and
        // otherwise keeps its last value.
        if (isDataRequestValid() && ((SavedISCEventFlag & EVENT_COMM_LOST) != EVENT_COMM_LOST))
        {
            // we retrieved this variable's data from ISC
            if ((SavedISCEventFlag & EVENT_ALARM_SUPPRESSED) != 0) // highest bit marks the variable as suppressed
                Suppressed = true;
            else
            	Suppressed = false;
            
            return this.VarState;
        }

        // ISC Fault
        return this.VarState | 3;
    }

    public boolean isSuppressed()
    {
    	return Suppressed;
    }
    
    public String getVarAlarmInstruction()
    {
        return this.VarAlarmInstruction;
    }

    public void setVarAlarmInstruction(String Instruction)
    {
        this.VarAlarmInstruction = Instruction;
    }

    public String getDisplayName()
    {
    	return this.DisplayName;
    }
    
    public void setDisplayName(String DisplayName)
    {
    	this.DisplayName = DisplayName;
    }
    
    /**
     * Adds an alarm limit to this variable
     *
     * @param  Activated Is this alarm limit active?
     * @param  Level Level of the alarm
     * @param  Type Slot of the alarm limit (0..5); other values are ignored
     * @param  Suppressed Can that alarm be suppressed?
     * @param  Limit Self explaining
     * @param  Text Text represents the alarm to be viewed if this alarm fires.
    */
    public void addAlarmLimit(boolean Activated, int Level, int Type, boolean Suppressed, double Limit, String Text)
    {
        // A Type outside 0..5 is ignored without notice, and a repeated Type replaces the earlier
        // limit.
        if ((Type>=0) && (Type<6))
        {
            jeal[Type] = new BellaTraAlarmLimit(Activated, Level, Type, Suppressed, Limit, Text);
        }
    }

    public void setVarList(BellaTraVarList jevl)
    {
        this.jevl = jevl;
    }

    public BellaTraVarList getVarList()
    {
        return this.jevl;
    }

    public double getVarValue()
    {
        return VarValue;
    }

    /**
     * Get the function type/operation this variable should perform.
     * See CALCFUNCTION
     *
     * @return int. Returns a define from CALCFUNCTION
    */
    public int getCalcType()
    {
        return CalcFunctionType;
    }


    /**
     * Get the communication serial id.
     *
     * @return int. Returns the id.
    */
    public int getSID()
    {
        return SID;
    }

    /**
     * Get the alarm delay in seconds to be taken into account when an alarm has to be generated
     * It will generate an alarm only if the var is in that alarm X seconds.
     *
     * @return int. Returns the alarm delay.
    */
    public int getAlarmDelaySecs()
    {
        return AlarmDelaySecs;
    }

    /**
     * Get the entry's unique identifier in this system
     *
     * @return GUID. Returns the GUID
    */
    public UUID getUUID()
    {
        return guid;
    }


    /**
     * Get the unique identifier (GUID) of the variable holding the hysteresis 
     * values for this variable.
     *
     * @return UUID. Returns the GUID of the corresponding variable.
    */
    public UUID getHystVarUUID()
    {
        return HystVarId;
    }


    /**
     * Get the unique identifier (GUID) of the variable holding the supervision flags.
     * @return UUID. Returns the GUID of the corresponding variable.
    */
    public UUID getSuppresssVarUUID()
    {
        return SuppressVarId;
    }

    /**
     * Get the flag that indicates whether this alarm can be suppresed.
     */
    public boolean getSuppresssAllowed()
    {
        return SuppressAllowed;
    }

    /**
     * Set the unique identifier (GUID) of the variable holding the supervision flags.
     * @param uuid UUID. Sets the Suppress VarID
    */
    public void setSuppresssVarUUID(UUID uuid)
    {
        SuppressVarId = uuid;
    }

    /**
     * Set the flag that indicates whether this alarm can be suppresed.
     */
    public void setSuppresssAllowed(boolean Allowed)
    {
        SuppressAllowed = Allowed;
    }

    /**
     * Get the low limit for this variable for trending etc.
     *
     * @return double. Returns the limit.
    */
    public double getPlotLimitLow()
    {
        return PlotLimit_Low;
    }

    /**
     * Get the high limit for this variable for trending etc.
     *
     * @return double. Returns the limit.
     */
    public double getPlotLimitHigh()
    {
        return PlotLimit_High;
    }

    /**
     * Set the low limit for this variable for trending etc.
     *
     * @param Limit double. The new limit.
    */
    public void setPlotLimitLow(double Limit)
    {
        PlotLimit_Low = Limit;
    }

    /**
     * Set the high limit for this variable for trending etc.
     *
     * @param Limit double. The new limit.
    */
    public void setPlotLimitHigh(double Limit)
    {
        PlotLimit_High = Limit;
    }

    /**
     * Get the variable's name.
     *
     * @return String. Returns the variable's name.
    */
    public String getVarname()
    {
        return VarName;
    }

    /**
     * Checks if a repaint should be executed. A repaint can be necessary because the displayed value, the state
     * or alarm flags have been changed since the last repaint request. The time of this request is recorded.
     *
     * @return boolean. Returns true: a repaint should be executed by displaying controls.
    */
    public boolean shouldRepaint()
    { 
    	boolean rc = false;
    	
    	// The first call always answers true.
    	if (LastRepaintRequest != 0)
    	{ 
    		// The comparison is strict, so a change stamped in the same millisecond as the
    		// previous request does not trigger a repaint. A zero stamp means never changed.
    		if ((VarValueChanged!=0) && (LastRepaintRequest < VarValueChanged)) rc = true;
    		if ((VarStateChanged!=0) && (LastRepaintRequest < VarStateChanged)) rc = true;
    		if ((ISCStateChanged!=0) && (LastRepaintRequest < ISCStateChanged)) rc = true;
    	} else {  // not yet painted at all
    		rc = true; 
    	}
    	
        // Stamped on every call, even when returning false, so each change is reported once; a
        // second caller polling the same variable gets false.
        LastRepaintRequest = Calendar.getInstance().getTimeInMillis();
        
        return rc;
    }

    /**
     * Get the date of the last value change formatted.
     *
     * @return String. Returns the date and time.
     */
    public String getFormattedVarChangedDate()
    {
        String text;

        // 0 means never changed and yields an empty string. Otherwise the output is a short date
        // and a medium time in the default locale, the same rule the three methods below follow.
        if (VarValueChanged != 0)
        {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.MEDIUM);
            text = dateFormat.format(new Date(VarValueChanged));
        } else {
            text="";
        }
        return text;
    }



    /**
     * Get the date of the last state change formatted.
     *
     * @return String. Returns the date and time.
     */
    public String getFormattedStateChangedDate()
    {
        String text;

        if (VarStateChanged != 0)
        {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.MEDIUM);
            text = dateFormat.format(new Date(VarStateChanged));
        } else {
            text="";
        }

        return text;
    }



    /**
     * Get the ISC Variable State changed date formatted
     *
     * @return String. Returns the date and time.
     */
    public String getFormattedISCStateChangedDate()
    {
        String text;

        if (ISCStateChanged != 0)
        {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.MEDIUM);
            text = dateFormat.format(new Date(ISCStateChanged));
        } else {
            text="";
        }
        return text;
    }



    /**
     * Get the retrieval date for this SID formatted
     *
     * @return String. Returns the date and time.
     */
    public String getFormattedRetrieveDate()
    {
        String text;

        if (ISCRetrieved != 0)
        {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT , DateFormat.MEDIUM);
            text = dateFormat.format(new Date(ISCRetrieved));
        } else {
            text="";
        }
        return text;
    }


   /**
	 * Get the variable value in a formatted string.
	 *
	 * @return String. Returns that value.
	*/
   public String get()
   {
       return get(VarValue);
   }


   /**
	 * Get the variable value in a formatted string. This function takes an explicit value to be
	 * formatted. This is used for formatting a value for displaying if for example a conversion
	 * from kWh has to be made to GJ.
	 *
	 * @param  DisplayVarValue Value to be formatted.
	 * @return String. Returns that value.
	*/
   public String get(double DisplayVarValue)
   {
	   // States with bits 0 and 1 both set (3, 7) show the "No Data" entry, while state 4 still
	   // shows the value. This reads the stored VarState, so the unstored | 3 from getVarState has
	   // no effect here.
	   String res;

       // If we cannot get any data retrieve the language equivalent for display
       if ((VarState & 3)==3)
           res = BellaTraGlobalStatics.getLangEntry("No Data");
       else
           res = BellaTraGalvoDor.GetVariableRepresentation(GalvoDor, DisplayVarValue); 
       return res;
   }


   /**
     * Set the variable's value directly. The variable's internal flag of modification is set and a timestamp is retained.
     *
     * @param NewValue The new value to be saved inside the object.
     * @param NewState The new state to be saved inside the object.
   */
   public void set(double NewValue, int NewState) 
   {	
	   // NaN never equals itself, so setting NaN re-stamps VarValueChanged on every call.
	   if (NewValue != VarValue) 
	   { 
		   VarValue = NewValue; 
		   VarValueChanged = Calendar.getInstance().getTimeInMillis();
	   }

	   if (NewState != this.VarState) 
	   { 
		   this.VarState = NewState; 
		   this.VarStateChanged = Calendar.getInstance().getTimeInMillis();
	   }
   } 

   public void setInternalVarState(int VarStateNew)
   {
	   if (VarStateNew != this.VarState) {
		   this.VarState = VarStateNew;
		   this.VarStateChanged = Calendar.getInstance().getTimeInMillis();
	   }
   }
   
   
   public void resetTranserror()
   {
       // Only exactly 3 is cleared; 7 or any other state is left unchanged.
       if (this.VarState == 3)
       {
           this.VarState=0;
           this.VarStateChanged = Calendar.getInstance().getTimeInMillis();
       }
   }



   public void setTranserror()
   {
       // State 4 is kept; any other state, a raised alarm included, becomes 3.
       if ((this.VarState != 3) && (this.VarState != 4))
       {
           this.VarState=3;
           this.VarStateChanged = Calendar.getInstance().getTimeInMillis();
       }
   }


   public void setLastRequestTime()
   {
       // Nothing in this class lowers the count. Past 3 requests, isDataRequestValid relies on the
       // time check alone.
       ISCRequestCount++;
       ISCLastRequest = Calendar.getInstance().getTimeInMillis();
   }


   /**
	 * Determines whether the data requests for this sid are still valid: at most 3 requests were issued
	 * or the last request lies within MAX_READDELAY milliseconds of the last retrieval.
	 *
	 * @return boolean. true: the data request is valid
	*/
   public boolean isDataRequestValid()
   {
      // With retrieval at t, a fourth request at t+60000 is still valid, but one at t+60001 is
      // not. If nothing was ever retrieved (ISCRetrieved 0), a fourth request makes it invalid
      // because wall-clock times far exceed 60000.
      if ((ISCRequestCount <= 3) || (ISCLastRequest<=(ISCRetrieved + MAX_READDELAY))) 
          return true;
      
	  return false;
   }


   /**
     * This can be used to set the max time span for alarm delay
     *
     * @param DelaySecs
   */
   public void setAlarmDelaySecs(int DelaySecs)
   {
       this.AlarmDelaySecs = DelaySecs;
   }



   /**
     * Use this variable to set the value of this object. Not only the value is set
     * but also the time when it has been changed is recorded to show
     * the outside world that there are new available data.
     * @param NewValue double. The new value to be set to the object.
    */
   public void set(double NewValue)
   {
       // if there was a change in the value, then note this change and save current time to determine what to repaint (optimization)
       if (NewValue != VarValue)
       {
           VarValue = NewValue;
           VarValueChanged = Calendar.getInstance().getTimeInMillis();
       }
   }


   /**
     * If this function is called, the new variable is set and placed on the variable list
     * for transmission to the PLC.
     *
     * @param NewValue double. The new value to be set to the object.
    */
   public void userforceset(double NewValue)
   {
       // An unattached variable or an unchanged value does nothing, not even a local update. The
       // output is queued before the local value changes.
       if ((jevl != null) && (NewValue != VarValue))
       {
           jevl.addOutput(VarName, NewValue);
           this.set(NewValue);
       }
   }


   /**
     * If this function is called, the new variable is set and placed on the variable list
     * for transmission to the PLC. Only CALC_OUTPUT and CALC_INOUTPUT can be set over here.
     *
     * @param NewValue double. The new value to be set to the object.
    */
   public void userset(double NewValue)
   {
        // Other calc types are ignored without notice.
        if ((this.CalcFunctionType == CALC_OUTPUT) || (this.CalcFunctionType == CALC_INOUTPUT))
        {
            userforceset(NewValue);
        }
   }
   
   
   // Set the state/alarm bits for this object
   public void setISCstate(int EventFlag)
   {
      // Retrieval time is stamped on every call. ISCStateChanged is stamped only when the flags
      // differ, and that stamp feeds shouldRepaint.
      this.ISCRetrieved = Calendar.getInstance().getTimeInMillis();

      if (SavedISCEventFlag != EventFlag)
      {
          SavedISCEventFlag = EventFlag;
          ISCStateChanged = Calendar.getInstance().getTimeInMillis();
      }
   }

   public int getISCstate() { return SavedISCEventFlag; }
   
   public String translateCALCCONSTANT()
   {
       String result;
       int calctype = this.getCalcType();

       switch (calctype)
       {
           case CALC_CONST: result="CALC_CONST"; break;
           case CALC_AND:  result="CALC_AND"; break;
           case CALC_OR:   result="CALC_OR"; break;
           case CALC_AND6:     result="CALC_AND6"; break;
           case CALC_OR6:     result="CALC_OR6"; break;
           case CALC_NOT: result="CALC_NOT"; break;
           case CALC_SEQUENCE: result="CALC_SEQUENCE"; break;
           case CALC_INPUT: result="CALC_INPUT"; break;
           case CALC_INOUTPUT: result="CALC_INOUTPUT"; break;
           case CALC_OUTPUT: result="CALC_OUTPUT"; break;
           case CALC_DELAYED_ON: result="CALC_DELAYED_ON"; break;
           case CALC_DELAYED_OFF: result="CALC_DELAYED_OFF"; break;
           case CALC_LOG:  result="CALC_LOG"; break;
           case CALC_COMPARE:  result="CALC_COMPARE"; break;
           case CALC_MULTIPLY:  result="CALC_MULTIPLY"; break;
           case CALC_DIVIDE:  result="CALC_DIVIDE"; break;
           case CALC_ADD:  result="CALC_ADD"; break;
           case CALC_SUBTRACT:  result="CALC_SUBTRACT"; break;
           case CALC_MEMORY:  result="CALC_MEMORY"; break;
           case CALC_SWITCH:  result="CALC_SWITCH"; break;

           case CALC_COUNTER: result="CALC_COUNTER"; break;
           case CALC_HYSTERESIS: result="CALC_HYSTERESIS"; break;

           case CALC_DAY: result="CALC_DAY"; break;
           case CALC_TIME: result="CALC_TIME"; break;
           
           case CALC_FORTEMP: result="CALC_FORTEMP"; break;
           
           case CALC_ALARM: result="CALC_ALARM"; break;
           case CALC_ALARMSTATE: result="CALC_ALARMSTATE"; break;
           case CALC_ANALOGPID: result="CALC_ANALOGPID"; break;
           case CALC_THREEPOINTPID: result="CALC_THREEPOINTPID"; break;
           case CALC_TPPID: result="CALC_TPPID"; break;
           
           case CALC_EQUAL:  result="CALC_EQUAL"; break;
           case CALC_PULSE:  result="CALC_PULSE"; break;
           case CALC_GROUPALARM:  result="CALC_GROUPALARM"; break;
           case CALC_BURGLARALARM:  result="CALC_BURGLARALARM"; break;
           case CALC_BASIC:  result="CALC_BASIC"; break;
           
           case CALC_TIMERWEEK:  result="CALC_TIMERWEEK"; break;
           case CALC_TIMERHOLIDAY:  result="CALC_TIMERHOLIDAY"; break;
           case CALC_TIMERSPCDAY:  result="CALC_TIMERSPCDAY"; break;
           
           case CALC_COMMON: result="CALC_COMMON"; break;
           // An unknown type gives an empty string, so toString prints the name followed by "/".
           default: result=""; break;
       }

       return result;
   }


   
   @Override
   public String toString()
   {
       return this.VarName + "/" + translateCALCCONSTANT();
   }


   public int getDisplayTimeRangeSecs()
   {
	   return this.DisplayTimeRangeSecs;
   }
   
   public void setDisplayTimeRangeSecs(int Secs)
   {
	   this.DisplayTimeRangeSecs = Secs;
   }
   
   public boolean getisMeter()
   {
	   return this.isMeter;
   }
   
   public void setisMeter(boolean is)
   {
	   this.isMeter = is;
   }
   
   public boolean getLogAtMidnight()
   {
	   return this.LogAtMidnight;
   }

   public void setLogAtMidnight(boolean log)
   {
	   this.LogAtMidnight = log;
   }
   
   public boolean isLogged()
   {
	   // Bit 0x10 of the last event flags marks the variable as logged.
	   return ((this.SavedISCEventFlag & EVENT_LOGGEDDATAPOSSIBLE)==EVENT_LOGGEDDATAPOSSIBLE);
   }
    
   public boolean isSimple()
   {
	   return this.isSimple;
   }
}
