/*
 * Stand-in for the vendor UI API's FullCanvas, which MicroEmulator does not ship:
 * a Canvas that takes the whole screen. Only what the games call is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
