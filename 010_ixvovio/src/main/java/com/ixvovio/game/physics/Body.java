/*
 * Abstract base for every simulated body, holding current position and velocity, predicted copies
 * of both and an accumulated force, all as integer Vector2D values. PhysicsEngine links bodies
 * through prev and next, asks each to computeForces, integrates force into predictedVel and
 * predictedPos, lets collision handlers test and answer contacts, and then calls
 * predictedToCurrent to commit the step. Subclasses decide which bodies they handle collisions
 * with and how they respond.
 */
package com.ixvovio.game.physics;

/**
 * <p>
 * The unifid general body, used for level pieces, environment and user player body
 * 
 */
public abstract class Body {
    public static final int BODY_TYPE_GENERIC = 0;
    public static final int BODY_TYPE_RIGID_AABB = 1;
    public static final int BODY_TYPE_ENV = 2;
    public static final int BODY_TYPE_USER = 3;
    /**
     * Same values as PhysicsEngine's COLLISION_ constants, which the engine compares
     * checkForCollision results against, so both sets must stay equal.
     */
    public static final int COLLISION_NONE = 0;
    public static final int COLLISION_PENETRATING = 1;
    public static final int COLLISION_COLLIDING = 2;
    public static final int PHYSICS_DEFAULT_BOUNCING_COEF = 512;

    public int type;
    public int mass;
    public Vector2D pos;
    public Vector2D predictedPos;
    public Vector2D vel;
    public Vector2D predictedVel;
    public Vector2D force;
    public boolean canCollide;
    public boolean canMove;
    public boolean toBeRemoved;
    public int bouncingCoef;
    public Body prev;
    public Body next;

    public void setAllPosition(Vector2D aPos) {
        pos.init(aPos);
        predictedPos.init(aPos);
    }

    public void setAllPosition(int x, int y) {
        pos.init(x, y);
        // Copied from pos after init so both vectors hold the same point.
        predictedPos.init(this.pos);
    }

    public Body(int aType, int aMass) {
        type = aType;
        mass = aMass;
        canCollide = true;
        canMove = true;
        bouncingCoef = PHYSICS_DEFAULT_BOUNCING_COEF;
        prev = null;
        next = null;
        toBeRemoved = false;
        pos = new Vector2D();
        vel = new Vector2D();
        predictedVel = new Vector2D();
        predictedPos = new Vector2D();
        force = new Vector2D();
    }

    public void predictedToCurrent() {
        // move the current pos/veloc to physics predicted next pos/veloc
        if (canMove) {
            // Bodies with canMove false keep pos and vel unchanged even when predicted values
            // differ.
            pos.init(predictedPos);
            vel.init(predictedVel);
        }
    }

    public void addForce(Body whichForceField) {
        // can add a force caused by this body to another body
    }

    public void buildBoundingBox() {

    }

    public abstract boolean supportCollision(Body collisionTester);

    public abstract int checkForCollision(Body collisionableObject, CollisionContact contacts);

    public abstract void resolveCollision(CollisionContact contacts);

    public void computeForces(Body envBody) {

    }

    /**
     * Returning false makes PhysicsEngine.resolveCollisions stop and simulate return false.
     */
    public boolean collisionNotify(CollisionContact contacts) {
        return true;

    }

    public void destroyedNotify() {

    }
}
