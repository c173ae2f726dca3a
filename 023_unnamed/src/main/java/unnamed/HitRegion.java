/*
 * An axis-aligned rectangle used to test taps, with bounds that can be set or zeroed; the name
 * argument is not stored.
 */
package unnamed;

public final class HitRegion {
	
	public int left, top, width, height;

	
	public HitRegion(int left, int top, int width, int height,String name) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	
	/**
	 * The strict comparisons exclude the border: with left 10 and width 20, only x 11 to 29 match,
	 * and a zero-size region matches nothing.
	 */
	public final boolean contains(int x, int y) {
		if (x > left && x < left+width && y > top && y < top+height) {
			return true;
		}
		return false;
	}
	
	public final void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	public final void reset() {
		left = 0;
		top = 0;
		width = 0;
		height = 0;
	}
	
	public final boolean hasArea() {
		if (width>0 && height>0) {
			return true;
		}
		return false;
	}

}
