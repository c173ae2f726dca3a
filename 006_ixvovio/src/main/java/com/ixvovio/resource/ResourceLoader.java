/*
 * Loads and caches game resources by type and index, tracking each with bit flags in a table
 * shared through ResourceTable. The constructor lays out a cache row per type and the flag offset
 * where each type starts; startLoading runs loadAll on a new thread, which shows a progress form
 * and preloads flagged resources before run tells the midlet loading is done. loadResource fetches
 * one resource on demand and unload drops it, both keeping the loaded bit 0x08 in step with the
 * cache.
 */
package com.ixvovio.resource;

import com.ixvovio.game.GameMIDletDRV;
import com.ixvovio.game.ResourceTable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class ResourceLoader implements Runnable
{
   public static final String[] extensions = {
      null, ".png", ".mid", ".str", null, ".dat", ".plt"
   };

   Object[][] cache;

   final int[] counts = ResourceTable.resourceCounts;

   final byte[] flags = ResourceTable.resourceFlags;

   int[] offsets;

   int loaded = 0;

   int progressBase = 0;

   Gauge progressGauge = null;

   GameMIDletDRV midlet;

   static final byte[] EMPTY = {
      0
   };

   private byte[] buffer = null;

   public String label = null;

   private static Class loaderClass;


   public ResourceLoader(GameMIDletDRV midlet)
   {
      this.midlet = midlet;
      loaderClass = this.getClass();
      int length = counts.length;
      int offset = 0;
      cache = new Object[length][];
      offsets = new int[length];

      // Type 0 is skipped; a type with count 0 gets no cache row but still an offset. With counts
      // 3 and 2 for types 1 and 2, offsets become 0 and 3, and slot 0 ends at 5.
      for (int type = 1; type < length; type++)
      {
         int count = counts[type];
         if (count > 0)
         {
            cache[type] = new Object[count];
         }
         offsets[type] = offset;
         offset += count;
      }
      // Slot 0 holds the total number of resources
      offsets[0] = offset;
   }


   public void startLoading()
   {
      new Thread(this).start();
   }


   /**
    * Depends on showProgress creating progressGauge before the loop. loaded grows by every type's
    * count, preloaded or not, so the gauge reaches its maximum, the total resource count, when the
    * loop ends.
    */
   private void loadAll()
   {
      showProgress("Iniciando...");
      ByteArrayOutputStream stream = new ByteArrayOutputStream(64);
      int offset = 0;
      int resourceType = 1;
      progressBase = 0;
      int length = counts.length;

      for (; resourceType < length; resourceType++)
      {
         int count = counts[resourceType];
         if (count >= 1)
         {
            for (int index = 0; index < count; index++)
            {
               // Preload resources that exist, are marked for preloading and are not loaded yet
               byte flag = flags[offset + index];
               if ((flag & 0x02)!= 0 && (flag & 0x04) != 0 && (flag & 0x08) == 0)
               {
                  loadResource(resourceType, index);
               }
               Thread.yield();
            }
            loaded += count;
            progressGauge.setValue(loaded);
            stream.reset();
            System.gc();
            offset += count;
         }
      }
      progressGauge = null;
   }


   /**
    * The index is taken from the low 16 bits and sub from the high bits: 0x00020005 gives index 5,
    * sub 2.
    */
   public Image getImage(int i)
   {
      return lookupImage(i & 0xFFFF, i >> 16);
   }


   /**
    * Loads the image on first request; if loading fails the slot stays empty and null is returned.
    */
   public Image lookupImage(int index, int sub)
   {
      if (cache[1][index] == null) // RES_IMAGE
      {
         loadResource(1, index);
      }
      return (Image) cache[1][index];
   }


   public void loadResource(int type, int index)
   {
      try
      {
         int base = offsets[type];
         byte flag = flags[base + index];
         if ((flag & 0x08) == 0)
         {
            // A resource without bit 0x02 throws here, which the method's own catch absorbs,
            // leaving it unloaded.
            if ((flag & 0x02) == 0)
            {
               throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(index).toString());
            }

            StringBuffer buffer = new StringBuffer(8);
            buffer.append('/');
            buffer.append(index);
            buffer.append(extensions[type]);
            int originalType = type;
            // Flag 0x20 forces the resource to be kept as raw bytes
            if ((flag & 0x20) != 0)
            {
               type = 0;
            }

            switch (type)
            {
               case 1: // RES_IMAGE
                  cache[1][index] = Image.createImage(buffer.toString());
                  break;
               default:
               {
                  int cacheType = originalType;
                  byte[] buf = this.buffer;
                  // The shared buffer is never assigned, so each load allocates 8192 bytes,
                  // doubled until the resource fits.
                  if (buf == null)
                  {
                     buf = new byte[8192];
                  }
                  int size = readResource(buffer.toString(), buf);
                  // A full buffer may mean more data remains, so the read restarts from the
                  // beginning with double the space: a 10000-byte resource fills 8192, then reads
                  // 10000 into 16384. Exactly 8192 bytes also takes one retry.
                  while (size == buf.length)
                  {
                     buf = new byte[buf.length * 2];
                     size = readResource(buffer.toString(), buf);
                  }
                  byte[] bytes = new byte[size];
                  System.arraycopy(buf, 0, bytes, 0, size);
                  cache[cacheType][index] = bytes;
                  break;
               }
            }

            // Set only after a successful load; any exception skips it, so the next call tries
            // again.
            flags[base + index] |= 8;
         }
      }
      catch (Exception exception)
      {
      }
   }


   /**
    * Fills bytes from the start until end of stream or until the buffer is full, when the
    * requested length is 0 and read returns 0. Needs loaderClass, which the constructor sets.
    */
   public static int readResource(String name, byte[] bytes) throws IOException
   {
      InputStream resourceAsStream = loaderClass.getResourceAsStream(name);
      DataInputStream stream = new DataInputStream(resourceAsStream);
      int total = 0;
      int length = bytes.length;

      while (true)
      {
         int read = stream.read(bytes, total, length - total);
         if (read < 1)
         {
            resourceAsStream.close();
            return total;
         }

         total += read;
      }
   }


   private void showProgress(String text)
   {
      Gauge gauge = new Gauge(null, false, offsets[0], loaded);
      Image image = (Image) cache[1][1];
      // Image 1 is loaded here synchronously if it is marked present but not cached yet.
      if (image == null && (flags[offsets[1] + 1] & 2) != 0)
      {
         image = getImage(1);
      }
      showForm(text, image, gauge);
      progressGauge = gauge;
   }


   /**
    * Clearing bit 0x08 lets a later loadResource fetch it again; the other flag bits are kept.
    */
   public void unload(int type, int index)
   {
      int base = offsets[type];
      cache[type][index] = null;
      flags[base + index] &= ~8;
   }


   /**
    * loadingFinished is called on the loader thread once preloading ends.
    */
   public void run()
   {
      loadAll();
      midlet.loadingFinished();
   }


   public void showForm(String text, Image image, Gauge gauge)
   {
      Form form = new Form(null);
      if (image != null)
      {
         form.append(new ImageItem(null, image, 771, null));
      }
      form.append(text);
      if (gauge != null)
      {
         form.append(gauge);
      }
      Display.getDisplay(midlet).setCurrent(form);
   }
}
