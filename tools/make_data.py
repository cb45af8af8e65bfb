#!/usr/bin/env python3
"""Writes the game's data tables into src/main/resources.

Every file is read with java.io.DataInputStream (big-endian): a UTF header (skipped by the
loader), an int record count, then the records, field by field in the order the loader reads
them (see the load() method of the class named beside each table below).
Run: python3 tools/make_data.py
"""
import os
import struct

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def utf(s):
    b = s.encode('utf-8')  # equals Java's modified UTF-8 for text without NUL or non-BMP characters
    return struct.pack('>H', len(b)) + b


def i32(v):
    return struct.pack('>i', v)


def i16(v):
    return struct.pack('>h', v)


def i8(v):
    return struct.pack('>b', v)


def table(name, records, encode):
    data = utf(name) + i32(len(records)) + b''.join(encode(r) for r in records)
    with open(os.path.join(ROOT, name + '.bin'), 'wb') as f:
        f.write(data)


# ItemTable (skills): name, description, skillType (byte, 1 active, 0 passive), category (byte: the damage
# formula, 1 = 仙术 with magic attack, 2 = 剑术 with the attack range), requiredLevel, prerequisite
# (-1 none), maxLevel, cooldown (frames), mpCost, base, growth. Damage modifier (base + growth * level)
# / 10. Page 1 = 仙术 0-6, page 2 = 剑术 7-13. Hero moves (Hero.SKILL_ACTIONS): 0,1,3,4,5 and 7,8,10,11;
# 2, 9, 12 fly (Skill objects); 6 and 13 are passive and scale every 仙术 / 剑术-and-plain hit (BattleScene.showAttackResult).
SKILLS = [
    ('雷咒', '引天雷击打身前的敌人。', 1, 1, 1, -1, 5, 30, 5, 12, 2),
    ('火咒', '召唤火焰灼烧四周的敌人。', 1, 1, 3, 0, 5, 60, 10, 14, 2),
    ('风刃', '放出风刃，远距离伤敌。', 1, 1, 5, 1, 5, 45, 8, 12, 2),
    ('冰咒', '凝结寒冰冻伤敌人。', 1, 1, 6, 1, 5, 45, 12, 15, 3),
    ('地裂咒', '震裂大地，重创前方的敌人。', 1, 1, 9, 3, 5, 90, 18, 18, 3),
    ('天罡咒', '天罡之力横扫大片敌人。', 1, 1, 12, 4, 5, 120, 25, 22, 4),
    ('仙术精通', '被动技能，每级仙术伤害提高10%。', 0, 1, 4, 0, 10, 0, 0, 10, 1),
    ('突刺', '向前突进，刺穿一线的敌人。', 1, 2, 1, -1, 5, 30, 5, 12, 2),
    ('回风斩', '回身横斩四周的敌人。', 1, 2, 3, 7, 5, 50, 10, 14, 2),
    ('剑气', '挥剑发出剑气，远距离伤敌。', 1, 2, 5, 8, 5, 45, 8, 12, 2),
    ('裂空斩', '凌空劈下，威力惊人。', 1, 2, 7, 8, 5, 70, 16, 16, 3),
    ('破军', '剑势如虹，重创大片敌人。', 1, 2, 10, 10, 5, 120, 25, 20, 4),
    ('万剑诀', '万剑齐发，射向前方的敌人。', 1, 2, 12, 10, 5, 150, 30, 22, 4),
    ('剑术精通', '被动技能，每级剑术和普通攻击伤害提高10%。', 0, 2, 4, 7, 10, 0, 0, 10, 1),
]
table('skill', SKILLS, lambda r: utf(r[0]) + utf(r[1]) + i8(r[2]) + i8(r[3]) + b''.join(i32(v) for v in r[4:]))

# ItemData (1-based ids): id, type (4 red, 5 blue, 6 rune), learnable (1 = sold), price, power (MP),
# hpRecovery, rate (rune forge bonus), cooldown (frames), icon (byte, /U06 action), name, description.
# Ids 1-5 red potions and 6-10 blue potions (hot-key groups), runes from 11 (bag popup: id > 10).
ITEMS = [
    (1, 4, 1, 20, 0, 50, 0, 20, 0, '小红药', '恢复50点生命。'),
    (2, 4, 1, 60, 0, 150, 0, 20, 1, '中红药', '恢复150点生命。'),
    (3, 4, 1, 150, 0, 400, 0, 20, 2, '大红药', '恢复400点生命。'),
    (4, 4, 0, 300, 0, 1000, 0, 20, 3, '特效红药', '恢复1000点生命。'),
    (5, 4, 0, 800, 0, 3000, 0, 20, 4, '九转还魂丹', '恢复3000点生命。'),
    (6, 5, 1, 20, 30, 0, 0, 20, 5, '小蓝药', '恢复30点法力。'),
    (7, 5, 1, 60, 90, 0, 0, 20, 6, '中蓝药', '恢复90点法力。'),
    (8, 5, 1, 150, 240, 0, 0, 20, 7, '大蓝药', '恢复240点法力。'),
    (9, 5, 0, 300, 600, 0, 0, 20, 8, '特效蓝药', '恢复600点法力。'),
    (10, 5, 0, 800, 1500, 0, 0, 20, 9, '紫金玉露', '恢复1500点法力。'),
    (11, 6, 1, 100, 0, 0, 10, 0, 10, '初级符文', '炼成武器时使用，略微提高成功率。'),
    (12, 6, 1, 300, 0, 0, 30, 0, 11, '中级符文', '炼成武器时使用，提高成功率。'),
    (13, 6, 1, 1000, 0, 0, 100, 0, 12, '高级符文', '炼成武器时使用，大幅提高成功率。'),
    (14, 6, 0, 3000, 0, 0, 200, 0, 13, '神之符文', '传说中的符文，炼成几乎必定成功。'),
]
table('item', ITEMS, lambda r: b''.join(i32(v) for v in r[:8]) + i8(r[8]) + utf(r[9]) + utf(r[10]))

# EquipData (1-based ids): id, slot (0 sword, 1 helmet, 2 armour, 3 shoes), equippable (1 = sold),
# price, minAttack, maxAttack, defense, magicAttack, magicDefense, hp, mp, crit, hitRate, dodgeRate,
# speedBonus, luckBonus, fireResist, iceResist, icon (byte, /U06 action), name, description.
EQUIPS = [
    (1, 0, 1, 100, 5, 9, 0, 2, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 14, '铁剑', '普通的铁剑。'),
    (2, 0, 1, 500, 12, 18, 0, 5, 0, 0, 0, 4, 2, 0, 0, 0, 0, 0, 15, '青钢剑', '青钢打造，锋利坚韧。'),
    (3, 0, 1, 2000, 25, 36, 0, 12, 0, 0, 0, 6, 4, 0, 0, 0, 0, 0, 16, '龙泉剑', '名匠所铸的宝剑。'),
    (4, 0, 0, 8000, 45, 60, 0, 25, 0, 0, 0, 10, 6, 0, 0, 0, 0, 0, 17, '轩辕剑', '上古神剑，威力无穷。'),
    (5, 1, 1, 60, 0, 0, 2, 0, 1, 10, 0, 0, 0, 0, 0, 0, 0, 0, 18, '布帽', '粗布缝制的帽子。'),
    (6, 1, 1, 300, 0, 0, 6, 0, 3, 30, 0, 0, 0, 0, 0, 0, 0, 0, 19, '铁盔', '结实的铁制头盔。'),
    (7, 1, 1, 1200, 0, 0, 12, 0, 8, 80, 0, 0, 0, 0, 0, 0, 0, 0, 20, '金盔', '镀金的将军头盔。'),
    (8, 2, 1, 80, 0, 0, 3, 0, 1, 20, 0, 0, 0, 0, 0, 0, 0, 0, 21, '布衣', '寻常的布衣。'),
    (9, 2, 1, 400, 0, 0, 9, 0, 4, 60, 0, 0, 0, 0, 0, 0, 0, 0, 22, '锁子甲', '铁环相扣的铠甲。'),
    (10, 2, 1, 1600, 0, 0, 18, 0, 10, 150, 0, 0, 0, 0, 0, 0, 0, 0, 23, '明光铠', '胸前护心镜光亮如镜。'),
    (11, 3, 1, 50, 0, 0, 1, 0, 1, 0, 5, 0, 0, 2, 0, 0, 0, 0, 24, '草鞋', '草编的鞋子。'),
    (12, 3, 1, 250, 0, 0, 3, 0, 2, 0, 15, 0, 0, 4, 0, 0, 0, 0, 25, '皮靴', '轻便的皮靴。'),
    (13, 3, 1, 1000, 0, 0, 6, 0, 5, 0, 40, 0, 0, 6, 0, 0, 0, 0, 26, '踏云靴', '穿上后身轻如燕。'),
]
table('equip', EQUIPS, lambda r: b''.join(i32(v) for v in r[:18]) + i8(r[18]) + utf(r[19]) + utf(r[20]))

# EnemyData (index = type id = map object param): name, behavior (0 wander, 1 chase, 2 guard,
# 3 turret), rank, base (max HP), value (short, gold), respawnTime (frames, -1 never), exp, minAttack,
# maxAttack, magicAttack, defense, magicDefense, crit (%), dropEquip (EquipData id, 0 none),
# dropItem (ItemData id, 0 none).
ENEMIES = [
    ('野狼', 1, 1, 30, 5, 300, 8, 3, 5, 0, 1, 0, 5, 0, 1),
    ('山贼', 0, 3, 70, 12, 400, 20, 7, 10, 0, 3, 1, 5, 5, 6),
    ('骷髅兵', 2, 5, 140, 20, 500, 40, 12, 16, 0, 6, 3, 8, 2, 2),
    ('妖狐', 1, 8, 220, 35, 600, 70, 14, 20, 18, 6, 10, 10, 12, 7),
    ('魔将', 2, 12, 1500, 500, -1, 600, 30, 45, 25, 15, 12, 15, 4, 13),
]
table('enemy', ENEMIES, lambda r: utf(r[0]) + i32(r[1]) + i32(r[2]) + i32(r[3]) + i16(r[4]) + b''.join(i32(v) for v in r[5:]))

# NpcData: id (map actor id; 0 is the hero), name, sprite resource.
NPCS = [
    (1, '村长', 'M07'),
    (2, '药店老板', 'M08'),
    (3, '铁匠', 'M11'),
]
table('npc', NPCS, lambda r: i32(r[0]) + utf(r[1]) + utf(r[2]))

# ShopData: mode (BattleScene.setMenuMode: 0 item shop, 1 equipment shop).
SHOPS = [(0,), (1,)]
table('shop', SHOPS, lambda r: i32(r[0]))

# QuestData: name, description, location, goal, moneyReward, itemReward (texts).
QUESTS = [
    ('村长的委托', '村长托你把一封信交给村东的铁匠。', '有熊村东', '把信交给铁匠', '300', '小红药'),
]
table('quest', QUESTS, lambda r: b''.join(utf(s) for s in r))

# StoryData: speaker, text ('|' starts a new line).
STORIES = [
    ('村长', '年轻人，你来得正好。|这封信请替我交给村东的铁匠。|他会好好谢你的。'),
    ('药店老板', '出门在外，药可要备足。|客官要买些药吗？'),
    ('铁匠', '好剑配英雄！来看看我打的兵器吧。'),
    ('铁匠', '原来是村长的信，辛苦你了！|这些钱你拿去吧。'),
    ('', '买药|不买'),
    ('张不凡', '好，我这就去。'),
    ('张不凡', '村外野兽出没，可要小心。'),
]
table('story', STORIES, lambda r: utf(r[0]) + utf(r[1]))

# EventData (index = event id of a map trigger): type (0 dialog StoryData[param], 1 shop
# ShopData[param], 2 quest param -> status value, 3 choice: question StoryData[param], options
# StoryData[value], 4 on to event param when option value was chosen, 5 weather param (1 rain, 2 snow,
# 3 fog; a map load clears it) at strength value, 6 purchase point param (GameCore.startLevel) while
# not bought), param, value, next (-1 none).
EVENTS = [
    (0, 0, 0, 1),    # 0: 村长 asks ...
    (2, 0, 1, 9),    # 1: ... quest 0 is taken ...
    (2, 0, 2, 3),    # 2: at the blacksmith while quest 0 is taken: done, paid ...
    (0, 3, 0, -1),   # 3: ... and he thanks you
    (3, 1, 4, 5),    # 4: 药店老板 asks: 买药 or 不买 ...
    (4, 8, 0, -1),   # 5: ... 买药 opens the item shop
    (0, 2, 0, 7),    # 6: 铁匠 greets ...
    (1, 1, 0, -1),   # 7: ... and opens the equipment shop
    (1, 0, 0, -1),   # 8: the item shop
    (0, 5, 0, -1),   # 9: ... and 张不凡 answers
    (0, 6, 0, 11),   # 10: map_15's load event: 张不凡 on entering 村外 ...
    (5, 1, 3, -1),   # 11: ... and it rains there (weather 1 at strength 3)
    (6, 1, 0, -1),   # 12: map_15's far row, where the free part ends: the full version (purchase 1)
]
table('event', EVENTS, lambda r: b''.join(i32(v) for v in r))

# EffectData: res, action, loops (Effect constructor arguments).
EFFECTS = [
    ('M05', 11, 1),
]
table('effect', EFFECTS, lambda r: utf(r[0]) + i32(r[1]) + i32(r[2]))
