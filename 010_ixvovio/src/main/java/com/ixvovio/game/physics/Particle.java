package com.ixvovio.game.physics;

/**
 * <p>
 * The particle for particle system
 * 
 */
public class Particle extends Vector2D
{
    /**
     * The particle's position is the inherited x and y.
     */
    public Vector2D velocity;
    public int life;
    public boolean used;
    public Particle()
    {
        velocity= new Vector2D();
    }
}
