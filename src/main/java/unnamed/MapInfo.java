package unnamed;

/**
 * One world-map node of /MapInfo320240.bin, read by Monsters: the map's base file name (as
 * "map_14"), its marker position on the 320x240 world map, and the ids of the nodes the cursor
 * moves to with up, down, left and right.
 */
public final class MapInfo {
    public int id;
    public String name;
    public String imageName;
    public short x;
    public short y;
    /**
     * Monsters reads these ids as signed bytes, so they range from -128 to 127.
     */
    public int upId;
    public int downId;
    public int leftId;
    public int rightId;
}
