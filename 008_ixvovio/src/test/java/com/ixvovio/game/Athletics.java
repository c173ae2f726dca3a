package com.ixvovio.game;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import phone.Phone;

/** Starts the game to its main menu and reads what the menu canvas shows. */
final class Athletics {

    static GameMIDlet game;

    /** The lengths that Display.vibrate was asked for, in order. */
    static final List<Integer> vibrations = new Vector<>();

    static GameMIDlet start() throws Exception {
        game = (GameMIDlet) Phone.start("com.ixvovio.game.GameMIDlet");
        waitState(1);
        Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.add((Integer) args[0]);
                    }
                    return method.invoke(device, args);
                }));
        return game;
    }

    static int state() throws Exception {
        return (Integer) Phone.get(game, "state");
    }

    static void waitState(int state) throws Exception {
        Phone.waitUntil("screen state " + state, 15000, () -> state() == state);
    }

    /** The lines of the list or text on the menu canvas. */
    static String shown() throws Exception {
        Object items = Phone.get(Phone.current(), "items");
        return items == null ? "" : String.join("|", (String[]) items);
    }

    /** Moves the menu selection down n rows and picks it. */
    static void pick(int n) throws Exception {
        Phone.press(Phone.DOWN, n);
        Phone.command("Ok");
    }

    static GameModel model() throws Exception {
        return (GameModel) Phone.get(game, "gameEngine");
    }

    /** Waits for the event's state code (the state less its phase bits). */
    static void waitCode(int code, long ms) throws Exception {
        Phone.waitUntil("event state " + code, ms, () -> (model().state & 0x1F) == code);
    }

    /** From the main menu: Warm up, then the event at this row of the list. */
    static GameModel warmUp(int event) throws Exception {
        pick(0);
        waitState(36);
        Phone.command("Ok");
        waitState(32);
        pick(event);
        waitState(24);
        waitCode(1, 5000);
        return model();
    }

    static String banner() throws Exception {
        return (String) Phone.get(Phone.current(), "banner");
    }

    /** From the game screen: Exit, then the pause menu's last row (Exit to menu). */
    static void exitToMenu() throws Exception {
        Phone.command("Exit");
        waitState(25);
        Phone.press(Phone.DOWN, 2);
        Phone.command("Ok");
        waitState(1);
    }

    /** Hurdles: '0' gets set, then '5' before the gun is a false start. */
    static void falseStart() throws Exception {
        waitCode(1, 8000);
        Phone.press('0');
        waitCode(2, 2000);
        Phone.press('5');
        waitCode(6, 2000);
    }
}
