/*
 * Acts as an immovable ground line at y 0 that only handles rigid AABB bodies: col_y1 below 0
 * means penetrating, and col_y1 from 0 up to colDistance means touching. addForce adds gravity
 * when checkForCollision finds no contact, and friction plus an upward bounce force when it does.
 * resolveCollision rescales and reverses the object's predicted y velocity.
 */
package com.ixvovio.game.physics;

import com.ixvovio.game.AquaObject;

public class BodyEnv extends Body {
    public static final int BODYENV_GRAVITY = 10035;
    public static final int BODYENV_FRICTION = 712;
    public static final int BODYENV_BOUNCING = 500;
    public int frictionCoef;
    /**
     * Scratch vector shared by all instances; each init overwrites it, so the result is added to
     * force right away and never kept.
     */
    public static Vector2D tempV = new Vector2D();

    public BodyEnv() {
        super(BODY_TYPE_ENV, 0);
        canMove = false;
        canCollide = true;
        bouncingCoef = BODYENV_BOUNCING;
        frictionCoef = BODYENV_FRICTION;
    }

    public boolean supportCollision(Body collisionTester) {
        return collisionTester.type == BODY_TYPE_RIGID_AABB;
    }

    public int checkForCollision(Body collisionableObject, CollisionContact contacts) {
        if (collisionableObject.type == BODY_TYPE_RIGID_AABB) {
            AquaObject aquaObject = (AquaObject) collisionableObject;

            if (aquaObject.col_y1 < 0) {
                contacts.collisionHandler = this;
                contacts.collisionableObject = collisionableObject;
                // Normal points straight up, with 1024 as unit length.
                contacts.collisionNormal.init(0, 1024);
                return COLLISION_PENETRATING;
            } else if (aquaObject.col_y1 <= aquaObject.colDistance) {
                contacts.collisionHandler = this;
                contacts.collisionableObject = collisionableObject;
                contacts.collisionNormal.init(0, 1024);
                return COLLISION_COLLIDING;
            }
        }
        return COLLISION_NONE;
    }

    public void resolveCollision(CollisionContact contacts) {
        // time cancels out, so bouncing equals (2 * handler + object coefficient) >> 5: with 500
        // and the default 512 it is 47. A predicted y velocity of -3200 gives veloc -100, and y
        // becomes -3200 + 4700 = 1500.
        int time = (1024 - (contacts.collisionHandler.bouncingCoef + contacts.collisionableObject.bouncingCoef));
        int bouncing = (1024 + contacts.collisionHandler.bouncingCoef - time) >> 5;
        int veloc = contacts.collisionableObject.predictedVel.y >> 5;

        contacts.collisionableObject.predictedVel.y -= bouncing * veloc;
    }

    public void addForce(Body forceApplyAt) {
        int collidingState = checkForCollision(forceApplyAt, new CollisionContact());

        if (collidingState == COLLISION_NONE) {
            // the default Gravity
            Vector2D gravity = tempV.init(0, -(313 * (forceApplyAt.mass >> 5)));

            // 313 per 32 units of mass, downward: a mass of 1024 gets -10016 in y.
            forceApplyAt.force.addEqual(gravity);
        }

        // the force caused by collision
        if (collidingState != COLLISION_NONE) {
            // friction
            if (frictionCoef != 0) {
                // With frictionCoef 712, mass 1024 and predicted x velocity 2048: 1424 >> 5 = 44,
                // times 32 is 1408, subtracted so the force opposes the motion.
                int frictionForce = (frictionCoef * forceApplyAt.predictedVel.x >> 10) >> 5;
                frictionForce *= (forceApplyAt.mass >> 5);

                Vector2D vFriction = tempV.init(frictionForce, 0);

                forceApplyAt.force.subEqual(vFriction);
            }

        }
        // bouncing force
        if (collidingState != COLLISION_NONE && forceApplyAt.predictedVel.y < 0) {
            int time = (1024 - (bouncingCoef + forceApplyAt.bouncingCoef));
            int bouncing = (1024 + bouncingCoef - time) >> 5;

            // Only for downward motion; with coefficients 500 and 512 a y velocity of -3200 gives
            // (100 * 47) >> 5 = 146, then scaled by mass >> 5.
            bouncing = ((-(forceApplyAt.predictedVel.y >> 5)) * bouncing) >> 5;

            // Keeps the force pointing up even if negative coefficients make bouncing negative.
            if (bouncing < 0) {
                bouncing = -bouncing;
            }

            Vector2D bounnceForce = tempV.init(0, (bouncing * (forceApplyAt.mass >> 5)));

            forceApplyAt.force.addEqual(bounnceForce);
        }
    }
}
