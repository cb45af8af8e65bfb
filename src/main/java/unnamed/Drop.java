package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Loot a dying enemy leaves on the map (middle layer, and the scene's drops list): dropType 1
 * equipment itemId, 2 item itemId, anything else gold (EnemyData.entries[enemyType].gold).
 * BattleScene counts lifetime down, hands the loot to the hero who comes near and removes it.
 * sprite shows action: 0 gold, 1 equipment, 2 item.
 */
public class Drop extends Sprite {

    public static final String SPRITE = "/M04";
    /** Frames the loot stays on the ground. */
    public static final int LIFETIME = 300;

    public Sprite sprite;
    public int action;
    public int lifetime;
    public int pickupState;
    public int dropType;
    public int itemId;
    public int enemyType;

    public Drop(int dropType, int itemId, int enemyType, int x, int y) {
        this.dropType = dropType;
        this.itemId = itemId;
        this.enemyType = enemyType;
        // Any dropType other than 1 or 2 shows the gold action.
        this.action = dropType == 1 ? 1 : (dropType == 2 ? 2 : 0);
        this.lifetime = LIFETIME;
        this.sprite = new Sprite(SPRITE, false);
        // -1 loops the action, so the loot keeps moving until it is picked up or runs out.
        this.sprite.setAction(this.action, -1);
        this.setPosition(x, y);
        this.active = true;
    }

    /** Draws and animates the loot at its map position minus the view origin. */
    public void draw(Graphics g, int viewX, int viewY) {
        this.sprite.anim.draw(g, this.posX - viewX, this.posY - viewY);
    }

    /** The loot's picture is a tile at most, around its position. */
    public boolean isVisible(int viewX, int viewY, int viewWidth, int viewHeight) {
        int ts = GameMap.tileSize;
        // Tests a square of one tile each way around the position, not the frame box; strict
        // comparisons, so touching the edge counts as hidden.
        return this.visible && this.posX + ts > viewX && this.posX - ts < viewX + viewWidth
                && this.posY + ts > viewY && this.posY - ts < viewY + viewHeight;
    }

    /**
     * The picture lives in the inner sprite, so that is what is released and reloaded.
     */
    public void release() {
        this.sprite.release();
    }

    public void onReload() {
        this.sprite.onReload();
    }
}
