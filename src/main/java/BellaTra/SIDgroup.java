package BellaTra;

import java.util.UUID;

/**
 * Class providing functions to convert IDs referencing a group into readable strings.
 * The IDs provided by each component of this class should exist within the database.
 * The type of the ID is the GUID format.
 */
public class SIDgroup 
   {
   private UUID guid;
   private String Groupname;
   /**
    * Three values occur: -1 hides the state in toString, 0 means enabled and 1 means disabled.
    * Only the constructor can set -1.
    */
   private int AlarmDisable;
   
   /**
    * Create and initialize a GUID/group name pair.
    * @param guid GUID representing the group ID, must not be null
    * @param Groupname Name of the group as String
    */
   public SIDgroup(UUID guid, String Groupname, int AlarmDisable)
      {
      this.guid = guid;
      this.Groupname = Groupname;
      this.AlarmDisable = AlarmDisable;
      }
   
   /**
    * Gets the GUID representing the group ID.
    * @return Group ID as GUID
    */
   public UUID getGUID()
      {
      return guid;
      }
   
   /**
    * Gets the name of the group as a string.
    * @return Groupname as String.
    */
   public String getGroupname()
      {
      return Groupname;
      }
   
   /** 
    * Retrieve the alarm disable flag.
    * @return true if the alarm is disabled
    */
   public boolean getAlarmDisable()
      {
      // Any nonzero value counts as disabled, including -1.
      return AlarmDisable != 0;
      }
   
   /** 
    * Changes the name of the Groupname in this component.
    */
   public void setGroupname(String Groupname)
      {
      this.Groupname = Groupname;
      }
   
   /** 
    * Changes the alarm disable entry for this group.
    * @param AlarmDisable If true the alarm will be disabled for this group
    */
   public void setAlarmDisable(boolean AlarmDisable)
      {
      // Stores only 0 or 1. Once this is called the -1 state is gone, and toString always shows
      // the bracket.
      this.AlarmDisable = AlarmDisable ? 1 : 0;
      }
   
   /**
    * Overrides toString() in the java.lang.Object class.
    * @return The Groupname, followed by its alarm state unless the alarm disable entry is -1.
    */
   @Override
   public String toString()
      {
      if (AlarmDisable == -1) return Groupname;
      // For example, "Pumps" with 1 gives "Pumps [Disabled]". Only exactly 1 reads as Disabled.
      return Groupname + " [" + ((AlarmDisable == 1) ? "Disabled" : "Enabled") + "]"; 
      }
   }
