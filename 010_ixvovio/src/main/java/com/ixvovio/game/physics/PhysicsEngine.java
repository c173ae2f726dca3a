/*
 * Keeps all bodies in one static doubly linked list and advances them with a bisecting time loop.
 * Each pass of simulate computes forces, integrates them into predicted state, then tests only
 * AquaLevel.projectile against each body that supports it. On a penetration it halves the
 * remaining interval and retries without committing; otherwise it resolves contacts, commits
 * predicted state and advances the clock. While running is set, removals are only marked and are
 * unlinked after the step.
 */
package com.ixvovio.game.physics;

import com.ixvovio.game.AquaCanvas;
import com.ixvovio.game.AquaLevel;
import com.ixvovio.game.AquaObject;

/**
 * <p>
 * the class for the physics engine manager and link list management for bodies
 * 
 */
public final class PhysicsEngine
{
    public static final int      COLLISION_NONE          = 0;    // no collision has happened
    public static final int      COLLISION_PENETRATING   = 1;    // at least one body has penetrated
    public static final int      COLLISION_COLLIDING     = 2;    // at least one body is colliding with another
    // the epsilon time used to cut down the Delta Time size when a penetration occurs
    public static final int      PHYSICS_EPSILON_DELTAT  = 64;
    /**
     * Contacts are preallocated once and reused; checkForCollisions fills them from index 0 each
     * pass, so one pass holds at most this many.
     */
    public static final int      PHYSICS_MAX_CONTACT     = 10;

    // the linked list of the nodes
    private static Body           nodes;
    /**
     * Drops only when a body is unlinked, so bodies marked for removal during a run still count.
     */
    private static int            nodesCount;

    // the current env body
    private static Body           envBody;

    // the current collision information
    private static CollisionContact[] contacts    = new CollisionContact[PHYSICS_MAX_CONTACT];

    private static int            contactsCnt;

    private static boolean        running         = false;
    private static boolean        gotNodeToDestroy= false;

    static
    {
        // init the contacts[]
        for (int i = PHYSICS_MAX_CONTACT - 1; i >= 0; --i)
        {
            contacts[i] = new CollisionContact();
        }

        nodes = null;
        nodesCount = 0;
    }
    
    public static void reset()
    {
        // Must not be called during simulate: removal is deferred then, the head never changes and
        // the loop does not end.
        while(nodes!=null)
        {
            removeBody(nodes);
        }
    }
    
    public static int getBodyCount()
    {
        return nodesCount;
    }
    
    public static void setEnvBody(Body env)
    {
        envBody = env;
    }

    public static void addBody(Body bodyNode)
    {
        addBody(bodyNode, true);
    }

    /**
     * bodyNode must not already be in the list. The canCollide argument replaces whatever the
     * constructor set.
     */
    public static void addBody(Body bodyNode, boolean canCollide)
    {
        if (nodes == null)
        {
            nodes = bodyNode;
        }
        else
        {
            // insert at the head of the list
            nodes.prev = bodyNode;
            bodyNode.next = nodes;
            bodyNode.prev = null;

            nodes = bodyNode;
        }

        bodyNode.canCollide = canCollide;
        ++nodesCount;
    }

    public static void removeBody(Body bodyNode)
    {
        bodyNode.toBeRemoved = true;
        // Cleared at once so checkForCollisions skips the body even before it is unlinked.
        bodyNode.canCollide = false;
        gotNodeToDestroy = true;
        // unlink now unless a simulation is running
        deleteUnusedNodes();
    }

    public static void deleteUnusedNodes()
    {
        // bodies are unlinked only outside of a running simulation
        if (running)
        {
            return;
        }

        if (!gotNodeToDestroy)
        {
            return;
        }

        Body current;
        Body _prev;
        Body _next;

        current = nodes;

        while (current != null)
        {
            _next = current.next;
            _prev = current.prev;

            if (current.toBeRemoved)
            {
                // fix the linked list
                if (current == nodes)
                {
                    nodes = _next;
                }
                else
                {
                    _prev.next = _next;
                }

                if (_next != null)
                {
                    _next.prev = _prev;
                }

                // clear current
                current.prev = null;
                current.next = null;

                // call notification
                current.destroyedNotify();
                //destroy the external env
                if(current == envBody)
                {
                    // Later computeForces calls then pass null, which BodyRigidAABB.computeForces
                    // checks for.
                    envBody = null;
                }
                --nodesCount;
            }
            current = _next;
        }
        gotNodeToDestroy = false;
    }

    /**
     * obtainedDeltaT is the time already committed and dt is the end time of the current try, so
     * each pass integrates dt - obtainedDeltaT. Returns false when a collisionNotify refused a
     * contact.
     */
    public static boolean simulate(int deltaT)
    {
        int obtainedDeltaT = 0;
        int dt = deltaT;
        int rollbacks = 0;
        boolean result=true;

        // delete all unused bodys
        deleteUnusedNodes();

        running = true;

        while (obtainedDeltaT < deltaT)
        {
            // Counts every pass, successful or not, so a step gets at most 10 passes in all.
            ++rollbacks;
            // after 10 iterations, stop all bodies and give up this step
            // (to avoid tunnel effect)
            if (rollbacks > 10)
            {
                // Predicted state from the failed pass is not committed; velocities are zeroed and
                // true is returned.
                Body bodyNode = nodes;
                while (bodyNode != null)
                {
                    bodyNode.vel.init(0, 0);
                    bodyNode.predictedVel.init(0, 0);
                    
                    bodyNode = bodyNode.next;
                }

                running = false;
                return true;
            }

            computeForces();
            integrateSystem(dt - obtainedDeltaT);

            int collisionStatus = checkForCollisions();

            if(collisionStatus == COLLISION_PENETRATING)
            {
                // Bisects toward the last committed time: with deltaT 1024 and repeated
                // penetration, dt goes 512, 256, 128, 64, and at 64 the window is within epsilon.
                dt = ((obtainedDeltaT + dt) >> 1);

                if (dt - obtainedDeltaT <= PHYSICS_EPSILON_DELTAT)
                {
                    // checkForCollisions returned at the penetration without counting it, so only
                    // contacts[0] is resolved here.
                    contactsCnt = 1;

                    if (!resolveCollisions())
                    {
                        result = false;
                        break;
                    }

                    // The bounced predicted velocity becomes the start velocity of the next try;
                    // the clock is not advanced.
                    contacts[0].collisionableObject.vel.init(contacts[0].collisionableObject.predictedVel);
                }

                continue;
            }
            else //collision or collsionfree
            {
                boolean resolveResult=true;
                //resolve collision situation
                if(collisionStatus == COLLISION_COLLIDING)
                {
                    resolveResult = resolveCollisions();
                }
                
                //advance the simulation clock
                obtainedDeltaT = dt;
                // After a bisected success, for example at 512 of 1024, the next pass covers the
                // rest from 512 to deltaT.
                dt = deltaT;
                
                //apply the physics result
                Body bodyNode = nodes;
                while (bodyNode != null)
                {
                    bodyNode.predictedToCurrent();
                    
                    bodyNode = bodyNode.next;
                }
                
                if(!resolveResult)
                {
                    result = false;
                    break;
                }
            }
        } 
        //exit physics engine

        running = false;
        // delete bodies removed during the simulation
        deleteUnusedNodes();
        
        return result;
    }

    public static void computeForces()
    {
        // calculate bound bodys
        Body bodyNode = nodes;

        while (bodyNode != null)
        {
            bodyNode.computeForces(envBody);

            bodyNode = bodyNode.next;
        }
    }

    public static int checkForCollisions()
    {
        // detect whether has collision

        int collisionState = COLLISION_NONE;
        Body bodyNode = nodes;
        // Only the level's projectile is tested; each body decides through supportCollision
        // whether it handles it.
        AquaObject collisionTester = AquaLevel.projectile;

        contactsCnt = 0;

        while (bodyNode != null)
        {
            if (bodyNode.canCollide && bodyNode.supportCollision(collisionTester))
            {
                collisionState = bodyNode.checkForCollision(collisionTester, contacts[contactsCnt]);

                if (collisionState != COLLISION_NONE)
                {
                    if (collisionState == COLLISION_PENETRATING)
                    {
                        return COLLISION_PENETRATING;
                    }
                    else if (collisionState == COLLISION_COLLIDING)
                    {
                        ++contactsCnt;
                    }
                }
            }

            bodyNode = bodyNode.next;
        }
        
        // Recomputed from the count so a later body reporting no collision does not hide earlier
        // contacts.
        if(contactsCnt == 0)
        {
            collisionState = COLLISION_NONE;
        }
        else
        {
            collisionState = COLLISION_COLLIDING;
        }

        return collisionState;
    }

    public static boolean resolveCollisions()
    {
        // react to collision
        CollisionContact c;

        for (int i = 0; i < contactsCnt; ++i)
        {
            c= contacts[i];

            // The object is notified before the handler; either one returning false skips the
            // remaining contacts and leaves contactsCnt unchanged.
            if (!c.collisionableObject.collisionNotify(c))
            {
                return false;
            }

            if (!c.collisionHandler.collisionNotify(c))
            {
                return false;
            }

            c.collisionHandler.resolveCollision(c);
        }

        contactsCnt = 0;
        return true;
    }

    public static void integrateSystem(int dt)
    {
        Body bodyNode;

        bodyNode = nodes;

        // Shared scratch vector from AquaCanvas, refilled for each body before use.
        Vector2D v = AquaCanvas.tempV1;

        while (bodyNode != null)
        {
            if (bodyNode.canMove)
            {
                // velocity[i+1] = velocity[i] + (force * dt / mass);        predicted velocity

                v.init(bodyNode.force);
                v.mulEqual(dt);
                // mass must be at least 32, since divEqual shifts it right by 5 before dividing.
                // With force y -10016, dt 1024 and mass 1024, v.y stays -10016.
                v.divEqual(bodyNode.mass);

                bodyNode.predictedVel.init(bodyNode.vel);
                bodyNode.predictedVel.addEqual(v);

                // position[i+1] = position[i] + (velocity[i] * dt)      predicted postion
                bodyNode.predictedPos.mulAdd(bodyNode.pos, bodyNode.vel, dt);
            }

            // Runs for immovable bodies too, so every box matches the position the collision
            // checks read.
            bodyNode.buildBoundingBox();

            bodyNode = bodyNode.next;
        }
    }
}
