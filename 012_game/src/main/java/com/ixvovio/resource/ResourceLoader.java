package com.ixvovio.resource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.ixvovio.game.GameMIDletBDG;
import com.ixvovio.game.GameStrings;

/**
 * Loads the game's resources from the jar: images "/<id>.png", image strips "/s<id>.png" and
 * data blocks handed in with storeData (palettes are type 6). init checks the data files on a
 * thread of its own and reports to the MIDlet with onNetworkResult: 0 when all are there, 5 when
 * one cannot be read.
 */
public class ResourceLoader implements Runnable {

	public static final int OK = 0;
	public static final int INIT_FAILED = 5;

	private GameMIDletBDG midlet;
	// raw image bytes by id, and data blocks by type << 16 | id
	private Hashtable images = new Hashtable();
	private Hashtable data = new Hashtable();

	public ResourceLoader(GameMIDletBDG midlet) {
		this.midlet = midlet;
	}

	public void init() {
		new Thread(this).start();
	}

	public void run() {
		try {
			for (int i = 0; i < GameStrings.mapFiles.length; i++)
				if (readAll(GameStrings.mapFiles[i]).length == 0)
					throw new Exception(GameStrings.mapFiles[i]);
		} catch (Exception e) {
			midlet.onNetworkResult(INIT_FAILED, e.getMessage());
			return;
		}
		midlet.onNetworkResult(OK, null);
	}

	public void storeData(int type, int id, byte[] block) {
		data.put(new Integer(type << 16 | id), block);
	}

	/**
	 * Returns image imageId; a positive paletteId first writes that palette block over the PNG's
	 * palette, which starts at byte 41 of a paletted PNG.
	 */
	public Image loadImage(int imageId, int paletteId) throws Exception {
		byte[] png = imageBytes("/" + imageId + ".png", new Integer(imageId));
		return createImage(png, paletteId);
	}

	/**
	 * Returns the square frames of image strip id, each as tall as the strip, with palette
	 * paletteId patched in as for loadImage.
	 */
	public Image[] loadImages(int id, int paletteId) {
		try {
			Image strip = createImage(imageBytes("/s" + id + ".png", new Integer(-1 - id)),
					paletteId);
			int size = strip.getHeight();
			Image[] frames = new Image[strip.getWidth() / size];
			for (int i = 0; i < frames.length; i++)
				frames[i] = Image.createImage(strip, i * size, 0, size, size, 0);
			return frames;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Releases a resource: type 1 is an image, any other type a data block.
	 */
	public void select(int type, int id) {
		if (type == 1)
			images.remove(new Integer(id));
		else
			data.remove(new Integer(type << 16 | id));
	}

	public void close() {
		images.clear();
		data.clear();
	}

	private Image createImage(byte[] png, int paletteId) {
		byte[] palette = (byte[]) data.get(new Integer(6 << 16 | paletteId));
		if (paletteId > 0 && palette != null) {
			byte[] copy = new byte[png.length];
			System.arraycopy(png, 0, copy, 0, png.length);
			System.arraycopy(palette, 0, copy, 41, palette.length);
			png = copy;
		}
		return Image.createImage(png, 0, png.length);
	}

	private byte[] imageBytes(String name, Integer key) throws Exception {
		byte[] b = (byte[]) images.get(key);
		if (b == null) {
			b = readAll(name);
			images.put(key, b);
		}
		return b;
	}

	private byte[] readAll(String name) throws Exception {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null)
			throw new Exception(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
