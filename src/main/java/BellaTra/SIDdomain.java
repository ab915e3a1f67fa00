package BellaTra;

import java.util.UUID;

/**
 * Class providing functions to convert IDs referencing a domain into readable strings.
 * The IDs provided by each component of this class should exist within the database.
 * The type of the ID is the GUID format.
 */
public class SIDdomain 
   {
   /**
    * Stored as passed; the constructor does not check for null.
    */
   private UUID guid;
   private String Domainname;
   
   /**
    * Create and initialize a GUID/domain name pair.
    * @param guid GUID representing the domain ID, must not be null
    * @param Domainname Name of the domain as String
    */
   public SIDdomain(UUID guid, String Domainname)
      {
      this.guid = guid;
      this.Domainname = Domainname;
      }
   
   /**
    * Gets the GUID representing the domain ID.
    * @return Domain ID as GUID
    */
   public UUID getGUID()
      {
      return guid;
      }
   
   /**
    * Gets the name of the Domain as a string.
    * @return Domainname as String.
    */
   public String getDomainname()
      {
      return Domainname;
      }
   
   /** 
    * Changes the name of the domain in this component.
    */
   public void setDomainname(String Domainname)
      {
      this.Domainname = Domainname;
      }
   
   /**
    * Overrides toString() in the java.lang.Object class.
    * @return The Domainname.
    */
   @Override
   public String toString()
      {
      // Returns the name itself, so the display text is whatever was last set, and null if the
      // name is null.
      return Domainname;
      }
   }
