/*
 * Keeps a camera position in fixed-point units with 10 fractional bits, mirrored as whole tile
 * coordinates, plus state flags. setPosition is the only writer of position and tile values, and
 * move goes through it, so clamping to the limits from setBounds applies to both. The constructor
 * ends with reset, which clears the bounds, so setBounds must follow any reset for clamping to
 * apply.
 */
package com.ixvovio.game;

public class Camera
{
   public int elapsed;

   int sizeW;

   int sizeH;

   int rotation;

   boolean locked;

   boolean dirty;

   int zoom;

   public int tileX;

   public int tileY;

   public int[] position;

   public int facing;

   public int state;

   public int speed;

   public int scale;

   public int layer;

   public int index;

   public int target;

   public boolean active;

   public boolean visible;

   public int mode;

   public int phase;

   boolean bounded;

   protected int maxX;

   protected int maxY;


   public Camera()
   {
      elapsed = 0;
      position = new int[2];
      speed = 0;
      target = -1;
      mode = 0;
      phase = 0;
      bounded = false;
      scale = 1;
      this.reset();
   }


   /**
    * Clears bounds and flags but leaves position, tile values and speed unchanged.
    */
   public void reset()
   {
      mode = 0;
      visible = false;
      active = false;
      bounded = false;
      maxX = 0;
      maxY = 0;
   }


   public void setMode(int mode)
   {
      this.mode = mode;
   }


   public void setPosition(int px, int py)
   {
      if (bounded)
      {
         if (px < 0)
         {
            px = 0;
         }
         else if (px > maxX)
         {
            px = maxX;
         }

         if (py < 0)
         {
            py = 0;
         }
         else if (py > maxY)
         {
            py = maxY;
         }
      }

      // Positions are fixed-point with 10 fractional bits
      position[0] = px;
      // Arithmetic shift floors, so px 3500 gives tile 3 and an unbounded px of -1 gives tile -1.
      tileX = px >> 10;

      position[1] = py;
      tileY = py >> 10;
   }


   /**
    * setBounds(20, 15) gives maxX 20480 and maxY 15360, so setPosition(21000, -5) then stores
    * 20480 and 0, tiles 20 and 0.
    */
   public void setBounds(int tilesX, int tilesY)
   {
      bounded = true;
      maxX = tilesX << 10;
      maxY = tilesY << 10;
   }


   public void setActive(boolean active)
   {
      this.active = active;
   }


   public boolean isActive()
   {
      return this.active;
   }


   public boolean isVisible()
   {
      return this.visible;
   }


   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }


   public void setFacing(int first, int facing, int[][] table, int second)
   {
      this.facing = facing;
   }


   public void move(int dx, int dy)
   {
      this.setPosition(position[0] + dx, position[1] + dy);
   }
}
