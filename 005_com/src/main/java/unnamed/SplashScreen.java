/*
 * Shows a full-screen canvas with a centred image for about two seconds, then hands control to the
 * game MIDlet. The constructor builds the image from a packaged resource: it derives an RC4 key by
 * hashing the resource header and a 16-byte password with SHA-1, decrypts the body, checks an
 * embedded SHA-1, and passes the plain bytes to Image.createImage before making the canvas
 * current. start3 runs the frame loop on a new thread, and when the time budget is spent the loop
 * calls initFields and then resumeOrInit on the GameMIDlet. The hash and the cipher keep their
 * state in instance fields, so resetDigest must come before each hashing pass and init before
 * transform.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.game.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends FullCanvas implements Runnable {

	/**
	 * N is the frame period in ms, T the total budget in ms, and t the time counted so far.
	 */
	private int N = 50;
	private long T = 2000;
	private long t = 0;
	/**
	 * Static so that currentOtherDisplayable can reach the display; it is valid only after the
	 * constructor has run.
	 */
	public static MIDlet midlet;
    private Image image1;

    public SplashScreen(MIDlet mid) {
        midlet = mid;
        loadImage();
        Display.getDisplay(midlet).setCurrent(this);
    }
    
    /**
     * Returns the current displayable unless there is none or it is a splash screen, so callers
     * get null while the splash is showing.
     */
    public static Displayable currentOtherDisplayable() {
    	return (Display.getDisplay(midlet).getCurrent() == null) ? null
				: (Display.getDisplay(midlet).getCurrent() instanceof SplashScreen) ? null
						: Display.getDisplay(midlet).getCurrent();
	}
    
    public final void start3() {
        new Thread(this).start();
    }

    public final void run() {

        // t only advances while the canvas is shown, so time spent hidden does not count against
        // the budget.
        while (t <= T) {
        	if (isShown()) {
            long t2 = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // t counts sleep time, not frame time: a 10 ms frame sleeps 40 ms and adds 40, while a
            // 60 ms frame does not sleep and adds the full 50. The loop ends once t passes 2000.
            t2 = (int) (System.currentTimeMillis() - t2);
            if (t2 < N) {
                try {
                    Thread.sleep(N - t2);
                } catch (Exception _ex) {
                }
                t += N - t2;
            } else {
                t += N;
            }
        	}

        }

        onLoopEnd();
        try {
        	// Exceptions from the game start are swallowed, so a failure there leaves the splash
        	// as the current screen.
        	startGame();
        } catch(Exception ex) {}
    }

    private void onLoopEnd() {
    }

    private void loadImage() {
        try {
        	Class c = "".getClass();
        	InputStream around2nd = c.getResourceAsStream(decodeString(encodedStrings[2]));
        	byte[] payload2nd = new byte[1024];
        	int len2nd = -1;
        	ByteArrayOutputStream barrr2nd = new ByteArrayOutputStream();
        	while ((len2nd = around2nd.read(payload2nd)) != -1) {
        		barrr2nd.write(payload2nd, 0, len2nd);
        	}
        	byte[] bb = new byte[16];
        	// Both decoded strings must give at least 8 bytes, or arraycopy throws and the catch
        	// below ends the MIDlet. String [1] fills bytes 0–7 of the password and string [0]
        	// fills bytes 8–15.
        	System.arraycopy(decodeString(encodedStrings[1]).getBytes(), 0, bb, 0, 8);
        	System.arraycopy(decodeString(encodedStrings[0]).getBytes(), 0, bb, 8, 8);			
        	byte[] buff = decryptResource(bb, barrr2nd.toByteArray());
        	
        	image1 = Image.createImage(buff, 0, buff.length);
        } catch (Exception ex) {
        	ex.printStackTrace();
            // Any failure in reading, decrypting or decoding the image ends the application; the
            // constructor still goes on to set the canvas current.
            midlet.notifyDestroyed();
            return;
        }

    }

    private void tick() {}

    public final void startGame() throws Exception {
    	((GameMIDlet)midlet).initFields();
        ((GameMIDlet)midlet).resumeOrInit();
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);

        if (image1 != null) {
            g.drawImage(image1, getWidth() / 2, getHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    /**
     * decryptResource rejects any input whose first byte is not this value.
     */
    private byte headerMarker = 2;
    private void resetDigest() {
		digestA = 0x67452301;
		digestB = 0xefcdab89;
		digestC = 0x98badcfe;
		digestD = 0x10325476;
		digestE = 0xc3d2e1f0;

		byteCount = 0;
		bufferLength = 0;

		buffer = new byte[64];
		words = new int[80];
	}
	/**
	 * Fills the 64-byte buffer first, hashes whole blocks straight from value, then keeps the
	 * tail. With 40 bytes already buffered and 100 new, 24 complete the buffer, 64 are hashed
	 * directly and 12 remain buffered.
	 */
	private void updateDigest(byte[] value, int offset, int length) {
		if (bufferLength > 0) {
			int remainder = 64 - bufferLength;
			if (length >= remainder) {
				System.arraycopy(value, offset, buffer, bufferLength, remainder);
				processBlock(buffer, 0);
				bufferLength = 0;
				offset += remainder;
				length -= remainder;
			}
		}

		while (length >= 64) {
			processBlock(value, offset);
			offset += 64;
			length -= 64;
		}

		if (length > 0) {
			System.arraycopy(value, offset, buffer, bufferLength, length);
			bufferLength += length;
		}
	}
	private byte[] digest() {
		byte[] digest = new byte[20];
		writeDigest(digest, 0);
		return digest;
	}

	/**
	 * byteCount grows by 512 per block, so it counts bits. With 23 bytes buffered, numBits is 184,
	 * 0x80 goes at index 23 and the length fills 56–63 of one final block. With 60 bytes buffered,
	 * the marker lands at index 60, and the block is zero-filled and hashed before a second
	 * padding block. Nulling buffer makes later calls return the same words without padding again.
	 */
	private void writeDigest(byte[] dest, int destOffset) {
		if (buffer != null) {
			int i = bufferLength;
			long numBits = byteCount + i * 8;

			buffer[i++] = (byte) 0x80;

			if (i > 56) {
				while (i < 64) {
					buffer[i++] = (byte) 0;
				}
				i = 0;
				processBlock(buffer, i);
			}

			while (i < 56) {
				buffer[i++] = (byte) 0;
			}

			writeInt(buffer, 56, (int) (numBits >> 32));
			writeInt(buffer, 60, (int) numBits);
			processBlock(buffer, 0);

			buffer = null;
			words = null;
		}

		writeInt(dest, destOffset, digestA);
		writeInt(dest, destOffset + 4, digestB);
		writeInt(dest, destOffset + 8, digestC);
		writeInt(dest, destOffset + 12, digestD);
		writeInt(dest, destOffset + 16, digestE);
	}
	private void processBlock(byte[] block, int offset) {
		int[] words2 = words;
		int w;
		for (int i = 0; i < 16; i++) {
			// The first byte is not masked: its sign bits are shifted out past bit 31, so only its
			// low 8 bits remain.
			w = block[offset++] << 24;
			w |= (block[offset++] & 0xff) << 16;
			w |= (block[offset++] & 0xff) << 8;
			w |= block[offset++] & 0xff;
			words2[i] = w;
		}

		for (int i = 16; i < 80; i++) {
			w = words2[i - 3] ^ words2[i - 8] ^ words2[i - 14] ^ words2[i - 16];
			words2[i] = (w << 1) | (w >>> 31);
		}

		int a = digestA;
		int b = digestB;
		int c = digestC;
		int d = digestD;
		int e = digestE;

		int i = 0;
		for (; i < 20; i++) {
			w = ((a << 5) | (a >>> 27)) + (b & c | ~b & d) + e + words2[i] + 0x5a827999;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = w;
		}

		for (; i < 40; i++) {
			w = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + words2[i] + 0x6ed9eba1;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = w;
		}

		for (; i < 60; i++) {
			w = ((a << 5) | (a >>> 27)) + (b & c | b & d | c & d) + e + words2[i]
					- 0x70e44324;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = w;
		}

		for (; i < 80; i++) {
			w = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + words2[i] - 0x359d3e2a;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = w;
		}

		digestA += a;
		digestB += b;
		digestC += c;
		digestD += d;
		digestE += e;

		byteCount += 512L;
	}
	private static void writeInt(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}
	private int digestA, digestB, digestC, digestD, digestE;
	private long byteCount;
	private int bufferLength;
	private byte[] buffer;
	private int[] words;
	
	private final byte[] sBox = new byte[256];
	private int i;
	private int j;
	/**
	 * sBox holds signed bytes, so the sums can be negative; masking with 0xff still gives the
	 * index modulo 256.
	 */
	private void init(byte[] key) {
		byte temp;
		for (i = 0; i < 256; i++) {
			sBox[i] = (byte) i;
		}

		j = 0;
		for (i = 0; i < 256; i++) {
			j = (j + sBox[i] + key[(i % key.length)]) & (0x00ff);
			// Swap sBox[i] (0...255) and sBox[j] (0...255)
			temp = sBox[i];
			sBox[i] = sBox[j];
			sBox[j] = temp;
		}

		// Reset the stream indices
		i = 0;
		j = 0;
	}
	private void crypt(byte[] buffer, int offset, int len) {
		transform(buffer, offset, buffer, offset, len);
	}
	/**
	 * Works on copies of i and j and stores them back at the end, so consecutive calls continue
	 * one keystream. src and dest may be the same array, as in crypt.
	 */
	private void transform(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
		byte temp;
		int _i, _j;
		_i = i;
		_j = j;

		for (int n = 0; n < len; n++) {
			_i = (_i + 1) & (0x00ff);
			_j = (_j + sBox[_i]) & (0x00ff);

			// Swap
			temp = sBox[_i];
			sBox[_i] = sBox[_j];
			sBox[_j] = temp;

			// Xor it, to produce keystream
			int streamArrayIndex = (sBox[_i] + sBox[_j]) & (0x00ff);
			dest[destOffset + n] = (byte) (src[srcOffset + n] ^ sBox[streamArrayIndex]);
		}
		i = _i;
		j = _j;
	}
	private byte[] decryptResource(byte[] password, byte[] input) {
		// Layout: marker byte, 7 header bytes, then an RC4-encrypted body
		// (4b length, 4b flag, data, 20b SHA-1 over header and body)
		final int inputLength = input.length;

		// 36 bytes is 8 header, 8 length/flag and 20 hash, which leaves zero data bytes.
		if (inputLength < 36) {
			throw new IllegalArgumentException();
		}
		if (input[0] != headerMarker) {
			throw new IllegalArgumentException();
		}

		// build a check/decryption key from authentication data
		resetDigest();
		updateDigest(input, 1, 8 - 1);
		// add the password to the key
		updateDigest(password, 0, password.length);
		final byte[] key = digest();
		init(key);

		// decrypt everything after the 8-byte header
		byte[] body = new byte[inputLength - 8];
		// The body spans input[8..len), so its last 20 bytes start at body index len-28.
		transform(input, 8, body, 0, inputLength - 8);

		resetDigest();
		updateDigest(input, 0, 8);
		// The check covers the 8 clear header bytes plus every body byte before the stored hash.
		// For a 1036-byte input, it hashes 1008 body bytes, compares body[1008..1028) and copies
		// 1000 data bytes from body[8].
		updateDigest(body, 0, inputLength - 28);

		final byte[] filehash = digest();

		for (int i = 0; i < 20; ++i) {
			if (filehash[i] != body[i + inputLength - 28]) {
				throw new IllegalArgumentException();
			}
		}

		int originalLength = readInt(body, 0);
		int adler32 = readInt(body, 4);

		// The output array is sized by the stored length, but only inputLength-36 bytes are copied
		// into it.
		byte[] original = new byte[originalLength];

		// Only the all-ones flag is accepted; any other value is rejected.
		if (adler32 == 0xffffffff) {
			System.arraycopy(body, 8, original, 0, inputLength - 36);
		} else {
			throw new IllegalArgumentException();
		}

		return original;
	}
	
	private static int readInt(byte[] buffer, int offset) {
		int b0 = buffer[offset] & 0xff;
		int b1 = buffer[offset + 1] & 0xff;
		int b2 = buffer[offset + 2] & 0xff;
		int b3 = buffer[offset + 3] & 0xff;
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}
	
	
	/**
	 * Masked at class load; XOR is its own inverse, so applying unmask twice returns the input.
	 */
	private static String[] encodedStrings = {unmask(""), unmask(""), unmask("")};

	// XORs each char with a repeating 5-value key
	private static String unmask(String input) {
		char[] ch = input.toCharArray();
		for (int n = 0; n < ch.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 72;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 3;
					break;
			}
			ch[n] = (char) (ch[n] ^ key);
		}
		return new String(ch).intern();
	}

	public static String decodeString(String input) {
	    char[] ch = new char[input.length()];
	    input.getChars(0, input.length(), ch, 0);
	    for (int i = 0, offset = 0; i < ch.length; i++, offset++) {
	        // Subtraction binds tighter than XOR, so each char is decremented and then XORed with
	        // its index: code 100 at index 3 becomes 99 ^ 3 = 96.
	        ch[i] = (char) ((int) ch[i] - 1 ^ offset);
	    }
	    return new String(ch);
	}
}
