package unnamed;

/**
 * A ping-pong (yo-yo) cursor walking some fixed-length segments forward and backward once
 * or in a loop.
 */
public final class PingPongCursor {

    // total cursor position and the bounds of the current segment
    public int         position;
    public int         segmentStart;
    public int         segmentEnd;
    // direction of travel (+1 forward, -1 backward) and scale-per-step
    public int         direction;
    public int         scale;
    // segment lengths (caller-owned) and the cycle length; totalLength - the sum of lengths
    public int[]       lengths;
    public int         totalLength;
    // index of the current segment and the number of segments
    public int         index;
    public int         length;
    public boolean     loop;

    /**
     * With null lengths the cursor stays empty, so init must run before advance.
     */
    public PingPongCursor( int[] lengths, int speed, boolean loop ) {
        if( lengths != null ) {
            init( lengths, speed, loop );
        }
    }

    /**
     * The array is kept rather than copied. It needs at least one entry, because reset reads
     * lengths[0].
     */
    public final void init( int[] lengths, int speed, boolean loop ) {
        this.length = lengths.length;
        this.totalLength = 0;
        for( int i = 0; i < this.length; i++ ) {
            this.totalLength += lengths[ i ];
        }
        this.lengths = lengths;
        this.loop = loop;
        setSpeed( speed );
    }

    /**
     * A forward start sits at 0 on the first segment. A backward start sits at totalLength on the
     * last segment, with segmentEnd below segmentStart.
     */
    private void reset( int startDirection, int direction, int scale ) {
        this.direction = direction;
        this.scale = scale;
        if( startDirection == 1 || startDirection == -1 ) {
            if( startDirection == 1 ) {
                this.index = 0;
                this.segmentStart = 0;
                this.segmentEnd = lengths[ 0 ];
            } else {
                this.index = length - 1;
                this.segmentStart = totalLength;
                this.segmentEnd = totalLength - lengths[ length - 1 ];
            }
            this.position = this.segmentStart;
            if( direction != startDirection ) {
                this.direction = -direction;
                reverse( this.scale );
            }
        }
    }

    private void reverse( int scale ) {
        this.scale = scale;
        int tmp = segmentStart;
        segmentStart = segmentEnd;
        segmentEnd = tmp;
        direction = -direction;
    }

    private void setSpeed( int speed ) {
        int startDirection;
        int direction;
        int scale;

        if( speed > 0 ) {
            startDirection = 1;
            direction = 1;
            scale = speed;
        } else if( speed < 0 ) {
            startDirection = -1;
            direction = -1;
            scale = -speed;
        } else {
            startDirection = 1;
            direction = 1;
            scale = 0;
        }

        // Moves the sign into direction and the magnitude into scale, as reset expects; speed -3
        // gives direction -1 and scale 3. Speed 0 leaves scale 0, so advance does nothing.
        int newSpeed = scale;
        scale = direction;
        direction = newSpeed;
        reset( startDirection, scale, direction );
    }

    public final void advance( int steps ) {
        int delta = steps * ( direction * scale );
        if( delta == 0 ) {
            return;
        }
        position += delta;

        // the segment at which the cursor stops or wraps in the current direction
        int lastIndex = length - 1;
        int terminalIndex = direction > 0 ? lastIndex : 0;

        // walk across segments until the cursor fits, wrapping in place when looping
        while( (direction > 0 && position >= segmentEnd) || (direction < 0 && position <= segmentEnd) ) {
            if( index != terminalIndex ) {
                index += direction;
                segmentStart = segmentEnd;
                segmentEnd += direction * lengths[ index ];
            } else if( loop ) {
                // restart the cycle from its first segment in the current direction
                position -= direction * totalLength;
                // Jumps to the opposite end: index 0 going forward, the last index going backward.
                // With lengths {2,3,4} going forward, position 10 becomes 1 in segment 0.
                index = lastIndex - terminalIndex;
                if( direction > 0 ) {
                    segmentStart = 0;
                    segmentEnd = lengths[ 0 ];
                } else if( direction < 0 ) {
                    segmentStart = totalLength;
                    segmentEnd = totalLength - lengths[ length - 1 ];
                }
            } else {
                // Without looping, the cursor clamps to the end and zeroes scale, so later calls
                // return early.
                position = direction > 0 ? totalLength : 0;
                scale = 0;
                break;
            }
        }
    }
}
