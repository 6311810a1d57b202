#!/usr/bin/env python3
"""Writes the placeholder binary assets under android/assets/ (stdlib only).

Reads the hand-written data and writes what it names:
  json/sprites.json   -> gfx/sprites/*.png  (image = width*framesperrow x height*rows)
  gfx/particles/*.p   -> every image under "- Image Paths -"
  json/sfx.json       -> sfx/*.wav (silent)
  MP3S below          -> silent MPEG-1 Layer III files
  FONTS below         -> font/<name>.fnt + .png, copies of libGDX's lsans-15 from the gdx jar

Run from the repository root:  python3 tools/make_assets.py [path/to/gdx-1.12.1.jar]
"""
import colorsys
import json
import os
import re
import struct
import sys
import wave
import zipfile
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "android", "assets")
GDX_JAR = os.path.expanduser("~/.m2/repository/com/badlogicgames/gdx/gdx/1.12.1/gdx-1.12.1.jar")
FONTS = ["ubuntu", "pixel", "troika_large", "troika_small"]
MP3S = ["sfx/aeo-intro.mp3", "music/aeo-forest.mp3", "music/aeo-happy.mp3", "music/aeo-map.mp3",
        "music/aeo-shop.mp3", "music/cody-beach.mp3"]

# ---------------------------------------------------------------- PNG


def write_png(path, w, h, rgba):
    raw = bytearray()
    stride = w * 4
    for y in range(h):
        raw.append(0)
        raw += rgba[y * stride:(y + 1) * stride]

    def chunk(kind, data):
        c = kind + data
        return struct.pack(">I", len(data)) + c + struct.pack(">I", zlib.crc32(c) & 0xffffffff)

    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)))
        f.write(chunk(b"IDAT", zlib.compress(bytes(raw), 9)))
        f.write(chunk(b"IEND", b""))


class Canvas:
    def __init__(self, w, h):
        self.w, self.h = w, h
        self.px = bytearray(w * h * 4)

    def span(self, y, x0, x1, c):
        """Fills pixels x0..x1-1 of row y with colour c (r, g, b, a)."""
        if y < 0 or y >= self.h:
            return
        x0, x1 = max(0, int(x0)), min(self.w, int(x1))
        if x1 > x0:
            o = (y * self.w + x0) * 4
            self.px[o:o + (x1 - x0) * 4] = bytes(c) * (x1 - x0)

    def rect(self, x, y, w, h, c):
        for yy in range(int(y), int(y + h)):
            self.span(yy, x, x + w, c)

    def shape(self, kind, x, y, w, h, c):
        """One solid shape inside the box (x, y, w, h)."""
        if kind == "rect":
            return self.rect(x, y, w, h, c)
        for i in range(int(h)):
            t = (i + 0.5) / h  # 0 top .. 1 bottom
            if kind == "ellipse":
                d = 1 - (2 * t - 1) ** 2
                half = w / 2 * (d ** 0.5 if d > 0 else 0)
            elif kind == "diamond":
                half = w / 2 * (1 - abs(2 * t - 1))
            elif kind == "triangle":
                half = w / 2 * t
            elif kind == "round":
                r = min(w, h) * 0.25
                dy = max(0, r - min(i + 0.5, h - i - 0.5))
                half = w / 2 - r + (r * r - dy * dy) ** 0.5
            else:
                raise ValueError(kind)
            cx = x + w / 2
            self.span(int(y) + i, round(cx - half), round(cx + half), c)

    def text(self, word, cx, cy, maxw, maxh, c):
        """Draws word with the 5-row pixel font, centred on (cx, cy), as large as fits."""
        glyphs = [FONT.get(ch, FONT["?"]) for ch in word]
        cols = sum(len(g[0]) + 1 for g in glyphs) - 1
        s = max(1, min(int(maxw // cols), int(maxh // 5), 6))
        x, y0 = int(cx - cols * s / 2), int(cy - 5 * s / 2)
        for rows in glyphs:
            for ry, bits in enumerate(rows):
                for rx, b in enumerate(bits):
                    if b == "#":
                        self.rect(x + rx * s, y0 + ry * s, s, s, c)
            x += (len(rows[0]) + 1) * s


FONT = {}
_GLYPHS = """
A .#. #.# ### #.# #.#|B ##. #.# ##. #.# ##.|C .## #.. #.. #.. .##|D ##. #.# #.# #.# ##.
E ### #.. ##. #.. ###|F ### #.. ##. #.. #..|G .## #.. #.# #.# .##|H #.# #.# ### #.# #.#
I ### .#. .#. .#. ###|J ..# ..# ..# #.# .#.|K #.# #.# ##. #.# #.#|L #.. #.. #.. #.. ###
M #...# ##.## #.#.# #...# #...#|N #..# ##.# #.## #..# #..#|O .#. #.# #.# #.# .#.|P ##. #.# ##. #.. #..
Q .#. #.# #.# ##. .##|R ##. #.# ##. #.# #.#|S .## #.. .#. ..# ##.|T ### .#. .#. .#. .#.
U #.# #.# #.# #.# ###|V #.# #.# #.# #.# .#.|W #...# #...# #.#.# ##.## #...#|X #.# #.# .#. #.# #.#
Y #.# #.# .#. .#. .#.|Z ### ..# .#. #.. ###|+ ... .#. ### .#. ...|- ... ... ### ... ...
? ##. ..# .#. ... .#.|! .#. .#. .#. ... .#.|0 ### #.# #.# #.# ###|1 .#. ##. .#. .#. ###
"""
for _g in _GLYPHS.replace("\n", "|").split("|"):
    if _g.strip():
        _p = _g.split()
        FONT[_p[0]] = _p[1:]

# ---------------------------------------------------------------- sprite looks

WINDOWS = {  # dark panels so the white, green and red UIText stays readable; textbox is a mid tone, as
    # achievement descriptions are drawn black on it (UIButtonFame's window)
    "textbox.png": (72, 104, 164), "bagbox.png": (70, 44, 24), "craftwindow.png": (24, 60, 40),
    "alchemywindow.png": (56, 28, 78), "forgewindow.png": (90, 30, 24), "anvilwindow.png": (52, 56, 62),
    "victorywindow.png": (132, 98, 20), "moneywindow.png": (20, 64, 70), "computer.png": (16, 48, 32),
}
# Words drawn on buttons that carry none in code: one per frame (a shorter list repeats its last).
WORDS = {
    "bag.png": ["BAG"], "bagequip.png": ["EQUIP"], "bagheal.png": ["HEAL"], "buttonname.png": ["NAME"],
    "buttonreturnhome.png": ["HOME"], "buttonrevive.png": ["REVIVE"], "checkbutton.png": ["OK"],
    "close.png": ["X"], "craftbutton.png": ["CRAFT"], "enterbutton.png": ["ENTER"], "homebutton.png": ["HOME"],
    "map.png": ["MAP"], "openbutton.png": ["OPEN"], "options.png": ["OPTIONS"], "plusbutton.png": ["+"],
    "random.png": ["?"], "rotate.png": ["ROTATE"], "speechbutton.png": ["TALK"], "speedup.png": ["SPEED"],
    "stash.png": ["STASH"], "swap.png": ["SWAP"], "sold.png": ["SOLD"], "music.png": ["MUSIC"],
    "sfx.png": ["SOUND"], "yesno.png": ["NO", "YES"], "plusminus.png": ["-", "+"],
    "genderbutton.png": ["MALE", "FEMALE"], "shopbuttons.png": ["SELL", "BROWSE", "FRIENDS"],
    "craftbuttons.png": ["ITEMS", "FURNITURE", "DOODADS"], "iaptab.png": ["GEMS", "BUNDLES", "COSTUMES"],
    "buttonsocialmedia.png": ["TWITTER", "FACEBOOK"],
}
# Frame colours where frames are a control's states (r, g, b per frame).
STATES = {
    "yesno.png": [(170, 40, 40), (40, 140, 50)], "plusminus.png": [(170, 40, 40), (40, 140, 50)],
    "music.png": [(40, 140, 50), (200, 170, 30), (90, 90, 90)], "sfx.png": [(40, 140, 50), (200, 170, 30), (90, 90, 90)],
    "bagequip.png": [(40, 100, 170), (90, 90, 90)], "bagheal.png": [(170, 50, 90), (90, 90, 90)],
    "genderbutton.png": [(50, 90, 180), (190, 70, 140)], "fameicons.png": [(120, 120, 130), (230, 190, 30), (60, 160, 70)],
    "buttonsocialmedia.png": [(40, 150, 220), (50, 80, 160)],
}
FULL = {"accessbutton.png", "gamecenterlogo.png", "bagback.png", "splash.png", "fullisland.png", "iapbar.png",
        "pricewindow.png", "currencywindow.png", "leveltitleplate.png", "iapcard.png", "iaptitle.png",
        "craftqueues.png"}
# Drawn over a fill bar: a hollow frame so the fill shows through.
OUTLINE = {"healthframe.png", "fameframe.png", "leveldifficultyframe.png", "xp_bar.png"}
# Panels that code writes white text on: darker, so the text reads.
PANELS = {"accessbutton.png", "iapcard.png", "iaptitle.png", "leveltitleplate.png", "currencywindow.png",
          "pricewindow.png", "levelenter.png", "buttonrevive.png", "bagbar.png", "weaponring.png", "itemframe.png"}
BARS = ("fill", "back", "bar", "frame", "rope")
ANIMATED = ("cycle", "npc", "monster", "cappi.png", "coin01", "adghost", "magicdrill", "hazard", "effect",
            "shopnotify", "weaponsword")


def shape_for(name, label, frame):
    if name in WINDOWS:
        return "window"
    if name in OUTLINE:
        return "outline"
    if name in FULL or name.startswith("xp_") and "gear" not in name and "bulb" not in name and "icon" not in name:
        return "full"
    if label == "tile":
        return "tile"
    if name in WORDS:
        return "round"
    if any(b in name for b in BARS):
        return "full"
    if label in ("body", "npc", "enemy", "companion", "ghost", "generator", "workshop", "obstacle"):
        return ["round", "ellipse", "diamond", "rect"][hash_name(name) % 4] if label in ("workshop", "obstacle") else "round"
    if label in ("head", "face", "portrait") or "gear" in name or "coin" in name or name.startswith("premium"):
        return "ellipse"
    if label in ("hair", "hat", "hazard") or name in ("tutorialglove.png", "title.png"):
        return "triangle"
    if label in ("doodad", "chest"):
        return ["ellipse", "round", "diamond"][frame % 3]
    return ["ellipse", "diamond", "round", "triangle"][frame % 4]


def hash_name(s):
    return sum((i + 1) * ord(ch) for i, ch in enumerate(s))


def frame_colour(index, name, frame):
    if name in STATES:
        st = STATES[name]
        return st[min(frame, len(st) - 1)] + (255,)
    hue = (index * 0.61803) % 1.0
    sat, val = 0.65, (0.45 if name in PANELS else 0.78)
    if frame:
        if any(a in name for a in ANIMATED):
            val = 0.62 + 0.3 * ((frame * 0.37) % 1.0)  # animation frames: same hue, other shade
        else:
            hue = (hue + frame * 0.61803) % 1.0  # icon sheets, tiles, tabs: a colour each
    r, g, b = colorsys.hsv_to_rgb(hue, sat, val)
    return (int(r * 255), int(g * 255), int(b * 255), 255)


def ink_for(c):
    lum = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2]
    return (20, 20, 20, 255) if lum > 150 else (255, 255, 255, 255)


def draw_window(cv, tw, th, base):
    """3x3 tile sheet: every tile a filled panel, outer tiles with a lighter 3 px rim."""
    rim = tuple(min(255, v + 90) for v in base) + (255,)
    cv.rect(0, 0, tw * 3, th * 3, base + (255,))
    b = 3
    cv.rect(0, 0, tw * 3, b, rim)
    cv.rect(0, th * 3 - b, tw * 3, b, rim)
    cv.rect(0, 0, b, th * 3, rim)
    cv.rect(tw * 3 - b, 0, b, th * 3, rim)


def make_sprite(index, sd):
    name, w, h = sd["sprite"], sd["width"], sd["height"]
    fpr, rows = sd.get("framesperrow", 1), sd.get("rows", 1)
    label = sd.get("label", "")
    cv = Canvas(w * fpr, h * rows)
    if name in WINDOWS:
        draw_window(cv, w, h, WINDOWS[name])
        return cv
    count = fpr * rows
    if sd.get("framecap", 0) > 0:
        count = min(count, sd["framecap"])
    for f in range(count):
        fx, fy = (f % fpr) * w, (f // fpr) * h
        kind = shape_for(name, label, f)
        col = frame_colour(index, name, f)
        if kind == "full":
            cv.rect(fx, fy, w, h, col)
        elif kind == "outline":
            b = max(2, min(w, h) // 8)
            for x, y, ww, hh in ((0, 0, w, b), (0, h - b, w, b), (0, 0, b, h), (w - b, 0, b, h)):
                cv.rect(fx + x, fy + y, ww, hh, col)
        elif kind == "tile":  # the 256x128 diamond the iso grid steps by, at the map's tile buffer offset
            cv.shape("diamond", fx + 12, fy + 6, 256, 128, col)
        else:
            m = max(1, min(w, h) // 16)
            cv.shape(kind, fx + m, fy + m, w - 2 * m, h - 2 * m, col)
        words = WORDS.get(name)
        if words:
            word = words[min(f, len(words) - 1)]
            cv.text(word, fx + w / 2, fy + h / 2, w * 0.8, h * 0.45, ink_for(col))
    return cv


# ---------------------------------------------------------------- particles images


def particle_images(pdir):
    names = set()
    for fn in sorted(os.listdir(pdir)):
        if fn.endswith(".p"):
            in_paths = False
            for ln in open(os.path.join(pdir, fn)).read().split("\n"):
                if ln.startswith("- Image Paths -"):
                    in_paths = True
                elif not ln.strip():
                    in_paths = False  # a blank line ends an emitter
                elif in_paths:
                    names.add(os.path.basename(ln.strip().replace("\\", "/")))
    return sorted(names)


def soft_dot(size):
    """White dot (the emitters tint it) with alpha falling off to the edge."""
    cv = Canvas(size, size)
    r = size / 2
    for y in range(size):
        for x in range(size):
            d = (((x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2) ** 0.5) / r
            if d < 1:
                o = (y * size + x) * 4
                cv.px[o:o + 4] = bytes((255, 255, 255, int(255 * (1 - d * d))))
    return cv

# ---------------------------------------------------------------- sound


def write_wav(path, seconds=0.1, rate=22050):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b"\0\0" * int(rate * seconds))


def write_silent_mp3(path, seconds):
    """MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono, no CRC. Each frame carries zeroed side
    information (no main data, part2_3_length 0), which decodes to 1152 samples of silence."""
    header = bytes((0xFF, 0xFB, 0x90, 0xC0))  # sync, MPEG-1, L3, no CRC | 128k, 44100, no pad | mono
    frame_len = 144 * 128000 // 44100  # 417 bytes, padding bit clear
    frame = header + bytes(frame_len - 4)
    count = max(1, int(seconds * 44100 / 1152))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(frame * count)

# ---------------------------------------------------------------- fonts


def copy_fonts(jar):
    with zipfile.ZipFile(jar) as z:
        fnt = z.read("com/badlogic/gdx/utils/lsans-15.fnt").decode("latin-1")
        png = z.read("com/badlogic/gdx/utils/lsans-15.png")
    for name in FONTS:
        text = re.sub(r'(page id=0 file=")[^"]*(")', r"\g<1>%s.png\2" % name, fnt)
        os.makedirs(os.path.join(ROOT, "font"), exist_ok=True)
        with open(os.path.join(ROOT, "font", name + ".fnt"), "w", encoding="latin-1", newline="") as f:
            f.write(text)
        with open(os.path.join(ROOT, "font", name + ".png"), "wb") as f:
            f.write(png)


def main():
    jar = sys.argv[1] if len(sys.argv) > 1 else GDX_JAR
    sprites = json.load(open(os.path.join(ROOT, "json", "sprites.json")))["sprites"]
    for i, sd in enumerate(sprites):
        cv = make_sprite(i, sd)
        write_png(os.path.join(ROOT, "gfx", "sprites", sd["sprite"]), cv.w, cv.h, cv.px)
    pdir = os.path.join(ROOT, "gfx", "particles")
    for img in particle_images(pdir):
        cv = soft_dot(32)
        write_png(os.path.join(pdir, img), cv.w, cv.h, cv.px)
    for name in json.load(open(os.path.join(ROOT, "json", "sfx.json")))["sfx"]:
        write_wav(os.path.join(ROOT, "sfx", name))
    for rel in MP3S:
        write_silent_mp3(os.path.join(ROOT, rel), 0.5 if rel.startswith("sfx/") else 2.0)
    copy_fonts(jar)
    print("sprites: %d, particle images: %d" % (len(sprites), len(particle_images(pdir))))


if __name__ == "__main__":
    main()
