import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Makes BDG's placeholder data and art in src/main/resources: the four data files in the layouts
 * GameMIDletBDG.startApp and loadAllResources read, and blank paletted PNGs. Run by hand from
 * 012_game: javac -d /tmp/gen tools/DataGen.java && java -cp /tmp/gen DataGen
 */
public class DataGen {

	static final String OUT = "src/main/resources/";

	public static void main(String[] args) throws IOException {
		images();
		palettes();
		levels();
		maps();
	}

	// ---- art: flat frames, palette index 0 transparent

	static void images() throws IOException {
		png("1", 16, 16, 16, false);
		png("2", 120, 60, 120, false);
		png("3", 100, 40, 100, false);
		png("4", 64, 16, 16, true);
		png("5", 64, 16, 16, true);
		png("6", 48, 16, 16, true);
		png("8", 112, 16, 16, true);
		png("16", 24, 8, 8, true);
		png("41", 48, 16, 16, true);
		png("42", 8, 8, 8, true);
		png("s0", 64, 16, 16, false);
	}

	static final int[] COLORS = { 0x000000, 0x808080, 0x404040, 0xffffff };

	/** frame f is filled with colour 1 + f % 3, inset by 2 pixels when inset */
	static void png(String name, int w, int h, int frame, boolean inset) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int fx = x % frame;
				boolean edge = inset && (fx < 2 || fx >= frame - 2 || y < 2 || y >= h - 2);
				raw.write(edge ? 0 : 1 + (x / frame) % 3);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 3, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "PLTE", palette(COLORS));
		chunk(out, "tRNS", new byte[] { 0 });
		Deflater z = new Deflater();
		z.setInput(raw.toByteArray());
		z.finish();
		byte[] buf = new byte[65536];
		int n = z.deflate(buf);
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		write(name + ".png", out.toByteArray());
	}

	static byte[] palette(int[] colors) {
		byte[] p = new byte[colors.length * 3];
		for (int i = 0; i < colors.length; i++) {
			p[i * 3] = (byte) (colors[i] >> 16);
			p[i * 3 + 1] = (byte) (colors[i] >> 8);
			p[i * 3 + 2] = (byte) colors[i];
		}
		return p;
	}

	static byte[] chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
		return data;
	}

	// ---- plt.dat: blocks of (int length, PLTE data + its CRC), padded to 2452 bytes, then the
	// count and one int per block

	static void palettes() throws IOException {
		int[] tints = { 0x2060c0, 0xc08020, 0xe0e0e0, 0x806040, 0x8020c0, 0xa0a0a0, 0xc02020,
				0x20a040 };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < tints.length; i++) {
			byte[] plte = palette(new int[] { 0, tints[i], (tints[i] >> 1) & 0x7f7f7f, 0xffffff });
			CRC32 crc = new CRC32();
			crc.update("PLTE".getBytes("US-ASCII"));
			crc.update(plte);
			out.writeInt(plte.length + 4);
			out.write(plte);
			out.writeInt((int) crc.getValue());
		}
		pad(out, bytes, 2452);
		out.writeInt(tints.length);
		for (int i = 0; i < tints.length; i++)
			out.writeInt(i);
		write("plt.dat", bytes.toByteArray());
	}

	// ---- lvl.dat: int 0, records 0-9, int 10 and the 10 record offsets (from byte 4) at the end

	static void levels() throws IOException {
		byte[][] records = new byte[10][];
		records[0] = items();
		records[1] = chapter1();
		records[2] = chapter2();
		for (int i = 3; i < 10; i++)
			records[i] = new byte[] { -1, -1 };
		write("lvl.dat", pack(records, -1, 10));
	}

	static byte[] items() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(45);
		for (int i = 0; i < 45; i++) {
			// 0-14 weapons, 15-29 armour, 30-39 healing potions, 40-44 mana potions
			int kind = i < 15 ? 0 : i < 30 ? 1 : i < 40 ? 2 : 3;
			String[] names = { "武器", "盔甲", "药水", "魔法药水" };
			int[] first = { 0, 15, 30, 40 };
			out.writeUTF(names[kind] + (i - first[kind] + 1));
			out.writeShort(kind);
			out.writeShort(i == 39 ? 4 : kind < 2 ? 0 : 1);
			out.writeShort(10 + 5 * (i - first[kind]));
			out.writeShort(kind == 0 ? 4 + (i % 5) * 2 : kind == 1 ? 1 + (i - 15) / 2 : 5 + (i - first[kind]) * 2);
			out.writeShort(0);
		}
		return bytes.toByteArray();
	}

	static short[] event(int delay, int flags, int[][] branches) {
		short[] e = new short[4 + count(branches)];
		e[1] = (short) delay;
		e[2] = (short) flags;
		e[3] = (short) branches.length;
		int p = 4;
		for (int[] b : branches)
			for (int v : b)
				e[p++] = (short) v;
		return e;
	}

	static int count(int[][] a) {
		int n = 0;
		for (int[] b : a)
			n += b.length;
		return n;
	}

	static byte[] chapter1() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(10);
		out.writeShort(48);
		out.writeShort(48);
		String[] texts = { "文本1", "文本2", "文本3", "文本4" };
		out.writeShort(texts.length);
		for (String t : texts)
			out.writeUTF(t);
		// branch: condition count, (type, arg)..., op count, (op, arg)...
		short[][] events = {
				// 0: at the start, save and say so
				event(1, 0, new int[][] { { 0, 2, 20, 0, 1, 3 } }),
				// 1: talking to the neutral one: the first time a message, flag 0, experience
				// and gold; then another message
				event(-1, 0, new int[][] { { 1, 2, 0, 4, 2, 0, 14, 0, 6, 100, 7, 50 },
						{ 0, 1, 2, 1 } }),
				// 2: stepping on the stone: a creature appears at spawn point 0, layer 1 shows
				event(-1, 0, new int[][] { { 0, 3, 12, 0, 9, 3, 21, 0 } }),
				// 3: reading the sign gives a potion
				event(-1, 0, new int[][] { { 0, 1, 5, 30 } }),
				// 4: a trap: 1d4 damage
				event(-1, 0, new int[][] { { 0, 2, 13, 0x104, 1, 2 } }), };
		out.writeShort(events.length);
		for (short[] e : events) {
			out.writeShort(e.length);
			for (short s : e)
				out.writeShort(s);
		}
		table(out, new int[][] { { 240, 168 } });
		table(out, new int[][] {
				// type, x, y, present, params (see Sprite)
				{ 2, 112, 48, 1, 1, 0, 1, 10, 10, 0, 0x104, 0, 0 },
				{ 2, 48, 112, 1, 2, 2, -1, 10, 10, 0, 0x104, 0, 1 },
				{ 2, 320, 208, 1, 3, 1, -1, 6, 10, 1, 0x104, 300, 0 },
				{ 2, 0, 0, 0, 4, 1, -1, 4, 8, 0, 0x103, 100, 0 },
				{ 3, 176, 48, 1, 5, 0, -1, 1, 25, -1, 0, 0, 0 },
				{ 3, 176, 112, 1, 6, 0, -1, 0, 10, 30, 0, 0, 0 },
				{ 3, 432, 288, 1, 7, 1, -1, 0, 0, 0, 0, 0, 0 },
				{ 3, 112, 112, 1, 8, 2, 3, 0, 0, 0, 0, 0, 0 }, });
		table(out, new int[][] { { 224, 48, 32, 32, 4 }, { 256, 128, 32, 32, 2 } });
		out.writeShort(1);
		out.writeShort(0);
		table(out, new int[][] { { 0, 0, 3 }, { 15, 0, 2 }, { 30, 0, 5 }, { 40, 0, 5 } });
		return bytes.toByteArray();
	}

	static byte[] chapter2() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(11);
		out.writeShort(48);
		out.writeShort(48);
		out.writeShort(1);
		out.writeUTF("文本5");
		short[][] events = { event(1, 0, new int[][] { { 0, 1, 20, 0 } }),
				// the way out ends the game, won
				event(-1, 0, new int[][] { { 0, 1, 19, 1 } }) };
		out.writeShort(events.length);
		for (short[] e : events) {
			out.writeShort(e.length);
			for (short s : e)
				out.writeShort(s);
		}
		table(out, new int[0][]);
		table(out, new int[0][]);
		table(out, new int[][] { { 128, 32, 32, 32, 1 } });
		out.writeShort(1);
		out.writeShort(0);
		table(out, new int[0][]);
		return bytes.toByteArray();
	}

	static void table(DataOutputStream out, int[][] rows) throws IOException {
		out.writeShort(rows.length);
		for (int[] r : rows)
			for (int v : r)
				out.writeShort(v);
	}

	// ---- maps: map1.dat ids 10-39 (data region 30042 bytes), map2.dat ids 40- (37320 bytes)

	static void maps() throws IOException {
		byte[][] first = new byte[30][];
		first[0] = map(30, 20);
		first[1] = map(12, 8);
		write("map1.dat", pack(first, 30042, 30));
		write("map2.dat", pack(new byte[][] { map(12, 8) }, 37320, 1));
	}

	/** walls (2 | 0x80) round the edge and a wall inside, floor (1) elsewhere, layer 1 a bridge (3) */
	static byte[] map(int w, int h) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(w);
		out.writeShort(h);
		out.writeByte(2);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out.writeByte(x == 0 || y == 0 || x == w - 1 || y == h - 1
						|| x == w / 2 && y > 1 && y < h / 2 ? 0x82 : 1);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out.writeByte(y == h / 2 && x > 2 && x < 6 ? 3 : 0);
		return bytes.toByteArray();
	}

	/**
	 * int 0, the records, padding to region bytes (none when region < 0), then the record count
	 * and the offsets from byte 4 (0 for an empty slot).
	 */
	static byte[] pack(byte[][] records, int region, int count) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		int[] offsets = new int[count];
		for (int i = 0; i < records.length; i++)
			if (records[i] != null) {
				offsets[i] = out.size() - 4;
				out.write(records[i]);
			}
		if (region >= 0)
			pad(out, bytes, region + 4);
		out.writeInt(count);
		for (int o : offsets)
			out.writeInt(o);
		return bytes.toByteArray();
	}

	static void pad(DataOutputStream out, ByteArrayOutputStream bytes, int size) throws IOException {
		if (out.size() > size)
			throw new IOException("data over " + size + " bytes");
		while (out.size() < size)
			out.writeByte(0);
	}

	static void write(String name, byte[] b) throws IOException {
		try (FileOutputStream f = new FileOutputStream(OUT + name)) {
			f.write(b);
		}
	}
}
