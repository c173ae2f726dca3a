package com.ixvovio.game;

/**
 * Holder of one effect in the session's pool (GameSession.effects) that a Node's segment points
 * at. The pool is made once so nothing is allocated during play.
 */
public final class EffectSlot {
}
