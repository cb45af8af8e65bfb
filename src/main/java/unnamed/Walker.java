package unnamed;

/**
 * An actor that walks the map one tile at a time: the party members. A step starts with
 * velocityX/velocityY set and ends at the centre of the next tile, where the velocity returns
 * to 0, so a walker with velocity 0 always stands on a tile centre.
 *
 * action 0 stands, 1 walks; subclasses add more. The sprite action shown is action * 4 +
 * direction (direction 0 down, 1 up, 2 left, 3 right, as Actor).
 *
 * mode 0 is steered from outside (the leader); mode 4 follows followTarget. landed turns false
 * when the walker is put somewhere (a map entry) and true when it has finished a step there, so
 * a warp it arrives on does not fire before it has walked.
 */
public class Walker extends Actor {

    /** Pixels moved per frame; a tile takes GameMap.tileSize / SPEED frames. */
    public static final int SPEED = 4;

    public int action;
    public int velocityX, velocityY;
    public int mode;
    public Walker followTarget;
    public boolean landed;
    private int targetX, targetY;

    public Walker(int id, Walker hero, Actor root, GameMap map) {
        super(id, hero, root, map);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFollowTarget(Walker target) {
        this.followTarget = target;
    }

    /** Sets the action and the facing, and plays action * 4 + direction loops times (-1 = forever). */
    public void setAction(int action, int direction, int loops) {
        this.action = action;
        // Kept to 0..3 so that action * 4 + direction stays unique per action.
        this.direction = (byte) direction;
        if (this.anim != null) {
            this.anim.setAction(action * 4 + direction, loops);
        }
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // A placed walker is not in a step, and it is not landed until it finishes one.
        this.velocityX = 0;
        this.velocityY = 0;
        this.landed = false;
    }

    /** Moves by (dx, dy) when the map lets this walker onto the tile there (knock-back). */
    public void push(int dx, int dy) {
        int ts = GameMap.tileSize;
        // The destination pixel's tile: posX 40 + dx 8 with 16-px tiles is tile 3.
        if (this.map.canEnter(this, (this.posX + dx) / ts, (this.posY + dy) / ts)) {
            super.setPosition(this.posX + dx, this.posY + dy);
        }
    }

    /** Standing, not in a step. */
    public boolean isIdle() {
        // All three are needed: subclass actions other than 0, and a step in progress, both count
        // as busy.
        return this.action == 0 && this.velocityX == 0 && this.velocityY == 0;
    }

    /** True when a is at most two tiles away on both axes. */
    public boolean isNear(Actor a) {
        int range = GameMap.tileSize * 2;
        return Math.abs(a.posX - this.posX) <= range && Math.abs(a.posY - this.posY) <= range;
    }

    /**
     * Faces direction and starts a step to the neighbouring tile that way when the map lets this
     * walker enter it; otherwise only turns and stands. Returns whether a step started.
     */
    public boolean step(GameMap map, int direction) {
        // Direction 2 is left, 3 right, 0 down (+y), 1 up (-y).
        int dx = direction == 2 ? -1 : (direction == 3 ? 1 : 0);
        int dy = direction == 0 ? 1 : (direction == 1 ? -1 : 0);
        if (!map.canEnter(this, this.tileX + dx, this.tileY + dy)) {
            this.setAction(0, direction, -1);
            return false;
        }
        int ts = GameMap.tileSize;
        // The target is the next tile's centre: tile 3 with 16-px tiles is pixel 56.
        this.targetX = (this.tileX + dx) * ts + ts / 2;
        this.targetY = (this.tileY + dy) * ts + ts / 2;
        // At SPEED 4, a 16-px tile takes 4 frames.
        this.velocityX = dx * SPEED;
        this.velocityY = dy * SPEED;
        this.setAction(1, direction, -1);
        return true;
    }

    /** Moves one frame of the current step; returns true on the frame the step ends. */
    protected boolean moveStep() {
        if (this.velocityX == 0 && this.velocityY == 0) {
            return false;
        }
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        // Overshooting is allowed and then snapped to the target, so a tile size that is not a
        // multiple of SPEED still ends on the centre.
        if ((this.velocityX > 0 && this.posX >= this.targetX) || (this.velocityX < 0 && this.posX <= this.targetX)
                || (this.velocityY > 0 && this.posY >= this.targetY) || (this.velocityY < 0 && this.posY <= this.targetY)) {
            this.velocityX = 0;
            this.velocityY = 0;
            // super.setPosition rather than this class's, so landed is not cleared again.
            super.setPosition(this.targetX, this.targetY);
            this.landed = true;
            if (this.map != null) {
                // Set only when a step ends, not on every frame of it.
                this.map.orderDirty = true;
            }
            return true;
        }
        return false;
    }

    /** A following walker steps towards its target while it is more than one tile away. */
    public void update(GameCore core) {
        super.update(core);
        // moveStep runs every frame first. A new follow step is chosen only on a frame with no
        // step in progress, and never on the frame a step ended.
        if (this.moveStep() || this.mode != 4 || this.followTarget == null || this.velocityX != 0 || this.velocityY != 0) {
            return;
        }
        int dx = this.followTarget.tileX - this.tileX;
        int dy = this.followTarget.tileY - this.tileY;
        // Stops when adjacent or on the target's tile, so the follower trails one tile behind.
        if (Math.abs(dx) + Math.abs(dy) <= 1) {
            if (this.action == 1) {
                this.setAction(0, this.direction, -1);
            }
            return;
        }
        // The longer axis is taken first, and a tie goes horizontal. A blocked step only turns the
        // walker and is tried again next frame.
        if (Math.abs(dx) >= Math.abs(dy)) {
            this.step(this.map, dx < 0 ? 2 : 3);
        }
        else {
            this.step(this.map, dy < 0 ? 1 : 0);
        }
    }
}
