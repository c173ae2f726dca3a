package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画精灵类，实现基于图片帧的动画效果
 */
public class AnimatedSprite {
	private Image image;		// 精灵图像
	private int frame = 0;	// 当前帧索引
	private int frameWidth;	// 单帧宽度
	private int frameHeight;	// 单帧高度
	private int frameCount;	// 总帧数
	private int x = 0;
	private int y = 0;		// 屏幕坐标
	private boolean visible;	// 是否可见

	/**
	 * 构造函数
	 * @param image 精灵图片
	 */
	public AnimatedSprite(Image image) {
		this.image = image;
		// A null image leaves the sizes at 0 and the frame count at 0.
		if (image != null) {
			frameWidth = image.getWidth();
			frameHeight = image.getHeight();
			frameCount = 1;
		}
	}

	/**
	 * 构造函数
	 * @param image 精灵图片
	 * @param frameCount 帧数
	 */
	public AnimatedSprite(Image image, int frameCount) {
		this(image);
		if (frameCount > 0 && image != null) {
			// Frames are laid out side by side; a 96-px strip with 3 frames gives 32-px frames.
			this.frameWidth = image.getWidth() / frameCount;
			this.frameHeight = image.getHeight();
			this.frameCount = frameCount;
		}
	}

	/**
	 * 设置精灵图片
	 * @param image 精灵图片
	 * @param frameCount 帧数
	 */
	public void setImage(Image image, int frameCount) {
		this.image = image;
		// Frame count and sizes only change with a valid count and image; otherwise the new image
		// keeps the old frame layout.
		if (frameCount > 0 && image != null) {
			this.frameWidth = image.getWidth() / frameCount;
			this.frameHeight = image.getHeight();
			this.frameCount = frameCount;
		}
	}

	/**
	 * 获取单帧宽度
	 * @return 单帧宽度
	 */
	public int getFrameWidth() {
		return frameWidth;
	}

	/**
	 * 获取单帧高度
	 * @return 单帧高度
	 */
	public int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * 设置当前帧
	 * @param frame 帧索引
	 */
	public void setFrame(int frame) {
		this.frame = frame;
	}

	/**
	 * 设置X坐标
	 * @param x x坐标
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * 设置Y坐标
	 * @param y y坐标
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * 获取X坐标
	 * @return x坐标
	 */
	public int getX() {
		return x;
	}

	/**
	 * 获取Y坐标
	 * @return y坐标
	 */
	public int getY() {
		return y;
	}

	/**
	 * 设置是否可见
	 * @param visible 是否可见
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 获取是否可见
	 * @return 是否可见
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 绘制精灵
	 * @param g 图形上下文
	 */
	public void paint(Graphics g) {
		if (visible && image != null) {
			int originClipX = g.getClipX();
			int originClipWidth = g.getClipWidth();
			int originClipY = g.getClipY();
			int originClipHeight = g.getClipHeight();

			// Clips to one frame cell and then draws the whole strip shifted left by frame times
			// frameWidth, so only the chosen frame shows.
			g.clipRect(x, y, frameWidth, frameHeight);
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();

			if (clipWidth > 0 && clipHeight > 0)
				g.drawImage(image, x - frame * frameWidth, y,
						Graphics.LEFT | Graphics.TOP);
			// Restores the caller's clip, because clipRect only narrows it.
			g.setClip(originClipX, originClipY, originClipWidth,
					originClipHeight);
		}
	}
}
