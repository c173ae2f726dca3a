package unnamed;

/** The boot thread: loads the resources flagged for preloading while the loading bar shows. */
public final class ResourceLoader extends Thread {
    public final void run() {
        GameScreen.saveProgress();
    }
}
