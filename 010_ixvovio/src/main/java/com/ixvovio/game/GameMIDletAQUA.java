/*
 * Acts as the MIDlet entry point. The first startApp reads JAD properties, loads a localized text
 * file, builds the network object and the canvas, and starts a resource-loading thread; later
 * startApp calls only resume. resourceProgress and resourceDone take loading progress and
 * completion: resourceDone flips rmInit to false, prefetches sounds, initialises the canvas and
 * starts the tick. pauseApp and startApp check rmInit to decide whether to pause or resume the
 * resource manager or the animation thread. Nearly all state is public static fields that other
 * classes read directly.
 */
package com.ixvovio.game;

import com.ixvovio.resource.ResourceMgr;
import com.ixvovio.sound.SoundManager;
import com.ixvovio.wnet.WNet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletAQUA extends MIDlet
{

	public static Display m_display;
	public static Displayable m_resumeDisplay;
	
	public static WNet m_wnet;
	
	private static String m_playerName;

	public static String m_gamelobbyURI;
	public static String m_gamerateURI;

    public static boolean m_bFetchHiScoresCancelled = false;

	public static final int HS_CNT = 10;

    public static boolean canSubmitScore;

	/**
	 * Set in the constructor; quitApp, initLanguage and getMIDletVersion dereference it, so they
	 * need the MIDlet to exist first.
	 */
	public static GameMIDletAQUA m_instance;
    public static AquaCanvas m_aquaCanvas;
	public static int m_deviceId;
	public static int m_carrierId;
    public static String m_serverStr;
    public static boolean m_invertSoftkeys;

    public final static boolean m_gamelobbyEnabled = false;
    public static boolean m_enableCheats;

    /**
     * Defaults to 100, and loadJadProps overwrites it only with a non-negative parsed value.
     */
    public static int m_tickRate = 100;

    public static boolean suspended;

    /**
     * True until resourceDone. While it is true, pause and resume act on ResourceMgr; afterwards
     * they act on the animation thread.
     */
    public static boolean rmInit = true;

    /**
     * When true, startApp loads no language file and resourceDone opens the language menu instead.
     */
    public static boolean multiLang;       //localization multiple files
    public static String langSelected;
 	
    /**
     * Index 0 is the fallback whenever langSelected is missing or unrecognised.
     */
    public final static String[] LANGUAGE_FILES = new String[] {"lang.dat", "fr.dat", "de.dat", "it.dat", "es.dat", "pt.dat"};

    public static String ms_demoUrl;
    public static String ms_upSellUrl;

    public static int ms_demoMode;
    public static int ms_upSell;

	public GameMIDletAQUA()
	{
		m_instance =  this;
	
	}


    public void startApp()
    {
    	// A null display marks the first call; any later call is a resume after pauseApp.
    	if (null == m_display)
        {
      	   m_display = Display.getDisplay(this);
       	   // Must run before the language and WNet steps, since it sets multiLang, langSelected,
       	   // m_carrierId, m_deviceId and m_serverStr.
       	   loadJadProps();
       	   
       	   if (!multiLang)
       	   {
       		    boolean found = false;
       		    
	       	    // langSelected is the raw ms-multiLang value and is used only if it equals a file
	       	    // name exactly, for example "fr.dat"; anything else falls back to lang.dat.
	       	    if (langSelected != null)
	       	    {
	       	    	for (int i = 0; i < LANGUAGE_FILES.length; i++)
	       	        {
	       	    		if (langSelected.equals(LANGUAGE_FILES[i]))
	       	    		{
	       	    			initLanguage(langSelected);
	       	    			found = true;
	       	    			break;
	       	    		}
	       	    	}
	       	    } 
       	        if (!found) {
       	        	initLanguage(LANGUAGE_FILES[0]);
       	        }
       	    
       	   }
       	       					
           AquaCanvas.initCommands();
           
           // The byte casts keep only the low 8 bits, so a carrier id of 300 is passed as 44.
           m_wnet = new WNet(1, (byte)0, (byte)m_carrierId, (byte)1, 62, (byte)1, m_deviceId, "sioux", m_serverStr);
           ResourceMgr.init(this, m_wnet);
           // The canvas is both the shared m_aquaCanvas and the first screen that the setCurrent
           // below shows.
           m_resumeDisplay = m_aquaCanvas = new AquaCanvas();
           new Thread(new AquaResourceImage(-1)).start();
    	}

       else
       {
	      	 if (rmInit)
	      	 {
	      		 ResourceMgr.setPaused(false);
	      	 }
	      	 else 
	      	 {
	      		 // pauseApp clears animationThread, so the tick is restarted only when it was
	      		 // stopped or never set.
	      		 if (AquaCanvas.animationThread == null)
	      		 {
	        		 AquaCanvas.startTick();	      	
	      		 }
	         }
       }

        // m_resumeDisplay holds whatever pauseApp found current, so a resume returns to that same
        // screen.
        if (m_display.getCurrent() != m_resumeDisplay)
        	m_display.setCurrent(m_resumeDisplay);

    }
    
   public static final void resourceProgress(int resourceId, int resourceIdMax)
    {
          
    	  // Stores the counts for the canvas to draw, then asks it to repaint.
    	  AquaCanvas.resProgressCurrent = resourceId;
    	  AquaCanvas.resProgressTotal = resourceIdMax;
          ((Canvas)m_aquaCanvas).repaint();   
    }

    public static final void resourceProgress(int pct)
    {
    }

    public static final void resourceDebug(String message)
    {
    }

    public static final void resourceDone(int type, String res)
    {
     
    	 // Cleared first so that from here on pause and resume act on the tick rather than the
    	 // resource manager.
    	 rmInit = false;

         for (int i = 0; i < GameData.RSC_SOUNDS.length; i++)
        	 SoundManager.prefetch(GameData.RSC_SOUNDS[i]);
        	
    	 AquaCanvas.init();
     
     // With multiLang no text has been loaded yet, so the language menu comes first; otherwise
     // startApp already loaded a file.
     if(multiLang) 
    	{
        	AquaCanvas.menu_init(AquaCanvas.MENUINDEX_LANGUAGE);
        	AquaCanvas.setStatus(AquaCanvas.ASTATUS_MENU);
        }
        else
        {
          AquaCanvas.initNeededTexts();
        } 
        
      
        AquaCanvas.startTick();
    }

    public void pauseApp()
    {
    	if (rmInit)
   	 	{
   		 	ResourceMgr.setPaused(true);
   	 	}
        else
        {
       	 if (AquaCanvas.animationThread != null)
       	 {
       		// A null animationThread is what startApp checks to decide whether to restart the
       		// tick.
       		AquaCanvas.animationThread = null;
       			SoundManager.stop();
       			if ((AquaCanvas.status & 0x70) != 0)
       			{
       				AquaCanvas.paused = true;
       			}
        	 }
        }
    	
    	// Remembered so the next startApp can restore the screen the user was on.
    	m_resumeDisplay = m_display.getCurrent();
    }

    public void destroyApp(final boolean unconditional)
    {
    	this.notifyDestroyed();
    }

    public static final void quitApp()
    {
         m_instance.destroyApp(true);
    }
    
    public static void initLanguage(String langFile)
    {
        try
        {
            InputStream stream = null;
            DataInputStream inputstream = null;

            // The file is looked up at the root of the application's resources. Any failure, such
            // as a missing file or a short read, is swallowed by the catch, so GameData.text may
            // stay null or only partly filled.
            stream = m_instance.getClass().getResourceAsStream("/" + langFile);
            inputstream = new DataInputStream(stream);
            GameData.initLocalization(inputstream);
            inputstream.close();

        }
        catch (Exception ex)
        {

        }
    }
    
    public void loadJadProps()
	{
        // Get an optional URL for a demo server.
        ms_demoUrl = getAppPropertyTrimmed("ms-demoUrl");

        // Get an optional Upsell URL.
        ms_upSellUrl = getAppPropertyTrimmed("ms-upSellUrl");

		// Demo mode: 1 or 2, anything else leaves it disabled.
        String b = getAppPropertyTrimmed("ms-demoMode");

		// Values are compared after trimming, so " 2 " selects mode 2.
		if (b != null && b.equals("1"))
		{
			ms_demoMode = 1;
		}
        else if (b != null && b.equals("2"))
        {
	        ms_demoMode = 2;
        }

		// Upsell mode: 1 or 2, anything else leaves it disabled.
        b = getAppPropertyTrimmed("ms-upSell");

		if(b != null && b.equals("1"))
		{
			ms_upSell = 1;
		}
         else if (b != null && b.equals("2"))
        {
	        ms_upSell = 2;
        }


        // WNet JAD key "SWP-Server". String.
		b = getAppPropertyTrimmed("SWP-Server");

        if(b != null && b.equals("stage"))
        {
			m_serverStr = "stage";
		}
		else
		{
			m_serverStr = "live";
		}

		// WNet JAD key "SWP-Carrier-Id". Integer.
		m_carrierId = 0x5;
		b = getAppPropertyTrimmed("SWP-Carrier-Id");
		if (b != null)
		{
			// A non-numeric value makes parseInt throw NumberFormatException, which propagates out
			// of loadJadProps and startApp; a value of 0 or less keeps the default 0x5.
			int i = Integer.parseInt(b);
		    if (i > 0)
		    {
		    	m_carrierId = i;
		    }
		}

		// WNet JAD key "SWP-Device-Id". Integer.
		m_deviceId = 0x31;
		b = getAppPropertyTrimmed("SWP-Device-Id");
		if (b != null)
		{
			int i = Integer.parseInt(b);
		    if (i > 0)
		    {
		    	m_deviceId = i;
		    }
		}

		// SK placement
		b = getAppPropertyTrimmed("JAD_SK_PLACEMENT");
		if (b != null && b.equals("1"))
		{
		    m_invertSoftkeys = true;
	    }
		else {
			 m_invertSoftkeys = false;
		}

		// Cheats enabled
		b = getAppPropertyTrimmed("Aqua-Cheats");
		// Any value except "false", including an empty one, enables cheats.
		if (b != null && !b.equals("false"))
		{
			m_enableCheats = true;
		}

		// Multi-lang enabled
		b = getAppPropertyTrimmed("ms-multiLang");
		if (b != null)
		{
		     // "1" turns on the language menu; any other value is kept as a language file name for
		     // startApp to match.
		     if (b.equals("1"))
		     {
		    	 multiLang = true;
		     }
		     else {
		    	 multiLang = false;
		    	 langSelected = b; 
		     }	
		}
		
		b = Integer.toString(-1);
			
		if (b != null)
		{
			try
			{
				int tickRate = Integer.parseInt(b);
				if (tickRate >= 0)
					m_tickRate = tickRate;
			}
			catch (Exception ex)
			{
			}
		}

	}
    
    public String getAppPropertyTrimmed(String key)
 	{
 		// Returns null when the key is absent; otherwise it returns the value with surrounding
 		// whitespace removed.
 		final String rv = super.getAppProperty(key);
 		if (rv != null)
 			return rv.trim();
 		return null;
 	}
    
    public static String getMIDletVersion()
    {
        // Falls back to "1.0.0" when the JAD has no MIDlet-Version.
        String ver = m_instance.getAppPropertyTrimmed("MIDlet-Version");
        if (ver == null)
            ver = "1.0.0";
        return ver;
    }

}
