/*
 * Defines shared constants for a node format: type codes, single-bit flag masks, multi-bit field
 * masks with their shift amounts, justification values and hotkey indexes. A multi-bit field is
 * read by masking and then shifting right by its matching SHIFT constant. Byte and short masks
 * with the top bit set are negative in Java, so flags should be widened with & 0xff or & 0xffff
 * before shifting or comparing.
 */
package com.ixvovio.share;

// This class contains some static constant definitions
//

public final class CS {

  public final static int   NODE_HDR_SIZE = 8;
  public final static short TTL_FOREVER   = -1;

  /**
   * As a byte, -1 has all eight bits set, so it differs from every type code below, all of which
   * lie in 0x00..0x71.
   */
  public final static byte NTYPE_UNDEFINED       = (byte) -1;    // 2xFF
  /**
   * Type codes fall into blocks starting at 0x00, 0x20, 0x40 and 0x60. For each code here, (type &
   * 0xe0) gives its block; for example 0x71 & 0xe0 = 0x60.
   */
  public final static byte NTYPE_MET_PACKAGE     = (byte) 0x00;  // 2x00
  public final static byte NTYPE_MET_FONT        = (byte) 0x01;  // 2x01
  public final static byte NTYPE_MET_NULL        = (byte) 0x02;  // 2x02
  public final static byte NTYPE_MET_EVICT       = (byte) 0x03;  // 2x03
  public final static byte NTYPE_MET_COLOR_TABLE = (byte) 0x04;  // 2x04

  public final static byte NTYPE_CTL_NAVIGATOR   = (byte) 0x20;  // 2x20
  public final static byte NTYPE_CTL_PAGE        = (byte) 0x21;  // 2x21
  public final static byte NTYPE_CTL_CLIENT      = (byte) 0x22;  // 2x22
  public final static byte NTYPE_CTL_URL         = (byte) 0x23;  // 2x23
  public final static byte NTYPE_CTL_TAB         = (byte) 0x24;  // 2x24
  public final static byte NTYPE_CTL_POPUP       = (byte) 0x25;  // 2x25

  public final static byte NTYPE_GFX_DRAWIMG     = (byte) 0x40;  // 2x40
  public final static byte NTYPE_GFX_DRAWTXT     = (byte) 0x41;  // 2x41

  public final static byte NTYPE_CNT_IMAGE       = (byte) 0x60;  // 2x60
  public final static byte NTYPE_CNT_TEXT        = (byte) 0x61;  // 2x61
  public final static byte NTYPE_CNT_TABLE       = (byte) 0x62;  // 2x62
  public final static byte NTYPE_CNT_OVERLAY     = (byte) 0x63;  // 2x63
  public final static byte NTYPE_CNT_IMGMENU     = (byte) 0x64;  // 2x64
  public final static byte NTYPE_CNT_SPACER      = (byte) 0x65;  // 2x65
  public final static byte NTYPE_CNT_REEFER      = (byte) 0x66;  // 2x66
  public final static byte NTYPE_CNT_MEDIA       = (byte) 0x67;  // 2x67
  public final static byte NTYPE_CNT_GRAPHIC     = (byte) 0x71;  // 2x71
  
  // flags and masks of structured fields

  public final static byte JUSTIFY_U = 0; // undefined
  /**
   * These are the two-bit values 0..3 that MASK_TEXT_JUSTIFY yields after a shift by
   * SHIFT_TEXT_JUSTIFY.
   */
  public final static byte JUSTIFY_R = 1; // right
  public final static byte JUSTIFY_L = 2; // left
  public final static byte JUSTIFY_C = 3; // center

  /**
   * These are distinct single bits, so all three can be set in one byte. 0x80 is negative as a
   * byte, so test (flags & MASK) != 0 rather than comparing against a positive value.
   */
  public final static byte MASK_NODE_COMPR      = (byte) 0x80; // 4x80
  public final static byte MASK_NODE_PERSISTENT = (byte) 0x40; // 4x40
  public final static byte MASK_NODE_TRANSIENT  = (byte) 0x20; // 4x20

  /**
   * Covers the top two bits. For example, with flags 0x80 widened to an int, (0x80 & 0xc0) >>> 6 =
   * 2, which is JUSTIFY_L. Without widening, -128 & -64 stays -128, and the shift yields a huge
   * value.
   */
  public final static byte MASK_TEXT_JUSTIFY    = (byte) 0xc0; // 4xc0
  public final static byte MASK_TEXT_SUMMARY    = (byte) 0x20; // 4x20
  public final static byte MASK_TEXT_EMPHASIZE  = (byte) 0x10; // 4x10
  public final static byte MASK_TEXT_LINK       = (byte) 0x08; // 4x08
  public final static byte MASK_TEXT_AUTOSELECT = (byte) 0x04; // 4x04
  public final static byte MASK_TEXT_PREFETCH   = (byte) 0x02; // 4x02

  public final static byte MASK_SPACER_VISIBLE  = (byte) 0x80; // 4x80

  public final static byte MASK_PAGE_BOOKMARK   = (byte) 0x80; // 4x80
  public final static byte MASK_PAGE_REFRESH    = (byte) 0x01; // 4x01
  public final static byte MASK_PAGE_REFRESH_OLD= (byte) 0x40; // 4x40   <-- old-style refresh (using 0x40-bit)

  public final static byte MASK_HOTKEY_PREFETCH = (byte) 0x40;

  public final static byte MASK_NAV_EXPLICIT    = (byte) 0x80; // 4x80
  public final static byte MASK_NAV_REFRESH     = (byte) 0x80; // 4x80

  public final static byte MASK_TAB_EXPLICIT    = (byte) 0x80; // 4x80
  public final static byte MASK_POPUP_EXPLICIT  = (byte) 0x80; // 4x80

  /**
   * A two-bit field in the top bits, read with SHIFT_IMAGE_TYPE; 0xc0 gives 3.
   */
  public final static byte MASK_IMAGE_TYPE      = (byte) 0xc0; // 4xc0
  public final static byte MASK_IMG_TRANSPARENCY= (byte) 0x01;
  public final static byte MASK_IMAGE_CYCLIC    = (byte) 0x02;
  public final static byte MASK_IMAGE_AUTOSELECT= (byte) 0x01; // 4x01

  /**
   * The low four bits hold values 0..15, with no shift needed.
   */
  public final static byte MASK_GRAPHIC_ANIM_VERT = (byte) 0x0f; // 4x0f
  public final static byte MASK_GRAPHIC_PREFETCH  = (byte) 0x20; // 4x20
  public final static byte MASK_GRAPHIC_SELECT    = (byte) 0x40; // 4x40

  public final static byte MASK_REFER_PREFETCH  = (byte) 0x01; // 4x01

  /**
   * 0x8000 does not fit a positive short, so this constant is -32768; widen with & 0xffff before
   * comparing with an int.
   */
  public final static short MASK_TABLE_ROW_SEP   = (short) 0x8000; // 2x8000
  public final static short MASK_TABLE_COL_SEP   = (short) 0x4000; // 2x4000
  public final static short MASK_TABLE_BORDER    = (short) 0x2000; // 2x2000
  public final static short MASK_TABLE_INTER     = (short) 0x1000; // 2x1000
  public final static short MASK_TABLE_MONOLITH  = (short) 0x0800; // 2x0800
  public final static short MASK_TABLE_LEFTHEAD  = (short) 0x0400; // 2x0400
  public final static short MASK_TABLE_TOPHEAD   = (short) 0x0200; // 2x0200
  public final static short MASK_TABLE_EXPLICIT  = (short) 0x0100; // 2x0100 --- never ever change this!
  public final static short MASK_TABLE_QUICK     = (short) 0x0080; // 2x0080
  public final static short MASK_TABLE_PREFETCH  = (short) 0x0040; // 2x0040
  /**
   * The low three bits hold values 0..7; because SHIFT_TABLE_ROW_GRP is 0, masking alone extracts
   * them.
   */
  public final static short MASK_TABLE_ROW_GRP   = (short) 0x0007; // 2x0007

  public final static short MASK_MEDIA_AUDIO     = (short) 0x0002; // 2x0002
  public final static short MASK_MEDIA_VIDEO     = (short) 0x0001; // 2x0001

  public final static byte MASK_MCEREQ_COMPRESS     = (byte) 0x80;
  /**
   * Covers bits 5 and 6, so (flags & 0x60) >>> 5 yields 0..3.
   */
  public final static byte MASK_MCEREQ_IMAGE_TYPE   = (byte) 0x60;
  public final static byte MASK_MCEREQ_LOOK_AHEAD   = (byte) 0x10;
  public final static byte MASK_MCEREQ_BLACK_TRANS  = (byte) 0x08;

  public final static byte MASK_INCLUDE_IMG_MENU    = (byte) 0x01;
  public final static byte MASK_INCLUDE_AUDIO       = (byte) 0x02;
  public final static byte MASK_INCLUDE_TICKER      = (byte) 0x20;
  public final static byte MASK_INCLUDE_PHOTOS      = (byte) 0x40;

  /**
   * Covers bits 4 and 5, giving four values after a right shift by 4.
   */
  public final static byte MASK_HEAPSIZE_HML        = (byte) 0x30;

  /**
   * The low four bits give widths 0..15.
   */
  public final static byte MASK_SCROLLBAR_WIDTH     = (byte) 0x0f;

  // shift constants
  public final static int SHIFT_IMAGE_TYPE        = 6;
  /**
   * A shift by six places brings bits 6 and 7 to the bottom, matching the 0xc0 masks above.
   */
  public final static int SHIFT_TEXT_JUSTIFY      = 6;
  public final static int SHIFT_TABLE_ROW_GRP     = 0;

  // hotkey (key:index) enumeration

  public final static byte HOTKEY_0               = 0x00;
  /**
   * Indexes run without gaps from 0x00 to 0x13, twenty in all, and each digit key's index equals
   * its digit.
   */
  public final static byte HOTKEY_1               = 0x01;
  public final static byte HOTKEY_2               = 0x02;
  public final static byte HOTKEY_3               = 0x03;
  public final static byte HOTKEY_4               = 0x04;
  public final static byte HOTKEY_5               = 0x05;
  public final static byte HOTKEY_6               = 0x06;
  public final static byte HOTKEY_7               = 0x07;
  public final static byte HOTKEY_8               = 0x08;
  public final static byte HOTKEY_9               = 0x09;
  public final static byte HOTKEY_STAR            = 0x0A;
  public final static byte HOTKEY_POUND           = 0x0B;

  /**
   * The navigation keys continue directly after HOTKEY_POUND, keeping the sequence contiguous.
   */
  public final static byte HOTKEY_OK              = 0x0C;
  public final static byte HOTKEY_LEFT_D          = 0x0D;
  public final static byte HOTKEY_RIGHT_D         = 0x0E;
  public final static byte HOTKEY_UP_D            = 0x0F;
  public final static byte HOTKEY_DOWN_D          = 0x10;

  public final static byte HOTKEY_LEFT_SOFT       = 0x11;
  public final static byte HOTKEY_RIGHT_SOFT      = 0x12;

  public final static byte HOTKEY_MENU            = 0x13;


  /**
   * These are separate single bits, so any combination of the three fits in one byte.
   */
  public final static byte MASK_BOOKMARK_MY_FSM     = (byte) 0x01;
  public final static byte MASK_BOOKMARK_MY_TEAMS   = (byte) 0x02;
  public final static byte MASK_BOOKMARK_MY_SPORTS  = (byte) 0x04;
}
