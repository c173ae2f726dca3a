/*
 * Runs the MIDlet lifecycle and holds static state shared across the program. On the first
 * startApp it reads trimmed application properties, loads one language resource unless
 * multi-language mode is on, builds the Session and the canvas, and starts a background thread.
 * Later startApp calls resume the app instead, taking one path while the intro runs and another
 * once startGame has cleared inIntro. pauseApp records the displayed screen so that the next
 * startApp can show it again.
 */
package com.ixvovio.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Session;
import unnamed.g;
import unnamed.i;
import unnamed.l;
import unnamed.p;
import unnamed.t;
import unnamed.u;

public class GameMIDletAQUA extends MIDlet {
    public static Display display;
    public static Displayable current;
    public static Session session;
    public static boolean flag;
    public static GameMIDletAQUA instance;
    public static l canvas;
    public static int deviceId;
    public static int carrierId;
    public static String server;
    public static boolean softKeyPlacement;
    public static boolean cheats;
    public static int tuning = 100;
    // true until startGame() has run
    public static boolean inIntro = true;
    public static boolean multiLang;
    public static String languageFile;
    public static final String[] languageFiles = {
        "lang.dat", "fr.dat", "de.dat", "it.dat", "es.dat", "pt.dat", "ptbr.dat",
    };
    public static String demoUrl;
    public static String upSellUrl;
    public static int demoMode;
    public static int upSell;

    public GameMIDletAQUA () {
        instance = this;
    }

    public void startApp () {
        // The display is null only on the first call, so setup runs once and later calls act as
        // resumes after pauseApp.
        if (display == null) {
            display = Display.getDisplay(this);
            readProperties();
            if (multiLang == false) {
                boolean loaded = false;
                if (languageFile != null) {
                    // A requested file is used only if it exactly matches a listed name: "fr.dat"
                    // loads fr.dat, while "xx.dat" or no value falls back to lang.dat.
                    for (int i = 0; i < languageFiles.length; i++) {
                        if (!languageFile.equals(languageFiles[i])) {
                            continue;
                        }
                        loadLanguage(languageFile);
                        loaded = true;
                        break;
                    }
                }
                if (loaded == false) {
                    loadLanguage("lang.dat");
                }
            }
            l.f_2();
            // carrierId is narrowed to a byte, so values above 127 wrap (200 becomes -56);
            // deviceId is passed as a full int.
            session = new Session((byte) 0, (byte) carrierId, (byte) 1, 62,
                                (byte) 1, deviceId, "sioux", server);
            g.a(this, session);
            current = canvas = new l();

            new Thread(new i(-1)).start();
        }
        else if (inIntro) {
            // This is the resume counterpart of pauseApp, which passes true to the same call
            // during the intro.
            g.a(false);
        }
        else if (l.a_16 == null) {
            if (l.b_5 && p.g_2 != 15) {
                u.a();
                u.b_2(131073);
            }
            l.d_2();
        }

        // setCurrent is skipped when the recorded screen is already shown.
        if (display.getCurrent() != current) {
            display.setCurrent(current);
        }
    }

    public static final void setSize (int width, int height) {
        l.I = width;
        l.H = height;
        ((Canvas) canvas).repaint();
    }

    public static final void startGame () {
        // Clearing this flag sends every later pause and resume through the non-intro branches.
        inIntro = false;
        for (int i = 0; i < t.a.length; i++) {
            u.a_2(t.a[i]);
        }
        l.b_3();
        if (multiLang) {
            l.a_5(15);
            l.a(8);
        }
        else {
            l.c_3();
        }
        l.d_2();
    }

    public void pauseApp () {
        if (inIntro) {
            g.a(true);
        }
        else if (l.a_16 != null) {
            l.a_16 = null;
            u.a();
            if ((l.c_4 & 112) != 0) {
                l.a_5(1);
                l.g_6 = true;
            }
        }
        // The recorded screen is what startApp shows again on resume.
        current = display.getCurrent();
    }

    public void destroyApp (boolean unconditional) {
        notifyDestroyed();
    }

    public static final void exit () {
        instance.destroyApp (true);
    }

    public static void loadLanguage (String language) {
        try {
            // A leading slash is added, so "fr.dat" is read from "/fr.dat".
            InputStream in = instance.getClass()
                    .getResourceAsStream("/" + language);
            DataInputStream stream = new DataInputStream(in);
            t.a(stream);
            stream.close();
        }
        catch (Exception ignore) {
        }
    }

    public final void readProperties () {
        demoUrl = getProperty("ms-demoUrl");
        upSellUrl = getProperty("ms-upSellUrl");
        String value;
        // Only "1" or "2" are recognised; any other value leaves demoMode, and likewise upSell, at
        // 0.
        if ((value = getProperty("ms-demoMode")) != null &&
            value.equals("1")) {
            demoMode = 1;
        }
        else if (value != null && value.equals("2")) {
            demoMode = 2;
        }
        if ((value = getProperty("ms-upSell")) != null && value.equals("1")) {
            upSell = 1;
        }
        else if (value != null && value.equals("2")) {
            upSell = 2;
        }
        // The server is "stage" only for that exact value; an absent value or any other value
        // gives "live".
        server = (value = getProperty("SWP-Server")) != null &&
            value.equals("stage") ? "stage" : "live";
        carrierId = 5;
        int parsed;
        // A non-numeric value throws NumberFormatException out of this method; zero or a negative
        // number keeps the default 5. The device id works the same way with default 311.
        if ((value = getProperty("SWP-Carrier-Id")) != null &&
            (parsed = Integer.parseInt(value)) > 0) {
            carrierId = parsed;
        }
        deviceId = 311;
        if ((value = getProperty("SWP-Device-Id")) != null &&
            (parsed = Integer.parseInt(value)) > 0) {
            deviceId = parsed;
        }
        softKeyPlacement = (value = getProperty("JAD_SK_PLACEMENT")) != null &&
            value.equals("1");
        // Any value other than exactly "false" turns cheats on, so "0" enables them.
        if ((value = getProperty("Aqua-Cheats")) != null && !value.equals("false")) {
            cheats = true;
        }
        if ((value = getProperty("ms-multiLang")) != null) {
            // Any value other than "1" is taken as the name of a language file.
            if (value.equals("1")) {
                multiLang = true;
            }
            else {
                multiLang = false;
                languageFile = value;
            }
        }
        if ((value = getProperty("Aqua-Tuning")) != null) {
            try {
                // tuning stays 100 when the value is absent, negative or not a number.
                if ((parsed = Integer.parseInt(value)) >= 0) {
                    tuning = parsed;
                }
            }
            catch (Exception ignore) {
            }
        }
    }

    public final String getProperty (String key) {
        String value;
        // Values are trimmed; a missing attribute gives null.
        if ((value = getAppProperty(key)) != null) {
            return value.trim();
        }
        return null;
    }

    public static String getVersion () {
        String version;
        if ((version = instance.getProperty("MIDlet-Version")) == null) {
            // This fallback is used when the MIDlet-Version attribute is absent.
            version = "1.0.3";
        }
        return version;
    }
}
