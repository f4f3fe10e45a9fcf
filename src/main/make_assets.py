#!/usr/bin/env python3
"""Writes src/main/assets/ from nothing: the plainest data that lets the scenes run.

Placeholder data made for this project (no game data ships). Standard library only and
deterministic: running it again gives the same bytes. Run from anywhere:
    python3 src/main/make_assets.py
Names follow SceneRenderer.labels (file name = labels[i] + ".pac"):
  table.pac   main table (label 14): one dac block of row tables and strings
  text.pac    aux table (label 15): one dac block, table 0 = the texts
  title.pac   layer slot 1 (label 1): title and main menu art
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
    "A": "010101111101101", "C": "011100100100011", "D": "110101101101110",
    "E": "111100110100111", "F": "111100110100100", "G": "011100101101011",
    "H": "101101111101101", "I": "111010010010111", "L": "100100100100111",
    "M": "101111101101101", "N": "110101101101101", "O": "010101101101010",
    "P": "110101110100100", "R": "110101110101101", "S": "011100010001110",
    "T": "111010010010010", "U": "101101101101111", "V": "101101101101010",
    "Y": "101101010010010", ".": "000000000000010", " ": "000000000000000",
}


def picture(tw, th, w, h, colour, word="", ink=(255, 255, 255)):
    """tw x th RGB rows: a w x h block of colour at the top left, the word centred on it."""
    rows = [bytearray(colour * w + (0, 0, 0) * (tw - w)) if y < h else bytearray(3 * tw)
            for y in range(th)]
    scale = min(3, (w - 2) // max(1, 4 * len(word) - 1), (h - 2) // 5)
    x0 = (w - (4 * len(word) - 1) * scale) // 2
    y0 = (h - 5 * scale) // 2
    for n, ch in enumerate(word):
        for bit, on in enumerate(FONT[ch]):
            if on == "1":
                for dy in range(scale):
                    x = x0 + (4 * n + bit % 3) * scale
                    rows[y0 + bit // 3 * scale + dy][3 * x:3 * x + 3 * scale] = bytes(ink) * scale
    return rows


def encode(rows):
    """8-bit RGB PNG, no filter."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    head = struct.pack(">IIBBBBB", len(rows[0]) // 3, len(rows), 8, 2, 0, 0, 0)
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
    given = {2: (2, 3, bytes(6)), 7: texts({27: "data ", 29: "is "}, 30),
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
    frame showing one cnv record of one png; spr: the animations of the kind 39 sprites."""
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
    cnv = b"".join(struct.pack(">Bhhhh", i, 0, 0, s[2], s[3]) for i, s in enumerate(shapes))
    count = 44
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
    dac = struct.pack("<HHHH", 0, count, 8, 8 + 2 * count) + b"".join(u16(e) for e in index) + records
    # spr: 0 tap prompt, 1 title, 2 title flash (701 waits for its end), 3 menu background
    sprite = [(128, 32, 128, 32, (230, 200, 40), "TAP", (0, 0, 0), 176, 240),
              (512, 128, 400, 120, (200, 40, 40), "TITLE", (255, 255, 255), 40, 60),
              (512, 128, 400, 120, (250, 250, 250), "", (0, 0, 0), 40, 60),
              (512, 512, 480, 320, (30, 36, 56), "", (0, 0, 0), 0, 0)]
    table, frames = b"", b""
    for n, (tw, th, w, h, colour, word, ink, x, y) in enumerate(sprite):
        table += struct.pack("<II", len(frames), 0)
        # header: quad size 36, 1 quad a frame, 1 frame, no loop; then the quad: texture,
        # corners TL BL BR TR, texture corners in pixels, alpha 255, blend 0
        frames += struct.pack("<6H4x", 36, 1, 0, 0, 1, 0)
        frames += struct.pack("<h8h8hBB", n, x, y, x, y + h, x + w, y + h, x + w, y,
                              0, 0, 0, h, w, h, w, 0, 255, 0)
    spr = pac([(b"png", png(*s[:7])) for s in sprite] + [(b"bin", u16(len(sprite)) + table + frames)])
    return pac([(b"cnv", cnv)] + [(b"png", png(*s)) for s in shapes] + [(b"dac", dac), (b"spr", spr)])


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
             "title.pac": title_layer(), "save.bin": save_bin(), "mk.bin": b"mk",
             "loading.png": loading_png()}
    ogg = zlib.decompress(base64.b64decode("".join(SILENCE.split())))
    for name in ["se_%02d" % i for i in range(19)] + ["bgm_00", "bgm_01"]:
        files[name + ".ogg"] = ogg
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
