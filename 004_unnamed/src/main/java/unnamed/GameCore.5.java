package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {

	public static boolean active = false;

	public static int screenWidth;
	private static Object[][] resources;
	private static byte[][] bitmapData;

	private static DataInputStream dataInput;

	private static Object lock;

	private static Class classRef;

	public static Object[] dataSlots;

	public static int scrollOffset;

	public static byte colorTheme;

	public static int[] colorPalette;

	public static byte[] saveBuffer;

	public static byte startSlot;
	public static byte bottomIconId;

	private static void drawStatusPanel(Graphics g, int i) {
		Image topImage = getSprite(56 + getUnitField(startSlot, 26), 0);
		Image bottomImage = getSprite(56 + getUnitField(bottomIconId, 26), 0);
		int imageHeight = topImage.getHeight();
		int imageHeight2 = bottomImage.getHeight();
		int i5 = imageHeight + imageHeight2 + 5 * lineHeight;
		g.setColor(63);
		g.fillRect(0, i, screenWidth, i5);
		// barValue is on a 0..500 scale; a positive barDirection measures from the other end.
		if (barValue > -1) {
			int i6 = barValue;
			if (barDirection > 0) {
				i6 = 500 - i6;
			}
			int i7 = screenWidth >> 4;
			int colorIndex = 6;
			switch (decimalPos) {
				case 0:
					colorIndex = 0;
					break;
				case 1:
					colorIndex = 2;
					break;
				case 2:
					colorIndex = 5;
					break;
				default:
					break;
			}
			// Marker travel is scaled by i6/500. With travel 100 and i6 = 250 the marker sits 50
			// pixels down.
			int i9 = (panelHeight - ((imageHeight + imageHeight2) >> 1) - i7 - 6) * i6 / 500;
			g.setColor(colorPalette[colorIndex]);
			g.fillRect((screenWidth >> 1) - (screenWidth >> 4), i + 3 + (imageHeight >> 1) + i9, (screenWidth >> 3), i7);
		}
		// Anchors 17 and 33 centre horizontally at top and bottom; 20 is top-left.
		g.drawImage(topImage, screenWidth >> 1, i + 3, 17);
		g.drawImage(bottomImage, screenWidth >> 1, (i + panelHeight) - 3, 33);
		drawLabel(fontId);
		drawString(formatFixed(-leftStat, true, valueDigits), (screenWidth - valueWidth) >> 1, i + imageHeight + 3, 20);
		drawString(formatFixed(maxValue, true, valueDigits), (screenWidth - valueWidth) >> 1, (((i + panelHeight) - 3) - imageHeight2) - lineHeight, 20);
		drawValueSelector(g, (screenWidth - valueWidth) >> 1, i + imageHeight + 3 + lineHeight);
		g.setColor(16711680);
		// Sign of animStep picks the arrow direction; zero draws neither arrow nor stem.
		if (animStep < 0) {
			drawSkewedRows(g, ((screenWidth - valueWidth) >> 1) - 15, ((screenWidth - valueWidth) >> 1) - 5, i + imageHeight + lineHeight + (overlayHeight >> 2) + 3 + (overlayHeight >> 1), ((screenWidth - valueWidth) >> 1) - 10, ((screenWidth - valueWidth) >> 1) - 10, i + imageHeight + lineHeight + (overlayHeight >> 2) + 3 + (overlayHeight >> 1) + 9);
		} else if (animStep > 0) {
			drawSkewedRows(g, ((screenWidth - valueWidth) >> 1) - 10, ((screenWidth - valueWidth) >> 1) - 10, i + imageHeight + lineHeight + 3 + (overlayHeight >> 2) - 10, ((screenWidth - valueWidth) >> 1) - 15, ((screenWidth - valueWidth) >> 1) - 5, i + imageHeight + lineHeight + 3 + (overlayHeight >> 2) - 1);
		}
		if (animStep != 0) {
			g.fillRect(((screenWidth - valueWidth) >> 1) - 11, i + imageHeight + 3 + lineHeight + (overlayHeight >> 2), 3, overlayHeight >> 1);
		}
	}

	public static int barValue;
	public static int barDirection;
	public static int panelHeight;

	/**
	 * Low nibble of b is the style. Bit 16 swaps 9x9 for 12x7. Bit 32 suppresses the frame. Bit 64
	 * switches to the second colour pair.
	 */
	private static void drawButton(Graphics g, byte b, int i, boolean z, int i2, int i3) {
		int i4 = 9;
		int i5 = 9;
		if ((b & 16) != 0) {
			i5 = 7;
			i4 = 12;
		}
		boolean z2 = (b & 32) != 0;
		boolean z3 = (b & 64) != 0;
		byte b2 = (byte) (b & 15);
		int i6 = 4813439;
		int i7 = 2708100;
		if (z3) {
			i6 = 1384998;
			i7 = 8274;
		}
		// Styles 2 and 4 draw no frame here.
		if (b2 != 2 && b2 != 4 && !z2) {
			if (b2 != 0) {
				g.setColor(i6);
				g.fillRect(i2 + 1, i3 + 1, i4 - 2, i5 - 2);
			}
			g.setColor(i7);
			g.drawRect(i2, i3, i4 - 1, i5 - 1);
		}
		g.setColor(i);
		switch (b2) {
			case 2:
			case 3:
				g.fillRect(i2 + 1, i3 + 1, i4 - 2, i5 - 2);
				g.setColor(0);
				g.drawRect(i2, i3, i4 - 1, i5 - 1);
				if (b2 == 3) {
					g.setColor(i6);
					g.fillRect(i2 + 4, i3 + 1, 4, 4);
					g.setColor(i);
					drawSkewedRows(g, i2 + 4, i2 + 4, i3, i2 + 4, i2 + 8, i3 + 4);
					g.setColor(0);
					g.drawLine(i2 + 4, i3, i2 + 4, i3 + 4);
					g.drawLine(i2 + 4, i3, i2 + 8, i3 + 4);
					g.drawLine(i2 + 4, i3 + 4, i2 + 8, i3 + 4);
					break;
				}
				break;
			case 6:
			case 8:
				g.drawRect(i2 + 1, i3 + 1, (i4 - 2) - 1, (i5 - 2) - 1);
				g.setColor(0);
				g.drawRect(i2 + 2, i3 + 2, i4 - 3 - 2, i5 - 3 - 2);
				g.drawRect(i2, i3, i4 - 1, i5 - 1);
				if (b2 == 8) {
					g.setColor(i6);
					g.fillRect(i2 + 4, i3 + 1, 4, 4);
					g.setColor(i);
					drawSkewedRows(g, i2 + 4, i2 + 4, i3, i2 + 4, i2 + 8, i3 + 4);
					g.setColor(0);
					g.drawLine(i2 + 4, i3, i2 + 4, i3 + 4);
					g.drawLine(i2 + 4, i3, i2 + 8, i3 + 4);
					g.drawLine(i2 + 4, i3 + 4, i2 + 8, i3 + 4);
					break;
				}
				break;
			case 7:
			case 9:
				g.fillRect(i2 + 3, i3 + 3, i4 - 6, i5 - 6);
				g.setColor(0);
				g.drawRect(i2 + 2, i3 + 2, i4 - 5, i5 - 5);
				if (b2 == 9) {
					g.setColor(i6);
					g.fillRect(i2 + 2, i3 + 2, 5, 5);
					g.setColor(i);
					drawSkewedRows(g, i2 + 2, i2 + 2, i3 + 2, i2 + 2, i2 + 6, i3 + 6);
					g.setColor(0);
					g.drawLine(i2 + 2, i3 + 2, i2 + 2, i3 + 6);
					g.drawLine(i2 + 2, i3 + 2, i2 + 6, i3 + 6);
					g.drawLine(i2 + 2, i3 + 6, i2 + 6, i3 + 6);
					break;
				}
				break;
		}
		if (z) {
			g.setColor(16777215);
			g.drawRect(i2, i3, i4 - 1, i5 - 1);
		}
	}

	private static void drawCounterBox(Graphics g, int i, boolean z, int i2, boolean z2, boolean z3, int i3, int i4) {
		// n cells of 9 pixels with 1-pixel gaps, e.g. n = 3 gives 29.
		int i5 = (9 * i2) + (1 * (i2 - 1));
		int i6 = 4813439;
		int i7 = 2708100;
		if (z3) {
			i6 = 1384998;
			i7 = 8274;
		}
		if (z2) {
			i7 = i;
		}
		g.setColor(i6);
		g.fillRect(i3 + 1, i4 + 1, i5 - 2, 9 - 2);
		g.setColor(i7);
		g.drawRect(i3, i4, i5 - 1, 9 - 1);
		if (z2) {
			int i8 = 5;
			int i9 = 9;
			// Exactly two glyphs are spaced 8 apart instead of 9.
			if (i2 == 2) {
				i9 = 9 - 1;
			}
			for (int i10 = 0; i10 < i2; i10++) {
				g.setColor(i);
				drawSkewedRows(g, i3 + i8, i3 + i8, i4 + 2, (i3 + i8) - 2, (i3 + i8) + 2, i4 + 4);
				g.fillRect((i3 + i8) - 1, i4 + 5, 3, 2);
				g.setColor(0);
				g.drawLine(i3 + i8, i4 + 2, (i3 + i8) - 2, i4 + 4);
				g.drawLine(i3 + i8, i4 + 2, (i3 + i8) + 2, i4 + 4);
				g.drawLine((i3 + i8) - 2, i4 + 5, (i3 + i8) + 2, i4 + 5);
				i8 += i9;
			}
		}
		if (z) {
			g.setColor(16777215);
			g.drawRect(i3, i4, i5 - 1, 9 - 1);
		}
	}

	/**
	 * Each row takes 4 bytes after a 26-byte header, e.g. index 3 gives 38.
	 */
	private static int recordOffset(int index) {
		return 26 + (index << 2);
	}

	/**
	 * Measuring reads field14 as the start before it is reset to 0. A result over the field13
	 * capacity triggers clearResources.
	 */
	private static void storeNamedRecord(Object[] data, String name, int wrapMode, int width, int inclCounters, int colorID, short[] shopIDs, int maxRows) {
		initItems(data, (byte) 1, wrapMode, width, inclCounters, colorID, shopIDs, maxRows);
		((String[]) data[1])[0] = name;
		measureRecordText(data);
		if (getFieldValue(data, 11) > getFieldValue(data, 13)) {
			clearResources(data);
		}
		setFieldValue(data, 14, 0);
	}

	/**
	 * Only offsets in [26, 26 + field13 * 4) touch memory. Outside that range a write is dropped
	 * and the incoming value is returned, so findMatch reads as -1.
	 */
	private static int accessShortField(Object[] data, int shortOffset, int value, boolean isWrite) {
		byte[] memory = (byte[]) data[0];

		if (shortOffset >= 26 && shortOffset - 26 < (getFieldValue(data, 13) << 2)) {
			if (isWrite) {
				writeShort(memory, shortOffset, (short) value);
			} else {
				value = readShort(memory, shortOffset);
			}
		}
		return value;
	}

	private static int findMatch(Object[] data, int index, int column) {

		return accessShortField(data, 26 + (index << 2) + column, -1, false);
	}

	/**
	 * The new count must stay within 0..field16. Returns 1002 when stored, -1 when rejected and
	 * unchanged.
	 */
	private static int countItems(Object[] data, int delta) {
		int n = -1;
		int count = getFieldValue(data, 14) + delta;

		getFieldValue(data, 16);

		if (count >= 0 && count <= getFieldValue(data, 16)) {
			setFieldValue(data, 14, count);
			n = 1002;
		}
		return n;
	}

	private static void measureRecordText(Object[] data) {
		int fontID = getFieldValue(data, 10);
		byte[] memory = (byte[]) data[0];
		int offset = 0;

		String text = ((String[]) data[1])[0];
		// A null text leaves field 11 at 0.
		if (text != null) {
			// Available width is the second short of the block at 18 minus the first.
			int width = readShortAt(memory, 18, 2) - readShortAt(memory, 18, 0);
			int start = getFieldValue(data, 14);
			offset = wrapTextIntoArray(fontID, text, width, memory, 26, start, start + getFieldValue(data, 13));
		}

		setFieldValue(data, 11, offset);
	}

	private static Hashtable cache;

	private static int[] rewards;

	public static int counter;

	public static int level;

	public static int percentDivisor;

	public static int decimalDivisor;

	public static String decimalPadding;

	public static String dash;

	public static final byte[] COL_OFFSETS;

	public static final int[] colorTable;

	public static final int[] defaultResourceCounts;

	public static final byte[] defaultResourceFlags;

	public static int leftStat;
	public static int maxValue;
	public static int animStep;
	public static byte decimalPos;
	public static byte valueDigits;
	public static int valueWidth;
	public static int overlayHeight;
	public static int extraValue;
	public static int extraState;
	public static int fontId;
	public static int lineHeight;
	public static GameMIDletMono2 midlet;

	/**
	 * Prefix sums give each section's start, e.g. counts {3,5,2} give {0,3,8}. The flag lookups
	 * use rewards[1] as the base of section 1.
	 */
	private static void initSectionTables() {
		int size = 0;

		rewards = new int[defaultResourceCounts.length];
		for (int i = 0; i < defaultResourceCounts.length; i++) {
			rewards[i] = size;
			size += defaultResourceCounts[i];
		}

		cache = new Hashtable(100);
	}

	private static void drawImageRegion(Graphics g, Image img, int x, int y, int w, int h, int rotation, int anchorX, int anchorY, int anchorPt) {
		g.drawRegion(img, x, y, w, h, rotation, anchorX, anchorY, anchorPt);
	}

	public static Image getSprite(int i, int i2) {
		return loadCachedImage(i, i2, 0);
	}

	/**
	 * Only resources whose flag byte has bit 32 set go through the cache, and only the low 16 bits
	 * of i pick the flag. Other resources always load variant 0 directly, ignoring i2 and i3. Any
	 * exception ends in null.
	 */
	private static Image loadCachedImage(int i, int i2, int i3) {

		try {
			Image img = null;
			if ((defaultResourceFlags[rewards[1] + (i & 65535)] & 32) != 0) {
				// Key packs i, i2 from bit 16 and i3 from bit 24. The unmasked i goes in, so
				// removeCachedImage must build the same key.
				Integer key = new Integer(i | (i2 << 16) | (i3 << 24));
				new Integer(i | (i2 << 16));
				Object loaded = cache.get(key);
				if (loaded == null) {
					// A nonzero i3 reuses the variant-0 image, itself cached, and stores it again
					// under the i3 key. A null image is never cached, so each call retries the
					// load.
					img = i3 == 0 ? getImage(i, i2) : loadCachedImage(i, i2, 0);
					if (img != null) {
						cache.put(key, img);
					}
				} else img = (Image) loaded;
			} else {
				img = getImage(i, 0);
			}
			return img;
		} catch (Exception e) {
			return null;
		}
	}

	public static void evictImage(int i, int i2) {
		removeCachedImage(i, i2, 0);
	}

	/**
	 * Mirror of loadCachedImage. Uncached resources are released through unloadResource instead.
	 */
	private static void removeCachedImage(int i, int i2, int i3) {
		int index = i & 65535;
		if ((defaultResourceFlags[rewards[1] + index] & 32) != 0) {
			Integer key = new Integer(i | (i2 << 16) | (i3 << 24));
			cache.remove(key);
		} else {
			unloadResource(1, index);
		}
	}

	private static void unloadResource(int i, int i2) {
		releaseResource(i, i2);
	}

	private static String formatScaled(int i, boolean z) {
		int i2 = i;
		if (i < 0) {
			i2 = -i;
		}
		// Magnitudes below level / counter use the whole-number format; larger ones use the
		// decimal form.
		return i2 < level / counter ? formatFixed(i, z, 0) : formatDecimal(i, z);
	}

	/**
	 * Zero and negatives count as one digit.
	 */
	private static int countDigits(int i) {
		int i2 = 1;
		if (i > 0) {
			i2 = 0;
			while (i > 0) {
				i /= 10;
				i2++;
			}
		}
		return i2;
	}

	private static String formatFixed(int i, boolean z, int i2) {
		boolean z2 = false;
		if (i < 0) {
			z2 = true;
			i = -i;
		}
		int i3 = 0;
		if (i2 > 0) {
			// Pads to i2 digits, e.g. i2 = 3 and i = 5 give two padding characters. decimalPadding
			// must be at least that long. Zero gets extra room for the digits of counter /
			// percentDivisor.
			i3 = i2 - countDigits(i);
			if (i == 0) {
				i3 += countDigits(counter / percentDivisor) - 1;
			}
			if (i3 < 0) {
				i3 = 0;
			}
		}
		// When z is false, the prefix and suffix strings come from four ids further on.
		int i4 = z ? 0 : 4;
		return new StringBuffer().append(dash.substring(0, z2 ? 1 : 0)).append(getString(299 + i4)).append(decimalPadding.substring(0, i3)).append((i * counter) / percentDivisor).append(getString(301 + i4)).toString();
	}

	private static String formatDecimal(int i, boolean z) {
		boolean z2 = false;
		if (i < 0) {
			z2 = true;
			i = -i;
		}
		int i2;
		int i3;
		int i4 = z ? 0 : 4;
		String str = new StringBuffer().append(dash.substring(0, z2 ? 1 : 0)).append(getString(300 + i4)).toString();
		// i5 is in hundredths. For 1250 this prints "12", the separator, then "5". Each pass
		// multiplies the remainder by 10 mod 100, so at most two fraction digits appear and
		// trailing zeros never do.
		int i5 = i * (counter * 100 / decimalDivisor);
		String str2 = new StringBuffer().append(str).append(i5 / 100).toString();
		if ((i5 % 100) > 0) {
			str2 = new StringBuffer().append(str2).append(getString(24)).toString();
			i2 = i5 % 100;
			do {
				i3 = i2 * 10;
				str2 = new StringBuffer().append(str2).append(i3 / 100).toString();
				i2 = i3 % 100;
			} while (i2 > 0);
		}
		String str3 = new StringBuffer().append(str2).append(getString(302 + i4)).toString();
		return str3;
	}

	private static int getCellProperty(byte b, int i) {

		return accessEntry(b, i, -1, false);
	}

	/**
	 * Entries are 6 bytes: short at 0, byte at 2, short at 3, byte at 5. For columns 0 and 3 the
	 * single-byte write is replaced by the full short write below.
	 */
	private static int accessEntry(byte b, int i, int i2, boolean z) {
		int i3 = (b * 6) + i;
		int i4 = COL_OFFSETS[i3];
		if (z) {
			COL_OFFSETS[i3] = (byte) i2;
			i4 = i2;
		}

		switch (i) {

			case 0:case 3:
				if (z) {
					i4 = writeShort(COL_OFFSETS, i3, (short) i2);
					break;
				} else {
					i4 = readShort(COL_OFFSETS, i3);
					break;
				}
		}

		return i4;
	}

	private static void setEntry(int i, int i2, int i3, int i4, int i5) {
		int i6 = i * 6;
		writeShort(COL_OFFSETS, i6 + 0, (short) i2);
		COL_OFFSETS[i6 + 2] = (byte) i3;
		writeShort(COL_OFFSETS, i6 + 3, (short) i4);
		COL_OFFSETS[i6 + 5] = (byte) i5;
	}

	/**
	 * Builds all 40 entries, then the colour table, then the card table. i is the group of ten
	 * (0..3). Unmatched cases keep the defaults 42, 2, -1.
	 */
	public static void loadTables(DataInputStream dataInputStream) {
		byte b = 0;
		while (true) {
			byte b2 = b;
			if (b2 >= 40) {
				break;
			}
			int i = b2 / 10;
			int i2 = 42;
			int i3 = 2;
			int i4 = -1;
			switch (getCellKind(b2)) {

				case 0:
					if (i == 0) i4 = 43;
					else if (i == 2) i4 = 46;
					else if (i == 3) i4 = 48;
					break;

				case 1:
					if ((i & 1) == 0) i4 = 44;
					else i4 = 47;
					break;

				case 2:
					i4 = 45;
					break;

				case 3:
				case 4:
					switch (b2) {

						case 4:
							i4 = 49;
							break;

						case 12:
							i4 = 52;
							break;

						case 28:
							i4 = 50;
							break;

						case 38:
							i4 = 51;
							break;

					}
					break;

				case 5:
					i3 = 3 + countMatches(b2, (byte) 2);
					i4 = -1;
					break;

				case 6:
					i2 = 34 + i;
					i3 = -1;
					break;

			}
			setEntry(b2, i2, i3, i4, -1);
			b = (byte) (b2 + 1);
		}

		colorTable[0] = 10641439;
		colorTable[1] = 13101819;
		colorTable[2] = 14171542;
		colorTable[3] = 16225054;
		colorTable[4] = 15539236;
		colorTable[5] = 16773632;
		colorTable[6] = 43878;
		colorTable[7] = 29116;
		colorTable[8] = 12834501;
		colorTable[9] = 9883564;
		colorTable[10] = 12896459;
		colorTable[11] = 8039901;
		colorTable[12] = 4269836;
		colorTable[13] = 3884619;
		colorTable[14] = 4198957;
		colorTable[15] = 4860937;
		colorTable[16] = 4655115;
		colorTable[17] = 4999168;
		colorTable[18] = 13086;
		colorTable[19] = 8760;
		colorTable[20] = 3817531;
		colorTable[21] = 2965043;
		colorTable[22] = 3816509;
		colorTable[23] = 2372674;
		colorTable[24] = 126;

		initCardTable();
	}

	private static void setupRecord(Object[] resources, boolean sortBy, int resID, int numColumns, int numRows, int colorID1, int colorID2, short[] shopIDs, int maxRows) {
		setupRecordWithFlag(resources, sortBy, resID, numColumns, numRows, colorID1, colorID2, shopIDs, maxRows, 0);
	}

	private static void setupRecordWithFlag(Object[] resources, boolean sortBy, int resID, int numColumns, int numRows, int colorID1, int colorID2, short[] shopIDs, int maxRows, int trueFlag) {
		initItems(resources, (byte) 2, resID, colorID1, colorID2, -1, shopIDs, maxRows);
		setFieldValue(resources, 11, 0);
		byte[] bArr = (byte[]) resources[0];
		// Byte 26 set to 1 switches the record to the wider row layout used by findIndexOf.
		bArr[28] = (byte) numColumns;
		if (sortBy) {
			bArr[26] = 1;
			bArr[29] = (byte) numRows;
		}
		String[] strArr = (String[]) resources[1];
		for (int i6 = strArr.length - 1; i6 > -1; i6--) {
			strArr[i6] = null;
		}
		setFieldValue(resources, 14, 0);
		setFieldValue(resources, 16, 0);
		setFieldValue(resources, 27, trueFlag);
	}

	/**
	 * field 11 is bumped before writing. The capacity check uses the index after the
	 * post-increment, i.e. the new count.
	 */
	private static void appendRecord(Object[] resources, String str, int i, int i2) {
		int i3 = getFieldValue(resources, 11);

		setFieldValue(resources, 11, i3 + 1);
		writeRecordString(resources, i3++, str, i, i2);

		if (i3 > getFieldValue(resources, 13)) {
			clearResources(resources);
		}
	}

	private static void writeRecordString(Object[] resources, int i, String str, int i2, int i3) {
		// With field 26 equal to 1, rows are 5 bytes from 31 and carry a second value at column 4;
		// otherwise 4 bytes from 29. findIndexOf and writeRecordValue share this layout.
		boolean z = getFieldValue(resources, 26) == 1;
		((String[]) resources[1])[i] = str;
		writeRecordValue(resources, i, 0, i2);
		if (z) {
			writeRecordValue(resources, i, 4, i3);
		}

		// field16 keeps the highest index written.
		if (i > getFieldValue(resources, 16)) {
			setFieldValue(resources, 16, i);
		}
	}

	private static int findIndexOf(Object[] resources, int i, int i2) {
		boolean z = getFieldValue(resources, 26) == 1;
		int i3 = 29;
		int i4 = 4;

		if (z) {
			i3 = 31;
			i4 = 5;
		}
		return accessValue(resources, i3 + (i4 * i) + i2, -1, false);
	}

	private static int writeRecordValue(Object[] resources, int i, int i2, int i3) {
		boolean z = getFieldValue(resources, 26) == 1;
		int i4 = 29;
		int i5 = 4;
		if (z) {
			i4 = 31;
			i5 = 5;
		}
		return accessValue(resources, i4 + (i5 * i) + i2, i3, true);
	}

	private static void clearItems(Object[] resources) {
		byte[] bArr = (byte[]) resources[0];
		int i = getFieldValue(resources, 11);
		int i2 = 0;

		String[] strArr = (String[]) resources[1];
		int i3 = getFieldValue(resources, 10);
		for (int i4 = 0; i4 < i; i4++) {

			int i5 = getStringWidth(i3, strArr[i4]);
			if (i5 > i2) {
				i2 = i5;
			}
		}
		// Sets the right edge to the left edge plus the widest of the first field11 strings.
		writeShortAt(bArr, 18, 2, readShortAt(bArr, 18, 0) + i2);
	}

	private static int findRecordIndex(Object[] resources) {
		int i = getFieldValue(resources, 27);
		int i2 = -1;
		byte[] bArr = (byte[]) resources[0];
		// Returns -1 only when the row layout has a column 4 and that column is exactly 1.
		if (bArr[26] == 0 || findIndexOf(resources, i, 4) != 1) {
			i2 = findIndexOf(resources, i, 0);
		}
		return i2;
	}

	private static int countRange(Object[] resources, int i, int i2) {
		boolean z = getFieldValue(resources, 26) == 1;
		int i3 = getFieldValue(resources, 11);
		boolean z2 = false;

		// Steps by i2 over rows whose column 4 has bit 2 set. The result may be one past either
		// end (-1 or the count).
		do {
			i += i2;
			if (i >= 0 && i < i3 && z) {
				z2 = (findIndexOf(resources, i, 4) & 2) != 0;
			}
		} while (i >= 0 && i < i3 && z && z2);
		i3 = i;
		return i3;
	}

}
