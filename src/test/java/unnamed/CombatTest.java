package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cat.platform.j2me.MainLet;

/**
 * Combat on map_14 after a new game (新的故事, story skipped): its map object record puts a 野狼
 * (EnemyData 0) at tile (10, 15). The hero is placed next to it and the keys go into GameCore.
 */
public class CombatTest {

    /** The field of a new game, or the one a test before left in play. */
    static BattleScene field() throws Exception {
        // Always goes through the main menu, then starts a new game only when play is not in field
        // state 0.
        GameMenu menu = GameDriver.toMainMenu();
        GameCore core = GameDriver.core;
        if (core.currentState != core.playState || core.playState.state != 0) {
            GameDriver.tick(100);
            // UP until the main menu is on state 2, the entry that FIRE starts a new game from.
            while (menu.state != 2) {
                GameDriver.press(GameDriver.UP);
            }
            GameDriver.press(GameDriver.FIRE);
            GameDriver.tick(50);
            // Right soft skips the story.
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.tick(100);
            // the map title waits for a key
            GameDriver.press(GameDriver.FIRE);
        }
        return core.playState;
    }

    static Enemy wolf(BattleScene s) {
        // The first Enemy in the list. This is why the spawn test removes its extra enemies again.
        for (Actor a = s.map.actors.head; a != null; a = a.next) {
            if (a instanceof Enemy) {
                return (Enemy) a;
            }
        }
        return null;
    }

    /** The wolf back at its spawn point, full; the hero full, one tile below it and facing it. */
    static Hero faceWolf(BattleScene s, Enemy e) {
        Hero h = s.units[s.selectedIndex2];
        // Restores the wolf's HP and spawn point so earlier tests do not carry over.
        e.respawn();
        h.setHp(h.maxHp);
        // 16 px is one tile, so the hero stands on the tile below.
        h.setPosition(e.posX, e.posY + 16);
        h.resetState();
        // Direction 1 is up, facing the wolf.
        h.setAction(0, 1, -1);
        return h;
    }

    /** Blows with 5 until the enemy is dying. */
    static void kill(Enemy e) {
        // State 5 is dying. Up to 40 blows, 8 frames apart.
        for (int i = 0; i < 40 && e.state != 5; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.tick(8);
        }
        assertEquals(5, e.state);
    }

    @Test(timeout = 120000)
    public void mapObjectSpawnsTableEnemyThatChasesTheHero() throws Exception {
        BattleScene s = field();
        Enemy e = wolf(s);
        assertNotNull(e);
        assertEquals(0, e.typeId);
        assertEquals("野狼", EnemyData.entries[e.typeId].name);
        assertEquals(1, e.behavior);
        Hero h = faceWolf(s, e);
        // Tile 15's centre with 16-px tiles: 15 * 16 + 8 = 248.
        assertEquals(15 * 16 + 8, e.posY);
        // Four tiles below is out of blow reach, so only the wolf chasing can close the gap.
        h.setPosition(e.posX, e.posY + 4 * 16);
        int hp = h.hp;
        // object records of 山贼 (1, wanders) and 骷髅兵 (2, guards its place) far from the hero
        SpawnManager.spawnObject(s.map, (short) 4, (short) 6, (short) 1, (short) 1, (byte) 2, false, "M02", (short) 1, false);
        SpawnManager.spawnObject(s.map, (short) 15, (short) 6, (short) 1, (short) 1, (byte) 2, false, "M03", (short) 2, false);
        Enemy bandit = null, guard = null;
        for (Actor a = s.map.actors.head; a != null; a = a.next) {
            if (a instanceof Enemy && ((Enemy) a).typeId == 1) {
                bandit = (Enemy) a;
            }
            if (a instanceof Enemy && ((Enemy) a).typeId == 2) {
                guard = (Enemy) a;
            }
        }
        GameDriver.tick(80);
        // The wolf moved down towards the hero and hit it.
        assertTrue(e.posY > 15 * 16 + 8);
        assertTrue(h.hp < hp);
        assertEquals(EnemyData.entries[2].maxHp, guard.hp);
        // The guard stays on its tile centre at (15, 6), unhurt.
        assertEquals(15 * 16 + 8, guard.posX);
        assertEquals(6 * 16 + 8, guard.posY);
        // The wanderer may wait before moving, so up to 400 frames are allowed.
        for (int i = 0; i < 400 && bandit.posX == 4 * 16 + 8 && bandit.posY == 6 * 16 + 8; i++) {
            GameDriver.tick(1);
        }
        assertTrue(bandit.posX != 4 * 16 + 8 || bandit.posY != 6 * 16 + 8);
        // Removed so that wolf() and later tests find only the wolf.
        s.map.actors.remove(bandit);
        s.map.actors.remove(guard);
    }

    @Test(timeout = 120000)
    public void blowAndSkillHitTheEnemyWithNumbersAndInfoBar() throws Exception {
        BattleScene s = field();
        Enemy e = wolf(s);
        Hero h = faceWolf(s, e);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(3);
        int max = EnemyData.entries[0].maxHp;
        // physical: attack range minus defense, doubled on a critical hit
        int dealt = max - e.hp;
        // The upper bound is twice maxAttack minus defense, which allows for a critical hit.
        int low = h.minAttack - e.getDefense(), high = h.maxAttack - e.getDefense();
        assertTrue(dealt >= low && dealt <= 2 * high);
        assertEquals(4, e.state);
        DamageText text = (DamageText) s.activeEntities.lastElement();
        assertTrue(text.active);
        // The damage text amount is negative for HP lost.
        assertEquals(-dealt, text.amount);
        // kind 1 is the critical hit; either kind may occur here.
        assertTrue(text.kind == 0 || text.kind == 1);
        // level, name and HP bar of the enemy hit
        assertTrue(s.dirty);
        // skill 风刃 (2) on hot-key 1: a flying Skill that ends on the first enemy it hits
        GameDriver.tick(20);
        faceWolf(s, e);
        // Three tiles away is out of blow reach, so only the flying skill can hit.
        h.setPosition(e.posX, e.posY + 48);
        // Level 1 unlocks 风刃, and slot 0 puts it on hot-key 1 ('r').
        ItemTable.entries[2].level = 1;
        s.formation.slots[0] = 2;
        int mp = h.mp;
        GameDriver.letter('r');
        assertEquals(mp - ItemTable.entries[2].mpCost, h.mp);
        GameDriver.tick(10);
        assertTrue(e.hp < max);
    }

    @Test(timeout = 120000)
    public void criticalHitDoublesTheDamageAndShowsHurt2() throws Exception {
        BattleScene s = field();
        Enemy e = wolf(s);
        Hero h = faceWolf(s, e);
        // crit 100 makes the blow critical.
        h.crit = 100;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(3);
        h.refreshStats(false);
        int dealt = EnemyData.entries[0].maxHp - e.hp;
        assertTrue(dealt >= 2 * (h.minAttack - e.getDefense()) && dealt <= 2 * (h.maxAttack - e.getDefense()));
        DamageText text = (DamageText) s.activeEntities.lastElement();
        assertEquals(1, text.kind);
        assertSame(ResourceManager.getInstance().getImage("hurt2"), text.image);
    }

    @Test(timeout = 120000)
    public void blowsOnADyingEnemyGiveNoSecondReward() throws Exception {
        BattleScene s = field();
        Enemy e = wolf(s);
        Hero h = faceWolf(s, e);
        h.exp = 0;
        // At HP 1 the first blow kills, so the second lands on a dying wolf.
        e.hp = 1;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(3);
        int drops = s.drops.size();
        // Waits for the blow to finish so the second press is taken.
        for (int i = 0; i < 6 && h.isBusy(); i++) {
            GameDriver.tick(1);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(1);
        assertEquals(5, e.state);
        // Exp started at 0, so this is exactly one reward.
        assertEquals(EnemyData.entries[0].exp, h.exp);
        // The second blow adds no drops.
        assertTrue(s.drops.size() <= drops);
    }

    @Test(timeout = 120000)
    public void deadEnemyComesBackAfterItsRespawnTime() throws Exception {
        BattleScene s = field();
        Enemy e = wolf(s);
        faceWolf(s, e);
        kill(e);
        // The body disappears within 40 frames.
        for (int i = 0; i < 40 && e.active; i++) {
            GameDriver.tick(1);
        }
        assertFalse(e.active);
        int frames = 0;
        while (!e.active && frames < 1000) {
            GameDriver.tick(1);
            frames++;
        }
        assertTrue(e.active);
        // Counted from the frame it went inactive, within 2 frames.
        assertEquals(EnemyData.entries[0].respawnTime, frames, 2);
        assertEquals(EnemyData.entries[0].maxHp, e.hp);
        // Back at spawn tile (10, 15), pixels 168 and 248.
        assertEquals(10 * 16 + 8, e.posX);
        assertEquals(15 * 16 + 8, e.posY);
    }

    @Test(timeout = 120000)
    public void dropsArePickedUpWithinReach() throws Exception {
        BattleScene s = field();
        Hero h = s.units[s.selectedIndex2];
        // Far from the wolf so it plays no part.
        h.setPosition(10 * 16 + 8, 30 * 16 + 8);
        int gold = InputKeys.gold;
        int bagSize = s.bag.items.size();
        int equipSize = s.equipPanel.bags[0].size();
        // as Enemy.reward leaves them: gold of the wolf, item 1 (小红药), equipment 2 (青钢剑), and
        // one more item out of reach
        Drop[] drops = {new Drop(0, 0, 0, h.posX + 10, h.posY), new Drop(2, 1, 0, h.posX, h.posY + 10),
                new Drop(1, 2, 0, h.posX - 10, h.posY), new Drop(2, 1, 0, h.posX, h.posY - 64)};
        for (int i = 0; i < drops.length; i++) {
            s.map.addSprite(drops[i], 1);
            s.drops.addElement(drops[i]);
        }
        GameDriver.tick(2);
        assertEquals(gold + EnemyData.entries[0].gold, InputKeys.gold);
        assertEquals(bagSize + 1, s.bag.items.size());
        assertEquals(equipSize + 1, s.equipPanel.bags[0].size());
        assertTrue(s.hasNotice(1) && s.hasNotice(2));
        // Only the far drop remains.
        assertEquals(1, s.drops.size());
        // a full bag leaves the item on the ground with the bag-full notice
        while (!s.bag.isFull()) {
            s.bag.add(new Item(6, 0));
        }
        h.setPosition(drops[3].posX, drops[3].posY);
        GameDriver.tick(2);
        assertTrue(s.hasNotice(3));
        // The drop stays, still the only one left.
        assertSame(drops[3], s.drops.elementAt(0));
        s.bag.items.removeAllElements();
    }

    @Test(timeout = 120000)
    public void experienceRaisesTheLevelWithStatsAndSkillPoint() throws Exception {
        BattleScene s = field();
        Enemy e = wolf(s);
        Hero h = faceWolf(s, e);
        int level = h.level, maxHp = h.maxHp, minAttack = h.minAttack, points = Formation.skillPoints;
        // One exp short of a level, so the wolf's exp carries over: exp - 1 is left.
        h.exp = h.maxExp - 1;
        h.setHp(h.maxHp / 2);
        kill(e);
        assertEquals(level + 1, h.level);
        assertEquals(EnemyData.entries[0].exp - 1, h.exp);
        // Level 2 needs 20 * 4 + 30 = 110.
        assertEquals(20 * h.level * h.level + 30, h.maxExp);
        assertTrue(h.maxHp > maxHp && h.minAttack > minAttack);
        // A level-up refills HP.
        assertEquals(h.maxHp, h.hp);
        assertEquals(points + 1, Formation.skillPoints);
        assertTrue(s.hasNotice(0));
    }

    @Test(timeout = 120000)
    public void defeatGoesToMainMenuByAnyKeyOrByTheUnpaidReviveOffer() throws Exception {
        BattleScene s = field();
        GameCore core = GameDriver.core;
        Enemy e = wolf(s);
        Hero h = faceWolf(s, e);
        h.setHp(1);
        // Waits for the wolf to drop the hero; state 1 is the defeat notice.
        for (int i = 0; i < 300 && s.state == 0; i++) {
            GameDriver.tick(1);
        }
        // 英雄你已经重伤: any key returns to the main menu
        assertEquals(1, s.state);
        assertEquals(0, h.hp);
        GameDriver.tick(5);
        GameDriver.press(GameDriver.RIGHT);
        assertSame(core.mapState, core.currentState);

        // with the store on (purchase 1, bought here by this test's own paid answer) the hero's
        // fall opens the revive offer (purchase 4), which the stand-in answers unpaid
        s = field();
        // Dialogs are answered paid until reset below, which unlocks purchase 1.
        LevelDialog.answerPaid(true);
        core.startLevel(1);
        answerDialog("正版激活");
        GameDriver.tick(2);
        // Reset so that the revive offer is answered unpaid.
        LevelDialog.answerPaid(false);
        assertTrue(GameCore.isUnlocked(1));
        e = wolf(s);
        h = faceWolf(s, e);
        h.setHp(1);
        for (int i = 0; i < 300 && s.state == 0; i++) {
            GameDriver.tick(1);
        }
        // State 100 is the revive offer, shown instead of the defeat notice.
        assertEquals(100, s.state);
        GameDriver.tick(1);
        answerDialog("原地复活");
        GameDriver.tick(2);
        assertSame(core.mapState, core.currentState);
    }

    /** Leaves purchase dialog title with a command, once the display (set asynchronously) shows it. */
    private static void answerDialog(String title) throws InterruptedException {
        Object current = null;
        // Polls up to 100 times at 20 ms each, about two seconds, because the display changes on
        // another thread.
        for (int i = 0; i < 100; i++) {
            current = MainLet.instance.display.getCurrent();
            if (current instanceof LevelDialog && title.equals(((LevelDialog) current).getTitle())) {
                break;
            }
            Thread.sleep(20);
        }
        LevelDialog dialog = (LevelDialog) current;
        assertEquals(title, dialog.getTitle());
        // A null command; the outcome follows the answer set with answerPaid.
        dialog.commandAction(null, dialog);
    }
}
