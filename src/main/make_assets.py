#!/usr/bin/env python3
"""Writes src/main/assets/ from nothing: the plainest data that lets the scenes run.

Placeholder data made for this project (no game data ships). Standard library only and
deterministic: running it again gives the same bytes. Run from anywhere:
    python3 src/main/make_assets.py
Names follow SceneRenderer.labels (file name = labels[i] + ".pac"):
  table.pac   main table (label 14): one dac block of row tables and strings
  text.pac    aux table (label 15): one dac block, table 0 = the texts
  title.pac   layer slot 1 (label 1): title and main menu art, the story's bank rows
  common.pac  layer slot 0 (label 0): backgrounds, panels, buttons and digits of the menu's
              screens (description, quit, help, settings, records, pause menu) and the editor
  system02.pac  layer slot 5 (label 5, menuParams[5] 2): the logo pages
  system01.pac  layer slot 5 (menuParams[5] 1): the records
  system00.pac  layer slot 5 (menuParams[5] 0): from the fighter choice to the battle start
  stage00.pac layer slot 1 in a battle (label 2): the stage's two strips (kinds 2 and 19)
  card000.pac layer slots 6..21 (label 16, a card id 0 + 255): the editor's slots and pick, the
              card's texts (bin), the battle start
  card001.pac card 1, which the save owns: its name in the CHALLENGE carousels (1057)
  char00.pac, chardemo00.pac, charf0000.pac (and 01): fighters 1 and 2 (labels 7, 6, 8) for
              the fighter choice, the way to a battle and the battle
  save.bin    copied to the files folder on first use; a first start goes to the title
  mk.bin, loading.png, se_00..se_18.ogg, bgm_00.ogg, bgm_01.ogg (short silence)
"""
import base64
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "assets")


def u16(v):
    return struct.pack("<H", v & 0xFFFF)


def pac(blocks):
    """PacLoader.parseBlocks: u16 count, 16-byte entries (offset from the end of the
    directory, length, tag, 4 unused bytes), then the data."""
    head, data = [u16(len(blocks))], b""
    for tag, body in blocks:
        head.append(struct.pack("<II", len(data), len(body)) + tag + b"\0" + b"\0" * 4)
        data += body
    return b"".join(head) + data


def tables(count, given):
    """parseHeader: u16 count, then per table u32 offset (in the block), u16 row size,
    u16 rows. given = {index: (row size, rows, bytes)}; the others are empty and point at
    a shared run of zeros."""
    base = 2 + 8 * count
    body, entries = b"", []
    for i in range(count):
        if i in given:
            size, rows, data = given[i]
            entries.append((base + len(body), size, rows))
            body += data
        else:
            entries.append(None)
    pad = base + len(body)
    body += bytes(16)
    head = u16(count) + b"".join(struct.pack("<IHH", *(e or (pad, 0, 0))) for e in entries)
    return head + body


def texts(items, count):
    """A string table: row 0 is a run of u16 big-endian length + bytes, one per index."""
    run = b"".join(struct.pack(">H", len(s)) + s.encode("ascii")
                   for s in (items.get(i, "") for i in range(count)))
    return (len(run), 1, run)


# 3x5 letters for the words on the placeholder art
FONT = {
    "A": "010101111101101", "B": "110101110101110", "C": "011100100100011",
    "D": "110101101101110", "E": "111100110100111", "F": "111100110100100",
    "G": "011100101101011", "H": "101101111101101", "I": "111010010010111",
    "K": "101101110101101", "L": "100100100100111", "M": "101111101101101",
    "N": "110101101101101", "O": "010101101101010", "P": "110101110100100",
    "Q": "010101101110011", "R": "110101110101101", "S": "011100010001110",
    "T": "111010010010010", "U": "101101101101111", "V": "101101101101010",
    "Y": "101101010010010", ".": "000000000000010", " ": "000000000000000",
    "0": "111101101101111", "1": "010110010010111", "2": "111001111100111",
    "3": "111001011001111", "4": "101101111001001", "5": "111100111001111",
    "6": "111100111101111", "7": "111001010010010", "8": "111101111101111",
    "9": "111101111001111", "<": "001010100010001", ">": "100010001010100",
    "W": "101101101111101", "/": "001001010100100",
}


def picture(tw, th, w, h, colour, word="", ink=(255, 255, 255)):
    """tw x th RGB rows: a w x h block of colour at the top left, the word centred on it
    ("_" starts a line: each line is centred in its share of the height)."""
    rows = [bytearray(colour * w + (0, 0, 0) * (tw - w)) if y < h else bytearray(3 * tw)
            for y in range(th)]
    lines = word.split("_")
    band = h // len(lines)
    scale = min(3, (w - 2) // max(1, 4 * max(map(len, lines)) - 1), (band - 2) // 5)
    for k, line in enumerate(lines):
        x0 = (w - (4 * len(line) - 1) * scale) // 2
        y0 = k * band + (band - 5 * scale) // 2
        for n, ch in enumerate(line):
            for bit, on in enumerate(FONT[ch]):
                if on == "1":
                    for dy in range(scale):
                        x = x0 + (4 * n + bit % 3) * scale
                        rows[y0 + bit // 3 * scale + dy][3 * x:3 * x + 3 * scale] = bytes(ink) * scale
    return rows


def placed(x, y, w, h, colour, word="", ink=(255, 255, 255)):
    """RGBA rows, a power of two each way, clear but for the block of picture() at x, y: a
    still sprite is drawn from its top left corner (moved by its frame's origin, which render2
    adds), so the block shows at x, y from its place."""
    rows = [bytearray(4 << (x + w - 1).bit_length()) for _ in range(1 << (y + h - 1).bit_length())]
    for r, line in enumerate(picture(w, h, w, h, colour, word, ink)):
        rows[y + r][4 * x:4 * (x + w)] = b"".join(line[i:i + 3] + b"\xff" for i in range(0, 3 * w, 3))
    return rows


def encode(rows, alpha=False):
    """8-bit RGB (or RGBA) PNG, no filter."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    head = struct.pack(">IIBBBBB", len(rows[0]) // (4 if alpha else 3), len(rows), 8,
                       6 if alpha else 2, 0, 0, 0)
    raw = b"".join(b"\0" + bytes(r) for r in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


def png(*shape):
    return encode(picture(*shape))


def main_table():
    # 685 reads table 2 rows 0..2; 60/83 read table 7 strings 27 and 29; 683 reads 158, 160,
    # 162..164 (158 on every start); updateMode reads table 161 row n: bgm number + 1, loop flag.
    music = bytearray(48 * 2)
    for row in (1, 2, 47):          # title (693: 47, 697: 1) and main menu (260: 2): bgm_01, looped
        music[row * 2:row * 2 + 2] = b"\x02\x01"
    # 745 rolls a prize after a perfect round: table 53 holds one weight per difficulty and
    # column a row; row 0 (prize 0, no item) takes all 100.
    # table 50, the rows buildSpellTable keeps (armyCount, cityTerrain): row 1 (row 0 is skipped)
    # is in use (col 0, the table of its values: 1, empty) with thresholds (col 1 0) of 0, met by
    # any army, so the editor's list button (1024) opens the list (1046..1051) with one row.
    # resolveAttack scales a hit by table 5 row 2, a 16-bit percent per combo count 0..13: 100.
    # 685 reads the computer's distance bands from table 2 (952: near below row 1, middle below
    # row 2; column 1 when the opponent is in the air).
    given = {2: (2, 3, bytes([0, 0, 250, 250, 255, 255])), 5: (28, 3, bytes(56) + u16(100) * 14),
             7: texts({27: "data ", 29: "is "}, 30), 50: (13, 2, bytes(13) + b"\1" + bytes(12)),
             53: (9, 1, bytes([100] * 9)),
             161: (2, 48, bytes(music)), 162: (2, 1, bytes(2))}
    # card 1 (the save owns it): table 136 row 1 col 0 lists it in the carousel at difficulty 2
    # (1055), its own table 171 (rows 44 and 48 read by countLines and 1055) is zeros
    given.update({136: (3, 90, bytes([0, 0, 0, 1]) + bytes(266)), 171: (2, 49, bytes(98))})
    return pac([(b"dac", tables(172, given))])


AUX_TEXTS = {
    1: "Quit the game?", 3: "Story: fight through the stages.",
    4: "Versus: play a friend over Bluetooth.", 5: "Records: the best scores.",
    6: "Free battle: pick any fighter.", 7: "Challenge: win in a row.",
    8: "Help and settings.", 11: "Yes", 12: "No",
    250: "The data could not be read._Tap to quit.",
    251: "The data check failed._Tap to try again.",
    252: "The data is ready._Tap to start.", 253: "Checking the data...",
    255: "The download stopped._Tap to go on.", 256: "First start: check the data now?",
    291: "v1.0", 292: "Checking the data again...", 296: "check ", 297: "ok",
    311: "Data: check the data again.", 314: "Check the data again?",
}
AUX_TEXTS.update({200 + p: "Help page %d of 30" % (p + 1) for p in range(30)})


def title_layer():
    """Slot 1 (title and menu). dac: the frame graph of the addSpriteBasic sprites, each one
    frame showing one cnv record of one png; spr: the animations of the kind 39 sprites. 384 (the
    story) shows rows 52, 54, 56 at x 128, y 64 + 37 * row (tapped in x 128..352), picked 53, 55,
    57; 50 (384), 51 (760, 786, 792) and 60 (1011) have no frames: they draw nothing."""
    blue, orange, grey = (40, 80, 200), (240, 160, 32), (150, 150, 150)
    shapes = [(512, 8, 480, 8, grey, ""), (8, 512, 8, 320, grey, ""),
              (32, 128, 32, 80, (40, 160, 60), "DATA"), (256, 256, 232, 216, (30, 120, 120), "MENU")]
    words = ["STORY", "VERSUS", "FREE", "RECORDS", "CHALLENGE", "HELP"]
    anims = {2: 0, 6: 1, 7: 2, 8: 3, 9: 3}
    for r, word in enumerate(words):
        shapes.append((256, 64, 240, 38, blue, word))
        shapes.append((256, 64, 240, 38, orange, word, (0, 0, 0)))
        for k, rec in ((20, 4 + 2 * r), (21, 4 + 2 * r), (22, 5 + 2 * r), (23, 4 + 2 * r)):
            anims[4 * r + k] = rec
    for r in range(3):
        anims[52 + 2 * r] = len(shapes)
        shapes.append((256, 64, 224, 34, blue, "BANK %d" % (r + 1)))
        anims[53 + 2 * r] = len(shapes)
        shapes.append((256, 64, 224, 34, orange, "BANK %d" % (r + 1), (0, 0, 0)))
    cnv = b"".join(struct.pack(">Bhhhh", i, 0, 0, s[2], s[3]) for i, s in enumerate(shapes))
    count = 61
    records = bytearray()
    index = [0xFFFF] * count
    # anim 0: the root of the kind 39 sprites, one frame and one child slot (flag 2) whose
    # frame 0xFFF is past the count, so the child is never set up or drawn
    index[0] = 0
    records += b"\x02\x01\x01" + struct.pack("<hhh", 0, 0, 0xFFF) + u16(0) + b"\x20\x01" + u16(0) + b"\0"
    for anim, rec in sorted(anims.items()):
        index[anim] = len(records) // 4
        # flag 0, 1 frame, frame table [0]; frame: wait (0x20) 1 tick, data index = cnv record
        records += b"\x00\x01" + u16(0) + b"\x20\x01" + u16(rec)
    index[50] = index[51] = index[60] = len(records) // 4
    records += b"\x00\x00" + u16(0)         # flag 0, no frames
    dac = struct.pack("<HHHH", 0, count, 8, 8 + 2 * count) + b"".join(u16(e) for e in index) + records
    # spr: 0 tap prompt, 1 title, 2 title flash (701 waits for its end), 3 menu background
    sprite = [(128, 32, 128, 32, (230, 200, 40), "TAP", (0, 0, 0), 176, 240),
              (512, 128, 400, 120, (200, 40, 40), "TITLE", (255, 255, 255), 40, 60),
              (512, 128, 400, 120, (250, 250, 250), "", (0, 0, 0), 40, 60),
              (512, 512, 480, 320, (30, 36, 56), "", (0, 0, 0), 0, 0)]
    return pac([(b"cnv", cnv)] + [(b"png", png(*s)) for s in shapes] + [(b"dac", dac),
                                                                          (b"spr", spr_section(sprite))])


def spr_section(sprite):
    """The spr of a layer: sprite = [(tw, th, w, h, colour, word, ink, x, y[, ticks])], animation n
    shows picture n at x, y (for ticks frames: quad size 0 steps no further, the one quad holds)."""
    table, frames = b"", b""
    for n, (tw, th, w, h, colour, word, ink, x, y, *ticks) in enumerate(sprite):
        table += struct.pack("<II", len(frames), 0)
        # header: quad size 36, 1 quad a frame, 1 frame, no loop; then the quad: texture,
        # corners TL BL BR TR, texture corners in pixels, alpha 255, blend 0
        frames += struct.pack("<6H4x", 0 if ticks else 36, 1, 0, 0, ticks[0] if ticks else 1, 0)
        frames += struct.pack("<h8h8hBB", n, x, y, x, y + h, x + w, y + h, x + w, y,
                              0, 0, 0, h, w, h, w, 0, 255, 0)
    return pac([(b"png", png(*s[:7])) for s in sprite] + [(b"bin", u16(len(sprite)) + table + frames)])


def stage_layer():
    """stage00 (slot 1 in a battle, label 2: 714 gives menuParams[1] the stage of table 39 + 1).
    Kinds 2 and 19 show anim 0 of the dac (a root with one child slot, as in title_layer) with
    spr animations 0 (near strip, the ground) and 3 (far strip, the sky), named by the bin's table
    2 row 0; the story's stage intro (188) slides spr animations 1 and 2 in, two bands. cnv:
    drawSprite's repeat step for data index 0, 15 * 32 = 480 pixels."""
    sprite = [(512, 256, 480, 120, (120, 80, 40), "", (0, 0, 0), 0, 200),
              (512, 64, 480, 40, (200, 40, 40), "", (0, 0, 0), 0, 100),
              (512, 64, 480, 40, (240, 160, 32), "", (0, 0, 0), 0, 100),
              (512, 256, 480, 200, (110, 170, 230), "", (0, 0, 0), 0, 0)]
    dac = (struct.pack("<HHHH", 0, 1, 8, 10) + u16(0) + b"\x02\x01\x01" + struct.pack("<hhh", 0, 0, 0xFFF)
           + u16(0) + b"\x20\x01" + u16(0) + b"\0")
    return pac([(b"cnv", u16(1) + bytes(8) + b"\x0f"), (b"bin", tables(3, {2: (2, 1, b"\0\3")})),
                (b"dac", dac), (b"spr", spr_section(sprite))])


def still_layer(count, stills, root=False, guard=False, bars={}, sprite=None):
    """A layer of still sprites for addSpriteBasic (slots 0 and 5): stills = {anim: (x, y, w, h,
    colour, word[, ink])}. dac: each anim is one frame showing its cnv record (its png from the top
    left, x + w by y + h; a negative x or y is the frame's origin instead: the block starts that
    far left or up of where the code puts it, -w / 2 centres it there), and the frame sets status 2
    (finished) at once, as the empty layer did, so the states that wait for an anim's end go on as
    before. The other anims below count have
    no frames: they draw nothing and end at once (and a node taken again from the pool does not
    keep the frame count and picture of its last use). With root, anim 0 is the root of the kind
    39 sprites as in title_layer; there is no spr here, so it draws nothing. With guard, the two
    bytes before the index table, which loadUnitSlots reads as the entry of anim -1, name record
    0: the node gets no frames and is not drawn (an entry of -1 would leave it the frame count and
    data index of its last use). A still given as an anim number shows that anim's record. bars =
    {anim: (x, y, w, h, colour, frames)}: a gauge whose frame the code sets, frame k showing the
    block's left w * k / (frames - 1) pixels (no status: the frame stays as the code leaves it).
    sprite: an spr as in title_layer, for the kind 39 sprites."""
    cnv, pngs = b"", []
    index = [0] * count
    records = bytearray(4)          # record 0: flag 0, no frames
    if root:
        # one child slot whose frame 0xFFF is past the count, one frame: status 2
        index[0] = 1
        records += b"\x02\x01\x01" + struct.pack("<hhh", 0, 0, 0xFFF) + u16(0)
        records += b"\x02" + u16(0) + u16(2)
    for anim, spec in sorted(stills.items()):
        if isinstance(spec, int):
            continue
        x, y, w, h, *look = spec
        index[anim] = len(records) // 4
        # flag 0, 1 frame, frame table [0]; frame: flags 0x02, data index = cnv record, status 2;
        # a negative x or y is the frame's origin (0x01): the block is drawn that far left or up
        origin = (min(x, 0), min(y, 0))
        x, y = max(x, 0), max(y, 0)
        if origin == (0, 0):
            records += b"\x00\x01" + u16(0) + b"\x02" + u16(len(cnv) // 9) + u16(2) + bytes(3)
        else:
            records += (b"\x00\x01" + u16(0) + b"\x03" + u16(len(cnv) // 9) + struct.pack("<hh", *origin)
                        + u16(2) + bytes(3))
        cnv += struct.pack(">Bhhhh", len(pngs), 0, 0, x + w, y + h)
        pngs.append(encode(placed(x, y, w, h, *look), True))
    for anim, (x, y, w, h, colour, frames) in sorted(bars.items()):
        index[anim] = len(records) // 4
        # flag 0, the frame table, frames of flags 0 and a data index (a cnv record each)
        records += bytes([0, frames]) + b"".join(u16(3 * k) for k in range(frames))
        for k in range(frames):
            records += b"\x00" + u16(len(cnv) // 9)
            cnv += struct.pack(">Bhhhh", len(pngs), 0, 0, x + w * k // (frames - 1), y + h)
        records += bytes(-len(records) % 4)
        pngs.append(encode(placed(x, y, w, h, colour), True))
    for anim, spec in stills.items():
        if isinstance(spec, int):
            index[anim] = index[spec]
    at = 10 if guard else 8
    dac = (struct.pack("<HHHH", 0, count, at, at + 2 * count) + (u16(0) if guard else b"")
           + b"".join(u16(e) for e in index) + records)
    return pac([(b"cnv", cnv)] + [(b"png", p) for p in pngs] + [(b"dac", dac)]
               + ([(b"spr", spr_section(sprite))] if sprite else []))


PANEL, ROW, PICK, HEAD = (30, 90, 90), (40, 80, 200), (240, 160, 32), (60, 60, 110)


def common_layer():
    """Slot 0. Kinds 261-291 (menu: description, quit), 352-364 (help), 412-417 (records),
    846-860 (pause menu, settings), 1020-1052 (the editor); anims up to 302, the highest the
    code names in slot 0. The editor (1021) puts 223 and 224 behind its header (y 30..84) and
    its slots (x 16..456, y 116..188), the list button 225 at 8, 88 (tapped in x 0..216, y
    80..120) with its count (digits 230..239), the three search buttons 250..252 at x 8, 168, 328, y 204 (150 x 34), OK 38 at
    392, 280 (isInBox: x 410..480, y 280..320), 140 between two numbers, 248 over each slot
    after a search. The slot's edit (1035): the step up (x 160..320, y 0..80) in the screen's
    243, 240 beside the card at 240, 174 (tapped to set it), 246 under it over the limit, the
    arrows 253 (up) and 254 at 403, 186 and 215; messages 245 (1043) and 266 (1030, 1031).
    The list (1046..1051): 219 its title, rows 221 (268 marked) at y 56 + 80 * row, arrows 270
    at 240, 30 and 271 at 240, 276 (tapped in x 200..280, y 24..64 and 280..320); an entry
    (1050): 90 under its text at 8, 198, 302 at 404, 248 (x 404..488, y 248..322), 287 on a
    card it cannot use."""
    stills = {
        10: (0, 0, 96, 44, (150, 40, 40), "BACK"),          # back: x -10..100, y 0..48
        12: (0, 0, 480, 320, (24, 28, 44), ""),             # background
        27: (0, 0, 16, 64, ROW, "<"), 29: (0, 0, 16, 64, ROW, ">"),     # help pages
        89: (0, 0, 464, 56, PANEL, ""),                     # 279: under text 292
        98: (4, 2, 24, 28, PICK, ""),                       # slider knob
        147: (0, 0, 480, 44, HEAD, "OPTIONS"), 148: (0, 0, 480, 44, HEAD, "PAUSE"),
        149: (0, 0, 480, 44, HEAD, "SETTINGS"),
        150: (0, 48, 136, 64, HEAD, "MUSIC_SOUND"),         # the slider rows at y 96 and 128
        151: (32, 0, 200, 64, (40, 160, 60), "SIMPLE"),     # choices 2: left half x 40..240
        152: (232, 0, 200, 64, (130, 60, 170), "BUTTONS"),  # choices 1: right half
        # the chosen answer (0: right, 1: left button); the texts on top are white
        255: (306, 220, 120, 50, (180, 90, 20), ""), 256: (60, 220, 120, 50, (180, 90, 20), ""),
        274: (40, 80, 400, 210, (50, 60, 90), ""),          # yes/no question, texts on top
        277: (48, 48, 384, 252, PANEL, ""),                 # help page, text at 64, 48
        296: (24, 80, 432, 170, PANEL, ""),                 # description, text at 48, 104
        223: (0, 26, 480, 60, PANEL, ""), 224: (8, 124, 464, 68, PANEL, ""),
        225: (0, 0, 208, 32, ROW, "LIST"), 38: (18, 0, 62, 40, ROW, "OK"),
        140: (1, 0, 10, 20, (50, 50, 50), "/"), 248: (0, 0, 24, 24, (250, 250, 250), ""),
        243: (160, 0, 160, 60, ROW, "UP"), 240: (50, 0, 40, 30, (40, 160, 60), "SET"),
        246: (50, 32, 40, 30, (200, 40, 40), "OVER"), 253: (6, 0, 40, 20, (40, 160, 60), "UP"),
        254: (6, 0, 40, 20, (200, 40, 40), "DOWN"), 245: (96, 144, 288, 48, (150, 40, 40), ""),
        266: (16, 128, 448, 56, (50, 60, 90), ""), 219: (104, 0, 376, 28, HEAD, "LIST"),
        221: (0, 0, 480, 54, ROW, ""), 268: (0, 0, 480, 54, (40, 130, 70), ""),
        270: (0, 0, 40, 24, ROW, "UP"), 271: (0, 6, 40, 34, ROW, "DOWN"),
        90: (0, 0, 392, 72, PANEL, ""), 302: (0, 0, 74, 72, ROW, "DATA"),
        287: (0, 16, 24, 8, (200, 40, 40), ""),
    }
    for n, word in enumerate(["AUTO", "AUTO 1", "AUTO 2"]):   # PathSearcher's modes 0..2
        stills[250 + n] = (0, 0, 150, 34, ROW, word)
    # menu rows at y 48 + 56 * row (help menu, pause menu): label 2k + 171, picked 2k + 170
    for k, word in enumerate(["HELP", "SETTINGS", "LEAVE", "QUIT"]):
        stills[2 * k + 171] = (40, 0, 400, 52, ROW, word)
        stills[2 * k + 170] = (40, 0, 400, 52, PICK, word, (0, 0, 0))
    for d in range(10):                                     # 829: the digits of the scores
        stills[100 + d] = (0, 0, 12, 20, (50, 50, 50), str(d))
        stills[230 + d] = 100 + d                           # the count on the list button
    return still_layer(303, stills)


def records_layer():
    """Slot 5 with menuParams[5] 1 (system01): the records (412-417), rank rows at y 46 + 37 *
    rank, score at x 360; 71.. is the row of a new record. The CHALLENGE menu (418-424): title
    260, rows 261, 263, 265, 267, 278 at x 144, y 48 + 48 * row (tapped in x 100..400), picked
    262, 264, 266, 268, 279. The intro before a battle (250-257): 92 over the cards sliding in,
    then 93."""
    stills = {60: (0, 0, 480, 44, HEAD, "RECORDS"), 260: (0, 0, 480, 44, HEAD, "CHALLENGE"),
              92: (200, 140, 80, 40, (200, 40, 40), "VS"), 93: (160, 130, 160, 60, PICK, "READY", (0, 0, 0))}
    for rank, word in enumerate(["1ST", "2ND", "3RD", "4TH", "5TH", "6TH", "7TH"]):
        stills[61 + rank] = (0, 0, 480, 34, (50, 70, 110), word)
        stills[71 + rank] = (0, 0, 480, 34, (230, 200, 40), word, (0, 0, 0))
    for row, anim in enumerate([261, 263, 265, 267, 278]):
        stills[anim] = (0, 0, 240, 44, ROW, "MODE %d" % (row + 1))
        stills[anim + 1] = (0, 0, 240, 44, PICK, "MODE %d" % (row + 1), (0, 0, 0))
    return still_layer(280, stills)


def logo_layer():
    """Slot 5 with menuParams[5] 2 (system02): the start. 687-689 show anims 0..4 as pages; anim
    0 is also the title's kind 39 root (693), so page 0 draws nothing. 84 reads 11 and 13. The
    title (693..695) shows spr animations 0 and 1 where the title comes (as title_layer's), 30
    frames each (2 ticks a frame), and goes on at the end of each."""
    looks = [((200, 40, 40), (255, 255, 255)), ((40, 160, 60), (255, 255, 255)),
             ((40, 80, 200), (255, 255, 255)), ((230, 200, 40), (0, 0, 0))]
    stills = {1 + n: (140, 100, 200, 120, c, "LOGO %d" % (n + 1), ink)
              for n, (c, ink) in enumerate(looks)}
    sprite = [(512, 128, 400, 120, (230, 200, 40), "TITLE", (0, 0, 0), 40, 60, 30),
              (512, 128, 400, 120, (240, 160, 32), "TITLE", (0, 0, 0), 40, 60, 30)]
    return still_layer(14, stills, root=True, sprite=sprite)


def battle_layer():
    """Slot 5 with menuParams[5] 0 (system00): the battle (713..729) and its banners. Each side
    (799/800, side 1 mirrored: x 392 and 432 are its right edges): health 23 at x 88, y 20, cut
    to its value by 800 (drawn from x 88 + gap, gap pixels fewer, its texture from gap), 24 the
    track under it; the meter 41 at 48, 48, frame = meter (0..99), 27 under it, 18 over it when
    full, 49 while active, 42..45 the meter's quarter at 18, 88; power pips 25 (open) or 47 at
    x 192 - 16 * i, y 35, 26 filling them (frame 0..9); the stock digit 80 + n at 91, 34. 29 the
    clock at 240, 0, its digits 30..39 at 224 and 240, y 16; 350 at 240, 0 (the auto battle
    touch, x 220..260, y 0..60); 46 at 80 and 357, y 4, the level digits 90..99 at 98 and 374,
    y 6; 48 at 184, 304, the score digits 90..99 right to left from 292; round markers 130
    (131 won) at y 64; 15 under a fighter, 102 over it; 110 where a tap is (choice 2); the
    range marks 132..134 at 240, 280 and 212..215 at the fighter. The banners at 0, 0 (722..726):
    the stage 164..167, the round 160..162 (and 180), then 181 and 230. The buttons (choices 0
    and 1, drawn from their centre): the pad 200 (201..208 pressed) at 90, 237, buttons at 430,
    268 (209, pressed 210), 340, 268 (330, 331), 380, 218 (333, 334), 440, 188 (336, 337), 440,
    128 (339, 340). Centred on the code's point (a negative x, y: the frame's origin): the pad and
    buttons, the clock 29 and 350 across, 15 and 102 at the fighter (102 above its point), the range
    marks, 110 at the tap and 42..45 across (18 and 462 mirror each other)."""
    dark, track, ink = (40, 40, 40), (110, 110, 110), (0, 0, 0)
    stills = {23: (0, 0, 124, 10, (40, 160, 60)), 24: (0, 10, 124, 3, track),
              27: (0, 8, 100, 2, track), 18: (0, 0, 100, 8, PICK, "FULL", ink),
              49: (0, 10, 56, 9, (130, 60, 170), "ACTIVE"), 25: (0, 0, 14, 10, dark),
              47: (0, 0, 14, 10, (110, 50, 50)), 29: (-16, 0, 32, 34, dark), 350: (-10, 36, 20, 20, ROW, "AUTO"),
              46: (0, 0, 16, 12, HEAD, "LV"), 48: (0, 0, 46, 14, HEAD, "SCORE"),
              15: (-24, -3, 48, 6, dark), 102: (-6, -8, 12, 8, (230, 200, 40)), 110: (-8, -8, 16, 16, PICK),
              130: (0, 0, 20, 10, track), 131: (0, 0, 20, 10, (230, 200, 40)),
              132: (-20, 0, 40, 14, (40, 160, 60)), 133: (-20, 0, 40, 14, (230, 200, 40)),
              134: (-20, 0, 40, 14, (200, 40, 40)), 212: 132, 213: 133, 214: 134, 215: 134,
              180: (0, 190, 480, 30, HEAD), 181: (0, 130, 480, 60, PICK, "READY", ink),
              230: (0, 130, 480, 60, (200, 40, 40), "GO"),
              200: (-30, -30, 60, 60, ROW, "PAD"), 201: (-30, -30, 60, 60, PICK, "PAD", ink)}
    for q, colour in enumerate([(60, 60, 110), (40, 80, 200), (130, 60, 170), (240, 160, 32)]):
        stills[42 + q] = (-8, 0, 16, 16, colour, str(q + 1))
    for d in range(10):
        stills[90 + d] = (0, 0, 10, 12, (50, 50, 50), str(d))
        stills[30 + d] = stills[80 + d] = 90 + d
    for n in range(3):
        stills[160 + n] = (0, 130, 480, 60, HEAD, "ROUND %d" % (n + 1))
    for n in range(4):
        stills[164 + n] = (0, 130, 480, 60, HEAD, "STAGE %d" % (n + 1))
    for anim in range(202, 209):
        stills[anim] = 201
    for anim, word in [(209, "A"), (330, "B"), (333, "C"), (336, "D"), (339, "E")]:
        stills[anim] = (-20, -20, 40, 40, ROW, word)
        stills[anim + 1] = (-20, -20, 40, 40, PICK, word, ink)
    return still_layer(403, stills, bars={41: (0, 0, 100, 8, (40, 80, 200), 100),
                                          26: (0, 0, 14, 10, (230, 200, 40), 10)})


def card_layer():
    """card000 (slots 6..21, label 16: card id 0 + 255, the empty card that a zero save holds in
    every slot). The editor shows anim 33 in its eight slots (1021, at x 40 + 56 * slot, y 164),
    55 there while one is picked (1024), 139 lifted (1027: 140 + clampIndex, -1 for card 0) and
    43 and 44 big at x 240, y 174 (1035, 1039). Each is drawn from its top left, within the
    control's box: a slot's x 16..64 (+ 56 * slot), y 116..188; the pick's x 192..288, y 92..236.
    bin: table 0 row 0, the card's texts (1035 draws strings positions[0] and [1] of it,
    parseMarkup's layers[entry + 6])."""
    grey, dim = (110, 110, 130), (60, 60, 70)
    big = (0, 0, 48, 62, PICK, "0", (0, 0, 0))
    layer = still_layer(140, {33: (0, 0, 24, 24, grey, "0"), 55: (0, 0, 24, 24, dim, "0"),
                              139: (0, 0, 24, 24, PICK, "0", (0, 0, 0)), 43: big, 44: big})
    n = layer[0] | layer[1] << 8
    blocks = [(layer[10 + 16 * i:13 + 16 * i], layer[2 + 16 * n + o:2 + 16 * n + o + m])
              for i in range(n) for o, m in [struct.unpack_from("<II", layer, 2 + 16 * i)]]
    return pac(blocks + [(b"bin", tables(1, {0: texts({0: "CARD 0", 1: "No card in this slot."}, 2)}))])


FIGHTERS = [((200, 40, 40), "FIGHTER 1"), ((40, 160, 60), "FIGHTER 2")]


def fighter_layer(look):
    """charNN (slots 6..21 take label 7): the fighter choice (1013..1017) shows anims 1, 2, 3 and
    5 of slots 6..8 at x 144, y 56 (3 and 2 slide out and in, 5 is the picked card); 9..12 at
    320, 320 and the card id anim cardIds2[4] (-1 after 272, hence the guard) show nothing, as do
    13 and 14 (188 and 193 at 0, 0 in slot 7, 17940)."""
    colour, word = look
    card = (0, 0, 192, 160, colour, word)
    return still_layer(15, {1: card, 2: card, 3: card, 5: card[:4] + (PICK, word, (0, 0, 0))},
                       guard=True)


def fighter_tables(n):
    """charf00NN (slots 3 and 4, label 8; 1012 loads only its bin): table 8, the opponent's
    texts (190: string 21 + the player's fighter id, spawnUnit with cellIds2[0] 8; 202, a lost
    battle: 101 + the winner's); table 3 row 0
    (cols 9, 12, 14, 17: element, army and cost bases, editor limit) and table 7 (a row per level
    0..98, cols 1, 3, 21), read by 1013/1017 (calcArmyValue, computeCost) and 1020 (computeTotal);
    table 3 row 0 col 11 is the health a battle starts with (718, computeUpkeep: 100) and col 12
    the power, in percent of a frame's damage (calcArmyPower: 100); table 36 rows 0..10 col 0,
    the fighter's voice (1014: applyValue row 8, the moves rows 2..10): 80 names the pack's own
    wav block, a short silence (applyValue adds side 1's offset); table 39 row 0 col 0, the stage
    of the battle (714, 186: stage00 and field01). Table 40 (185, nextTarget with a count): row 0
    col 0 ends the list of opponents at once, row 1 col 0 names fighter 1 (1-based) for
    findFirstTarget; table 41 (389, the fighters a stage won brings) is empty. Table 3 col 7 is
    the run's step (897: 6). The fight, table 6 (a row per move, four steps of a moveTable index
    + 1 and its calls): move 1 an attack (moveTable[2], one call), every other move a run of 15
    calls (moveTable[3]) and the attack (55: the computer's at a full gauge). The computer (952)
    takes them from table 0 (4 rows per distance band, columns aiWeights 0..7, + 8 in the air):
    move 1 near (bands 0, 3, 8), else move 2 (also while the opponent attacks, 7); row 44, the
    calls it waits first, costs % 60. A tap on the opponent (38) takes move 1 from table 42 (a
    move and a cost, a 16-bit pair per attackLevel 0..140 and the combo row after it)."""
    said = {21 + k: "Fighter %d is ready." % (n + 1) for k in range(len(FIGHTERS))}
    said.update({101 + k: "Fighter %d wins." % (n + 1) for k in range(len(FIGHTERS))})
    lines = texts(said, 101 + len(FIGHTERS))
    ai = b"".join(bytes([1 if band in (0, 3, 8) else 2] * 64) for band in range(11))
    moves = b"\x04\x0f\x03\x01" + bytes(6) + b"\x03\x01" + bytes(8) + (b"\x04\x0f\x03\x01" + bytes(6)) * 58
    return pac([(b"bin", tables(43, {0: (16, 45, ai + bytes([60] * 16)),
                                     3: (18, 1, bytes(7) + b"\x06" + bytes(3) + b"\x64\x64" + bytes(5)),
                                     6: (10, 60, moves),
                                     7: (22, 99, bytes(22 * 99)), 8: lines,
                                     36: (1, 11, bytes([80] * 11)), 39: (1, 1, bytes(1)),
                                     40: (1, 2, b"\0\1"), 42: (2, 284, (u16(1) + u16(0)) * 142)}))]
               + fighter_frames(FIGHTERS[n][0]) + [(b"wav", wav(1102))])


def wav(samples):
    """A wav block (SoundEffects.queueSound, played by an AudioTrack: 22050 Hz mono 16-bit):
    the 44-byte RIFF header and that many silent samples."""
    size = 2 * samples
    return (b"RIFF" + struct.pack("<I", 36 + size) + b"WAVEfmt " +
            struct.pack("<IHHIIHH", 16, 1, 1, 22050, 44100, 2, 16) + b"data" +
            struct.pack("<I", size) + bytes(size))


def fighter_frames(colour):
    """The battle's animations 0..89 (loadUnitSlots on slots 3 and 4): each one frame of the
    fighter standing, a body box (type 1) 40 wide and 120 tall over its feet, but the attacks
    29..39 (878: 30 in place, 31 forward, 36 and 37 the others, 29 and 34..39 in the air): a
    wind-up, a frame adding an attack box (type 2) that reaches 260 ahead at the height of the
    second block and hits with power 10 (the effect block, params[0]), and the recovery. The
    attack box is 0 high, a line: it meets a body box, but findCollision's tests being strict,
    never the other fighter's line, so two blows do not cancel into the exchange (935's bounce,
    429..), whose main tables (148, 156, the reactions 10..) are not among these. cnv and
    png: the two pictures (slots 3 and 4 sample their textures at twice the size), drawn from the
    frame's origin, the top left of the body box. 76 and 77 (800 part 5, at the meter's end, 48 or
    432, y 48: the meter below 100 or full) a small block centred there, the side's colour and
    yellow."""
    body, reach = (1, -20, -120, 40, 120), (2, 0, -75, 260, 0)
    rows = placed(0, 0, 560, 240, colour)
    for r in list(range(80)) + list(range(100, 240)):
        rows[r][80 * 4:560 * 4] = bytes(480 * 4)
    cnv = struct.pack(">Bhhhh", 0, 0, 0, 40, 120) + struct.pack(">Bhhhh", 1, 0, 0, 280, 120)
    cnv += struct.pack(">Bhhhh", 0, 0, 0, 12, 12) + struct.pack(">Bhhhh", 2, 0, 0, 12, 12)

    def frame(wait, picture, boxes, power=0, origin=(-20, -120)):
        rec = bytes([0x20 | 0x10 | 0x01 | (0x40 if power else 0), wait]) + u16(picture)
        rec += struct.pack("<hhB", *origin, len(boxes))
        rec += b"".join(bytes([0x80 | b[0]]) + struct.pack("<4h", *b[1:]) for b in boxes)
        return rec + (u16(0) + bytes([power, 0, 0, 0]) if power else b"")

    def anim(*frames):
        at, table = 0, b""
        for f in frames:
            table, at = table + u16(at), at + len(f)
        rec = bytes([0, len(frames)]) + table + b"".join(frames)
        return rec + bytes(-len(rec) % 4)

    standing = anim(frame(1, 0, [body]))
    attack = anim(frame(4, 0, [body]), frame(6, 1, [body, reach], 10), frame(4, 0, [body]))
    emblem = [anim(frame(1, 2 + k, [], origin=(-6, -6))) for k in range(2)]
    index = [len(standing) // 4 if 29 <= a <= 39 else 0 for a in range(90)]
    index[76] = (len(standing) + len(attack)) // 4
    index[77] = index[76] + len(emblem[0]) // 4
    dac = (struct.pack("<HHHH", 0, 90, 8, 188) + b"".join(u16(e) for e in index) + standing + attack
           + b"".join(emblem))
    return [(b"cnv", cnv), (b"png", encode(placed(0, 0, 80, 240, colour), True)),
            (b"png", encode(rows, True)), (b"png", encode(placed(0, 0, 24, 24, (230, 200, 40)), True)),
            (b"dac", dac)]


# ranking defaults, SceneRenderer.cellCounts: portrait, score per rank (683 writes them)
CELL_COUNTS = [0, 7, 1, 6, 2, 5, 3, 4, 4, 3, 5, 2, 6, 1]


def save_bin():
    save = bytearray(12535)         # saveData's highest index is 12534
    save[1] = 1                     # 86: data check passed -> 80, not the error loop 71
    save[2] = save[3] = 50          # music and effect volume (settings sliders)
    save[4] = 2                     # choices[0] (690, 261)
    save[12527] = 1                 # getCount(): the six-row main menu, records included
    save[12533] = 1                 # 60: skip the first-start dialog
    save[11001] = 1                 # card 1 owned (clampIndex 0): the CHALLENGE carousels list it
    for i in range(7):              # the records rows, laid out as 683 does
        score = CELL_COUNTS[2 * i + 1]
        save[11820 + 6 * i:11826 + 6 * i] = bytes(
            [score >> 16 & 255, score >> 8 & 255, score & 255, 1, 7 - i, CELL_COUNTS[2 * i]])
    return bytes(save)


def loading_png():
    """128x128: three 128x16 strips at v 0, 0.125 and 0.25 (render2's loading frames)."""
    rows = []
    for k in range(3):
        rows += picture(128, 16, 128, 16, (20, 20, 20), "LOADING" + "." * (k + 1))
    return encode(rows + [bytearray(3 * 128) for _ in range(80)])


# 0.05 s of 8 kHz mono silence, Ogg Vorbis (made once with oggenc -q -1), zlib + base64
SILENCE = """
eNqlVn9QE9kd3wAqQspFTJlwB22izV02CZhFnRZmroPhRLNBxE1ASc5RE5CDkNwJxJmbnh1GkhtAzmFwNyOI9oLZaBaySmri
uPZQkaBNLGOdED2ivbZW8LKKtjO92uNm2rfR6/Vm+l935r39vu+Pz/f73f2+73vbm5p0UBr06uG9emeIfreW9yPewffbTM3t
KUH5j19Kvn0P8rZzltB/W3KjNVp7L+udf716+tNfQmwAkl3NH7xXvL2tSdzabKpLccUacYmqRKX6qWqDWIY1NtjNzbYm8Wbb
wea2923WRlsHnEJe9hLjNXVFHY9zwseEEmm+DjVnEhgGLys01xi3FJpjpZWSBoGuW5NP/mK7nNiF3lyF7YI3F+qqdBoCcwHK
LNRtlejiSKO7Xaj9WLNS2rqN7sjTPh40u5DKQvOMAT1pjiNAD8M07nZR2X5pg7CsMvzY9JGqjBhRyyZu/AH7ssjZa+z97O7r
OrbIIdI2X8vc1/40OHsfbQmLzH3IdPjPOtnh2/21qY9RnsFLxZwFQZM1/M07OjlB+XKoExJuPiC8caBgy8BPomkplXKI+wmy
o3+SDazVDDTUuxrrXd4PXWcvUeuW6GKWfppkchwfj2UAW0hU6bZXybsEFZEKh9B8e/1pQQW/arrAXL3Bwy/pXh/uL+k2KovP
CjLcEkVapwyCroqmRCZ+6YKnAVuzcByvRtNPno7tiMgIobYvn8w19iCHZ3YkZY24uo8M92E941N6EHxnOhjOmvdu9kLiLKhT
tRx2AgV4XtjejTwq6OIj0+KGGfix6Fg1+mj42IymR2SeQVYQ7dXogqfttua3ntUQJPgjGHslwtcDa6Du1ZBq64C3fujNXpe3
Z6Spl0r2jFCGU01Dp5opqmmIaqEodohKRlwLg16wTA56qV5vkvFSDH2GCrUyVPEJuiVBP/k6ZLk8seijWk9QCtabjDDJSGiR
CT3VnjpDjQDlJooeZWjbKG1JDLVEaB8TsDJ00eVAK0srWWY/RQOoohOApp/MheRRZh2nHBhbopRLE60sszjHPD9CW1hKyU7I
oxNIIvQ8yhQXHHuLos5QNDtIsRRAptg5xjsEoOgiEEYCKIcU0RA9SClP0IqEl40EgO2zSMB2hGZZL/Arj04uJhnkVsi/NMIm
wZI5FwnQl5nFpYAt+zJI0hYJnDsBwgjR2dGxBIMw9LPRQNE3lDL7Cr00WcL+3Nyxe89Oa72o7vOvDj34B2GO2/fVW43/3G1s
+s2EjX/Z9k3Enx0NzIXGbzF+5blzb1wvfvKR8QUxRM2FvmRS8CCPC/YHOyvv/v3QbOjQHqLxi4vOPc1vXD/fR4+C9NlJSzSy
jmXOP5lcpxy1Kq6MshFVgjl/f+K88spidpRKTDxLMneC9sZLh341rrj412xQjB9AUKbKzf/2F5cL2nLg5W5TljrT7RGo5T80
YyXznoYZDUziQlTjN1Wh88P4LQR24y4U9jkwg5ycEqLNRWTchPrCNaiF9MSBHombqvxhEfKmFBQUsBjALFIiXrIga8xBk2IP
jsr9nphpftiTU6YodMRQOULgpmzfVB3a4vcIzQpkNmY4KiFFWnScwA1WZDZuGN34ynmpXErGAUDjjCYpvhArlfkAlBwOR0o1
hQ685OZZHDcofFO5WI//gtAM+8IxEw2H8yo0RS7coPRNxU19waBe9xYZHsD6pITIOHYpFG/hk8D5kXEPbrQgd/PMR92ePK2C
c94afHTPEN0Y1JtRfzzP/AnyCLf43z4TN21DZucMY5dmXcZbwYVqkDmep0WRUNz0CTJfgDaDPIwwPB03+P3hdyvgceIO5/ye
aSwYrjO3+KfzjH4yaLD4P5uuMxb7Z++bxt4O4pax4PwunXUZBPF/Bvr48ZrlWT+oXwm9A9rRtGpa5KiEbwwfuyN7NNyOyRfE
jn5svsAhwCLDXTWodrBdgGpg8Klb/E4MTEHQkrIKQGdqvY3vKvj0dj8BlcuhzmsHNmwT1s7aD+0ZV+7Q194lrA93KgGn9qDV
+GIjxwlaE3m/THEaPw85wZ4MWBOgyq+f5XZOwMqepUcTjD/BrNPvrndZjRfthXdD9gdf2Xe/yP+1lQ3Z2Inna/lbvngh+cvD
pQ51JgRtB1UmP7/P7jg2Mn4VNMw0KB+COhE03ylavxXxisxVyPRxwOGtAA1ydaT8P52vdGG4feb701FkOtWq//dUBV2tdqSD
wXU+FBKD9MszJTCoXgxdpZvZxNUxRgm7+lCUozxCOxAAag35qWcgRWlSKoDqK0NfUf/PpP/eSgjt/RvoqcTeh3yFpsl5+pqT
OxTa0iHIKeoSqEHN6DFUWjuzSSbFcRAiAYI93iVA5T6Siy54Z5PMjdegsBSgyaQOAbrSjevVCrAP0RVuR64adjv0nBQASJw5
ag2Jx9RbCzv0GCwhgL2UxMsy3aBCtEUEZkB9HbkY7CNiWIsvOICtdHvqUI2UvGPQSIO5HIVjWtipxzRSxwAmlwZdwCIYx7b6
QFSoj4yBSMl+FPVxFScFvBYJgYMC9MRAoh69WuMjgY+iIOD5LgAUEuekJIZqYTIXmJG4QQM7ubQIEJA0qEezOJdAmfMLeOBY
XZEDTuJKvaH75P53P8w4Kms43gmKuhycbCvFqvIaVdamTlVa6tZzFYLA1WYLT7Dq98PXeOrDk2kVXdfTv7vgQJ2pC09GP++7
Cw93b7Ioc79O5/G45b8BdpPzCg==
"""


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {"table.pac": main_table(),
             "text.pac": pac([(b"dac", tables(1, {0: texts(AUX_TEXTS, 315)}))]),
             "title.pac": title_layer(), "common.pac": common_layer(),
             "system01.pac": records_layer(), "system02.pac": logo_layer(),
             # slot 5 from 1011 on (fighter choice, editor, battle start; 402 is the highest anim
             # the code names in slot 5): the battle's art, the others no frames
             "system00.pac": battle_layer(), "card000.pac": card_layer(),
             # card 1 (slot 6 + the carousel's place, id 1 + 255): 1057 shows string 0 of its
             # table 0; its anims, as many as card000's (the editor's 43, 44, 139), have no frames
             "card001.pac": pac([(b"bin", tables(1, {0: texts({0: "CARD 1"}, 1)})), (b"cnv", b""),
                                 (b"dac", struct.pack("<HHHH", 0, 140, 8, 288) + bytes(284))]),
             "stage00.pac": stage_layer(), "save.bin": save_bin(), "mk.bin": b"mk",
             "loading.png": loading_png()}
    # collectTargets counts a fighter id when its three packs are there; chardemoNN (slots 22
    # and 23, label 6) shows anims 15 (the player) and 16 in the intro before a battle (250),
    # sliding in to x 144 and 340, y 320, the foot of the screen: the fighter standing there
    for n, look in enumerate(FIGHTERS):
        files["char%02d.pac" % n] = fighter_layer(look)
        demo = (-60, -200, 120, 200) + look
        files["chardemo%02d.pac" % n] = still_layer(17, {15: demo, 16: demo})
        files["charf00%02d.pac" % n] = fighter_tables(n)
    ogg = zlib.decompress(base64.b64decode("".join(SILENCE.split())))
    for name in ["se_%02d" % i for i in range(19)] + ["bgm_00", "bgm_01"]:
        files[name + ".ogg"] = ogg
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
