package com.ixvovio.game;

public interface Constant
{
    /** Debugging switch: set to true to enable logging, exception handling and debugging {@link javax.microedition.lcdui.Command} support. */
    boolean DEBUG = false;
    /** Debugging switch: set to true to enable download resource support, set to false to disable. */
    boolean DOWNLOAD = false;
    /** Debugging switch: set to true to enable security checks, set to false to disable. */
    boolean SECURITY = false;
    /**
	 * Debugging switch: set to true to enable loading resources from individual 
	 * files instead of encrypted binary packages, otherwise set to false to disable.
	 * */
    boolean TEXT_LOAD = false;
    /** Resource attribute: resources on external server. */
    byte RES_ON_SERVER = 1 << 0;
    /** Resource attribute: resources in the JAR binary package. */
    byte RES_IN_JAR = 1 << 1;
    /** Resource attribute: resources needing pre-loading. */
    byte RES_PRELOAD = 1 << 2;
    /** Resource attribute: resources loaded. */
    byte RES_LOADED = 1 << 3;
    /** Resource attribute: resource carrier is RMS. */
    byte RES_IN_RMS = 1 << 4;
    /** Resource attribute: resource carrier is not decoded. */
    byte RES_KEEP_RAW = 1 << 5;
    /** Resource attribute: in the first resource package. */
    byte RES_PACKAGE_1 = 1 << 6;
    /** Resource attribute: resource in the resource package. */
    byte RES_IN_RPK = 1 << 6;
    /** Credential expiration: 30 days = 30 * 24 * 60 * 60 * 1000 = 2592000000 ms. */
    long EXP_30_DAYS = 30L * 24 * 60 * 60 * 1000;
    /** Credential expiration: 10 minutes = 10 * 60 * 1000 = 600000 ms. */
    long EXP_10_MINUTES = 10 * 60 * 1000;
    /** Credential expiration: never expires. */
    long EXP_NEVER = -1;
    /** The build tag for WAP site download. */
    String SERVER_URL = "live";
    /** The day when the game was built. Format is yyyymmdd. */
    String BUILD_DSTAMP = "20070703";
    /** The time of the day when the game was built. Format is hhmm. */
    String BUILD_TSTAMP = "1921";
    /** The CVS TAG of the sources of the game. Can be blank. */
    String BUILD_TAG = "$Name:  $";
    /** Number of resources in each group. */
    int[] RES_COUNT = Resources.RES_COUNT;
    /** Attributes of resources in each group. */
    byte[] RES_ATTR = Resources.RES_ATTR;
    /*
     * Serial Number Protection, swp.
     */
    /** Credential expiry time: 10 minutes when debugging, otherwise never expires. */
    long EXPIRATION_DELTA = (DEBUG ? EXP_10_MINUTES : EXP_NEVER);
    /** Debugging switch: set to 1 or 2 to enable multi-thread. */
    int SWP_THREADS = 1;
    /** Default vendor. */
    byte SWP_VENDOR = 0;
    /** Default carrier. */
    byte SWP_CARRIER = 5;
    /** Default locale. */
    byte SWP_LOCALE = 1;
    /** Identify the version of the game (not the version of SWP package or framework). */
    byte SWP_GAME_VERSION = 1;
    /** Game identifier. */
    int SWP_GAME_ID = 32 + 30;
    /** Device identifier. */
    int SWP_DEVICE = 49;
    /** For MAC */
    String SWP_MACPW = "sioux";
    String VERSION = "1.0.0";
}
