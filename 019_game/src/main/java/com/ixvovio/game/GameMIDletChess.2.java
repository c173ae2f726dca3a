package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.a;
import unnamed.e;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {

	/* === resource manager state === */

	public static final String[] a_2;       // file extension per resource type
	private static Object[][] a_3;          // loaded resources per type
	private static int[] d_4;               // resource count per type
	private static byte[] g;                // per-resource flags
	private static int[][] a_4;             // offsets inside packed files
	private static byte[][] a_5;            // packed file id per resource
	private static InputStream a_6;         // currently open packed file
	private static DataInputStream a_7;
	private static int ag;                  // id of the currently open packed file
	private static int ah;                  // read position inside the open packed file
	private static boolean D;               // keep the packed file open between reads
	private static int[] e_2;               // first flag index per type, total count at 0
	private static int ai;                  // number of resources processed so far
	private static Object a_8;
	private static boolean E;               // loading paused
	private static GameMIDletChess b;
	private static Class a_10;
	private static final byte[] h;
	private static final byte[] i;
	private static int aj;                  // currently selected tile set
	private static Image[] a_11;
	private static Image[] b_2;
	private static Image[] c_5;

	/* === drawing dimensions === */

	public static int a_12;
	public static int b_3;
	public static int c_2;
	public static int d_2;
	public static int e_3;
	public static int f;
	public static int g_2;
	public static int h_2;
	private static final int[] f_2;
	private static final int[] g_3;
	private static final int[] j;
	private static final int[] k;
	private static final int[][] b_4;
	private static final int[] l;
	private static final int[] m;
	private static final int[] n;
	private static final int[] o;

	/* === application state === */

	public static GameMIDletChess a_13;
	public static Display a_14;
	public static int i_3;
	public static boolean a_15;
	public static int k_2;
	public static boolean b_5;
	public static String a_16;
	public static int m_2;
	public static int n_2;
	// GUI Command objects
	public static Command a_17;
	public static Command b_6;
	public static Command c_3;
	public static Command d_3;
	public static Command e_4;
	public static Command f_3;
	public static Command g_4;
	public static Command h_4;
	public static Command i_4;
	public static String b_7;
	public static String c_4;
	public static int o_2;
	public static boolean c_6;
	public static long a_18;
	public static int p;
	public static boolean d_5;
	public static String d_6;
	public static int q;
	public static boolean e_5;
	public static int r;
	public static boolean f_4;
	public static int s;
	public static long c_7;
	public static String e_6;
	public static int t;
	public static String f_5;
	public static int u;
	public static final String[] b_9;
	public static final int[] a_19;
	public static final int[] b_10;
	public static final byte[] a_20;
	public static boolean l_3;
	public static boolean m_3;
	public static int z;
	public static int A;
	public static StringBuffer a_22;
	public static int U;
	public static int ad;

	/* === methods === */

	public static final void a(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch(Exception err) { }
	}

	public static final DataInputStream a_3(String storeName, int recordId) {
		DataInputStream stream = null;

		byte[] buf;
		if((buf = a(storeName, recordId)) != null)
			stream = new DataInputStream(new ByteArrayInputStream(buf));

		return stream;
	}

	public static final int a_4(String storeName, int recordId) {
		int size = -1;

		try {
			RecordStore recStore;
			size = (recStore = RecordStore.openRecordStore(storeName, false)).getRecordSize(recordId);
			recStore.closeRecordStore();
		} catch(Exception err) { }

		return(size);
	}

	public static final void a(GameMIDletChess midlet) {

		b = midlet;
		a_10 = midlet.getClass();
		d_4 = b_10;
		g = a_20;

		int typeCount = d_4.length;
		int total = 0;
		a_3 = new Object[typeCount][];
		e_2 = new int[typeCount];

		for(int type = 1; type < typeCount; type++) {
			int numRes;
			if((numRes = d_4[type]) > 0)
				a_3[type] = new Object[numRes];
			e_2[type] = total;

			total += numRes;
		}
		e_2[0] = total;
	}


	private static int k() throws IOException, RecordStoreException {
		try {
			int baseIdx = 0;
			int typeCount = d_4.length;

			for(int type = 1; type < typeCount; type++) {
				int numRes;
				if((numRes = d_4[type]) < 1)
					continue;

				for(int res = 0; res < numRes; res++) {
					ad();

					byte flags;
					if((flags = g[baseIdx + res]) == 0 || (flags & 8) != 0) {
						// nothing to load for this resource
						ai++;
						continue;
					}

					if((flags & 4) != 0) {
						if((flags & 2) != 0)
							d(type, res);
						else if((flags & 64) != 0)
							c(type, res);
					}

					a(++ai, e_2[0]);
					Thread.yield();
				}
				baseIdx += numRes;
			}

		} finally {
			a((OutputStream) null);
		}

		return 0;
	}

	// waits as long as loading is paused
	private static void ad() {
		while(true) {
			synchronized(a_8) {
				if(!E)
					return;
			}

			try {
				Thread.sleep(100L);
			} catch(InterruptedException err) { }
		}
	}

	private static void a(OutputStream unused)  {
		try {
			if(a_6 != null)
				a_6.close();
		} catch(Exception err) { }

		a_6 = null;
		a_7 = null;

		D = false;
	}


	// low 16 bits hold the image id, high bits the palette id
	public static final Image a_5(int packedId) {
		if(packedId == -1) return null;

		return a_6(packedId & 0xffff, packedId >> 16);
	}


	public static final Image a_6(int imageId, int paletteId) {
		Image img;

		if(imageId == -1)
			return null;

		if(a_3[1][imageId] == null)
			d(1, imageId);

		if((g[e_2[1] + imageId] & 32) != 0) {
			byte[] imageData = (byte[]) a_3[1][imageId];
			byte[] saved = null;
			int len = 0;

			if(paletteId != 0) {
				// swap the palette bytes at offset 41 with the requested palette
				byte[] palette;
				saved = new byte[len = (palette = a_7(6, paletteId)).length];

				System.arraycopy(imageData, 41, saved, 0, len);
				System.arraycopy(palette, 0, imageData, 41, len);
			}

			try {
				img = Image.createImage(imageData, 0, imageData.length);
			} catch(Exception err) {
				throw new RuntimeException((String) null);
			}

			if(paletteId != 0)  {
				// restore the original palette bytes
				System.arraycopy(saved, 0, imageData, 41, len);
			}
		} else {
			img = (Image) a_3[1][imageId];
		}

		return img;
	}

	public static final byte[] a_7(int type, int index) {
		if(a_3[type][index] == null)
			d(type, index);

		return (byte[]) a_3[type][index];
	}

	public static final DataInputStream a_8(int type, int index) {
		InputStream stream = a_10(type, index);
		return new DataInputStream(stream);
	}

	public static final InputStream a_10(int type, int index) {
		byte flags;
		InputStream stream;
		if(((flags = g[e_2[type] + index]) & 8) == 0 && (flags & 2) != 0) {
			stream = a_10.getResourceAsStream("/" + index + a_2[type]);
		} else if((flags & 8) == 0 && (flags & 64) != 0) {
			// open the packed file that holds this resource
			stream = a_10.getResourceAsStream("/" + a_5[type][index] + "");

			// skip to the resource's offset if needed
			try {
				if(a_4[type][index] > 0)
					stream.skip(a_4[type][index]);
			} catch(Exception err) {
			}

		} else {
			// otherwise read it from memory
			stream = new ByteArrayInputStream(a_7(type, index));
		}

		return stream;
	}

	public static final void a() throws IOException {
		InputStream is = a_10.getResourceAsStream("");

		DataInputStream res = new DataInputStream(is);

		a_4 = new int[d_4.length][];
		a_5 = new byte[d_4.length][];

		for(int type = 1; type < d_4.length; type++) {
			int count = res.readInt();
			a_4[type] = new int[count + 1];
			a_5[type] = new byte[count + 1];

			for(int idx = 1; idx <= count; idx++) {
				a_4[type][idx] = res.readInt();
				a_5[type][idx] = res.readByte();
			}
		}

		res.close();
	}

	public static final void c(int type, int index) {
		try {
			int base = e_2[type];

			byte flags;
			if(((flags = g[base + index]) & 8) == 0) {
				if((flags & 64) != 0) {
					if(a_4 == null) a();

					int start = a_4[type][index];
					int pos = start < 0 ? 0 : start;
					int end = a_4[type][index + 1];

					// avoid reopening the same packed file again and again
					if(a_6 != null && ag == a_5[type][index] && ah <= pos) {
						ah += a_7.skipBytes(pos - ah);
					} else {
						if(a_6 != null) {
							a_6.close();
							a_6 = null;
						}

						a_6 = a_10.getResourceAsStream("/" + a_5[type][index] + "");
						a_7 = new DataInputStream(a_6);
						ah = a_7.skipBytes(pos);
					}

					ag = a_5[type][index];

					// determine the size of the resource
					int size;
					if(end < 0) size = -end;
					else if(start < 0) size = end;
					else size = end - start;

					byte[] buf = new byte[size];

					ah += a_7.read(buf, 0, size);

					// close the packed file unless it should stay open
					if(!D) {
						try {
							a_6.close();
						} catch(IOException err) {
						}

						a_7 = null;
						a_6 = null;
					}

					int origType = type;
					if((flags & 32) != 0)
						type = 0;

					switch(type) {
					case 1:
						a_3[type][index] = Image.createImage(buf, 0, size);
						break;

					default:
						a_3[origType][index] = buf;
						break;
					}
				}

				// mark the resource as loaded
				g[base + index] |= 8;
			}
		} catch(Exception err) {
			throw new RuntimeException((String) null);
		}
	}

	public static final void d(int type, int index) {
		try {
			int base = e_2[type];

			byte flags;
			if(((flags = g[base + index]) & 8) == 0) {
				if((flags & 2) != 0) {
					StringBuffer path;

					// add the extension belonging to this type
					(path = new StringBuffer(8)).append("/");
					path.append(index);
					path.append(a_2[type]);

					int origType = type;
					if((flags & 32) != 0)
						type = 0;

					switch(type) {
					case 1:
						a_3[1][index] = Image.createImage(path.toString());
						break;

					default:
						a_3[origType][index] = a_11(path.toString());
						break;
					}

				} else if((flags & 64) != 0) {
					// resource stored in a packed file
					c(type, index);
				}

				// mark the resource as loaded
				g[base + index] |= 8;
			}
		} catch(Exception err) {
		}
	}

	public static final byte[] a_11(String path) throws IOException {
		byte[] chunk = new byte[5120];

		InputStream is = a_10.getResourceAsStream(path);

		DataInputStream in = new DataInputStream(is);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = chunk.length;
		int read;

		while((read = in.read(chunk, 0, length)) > 0) out.write(chunk, 0, read);

		is.close();

		return(out.toByteArray());
	}

	public static final boolean a_12(int type, int index) {
		if(index == -1) return false;

		// is the resource loaded?
		if(a_3[type][index] != null) {
			int base = e_2[type];

			// mark it as not loaded
			a_3[type][index] = null;
			g[base + index] &= ~8;

			return(true);
		}

		return(false);
	}

	public static final void b() {
		try {
			a(k(), (String) null);
		} catch(RecordStoreFullException err) {
			a(4, (String) null);
		} catch(RecordStoreException err) {
			a(3, (String) null);
		} catch(Throwable err) {
			a(2, (String) null);
		}
	}


	public static final void a(boolean paused) {
		synchronized(a_8) {
			E = paused;
		}
	}

	/* === tile set tables === */

	public static final void a_13(int aj) {
		GameMIDletChess.aj = aj;
	}

	public static final int a_14() {
		return aj;
	}

	public static final int b_2() {
		return f_2[aj];
	}

	public static final int c() {
		return g_3[aj];
	}

	public static final int b_3(int row, int col) {
		return b_4[row][aj * 3 + col];
	}

	public static final int a(boolean first, int col, boolean second) {
		int[] table = first ? (second ? n : l) : (second ? o : m);
		return table[aj * 3 + col];
	}

	/* === image getters === */

	public static final Image b(int tile) {
		return a_11[aj * 48 + tile];
	}

	public static final Image b_4(int set, int tile) {
		return a_11[set * 48 + tile];
	}

	public static final Image a(boolean alt, int num) {
		return b((alt ? 33 : 21) + num - 1);
	}

	public static final Image b(boolean alt, int num) {
		return b((alt ? 39 : 27) + num - 1);
	}

	public static final Image a_15(boolean first) {
		if(first)
			return b_2[aj];
		else
			return c_5[aj];
	}


	public static final Image a_16() {
		return b_2[aj];
	}


	public static final Image b_5() {
		return c_5[aj];
	}

	private static int d_2(int set, int slot) {
		return h[set * 9 + slot];
	}

	public static final void c_2() {
		int slot = 0;

		for(int set = 0; set < 3; set++) {
			for(int tile = 0; tile < 48; tile++) {
				if(GameMIDletChess.i[tile] > 0) {
					a_11[slot++] = a_6(GameMIDletChess.i[tile],
							d_2(set, "".charAt(tile)));
				} else {
					a_11[slot++] = null;
				}

				b(set * 48 + tile + 1, 144);
			}
		}

		for(int idx = 0; idx < 27; idx++)  {
			a_12(6, h[idx]);
		}

		for(int idx = 0; idx < GameMIDletChess.i.length; idx++) {
			a_12(1, GameMIDletChess.i[idx]);
		}

		GameMIDletChess.a_12 = b(4).getWidth();
		b_3 = b(4).getHeight();
		c_2 = b(2).getWidth();
		d_2 = b(2).getHeight();
		e_3 = b(0).getWidth();
		f = b(45).getWidth();
		g_2 = b(45).getHeight() / 5;
		h_2 = a(true, 6).getHeight();
	}


	public static final void d() {
		byte[] data;
		a(data = a_7(7, 1));

		for(int set = 0; set < 3; set++)	{
			b_2[set] = a_5(5);
			c_5[set] = a_6(5, 29);
		}

		a_12(1, 5);
		a_12(7, 1);
	}

	// fills the area with tiles base..base+3 in an alternating pattern
	public static final void a(Graphics gr, int base, int x0, int y0, int width, int height) {
		int rowStart = 0, step = 1;
		int right = width + x0;
		int bottom = height + y0;

		for(int y = y0; y < bottom; y += b_3) {
			int tile = rowStart;

			rowStart = 3 - rowStart;
			step = 4 - step;

			for(int x = x0; x < right; x += a_12) {
				gr.drawImage(b(base + tile), x, y, 0);
				tile = (tile + step) % 4;
			}
		}
	}

	public static final int b_6(int index) {
		return "".charAt(index);
	}

	public static final void e() {
		a_17 = new Command("", 1, m_2);
		b_6 = new Command(" ", 1, m_2);
		c_3 = new Command(" ", 1, m_2);
		d_3 = new Command(" ", 1, m_2);

		e_4 = new Command("", 1, n_2);
		f_3 = new Command(" ", 1, n_2);
		h_4 = new Command(" ", 1, n_2);
		i_4 = new Command(" ", 1, n_2);
	}

	public static final void b(String fileName) {
		try {
			InputStream is;
			DataInputStream res;
			is = a_13.getClass().getResourceAsStream("/" + fileName);
			res = new DataInputStream(is);

			b(res);

			res.close();
		} catch(Exception err) {
		}
	}

	public static final void f() {
		String value;
		int num;

		value = a_17("SWP-Carrier-Id");
		if(value != null)
			Integer.parseInt(value);

		i_3 = 283;
		value = a_17("SWP-Device-Id");

		if(value != null && (num = Integer.parseInt(value)) > 0) {
			i_3 = num;
		}

		value = a_17("JAD_SK_PLACEMENT");
		if(value != null && Integer.parseInt(value) == 1) {
			b_5 = true;
		}

		if(b_5) {
			m_2 = 2;
			n_2 = 1;
		}

		value = a_17("CHEATS_ENABLED");
		a_15 = value == null ? false : value.toLowerCase().equals("true");

		a_16 = a_13.getAppProperty("MIDlet-Version");

		value = a_17("ms-multiLang");

		if(value != null) {
			if(value.equals("1")) {
				d_5 = true;
			} else {
				d_5 = false;
				d_6 = value;
			}
		}

		u = 30 * 40 * 1000;
		U = u;

		value = a_17("ENABLE_DEBUG");
		if(value != null)
			value.toLowerCase().equals("true");

		value = a_17("NO_HIDE_NOTIFY");
		if(value != null && !value.equals("true"))
			value.equals("false");

		value = a_17("ms-demoMode");

		if(value != null) {
			r = Integer.parseInt(value);

			if(r == 1 || r == 2)
				e_5 = true;
		}

		if(e_5) {
			value = a_17("Glu-Demo-Max-Activation-Count");
			if(value != null)
				GameMIDletChess.s = Integer.parseInt(value);

			value = a_17("ms-demoDuration");
			if(value != null)
				c_7 = Integer.parseInt(value);

			value = a_17("ms-demoUrl");
			if(value != null)
				e_6 = value;
		}

		value = a_17("");
		if(value != null) {
			t = Integer.parseInt(value);
		}

		value = a_17("ms-upSellUrl");
		if(value != null) {
			f_5 = value;
		}
	}

	/**
	 * Returns the trimmed attribute value for the corresponding key in the
	 * application descriptor or the jad file.
	 * @return attribute value or null if it is not set
	 * @param key attribute name
	 */
	public static final String a_17(String key) {
		String value;
		if((value = a_13.getAppProperty(key)) != null)
			return value.trim();
		return null;
	}


	public static final void g() {

		a_18 = System.currentTimeMillis();

		h();
		e();

		a_14 = Display.getDisplay(a_13);

		a(a_13);
		a.h = 2;

		a_13.a(a.a_6);

		o();

		if(z != 255) {
			// a language was stored, use it instead of the descriptor's one
			d_5 = false;
			d_6 = b_9[z];

			h();
		}
	}

	public static final void h() {
		boolean found;

		if(!d_5) {
			found = false;

			if(d_6 != null) {
				for(int idx = 0; idx < b_9.length; idx++) {
					if(d_6.equals(b_9[idx])) {
						b(d_6);

						q = idx;

						found = true;
						break;
					}
				}
			}

			// unknown language? load the default one
			if(!found) {
				b("");
			}
		}
	}

	// Close the current screen and free memory
	public static final void i() {
		if(a.a_6 != null) {
			a.b();
			a.a_6 = null;
		}
	}


	/***
	 * Sets the left / right soft key labels and commands.
	 * @param command Left Command or null for the default one.
	 * @param command1 Right Command or null for the default one.
	 */
	public static final void a(Command command, Command command1) {

		c_4 = "";
		GameMIDletChess.b_7 = "";

		if(command != null) {
			if(command == b_6) {
				if(A == 150)
					GameMIDletChess.b_7 = "";
				else
					GameMIDletChess.b_7 = a_22(121);
			} else if(command == c_3) {
				GameMIDletChess.b_7 = a_22(117);
			} else if(command == d_3) {
				GameMIDletChess.b_7 = a_22(123);
			}
		}

		if(command1 != null) {
			if(command1 == f_3) {
				c_4 = a_22(118);
			} else if(command1 == g_4) {
				c_4 = a_22(122);
			} else if(command1 == h_4) {
				c_4 = a_22(119);
			} else if(command1 == i_4) {
				c_4 = a_22(120);
			}
		}

		// swap the labels for the changed soft key placement
		if(b_5) {
			String tmpLabel = GameMIDletChess.b_7;

			GameMIDletChess.b_7 = c_4;
			c_4 = tmpLabel;
		}

		// change the commands
		a.a_5 = (command == null) ? a_17 : command;
		a.b_3 = (command1 == null) ? e_4 : command1;
	}

	public static final void b_7(int screen) {
		a((Command) null, (Command) null);
		i(screen);
		a.h = 1;
	}

	/**
	 * Called when the application is quit.
	 */
	public static final void j() {
		e.a();
		a_13.notifyDestroyed();
		a_13 = null;
	}

	public static final void k_2() {
		e.a(true);
		for(int idx = 0; idx < a_19.length; idx++) {
			if(a_19[idx] != -1)
				e.a_2(a_19[idx]);
		}
	}

	public static final void c(int score) {
		if(f_4) return;

		if(m_3)
			p = Math.max(p, score);
	}

	public static final void l() {
		if(c_6) {
			e.a();
			c_6 = false;
		}

		if(l_3 && o_2 != -1) {
			a_18 = System.currentTimeMillis() + 3000L;
			e.a_4(o_2, 0);
		}

		o_2 = -1;

		if(m_3 && p != 0) {
			e.a(a_14, p);
		}
		p = 0;
	}
}
