package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Turns map records into live objects, moves the party between maps, and holds the script
 * variables.
 *
 * Object record types (GameMap OBJECTS section; tile units):
 *   0 event area: Trigger type 0 over the tiles (tileX, tileY, width, height); param = event id;
 *     flag = run only once
 *   1 load event: Trigger type 1 (runs when the map is fully loaded); param = event id
 *   2 enemy: Enemy of EnemyData type param, sprite resource path, at the centre of (tileX, tileY)
 */
public final class SpawnManager {

    /**
     * Static, so values outlive map changes. Cells are never removed.
     */
    private static final Hashtable values = new Hashtable();

    public static void spawnObject(GameMap map, short tileX, short tileY, short width, short height, byte type, boolean flag, String path, short param, boolean extra) {
        int ts = GameMap.tileSize;
        // Record types other than 0, 1 and 2 create nothing.
        switch (type) {
            case 0:
            case 1:
                // Tile units become pixels. Example: tile (3, 2) of size 2 x 1 with ts 16 gives x
                // 48, y 32, 32 x 16.
                map.triggers.addElement(new Trigger(type, tileX * ts, tileY * ts, width * ts, height * ts, param, flag));
                break;
            case 2:
                Enemy enemy = new Enemy(param, path, map.screen.hero(), map.screen.actor, map);
                // Centre of the tile: (3, 2) with ts 16 gives (56, 40).
                enemy.setPosition(tileX * ts + ts / 2, tileY * ts + ts / 2);
                map.actors.add(enemy);
                break;
        }
    }

    /** A grid entry of the map: event value runs when the leader enters tile (x, y). */
    public static void addTileTrigger(BattleScene screen, int x, int y, int value) {
        int ts = GameMap.tileSize;
        // One tile, with flag false, so it is not limited to a single run.
        screen.map.triggers.addElement(new Trigger(0, x * ts, y * ts, ts, ts, value, false));
    }

    /** Loads map name (".map" optional) and puts the leader at the centre of tile (tileX, tileY). */
    public static void enterWarp(GameCore core, String name, int tileX, int tileY) {
        core.playState.map.loadMap(name, tileX, tileY, false, true);
    }

    /** New game: every script variable back to 0. */
    public static void reset() {
        // Zeroes cells in place, so IntValue references already handed out stay valid.
        for (Enumeration e = values.elements(); e.hasMoreElements();) {
            ((IntValue) e.nextElement()).setValue(0);
        }
    }

    /** The script variable id, created at 0 on first use. */
    public static IntValue lookup(int id) {
        // The id is boxed for the Hashtable, and equal ids share one cell.
        Integer key = new Integer(id);
        IntValue value = (IntValue) values.get(key);
        if (value == null) {
            value = new IntValue();
            values.put(key, value);
        }
        return value;
    }
}
