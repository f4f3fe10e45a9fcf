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
              screens (description, quit, help, settings, records, pause menu)
  system02.pac  layer slot 5 (label 5, menuParams[5] 2): the logo pages
  system01.pac  layer slot 5 (menuParams[5] 1): the records
  system00.pac  layer slot 5 (menuParams[5] 0): from the fighter choice to the battle start
  stage00.pac layer slot 1 in a battle (label 2): the stage's two strips (kinds 2 and 19)
  card000.pac layer slots 6..21 (label 16, a member id 0 + 255): the editor and the battle start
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
    still sprite is drawn from its top left corner, so the block shows at x, y from its place."""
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
    # resolveAttack scales a hit by table 5 row 2, a 16-bit percent per combo count 0..13: 100.
    # 685 reads the computer's distance bands from table 2 (952: near below row 1, middle below
    # row 2; column 1 when the opponent is in the air).
    given = {2: (2, 3, bytes([0, 0, 250, 250, 255, 255])), 5: (28, 3, bytes(56) + u16(100) * 14),
             7: texts({27: "data ", 29: "is "}, 30), 53: (9, 1, bytes([100] * 9)),
             161: (2, 48, bytes(music)), 162: (2, 1, bytes(2))}
    return pac([(b"dac", tables(170, given))])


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
    """The spr of a layer: sprite = [(tw, th, w, h, colour, word, ink, x, y)], animation n shows
    picture n at x, y."""
    table, frames = b"", b""
    for n, (tw, th, w, h, colour, word, ink, x, y) in enumerate(sprite):
        table += struct.pack("<II", len(frames), 0)
        # header: quad size 36, 1 quad a frame, 1 frame, no loop; then the quad: texture,
        # corners TL BL BR TR, texture corners in pixels, alpha 255, blend 0
        frames += struct.pack("<6H4x", 36, 1, 0, 0, 1, 0)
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


def still_layer(count, stills, root=False, guard=False):
    """A layer of still sprites for addSpriteBasic (slots 0 and 5): stills = {anim: (x, y, w, h,
    colour, word[, ink])}. dac: each anim is one frame showing its cnv record (its png from the top
    left, x + w by y + h), and the frame sets status 2 (finished) at once, as the empty layer did,
    so the states that wait for an anim's end go on as before. The other anims below count have
    no frames: they draw nothing and end at once (and a node taken again from the pool does not
    keep the frame count and picture of its last use). With root, anim 0 is the root of the kind
    39 sprites as in title_layer; there is no spr here, so it draws nothing. With guard, the two
    bytes before the index table, which loadUnitSlots reads as the entry of anim -1, name record
    0: the node gets no frames and is not drawn (an entry of -1 would leave it the frame count and
    data index of its last use)."""
    cnv, pngs = b"", []
    index = [0] * count
    records = bytearray(4)          # record 0: flag 0, no frames
    if root:
        # one child slot whose frame 0xFFF is past the count, one frame: status 2
        index[0] = 1
        records += b"\x02\x01\x01" + struct.pack("<hhh", 0, 0, 0xFFF) + u16(0)
        records += b"\x02" + u16(0) + u16(2)
    for anim, (x, y, w, h, *look) in sorted(stills.items()):
        index[anim] = len(records) // 4
        cnv += struct.pack(">Bhhhh", len(pngs), 0, 0, x + w, y + h)
        # flag 0, 1 frame, frame table [0]; frame: flags 0x02, data index = cnv record, status 2
        records += b"\x00\x01" + u16(0) + b"\x02" + u16(len(pngs)) + u16(2) + bytes(3)
        pngs.append(encode(placed(x, y, w, h, *look), True))
    at = 10 if guard else 8
    dac = (struct.pack("<HHHH", 0, count, at, at + 2 * count) + (u16(0) if guard else b"")
           + b"".join(u16(e) for e in index) + records)
    return pac([(b"cnv", cnv)] + [(b"png", p) for p in pngs] + [(b"dac", dac)])


PANEL, ROW, PICK, HEAD = (30, 90, 90), (40, 80, 200), (240, 160, 32), (60, 60, 110)


def common_layer():
    """Slot 0. Kinds 261-291 (menu: description, quit), 352-364 (help), 412-417 (records),
    846-860 (pause menu, settings); anims up to 302, the highest the code names in slot 0."""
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
    }
    # menu rows at y 48 + 56 * row (help menu, pause menu): label 2k + 171, picked 2k + 170
    for k, word in enumerate(["HELP", "SETTINGS", "LEAVE", "QUIT"]):
        stills[2 * k + 171] = (40, 0, 400, 52, ROW, word)
        stills[2 * k + 170] = (40, 0, 400, 52, PICK, word, (0, 0, 0))
    for d in range(10):                                     # 829: the digits of the scores
        stills[100 + d] = (0, 0, 12, 20, (50, 50, 50), str(d))
    return still_layer(303, stills)


def records_layer():
    """Slot 5 with menuParams[5] 1 (system01): the records (412-417), rank rows at y 46 + 37 *
    rank, score at x 360; 71.. is the row of a new record."""
    stills = {60: (0, 0, 480, 44, HEAD, "RECORDS")}
    for rank, word in enumerate(["1ST", "2ND", "3RD", "4TH", "5TH", "6TH", "7TH"]):
        stills[61 + rank] = (0, 0, 480, 34, (50, 70, 110), word)
        stills[71 + rank] = (0, 0, 480, 34, (230, 200, 40), word, (0, 0, 0))
    return still_layer(78, stills)


def logo_layer():
    """Slot 5 with menuParams[5] 2 (system02): the start. 687-689 show anims 0..4 as pages; anim
    0 is also the title's kind 39 root (693), so page 0 draws nothing. 84 reads 11 and 13."""
    looks = [((200, 40, 40), (255, 255, 255)), ((40, 160, 60), (255, 255, 255)),
             ((40, 80, 200), (255, 255, 255)), ((230, 200, 40), (0, 0, 0))]
    stills = {1 + n: (140, 100, 200, 120, c, "LOGO %d" % (n + 1), ink)
              for n, (c, ink) in enumerate(looks)}
    return still_layer(14, stills, root=True)


FIGHTERS = [((200, 40, 40), "FIGHTER 1"), ((40, 160, 60), "FIGHTER 2")]


def fighter_layer(look):
    """charNN (slots 6..21 take label 7): the fighter choice (1013..1017) shows anims 1, 2, 3 and
    5 of slots 6..8 at x 144, y 56 (3 and 2 slide out and in, 5 is the picked card); 9..12 at
    320, 320 and the card id anim cardIds2[4] (-1 after 272, hence the guard) show nothing."""
    colour, word = look
    card = (0, 0, 192, 160, colour, word)
    return still_layer(13, {1: card, 2: card, 3: card, 5: card[:4] + (PICK, word, (0, 0, 0))},
                       guard=True)


def fighter_tables(n):
    """charf00NN (slots 3 and 4, label 8; 1012 loads only its bin): table 8, the opponent's
    texts (190: string 21 + the player's fighter id, spawnUnit with cellIds2[0] 8; 202, a lost
    battle: 101 + the winner's); table 3 row 0
    (cols 9, 12, 14, 17: element, army and cost bases, editor limit) and table 7 (a row per level
    0..98, cols 1, 3, 21), read by 1013/1017 (calcArmyValue, computeCost) and 1020 (computeTotal);
    table 3 row 0 col 11 is the health a battle starts with (718, computeUpkeep: 100) and col 12
    the power, in percent of a frame's damage (calcArmyPower: 100); table 36 rows 0..8 col 0,
    the voice of the pick (1014: applyValue row 8; 0 plays none); table 39 row 0 col 0, the stage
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
                                     36: (1, 9, bytes(9)), 39: (1, 1, bytes(1)),
                                     40: (1, 2, b"\0\1"), 42: (2, 284, (u16(1) + u16(0)) * 142)}))]
               + fighter_frames(FIGHTERS[n][0]))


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
    frame's origin, the top left of the body box."""
    body, reach = (1, -20, -120, 40, 120), (2, 0, -75, 260, 0)
    rows = placed(0, 0, 560, 240, colour)
    for r in list(range(80)) + list(range(100, 240)):
        rows[r][80 * 4:560 * 4] = bytes(480 * 4)
    cnv = struct.pack(">Bhhhh", 0, 0, 0, 40, 120) + struct.pack(">Bhhhh", 1, 0, 0, 280, 120)

    def frame(wait, picture, boxes, power=0):
        rec = bytes([0x20 | 0x10 | 0x01 | (0x40 if power else 0), wait]) + u16(picture)
        rec += struct.pack("<hhB", -20, -120, len(boxes))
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
    index = [len(standing) // 4 if 29 <= a <= 39 else 0 for a in range(90)]
    dac = struct.pack("<HHHH", 0, 90, 8, 188) + b"".join(u16(e) for e in index) + standing + attack
    return [(b"cnv", cnv), (b"png", encode(placed(0, 0, 80, 240, colour), True)),
            (b"png", encode(rows, True)), (b"dac", dac)]


# ranking defaults, SceneRenderer.cellCounts: portrait, score per rank (683 writes them)
CELL_COUNTS = [0, 7, 1, 6, 2, 5, 3, 4, 4, 3, 5, 2, 6, 1]


def save_bin():
    save = bytearray(12535)         # saveData's highest index is 12534
    save[1] = 1                     # 86: data check passed -> 80, not the error loop 71
    save[2] = save[3] = 50          # music and effect volume (settings sliders)
    save[4] = 2                     # choices[0] (690, 261)
    save[12527] = 1                 # getCount(): the six-row main menu, records included
    save[12533] = 1                 # 60: skip the first-start dialog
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
             # the code names in slot 5) and slots 6..21 (member id 0 + 255: 1021 shows anim 33 in
             # the editor's eight slots): anims with no frames, they draw nothing
             "system00.pac": still_layer(403, {}), "card000.pac": still_layer(34, {}),
             "stage00.pac": stage_layer(), "save.bin": save_bin(), "mk.bin": b"mk",
             "loading.png": loading_png()}
    # collectTargets counts a fighter id when its three packs are there; chardemoNN (slots 22
    # and 23, label 6) shows anims 15 and 16 in the intro before a battle (249), sliding in to y
    # 320, the foot of the screen, where a still from its top left shows nothing: no frames
    for n, look in enumerate(FIGHTERS):
        files["char%02d.pac" % n] = fighter_layer(look)
        files["chardemo%02d.pac" % n] = still_layer(17, {})
        files["charf00%02d.pac" % n] = fighter_tables(n)
    ogg = zlib.decompress(base64.b64decode("".join(SILENCE.split())))
    for name in ["se_%02d" % i for i in range(19)] + ["bgm_00", "bgm_01"]:
        files[name + ".ogg"] = ogg
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
