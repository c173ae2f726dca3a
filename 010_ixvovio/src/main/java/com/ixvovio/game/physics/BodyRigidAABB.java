/*
 * Box body whose collision box is rebuilt from predictedPos, centered in x and reaching height
 * upward from its y. It takes forces only from an env body and never handles collisions itself, so
 * it is only ever the object that other bodies test.
 */
package com.ixvovio.game.physics;

public class BodyRigidAABB extends Body {
    public int colDistance;
    public int width;
    public int height;
    public int col_x1;
    public int col_x2;
    public int col_y1;
    public int col_y2;

    public BodyRigidAABB(int aMass, int aWidth, int aHeight, int colDist) {
        super(BODY_TYPE_RIGID_AABB, aMass);
        colDistance = colDist;
        width = aWidth;
        height = aHeight;
    }

    public boolean supportCollision(Body collisionTester) {
        return false;
    }

    public void computeForces(Body whichForceField) {
        // Force is cleared every pass, and the box is rebuilt before the env body reads col_y1.
        force.init();
        buildBoundingBox();

        if (whichForceField != null && whichForceField.type == BODY_TYPE_ENV) {
            whichForceField.addForce(this);
        }
    }

    public int checkForCollision(Body collisionableObject, CollisionContact contacts) {
        return COLLISION_NONE;
    }

    public void resolveCollision(CollisionContact contacts) {

    }

    public void buildBoundingBox() {
        int halfWidth = width >> 1;
        col_x1 = predictedPos.x - halfWidth;
        col_x2 = predictedPos.x + halfWidth;
        col_y1 = predictedPos.y;
        col_y2 = col_y1 + height;
    }
}
