#!/usr/bin/env python3
"""Writes the card games' blank placeholder data into ../src/main/resources (run by hand).

lang.dat   s32 count, then count writeUTF strings (144; 143 holds the 13 rank labels).
1.rpk      pack index: for each resource type 1..12 an s32 count, then count x (s32 offset, s8 pack id).
2.rpk      the pack: type 1 images 1-50, type 2 tunes 1-10, type 5 palettes 1-8, back to back in that
           order (the loader reads each entry from its offset in the pack).
1.gtf 2.gtf  BitmapFont tables: printable ASCII glyphs on blank 8x8 cells, space as a blank.
Images are blank 8-bit palette PNGs with one stored (uncompressed) deflate block, the layout the
game's image editing code needs.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

GAMES = {4: "Klondike", 5: "Golf", 6: "Spiderette", 7: "Canfield", 8: "Sequence", 9: "Pairs"}
THEMES = [66, 67, 68, 69, 70, 71, 72, 73, 10, 28, 29]
TEXT = {0: "Loading", 26: "Version %V, device %D", 34: "Themes", 35: "Play", 36: "Help",
        37: "Statistics", 38: "Options", 39: "About", 40: "Exit", 41: "Reset statistics",
        43: "Resume", 45: "Quit game", 46: "Rules", 47: "%G rules", 48: "%G options",
        49: "Main menu", 50: "Controls", 93: "Sound", 94: "Highlight moves", 95: "Auto-complete",
        84: "Unlocked at #", 86: "# points", 96: "Timer", 97: "Draw three", 98: "Passes", 99: "Vegas", 107: "OK", 108: "Exit",
        143: "A,2,3,4,5,6,7,8,9,10,J,Q,K"}
TEXT.update(GAMES)
for n, i in enumerate(THEMES):
    TEXT[i] = "Theme %d" % (n + 1)

# Image sizes (width, height) by id; ids not listed are 16x16.
SIZES = {2: (48, 13), 3: (28, 8), 25: (27, 41), 26: (67, 15), 27: (27, 41), 28: (27, 41),
         29: (32, 8), 30: (8, 104), 31: (26, 40), 32: (16, 16), 33: (8, 8), 34: (8, 8),
         35: (128, 16), 37: (318, 64), 38: (16, 8), 39: (16, 8), 42: (8, 4), 43: (32, 8),
         45: (8, 16), 49: (8, 40), 50: (24, 8)}
for i in range(4, 14):
    SIZES[i] = (26, 40)  # card backs
PALETTE = [(0, 0, 0), (208, 208, 208)] + [(128, 128, 128)] * 14


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(w, h, fill=1):
    """A w x h image in colour fill, framed by a line in colour 0."""
    rows = [bytes([0] * w)] + [bytes([0] + [fill] * (w - 2) + [0])] * (h - 2) + [bytes([0] * w)]
    raw = b"".join(b"\0" + row[:w] for row in rows[:h])
    stored = b"\x78\x01" + b"\x01" + struct.pack("<HH", len(raw), len(raw) ^ 0xffff) + raw
    stored += struct.pack(">I", zlib.adler32(raw) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", b"".join(bytes(c) for c in PALETTE)) + chunk(b"IDAT", stored)
            + chunk(b"IEND", b""))


def midi():
    track = b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def font():
    glyphs = [c for c in range(33, 127)]
    data = bytes([0, 0, 0, 0, 10, 8, 1, 0]) + struct.pack(">HH", len(glyphs), 1)
    for c in glyphs:
        data += struct.pack(">HhhbbbbbB", c, 0, 0, 6, 8, 0, 0, 0, 0)
    return data + struct.pack(">Hbb", 32, 1, 4)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    lang = struct.pack(">i", 144)
    for i in range(144):
        text = TEXT.get(i, str(i)).encode("utf-8")
        lang += struct.pack(">H", len(text)) + text
    write("lang.dat", lang)
    entries = {1: [png(*SIZES.get(i, (16, 16)), fill=0 if i in (33, 34) else 1) for i in range(1, 51)],
               2: [midi() for _ in range(1, 11)],
               5: [bytes(c for rgb in PALETTE for c in rgb) for _ in range(1, 9)]}
    pack, index, offset = b"", b"", 0
    for kind in range(1, 13):
        items = entries.get(kind, [])
        if not items:
            index += struct.pack(">i", 0)
            continue
        index += struct.pack(">i", len(items) + 1)
        for item in items:
            index += struct.pack(">ib", offset, 2)
            pack += item
            offset += len(item)
        index += struct.pack(">ib", offset, 2)
    write("1.rpk", index)
    write("2.rpk", pack)
    write("1.gtf", font())
    write("2.gtf", font())


if __name__ == "__main__":
    main()
