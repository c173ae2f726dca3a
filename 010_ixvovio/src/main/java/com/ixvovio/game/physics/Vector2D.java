/*
 * Two-dimensional integer vector used in fixed point: scaling methods drop 5 bits from each
 * operand before multiplying, or add 5 bits before dividing, so 1024 acts as 1. Mutating methods
 * change this vector in place, and most return it for chaining.
 */
package com.ixvovio.game.physics;

/**
 * <p>
 * Vecter2D
 * 
 */
public class Vector2D
{
    public int x;
    public int y;
    
    public Vector2D()
    {
        x = 0;
        y = 0;
    }

    public Vector2D(int x, int y)
    {
        this.x=x;
        this.y=y;
    }

    public Vector2D(Vector2D v)
    {
        x = v.x;
        y = v.y;
    }

    public Vector2D init()
    {
        x = 0;
        y = 0;
        return this;
    }

    public Vector2D init(int x, int y)
    {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2D init(Vector2D v)
    {
        x = v.x;
        y = v.y;
        return this;
    }

    public Vector2D setEqual(Vector2D v)
    {
        x = v.x;
        y = v.y;
        return this;
    }

    public Vector2D addEqual(Vector2D v)
    {
        x += v.x;
        y += v.y;
        return this;
    }

    public Vector2D subEqual(Vector2D v)
    {
        x -= v.x;
        y -= v.y;
        return this;
    }

    public Vector2D mulEqual(int scale)
    {
        // 2048 scaled by 512 gives 64 * 16 = 1024; a scale below 32 becomes 0.
        scale >>= 5;
        x = (x >> 5) * scale;
        y = (y >> 5) * scale;
        return this;
    }

    public Vector2D divEqual(int scale)
    {
        // scale must be at least 32, or the shift gives 0 and the integer division throws
        // ArithmeticException. 1024 divided by 2048 gives 32768 / 64 = 512.
        scale >>= 5;
        x = (x << 5) / scale;
        y = (y << 5) / scale;
        return this;
    }

    public boolean equals(Vector2D v)
    {
        return x == v.x && y == v.y;
    }

    public boolean notEquals(Vector2D v)
    {
        return x != v.x || y != v.y;
    }

    public String toString()
    {
        return new String("[x="+x+",y="+y+"]");
    }
    
    public void negate()
    {
        x = -x;
        y = -y;
    }

    public int length()
    {
        return vector2DDistanceApprox(x, y);
    }

    public int lengthSqr()
    {
        // A vector of length 1024 gives 32 * 32 = 1024, so the result is the squared length on the
        // same scale.
        int x1 = x >> 5;
        int y1 = y >> 5;
        return (x1 * x1 + y1 * y1);
    }

    public int distTo(Vector2D v)
    {
        return vector2DDistanceApprox(x - v.x, y - v.y);
    }

    public int distToSqr(Vector2D v)
    {
        int x1 = (x - v.x) >> 5;
        int y1 = (y - v.y) >> 5;
        return (x1 * x1 + y1 * y1);
    }

    public void mulAdd(Vector2D aPos, Vector2D aVel, int dt)
    {
        // Computes pos + vel * dt / 1024, with 5 bits dropped from vel and from dt.
        dt >>= 5;
        x = aPos.x + (aVel.x >> 5) * dt;
        y = aPos.y + (aVel.y >> 5) * dt;
    }

    public int dot(Vector2D v)
    {
        return ((x >> 5) * (v.x >> 5) + (y >> 5) * (v.y >> 5));
    }

    public void normalize()
    {
        // Vectors shorter than 32 are left unchanged rather than dividing by zero.
        int length = length() >> 5;
        if (length != 0)
        {
            x = (x << 5) / (length);
            y = (y << 5) / (length);
        }
    }

    public static void vector2DMA(Vector2D v1, int scale, Vector2D v2, Vector2D v3)
    {
        // v3 = v1 + v2 * scale
        scale >>= 5;
        v3.x = v1.x + (v2.x >> 5) * scale;
        v3.y = v1.y + (v2.y >> 5) * scale;
    }

    public static void vector2DLerp(Vector2D a, Vector2D b, int t, Vector2D out)
    {
        // UNIT_SHIFT = 10

        // formula is (b - a) * t + a = a + b * t - a * t
        out.x = a.x + ((((b.x - a.x) * t)) >> 10);
        // t is on a 1024 scale: a.x 0, b.x 2048 and t 512 give 1024, the midpoint.
        out.y = a.y + ((((b.y - a.y) * t)) >> 10);
    }

    public static int vector2DDistanceApprox(int x, int y)
    {
        int min;
        int max;

        if (x < 0)
        {
            x = -x;
        }
        if (y < 0)
        {
            y = -y;
        }

        if (x < y)
        {
            min = x;
            max = y;
        }
        else
        {
            min = y;
            max = x;
        }

        // coefficients equivalent to ( 1007/1024 * max ) and ( 441/1024 * min )
        int toReturn = max * 1007 + min * 441;

        // For 3072 and 4096, toReturn is 5479424; since 4096 < 3072 << 4 it drops 4096 * 40, and
        // rounding gives 5191 against an exact 5120. A max above about two million overflows int.
        int _max = max;
        int _min = (min << 4);
        if (_max < _min)
        {
            toReturn -= (max << 5) + (max << 3);
        }

        return (toReturn + 512) >> 10;
        // Round up by 0.5f
    }
}
