package com.ixvovio.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import com.ixvovio.game.GameData;
import com.ixvovio.game.GameMIDlet;
import com.ixvovio.wnet.NetworkManager;

/**
 * Loads the game's images (/N.png) from the JAR and keeps them by id. GameData.flagTable says per
 * image: 0x04 loaded on the loader thread before the game starts, 0x20 kept as PNG bytes so that
 * another palette (/P.plt) can be put in at byte 41, where an indexed PNG's palette starts. When
 * the preload is done the MIDlet hears onLoaded(0, null); if it failed, onLoaded(2, message).
 * Types: only 1 (images) is loaded by id; palettes are read when a variant is asked for.
 */
public class ImageBank implements Runnable {
	static final int RS_IKEY = 0x04;
	static final int RS_RAW = 0x20;

	private final GameMIDlet midlet;
	private Object[] images;

	public ImageBank(GameMIDlet midlet, NetworkManager network) {
		this.midlet = midlet;
		images = new Object[GameData.levelParams[1]];
	}

	public void startLoading() {
		new Thread(this).start();
	}

	public void run() {
		try {
			for (int id = 0; id < images.length; id++) {
				if ((GameData.flagTable[id] & RS_IKEY) != 0) {
					loadGroup(1, id);
				}
			}
		} catch (Exception e) {
			midlet.onLoaded(2, "Error: " + e.getMessage());
			return;
		}
		midlet.onLoaded(0, null);
	}

	/** Loads an image into the bank; a missing one is reported and its slot stays empty. */
	public void loadGroup(int type, int id) {
		try {
			if ((GameData.flagTable[id] & RS_RAW) != 0) {
				images[id] = read("/" + id + ".png");
			} else {
				images[id] = Image.createImage("/" + id + ".png");
			}
		} catch (Exception e) {
			System.out.println("ImageBank: image " + id + " not loaded: " + e);
		}
	}

	public Image load(int id) {
		return loadVariant(id, 0);
	}

	public Image loadImage(int id) {
		return load(id);
	}

	/**
	 * The image with palette 0 (its own) or with /palette.plt put in; only images kept as bytes
	 * can change palette.
	 */
	public Image loadVariant(int id, int palette) {
		if (images[id] == null) {
			loadGroup(1, id);
		}
		if (!(images[id] instanceof byte[])) {
			if (palette != 0) {
				throw new IllegalArgumentException("image " + id + " has no palette to change");
			}
			return (Image) images[id];
		}
		byte[] png = (byte[]) images[id];
		if (palette != 0) {
			byte[] copy = new byte[png.length];
			System.arraycopy(png, 0, copy, 0, png.length);
			try {
				byte[] plt = read("/" + palette + ".plt");
				System.arraycopy(plt, 0, copy, 41, plt.length);
			} catch (IOException e) {
				throw new IllegalArgumentException("palette " + palette + ": " + e);
			}
			png = copy;
		}
		return Image.createImage(png, 0, png.length);
	}

	public void setGroupState(int type, int id) {
		release(type, id);
	}

	public void release(int type, int id) {
		images[id] = null;
	}

	public void release() {
		images = new Object[images.length];
	}

	private byte[] read(String name) throws IOException {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name + " not found");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
