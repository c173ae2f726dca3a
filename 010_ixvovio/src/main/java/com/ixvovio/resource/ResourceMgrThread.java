package com.ixvovio.resource;

/**
 * Thread that runs the resource loader.
 */
public final class ResourceMgrThread extends Thread
{
    /**
     * Runs the whole load on this thread; the result arrives through GameMIDletAQUA.resourceDone.
     */
    public void run()
    {
        ResourceMgr.runThread();
    }
}
