/*
 * Holds one user comment: its own id, the id of the picture element it belongs to, a millisecond
 * timestamp and the text. The fields are public and also reachable through paired getters and
 * setters. GetTimeString turns the timestamp into display text, and toString puts that text in
 * front of the comment.
 */
package BellaTra;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * User comment properties.
 */
public class UserComment
   {
   public UUID CommentID;
   public UUID PictureElementID;
   public String Comment;
   /**
    * Milliseconds since the epoch, as passed to java.util.Date. The value 0 means no timestamp.
    */
   public long Time;
   
   public UserComment(UUID CommentID, UUID PictureElementID, long Time, String Comment)
      {
      this.CommentID = CommentID;
      this.Comment = Comment;
      this.PictureElementID = PictureElementID;
      this.Time = Time;
      }
   
   public void SetComment(String Comment)
      {
      this.Comment = Comment;
      }

   public void SetTime(long Time)
      {
      this.Time = Time;
      }
       
   public void SetPictureElementID(UUID PictureElementID)
      {
      this.PictureElementID = PictureElementID;
      }
   
   public void SetCommentID(UUID CommentID)
      {
      this.CommentID = CommentID;
      }
   
   public String GetComment()
      {
      return Comment;
      }
   
   public long GetTime()
      {
      return Time;
      }

   public UUID GetPictureElementID()
      {
      return PictureElementID;
      }

   public UUID GetCommentID()
      {
      return CommentID;
      }
   
   public String GetTimeString()
      {
      String Result = "";
      // With Time at 0 no date is formatted and the result stays empty. toString then returns ": "
      // followed by the comment.
      if (this.Time != 0)
         {  // The comment has a valid timestamp (in milliseconds), format it as display text.
         Date db = new java.util.Date(this.Time);
         if (db != null)
            {
            Calendar cb = Calendar.getInstance();
            cb.setTime(db);
            // The formatting uses the default time zone and locale of the JVM, so the same Time
            // value can show differently on other machines.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Result = sdf.format(cb.getTime());
            }
         }
      return Result;
      }
   
   @Override
   public String toString()
      {
      String Result = GetTimeString();
      return Result + ": " + this.Comment;
      }
   }
