/*
 * Loads game resources from the JAR by type and id and keeps them in per-type slots. The
 * constructor builds each type's slot array and its start offset into the shared flag table. run,
 * started on a new thread by start2, preloads flagged resources while it advances a gauge on a
 * loading form, then calls midlet.initGame. The getters load any missing entry on demand, and
 * getImageVariant caches one decoded image per image and palette. Flag bit 8 marks a resource as
 * loaded, and 0x20 keeps a PNG as raw bytes.
 */
package com.ixvovio.resource;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.game.Layout;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class ResourceLoader implements Runnable {

	private Hashtable imageCache = new Hashtable();
	
	/**
	 * Indexed by resource type; the extension is appended to the path "/" + id.
	 */
	public static final String fileExtensions[] = {
		null,
		".png",
		".mid",
		".str",
		null,
		".dat",
		".plt",
	};
	Form frm;
	Object[][] resources;
	static final int resourceCounts[] = Layout.resourceCounts;
	static final byte resourceFlags[] = Layout.resourceFlags;

	int[] resourceOffsets;
	int loadedCount = 0;
	int totalCount = 0;
	Gauge loadingBar = null;

	GameMIDlet midlet;

	public String loadingText = null;

	private static Class resourceClass;


	public ResourceLoader(GameMIDlet midlet) {
		this.midlet = midlet;
		resourceClass = getClass();

		// Init resources
		int totalRes = resourceCounts.length;
		int offset = 0;

		resources = new Object[totalRes][];
		resourceOffsets = new int[totalRes];

		for (int i = 1; i < totalRes; i++) {
			int count = resourceCounts[i];
			if (count > 0) {
				resources[i] = new Object[resourceCounts[i]];
			}
			// Offsets are running sums of the counts, so counts of 3 and 2 for types 1 and 2 put
			// type 2's flags at 3 and 4.
			resourceOffsets[i] = offset;
			offset += count;
		}

		// slot 0 holds the total number of resources
		resourceOffsets[0] = offset;
	}

	public void start2() {
		new Thread(this).start();
	}

	private void loadAll() {
		// This call must come first, because it creates the loadingBar that the loop advances.
		showLoading("\u521d\u59cb\u5316...");

		ByteArrayOutputStream baos = new ByteArrayOutputStream(64);

		int j = 0;
		int totalResources = resourceCounts.length;
		for (int i = 1; i < totalResources; i++) {
			int countResources = resourceCounts[i];
			if (countResources < 1) {
				continue;
			}
			for (int k = 0; k < countResources; k++) {
				byte resFlag = resourceFlags[j + k];
				// flags 2 and 4 request preloading, 8 marks it as already loaded
				if ((resFlag&2) != 0
					&& (resFlag&4) != 0
					&& (resFlag&8) == 0) {
					loadResource(i, k);
				}

				// The gauge advances for every resource, loaded or skipped, so it reaches the
				// total.
				loadingBar.setValue(++loadedCount);
				Thread.yield();
			}
			j += countResources;
		}
	}

	public Image getImage(int resID) {
		// The low 16 bits give the image id and the upper bits the palette: 0x20005 is image 5
		// with palette 2.
		return getImageVariant(resID&0xFFFF, (resID>>16));
	}


	public Image getImageVariant(int imageID, int plt) {
		System.gc();

		Image image = null;

		// On a cache hit nothing is loaded; each image and palette pair is decoded once and then
		// kept.
		String key = "" + imageID + "_" + plt;
		if (imageCache.containsKey(key)) {
			return (Image)imageCache.get(key);
		}


		if (resources[1][imageID] == null) {
			loadResource(1, imageID);
		}


		// raw PNG data: a palette may be patched in before decoding
		if ((resourceFlags[resourceOffsets[1] + imageID]&0x20) != 0) {
			byte[] imageData = (byte[])resources[1][imageID];
			byte[] imageCopy;

			// Palette 0 decodes the stored bytes as they are; any other palette decodes a copy
			// with the palette bytes written in at byte 41, so the stored data stays unchanged.
			if (plt == 0) {
				imageCopy = imageData;
			}
			else {
				imageCopy = new byte[imageData.length];
				
				byte[] palette = getResourceBytes(6, plt);
				
				System.arraycopy(imageData, 0, imageCopy, 0, imageCopy.length);
				System.arraycopy(palette, 0, imageCopy, 41, palette.length);
			}

			image = Image.createImage(imageCopy, 0, imageCopy.length);
		}
		else {
			image = (Image)resources[1][imageID];
		}

		imageCache.put(key, image);

		System.gc();

		return image;
	}

	public byte[] getResourceBytes(int res, int resID) {
		byte[] buf = null;

		if (resources.length > res) {
			if (resources[res][resID] == null) {
				loadResource(res, resID);
			}

			buf = (byte[])resources[res][resID];
		}

		return buf;
	}


	public void loadResource(int res, int resID) {
		try {
			int offset = resourceOffsets[res];

			byte resFlag = resourceFlags[offset + resID];
			if ((resFlag&8) != 0) {
				return;
			}

			StringBuffer sb = new StringBuffer(8);
			sb.append('/');
			sb.append(resID);
			sb.append(fileExtensions[res]);

			// Raw images fall to the default branch and are read as bytes; that branch restores
			// res, so the bytes are stored in type 1's slots.
			int _res = res;
			// raw PNG data is kept as bytes
			if ((resFlag&0x20) != 0) {
				res = 0;
			}

			switch (res) {
				case 1:
					resources[1][resID] = Image.createImage(sb.toString());
					break;
				
				// Type 3 stores nothing but is still flagged as loaded below.
				case 3:
					break;

				default:
					res = _res;
					// Fixed 8192-byte buffer; longer files are truncated and shorter ones keep
					// trailing zeros, except palettes, which keep only the bytes read.
					byte[] b = new byte[8192];
	
					int len = readInto(sb.toString(), b);
					if (res == 6 && len < b.length) {
						byte[] t = new byte[len];
						System.arraycopy(b, 0, t, 0, len);
						b = t;
					}
	
					resources[res][resID] = b;
					break;
			}

			// Any exception before this point leaves the flag clear, so a later call tries the
			// load again.
			resourceFlags[offset + resID] |= 8;

			// Once the splash image, type 1 id 1, is in place, the loading form is rebuilt so it
			// can show it.
			if ((res == 1) && (resID == 1)) {
				showLoading("\u521d\u59cb\u5316...");
			}
		}
		catch (Exception ex) {
		}
	}


	public static int readInto(String name, byte[] buffer) throws IOException {
		InputStream fis = resourceClass.getResourceAsStream(name);
		DataInputStream dis = new DataInputStream(fis);

		int readBytes = 0;
		int bufLen = buffer.length;
		int count;
		
		// Reads until the stream ends or the buffer is full; once it is full, a zero-length read
		// returns 0 and ends the loop.
		while ((count = dis.read(buffer, readBytes, bufLen - readBytes)) >= 1) {
			readBytes += count;
		}

		fis.close();
		
		return readBytes;
	}

	public void showLoading(String text) {
		Image splash = (Image)resources[1][1];
		if (splash == null
			&& (resourceFlags[resourceOffsets[1] + 1]&2) != 0) {
			// Load the splash image if it is meant to be loaded.
			splash = getImage(1);
		}
		// Each call replaces the gauge, sized to the total resource count and set to the progress
		// so far.
		loadingBar = new Gauge(null, false, resourceOffsets[0], loadedCount);
		showForm(text, splash, loadingBar);
	}

	public void run() {
		loadAll();
		midlet.initGame();
	}


	public void showForm(String text, Image img, Gauge gauge) {
		frm = new Form(null);
		
		if (img != null)
			frm.append(new ImageItem(null, img, ImageItem.LAYOUT_CENTER|ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_NEWLINE_AFTER, null));
		frm.append(text);
		if (gauge != null)
			frm.append(gauge);

		Display.getDisplay(midlet).setCurrent(frm);
	}
}
