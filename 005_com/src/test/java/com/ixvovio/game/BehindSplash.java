package com.ixvovio.game;

/**
 * The game as it runs once the vendor splash hands over: the splash's startGame calls initFields
 * then resumeOrInit. The splash itself cannot load (its resource name and key are blank), so the
 * job tests start here, behind it.
 */
public class BehindSplash extends GameMIDlet {

    public void startApp() {
        initFields();
        resumeOrInit();
    }
}
