package com.ixvovio.util;

import java.util.Vector;

/**
 * A simple first-in first-out queue implementation
 */
public class FIFOQueue {
    /** The queue */
    private volatile Vector queue = new Vector();

    /**
     * Add an object to the queue
     * 
     * @param obj
     *            Object to add
     */
    public synchronized void add(Object obj) {
        queue.addElement(obj);
        notify();
    }

    /**
     * Get an object from the queue
     * 
     * @return Object from the queue
     */
    public synchronized Object get() {
        Object obj = null;
        while (true) {
            if (queue.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (!queue.isEmpty()) {
                obj = queue.firstElement();
                queue.removeElementAt(0);
            }
            if (obj != null)
                break;
        }
        return obj;
    }

    /**
     * Check if queue is empty
     * 
     * @return true is queue is empty or false otherwise
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Get queue size
     * 
     * @return Size of queue
     */
    public int getSize() {
        return queue.size();
    }
}
