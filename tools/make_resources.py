#!/usr/bin/env python3
"""Writes the placeholder sprite resources, images and maps into src/main/resources.

Formats (read by SpriteSheet, GameMap, MapEntry):
  sprite resource "/NAME" (no extension), DataInputStream big-endian:
    UTF image; short frameCount;
    frames: short x, y, w, h, offsetX, offsetY; byte boxCount; boxes: byte type; short x, y, w, h
    short actionCount; actions: byte flags (1 interactive, 2 touchable); short steps;
      steps: short frame; byte ticks
  map "/NAME.map": see GameMap.readHeader / loadMap.
  boxes "/box.bin": UTF header; int count; records: UTF mapName; int id; short tileX, tileY; UTF sprite; UTF name

Placeholder art is flat colour: no drawing, only a size and a tint so things can be told apart.
Run: python3 tools/make_resources.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(name, w, h, rgba):
    """A w x h PNG of one RGBA colour."""
    raw = b''.join(b'\x00' + bytes(rgba) * w for _ in range(h))

    def chunk(kind, data):
        c = kind + data
        return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)

    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    with open(os.path.join(ROOT, name), 'wb') as f:
        f.write(data)


def tiles_png(name, colours):
    """A strip of 16x16 tiles, one flat colour each."""
    w, h = 16 * len(colours), 16
    raw = b''.join(b'\x00' + b''.join(bytes(colours[x // 16]) for x in range(w)) for _ in range(h))

    def chunk(kind, data):
        c = kind + data
        return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)

    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    with open(os.path.join(ROOT, name), 'wb') as f:
        f.write(data)


class Out:
    def __init__(self):
        self.b = bytearray()

    def utf(self, s):
        d = s.encode('utf-8')
        self.b += struct.pack('>H', len(d)) + d

    def byte(self, v):
        self.b += struct.pack('>b', v)

    def boolean(self, v):
        self.b += b'\x01' if v else b'\x00'

    def short(self, v):
        self.b += struct.pack('>h', v)

    def int(self, v):
        self.b += struct.pack('>i', v)

    def save(self, name):
        with open(os.path.join(ROOT, name), 'wb') as f:
            f.write(self.b)


def write_sheet(name, w, h, ox, oy, rgba, actions):
    """Sprite resource NAME with a flat w x 2h image NAME.png (two pictures: y 0 and y h).
    actions: list of steps lists; a step is (boxes, ticks), boxes a list of (type, x, y, w, h)
    relative to the anchor. Every step gets its own frame; frames alternate between the pictures."""
    png(name + '.png', w, h * 2, rgba)
    o = Out()
    o.utf(name + '.png')
    frames = [step for steps in actions for step in steps]
    o.short(len(frames))
    for i, (boxes, ticks) in enumerate(frames):
        for v in (0, (i % 2) * h, w, h, ox, oy):
            o.short(v)
        o.byte(len(boxes))
        for b in boxes:
            o.byte(b[0])
            for v in b[1:]:
                o.short(v)
    o.short(len(actions))
    index = 0
    for steps in actions:
        o.byte(0)
        o.short(len(steps))
        for (boxes, ticks) in steps:
            o.short(index)
            o.byte(ticks)
            index += 1
    o.save(name)


def plain(count, steps=1, ticks=3):
    """count actions of `steps` frames with no boxes."""
    return [[([], ticks)] * steps for _ in range(count)]


BODY = (0, -10, -40, 20, 40)
# attack box by direction: 0 down, 1 up, 2 left, 3 right (character anchored at the feet)
REACH = {0: (1, -16, -12, 32, 24), 1: (1, -16, -60, 32, 24), 2: (1, -44, -38, 34, 28), 3: (1, 10, -38, 34, 28)}


def character(logical, attacks):
    """logical * 4 actions (action = logical action * 4 + direction). Logical actions 0 and 1
    (stand, walk) loop over two frames; the others are three frames, and for those in attacks
    the middle frame (one tick) carries the attack box."""
    actions = []
    for a in range(logical):
        for d in range(4):
            if a < 2:
                actions.append([([BODY], 4), ([BODY], 4)])
            elif a in attacks:
                actions.append([([BODY], 2), ([BODY, REACH[d]], 1), ([BODY], 3)])
            else:
                actions.append([([BODY], 3), ([BODY], 3), ([BODY], 3)])
    return actions


def bolts(count):
    """Projectiles: every frame has a small body and an attack box around the anchor."""
    return [[([(0, -6, -6, 12, 12), (1, -10, -10, 20, 20)], 2)] * 2 for _ in range(count)]


def map_file(name, title, cols, rows, walls, actors, objects, warps, mid=()):
    o = Out()
    o.byte(1)
    o.utf('tiles.png')
    o.utf(title)
    o.int(16)
    o.int(16)
    o.int(cols)
    o.int(rows)
    o.byte(1)
    # tile index per column, then row
    for c in range(cols):
        for r in range(rows):
            o.int(1 if (c, r) in walls else 0)
    for c in range(cols):
        for r in range(rows):
            o.byte(0)
    for c in range(cols):
        for r in range(rows):
            o.boolean((c, r) not in walls)
    o.boolean(False)            # no grid
    o.int(0)                    # back sprites
    o.int(len(mid))             # mid sprites: image sprites
    for (img, x, y, w, h, depth) in mid:
        o.boolean(False)
        o.byte(0)
        o.utf(img)
        o.int(x)
        o.int(y)
        o.int(w)
        o.int(h)
        o.short(0)
        o.short(depth)
    o.int(0)                    # front sprites
    o.int(len(actors))
    for (px, py, aid, d, st) in actors:
        o.int(px)
        o.int(py)
        o.int(aid)
        o.byte(d)
        o.byte(st)
    o.int(len(objects))
    for (tx, ty, w, h, typ, flag, path, param, extra) in objects:
        o.short(tx)
        o.short(ty)
        o.short(w)
        o.short(h)
        o.byte(typ)
        o.boolean(flag)
        o.utf(path)
        o.short(param)
        o.boolean(extra)
    o.byte(len(warps))
    for (target, x, y, w, h, tx, ty) in warps:
        o.utf(target)
        o.short(w)
        o.short(x)
        o.short(h)
        o.short(y)
        o.int(tx)
        o.int(ty)
    o.byte(0)                   # animations
    o.int(0x203020)             # background colour
    o.save(name)


def border(cols, rows):
    return set((c, r) for c in range(cols) for r in range(rows)
               if c == 0 or r == 0 or c == cols - 1 or r == rows - 1)


def main():
    os.makedirs(ROOT, exist_ok=True)
    grey = (96, 96, 96, 160)
    # UI sheets, anchored at the centre (callers draw them at a centre point); 32 actions each
    write_sheet('U01', 320, 240, -160, -120, (40, 30, 20, 255), plain(32))
    write_sheet('chl320240', 320, 240, -160, -120, (20, 20, 40, 255), plain(32, steps=2, ticks=15))
    for n in ['U02', 'U04', 'U05', 'U06', 'U07', 'U08', 'U10', 'U11', 'U12', 'U13', 'U14', 'U15', 'U16', 'U20']:
        write_sheet(n, 64, 24, -32, -12, grey, plain(32))
    write_sheet('U03', 96, 24, -48, -12, (120, 60, 20, 200), plain(32))
    write_sheet('U09', 48, 48, -24, -24, (40, 80, 200, 255), plain(32))
    # hero: 17 logical actions (0 stand, 1 walk, 2 hurt, 3-6 blows, 7-16 skill moves; 14 is a cast)
    write_sheet('M00', 32, 48, -16, -48, (40, 80, 200, 255),
                character(17, [3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16]))
    # enemies (sheet named by the map object record): 0 stand, 1 walk, 2 attack, 3 shoot, 4 hurt, 5 dying
    for n, c in [('M01', (200, 40, 40, 255)), ('M02', (160, 40, 40, 255)), ('M03', (160, 80, 40, 255)),
                 ('M06', (120, 40, 80, 255))]:
        write_sheet(n, 32, 48, -16, -48, c, character(6, [2]))
    # NPCs: actions 0..3 stand facing down, up, left, right
    for n, c in [('M07', (40, 160, 60, 255)), ('M08', (60, 180, 120, 255)), ('M11', (90, 140, 40, 255))]:
        write_sheet(n, 32, 48, -16, -48, c, character(1, []))
    # projectiles: hero bolts (skill action * 4 + direction = 0..11), enemy bolts (12..15)
    write_sheet('S00', 32, 32, -16, -16, (200, 120, 255, 220), bolts(12))
    write_sheet('S01', 32, 32, -16, -16, (255, 120, 60, 220), bolts(16))
    # one-shot effects, anchored at the centre: M05 sparks (scene 0-6 and 11, hit sparks 12-17);
    # M10, M14, S03 are sheets the scene keeps loaded
    write_sheet('M05', 32, 32, -16, -16, (255, 255, 200, 200), plain(20, steps=4, ticks=2))
    for n in ['M10', 'M14', 'S03']:
        write_sheet(n, 32, 32, -16, -16, (200, 200, 255, 200), plain(8, steps=4, ticks=2))
    # loot on the ground: 0 gold, 1 equipment, 2 item
    write_sheet('M04', 16, 16, -8, -8, (255, 220, 80, 255), plain(3, steps=2, ticks=6))
    # warp marker and treasure box
    write_sheet('warp', 16, 16, -8, -8, (255, 255, 0, 200), plain(1, steps=2, ticks=8))
    write_sheet('box', 16, 16, -8, -12, (180, 120, 40, 255), [[([(0, -8, -12, 16, 16)], 3)]])
    # damage digits 0-9 (hero hit, crit, enemy hit), tile sheet, map sprite image
    png('hurt1.png', 100, 14, (255, 80, 80, 255))
    png('hurt2.png', 120, 18, (255, 220, 0, 255))
    png('hurt3.png', 100, 14, (255, 255, 255, 255))
    # bitmap fonts 3-8 of BattleScene (upgradeNum .. bar2): transparent, glyph cells as BattleScene.init sizes them
    for n, w, h in [('upgradeNum', 80, 12), ('moneyNum', 90, 11), ('skillNum', 90, 11), ('lifeMp', 78, 13),
                    ('bar1', 330, 11), ('bar2', 156, 13)]:
        png(n + '.png', w, h, (0, 0, 0, 0))
    # fog weather (BattleScene.setEffect 3): the screen-filling haze tile and the near and far clouds
    png('fog.png', 64, 64, (220, 220, 220, 40))
    png('fog01.png', 96, 48, (240, 240, 240, 110))
    png('fog02.png', 64, 32, (200, 200, 200, 80))
    tiles_png('tiles.png', [(70, 130, 60, 255), (90, 90, 90, 255)])
    png('tree.png', 32, 48, (20, 90, 30, 255))
    # loading bar (GameCore.draw): loading_02 is the fill, loading_01 the empty bar drawn over it
    png('loading_01.png', 160, 16, (60, 60, 60, 255))
    png('loading_02.png', 160, 16, (230, 160, 40, 255))

    # map_14 (有熊村): a new game enters at tile (10, 33). NPCs 1 村长 (8, 31), 2 药店老板 (4, 35),
    # 3 铁匠 (16, 35), each inside a 3x3 event area (events 0; 4; 2 and 6); enemy type 0 (野狼, sheet
    # M01) at (10, 15); a tree at (4, 28); warp at tile (10, 1) to map_15 tile (10, 12)
    cols, rows = 20, 40
    walls = border(cols, rows)
    npc = lambda c, r, i: (c * 16 + 8, r * 16 + 8, i, 0, 0)
    area = lambda c, r, event: (c - 1, r - 1, 3, 3, 0, False, '', event, False)
    map_file('map_14.map', '\u6709\u718a\u6751', cols, rows, walls,
             actors=[npc(8, 31, 1), npc(4, 35, 2), npc(16, 35, 3)],
             objects=[area(8, 31, 0), area(4, 35, 4), area(16, 35, 2), area(16, 35, 6),
                      (10, 15, 1, 1, 2, False, 'M01', 0, False)],
             warps=[('map_15', 10 * 16, 1 * 16, 16, 16, 10, 12)],
             mid=[('tree.png', 4 * 16, 28 * 16 - 32, 32, 48, 48)])
    # map_15 (村外): 20 x 15; enemies 野狼 (5, 6) and 山贼 (15, 6); warp at tile (10, 13) back to map_14 tile (10, 3);
    # the far (north) inner row is an event area (event 12, the full-version offer)
    cols, rows = 20, 15
    map_file('map_15.map', '\u6751\u5916', cols, rows, border(cols, rows),
             actors=[], objects=[(1, 1, 1, 1, 1, False, '', 10, False),  # load event 10
                                 (1, 1, cols - 2, 1, 0, False, '', 12, False),
                                 (5, 6, 1, 1, 2, False, 'M01', 0, False), (15, 6, 1, 1, 2, False, 'M02', 1, False)],
             warps=[('map_14', 10 * 16, 13 * 16, 16, 16, 10, 3)])

    o = Out()
    o.utf('box')
    o.int(1)
    o.utf('map_14')
    o.int(100)
    o.short(12)
    o.short(33)
    o.utf('box')
    o.utf('\u5b9d\u7bb1')
    o.save('box.bin')


if __name__ == '__main__':
    main()
