package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An entity on the map (NPCs, the party, enemies, skills, boxes), linked into the map's
 * ActorList through next/prev. posX/posY is the feet point; tileX/tileY the tile under it.
 *
 * team picks the minimap dot: 2 green (NPCs), 3 red (enemies). kind: 1 hero skill,
 * 2 breakable, 3 enemy skill, 0 anything else.
 */
public class Actor extends Sprite {

    /** Sheet of the hit sparks; showHitEffect(kind) plays action HIT_ACTION + kind. */
    public static final String HIT_SPRITE = "/M05";
    public static final int HIT_ACTION = 12;

    public Actor next, prev;
    private Effect hitEffect;
    public int team;
    public int kind;
    public int flags;
    public int tileX, tileY;
    public int state;
    public byte direction;
    public String name;
    public GameMap map;
    public BattleScene scene;
    public Walker hero;
    public Vector attackQueue, defendQueue;
    public int attackCount, defenseCount;

    public Actor() {
    }

    /** The scene's root actor; other actors reach the scene through it. */
    public Actor(BattleScene scene) {
        this.scene = scene;
        // -1 marks the root, which holds only the scene for the actors built from it.
        this.id = -1;
    }

    /**
     * leader is the party leader this actor reacts to (null for the leader itself), kept as hero.
     * An id listed in the NPC table gives the actor that NPC's name and sprite.
     */
    public Actor(int id, Walker leader, Actor root, GameMap map) {
        this.id = id;
        this.hero = leader;
        // The root's scene must already be set; every actor built from it shares that scene.
        this.scene = root.scene;
        this.map = map;
        this.active = true;
        NpcData npc = NpcData.find(id);
        if (npc != null) {
            this.name = npc.name;
            this.team = 2;
            this.anim = new ImageRef(npc.sprite);
        }
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        // The tile under the feet point, e.g. with tileSize 16, x 37 gives tile 2.
        this.tileX = x / GameMap.tileSize;
        this.tileY = y / GameMap.tileSize;
    }

    /** 0 down, 1 up, 2 left, 3 right; an NPC shows the standing action of that direction. */
    public void setDirection(byte direction) {
        this.direction = direction;
        if (this.anim != null) {
            // -1 loops the action, so a standing pose repeats until the next change.
            this.anim.setAction(direction, -1);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void update(GameCore core) {
        if (this.anim != null) {
            this.anim.nextFrame();
        }
    }

    /** Draws at the feet point minus the view origin, then the hit spark over it. */
    public void draw(Graphics g, int viewX, int viewY) {
        if (this.anim != null) {
            this.anim.paint(g, this.posX - viewX, this.posY - viewY);
        }
        if (this.hitEffect != null) {
            this.hitEffect.draw(g, viewX, viewY);
        }
    }

    public void release() {
        super.release();
        if (this.hitEffect != null) {
            this.hitEffect.anim.release();
        }
    }

    /** Plays hit spark kind (0-5) at the middle of the picture, reusing the spark there is. */
    public void showHitEffect(int kind) {
        Frame f = this.anim.currentFrame();
        // Centre of the frame box, e.g. posX 100, offsetX -8, width 16 gives x 100.
        int x = this.posX + f.offsetX + (f.width >> 1);
        int y = this.posY + f.offsetY + (f.height >> 1);
        if (this.hitEffect == null) {
            // The first hit builds the spark; later hits move and restart it, so an actor holds at
            // most one spark.
            this.hitEffect = new Effect(HIT_SPRITE, HIT_ACTION + kind, 1, x, y);
        } else {
            this.hitEffect.play(x, y, HIT_ACTION + kind);
        }
    }

    /** The current frame's picture must overlap the view. */
    public boolean isVisible(int viewX, int viewY, int viewWidth, int viewHeight) {
        if (!this.visible || this.anim == null || this.anim.sheet == null) {
            return false;
        }
        Frame f = this.anim.currentFrame();
        int left = this.posX + f.offsetX;
        int top = this.posY + f.offsetY;
        // Strict comparisons: a picture that only touches a view edge counts as hidden.
        return left + f.width > viewX && left < viewX + viewWidth && top + f.height > viewY && top < viewY + viewHeight;
    }
}
