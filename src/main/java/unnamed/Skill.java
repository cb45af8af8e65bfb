package unnamed;

/**
 * A flying skill: a bolt that leaves its owner one tile ahead and flies straight on until it
 * has gone RANGE pixels or meets a blocked tile. kind 1 is a hero skill (typeId = its ItemTable
 * index) and hits enemies; kind 3 is an enemy's (typeId = the owner's EnemyData type) and hits
 * the hero and breakable objects. BattleScene tests the hits; action 0 and 3 end on the first
 * one, the others fly through.
 *
 * The sprite action is action * 4 + direction, from HERO_SPRITE or ENEMY_SPRITE.
 */
public class Skill extends Actor {

    public static final String HERO_SPRITE = "/S00";
    public static final String ENEMY_SPRITE = "/S01";
    private static final int SPEED = 6;
    /**
     * 128 pixels. distance grows by 6 before the check, so the bolt moves 21 times (126 px) and
     * ends on its 22nd update.
     */
    private static final int RANGE = 8 * 16;

    public int typeId;
    public int action;
    public Actor owner;
    private int velocityX, velocityY;
    private int distance;

    /** Starts the skill in front of owner, flying that way, and adds it to owner's map. */
    public Skill(int kind, int typeId, int action, Actor owner, int direction) {
        this.id = -1;
        this.kind = kind;
        this.typeId = typeId;
        this.action = action;
        this.owner = owner;
        this.scene = owner.scene;
        this.map = owner.map;
        this.direction = (byte) direction;
        // Directions: 0 down, 1 up, 2 left, 3 right. Any other value gives zero speed, and the
        // bolt stays put until its range runs out.
        this.velocityX = direction == 2 ? -SPEED : (direction == 3 ? SPEED : 0);
        this.velocityY = direction == 0 ? SPEED : (direction == 1 ? -SPEED : 0);
        int ts = GameMap.tileSize;
        // velocity / SPEED is -1, 0 or 1, so the bolt starts one tile ahead. With tileSize 16 that
        // is 16 px.
        this.setPosition(owner.posX + this.velocityX / SPEED * ts, owner.posY + this.velocityY / SPEED * ts);
        this.anim = new ImageRef(kind == 1 ? HERO_SPRITE : ENEMY_SPRITE);
        // Example: action 2 facing left (2) plays sprite action 10.
        this.anim.setAction(action * 4 + direction, -1);
        this.active = true;
        // The skill adds itself to the map, so callers must not add it again.
        this.map.actors.add(this);
    }

    public void update(GameCore core) {
        super.update(core);
        int ts = GameMap.tileSize;
        this.distance += SPEED;
        // The tile at the next position is tested before moving, so the bolt never enters a
        // blocked tile.
        if (this.distance > RANGE || !this.map.canEnter(null, (this.posX + this.velocityX) / ts, (this.posY + this.velocityY) / ts)) {
            // The bolt is cleared, removed from the map and its sprite released, all in this one
            // update.
            this.active = false;
            this.map.actors.remove(this);
            this.release();
            return;
        }
        this.setPosition(this.posX + this.velocityX, this.posY + this.velocityY);
    }
}
