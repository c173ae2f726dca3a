package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/** Mission 9 won by ramming both cars; the tenth mission follows. */
public class Mission9Test {

    @Test
    public void bothCarsRammedWinTheMission() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        Drv.saveGame(8, 0);
        Drv.choose("Undercover");
        Drv.choose("Continue Game");
        GameSession session = Drv.play(midlet, "The gang's two drivers");
        // Both start nearly wrecked (as in the Kill test), so a ram or two finishes each. The first
        // flees up the truck's street; the second is then set down, at rest, just ahead of it.
        Entity truck = session.entities[0];
        session.entities[3].damage = 90;
        session.entities[4].damage = 90;
        Drv.holdUntil(Phone.UP, "the first car wrecked", () -> session.driverAlive);
        Painter.reset(session.physics[4]);
        session.entities[4].setPosition(truck.position[0], truck.position[1] - (40 << 10));
        Drv.holdUntil(Phone.UP, "the second car wrecked", () -> session.state == 10);
        Drv.ok("Both drivers are finished.");
        Drv.ok("Your game was saved successfully");
        Drv.ok("Mission #: 9");
        Drv.choose("Yes");
        Drv.waitFor("The last job.");
    }
}
