/*
 * Empty type taken by SoundPlayer.load; it declares no methods.
 */
package com.ixvovio.sound;

public interface SoundCallback {
}
