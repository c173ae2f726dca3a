/*
 * Shows a splash image for three seconds, then calls the loader's startSuper so the game's own
 * startup runs. Each paint reads the image resource again, inverts its first 80 bytes, decodes and
 * centres it, then draws an application property in the top-left corner when it is set.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas implements Runnable {

	CNPDALoader loader = null;

	SplashCanvas(CNPDALoader paramCNPDALoader) {
		this.loader = paramCNPDALoader;
	}

	public final void paint(Graphics g) {
		try {
			InputStream is = this.getClass().getResourceAsStream("");

			byte[] bundleData = readFully(is, 32768);

			// the first 80 bytes of the stored image are inverted
			for (int j = 0; j < 80; j++)
				bundleData[j] = (byte) (255 ^ bundleData[j]);
			Image splashScr = Image.createImage(bundleData, 0, bundleData.length);

			g.drawImage(splashScr, getWidth() / 2,
					getHeight() / 2, 3);

			String encString = loader.getAppProperty("x-cnpda-publisher");

			if (encString != null) {
				String decryptString = new String(encString.getBytes(), "UTF-8");

				g.setColor(0);

				g.drawString("" + decryptString + "", 5, 5, 20);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
		}
		loader.startSuper();
	}

	/**
	 * Reads until the stream ends or paramInt bytes are gathered and returns an array trimmed to
	 * the bytes read; chunks are paramInt long below 1204 and 1024 otherwise, so 1100 reads in one
	 * 1100-byte chunk.
	 */
	public static byte[] readFully(InputStream paramInputStream, int paramInt)
			throws IOException {
		byte[] arrayOfByte2 = new byte[paramInt];
		int vBytes = 0;
		
		byte[] arrayOfByte1 = null;
		if (paramInt < 1204) {
			arrayOfByte1 = new byte[paramInt];
		} else {
			arrayOfByte1 = new byte[1024];
		}

		do {
			int readBytes = 0;
			readBytes = paramInputStream.read(arrayOfByte1);

			if (readBytes <= -1)
				break;
			System.arraycopy(arrayOfByte1, 0, arrayOfByte2, vBytes, readBytes);
			vBytes += readBytes;
		} while (vBytes < paramInt);
		byte[] arrayOfByte3 = new byte[vBytes];
		System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 0, vBytes);
		return arrayOfByte3;
	}

}
