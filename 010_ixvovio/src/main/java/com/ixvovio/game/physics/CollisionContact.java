package com.ixvovio.game.physics;

/**
 * <p>
 * Defines the struct for the collison data. When a collision occurs, record the following data
 *
 */

public final class CollisionContact {
    public Body collisionHandler;
    public Body collisionableObject;
    public Vector2D collisionNormal;

    /**
     * The normal is allocated once, and engine contacts are reused by calling init on it.
     */
    public CollisionContact() {
        collisionNormal = new Vector2D();
    }
}
