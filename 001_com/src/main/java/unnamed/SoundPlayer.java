/*
 * Plays sounds through the MIDP media API, keyed by an int pointer whose low 16 bits are a file
 * index and whose high 16 bits pick the MIME type and are passed as the first argument of
 * GameMIDletHOYLE.openDataStream. preload builds a Player for a pointer and caches it in a
 * Hashtable. play reuses a cached player or builds an uncached one, stops whatever is current and
 * starts the new one. One shared listener tracks the single current player; when a player stops,
 * it deallocates cached players and closes the rest.
 */
package unnamed;

import com.ixvovio.game.GameMIDletHOYLE;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A single listener instance receives events from every player; a stop or end of the current
 * player clears currentPlayer.
 */
public final class SoundPlayer implements PlayerListener {
   private static SoundPlayer listener = new SoundPlayer();
   private static Player currentPlayer;
   /**
    * Cache of preloaded players keyed by the Integer pointer; preload creates it on first use, so
    * play and playerUpdate must cope with null.
    */
   private static Hashtable players;
   private static boolean enabled = true;

   public static final void setEnabled(boolean enabled) {
      SoundPlayer.enabled = enabled;
   }

   private SoundPlayer() {
   }

   private static int lowWord(int n) {
	   return n & 65535;
   }

   private static int highWord(int n) {
	   // Arithmetic shift, so a pointer with its top bit set yields a negative high word.
	   return n >> 16;
   }

   public static final void preload(int filePointer) {
      if (filePointer != -1) {
         int fileIndex = lowWord(filePointer);
         int filePosition = highWord(filePointer);
         Integer index = new Integer(filePointer);
         if (players == null) {
            players = new Hashtable();
         }

         Player p;
         // Pointers already cached are skipped; a failed creation leaves no entry, so a later
         // preload tries again.
         if (players.get(index) == null && (p = createPlayer(filePosition, fileIndex)) != null) {
            players.put(index, p);
         }

      }
   }

   /**
    * Codes other than 2, 9 and 10 pass an empty type string to Manager.createPlayer.
    */
   private static String mimeTypeFor(int format) {
      switch(format) {
      case 2:
         return "audio/midi";
      case 9:
         return "audio/mpeg";
      case 10:
         return "audio/x-wav";
      default:
         return "";
      }
   }

   private static Player createPlayer(int format, int fileIndex) {
      try {
         DataInputStream stream = GameMIDletHOYLE.openDataStream(format, fileIndex);
         Player player;
         (player = Manager.createPlayer(stream, mimeTypeFor(format))).addPlayerListener(listener);
         return player;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static final void play(int filePointer, int someNumber) {
      if (!enabled) {
         return;
      }

      if (filePointer == -1) {
         return;
      }

      int fileIndex = lowWord(filePointer);
      int filePosition = highWord(filePointer);
      Integer index = null;
      Player p = null;
      index = new Integer(filePointer);
      if (players != null) {
         p = (Player)players.get(index);
      }

      boolean fromCache;
      if (p != null) {
         fromCache = true;
      } else {
         fromCache = false;
         // A player built here is not cached, so playerUpdate closes it once it stops.
         p = createPlayer(filePosition, fileIndex);
      }

      try {
         // A freshly built player can never match, so only a cached player that is already current
         // is left running.
         if (currentPlayer == p) {
            // this sound is already playing
            return;
         }

         if (currentPlayer != null) {
            currentPlayer.stop();
         }
         
         if (p != null) {
            // Zero keeps the player's default loop count; any other value, including -1, is passed
            // on unchanged.
            if (someNumber != 0) {
               p.setLoopCount(someNumber);
            }

            p.prefetch();
            p.start();
            currentPlayer = p;
         }
      } catch (Exception e) {
         System.err.println("Error " + e + " while playing sound, reinitializing sound." );
         e.printStackTrace();
         currentPlayer = null;

         try {
            p.close();
         } catch (Exception closeError) {
            closeError.printStackTrace();
         }

         // A cached player that failed is dropped and rebuilt, so the next play of this pointer
         // gets a fresh one.
         if (fromCache) {
            players.remove(index);
            preload(filePointer);
         }

      }
   }

   /**
    * Events are compared by reference, so only the interned constant strings match. A stop
    * clears currentPlayer only when the current player sent it. Deallocated cached players are prefetched
    * again by play.
    */
   public final void playerUpdate(Player player, String event, Object eventData) {
      if (event == "stopped" || event == "stoppedAtTime" || event == "endOfMedia" || event == "error") {
         if (currentPlayer == player) {
        	 currentPlayer = null;
         }
         
         try {
            // Hashtable.contains tests values, so this asks whether the player is one of the
            // cached ones.
            if (event == "error" || players == null || !players.contains(player)) {
               player.close();
            } else {
               player.deallocate();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
	  }
   }

   public static final void stopPlaying() {
      if (currentPlayer != null) {
         try {
            currentPlayer.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Cleared here as well as in playerUpdate, so the field is null when this returns without
         // waiting for the stop event.
         currentPlayer = null;
      }
   }
}
