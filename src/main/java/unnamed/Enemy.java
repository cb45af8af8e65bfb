package unnamed;

/**
 * A monster of EnemyData type typeId, placed by SpawnManager. It acts by its behavior:
 * 0 wanders, 1 chases the hero in sight, 2 guards its place, all three hitting with their body
 * when the hero is next to them; 3 stands and shoots Skills (kind 3) along its row or column,
 * and cannot be hit by the hero's body (BattleScene tests behavior 0-2 only).
 *
 * state (sprite action = state * 4 + direction): 0 stand, 1 walk, 2 attack, 3 shoot, 4 hurt
 * (the scene gives no more knock-back then), 5 dying. A dead enemy stays in the map's list, inactive and hidden,
 * until BattleScene counts respawnTimer up to its type's respawnTime and calls respawn().
 */
public class Enemy extends Actor {

    private static final int SPEED = 2;
    /**
     * Six tiles of 16 pixels, 96 pixels on each axis: a square, not a circle.
     */
    private static final int SIGHT = 6 * 16;
    /**
     * Body attack range in pixels on each axis.
     */
    private static final int REACH = 24;
    private static final int HURT_FRAMES = 8;
    private static final int ATTACK_PAUSE = 30;

    public int typeId;
    public int behavior;
    public int hp;
    public int respawnTimer;
    private int spawnX, spawnY;
    private int timer;
    private int attackPause;
    private int pushX, pushY, pushLeft;

    /** res: the sprite resource of the map object record. */
    public Enemy(int typeId, String res, Walker hero, Actor root, GameMap map) {
        super(-1, hero, root, map);
        this.typeId = typeId;
        this.behavior = EnemyData.entries[typeId].behavior;
        this.team = 3;
        this.anim = new ImageRef(res);
        this.hp = EnemyData.entries[typeId].maxHp;
        this.setState(0);
    }

    /** Where the spark goes on a target hit by src: opposite the way src faces (0 below, 1 above, 2 left, 3 right). */
    public static int sparkSide(Actor src) {
        // XOR 1 pairs 0 with 1 and 2 with 3, so an attacker facing down (0) gives 1.
        return src.direction ^ 1;
    }

    /** Knock-back in pixels that a hit from src gives: skill moves and skills push further. */
    public static int knockback(Actor src) {
        if (src instanceof Hero) {
            // Hero: 6, or 12 for action 7 and up. Skill: 8. Enemy: 4 + rank / 4, e.g. rank 10
            // gives 6.
            return ((Hero) src).action >= 7 ? 12 : 6;
        }
        if (src instanceof Skill) {
            return 8;
        }
        // Any other source must be an Enemy, or the cast throws ClassCastException.
        return 4 + EnemyData.entries[((Enemy) src).typeId].rank / 4;
    }

    public int getDefense() {
        return EnemyData.entries[this.typeId].defense;
    }

    public int getMagicDefense() {
        return EnemyData.entries[this.typeId].magicDefense;
    }

    public int getAttackMin() {
        return EnemyData.entries[this.typeId].minAttack;
    }

    public int getAttackMax() {
        return EnemyData.entries[this.typeId].maxAttack;
    }

    public int getMagicAttack() {
        return EnemyData.entries[this.typeId].magicAttack;
    }

    /** Percent chance of a critical hit. */
    public int getCrit() {
        return EnemyData.entries[this.typeId].crit;
    }

    /** Back at the spawn point with full HP, standing. */
    public void respawn() {
        this.hp = EnemyData.entries[this.typeId].maxHp;
        this.respawnTimer = 0;
        this.active = true;
        this.visible = true;
        // super.setPosition keeps the spawn point where it is.
        super.setPosition(this.spawnX, this.spawnY);
        this.setState(0);
    }

    /** Placing the enemy also makes the place its spawn point. */
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        this.spawnX = x;
        this.spawnY = y;
    }

    /** Changes state and plays it: stand, walk and hurt loop; attack, shoot and dying play once. */
    public void setState(int state) {
        this.state = state;
        // e.g. walking (1) while facing left (2) plays action 6.
        this.anim.setAction(state * 4 + this.direction, state == 2 || state == 3 || state == 5 ? 1 : -1);
    }

    private void face(int direction) {
        this.direction = (byte) direction;
        // Keeps the loop count of the running action, so an attack that plays once still plays
        // once.
        this.anim.setAction(this.state * 4 + direction, this.anim.loops);
    }

    /** Hurt: state (4) for a few frames, pushed force pixels away from the hero. */
    public void takeHit(int state, int force, int loops) {
        this.state = state;
        this.anim.setAction(state * 4 + this.direction, loops);
        this.timer = HURT_FRAMES;
        this.pushLeft = force;
        Walker hero = this.hero;
        // Without a hero both offsets are 0, and the push goes right.
        int dx = hero == null ? 0 : this.posX - hero.posX;
        int dy = hero == null ? 0 : this.posY - hero.posY;
        // Pushes along the axis of the larger offset; a tie pushes across.
        boolean across = Math.abs(dx) >= Math.abs(dy);
        this.pushX = across ? (dx < 0 ? -SPEED : SPEED) : 0;
        this.pushY = across ? 0 : (dy < 0 ? -SPEED : SPEED);
    }

    /**
     * Changes HP by amount (negative = damage). At 0 the enemy dies: the hero gets its
     * experience and it drops gold, an item or equipment.
     */
    public void applyDamage(int amount) {
        // A dying enemy takes no more damage or healing, and it pays its reward only once.
        if (this.state == 5) {
            return;
        }
        int max = EnemyData.entries[this.typeId].maxHp;
        // Positive amounts heal up to maxHp; damage below 0 is clamped to 0 next.
        this.hp = this.hp + amount > max ? max : this.hp + amount;
        if (this.hp <= 0) {
            this.hp = 0;
            this.setState(5);
            this.reward();
        }
    }

    private void reward() {
        EnemyData data = EnemyData.entries[this.typeId];
        if (this.hero instanceof Hero) {
            ((Hero) this.hero).addExp(GameCore.isUnlocked(3) ? data.exp * 2 : data.exp);
        }
        // One roll for both drops: below 15 gives equipment if the type has some, below 45 an
        // item. With both, that is 15% equipment, 30% item and 55% gold; with only an item, 45%
        // item.
        int roll = ResourceUtil.randomBelow(100);
        int dropType = 0;
        int itemId = 0;
        if (data.dropEquip > 0 && roll < 15) {
            dropType = 1;
            itemId = data.dropEquip;
        }
        else if (data.dropItem > 0 && roll < 45) {
            dropType = 2;
            itemId = data.dropItem;
        }
        Drop drop = new Drop(dropType, itemId, this.typeId, this.posX, this.posY);
        // Shown on map layer 1 and listed in scene.drops, where BattleScene counts its lifetime
        // down.
        this.map.addSprite(drop, 1);
        this.scene.drops.addElement(drop);
    }

    public void update(GameCore core) {
        super.update(core);
        switch (this.state) {
            case 2:
            case 3:
                if (this.anim.isFinished()) {
                    // 30 frames without attacking after an attack or a shot.
                    this.attackPause = ATTACK_PAUSE;
                    this.setState(0);
                }
                break;
            case 4:
                if (this.pushLeft > 0) {
                    // Pushed SPEED pixels per frame, e.g. force 6 gives three steps of 2; a
                    // blocked step still uses up its part of the push.
                    this.pushLeft -= SPEED;
                    this.move(this.pushX, this.pushY);
                }
                // Hurt lasts HURT_FRAMES frames whatever the push, then 15 frames pass before the
                // next attack.
                if (--this.timer <= 0) {
                    this.attackPause = ATTACK_PAUSE / 2;
                    this.setState(0);
                }
                break;
            case 5:
                if (this.anim.isFinished()) {
                    this.active = false;
                    this.visible = false;
                    // BattleScene counts up from here to respawnTime.
                    this.respawnTimer = 0;
                }
                break;
            default:
                this.think();
                break;
        }
    }

    /** Standing or walking: picks what to do next by behavior. */
    private void think() {
        // timer measures how long a wanderer keeps its current choice.
        if (this.timer > 0) {
            this.timer--;
        }
        if (this.attackPause > 0) {
            this.attackPause--;
        }
        Walker hero = this.hero;
        // Without a hero the offsets lie beyond SIGHT, so seen stays false.
        int dx = hero == null ? SIGHT * 2 : hero.posX - this.posX;
        int dy = hero == null ? SIGHT * 2 : hero.posY - this.posY;
        // The larger axis wins and a tie goes sideways, e.g. dx -40, dy 10 gives 2 (left).
        int toHero = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0);
        boolean seen = hero != null && hero.active && Math.abs(dx) <= SIGHT && Math.abs(dy) <= SIGHT;
        if (this.behavior == 3) {
            // Shoots only when the hero is in sight and within 8 pixels of its row or column.
            if (seen && this.attackPause == 0 && (Math.abs(dx) < 8 || Math.abs(dy) < 8)) {
                this.face(toHero);
                this.setState(3);
                new Skill(3, this.typeId, 3, this, toHero);
            }
            return;
        }
        if (seen && this.attackPause == 0 && Math.abs(dx) <= REACH && Math.abs(dy) <= REACH) {
            this.face(toHero);
            this.setState(2);
            return;
        }
        if (seen && this.behavior == 1) {
            this.walk(toHero);
        }
        else if (this.behavior == 0) {
            if (this.timer == 0) {
                // The wanderer keeps each new direction and its walk or stand for 20 +
                // randomBelow(40) frames.
                this.timer = 20 + ResourceUtil.randomBelow(40);
                this.face(ResourceUtil.randomBelow(4));
                this.setState(ResourceUtil.coinFlip() ? 1 : 0);
            }
            // Walking into a block stops it until the next choice.
            if (this.state == 1 && !this.walk(this.direction)) {
                this.setState(0);
            }
        }
        else if (this.state == 1) {
            this.setState(0);
        }
        else if (seen) {
            this.face(toHero);
        }
    }

    /** One frame of walking that way; false when the way is blocked. */
    private boolean walk(int direction) {
        if (this.state != 1) {
            this.setState(1);
        }
        if (this.direction != direction) {
            this.face(direction);
        }
        // 0 down (+y), 1 up, 2 left, 3 right.
        int dx = direction == 2 ? -SPEED : (direction == 3 ? SPEED : 0);
        int dy = direction == 0 ? SPEED : (direction == 1 ? -SPEED : 0);
        return this.move(dx, dy);
    }

    private boolean move(int dx, int dy) {
        int ts = GameMap.tileSize;
        // Only the tile under the new feet point is checked; a zero move counts as blocked.
        if ((dx == 0 && dy == 0) || !this.map.canEnter(this, (this.posX + dx) / ts, (this.posY + dy) / ts)) {
            return false;
        }
        // super.setPosition keeps the spawn point; this class's setPosition would move it here.
        super.setPosition(this.posX + dx, this.posY + dy);
        // The feet point moved, so the draw order is sorted again.
        this.map.orderDirty = true;
        return true;
    }

}
