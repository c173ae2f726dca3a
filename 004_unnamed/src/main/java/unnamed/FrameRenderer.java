/*
 * Draws one animation frame of a SpriteFrameData as a set of image parts and steps through frames
 * with a PingPongCursor, whose segment index picks the frame. setFrame has to come before paint or
 * advance, because it supplies both the frame durations for the cursor and the data paint reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameRenderer {
	public SpriteFrameData frameData;

	public PingPongCursor cursor = new PingPongCursor(null, 1, true);

	public int mirrorMode;

	public final void setFrame(SpriteFrameData frameData, int mirrorMode, boolean loop) {
		this.cursor.init(frameData.frameCounts, 1, loop);
		this.frameData = frameData;
		this.mirrorMode = mirrorMode;
	}

	public final void paint(Graphics g, int x, int y) {
		int frame = this.cursor.index;
		int partCount = this.frameData.flipFlags[frame].length;

		for (int part = 0; part < partCount; ++part) {
			// mirrorMode 1 uses the stored offset; any other value reflects the part about x.
			// Offset 3 with width 10 gives -(3 + 9) = -12, so the part spans -12 to -3.
			int partX = (this.mirrorMode == 1)
					? this.frameData.offsetX[frame][part]
					: (-(this.frameData.offsetX[frame][part] + (this.frameData.widths[frame][part] - 1)));
			int partY = this.frameData.offsetY[frame][part];
			int drawX = x + partX;
			int drawY = y + partY;
			if (this.frameData.visibleFlags[frame][part] != 0) {
				byte transform = this.frameData.flipFlags[frame][part];
				// a mirrored sprite swaps the plain and mirrored transforms
				if (this.mirrorMode < 0) {
					if (transform == 0) {
						transform = 2;
					} else if (transform == 2) {
						transform = 0;
					}
				}

				// Image ids are offset by 105 and cached per transform; anchor 20 is TOP | LEFT.
				GameCore.drawImageRegion(g, GameCore.loadCachedImage(this.frameData.frameIds[frame][part] + 105,
						0, transform), 0, 0,
						this.frameData.widths[frame][part],
						this.frameData.heights[frame][part],
						transform, drawX,
						drawY, 20);
			}
		}

	}

	public final void advance(int ticks) {
		this.cursor.advance(ticks);
	}
}
