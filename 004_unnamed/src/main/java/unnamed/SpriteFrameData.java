package unnamed;

/**
 * Per-frame layout description of a sprite. Each of the seven matrices is indexed by frame,
 * then by part within the frame.
 */
public final class SpriteFrameData {

    // image ids, transforms and visibility of each part, indexed [ frameIndex ][ partIndex ]
    public short[][]   frameIds;
    public byte[][]    flipFlags;
    public byte[][]    visibleFlags;
    // size and offset of each part, indexed [ frameIndex ][ partIndex ]
    public short[][]   widths;
    public short[][]   heights;
    public short[][]   offsetX;
    public short[][]   offsetY;
    // per-frame durations walked by the animation cursor
    public int[]       frameCounts;

    /**
     * Prepares every part image with transforms 0 and 2, the two forms FrameRenderer may draw. Ids
     * are offset by 105 as in FrameRenderer, and repeated ids are prepared again.
     */
    public final void renderAll() {
        for( int frame = frameIds.length - 1; frame > -1; frame-- ) {
            short[] segments = frameIds[ frame ];
            for( int segment = segments.length - 1; segment > -1; segment-- ) {
                int textureId = 105 + segments[ segment ];
                GameCore.loadCachedImage( textureId, 0, 0 );
                GameCore.loadCachedImage( textureId, 0, 2 );
            }
        }
    }
}
