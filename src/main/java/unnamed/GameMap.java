/*
 * Loads a scene from a binary map resource and keeps what is needed to draw and query it: a
 * layered tile grid, a passability grid, three sprite layers, warp zones, drifting overlay images
 * and the actors. loadMap reads the resource in a fixed section order and then positions the view:
 * readHeader covers the tiles and the three sprite layers, followed by the actors, objects, warps
 * and animations. clear drops the images and reload later rebuilds them, consuming the key bytes
 * in imageKeys in the same order as the first load did. The tile layers are painted into an
 * off-screen ring buffer slightly larger than the screen, so render repaints only the columns and
 * rows that scroll into view, and drawTiles copies the buffer out in up to four pieces. save and
 * readFrom write and read one record layout: the map name, the hero tile and then one record per
 * saved actor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile map of the current scene.
 *
 * Keeps the tile grid, renders the tile layers into an off-screen buffer that scrolls
 * with the view, and draws the sprite layers, actors, warp markers, animated overlays
 * and the minimap.
 *
 * Drawing order:
 *   animations marked as behind
 *   tile buffer
 *   background sprites and warp markers
 *   middle sprites merged with the actors by depth
 *   foreground sprites
 *   remaining animations
 *   minimap
 */
public final class GameMap extends MapBase implements Drawable {

    /**
     * Map size in tiles, taken from the header; pixelWidth and pixelHeight are these counts times
     * tileSize.
     */
    public int columns, rows;
    /**
     * Number of tile layers read from the header; renderTiles paints them in index order, so a
     * higher layer covers a lower one.
     */
    private int layers;
    /**
     * Visible area in pixels, copied from the screen size when the header is read; createBuffer
     * and every clamp of viewX and viewY use it.
     */
    private int viewWidth, viewHeight;
    /**
     * Ring buffer holding the rendered tile layers: the tile at (column, row) sits at (column mod
     * bufferCols, row mod bufferRows) in tile units, so scrolling only repaints newly exposed
     * cells.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Indexed [layer][row][column]; a null cell has no tile on that layer.
     */
    private Tile[][][] tiles;
    /**
     * Shared by every map and overwritten by each map header; pixel sizes, view clamping, minimap
     * dots and save positions all divide or multiply by it.
     */
    public static int tileSize = 16;
    public int pixelWidth, pixelHeight;
    /**
     * Map triggers; fireTriggers fires those whose type is 1 at the end of a full load, and
     * loadMap empties the vector first.
     */
    public Vector triggers = new Vector(10, 10);
    /**
     * Indexed [row][column]; 0 means the tile can be entered, any other value means it is blocked
     * (see readHeader).
     */
    public byte[][] blocked;
    public String mapName;  // map file name
    public String title;
    public BattleScene screen;
    /**
     * Parallel to warps: entry i is the marker drawn at the centre of warp zone i.
     */
    private Sprite[] warpSprites;
    public Sprite[] backSprites;
    public Sprite[] midSprites;
    public Sprite[] frontSprites;
    public ActorList actors;
    private Vector tempSprites = new Vector(4, 4);
    /**
     * Moving back- and mid-layer sprites whose image reports the animation as interactive (or,
     * below, touchable); both vectors are emptied on each map load.
     */
    private Vector interactiveSprites = new Vector(8, 8);
    private Vector touchableSprites = new Vector(8, 8);
    private WarpZone[] warps;
    private Animation[] animations;
    private int pendingCount = 0;
    /**
     * Cursor into imageKeys[0]; every tile sheet and every image sprite loaded takes the next
     * byte, so loading order decides which byte an image gets.
     */
    private int byteIndex;
    /**
     * Set by clear so that the next reload rebuilds images; loadMap, dispose and a finished reload
     * reset it.
     */
    private boolean needsReload;
    /**
     * Read as the last value of the map file; render fills the whole screen with it first and
     * renderTiles paints it into layer-0 cells that have no tile.
     */
    private int bgColor;
    /**
     * One row of 512 bytes; each loaded image receives one byte of it as its second argument, in
     * the order set by byteIndex.
     */
    private byte[][] imageKeys;
    private String[] imageNames;
    /**
     * Top-left pixel of the view on the map, kept within 0..pixelWidth-viewWidth and
     * 0..pixelHeight-viewHeight by updateVisibleRange and render.
     */
    public int viewX, viewY;
    /**
     * startCol..endCol and startRow..endRow are the inclusive tile range that the ring buffer
     * currently holds; render compares new ranges against them to find newly exposed tiles.
     */
    private int startCol;
    private int startRow;
    /**
     * Set by setViewPosition; render uses it to clamp the view and repaint exposed tiles once,
     * then clears it.
     */
    public boolean viewChanged;
    /**
     * When false, setViewPosition ignores requests, so centerOnHero and scrollTo leave the view
     * where it is.
     */
    public boolean scrollEnabled = true;
    /**
     * Ring buffer size in pixels, computed by createBuffer from the view size and tileSize.
     */
    private int bufferWidth, bufferHeight;
    private int endCol;
    private int endRow;
    /**
     * When true, render skips tiles, sprites, animations and the minimap and only draws visible
     * actors over the background colour.
     */
    public boolean simpleRender;
    /**
     * Blink state for the ring around the hero's minimap dot: blinkTimer counts idle frames, and
     * blinkRadius shrinks while blinkOn is set.
     */
    private int blinkTimer = 0;
    private boolean blinkOn = false;
    private int blinkRadius;
    /**
     * When set, drawDepth re-sorts the actors and records a new merged order of actors and
     * mid-layer sprites; otherwise it replays drawOrder.
     */
    public boolean orderDirty = true;
    /**
     * Merged draw order of actors and mid-layer sprites from the last sort; drawCount entries are
     * valid, and the array is sized actors.size plus midSprites.length.
     */
    private Sprite[] drawOrder;
    private int drawCount;
    /**
     * Passability map at two pixels per tile, built by buildMinimap only when showMinimap is set
     * at load time.
     */
    private Image minimap;
    /**
     * centerOnHero acts only while this is set and clears it, so centring happens once each time
     * the flag is raised.
     */
    public boolean followHero = true;
    /**
     * When set, render sorts that layer by depth before drawing it and clears the flag;
     * sortFrontPending does the same for frontSprites.
     */
    public boolean sortBackPending;
    public boolean sortFrontPending;
    /**
     * Static and reset by each map header: false for one specific title, true otherwise; render
     * and loadMap both check it.
     */
    public static boolean showMinimap;

    /**
     * The actor list is bound to this map; no tile or sprite data exists until loadMap runs.
     */
    public GameMap(BattleScene screen) {
        this.actors = new ActorList(this);
        this.screen = screen;
    }

    /**
     * Releases images held by the tiles, the three sprite layers and the actors, but keeps the
     * arrays themselves, so reload can restore the images later without reading the map file
     * again.
     */
    public final void clear() {
        if (Config.debug) {
            System.out.println("PMap.clear()");
        }
        // Dropping the buffer makes the next createBuffer allocate a new image instead of reusing
        // this one.
        this.buffer = null;
        if (this.tiles != null) {
            for (int i = 0; i < this.layers; ++i) {
                for (int j = 0; j < this.rows; ++j) {
                    for (int k = 0; k < this.columns; ++k) {
                        // The tile grid is [layer][row][column]; j runs over rows and k over
                        // columns.
                        if (this.tiles[i][j][k] != null) {
                            this.tiles[i][j][k].image = null;
                        }
                    }
                }
            }
            // Sprites and actors are only released when a tile grid exists, that is after a map
            // has been loaded.
            for (int i = 0; i < this.backSprites.length; ++i) {
                this.backSprites[i].release();
            }
            for (int i = 0; i < this.midSprites.length; ++i) {
                this.midSprites[i].release();
            }
            for (int i = 0; i < this.frontSprites.length; ++i) {
                this.frontSprites[i].release();
            }
            for (Actor actor = this.actors.head; actor != null; actor = actor.next) {
                actor.release();
            }
        }
        // After the MapBase part is cleared, needsReload is set so that the next reload call
        // rebuilds all images released above.
        super.clear();
        this.needsReload = true;
    }

    /**
     * clear releases the images; then every map array is dropped, so after this call the map holds
     * no data until loadMap reads a new file.
     */
    public final void dispose() {
        this.clear();
        if (this.tiles != null) {
            for (int i = 0; i < this.tiles.length; ++i) {
                this.tiles[i] = null;
            }
            this.tiles = null;
            for (int i = 0; i < this.blocked.length; ++i) {
                this.blocked[i] = null;
            }
            this.blocked = null;
            this.warpSprites = null;
            this.backSprites = null;
            this.midSprites = null;
            this.frontSprites = null;
            this.warps = null;
            this.animations = null;
            for (int i = 0; i < this.imageKeys.length; ++i) {
                this.imageKeys[i] = null;
            }
            this.imageKeys = null;
        }
        // Nothing is left to reload: the next map comes from loadMap (a continued game calls
        // init, and so reload, before loadGame loads the saved map).
        this.needsReload = false;
    }

    /**
     * Restores every image released by clear: it reloads the tile sheets, slices them into tiles,
     * repaints the ring buffer and reloads sprite and actor images. Keys must be taken in the same
     * order that readHeader used (tile sheets, then image sprites of the back, mid and front
     * layers), or an image would get another image's key byte.
     */
    public final void reload() {
        // The cursor is reset even when no reload is needed, so a later pass always starts at the
        // first key byte.
        this.byteIndex = 0;
        if (!this.needsReload) {
            return;
        }
        if (Config.debug) {
            System.out.println("=================map reload=================");
        }
        Image[] images = new Image[this.imageNames.length];
        int[] imageColCounts = new int[this.imageNames.length];
        int totalColors = 0;
        for (int i = 0; i < images.length; ++i) {
            // Each sheet is cut into tileSize squares; colCount times rowCount is the number of
            // tiles the sheet contributes.
            images[i] = ResourceUtil.loadImage("/" + this.imageNames[i], this.imageKeys[0][this.byteIndex++]);
            int colCount = images[i].getWidth() / tileSize;
            int rowCount = images[i].getHeight() / tileSize;
            int total = colCount * rowCount;
            totalColors += total;
            // Cumulative tile counts: sheets of 64 and 32 tiles give [64, 96], so global tile
            // index 70 falls in the second sheet at local index 6.
            imageColCounts[i] = (i == 0 ? total : imageColCounts[i - 1] + total);
        }
        Image[] tileImages = new Image[totalColors];
        for (int i = 0; i < imageColCounts.length; ++i) {
            int tilesPerRow = images[i].getWidth() / tileSize;
            int firstIndex = (i == 0) ? 0 : imageColCounts[i - 1];
            for (int j = firstIndex; j < imageColCounts[i]; ++j) {
                // The local index goes left to right, then top to bottom: with 8 tiles per row,
                // local index 6 gives x = 96, y = 0, and local index 10 gives x = 32, y = 16.
                int x = (j - firstIndex) % tilesPerRow * tileSize;
                int y = (j - firstIndex) / tilesPerRow * tileSize;
                tileImages[j] = Image.createImage(images[i], x, y, tileSize, tileSize, 0);
            }
        }
        for (int i = 0; i < this.layers; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                for (int k = 0; k < this.columns; ++k) {
                    // A negative imageIndex marks a cell with no image; such tiles keep a null
                    // image.
                    if (this.tiles[i][j][k] != null && this.tiles[i][j][k].imageIndex >= 0) {
                        this.tiles[i][j][k].image = tileImages[this.tiles[i][j][k].imageIndex];
                    }
                }
            }
        }
        // The ring buffer is recreated and filled before updateVisibleRange below repaints the
        // visible tiles into it.
        this.createBuffer();
        // The slice array is only needed to hand images to tiles; each tile keeps its own
        // reference.
        for (int i = 0; i < totalColors; ++i) {
            tileImages[i] = null;
        }
        // Image sprites reload their picture with the next key byte; other sprite types reload
        // themselves through onReload.
        for (int i = 0; i < this.backSprites.length; ++i) {
            if (this.backSprites[i] instanceof ImageSprite) {
                ImageSprite sprite = (ImageSprite)this.backSprites[i];
                sprite.image = this.loadImage(sprite.imageName, this.imageKeys[0][this.byteIndex++]);
            }
            else {
                this.backSprites[i].onReload();
            }
        }
        for (int i = 0; i < this.midSprites.length; ++i) {
            if (this.midSprites[i] instanceof ImageSprite) {
                ImageSprite sprite = (ImageSprite)this.midSprites[i];
                sprite.image = this.loadImage(sprite.imageName, this.imageKeys[0][this.byteIndex++]);
            }
            else {
                this.midSprites[i].onReload();
            }
        }
        for (int i = 0; i < this.frontSprites.length; ++i) {
            if (this.frontSprites[i] instanceof ImageSprite) {
                ImageSprite sprite = (ImageSprite)this.frontSprites[i];
                sprite.image = this.loadImage(sprite.imageName, this.imageKeys[0][this.byteIndex++]);
            }
            else {
                this.frontSprites[i].onReload();
            }
        }
        // Actors do not take key bytes, so their position in the sequence does not shift the
        // cursor.
        for (Actor actor = this.actors.head; actor != null; actor = actor.next) {
            actor.onReload();
        }
        // Clamps the view and repaints the whole visible tile range into the new buffer.
        this.updateVisibleRange();
        this.needsReload = false;
    }

    /**
     * Replaces the current scene with the map resource named by name, adding ".map" if it is
     * missing, and advances loadTarget through 5..100 between phases. With skipActors the actor
     * and object records are skipped, the hero is not moved, and the view is neither centred nor
     * is setGameState called. fullLoad spawns objects of type 1 and fires type-1 triggers. mapX
     * and mapY are a tile position for the hero, used only when the actor records do not contain
     * the hero.
     */
    public final void loadMap(final String name, final int mapX, final int mapY, final boolean skipActors, final boolean fullLoad) {
        GameCore.loadProgress = 0;
        GameCore.loadTarget = 5;
        // The loading screen shows a fixed heading joined by "|" with one randomly chosen entry of
        // GameCore.tipTexts, split back into lines.
        GameCore.loadingLines = ResourceUtil.split("\u63d0\u793a|" + GameCore.tipTexts[ResourceUtil.randomBelow(GameCore.tipTexts.length)], "|");
        // Music is stopped and the effect reset before the old scene is torn down, so nothing from
        // the previous map continues during loading.
        this.screen.core.stopMusic();
        // Weather belongs to a map: the new map's data (a load event) names its own.
        this.screen.setEffect(0, 0, 0);
        this.screen.core.repaintCanvas();
        // Key bytes are consumed from the start again, in the order of the new file's images.
        this.byteIndex = 0;
        // For example "town" and "town.map" both open "/town.map", and mapName stores the suffixed
        // form used by save and addMapEntries.
        String mapFile = name.endsWith(".map") ? name : (name + ".map");
        this.mapName = mapFile;
        DataInputStream inputStream = ResourceUtil.openResource("/" + mapFile);
        ScriptRunner.releaseCache();
        GameCore.loadTarget = 10;
        this.screen.core.runLoadingFrames();
        // clear releases images and dispose (which runs clear again) drops the old arrays; the
        // actor list and the sprite and trigger vectors are emptied so nothing from the previous
        // map remains.
        this.clear();
        this.dispose();
        this.actors.clear();
        this.tempSprites.removeAllElements();
        this.interactiveSprites.removeAllElements();
        this.touchableSprites.removeAllElements();
        this.triggers.removeAllElements();
        this.actors.clear();
        // A fresh key array; every image load in readHeader and reload indexes into this single
        // row.
        this.imageKeys = new byte[1][512];
        try {
            this.readHeader(inputStream);
            GameCore.loadTarget = 68;
            this.screen.core.runLoadingFrames();
            boolean needHeroLoad;
            // needHeroLoad set to true here means the hero is not placed from mapX and mapY
            // further down.
            if (skipActors) {
                needHeroLoad = true;
                // Skip the actor records (14 bytes each) and the object records
                inputStream.skip(inputStream.readInt() * 14);
                skipObjects(inputStream);
            }
            else {
                // readActors returns true when one record had the hero's id; in that case the hero
                // already took that record's position.
                needHeroLoad = this.readActors(inputStream);
                this.readObjects(inputStream, fullLoad);
            }
            // Entries registered for this map are added to the actor list before the onReload pass
            // below, so they get their images too.
            this.addMapEntries();
            // Actors carried over from the last map (the party, boxes) were released by clear
            // above; their images come back here.
            for (Actor actor = this.actors.head; actor != null; actor = actor.next) {
                actor.onReload();
            }
            GameCore.loadTarget = 75;
            this.screen.core.runLoadingFrames();
            // The warp count is a signed byte, so the file can describe at most 127 warp zones.
            final int warpCount = inputStream.readByte();
            this.warps = new WarpZone[warpCount];
            this.warpSprites = new Sprite[warpCount];
            for (int i = 0; i < warpCount; ++i) {
                this.warps[i] = new WarpZone();
                this.warps[i].target = inputStream.readUTF();
                this.warps[i].width = inputStream.readShort();
                final WarpZone warpZone = this.warps[i];
                // A stored width or height of 0 becomes 16, so a zone is never empty; its height
                // is checked the same way below.
                if (warpZone.width == 0) {
                    warpZone.width = 16;
                }
                this.warps[i].x = inputStream.readShort();
                this.warps[i].height = inputStream.readShort();
                if (warpZone.height == 0) {
                    warpZone.height = 16;
                }
                this.warps[i].y = inputStream.readShort();
                this.warps[i].targetX = inputStream.readInt();
                this.warps[i].targetY = inputStream.readInt();
                final MovingSprite warpSprite = new MovingSprite();
                // The marker sits at the zone centre: a zone at x = 32 with width 48 puts it at x
                // = 56.
                warpSprite.posX = this.warps[i].x + (this.warps[i].width >> 1);
                warpSprite.posY = this.warps[i].y + (this.warps[i].height >> 1);
                warpSprite.image = new ImageRef("/" + Config.warpImage);
                warpSprite.frames = warpSprite.image.sheet.frames;
                warpSprite.frame = 0;
                this.warpSprites[i] = warpSprite;
            }
            GameCore.loadTarget = 80;
            this.screen.core.runLoadingFrames();
            this.readAnimations(inputStream);
            inputStream.close();
            // Places the hero at the centre of tile (mapX, mapY): with tileSize 16, tile column 3
            // gives x = 3 * 16 + 8 = 56.
            if (!needHeroLoad) {
                this.screen.setHeroPosition(mapX * tileSize + tileSize / 2, mapY * tileSize + tileSize / 2);
            }
            this.screen.hideHud();
            // drawDepth needs one slot per actor and per mid-layer sprite, and the order must be
            // rebuilt because both sets changed.
            this.drawOrder = new Sprite[this.actors.size + this.midSprites.length];
            this.orderDirty = true;
            GameCore.loadTarget = 85;
            this.screen.core.runLoadingFrames();
            // clear dropped the buffer, so the first load of a map creates it here;
            // updateVisibleRange below paints into it.
            if (this.buffer == null) {
                this.createBuffer();
            }
            // Centring runs only when actor records were read, because with skipActors the hero
            // keeps its current position and the view stays where it is.
            if (!skipActors) {
                this.followHero = true;
                this.centerOnHero();
            }
            GameCore.loadTarget = 90;
            this.screen.core.runLoadingFrames();
            this.updateVisibleRange();
            // The two calls differ only in their flags, chosen by whether this screen is already
            // the core's current state.
            if (!skipActors) {
                if (this.screen.equals(this.screen.core.currentState)) {
                    this.screen.core.setGameState(this.screen, 0, false, false, true);
                }
                else {
                    this.screen.core.setGameState(this.screen, 0, true, true, true);
                }
            }
            if (fullLoad) {
                // Fired after the view, actors and warps are in place, so type-1 triggers see the
                // finished map.
                this.fireTriggers();
            }
            GameCore.loadTarget = 100;
            this.screen.core.runLoadingFrames();
        }
        catch (IOException ex) {}
        // A non-empty title is queued as a message, so it appears once the map is shown.
        if (this.title != null && !this.title.equals("")) {
            Globals.messageQueue.addElement(new Message(this.title, true));
        }
        if (showMinimap) {
            // The minimap is built from the blocked grid just read; it is not rebuilt when the
            // grid changes later.
            this.buildMinimap();
        }
        this.needsReload = false;
    }

    /**
     * Only type-1 triggers fire here; other types are left to other code.
     */
    private void fireTriggers() {
        for (int i = 0; i < this.triggers.size(); ++i) {
            final Trigger trigger = (Trigger)this.triggers.elementAt(i);
            if (trigger.type == 1) {
                trigger.fire(this.screen);
            }
        }
    }

    /**
     * Adds every entry of InputKeys.boxEntries whose mapName is a prefix of this map's name as an
     * actor, centred on its tile. Because the test is a prefix, an entry for "town" also matches
     * "town2.map".
     */
    private void addMapEntries() {
        MapEntry[] entries = InputKeys.boxEntries;
        Vector vector = new Vector(8, 8);
        for (int i = 0; i < entries.length; ++i) {
            if (this.mapName.startsWith(entries[i].mapName)) {
                vector.addElement(entries[i]);
            }
        }
        for (int i = 0; i < vector.size(); ++i) {
            MapEntry entry = (MapEntry)vector.elementAt(i);
            entry.setPosition(entry.tileX * tileSize + (tileSize >> 1), entry.tileY * tileSize + (tileSize >> 1));
            this.actors.add(entry);
        }
        vector.removeAllElements();
    }

    /**
     * Reads the overlay images: a signed count byte, then per image a resource name, a start
     * position, the step intervals for x and y and the behind flag. The background colour int
     * follows the list.
     */
    private void readAnimations(final DataInputStream dataInputStream) throws IOException {
        final int count = dataInputStream.readByte();
        this.animations = new Animation[count];
        for (int i = 0; i < count; ++i) {
            this.animations[i] = new Animation(this);
            this.animations[i].name = dataInputStream.readUTF();
            this.animations[i].image = ResourceUtil.loadImage("/" + this.animations[i].name);
            this.animations[i].x = dataInputStream.readShort();
            this.animations[i].y = dataInputStream.readShort();
            this.animations[i].stepXInterval = dataInputStream.readByte();
            this.animations[i].stepYInterval = dataInputStream.readByte();
            this.animations[i].behind = dataInputStream.readBoolean();
        }
        // The background colour is the last value of the map file and is read only after the
        // animation records.
        this.bgColor = dataInputStream.readInt();
    }

    /**
     * Must consume exactly the same bytes as readObjects: four shorts and a byte make the 9
     * skipped bytes, then a boolean, a string, 2 bytes for the short and the final boolean.
     */
    private static void skipObjects(final DataInputStream inputStream) throws IOException {
        final int count = inputStream.readInt();
        for (int i = 0; i < count; ++i) {
            inputStream.skip(9L);
            inputStream.readBoolean();
            inputStream.readUTF();
            inputStream.skip(2L);
            inputStream.readBoolean();
        }
    }

    /**
     * Each record is four shorts, a type byte, a flag, a resource name, a short parameter and a
     * second flag; skipObjects must stay in step with this layout.
     */
    private void readObjects(final DataInputStream inputStream, final boolean fullLoad) throws IOException {
        final int count = inputStream.readInt();
        for (int i = 0; i < count; ++i) {
            short tileX = inputStream.readShort();
            short tileY = inputStream.readShort();
            short width = inputStream.readShort();
            short height = inputStream.readShort();
            byte objectType = inputStream.readByte();
            final boolean objectFlag = inputStream.readBoolean();
            final String resourcePath = "/" + inputStream.readUTF();
            final short objectParam = inputStream.readShort();
            boolean extraFlag = inputStream.readBoolean();
            // Objects of type 1 are only spawned on a full load; all other types are spawned on
            // every load that reads objects.
            if (fullLoad || objectType != 1) {
                SpawnManager.spawnObject(this, tileX, tileY, width, height, objectType, objectFlag, resourcePath, objectParam, extraFlag);
            }
        }
    }

    /**
     * Reads actor records (position ints, id, direction byte, state byte); the record whose id
     * matches the hero moves the existing hero, and every other record creates a new actor on this
     * map. Returns whether the hero was among them.
     */
    private boolean readActors(final DataInputStream inputStream) throws IOException {
        boolean heroLoaded = false;
        this.screen.setActors(this.actors);
        final int count = inputStream.readInt();
        for (int i = 0; i < count; ++i) {
            int posX = inputStream.readInt();
            int posY = inputStream.readInt();
            int actorId = inputStream.readInt();
            byte direction = inputStream.readByte();
            byte state = inputStream.readByte();
            Actor actor = null;
            // The hero is matched by id and reused rather than added as a new actor, so it keeps
            // its own state across maps.
            if (actorId == this.screen.hero().id) {
                actor = this.screen.hero();
                BattleScene screen = this.screen;
                screen.setHeroPosition(posX, posY);
                heroLoaded = true;
                if (Config.debug) {
                    System.out.println("hero load at " + posX + " " + posY);
                }
            }
            else {
                actor = new Actor(actorId, this.screen.hero(), this.screen.actor, this);
                this.actors.add(actor);
            }
            actor.setPosition(posX, posY);
            actor.setDirection(direction);
            actor.setState(state);
        }
        return heroLoaded;
    }

    /**
     * Reads the first part of the map file in a fixed order: tile sheet names, title, tile size,
     * grid size and layer count, tile indices, per-tile transform flags, passability, an optional
     * grid section, then the back, mid and front sprite layers. Tile sheets and image sprites each
     * take one key byte, in that order.
     */
    private void readHeader(final DataInputStream dataInputStream) throws IOException {
        final int imageCount = dataInputStream.readByte();
        this.imageNames = new String[imageCount];
        for (int i = 0; i < this.imageNames.length; ++i) {
            this.imageNames[i] = dataInputStream.readUTF();
        }
        this.title = dataInputStream.readUTF();
        // This one title turns the minimap off; every other title turns it on.
        if (this.title.equals("\u53e4\u6218\u573a")) {
            showMinimap = false;
        }
        else {
            showMinimap = true;
        }
        final int tileWidth = dataInputStream.readInt();
        final int tileHeight = dataInputStream.readInt();
        tileSize = tileWidth;
        tileSize = tileHeight;
        final Image[] images = new Image[this.imageNames.length];
        final int[] tileCounts = new int[this.imageNames.length];
        int totalTiles = 0;
        // tileCounts holds running totals, exactly as imageColCounts does in reload; a tile index
        // read from the file is a position in the concatenation of all sheets.
        for (int j = 0; j < images.length; ++j) {
            images[j] = ResourceUtil.loadImage("/" + this.imageNames[j], this.imageKeys[0][this.byteIndex++]);
            totalTiles += images[j].getWidth() / tileWidth * (images[j].getHeight() / tileHeight);
            tileCounts[j] = totalTiles;
        }
        this.columns = dataInputStream.readInt();
        this.rows = dataInputStream.readInt();
        this.layers = dataInputStream.readByte();
        this.pixelWidth = this.columns * tileSize;
        this.pixelHeight = this.rows * tileSize;
        this.viewWidth = GameConstants.screenWidth;
        this.viewHeight = GameConstants.screenHeight;
        GameCore.loadTarget = 20;
        this.screen.core.runLoadingFrames();
        // Allocated [layer][row][column], while the loops below read the file column by column
        // within each layer.
        this.tiles = new Tile[this.layers][this.rows][this.columns];
        final Image[] tileImages = new Image[totalTiles];
        int tileIndex = 0;
        for (int k = 0; k < tileCounts.length; ++k) {
            final int tilesPerRow = images[k].getWidth() / tileSize;
            final int firstIndex = (k == 0) ? 0 : tileCounts[k - 1];
            for (int l = firstIndex; l < tileCounts[k]; ++l) {
                final int x = (l - firstIndex) % tilesPerRow * tileSize;
                final int y = (l - firstIndex) / tilesPerRow * tileSize;
                tileImages[l] = Image.createImage(images[k], x, y, tileSize, tileSize, 0);
            }
        }
        GameCore.loadTarget = 30;
        this.screen.core.runLoadingFrames();
        // The file stores each layer column-major: for a 2-column by 3-row map, the order is (col
        // 0, rows 0..2), then (col 1, rows 0..2).
        for (int layer = 0; layer < this.layers; ++layer) {
            for (int col = 0; col < this.columns; ++col) {
                for (int row = 0; row < this.rows; ++row) {
                    tileIndex = dataInputStream.readInt();
                    // A negative index leaves the cell null, which renderTiles treats as empty
                    // (background colour on layer 0, nothing on higher layers).
                    if (tileIndex >= 0) {
                        this.tiles[layer][row][col] = new Tile(tileImages[tileIndex], tileIndex);
                    }
                }
            }
        }
        for (int i = 0; i < totalTiles; ++i) {
            tileImages[i] = null;
        }
        // One flag byte exists for every cell, including empty ones, so the byte must be read even
        // when no tile takes it.
        for (int layer = 0; layer < this.layers; ++layer) {
            for (int col = 0; col < this.columns; ++col) {
                for (int row = 0; row < this.rows; ++row) {
                    final byte flags = dataInputStream.readByte();
                    if (this.tiles[layer][row][col] != null) {
                        this.tiles[layer][row][col].setTransform(flags);
                    }
                }
            }
        }
        // The passability grid is read in the same column-major order and stored [row][column].
        this.blocked = new byte[this.rows][this.columns];
        for (int col = 0; col < this.columns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
                // A true value in the file means passable and is stored as 0; false is stored as
                // 1, which canEnter, isWalkable and the minimap treat as blocked.
                this.blocked[row][col] = (byte)((!dataInputStream.readBoolean()) ? 1 : 0);
            }
        }
        GameCore.loadTarget = 40;
        this.screen.core.runLoadingFrames();
        // The grid section is optional; each entry is also passed to addTileTrigger as it is read.
        if (dataInputStream.readBoolean()) {
            final int gridCount = dataInputStream.readInt();
            // The grid rows are kept as [x, y, value] on the screen, replacing any grid from the
            // previous map.
            this.screen.tileGrid = null;
            this.screen.tileGrid = new int[gridCount][3];
            for (int i = 0; i < gridCount; ++i) {
                final int gridX = dataInputStream.readInt();
                final int gridY = dataInputStream.readInt();
                final int gridValue = dataInputStream.readInt();
                this.screen.tileGrid[i][0] = gridX;
                this.screen.tileGrid[i][1] = gridY;
                this.screen.tileGrid[i][2] = gridValue;
                SpawnManager.addTileTrigger(this.screen, gridX, gridY, gridValue);
            }
        }
        GameCore.loadTarget = 45;
        this.screen.core.runLoadingFrames();
        // Each sprite record starts with a moving flag: moving sprites read an animation id and a
        // resource name, image sprites read a kind byte and an image name. Both then read four
        // ints for position and size, a short that is discarded and a short depth offset.
        final int backCount = dataInputStream.readInt();
        this.backSprites = new Sprite[backCount];
        for (int i = 0; i < backCount; ++i) {
            boolean isMoving = dataInputStream.readBoolean();
            Sprite sprite = null;
            if (isMoving) {
                final int animId = dataInputStream.readInt();
                final String resName = dataInputStream.readUTF();
                sprite = new MovingSprite();
                ((MovingSprite)sprite).load(resName, animId);
                // Only back- and mid-layer moving sprites are put on the interactive and touchable
                // lists; front-layer ones are not.
                if (((MovingSprite)sprite).image.isInteractive(animId)) {
                    this.interactiveSprites.addElement(sprite);
                }
                if (((MovingSprite)sprite).image.isTouchable(animId)) {
                    this.touchableSprites.addElement(sprite);
                }
            }
            else {
                // Image sprites take the next key byte, so reload must visit the layers and
                // sprites in this same order.
                final ImageSprite imageSprite = new ImageSprite();
                imageSprite.kind = dataInputStream.readByte();
                imageSprite.imageName = dataInputStream.readUTF();
                imageSprite.image = this.loadImage(imageSprite.imageName, this.imageKeys[0][this.byteIndex++]);
                sprite = imageSprite;
            }
            // The id is the sprite's index within its own layer, so ids repeat across layers.
            sprite.id = i;
            sprite.posX = dataInputStream.readInt();
            sprite.posY = dataInputStream.readInt();
            sprite.width = dataInputStream.readInt();
            sprite.height = dataInputStream.readInt();
            // This short is read only to keep the stream aligned with the record layout.
            dataInputStream.readShort();
            sprite.depthOffset = dataInputStream.readShort();
            this.backSprites[i] = sprite;
        }
        GameCore.loadTarget = 53;
        this.screen.core.runLoadingFrames();
        final int midCount = dataInputStream.readInt();
        this.midSprites = new Sprite[midCount];
        for (int i = 0; i < midCount; ++i) {
            final boolean isMoving = dataInputStream.readBoolean();
            Sprite sprite = null;
            if (isMoving) {
                final int animId = dataInputStream.readInt();
                final String resName = dataInputStream.readUTF();
                sprite = new MovingSprite();
                ((MovingSprite)sprite).load(resName, animId);
                if (((MovingSprite)sprite).image.isInteractive(animId)) {
                    this.interactiveSprites.addElement(sprite);
                }
                if (((MovingSprite)sprite).image.isTouchable(animId)) {
                    this.touchableSprites.addElement(sprite);
                }
            }
            else {
                final ImageSprite imageSprite = new ImageSprite();
                imageSprite.kind = dataInputStream.readByte();
                imageSprite.imageName = dataInputStream.readUTF();
                imageSprite.image = this.loadImage(imageSprite.imageName, this.imageKeys[0][this.byteIndex++]);
                sprite = imageSprite;
            }
            sprite.id = i;
            sprite.posX = dataInputStream.readInt();
            sprite.posY = dataInputStream.readInt();
            sprite.width = dataInputStream.readInt();
            sprite.height = dataInputStream.readInt();
            dataInputStream.readShort();
            sprite.depthOffset = dataInputStream.readShort();
            this.midSprites[i] = sprite;
        }
        GameCore.loadTarget = 61;
        this.screen.core.runLoadingFrames();
        // Same record layout as the back and mid layers.
        final int frontCount = dataInputStream.readInt();
        this.frontSprites = new Sprite[frontCount];
        for (int i = 0; i < frontCount; ++i) {
            final boolean isMoving = dataInputStream.readBoolean();
            Sprite sprite = null;
            if (isMoving) {
                final int animId = dataInputStream.readInt();
                final String resName = dataInputStream.readUTF();
                sprite = new MovingSprite();
                ((MovingSprite)sprite).load(resName, animId);
            }
            else {
                sprite = new ImageSprite();
                ((ImageSprite)sprite).kind = dataInputStream.readByte();
                ((ImageSprite)sprite).imageName = dataInputStream.readUTF();
                ((ImageSprite)sprite).image = this.loadImage(((ImageSprite)sprite).imageName, this.imageKeys[0][this.byteIndex++]);
            }
            sprite.id = i;
            sprite.posX = dataInputStream.readInt();
            sprite.posY = dataInputStream.readInt();
            sprite.width = dataInputStream.readInt();
            sprite.height = dataInputStream.readInt();
            dataInputStream.readShort();
            sprite.depthOffset = dataInputStream.readShort();
            this.frontSprites[i] = sprite;
        }
    }

    /**
     * Exchange sort into ascending depth, so lower-depth sprites come first and are drawn
     * underneath; it works in place on the given array.
     */
    private static void sortByDepth(final Sprite[] array) {
        for (int i = 0; i < array.length; ++i) {
            for (int j = i + 1; j < array.length; ++j) {
                final Sprite first = array[i];
                final Sprite second = array[j];
                if (first.depth() > second.depth()) {
                    array[i] = second;
                    array[j] = first;
                }
            }
        }
    }

    /**
     * Appends the given sprites to layer 0 (back), 1 (mid) or 2 (front) and re-sorts that layer by
     * depth; layer must be one of these three. Changing the mid layer also resizes drawOrder and
     * marks the depth order dirty, since drawDepth merges mid sprites with actors.
     */
    public final void insertSprites(final Sprite[] array, final int layer) {
        Sprite[] current = null;
        switch (layer) {
            case 0: {
                current = this.backSprites;
                break;
            }
            case 1: {
                current = this.midSprites;
                System.out.println(new StringBuffer().append("before insert ").append(this.midSprites.length).toString());
                break;
            }
            case 2: {
                current = this.frontSprites;
                break;
            }
        }
        // The layer's array is replaced by a new, larger one instead of being grown in place.
        final Vector vector = new Vector(current.length + array.length);
        for (int i = 0; i < current.length; ++i) {
            vector.addElement(current[i]);
        }
        for (int j = 0; j < array.length; ++j) {
            vector.addElement(array[j]);
        }
        final Sprite[] merged = new Sprite[vector.size()];
        vector.copyInto(merged);
        switch (layer) {
            case 0: {
                this.backSprites = merged;
                break;
            }
            case 1: {
                this.midSprites = merged;
                System.out.println(new StringBuffer().append("after insert ").append(this.midSprites.length).toString());
                this.drawOrder = new Sprite[this.actors.size + this.midSprites.length];
                this.orderDirty = true;
                break;
            }
            case 2: {
                this.frontSprites = merged;
                break;
            }
        }
        // Sorting the array after it was stored is enough, because the field refers to this same
        // array object.
        sortByDepth(merged);
    }

    /**
     * Appends one sprite to the given layer (0 back, 1 mid, 2 front) in the same way as
     * insertSprites.
     */
    public final void addSprite(final Sprite sprite, final int layer) {
        Sprite[] array = null;
        switch (layer) {
            case 0: {
                array = this.backSprites;
                break;
            }
            case 1: {
                array = this.midSprites;
                break;
            }
            case 2: {
                array = this.frontSprites;
                break;
            }
        }
        final Vector vector = new Vector(array.length + 1);
        for (int i = 0; i < array.length; ++i) {
            vector.addElement(array[i]);
        }
        vector.addElement(sprite);
        final Sprite[] result = new Sprite[vector.size()];
        vector.copyInto(result);
        switch (layer) {
            case 0: {
                this.backSprites = result;
                break;
            }
            case 1: {
                this.midSprites = result;
                this.drawOrder = new Sprite[this.actors.size + this.midSprites.length];
                this.orderDirty = true;
                break;
            }
            case 2: {
                this.frontSprites = result;
                break;
            }
        }
        sortByDepth(result);
    }

    /**
     * Removes from the given layer every sprite that equals one in array, releases each removed
     * sprite, and stores the rest re-sorted by depth.
     */
    public final void removeSprites(final Sprite[] array, final int layer) {
        Sprite[] current = null;
        switch (layer) {
            case 0: {
                current = this.backSprites;
                break;
            }
            case 1: {
                current = this.midSprites;
                break;
            }
            case 2: {
                current = this.frontSprites;
                break;
            }
        }
        final Vector vector = new Vector(current.length - 1);
        for (int i = 0; i < current.length; ++i) {
            final Sprite sprite = current[i];
            boolean found = false;
            for (int j = 0; j < array.length; ++j) {
                // Matching uses equals, so a sprite is removed if it equals any element of array.
                if (sprite.equals(array[j])) {
                    found = true;
                    break;
                }
            }
            if (found) {
                sprite.release();
            }
            else {
                vector.addElement(sprite);
            }
        }
        final Sprite[] remaining = new Sprite[vector.size()];
        vector.copyInto(remaining);
        switch (layer) {
            case 0: {
                this.backSprites = remaining;
                break;
            }
            case 1: {
                this.midSprites = remaining;
                this.drawOrder = new Sprite[this.actors.size + this.midSprites.length];
                this.orderDirty = true;
                break;
            }
            case 2: {
                this.frontSprites = remaining;
                break;
            }
        }
        sortByDepth(remaining);
    }

    /**
     * Removes every mid-layer sprite equal to the given one, releases the given sprite, re-sorts
     * the rest and marks the depth order dirty.
     */
    public final void removeSprite(final Sprite sprite, final int layer) {
        Sprite[] array = null;
        array = this.midSprites;
        final Vector vector = new Vector(array.length - 1);
        for (int i = 0; i < array.length; ++i) {
            final Sprite other = array[i];
            if (!other.equals(sprite)) {
                vector.addElement(other);
            }
        }
        // The argument itself is released, whether or not an equal sprite was found in the layer.
        sprite.release();
        final Sprite[] remaining = new Sprite[vector.size()];
        vector.copyInto(remaining);
        this.midSprites = remaining;
        this.drawOrder = new Sprite[this.actors.size + this.midSprites.length];
        this.orderDirty = true;
        sortByDepth(remaining);
    }

    /**
     * Copies the view window out of the ring buffer, splitting it where the window wraps past the
     * buffer's right or bottom edge. With bufferWidth 256, viewWidth 240 and viewX 112: srcX = 112
     * and endX = 352 mod 256 = 96, so buffer columns 112..255 go to screen x 0..143 and 0..95 go
     * to 144..239.
     */
    private void drawTiles(final Graphics graphics) {
        final int bufferWidth = this.bufferWidth;
        final int bufferHeight = this.bufferHeight;
        final int srcX = this.viewX % bufferWidth;
        final int srcY = this.viewY % bufferHeight;
        final int endX = (this.viewX + this.viewWidth) % bufferWidth;
        final int endY = (this.viewY + this.viewHeight) % bufferHeight;
        // The window fits without wrapping on an axis when its wrapped end is not before its
        // wrapped start on that axis.
        final boolean fitsX = srcX <= endX;
        final boolean fitsY = srcY <= endY;
        if (fitsX && fitsY) {
            this.drawTilePart(graphics, srcX, srcY, this.viewWidth, this.viewHeight, 0, 0);
        }
        else if (fitsY) {
            this.drawTilePart(graphics, srcX, srcY, bufferWidth - srcX, this.viewHeight, 0, 0);
            this.drawTilePart(graphics, 0, srcY, endX, this.viewHeight, bufferWidth - srcX, 0);
        }
        else if (fitsX) {
            this.drawTilePart(graphics, srcX, srcY, this.viewWidth, bufferHeight - srcY, 0, 0);
            this.drawTilePart(graphics, srcX, 0, this.viewWidth, endY, 0, bufferHeight - srcY);
        }
        else {
            this.drawTilePart(graphics, srcX, srcY, bufferWidth - srcX, bufferHeight - srcY, 0, 0);
            this.drawTilePart(graphics, 0, srcY, endX, bufferHeight - srcY, bufferWidth - srcX, 0);
            this.drawTilePart(graphics, srcX, 0, bufferWidth - srcX, endY, 0, bufferHeight - srcY);
            // With both axes wrapping, the four corners of the buffer become the four quarters of
            // the screen.
            this.drawTilePart(graphics, 0, 0, endX, endY, bufferWidth - srcX, bufferHeight - srcY);
        }
    }

    /**
     * Draws the buffer region starting at (srcX, srcY), width by height, at (destX, destY). It
     * intersects the clip with the destination rectangle, draws the whole buffer offset so that
     * srcX lands on destX, and then restores the caller's clip.
     */
    private final void drawTilePart(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(this.buffer, destX - srcX, destY - srcY, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Records the new view position and flags it for render; when scrolling is disabled the
     * request is ignored.
     */
    private void setViewPosition(final int x, final int y) {
        if (this.scrollEnabled) {
            this.viewX = x;
            this.viewY = y;
            this.viewChanged = true;
        }
    }

    /**
     * Sizes the ring buffer to hold every tile that can be partly visible. A view that is an exact
     * number of tiles gets one extra tile (240 becomes 256 with tileSize 16); otherwise the size
     * is rounded down to whole tiles plus two tiles (180 becomes 176 + 32 = 208). The buffer image
     * is reused if present and always filled with black.
     */
    private final void createBuffer() {
        this.bufferWidth = this.viewWidth;
        this.bufferHeight = this.viewHeight;
        if (this.viewWidth % tileSize != 0) {
            this.bufferWidth = this.viewWidth / tileSize * tileSize + (tileSize << 1);
        }
        else {
            this.bufferWidth += tileSize;
        }
        if (this.viewHeight % tileSize != 0) {
            this.bufferHeight = this.viewHeight / tileSize * tileSize + (tileSize << 1);
        }
        else {
            this.bufferHeight += tileSize;
        }
        if (this.buffer == null) {
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
        }
        // The ARGB value 0xFF000000 has zero colour bits, so the buffer starts black.
        this.bufferGraphics.setColor(-16777216);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
    }

    /**
     * Clamps the view inside the map and repaints the whole visible tile range into the buffer;
     * used after a load or reload, when the buffer holds nothing valid.
     */
    private final void updateVisibleRange() {
        if (this.viewX > this.pixelWidth - this.viewWidth) {
            this.viewX = this.pixelWidth - this.viewWidth;
        }
        if (this.viewY > this.pixelHeight - this.viewHeight) {
            this.viewY = this.pixelHeight - this.viewHeight;
        }
        if (this.viewX < 0) {
            this.viewX = 0;
        }
        if (this.viewY < 0) {
            this.viewY = 0;
        }
        this.startCol = this.viewX / tileSize;
        this.startRow = this.viewY / tileSize;
        // The end column is inclusive: viewX 112 and viewWidth 240 give columns 7..22, sixteen
        // columns, which matches a 256-pixel buffer.
        this.endCol = (this.viewX + this.viewWidth) / tileSize;
        this.endRow = (this.viewY + this.viewHeight) / tileSize;
        this.renderTiles(this.startCol, this.startRow, this.endCol, this.endRow);
    }

    /**
     * Paints the inclusive tile range into the ring buffer layer by layer; columns and rows past
     * the map edge are skipped.
     */
    private final void renderTiles(final int fromCol, final int fromRow, final int toCol, final int toRow) {
        final int bufferCols = this.bufferWidth / tileSize;
        final int bufferRows = this.bufferHeight / tileSize;
        for (int i = 0; i < this.layers; ++i) {
            for (int j = fromRow; j <= toRow; ++j) {
                if (j < this.rows) {
                    for (int k = fromCol; k <= toCol; ++k) {
                        if (k < this.columns) {
                            // Each tile lands at its index modulo the buffer size: with 16 buffer
                            // columns, map column 22 goes to buffer column 6, replacing column 6
                            // once that has scrolled out of view.
                            final int x = k % bufferCols * tileSize;
                            final int y = j % bufferRows * tileSize;
                            if (this.tiles[i][j][k] != null) {
                                this.tiles[i][j][k].draw(this.bufferGraphics, x, y);
                                if (Config.showBlocked && this.blocked[j][k] != 0) {
                                    this.bufferGraphics.setColor(16711680);
                                    this.bufferGraphics.fillRect(x, y, tileSize, tileSize);
                                }
                            }
                            else if (i == 0) {
                                this.bufferGraphics.setColor(this.bgColor);
                                this.bufferGraphics.fillRect(x, y, tileSize, tileSize);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one frame in back-to-front order: background colour, behind animations, tiles, back
     * sprites, warp markers, mid sprites merged with actors, front sprites, the other animations
     * and the minimap. x and y are not read; sprites and actors are drawn with viewX and viewY.
     */
    public final void render(final Graphics graphics, final int x, final int y, final boolean drawActors) {
        graphics.setColor(this.bgColor);
        graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        if (this.simpleRender) {
            Actor actor = this.actors.head;
            while (actor != null) {
                if (actor.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                    actor.draw(graphics, this.viewX, this.viewY);
                }
                actor = actor.next;
            }
        }
        else {
            // Overlay images marked as behind are drawn before the tiles and are covered by any
            // opaque tile pixels.
            this.drawAnimations(graphics, true);
            if (this.viewChanged) {
                if (this.viewX > this.pixelWidth - this.viewWidth) {
                    this.viewX = this.pixelWidth - this.viewWidth;
                }
                if (this.viewY > this.pixelHeight - this.viewHeight) {
                    this.viewY = this.pixelHeight - this.viewHeight;
                }
                if (this.viewX < 0) {
                    this.viewX = 0;
                }
                if (this.viewY < 0) {
                    this.viewY = 0;
                }
                final int newStartCol = this.viewX / tileSize;
                final int newStartRow = this.viewY / tileSize;
                final int newEndCol = (this.viewX + this.viewWidth) / tileSize;
                final int newEndRow = (this.viewY + this.viewHeight) / tileSize;
                // Only render the columns and rows that scrolled into view
                if (newStartCol != this.startCol || newEndCol != this.endCol) {
                    if (newEndCol > this.endCol) {
                        this.renderTiles(this.endCol + 1, newStartRow, newEndCol, newEndRow);
                    }
                    else if (newStartCol < this.startCol) {
                        this.renderTiles(newStartCol, newStartRow, this.startCol - 1, newEndRow);
                    }
                    this.startCol = newStartCol;
                    this.endCol = newEndCol;
                }
                // Rows are handled after the columns using the new column range, so a diagonal
                // move repaints both the new column band and the new row band.
                if (newStartRow != this.startRow || newEndRow != this.endRow) {
                    if (newEndRow > this.endRow) {
                        this.renderTiles(newStartCol, this.endRow + 1, newEndCol, newEndRow);
                    }
                    else if (newStartRow < this.startRow) {
                        this.renderTiles(newStartCol, newStartRow, newEndCol, this.startRow - 1);
                    }
                    this.startRow = newStartRow;
                    this.endRow = newEndRow;
                }
                this.drawTiles(graphics);
                this.viewChanged = false;
            }
            else {
                this.drawTiles(graphics);
            }
            // The back layer is re-sorted only when requested, so sprites whose depth changes keep
            // their old order until then.
            if (this.sortBackPending) {
                sortByDepthSwap(this.backSprites);
                this.sortBackPending = false;
            }
            this.drawSprites(this.backSprites, graphics, this.viewX, this.viewY);
            this.drawSprites(this.warpSprites, graphics, this.viewX, this.viewY);
            // The merged order of actors and mid sprites is cached in drawOrder; invalidateOrder
            // or a mid-layer change forces a re-sort.
            this.drawDepth(graphics, this.actors, this.midSprites, this.viewX, this.viewY, drawActors);
            if (this.sortFrontPending) {
                sortByDepthSwap(this.frontSprites);
                this.sortFrontPending = false;
            }
            this.drawSprites(this.frontSprites, graphics, this.viewX, this.viewY);
            this.drawAnimations(graphics, false);
            // The minimap is drawn only while it is enabled for this map and the screen's HUD is
            // not hidden.
            if (showMinimap && !this.screen.hudHidden) {
                // The anchor value 24 is TOP | RIGHT, so the minimap's right edge touches the
                // screen's right edge at minimapY.
                graphics.drawImage(this.minimap, GameConstants.screenWidth, GameConstants.minimapY, 24);
                for (Actor actor2 = this.actors.head; actor2 != null; actor2 = actor2.next) {
                    if (actor2.visible) {
                        if (actor2.team == 2) {
                            graphics.setColor(65280);
                        }
                        else if (actor2.team == 3) {
                            graphics.setColor(16711680);
                        }
                        // Each tile is 2×2 on the minimap, so an actor at posX 100 with tileSize
                        // 16 is in column 6 and its 4×4 dot starts 6 * 2 - 2 = 10 pixels from the
                        // minimap's left edge, centred on that cell.
                        graphics.fillRect(GameConstants.minimapRight - this.minimap.getWidth() + ((actor2.posX / tileSize << 1) - 2), GameConstants.minimapY + ((actor2.posY / tileSize << 1) - 2), 4, 4);
                    }
                }
                graphics.setColor(16776960);
                for (int i = 0; i < this.warps.length; ++i) {
                    graphics.fillRect(GameConstants.screenWidth - this.minimap.getWidth() + ((this.warps[i].x / tileSize << 1) - 2), GameConstants.minimapY + ((this.warps[i].y / tileSize << 1) - 2), 4, 4);
                }
                graphics.setColor(255);
                graphics.fillRect(GameConstants.screenWidth - this.minimap.getWidth() + ((this.screen.hero().posX / tileSize << 1) - 2), GameConstants.minimapY + ((this.screen.hero().posY / tileSize << 1) - 2), 4, 4);
                // After 50 idle frames a ring of radius 10 appears around the hero dot and shrinks
                // by one per frame; it is drawn at radii 10 down to 3, eight frames in all, and
                // hides when the radius reaches 2.
                if (this.blinkOn) {
                    --this.blinkRadius;
                    if (this.blinkRadius == 2) {
                        this.blinkOn = false;
                        this.blinkTimer = 0;
                    }
                }
                else {
                    ++this.blinkTimer;
                    if (this.blinkTimer >= 50) {
                        this.blinkTimer = 0;
                        this.blinkOn = true;
                        this.blinkRadius = 10;
                    }
                }
                if (this.blinkOn) {
                    graphics.setColor(16777215);
                    graphics.drawArc(GameConstants.screenWidth - this.minimap.getWidth() + ((this.screen.hero().posX / tileSize << 1) - this.blinkRadius - 1), GameConstants.minimapY + ((this.screen.hero().posY / tileSize << 1) - this.blinkRadius - 1), 2 * this.blinkRadius, 2 * this.blinkRadius, 0, 360);
                }
            }
        }
    }

    /**
     * Draws the given sprites merged with the actors in depth order. When the order is dirty,
     * the actor list is sorted and the merged order is recorded; otherwise the recorded order is reused.
     */
    private void drawDepth(final Graphics graphics, final ActorList list, final Sprite[] sprites, final int x, final int y, final boolean drawActors) {
        if (this.orderDirty) {
            // The record array is resized if actors or mid sprites were added or removed since it
            // was allocated.
            if (this.drawOrder.length != this.actors.size + sprites.length) {
                this.drawOrder = new Sprite[this.actors.size + sprites.length];
            }
            if (list.head != null) {
                // Selection sort of the linked actor list by depth
                Actor prev = null;
                Actor beforeMin = null;
                Actor min;
                // Each pass finds the lowest-depth actor from current onward and swaps it into
                // current's place, then continues after it. For depths A(5) B(3) C(1), the first
                // pass makes the list C B A; the second finds B already lowest, giving C B A.
                for (Actor current = list.head; current.next != null; current = min.next) {
                    min = current;
                    for (Actor scan = current; scan.next != null; scan = scan.next) {
                        if (min.depth() > scan.next.depth()) {
                            beforeMin = scan;
                            min = scan.next;
                        }
                    }
                    // The swap relinks nodes; the adjacent case needs its own branch because there
                    // min's predecessor is current itself.
                    if (current != min) {
                        if (current == list.head) {
                            list.head = min;
                        }
                        else {
                            prev.next = min;
                        }
                        Actor afterMin = min.next;
                        if (current.next == min) {
                            min.next = current;
                            current.next = afterMin;
                        }
                        else {
                            min.next = current.next;
                            beforeMin.next = current;
                            current.next = afterMin;
                        }
                    }
                    prev = min;
                }
                // The sort only rewires next links, so prev links are rebuilt in a single forward
                // pass.
                for (Actor actor = list.head; actor != null && actor.next != null; actor = actor.next) {
                    actor.next.prev = actor;
                }
            }
            this.orderDirty = false;
            this.drawCount = 0;
            Actor actor = list.head;
            // Merges two ascending sequences, the sorted actors and the depth-sorted mid sprites;
            // drawing and recording in that order makes lower-depth objects appear underneath.
            if (sprites != null && sprites.length != 0) {
                for (int i = 0; i < sprites.length; i++) {
                    Sprite sprite = sprites[i];
                    if (drawActors) {
                        if (actor != null) {
                            int actorDepth = actor.depth();
                            // An actor is drawn before the sprite only when the sprite is strictly
                            // deeper; on equal depth the sprite is drawn first.
                            if (sprite.depth() > actorDepth) {
                                this.drawOrder[this.drawCount] = actor;
                                this.drawCount++;
                                if (actor.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                                    actor.draw(graphics, x, y);
                                }
                                actor = actor.next;
                                // Retry the same sprite against the next actor
                                i--;
                            }
                            else {
                                this.drawOrder[this.drawCount] = sprite;
                                this.drawCount++;
                                if (sprite.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                                    sprite.draw(graphics, x, y);
                                }
                            }
                        }
                        else {
                            this.drawOrder[this.drawCount] = sprite;
                            this.drawCount++;
                            if (sprite.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                                sprite.draw(graphics, x, y);
                            }
                        }
                    }
                    else {
                        this.drawOrder[this.drawCount] = sprite;
                        this.drawCount++;
                        if (sprite.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                            sprite.draw(graphics, x, y);
                        }
                    }
                }
                // Actors deeper than every sprite are drawn and recorded after the sprite loop
                // ends.
                if (drawActors && actor != null) {
                    this.drawOrder[this.drawCount] = actor;
                    this.drawCount++;
                    if (actor.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                        actor.draw(graphics, x, y);
                    }
                    while (actor.next != null) {
                        actor = actor.next;
                        this.drawOrder[this.drawCount] = actor;
                        this.drawCount++;
                        if (actor.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                            actor.draw(graphics, x, y);
                        }
                    }
                }
            }
            else if (drawActors && actor != null) {
                this.drawOrder[this.drawCount] = actor;
                this.drawCount++;
                if (actor.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                    actor.draw(graphics, x, y);
                }
                while (actor.next != null) {
                    actor = actor.next;
                    this.drawOrder[this.drawCount] = actor;
                    this.drawCount++;
                    if (actor.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                        actor.draw(graphics, x, y);
                    }
                }
            }
        }
        else {
            // While the order is clean, the recorded sequence is replayed, so actors that moved
            // keep their previous stacking until the order is marked dirty.
            for (int i = 0; i < this.drawCount; i++) {
                Sprite sprite = this.drawOrder[i];
                if (sprite.isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                    sprite.draw(graphics, x, y);
                }
            }
        }
    }

    /**
     * Same ascending exchange sort as sortByDepth; render uses it for the pending back- and
     * front-layer sorts.
     */
    private static void sortByDepthSwap(final Sprite[] array) {
        for (int i = 0; i < array.length; ++i) {
            for (int j = i + 1; j < array.length; ++j) {
                if (array[i].depth() > array[j].depth()) {
                    final Sprite sprite = array[i];
                    array[i] = array[j];
                    array[j] = sprite;
                }
            }
        }
    }

    /**
     * Draws and advances the overlay images whose behind flag matches, so each image is drawn and
     * moved once per render call. Motion depends on how often render runs.
     */
    private void drawAnimations(final Graphics graphics, final boolean behind) {
        for (int i = 0; i < this.animations.length; ++i) {
            if (this.animations[i].behind == behind) {
                final Animation animation = this.animations[i];
                final int drawX = animation.x - animation.map.viewX;
                final int drawY = animation.y - animation.map.viewY;
                // An image is drawn only if some part of it overlaps the screen; the anchor 20 is
                // TOP | LEFT.
                if (drawX + animation.image.getWidth() >= 0 && drawX <= GameConstants.screenWidth && drawY + animation.image.getHeight() >= 0 && drawY <= GameConstants.screenHeight) {
                    graphics.drawImage(animation.image, drawX, drawY, 20);
                }
                // Move one pixel every stepXInterval / stepYInterval frames
                animation.tickX++;
                animation.tickY++;
                // An interval of 3 moves the image one pixel right every third frame; an interval
                // of 0 never moves it on that axis.
                if (animation.stepXInterval != 0 && animation.tickX == animation.stepXInterval) {
                    animation.tickX = 0;
                    animation.x++;
                }
                if (animation.stepYInterval != 0 && animation.tickY == animation.stepYInterval) {
                    animation.tickY = 0;
                    animation.y++;
                }
                // Wrap around the map edges
                if (animation.x + animation.image.getWidth() < 0) {
                    animation.x = animation.map.pixelWidth;
                }
                else if (animation.x > animation.map.pixelWidth) {
                    animation.x = 0;
                }
                if (animation.y + animation.image.getHeight() < 0) {
                    animation.y = animation.map.pixelHeight;
                }
                else if (animation.y > animation.map.pixelHeight) {
                    animation.y = 0;
                }
            }
        }
    }

    /**
     * Draws each visible sprite of the array in array order, offset by the view.
     */
    private void drawSprites(final Sprite[] array, final Graphics graphics, final int x, final int y) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i].isVisible(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
                array[i].draw(graphics, x, y);
            }
        }
    }

    /**
     * Paints each tile as a 2×2 cell, black where blocked and white where passable, then rebuilds
     * the image with partial transparency and stores it in minimap.
     */
    private Image buildMinimap() {
        final Image minimap = Image.createImage(this.columns << 1, this.rows << 1);
        final Graphics graphics = minimap.getGraphics();
        for (int i = 0; i < this.columns; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                if (this.blocked[j][i] != 0) {
                    graphics.setColor(0);
                }
                else {
                    graphics.setColor(16777215);
                }
                graphics.fillRect(i << 1, j << 1, 2, 2);
            }
        }
        final int[] pixels = new int[minimap.getWidth() * minimap.getHeight()];
        minimap.getRGB(pixels, 0, minimap.getWidth(), 0, 0, minimap.getWidth(), minimap.getHeight());
        for (int k = 0; k < pixels.length; ++k) {
            // Pixels of a mutable image are opaque (alpha 0xFF); masking the alpha byte with 0x85
            // gives alpha 0x85 and leaves the colour unchanged, so the map shows through it.
            pixels[k] &= 0x85FFFFFF;
        }
        this.minimap = Image.createRGBImage(pixels, this.columns << 1, this.rows << 1, true);
        return this.minimap;
    }

    /**
     * Tells whether mover may enter the tile at (col, row): cells outside the grid are refused,
     * and blocked cells are refused too, except the cell the mover already stands on.
     */
    public final boolean canEnter(final Actor mover, final int col, final int row) {
        if (col < 0 || row < 0 || col >= this.blocked[0].length || row >= this.blocked.length) {
            return false;
        }
        // A mover standing on a blocked cell can still enter that cell, so it is never refused its
        // own position.
        if (mover != null && mover.tileX == col && mover.tileY == row) {
            return true;
        }
        return this.blocked[row][col] == 0;
    }

    /**
     * Like canEnter without a mover, except that column 0 and row 0 are also refused.
     */
    public final boolean isWalkable(final int col, final int row) {
        if (col < 1 || row < 1 || col >= this.blocked[0].length || row >= this.blocked.length) {
            return false;
        }
        return this.blocked[row][col] == 0;
    }

    /**
     * Both getters return the same static value, the size set by the last map header read.
     */
    public static int getTileSize() {
        return tileSize;
    }

    public static int getDefaultTileSize() {
        return tileSize;
    }

    public final int getRows() {
        return this.rows;
    }

    public final int getCols() {
        return this.columns;
    }

    /**
     * Centres the view on the hero once, clamped so the view stays inside the map, and then clears
     * followHero. It looks up GameConstants.heroId among the actors, and if that id is not found
     * it uses the screen's hero and stores that hero's id.
     */
    public final void centerOnHero() {
        if (this.followHero) {
            Actor actor = this.actors.findActor(GameConstants.heroId);
            if (actor == null) {
                actor = this.screen.hero();
                GameConstants.heroId = actor.id;
            }
            // With viewWidth 240: hero x 100 gives 100 - 120 < 0, so left is 0; hero x 600 on a
            // 640-pixel map gives 480, which is then clamped to 640 - 240 = 400.
            final int left = (actor.posX - (this.viewWidth >> 1) > 0) ? (actor.posX - (this.viewWidth >> 1)) : 0;
            final int top = (actor.posY - (this.viewHeight >> 1) > 0) ? (actor.posY - (this.viewHeight >> 1)) : 0;
            final int clampedX = (left < this.pixelWidth - this.viewWidth) ? left : (this.pixelWidth - this.viewWidth);
            final int clampedY = (top < this.pixelHeight - this.viewHeight) ? top : (this.pixelHeight - this.viewHeight);
            // The final max with 0 covers maps smaller than the view, where pixelWidth - viewWidth
            // is negative.
            this.setViewPosition((clampedX > 0) ? clampedX : 0, (clampedY > 0) ? clampedY : 0);
            // Cleared even if setViewPosition ignored the move because scrolling is disabled.
            this.followHero = false;
        }
    }

    /**
     * Moves the view's top-left corner to (x, y), clamped into the map as in centerOnHero, and
     * stops following the hero.
     */
    public final void scrollTo(final int x, final int y) {
        final int left = (x > 0) ? x : 0;
        final int top = (y > 0) ? y : 0;
        final int clampedX = (left < this.pixelWidth - this.viewWidth) ? left : (this.pixelWidth - this.viewWidth);
        final int clampedY = (top < this.pixelHeight - this.viewHeight) ? top : (this.pixelHeight - this.viewHeight);
        this.setViewPosition((clampedX > 0) ? clampedX : 0, (clampedY > 0) ? clampedY : 0);
        this.followHero = false;
    }

    /**
     * Reads what save wrote: map name, hero tile column and row, then a count and per actor the
     * id, position, state and flags. The map is fully loaded first, and each saved actor is then
     * found by id and overwritten; every saved id must exist after the load.
     */
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        final String savedMap = dataInputStream.readUTF();
        final int heroCol = dataInputStream.readInt();
        final int heroRow = dataInputStream.readInt();
        // The saved hero tile only places the hero if the map's own actor records do not contain
        // it.
        this.loadMap(savedMap, heroCol, heroRow, false, true);
        final int npcCount = dataInputStream.readInt();
        if (Config.debug) {
            System.out.println("load npc " + (this.actors.size - npcCount));
        }
        for (int i = 0; i < npcCount; ++i) {
            final int actorId = dataInputStream.readInt();
            final int posX = dataInputStream.readInt();
            final int posY = dataInputStream.readInt();
            final int state = dataInputStream.readInt();
            final int flags = dataInputStream.readInt();
            final Actor actor = this.actors.findActor(actorId);
            actor.posX = posX;
            actor.posY = posY;
            actor.setState(state);
            actor.flags = flags;
            if (Config.debug) {
                System.out.println("load npc " + actorId);
            }
        }
    }

    /**
     * Writes the map name, the hero's tile position (pixel position divided by tileSize) and then
     * one record per actor with a non-negative id. readFrom expects exactly this order.
     */
    public final void save(final StateWriter stateWriter) {
        stateWriter.write(this.mapName);
        stateWriter.write(this.screen.hero().posX / tileSize);
        stateWriter.write(this.screen.hero().posY / tileSize);
        int unsaved = 0;
        Actor actor = this.actors.head;
        while (actor != null)  {
            // Actors with negative ids are left out, so the count written below covers only the
            // records that follow.
            if (actor.id < 0) {
                ++unsaved;
            }
            actor = actor.next;
        }
        stateWriter.write(this.actors.size - unsaved);
        if (Config.debug) {
            System.out.println("saved npc " + (this.actors.size - unsaved));
        }
        Actor actor2 = this.actors.head;
        while (actor2 != null)  {
            if (actor2.id > -1) {
                stateWriter.write(actor2.id);
                stateWriter.write(actor2.posX);
                stateWriter.write(actor2.posY);
                stateWriter.write(actor2.state);
                stateWriter.write(actor2.flags);
                if (Config.debug) {
                    System.out.println("save npc " + actor2.id);
                }
            }
            actor2 = actor2.next;
        }
    }

    /**
     * Starts the first warp whose zone contains the point (x, y) and returns true; returns false
     * if no zone contains it.
     */
    public final boolean checkWarp(final int x, final int y) {
        for (int i = 0; i < this.warps.length; ++i) {
            final WarpZone warpZone = this.warps[i];
            if (ResourceUtil.rectHit(x, y, warpZone.x, warpZone.y, warpZone.width, warpZone.height)) {
                SpawnManager.enterWarp(this.screen.core, this.warps[i].target, this.warps[i].targetX, this.warps[i].targetY);
                return true;
            }
        }
        return false;
    }

    /**
     * Forces drawDepth to re-sort the actors and rebuild the merged draw order on the next frame.
     */
    public final void invalidateOrder() {
        this.orderDirty = true;
    }

    /**
     * Runs one frame of every active actor. An actor may remove itself from the list meanwhile;
     * its next link stays valid.
     */
    public final void update() {
        for (Actor actor = this.actors.head; actor != null; actor = actor.next) {
            if (actor.active) {
                actor.update(this.screen.core);
            }
        }
    }
}
