package BellaTra;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.DataFormatException;

/**
 * User comments read/write handling with managing list of comments.
 */
public class UserCommentList implements Runnable
   {
   StringBuilder dataString = new StringBuilder(8192);
   StringBuilder ruc_arg = new StringBuilder();
   StringBuilder ruc_ans = new StringBuilder();
   
   // Both lists are used by the UI and by the background thread.
   List<UserComment> UCList = Collections.synchronizedList(new ArrayList<UserComment>());
   List<OutputComment> OutputCommentList = Collections.synchronizedList(new ArrayList<OutputComment>());
   
   JPixComment pc;
   long begin_limit;
   long end_limit;
   
   /**
    * Constructor of the UserCommentList class.
    * @param pc Reference to the user comment visualization context.
    */
   public UserCommentList(JPixComment pc)
      {
      this.pc = pc;
      begin_limit = 0;
      end_limit = Integer.MAX_VALUE; 
      UCList.clear();
      // The thread starts inside the constructor, so every field it uses must already be set above
      // this call.
      updateStart();
      }
   
   /** 
    * Data parser help function, add data entry into the comment list
    */
   public void add(UserComment uc)
      {
      if (uc != null)
         {
         // Inserts at the front, so the list holds entries in reverse parse order.
         UCList.add(0, uc);
         }
      }
   
   /** 
    * Data parser help function, remove data entry from the comment list
    */
   public void remove(int idx)
      {
      // Only negative indexes are ignored; an index at or beyond size() throws.
      if (idx >= 0)
         {
         UCList.remove(idx);
         }
      }
   
   /** 
    * Add a new OutputComment entry, will be written to the database.
    * @param NewComment Comment string
    * @param CommentID ID of an existing comment, or null for a new comment
    */
   public void addOutput(String NewComment, UUID CommentID)
      {
      OutputCommentList.add(new OutputComment(NewComment, CommentID));
      }
   
   /** 
    * Data retrieval help function, get data entry index from the comment list
    */
   public UserComment get(int idx)
      {
      // Returns null past the end; a negative index throws.
      return (idx < UCList.size()) ? UCList.get(idx) : null;
      }
   
   /** 
    * Current size of in list.
    */
   public int size()
      {
      return UCList.size();
      }
   
   private class OutputComment
      {
      String NewComment;
      UUID CommentID;
           
      public OutputComment(String NewComment, UUID CommentID)
         {
         this.NewComment = NewComment;
         this.CommentID = CommentID;
         }
      }
   
   /**
    * Parse passed String to retrieve content, add the comments to the list.
    * @param rawString Raw output from get_usercomment service this must be the appropriate data format.
    * @throws DataFormatException 
    * @return Number of rows parsed, including the header row
    */
   private int parseUserCommentData(StringBuilder rawString) throws DataFormatException 
      {
      UUID CommentID = null;
      UUID guid = null;
      long Time = 0;
      int startpos = rawString.indexOf("[datastart]");
      if (startpos < 0) throw new DataFormatException("Missing [datastart] tag in raw string");
      // 11 is the length of "[datastart]", so the copy starts right after the tag.
      startpos += 11;
      
      dataString.delete(0, dataString.length());
      dataString.append(rawString.substring(startpos));
      
      int endpos = dataString.indexOf("[/datastart]");
      if (endpos < 0) throw new DataFormatException("Missing [/datastart] tag in raw string");
      dataString.delete(endpos, dataString.length());
      
      // Rows are separated by backslashes and fields by semicolons.
      StringTokenizer lineTok = new StringTokenizer(dataString.toString(), "\\");
      int rowCounter = 0;
      while (lineTok.hasMoreTokens()) 
         {
         String line = lineTok.nextToken();
         StringBuffer sb = new StringBuffer();
         // A space is put before every ';' because StringTokenizer skips empty tokens. "a;;b"
         // becomes "a ; ;b", giving three fields, the middle one empty after trim.
         for (int p = 0; p < line.length(); p++)
            {
            char c = line.charAt(p);
            if (c == ';')
               {
               sb.append(' ');
               }
            sb.append(c);
            }
         line = sb.toString();
         StringTokenizer fieldTok = new StringTokenizer(line, ";");
         int fieldCounter = 0;
         
         // The first row is a header and is only counted.
         if (rowCounter == 0); // ignore first row
         else
            {
            while (fieldTok.hasMoreTokens() && fieldCounter < 4) 
               {
               String field = fieldTok.nextToken().trim();
               switch (fieldCounter)
                  {
                  case 0:
                     // Fields of two characters or fewer yield null. Otherwise the outer braces
                     // are stripped, and a malformed value makes UUID.fromString throw out of this
                     // method.
                     if (field.length() > 2)
                        {
                        CommentID = UUID.fromString(field.substring(1, field.length() - 1));
                        }
                     else
                        {
                        CommentID = null;
                        }
                     break;
                  case 1:
                     if (field.length() > 2)
                        {
                        guid = UUID.fromString(field.substring(1, field.length() - 1));
                        }
                     else
                        {
                        guid = null; 
                        }
                     break;
                  case 2:
                     Time = 0;
                     try
                        {
                        // The field is in seconds, e.g. 1000 gives Time 1000000 ms. begin_limit
                        // takes each parsed row's value, so the next request starts at the last
                        // row's time. A non-numeric field leaves Time at 0.
                        begin_limit = Long.parseLong(field); // get max. time
                        Time = begin_limit * 1000;
                        }
                     catch(NumberFormatException nfe)
                        {
                        }
                     break;
                  case 3:
                     String Comment = "";
                     try
                         {
                         // Must use the same charset as the encoding in setVarData.
                         Comment = URLDecoder.decode(field, "CP1252");
                         }
                     catch (UnsupportedEncodingException e)
                         {
                         }
                     // Rows lacking either ID are dropped.
                     if (guid != null  && CommentID != null)
                        {
                        UserComment uc = new UserComment(CommentID, guid, Time, Comment);
                        add(uc);
                        }
                     break;
                  default:
                     break;
                  }
               fieldCounter ++;
               }
            }
         rowCounter ++;
         }
      return rowCounter;
      }
   
   private void retrieveUserComment() throws IOException
      {
      int Cnt = UCList.size();
      ruc_arg.delete(0, ruc_arg.length()); 
      ruc_arg.append("guid={" + pc.ElementID.toString() + "}");
      ruc_arg.append("&begin=" + begin_limit);
      ruc_ans.delete(0, ruc_ans.length());
      ruc_ans.append(BellaTraGlobalStatics.getConnector().getIscRequest("get_usercomment.aspx?" + ruc_arg, null));
      try 
         {
         parseUserCommentData(ruc_ans);
         } 
      catch (DataFormatException e) 
         { //Exception handling for the wrong data format !!!!!
         System.out.print(e);
         }
      
      // Repaints only when parsing added entries; a failed parse leaves the count and display
      // unchanged.
      if (Cnt != UCList.size())
         {
         pc.orderRepaint();
         }
      }
   
   private boolean setVarData() throws IOException
      {
      boolean Transfer = false;
      // Each entry is removed once it is sent. An IOException therefore keeps that entry and the
      // rest for the next cycle.
      while (!OutputCommentList.isEmpty())
         {
         OutputComment ov = OutputCommentList.get(0);
         if (ov != null)
            {
            try 
               {
               // A null CommentID sends a new comment; otherwise the CommentGUID argument names
               // the existing one.
               String arg = "guid={" + pc.ElementID.toString() + "}&COMMENT=" + URLEncoder.encode(ov.NewComment, "CP1252");
               if (ov.CommentID != null) 
                  {
                  arg += "&CommentGUID={" + ov.CommentID.toString() + "}";
                  }
               BellaTraGlobalStatics.getConnector().getIscRequest("set_usercomment.aspx?" + arg, null);
               
               // A successful send forces an immediate re-read in run().
               Transfer = true;
               }
            catch (UnsupportedEncodingException e)
               {
               }
            }
         OutputCommentList.remove(0);
         }
      return Transfer;
      }
   
   @Override
   public void run()
      {
      final int UPCHECKCYCLE = 10;
      // Starting at 8, the first read happens on the third connected cycle (9, 10, 11 > 10). After
      // that it happens every 11th cycle.
      int LoopCount = UPCHECKCYCLE - 2;
      boolean Transfer = false;
      // Background process handle the user comments
      while (!BellaTraGlobalStatics.isDestroying())
         {
         // While not released or not connected, nothing is sent or read and the counter does not
         // advance.
         if (BellaTraGlobalStatics.isReleased() && BellaTraGlobalStatics.globalIsConnected) 
            {
            try 
               {
               Transfer = setVarData();
               }
            catch (Exception e)
               {
               System.out.print(getClass().getName() + ": " + e.getMessage());
               }
               
            if (++LoopCount > UPCHECKCYCLE || Transfer) 
               {
               try 
                  {
                  retrieveUserComment();
                  } 
               catch (Exception e) 
                  {
                  System.out.print(getClass().getName() + ": " + e.getMessage());
                  }
               LoopCount = 0;
               }
            }
         
         // Cycle to wait until anything have happened, check every 1000mSec.
         try
            {
            // Interrupts are ignored; the loop ends only when isDestroying() returns true.
            Thread.sleep(1000);
            }
         catch (InterruptedException e)
            {
            }
         }
      }
   
   private void updateStart()
      {
      Thread updateThread = new Thread(this);
      updateThread.start();
      }
   }
