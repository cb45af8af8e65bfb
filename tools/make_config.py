#!/usr/bin/env python3
"""Writes /config.bin (read by Config.load) and the four tables InputKeys.init reads by the names
config.bin gives: labels, sprites, texts and items. Nothing in the game reads those four tables
yet, so they are written empty (UTF header, record count 0). The boxes table (box.bin) is
written by make_resources.py.
Run: python3 tools/make_config.py
"""
import os
import struct

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def write(name, data):
    with open(os.path.join(ROOT, name), 'wb') as f:
        f.write(data)


NAMES = {'labels': 'label', 'sprites': 'sprite', 'texts': 'text', 'items': 'goods', 'boxes': 'box'}

# Config.load: header; labels, sprites, texts, items, boxes file names (".bin" is added by
# InputKeys); warp marker sprite; first map; debug; showBlocked.
write('config.bin', utf('config')
      + b''.join(utf(NAMES[k]) for k in ('labels', 'sprites', 'texts', 'items', 'boxes'))
      + utf('warp') + utf('map_14') + struct.pack('>??', False, False))

# Record layouts, for when records are added:
#   label:  UTF text
#   sprite: int, int, UTF name, UTF resource
#   text:   UTF key, UTF title, UTF text
#   goods:  UTF label, UTF (skipped), int cost, int (skipped), int (skipped), UTF (skipped), UTF icon
for key in ('labels', 'sprites', 'texts', 'items'):
    write(NAMES[key] + '.bin', utf(NAMES[key]) + struct.pack('>i', 0))
