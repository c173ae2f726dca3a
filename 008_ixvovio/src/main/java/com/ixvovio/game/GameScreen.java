package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.ixvovio.resource.ResourceManager;

/**
 * The event canvas. GameModel runs the rules on its own thread: it reads the keys from here, asks
 * here for the changes the picture decides (the starting gun, a hurdle cleared or knocked, the
 * landing of a hurdle jump) and has the scene drawn: the track (screen 0: hurdles and long jump),
 * the javelin run-up (256) or the hammer circle (512).
 */
public class GameScreen extends Canvas
{
    /**
     * One moving thing of an event (runner, gate, javelin/hammer, meters, wind). Positions are
     * kept at 20 units per metre; speeds in sixteenths of a unit per frame.
     */
    public static abstract class RunnerState
    {
        int mark;
        int speed;
        int move;
        int speedRemainder;
        int accel;
        int drift;
        int accelRemainder;
        int targetSpeed;
        int targetAccel;
        int speedStep;
        int accelStep;
        int position;
        int extra;
        int tempo;
        int limit;
        int bonus;
        int ref;
        int hits;
        public boolean released;
        public boolean reported;
        public boolean stopped;
        boolean backward;
        boolean upward;
        boolean targetBackward;
        boolean targetUpward;
        int index;

        public abstract void setPosition(int val);

        public abstract int getPosition();

        public abstract void setSpeed(int val);

        public abstract void setTargetBackward(boolean val);
    }

    /** An animation counter: 23 is the athlete's stride, 9 the banner's time on screen. */
    static class Label
    {
        int frame;
        int ticks;
    }

    public GameModel model;
    private final GameMIDlet midlet;
    String banner;
    private int bannerColor;
    String eventTitle;
    String attemptText;
    String playerText;
    int bestMark;
    int lastMark;
    boolean redraw;
    boolean forceRedraw;
    Label labels[];
    // '0'..'9' while a digit is held, or the arrow's key bit (1 up, 2 left, 4 right, 8 down)
    int heldKey;
    private long keyFlags;
    private boolean heldSeen;
    private boolean releaseLater;
    private final Object lock = new Object();
    private String message;
    private int messageX;
    private int scene;
    private int hurdleAt;
    private int runnerAt;
    private int stumbleAt;

    public GameScreen(GameMIDlet midlet, ResourceManager resources)
    {
        this.midlet = midlet;
        labels = new Label[24];
        for(int i = 0; i < labels.length; i++)
            labels[i] = new Label();
    }

    /** Called by the model's thread before its first frame. */
    void prepare()
    {
        message = null;
        redraw = true;
    }

    /**
     * The key bits pressed since the last call. A key let go before any frame saw it stays held
     * for that one frame, so a quick tap still counts.
     */
    long readKeys()
    {
        long keys;
        synchronized(lock) {
            keys = keyFlags;
            keyFlags = 0;
            if(releaseLater && heldSeen) {
                heldKey = 0;
                releaseLater = false;
            }
            heldSeen = true;
        }
        return keys;
    }

    // Key bits: 1 up, 2 left, 4 right, 8 down, 16 fire, 512 '#', 1024 '*', 2048 << n for digit n
    protected void keyPressed(int code)
    {
        long bit = 0;
        if(code >= '0' && code <= '9')
            bit = 2048L << (code - '0');
        else if(code == '#')
            bit = 512;
        else if(code == '*')
            bit = 1024;
        else
            switch(getGameAction(code)) {
            case UP:
                bit = 1;
                break;
            case LEFT:
                bit = 2;
                break;
            case RIGHT:
                bit = 4;
                break;
            case DOWN:
                bit = 8;
                break;
            case FIRE:
                bit = 16;
                break;
            }
        if(bit == 0)
            return;
        synchronized(lock) {
            keyFlags |= bit;
            heldKey = bit >= 2048 ? code : (int)bit;
            heldSeen = releaseLater = false;
        }
    }

    public void keyReleased(int code)
    {
        synchronized(lock) {
            if(heldSeen || code == 0)
                heldKey = 0;
            else
                releaseLater = true;
        }
    }

    /**
     * The state the picture moves the event to, or -1. The gun fires when the set countdown ends;
     * a hurdle passed without jumping knocks the runner's pace down (the hurdle's released flag)
     * until he has run two metres on; a hurdle jump lands three metres after take-off once the
     * jump key is let go (or held too long).
     */
    int nextState(int state, int screen, int phase)
    {
        if(state == 2 && model.isCountdownDone())
            return 3;
        int code = state & 0x1F;
        int next = -1;
        if((code == 7 || code == 13) && banner == null) {
            lastMark = model.resultTime;
            banner = phase == 0 ? midlet.formatTime(lastMark) : midlet.distanceLabel(lastMark, model.level);
            bannerColor = 0xFFFFFF;
        }
        if(phase == 0) {
            GameScreen.RunnerState runner = model.runner;
            GameScreen.RunnerState hurdle = model.pacer;
            if(runnerAt <= hurdleAt && runner.position > hurdleAt && code != 5 && code < 6) {
                hurdle.released = true;
                stumbleAt = runner.position;
            }
            if(hurdle.released && runner.position - stumbleAt > 40)
                hurdle.released = false;
            if(code == 5 && runner.reported && runner.getPosition() - model.startPos >= 3) {
                runner.released = runner.reported = false;
                next = 4;
            }
            if(code == 7 && runner.getPosition() > 125)
                runner.stopped = true;
            hurdleAt = hurdle.position;
            runnerAt = runner.position;
        }
        return next;
    }

    void showMessage(String text)
    {
        message = text;
        messageX = getWidth();
    }

    void showAlert(String text, int rgb)
    {
        banner = text;
        bannerColor = rgb;
        labels[9].ticks = 0;
    }

    void showScreen(int screenId)
    {
        scene = screenId;
        redraw = true;
    }

    public void paint(Graphics g)
    {
        int w = getWidth(), h = getHeight();
        redraw = forceRedraw = false;
        GameModel m = model;
        if(m == null)
            return;
        int ground = h * 2 / 3;
        // the camera keeps the athlete a third of the way across, or follows a javelin or hammer
        // in flight at two thirds; 4 pixels a metre
        int code = m.state & 0x1F;
        int camera = m.runner.position / 5 - w / 3;
        if((code == 9 || code == 7) && (m.phase == 256 || m.phase == 512))
            camera = Math.max(camera, (m.phase == 256 ? m.jumper : m.partner).position / 5 - w * 2 / 3);
        g.setColor(0x6080FF);
        g.fillRect(0, 0, w, ground);
        g.setColor(0x30A030);
        g.fillRect(0, ground, w, h - ground);
        g.setColor(scene == 512 ? 0xA0A0A0 : 0xC05030);
        g.fillRect(0, ground - 6, w, 14);
        g.setColor(0xFFFFFF);
        int gateX = m.gate.position / 5 - camera;
        if(m.phase == 0) {
            for(int i = 0; i < 10; i++) {
                int x = (14 + 9 * i) * 4 - camera;
                g.fillRect(x, ground - 14, 2, 10);
                g.drawLine(x - 3, ground - 14, x + 2, ground - 14);
            }
            g.fillRect(110 * 4 - camera, ground - 6, 2, 14);
            if(midlet.eventStage > 0 && !midlet.unlimitedAttempts)
                drawAthlete(g, m.record.position / 5 - camera, ground, 0x808080, 0);
        } else {
            // the foul line, and the sand pit after it for the long jump
            g.fillRect(gateX, ground - 6, 2, 14);
            if(m.phase == 768) {
                g.setColor(0xE0D090);
                g.fillRect(gateX + 8, ground - 6, 40 * 4, 14);
            }
        }
        int lift = 0;
        if(m.phase == 768 && (code == 9 || code == 15))
            lift = arc(m.runner.position - m.runner.ref, m.runner.limit - m.runner.ref, 30);
        if(m.phase == 0 && code == 5)
            lift = 10;
        Label stride = labels[23];
        if(m.runner.speed > 0 && ++stride.ticks > 1) {
            stride.ticks = 0;
            stride.frame ^= 1;
        }
        int athleteX = m.runner.position / 5 - camera;
        drawAthlete(g, athleteX, ground - lift, 0xFFFF00, stride.frame);
        g.setColor(0x000000);
        if(m.phase == 256) {
            RunnerState javelin = m.jumper;
            if(code == 9 || code == 7) {
                int x = javelin.position / 5 - camera;
                int y = ground - 4 - arc(javelin.position - javelin.ref, javelin.limit - javelin.ref, 40);
                g.drawLine(x - 8, y + 2, x + 8, y - 2);
            } else {
                g.drawLine(athleteX - 6, ground - 22, athleteX + 10, ground - 26);
            }
        } else if(m.phase == 512) {
            RunnerState hammer = m.partner;
            if(code == 9 || code == 7) {
                int x = hammer.position / 5 - camera;
                g.fillArc(x - 3, ground - 8 - arc(hammer.position - hammer.ref, hammer.limit - hammer.ref, 40), 6, 6, 0, 360);
            } else {
                // the spin: 0..80 is half a turn each way round
                int dx = (hammer.position - 40) * 12 / 40;
                g.drawLine(athleteX, ground - 16, athleteX + dx, ground - 12);
                g.fillArc(athleteX + dx - 3, ground - 15, 6, 6, 0, 360);
            }
        }
        // pace / wind-up meter
        g.setColor(0xFFFFFF);
        g.drawRect(4, 4, 52, 6);
        g.setColor(m.energy.position > 50 ? 0xFF0000 : 0x00C000);
        g.fillRect(5, 5, (100 - m.energy.position) / 2, 5);
        Font font = midlet.smallFont;
        g.setFont(font);
        g.setColor(0xFFFFFF);
        if(m.phase == 0)
            g.drawString(midlet.formatTime(GameModel.points), w - 2, 2, Graphics.TOP | Graphics.RIGHT);
        if(bestMark > 0)
            g.drawString("Best " + (m.phase == 0 ? midlet.formatTime(bestMark) : midlet.distanceLabel(bestMark, m.level)), 2, 12, Graphics.TOP | Graphics.LEFT);
        int y = h / 4;
        String lines[] = { eventTitle, attemptText, playerText, banner };
        for(int i = 0; i < lines.length; i++)
            if(lines[i] != null) {
                g.setColor(i == 3 ? bannerColor : 0xFFFFFF);
                g.drawString(lines[i], w / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += font.getHeight();
            }
        labels[9].ticks++;
        if(message != null) {
            g.setColor(0x000000);
            g.fillRect(0, h - font.getHeight() - 2, w, font.getHeight() + 2);
            g.setColor(0xFFFFFF);
            g.drawString(message, messageX, h - 1, Graphics.BOTTOM | Graphics.LEFT);
            messageX -= 6;
            if(messageX < -font.stringWidth(message))
                messageX = w;
        }
    }

    // height of a flight at distance done of total: a parabola peaking at top
    private static int arc(int done, int total, int top)
    {
        if(total <= 0 || done <= 0 || done >= total)
            return 0;
        return 4 * top * done / total * (total - done) / total;
    }

    private static void drawAthlete(Graphics g, int x, int ground, int color, int frame)
    {
        g.setColor(color);
        g.fillArc(x - 3, ground - 30, 6, 6, 0, 360);
        g.fillRect(x - 2, ground - 24, 4, 12);
        int spread = frame == 0 ? 4 : 1;
        g.drawLine(x, ground - 12, x - spread, ground);
        g.drawLine(x, ground - 12, x + spread, ground);
    }
}
