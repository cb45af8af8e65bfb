package unnamed;

/**
 * The player's character (张不凡): walks from the keys, attacks with 5, casts the skills on the
 * hot-keys 1/3/7/9 and uses the items on '*'/'#'. Stats come from the level plus the equipped
 * items; the scene's showAttackResult reads them to work out damage.
 *
 * Actions (sprite action = action * 4 + direction): 0 stand, 1 walk, 2 hurt (cannot be hit),
 * 3-6 the four blows of the 5-key combo, 7-16 skill moves (14 = casting a flying skill, cannot be
 * hit). Every action above 1 plays once and then returns to 0.
 */
public class Hero extends PartyMember {

    public static final String SPRITE = "/M00";
    public static final String PORTRAIT = "/U09";
    public static final int MAX_LEVEL = 99;
    public static final int MAX_GOLD = 99999;
    /** Frames after a blow in which 5 continues the combo, when the blow hit something. */
    private static final int COMBO_FRAMES = 10;
    /** Hero action of each skill of ItemTable (-1: passive); 14 casts a flying Skill. */
    private static final int[] SKILL_ACTIONS = {7, 9, 14, 8, 10, 11, -1, 13, 16, 14, 15, 12, 14, -1};
    /** Skill action of the flying skill each ItemTable skill casts (-1: none). */
    private static final int[] SKILL_SHOTS = {-1, -1, 0, -1, -1, -1, -1, -1, -1, 1, -1, -1, 2, -1};
    /** Native codes of the item hot-keys '*' and '#' (ActionSlots slot keys). */
    private static final int[] ITEM_KEYS = {117, 106};

    public int hp, maxHp, mp, maxMp;
    public int exp, maxExp, level;
    public int minAttack, maxAttack, magicAttack, defense, magicDefense, crit;
    public Sprite portrait;
    /** 1 once the current blow has hit an enemy. */
    public int hitFlag;
    /** Knock-back of the last hit taken, in pixels. */
    public int knockback;
    private int comboStep;
    private int comboTimer;
    private int pushFrames;

    public Hero(int id, Walker hero, Actor root, GameMap map) {
        super(id, hero, root, map);
        this.name = "张不凡";
        this.anim = new ImageRef(SPRITE);
        this.portrait = new Sprite(PORTRAIT, false);
        this.level = 1;
        this.refreshStats(true);
        this.setAction(0, 0, -1);
    }

    /** Gold is kept between 0 and MAX_GOLD. */
    public static void setGold(int gold) {
        // Clamps to 0..MAX_GOLD, so a negative amount can never leave gold below zero.
        InputKeys.gold = gold > MAX_GOLD ? MAX_GOLD : (gold < 0 ? 0 : gold);
    }

    public static void setProgress(int progress) {
        Globals.progress = progress;
    }

    public void setHp(int hp) {
        this.hp = hp > this.maxHp ? this.maxHp : (hp < 0 ? 0 : hp);
    }

    public void setMp(int mp) {
        this.mp = mp > this.maxMp ? this.maxMp : (mp < 0 ? 0 : mp);
    }

    /**
     * Works the stats out again from the level and the equipped items. restore fills HP and MP;
     * otherwise they are only cut down to the new maximum.
     */
    public void refreshStats(boolean restore) {
        int l = this.level;
        // At level 3: maxExp 210, maxHp 140, maxMp 50, attack 9-15, magic attack 13, defense 4.
        this.maxExp = 20 * l * l + 30;
        this.maxHp = 80 + 20 * l;
        this.maxMp = 20 + 10 * l;
        this.minAttack = 3 + 2 * l;
        this.maxAttack = 6 + 3 * l;
        this.magicAttack = 4 + 3 * l;
        this.defense = 1 + l;
        this.magicDefense = l;
        this.crit = 5;
        // With no scene, only the level counts.
        if (this.scene != null) {
            Item[] equipped = this.scene.equipPanel.equipped;
            for (int i = 0; i < equipped.length; i++) {
                Item item = equipped[i];
                // Id 0 marks an empty slot; equipment data is indexed from id - 1.
                if (item.id > 0) {
                    EquipData data = EquipData.items[item.id - 1];
                    // Attack and defense come from EquipPanel's helpers; the other stats are read
                    // straight from the data.
                    this.minAttack += EquipPanel.minAttack(item);
                    this.maxAttack += EquipPanel.maxAttack(item);
                    this.magicAttack += EquipPanel.magicAttack(item);
                    this.defense += EquipPanel.getDefense(item);
                    this.magicDefense += data.magicDefense;
                    this.crit += data.crit;
                    this.maxHp += data.hp;
                    this.maxMp += data.mp;
                }
            }
        }
        if (restore) {
            this.hp = this.maxHp;
            this.mp = this.maxMp;
        }
        else {
            // After unequipping, HP and MP are only clamped to the new maximums, never raised.
            this.setHp(this.hp);
            this.setMp(this.mp);
        }
    }

    /** Adds experience (shown as a notice) and raises the level, one skill point per level. */
    public void addExp(int amount) {
        this.exp += amount;
        this.scene.addNotice(0, String.valueOf(amount));
        boolean raised = false;
        // Several levels can be gained at once. At level 1 with 300 exp: level 2 with 250 left,
        // then level 3 with 140 left (next threshold 210). At MAX_LEVEL, exp keeps piling up.
        while (this.exp >= this.maxExp && this.level < MAX_LEVEL) {
            this.exp -= this.maxExp;
            this.level++;
            Formation.skillPoints++;
            // The next threshold depends on the new level, so it is worked out inside the loop.
            this.maxExp = 20 * this.level * this.level + 30;
            raised = true;
        }
        if (raised) {
            // A level-up refills HP and MP.
            this.refreshStats(true);
        }
    }

    /** Coming into play (new game, loaded game) starts from a standing hero with full HP and MP. */
    public void setActive(boolean active) {
        // Only on the change from inactive to active, so calling this again with true does not
        // heal.
        if (active && !this.active) {
            this.resetState();
            this.refreshStats(true);
        }
        this.active = active;
        this.visible = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /** Stands still: any step, blow, combo or knock-back is dropped. */
    public void resetState() {
        this.velocityX = 0;
        this.velocityY = 0;
        this.pushFrames = 0;
        this.hitFlag = 0;
        this.comboTimer = 0;
        this.setAction(0, this.direction, -1);
    }

    /** Busy while a blow, skill or hit plays, or while knocked back. */
    public boolean isBusy() {
        // Action 2 and above covers hurt, the four blows and every skill move.
        return this.action >= 2 || this.pushFrames > 0;
    }

    /**
     * One frame of input, read only while the hero stands still and is not busy: 5 attacks, the
     * skill and item hot-keys fire, and 2/4/6/8 or the arrows step one tile.
     */
    public void handleInput(GameMap map) {
        // Only one input is taken per frame. The priority is: attack, skills, items, then
        // movement.
        if (InputKeys.isFirePressed()) {
            this.attack();
        }
        else if (InputKeys.isKey1()) {
            this.castSkill(0);
        }
        else if (InputKeys.isKey3()) {
            this.castSkill(1);
        }
        else if (InputKeys.isKey7()) {
            this.castSkill(2);
        }
        else if (InputKeys.isKey9()) {
            this.castSkill(3);
        }
        else if (InputKeys.isKeyStar()) {
            this.useItem(0);
        }
        else if (InputKeys.isKeyHash()) {
            this.useItem(1);
        }
        else if (InputKeys.isUpPressed()) {
            // Step directions: 0 down, 1 up, 2 left, 3 right.
            this.step(map, 1);
        }
        else if (InputKeys.isDownPressed()) {
            this.step(map, 0);
        }
        else if (InputKeys.isLeftPressed()) {
            this.step(map, 2);
        }
        else if (InputKeys.isRightPressed()) {
            this.step(map, 3);
        }
        else if (this.action != 0) {
            this.setAction(0, this.direction, -1);
        }
    }

    /** A blow of the combo: the next one when the last blow hit and ended just now, else the first. */
    private void attack() {
        // The combo continues only inside the window update opens when a blow ends, and only if
        // that blow hit. After the fourth blow it wraps to the first.
        if (this.comboTimer > 0 && this.hitFlag == 1) {
            this.comboStep = (this.comboStep + 1) % 4;
        }
        else {
            this.comboStep = 0;
        }
        // Reset so the next blow must land on its own to extend the combo.
        this.hitFlag = 0;
        this.comboTimer = 0;
        // Plays once; update then returns the hero to standing.
        this.setAction(3 + this.comboStep, this.direction, 1);
    }

    /** The skill on hot-key slot: needs a skill there, no cooldown and enough MP. */
    private void castSkill(int slot) {
        Formation formation = this.scene.formation;
        int skill = formation.slots[slot];
        // Cleared before the checks, so even a failed press is consumed and not read again.
        InputKeys.clearKeys();
        // Checks run in this order: empty slot, cooldown, then MP. A failure shows a notice and
        // costs nothing.
        if (skill == -1) {
            this.scene.addNotice(8, "");
            return;
        }
        ItemTable data = ItemTable.entries[skill];
        if (formation.cooldowns[slot] > 0) {
            this.scene.addNotice(6, "");
            return;
        }
        if (this.mp < data.mpCost) {
            this.scene.addNotice(5, "");
            return;
        }
        if (SKILL_ACTIONS[skill] < 0) {
            return;
        }
        this.setMp(this.mp - data.mpCost);
        // Counts down one per frame in update, only while this hero is the leader.
        formation.cooldowns[slot] = data.cooldown;
        this.hitFlag = 0;
        this.setAction(SKILL_ACTIONS[skill], this.direction, 1);
        // Only skills whose action casts a flying move create a Skill; the index picks its skill
        // action.
        if (SKILL_SHOTS[skill] >= 0) {
            new Skill(1, skill, SKILL_SHOTS[skill], this, this.direction);
        }
    }

    /** Drinks one of the potions on item hot-key slot (0 '*', 1 '#'). */
    private void useItem(int slot) {
        ActionSlots bag = this.scene.bag;
        int id = bag.slotIds[slot];
        InputKeys.clearKeys();
        if (id == -1) {
            this.scene.addNotice(8, "");
            return;
        }
        int index = -1;
        // Takes the first bag item with that id; index >= 0 ends the loop.
        for (int i = 0; i < bag.items.size() && index < 0; i++) {
            if (((Item) bag.items.elementAt(i)).id == id) {
                index = i;
            }
        }
        if (index < 0) {
            this.scene.addNotice(7, "");
            return;
        }
        // Checked after the bag lookup, so a missing item reports that rather than the cooldown.
        if (bag.slotTimers[slot] > 0) {
            this.scene.addNotice(6, "");
            return;
        }
        ItemData data = ItemData.items[id - 1];
        // Type 4 restores HP by hpRecovery and type 5 restores MP by power. Any other type does
        // nothing and is not used up.
        if (data.type == 4) {
            // Refused at full HP so the potion is not wasted.
            if (this.hp >= this.maxHp) {
                this.scene.addNotice(9, "");
                return;
            }
            this.setHp(this.hp + data.hpRecovery);
        }
        else if (data.type == 5) {
            if (this.mp >= this.maxMp) {
                this.scene.addNotice(10, "");
                return;
            }
            this.setMp(this.mp + data.power);
        }
        else {
            return;
        }
        // The item is removed only after it took effect. The cooldown is keyed by the slot's
        // native key code.
        bag.removeAt(index);
        bag.startCooldown(ITEM_KEYS[slot]);
    }

    /**
     * Hit by an enemy or an enemy skill: plays action (2, hurt) loops times and is pushed force
     * pixels back, against the way it faces.
     */
    public void takeHit(int action, int force, int loops) {
        this.knockback = force;
        this.velocityX = 0;
        this.velocityY = 0;
        this.setAction(action, this.direction, loops);
        // Rounded up so the whole force is covered: force 10 with a SPEED of 4 gives 3 frames, up
        // to 12 px.
        this.pushFrames = (force + SPEED - 1) / SPEED;
    }

    /**
     * Changes HP by amount (negative = damage). At 0 HP the scene shows the defeat screen (1), or,
     * where the store is on (purchase 1, as for the 商城 soft key), the revive offer (100).
     */
    public void applyDamage(int amount) {
        this.setHp(this.hp + amount);
        // Only while the scene state is 0, so the defeat screen is set once and never overrides
        // another state.
        if (this.hp == 0 && this.scene.state == 0) {
            this.scene.state = GameCore.isUnlocked(1) ? 100 : 1;
        }
    }

    public void update(GameCore core) {
        super.update(core);
        // Only the leader ticks the shared timers, so they drop once per frame and not once per
        // party member.
        if (this.leader) {
            int[] cooldowns = this.scene.formation.cooldowns;
            for (int i = 0; i < cooldowns.length; i++) {
                if (cooldowns[i] > 0) {
                    cooldowns[i]--;
                }
            }
            int[] timers = this.scene.bag.slotTimers;
            for (int i = 0; i < timers.length; i++) {
                if (timers[i] > 0) {
                    timers[i]--;
                }
            }
        }
        if (this.comboTimer > 0) {
            this.comboTimer--;
        }
        if (this.pushFrames > 0) {
            this.pushFrames--;
            int d = this.direction;
            // Pushed against the facing: left-facing (2) moves +x, right (3) -x, down (0) -y, up
            // (1) +y.
            this.push(d == 2 ? SPEED : (d == 3 ? -SPEED : 0), d == 0 ? -SPEED : (d == 1 ? SPEED : 0));
        }
        // A one-shot action ends when its run has finished. Ending one of blows 3-6 opens the
        // combo window.
        if (this.action >= 2 && this.anim.isFinished()) {
            if (this.action >= 3 && this.action <= 6) {
                this.comboTimer = COMBO_FRAMES;
            }
            this.setAction(0, this.direction, -1);
        }
    }

    public void release() {
        super.release();
        // The portrait is released along with the sprite.
        this.portrait.release();
    }
}
