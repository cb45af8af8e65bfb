package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Battle and field scene. Each call to update runs one frame for the current state: state 0 is
 * free play on the map, and the other values are menus, popups, shops and confirmations.
 */
public final class BattleScene implements Scene { //战斗
    public GameCore core;
    public GameMap map;
    public int heroIndex;
    public Hero[] heroes;
    public Actor actor;
    public int state;
    private int menuIndex = 0;
    private int subIndex = 0;
    public Formation formation;
    public ItemList itemList;
    public EquipPanel equipPanel;
    private Sprite titleSprite;
    private Sprite frameSprite;
    private Sprite iconSprite;
    private Sprite barSprite;
    private Sprite labelSprite;
    private String[] menuItems;
    private Sprite[] extraSprites;
    private Sprite buttonSprite;
    private Sprite selectSprite;
    public Sprite effectSprite;
    private Sprite numberSprite;
    private Sprite tabSprite;
    private Sprite popupSprite;
    private Sprite subPopupSprite;
    private Sprite faceSprite;
    private Sprite panelSprite;
    private Sprite arrowSprite;
    private Sprite mapSprite;
    public Sprite hitSprite;
    private Sprite cursorSprite;
    private Sprite shopSprite;
    private Button okButton;
    private Button cancelButton;
    private Button leftButton;
    private Button rightButton;
    public Button menuButton;
    public Vector messages = new Vector(3, 3);
    private Vector effects = new Vector(3, 3);
    public Image backgroundImage;
    private Image panelImage;
    private String[] descLines;
    /**
     * These are static, so the description scroll state is shared by every instance of this scene.
     */
    private static int scrollTop = 0;
    private static int visibleLines;
    private static int lineHeight;
    private String[] dialogLines;
    private String[] confirmLines;
    private int popupIndex;
    private int hotkeyIndex;
    private int popupType;
    private int learnResult;
    private int equipFocus;
    private Vector pendingEffects = new Vector(3, 3);
    public Vector drops = new Vector(3, 3);
    public boolean flashing = false;
    private int flashTimer = 0;
    private int shopOffset;
    private int shopIndex;
    private int[] shopItems;
    private int mapCursor;
    private int currentMapIndex;
    private int tradeIndex;
    private Vector tradeItems = new Vector();
    private Item selectedItem;
    private Item targetItem;
    /**
     * Two orders for stepping through the four equipment slots: row 0 for left and right, row 1
     * for up and down.
     */
    private int[][] slotOrder = {{0, 1, 3, 2}, {0, 3, 1, 2}};
    private int slotCursor = 0;
    private int smallStep = 1;
    private int largeStep = 10;

    public final void update() {
        int posX;
        int posY;
        int first;
        int last;
        int remainder;
        int itemId;
        int slot;
        int found;
        int otherId;
        int keyCode;
        switch (this.state) {
            case 0:
                // The map advances only on frames with no key pressed or released. The view is
                // still updated every frame.
                if (InputKeys.pressedKey == 0 && InputKeys.releasedKey == 0) {
                    this.map.update();
                }

                this.updateView();
                Hero hero = this.heroes[this.heroIndex];

                // hero attacks enemies
                for (Entity obj = this.map.objects.head; obj != null; obj = obj.next) {
                    if (!((GameObject) hero).active) {
                        break;
                    }

                    if (obj instanceof Enemy) {
                        Enemy enemy;
                        // Only enemies whose behavior is 0, 1 or 2 can be hit by the hero's body.
                        // The enemy variable is assigned inside the first test, which always runs,
                        // so it is set before the collision check reads it.
                        if (((GameObject) obj).active && ((enemy = (Enemy) obj).behavior == 0 || enemy.behavior == 1 || enemy.behavior == 2) && Button.collides(hero.animation.currentFrame().getBounds(), hero.posX, hero.posY, 1, enemy.animation.currentFrame().getBounds(), enemy.posX, enemy.posY, 0)) {
                            // hitFlag is raised on the first contact only, and later contacts
                            // leave its value unchanged.
                            if (hero.hitFlag == 0) {
                                hero.hitFlag = 1;
                            }

                            this.applyHit(hero, enemy);
                            // Enemies in state 4 or 5 still go through applyHit but take no damage
                            // and show no hit effect. The effect follows the hero's current
                            // action, and actions not listed show none.
                            if (enemy.state != 4 && enemy.state != 5) {
                                enemy.takeHit(4, Enemy.calcDamage(hero), -1);
                                switch (hero.action) {
                                    case 3:
                                    case 11:
                                    case 12:
                                    case 15:
                                        enemy.showHitEffect(0);
                                        break;
                                    case 4:
                                        enemy.showHitEffect(1);
                                        break;
                                    case 5:
                                    case 16:
                                        enemy.showHitEffect(2);
                                        break;
                                    case 6:
                                    case 13:
                                        enemy.showHitEffect(3);
                                        break;
                                    case 7:
                                    case 8:
                                        enemy.showHitEffect(4);
                                        break;
                                    case 9:
                                    case 10:
                                        enemy.showHitEffect(5);
                                }
                            }
                        }
                    }
                }

                // hero skills hit enemies
                for (Entity obj = this.map.objects.head; obj != null; obj = obj.next) {
                    if (obj instanceof Skill && ((GameObject) obj).active) {
                        Skill skill;
                        if ((skill = (Skill) obj).kind == 1) {
                            for (Entity other = this.map.objects.head; other != null; other = other.next) {
                                if (other instanceof Enemy && ((GameObject) other).active) {
                                    Enemy target = (Enemy) other;
                                    if (Button.collides(skill.animation.currentFrame().getBounds(), skill.posX, skill.posY, 1, target.animation.currentFrame().getBounds(), target.posX, target.posY, 0)) {
                                        this.applyHit(skill, target);
                                        // Enemies in state 4 or 5 take no damage from a skill, but
                                        // the hit effect and any removal of the skill below still
                                        // happen.
                                        if (target.state != 4 && target.state != 5) {
                                            target.takeHit(4, Enemy.calcDamage(skill), -1);
                                        }

                                        // Skills with action 0 or 3 act as single-hit shots: they
                                        // show effect 4, are removed on the first enemy they
                                        // touch, and the break stops them hitting anything else.
                                        // Action 1 or 4 shows effect 5. Every other action shows
                                        // effect 0 and goes on to hit every enemy it overlaps in
                                        // the same frame.
                                        if (skill.action != 0 && skill.action != 3) {
                                            if (skill.action != 1 && skill.action != 4) {
                                                target.showHitEffect(0);
                                            } else {
                                                target.showHitEffect(5);
                                            }
                                        } else {
                                            target.showHitEffect(4);
                                            this.map.objects.remove(skill);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // enemies hit the hero
                if (((GameObject) hero).active && (hero.action != 2 && hero.action != 14)) {
                    for (Entity obj = this.map.objects.head; obj != null; obj = obj.next) {
                        if (obj instanceof Enemy && ((GameObject) obj).active) {
                            Enemy attacker;
                            if (Button.collides((attacker = (Enemy) obj).animation.currentFrame().getBounds(), attacker.posX, attacker.posY, 1, hero.animation.currentFrame().getBounds(), hero.posX, hero.posY, 0)) {
                                this.applyHit(attacker, hero);
                                hero.takeHit(2, Enemy.calcDamage(attacker), 1);
                                switch (attacker.type) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 7:
                                    case 8:
                                        hero.showHitEffect(0);
                                        break;
                                    case 4:
                                        hero.showHitEffect(1);
                                        break;
                                    case 5:
                                    case 6:
                                        hero.showHitEffect(2);
                                }
                            }
                        }
                    }
                }

                // enemy skills hit the hero
                for (Entity obj = this.map.objects.head; obj != null; obj = obj.next) {
                    if (!((GameObject) hero).active) {
                        break;
                    }

                    if (obj instanceof Skill && ((GameObject) obj).active) {
                        Skill enemySkill;
                        if ((enemySkill = (Skill) obj).kind == 3 && (hero.action != 2 && hero.action != 14) && Button.collides(enemySkill.animation.currentFrame().getBounds(), enemySkill.posX, enemySkill.posY, 1, hero.animation.currentFrame().getBounds(), hero.posX, hero.posY, 0)) {
                            this.applyHit(enemySkill, hero);
                            // The caster of a kind-3 skill is cast to Enemy, so only enemies may
                            // own such skills. The damage comes from hero.storedDamage, not from
                            // the caster, and the effect is picked by the caster's type.
                            Enemy caster = (Enemy) enemySkill.caster;
                            hero.takeHit(2, hero.storedDamage, 1);
                            switch (caster.type) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 7:
                                case 8:
                                case 15:
                                    hero.showHitEffect(0);
                                    break;
                                case 4:
                                    hero.showHitEffect(1);
                                    break;
                                case 5:
                                case 6:
                                case 14:
                                case 16:
                                    hero.showHitEffect(2);
                            }
                        }
                    }
                }

                // enemy skills destroy objects of kind 2
                for (Entity obj = this.map.objects.head; obj != null; obj = obj.next) {
                    if (obj instanceof Skill && ((GameObject) obj).active) {
                        Skill enemySkill;
                        if ((enemySkill = (Skill) obj).kind == 3) {
                            for (Entity other = this.map.objects.head; other != null; other = other.next) {
                                if (other.kind == 2 && ((GameObject) other).active) {
                                    if (Button.collides(enemySkill.animation.currentFrame().getBounds(), enemySkill.posX, enemySkill.posY, 1, other.animation.currentFrame().getBounds(), other.posX, other.posY, 0)) {
                                        this.applyHit(enemySkill, other);
                                        // The effect is placed 50 pixels below the destroyed
                                        // object's position, and the object is taken off the map
                                        // in the same pass.
                                        Effect effect = new Effect("M05", 11, 1, other.posX, other.posY + 50);
                                        this.effects.addElement(effect);
                                        this.map.objects.remove(other);
                                    }
                                }
                            }
                        }
                    }
                }

                // respawn countdown of dead enemies
                for (Entity obj = this.map.objects.head; obj != null; obj = obj.next) {
                    if (obj instanceof Enemy && !((GameObject) obj).active) {
                        Enemy deadEnemy = (Enemy) obj;
                        // A respawnTime of -1 means this template never respawns. Otherwise the
                        // timer counts one per frame while the enemy is inactive, and respawn
                        // fires on the exact frame it equals respawnTime, so the timer has to
                        // start below that value.
                        if (UnitTemplate.templates[deadEnemy.state].respawnTime != -1) {
                            ++deadEnemy.respawnTimer;
                            if (deadEnemy.respawnTimer == UnitTemplate.templates[deadEnemy.state].respawnTime) {
                                deadEnemy.respawn();
                            }
                        }
                    }
                }

                // dropped items: lifetime and pickup
                for (int index = 0; index < this.drops.size(); ++index) {
                    Effect2 drop = (Effect2) this.drops.elementAt(index);
                    GameObject dropObject = drop;
                    if (dropObject.active) {
                        drop.sprite.setAction(drop.action, -1);
                        // Lifetime falls by one each frame, and the drop is deactivated once it
                        // reaches zero or below.
                        --drop.lifetime;
                        if (drop.lifetime <= 0) {
                            dropObject.active = false;
                        } else {
                            Hero player = (Hero) GameCore.instance.battleScene.getPlayer();
                            // Pickup happens within 30 units of the player. pickupState is 0 when
                            // a pickup may be tried. It becomes 2 (equipment bag full) or 1 (item
                            // list full) once the "full" message is shown, so the message is not
                            // raised again every frame while the player stands on the drop. Moving
                            // out of range resets it to 0.
                            if (ResourceUtil.distance(player.posX, player.posY, drop.posX, drop.posY) <= 30) {
                                if (drop.pickupState == 0) {
                                    if (drop.dropType == 1) {
                                        if (GameCore.instance.battleScene.equipPanel.isFull(drop.itemId)) {
                                            // If a full-bag message is already showing,
                                            // pickupState stays 0 and the pickup is tried again
                                            // next frame.
                                            if (!GameCore.instance.battleScene.hasMessage(4)) {
                                                GameCore.instance.battleScene.showMessage(4, "");
                                                drop.pickupState = 2;
                                            }
                                        } else {
                                            GameCore.instance.battleScene.equipPanel.addItem(new Item(drop.itemId, 0));
                                            // The pickup message takes the name from table entry
                                            // itemId - 1, so drop item ids start at 1.
                                            GameCore.instance.battleScene.showMessage(2, EquipTable.entries[drop.itemId - 1].name);
                                            dropObject.active = false;
                                        }
                                    } else if (drop.dropType == 2) {
                                        if (GameCore.instance.battleScene.itemList.isFull()) {
                                            if (!GameCore.instance.battleScene.hasMessage(3)) {
                                                GameCore.instance.battleScene.showMessage(3, "");
                                                drop.pickupState = 1;
                                            }
                                        } else {
                                            GameCore.instance.battleScene.itemList.addItem(new Item(drop.itemId, 0));
                                            GameCore.instance.battleScene.showMessage(2, SkillTable.entries[drop.itemId - 1].name);
                                            dropObject.active = false;
                                        }
                                    } else {
                                        // Any drop type other than 1 or 2 is gold. Its amount is
                                        // read from ItemTypes by goldType, added straight to the
                                        // player's gold, and shown as a number.
                                        short gold = ItemTypes.entries[drop.goldType].value;
                                        Hero.setGold(InputKeys.gold + gold);
                                        GameCore.instance.battleScene.showMessage(1, new StringBuffer().append(gold).append("").toString());
                                        dropObject.active = false;
                                    }
                                }
                            } else {
                                drop.pickupState = 0;
                            }
                        }
                    }

                    // This check runs for drops that were already inactive too, so a drop
                    // deactivated anywhere is removed from both the map and this list.
                    if (!dropObject.active) {
                        this.map.removeObject(dropObject, 1);
                        this.drops.removeElementAt(index);
                        --index;
                    }
                }

                this.updateEffects();
                if (this.flashing) {
                    ++this.flashTimer;
                    // The flash stays on while the timer runs 1 to 20 and ends on the 21st frame,
                    // when the timer is reset for the next flash.
                    if (this.flashTimer > 20) {
                        this.flashTimer = 0;
                        this.flashing = false;
                    }
                }

                if (InputKeys.inputEnabled) {
                    // Triggers are tried only while the player is idle, and at most one fires per
                    // frame because the loop stops at the first trigger that reports it ran.
                    for (int index = 0; index < this.map.triggers.size(); ++index) {
                        SingleWayMarker marker = (SingleWayMarker) this.map.triggers.elementAt(index);
                        if (this.getPlayer().isIdle() && marker.trigger(this)) {
                            break;
                        }
                    }
                }

                // When the landed, standing hero is on a portal, all per-map transient lists are
                // emptied so no messages, drops or effects carry over to the next map.
                if (InputKeys.inputEnabled && this.heroes[this.heroIndex].landed && this.heroes[this.heroIndex].action == 0 && this.map.isPortal(this.heroes[this.heroIndex].posX, this.heroes[this.heroIndex].posY)) {
                    this.flashing = false;
                    this.pendingEffects.removeAllElements();
                    this.drops.removeAllElements();
                    this.messages.removeAllElements();
                    this.effects.removeAllElements();
                    this.tradeItems.removeAllElements();
                }

                // Menu, exit and map keys are read only while the hero is still and not busy. Each
                // of them leaves the switch with break, so handleInput is skipped on that frame.
                if (InputKeys.inputEnabled && this.heroes[this.heroIndex].velocityX == 0 && this.heroes[this.heroIndex].velocityY == 0 && !this.heroes[this.heroIndex].isBusy()) {
                    if (InputKeys.isFirePressed()) {
                        InputKeys.clearKeys();
                        this.subIndex = 0;
                        this.menuIndex = 0;
                        this.menuItems = GameConfig.mainMenus[3];
                        this.openMenu(2, this.menuIndex);
                        this.state = 2;
                        break;
                    }

                    if (InputKeys.isRightSoftPressed()) {
                        if (Input.isConfirmed(1)) {
                            InputKeys.clearKeys();
                            this.subIndex = 0;
                            this.menuIndex = 0;
                            this.menuItems = GameConfig.mainMenus[5];
                            this.openMenu(2, this.menuIndex);
                            this.state = 99;
                            break;
                        }
                    } else if (InputKeys.isStarPressed()) {
                        InputKeys.clearKeys();
                        // The last four characters of the file name are cut off before matching
                        // monster entries. For example, "abc.map" becomes "abc". If nothing
                        // matches, currentMapIndex keeps its previous value.
                        String mapName = this.map.fileName.substring(0, this.map.fileName.length() - 4);

                        for (int index = 0; index < Monsters.entries.length; ++index) {
                            if (mapName.equals(Monsters.entries[index].name)) {
                                this.currentMapIndex = index;
                                break;
                            }
                        }

                        this.mapCursor = this.currentMapIndex;
                        this.mapSprite.setAction(0, -1);
                        this.state = 44;
                        break;
                    }

                    this.heroes[this.heroIndex].handleInput(this.map);
                }
                break;
            case 1:
                if (InputKeys.pressedKey == 0 && InputKeys.releasedKey == 0) {
                    this.map.update();
                }

                this.updateView();
                // Any key leaves this scene: it is cleared and the core switches to screen mode 1.
                if (InputKeys.isAnyKeyPressed()) {
                    this.clearScene();
                    this.core.screen.mode = 1;
                    this.core.changeScreen(this.core.screen, 0, true, true, true);
                    this.core.screen.step = 3;
                }
                break;
            case 2:
                this.handleMainMenu();
                break;
            case 3:
                this.handleStatusMenu();
                break;
            case 4:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 3;
                }
                break;
            case 5:
            case 31:
                // equipFocus 0 moves between equipment slots, and 1 moves inside the bag grid of
                // the current slot. States 5 and 31 share this code and differ only in what
                // confirm does: equip or sell.
                if (this.equipFocus == 0) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        if (this.state == 5) {
                            this.state = 3;
                        } else if (this.state == 31) {
                            this.state = 28;
                            this.menuIndex = 0;
                        }

                        this.openMenu(this.state, this.menuIndex);
                    } else if (InputKeys.isLeftPressed()) {
                        InputKeys.clearKeys();
                        // The item cursor goes back to 0 whenever the slot changes, because each
                        // slot has its own bag.
                        this.equipPanel.cursor = 0;
                        --this.slotCursor;
                        if (this.slotCursor < 0) {
                            this.slotCursor = 3;
                        }

                        // One slotCursor is shared by both key pairs. Left and right walk the
                        // slots in row 0 of slotOrder, up and down in row 1. For example, a cursor
                        // of 1 selects slot 1 with left or right and slot 3 with up or down.
                        this.equipPanel.slot = this.slotOrder[0][this.slotCursor];
                    } else if (InputKeys.isRightPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        ++this.slotCursor;
                        if (this.slotCursor > 3) {
                            this.slotCursor = 0;
                        }

                        this.equipPanel.slot = this.slotOrder[0][this.slotCursor];
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        --this.slotCursor;
                        if (this.slotCursor < 0) {
                            this.slotCursor = 3;
                        }

                        this.equipPanel.slot = this.slotOrder[1][this.slotCursor];
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        ++this.slotCursor;
                        if (this.slotCursor > 3) {
                            this.slotCursor = 0;
                        }

                        this.equipPanel.slot = this.slotOrder[1][this.slotCursor];
                    } else if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                        InputKeys.clearKeys();
                        this.panelSprite.setAction(2, 1);
                        this.updateEquipInfo();
                        this.updateEquipStats();
                        this.equipFocus = 1;
                    } else if (InputKeys.isStarPressed()) {
                        InputKeys.clearKeys();
                        // The star key moves the equipped item back into the bag and leaves an
                        // id-0 item in the slot.
                        Item unequipped = this.equipPanel.equipped[this.equipPanel.slot];
                        this.equipPanel.equipped[this.equipPanel.slot] = new Item(0, 0);
                        this.equipPanel.addItem(unequipped);
                    }
                } else if (this.equipFocus == 1) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        this.panelSprite.setAction(3, -1);
                        this.equipFocus = 0;
                    } else if (InputKeys.isLeftPressed()) {
                        InputKeys.clearKeys();
                        // The bag is laid out as a grid three wide, and left and right wrap within
                        // the current row. For example, with 7 items and the cursor at 3, the row
                        // is 3–5 and left moves to 5. With the cursor at 6, the last row holds
                        // only index 6. An empty bag gives last = -1, and nothing moves.
                        first = this.equipPanel.cursor / 3 * 3;
                        if (first + 3 < this.equipPanel.bags[this.equipPanel.slot].size()) {
                            last = first + 3 - 1;
                        } else {
                            last = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                        }

                        if (last >= 0) {
                            if (this.equipPanel.cursor > first) {
                                --this.equipPanel.cursor;
                            } else {
                                this.equipPanel.cursor = last;
                            }

                            this.updateEquipInfo();
                            this.updateEquipStats();
                        }
                    } else if (InputKeys.isRightPressed()) {
                        InputKeys.clearKeys();
                        first = this.equipPanel.cursor / 3 * 3;
                        if (first + 3 < this.equipPanel.bags[this.equipPanel.slot].size()) {
                            last = first + 3 - 1;
                        } else {
                            last = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                        }

                        if (last >= 0) {
                            if (this.equipPanel.cursor < last) {
                                ++this.equipPanel.cursor;
                            } else {
                                this.equipPanel.cursor = first;
                            }

                            this.updateEquipInfo();
                            this.updateEquipStats();
                        }
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        // Moving up from the top row jumps to the same column in the last row, or
                        // one row higher if that cell does not exist. For example, with 7 items
                        // and the cursor at 1: 1 - 3 is negative, 7 / 3 * 3 + 1 = 7 is past the
                        // end, so the cursor lands on 4.
                        remainder = this.equipPanel.cursor % 3;
                        this.equipPanel.cursor -= 3;
                        if (this.equipPanel.cursor < 0) {
                            this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() / 3 * 3 + remainder;
                            if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                                if (this.equipPanel.cursor >= 3) {
                                    this.equipPanel.cursor -= 3;
                                } else {
                                    this.equipPanel.cursor = remainder;
                                }
                            }
                        }

                        this.updateEquipInfo();
                        this.updateEquipStats();
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        // Moving down past the end wraps to the same column in the first row. For
                        // example, with 7 items and the cursor at 4: 7 is out of range, and 7 % 3
                        // = 1.
                        this.equipPanel.cursor += 3;
                        if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                            this.equipPanel.cursor %= 3;
                        }

                        this.updateEquipInfo();
                        this.updateEquipStats();
                    } else if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                        InputKeys.clearKeys();
                        if (this.state == 5) {
                            // Only entries with an id above 0 open the item popup. Id 0 marks an
                            // empty entry, as the one written by the star-key unequip shows.
                            if (this.equipPanel.bags[this.equipPanel.slot].size() != 0 && (itemId = ((Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor)).id) > 0) {
                                this.arrowSprite.setAction(0, -1);
                                this.popupSprite.setAction(8, -1);
                                this.popupIndex = 0;
                                // The popup sits 30 pixels right of and below the grid cell, after
                                // allowing for the scrolled rows. It moves 60 pixels left when it
                                // would come within 40 pixels of the right edge.
                                posX = GameConfig.equipGridX + this.equipPanel.cursor % 3 * GameConfig.equipCellWidth + 30;
                                posY = GameConfig.equipGridY + (this.equipPanel.cursor / 3 - this.equipPanel.scrollRow) * GameConfig.equipCellHeight + 30;
                                if (posX + 40 > InputKeys.screenWidth) {
                                    posX -= 60;
                                }

                                this.popupSprite.setPosition(posX, posY);
                                this.state = 17;
                            }
                        } else if (this.state == 31) {
                            if (this.equipPanel.bags[this.equipPanel.slot].size() == 0) {
                                this.confirmLines = this.wrapText("目前背包里面没有可买的物品！", GameConfig.dialogWidth - 4);
                                this.state = 43;
                            } else {
                                Item item = (Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor);
                                // The sale value shown is a tenth of the table price, as paid out
                                // in state 43.
                                this.confirmLines = this.wrapText(new StringBuffer().append("卖出\"").append(EquipTable.entries[item.id - 1].name).append("\"将获得").append(EquipTable.entries[item.id - 1].price / 10).append("金，确定卖出吗？").toString(), GameConfig.dialogWidth - 4);
                                this.state = 43;
                            }
                        }
                    }
                }
                break;
            case 6:
            case 29:
                if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        if (this.state == 6) {
                            this.state = 3;
                        } else if (this.state == 29) {
                            this.subIndex = 0;
                            this.state = 27;
                            this.menuItems = GameConfig.shopMenus[0];
                            this.openMenu(27, this.menuIndex);
                        }
                    } else if (InputKeys.isLeftPressed()) {
                        InputKeys.clearKeys();
                        // Same row-wrapping rule as the equipment grid, but five items wide.
                        first = this.itemList.cursor / 5 * 5;
                        if (first + 5 < this.itemList.items.size()) {
                            last = first + 5 - 1;
                        } else {
                            last = this.itemList.items.size() - 1;
                        }

                        if (last >= 0) {
                            if (this.itemList.cursor > first) {
                                --this.itemList.cursor;
                            } else {
                                this.itemList.cursor = last;
                            }

                            this.updateItemInfo();
                        }
                    } else if (InputKeys.isRightPressed()) {
                        InputKeys.clearKeys();
                        first = this.itemList.cursor / 5 * 5;
                        if (first + 5 < this.itemList.items.size()) {
                            last = first + 5 - 1;
                        } else {
                            last = this.itemList.items.size() - 1;
                        }

                        if (last >= 0) {
                            if (this.itemList.cursor < last) {
                                ++this.itemList.cursor;
                            } else {
                                this.itemList.cursor = first;
                            }

                            this.updateItemInfo();
                        }
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        // Same column-keeping wrap as the equipment grid, with a width of five.
                        remainder = this.itemList.cursor % 5;
                        this.itemList.cursor -= 5;
                        if (this.itemList.cursor < 0) {
                            this.itemList.cursor = this.itemList.items.size() / 5 * 5 + remainder;
                            if (this.itemList.cursor >= this.itemList.items.size()) {
                                if (this.itemList.cursor >= 5) {
                                    this.itemList.cursor -= 5;
                                } else {
                                    this.itemList.cursor = remainder;
                                }
                            }
                        }

                        this.updateItemInfo();
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        this.itemList.cursor += 5;
                        if (this.itemList.cursor >= this.itemList.items.size()) {
                            this.itemList.cursor %= 5;
                        }

                        this.updateItemInfo();
                    }
                } else {
                    InputKeys.clearKeys();
                    this.panelSprite.setAction(0, -1);
                    this.popupSprite.setAction(7, -1);
                    if (this.state == 6) {
                        this.popupIndex = 0;
                        if ((itemId = this.itemList.getItemId(this.itemList.cursor)) != -1) {
                            // Items with ids up to 10 get popup type 3, which adds a hotkey option
                            // before discard and cancel. Other items get type 5, which has only
                            // discard and cancel. The option indices handled in state 13 depend on
                            // this split.
                            if (itemId <= 10) {
                                this.popupType = 3;
                            } else {
                                this.popupType = 5;
                            }

                            posX = GameConfig.itemGridX + this.itemList.cursor % 5 * GameConfig.itemCellWidth + 30;
                            posY = GameConfig.itemGridY + (this.itemList.cursor / 5 - this.itemList.scrollRow) * GameConfig.itemCellHeight + 30;
                            if (posX + 40 > InputKeys.screenWidth) {
                                posX -= 60;
                            }

                            this.popupSprite.setPosition(posX, posY);
                            this.state = 13;
                        }
                    } else if (this.state == 29) {
                        // getItemId returns -1 or less when there is no item at the cursor. In
                        // that case only a message is shown, and state 42 sells nothing.
                        if ((itemId = this.itemList.getItemId(this.itemList.cursor)) <= -1) {
                            this.confirmLines = this.wrapText("目前背包里面没有可买的物品！", GameConfig.dialogWidth - 4);
                        } else {
                            this.confirmLines = this.wrapText(new StringBuffer().append("卖出\"").append(SkillTable.entries[itemId - 1].name).append("\"将获得").append(SkillTable.entries[itemId - 1].price / 10).append("金，确定卖出吗？").toString(), GameConfig.dialogWidth - 4);
                        }

                        this.state = 42;
                    }
                }
                break;
            case 7:
                if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        this.state = 3;
                    } else if (!InputKeys.isLeftPressed() && !InputKeys.isRightPressed()) {
                        if (InputKeys.isUpPressed()) {
                            InputKeys.clearKeys();
                            // Page 0 holds skill slots 0–6 and the second page holds 7–13. Up and
                            // down wrap inside the current page, and the second page's screen
                            // positions are indexed from selected - 7.
                            --this.formation.selected;
                            if (this.formation.page == 0) {
                                if (this.formation.selected < 0) {
                                    this.formation.selected = 6;
                                }

                                this.cursorSprite.setPosition(GameConfig.skillSlotsPage1[this.formation.selected][0], GameConfig.skillSlotsPage1[this.formation.selected][1]);
                            } else {
                                if (this.formation.selected < 7) {
                                    this.formation.selected = 13;
                                }

                                this.cursorSprite.setPosition(GameConfig.skillSlotsPage2[this.formation.selected - 7][0], GameConfig.skillSlotsPage2[this.formation.selected - 7][1]);
                            }

                            this.formation.select(this.formation.selected);
                        } else if (InputKeys.isDownPressed()) {
                            InputKeys.clearKeys();
                            ++this.formation.selected;
                            if (this.formation.page == 0) {
                                if (this.formation.selected > 6) {
                                    this.formation.selected = 0;
                                }

                                this.cursorSprite.setPosition(GameConfig.skillSlotsPage1[this.formation.selected][0], GameConfig.skillSlotsPage1[this.formation.selected][1]);
                            } else {
                                if (this.formation.selected > 13) {
                                    this.formation.selected = 7;
                                }

                                this.cursorSprite.setPosition(GameConfig.skillSlotsPage2[this.formation.selected - 7][0], GameConfig.skillSlotsPage2[this.formation.selected - 7][1]);
                            }

                            this.formation.select(this.formation.selected);
                        }
                    } else {
                        InputKeys.clearKeys();
                        // Left or right flips between page 0 and altPage. If altPage is 0 the view
                        // stays on the first page and the selection resets to 0.
                        this.formation.page = this.formation.page == 0 ? this.formation.altPage : 0;
                        if (this.formation.page == 0) {
                            this.tabSprite.setAction(10, -1);
                            this.formation.selected = 0;
                            this.cursorSprite.setPosition(GameConfig.skillSlotsPage1[this.formation.selected][0], GameConfig.skillSlotsPage1[this.formation.selected][1]);
                        } else {
                            this.tabSprite.setAction(9, -1);
                            this.formation.selected = 7;
                            this.cursorSprite.setPosition(GameConfig.skillSlotsPage2[this.formation.selected - 7][0], GameConfig.skillSlotsPage2[this.formation.selected - 7][1]);
                        }

                        this.formation.select(this.formation.selected);
                    }
                } else {
                    InputKeys.clearKeys();
                    this.panelSprite.setAction(0, -1);
                    this.popupSprite.setAction(7, -1);
                    this.popupIndex = 0;
                    if (this.formation.selected < 7) {
                        posX = GameConfig.skillSlotsPage1[this.formation.selected][0] + 30;
                        posY = GameConfig.skillSlotsPage1[this.formation.selected][1] + 30;
                        // The popup goes 30 pixels below the slot, or 30 above it if it would
                        // reach within 40 pixels of the bottom. It goes at the slot's own height
                        // if placing it above would be negative.
                        if (posY + 40 > InputKeys.screenHeight && (posY = GameConfig.skillSlotsPage1[this.formation.selected][1] - 30) < 0) {
                            posY = GameConfig.skillSlotsPage1[this.formation.selected][1];
                        }
                    } else {
                        posX = GameConfig.skillSlotsPage2[this.formation.selected - 7][0] + 30;
                        posY = GameConfig.skillSlotsPage2[this.formation.selected - 7][1] + 30;
                        if (posY + 40 > InputKeys.screenHeight && (posY = GameConfig.skillSlotsPage2[this.formation.selected - 7][1] - 30) < 0) {
                            posY = GameConfig.skillSlotsPage2[this.formation.selected - 7][1];
                        }
                    }

                    this.popupSprite.setPosition(posX, posY);
                    // Skills with skillType 1 get popup type 0, which has the extra hotkey option
                    // handled as index 1 in state 10. Others get type 2.
                    if (ItemTable.entries[this.formation.selected].skillType == 1) {
                        this.popupType = 0;
                    } else {
                        this.popupType = 2;
                    }

                    this.state = 10;
                }
                break;
            case 8:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 3;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    if (scrollTop > 0) {
                        --scrollTop;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    // The same limit applies to the description text: scrollTop never passes
                    // descLines.length - visibleLines.
                    if (scrollTop < this.descLines.length - visibleLines) {
                        ++scrollTop;
                    }
                }
                break;
            case 9:
                this.handleTradeMenu();
                break;
            case 10:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 7;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.popupIndex;
                    if (this.popupIndex < 0) {
                        this.popupIndex = GameConfig.popupOptions[this.popupType].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.popupIndex;
                    if (this.popupIndex > GameConfig.popupOptions[this.popupType].length - 1) {
                        this.popupIndex = 0;
                    }
                } else if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    if (this.popupIndex == 0) {
                        this.state = 11;
                        // Going by the messages: -1 means learned, 1 means no points left, 2 means
                        // the hero's level is too low, 3 means a prerequisite skill is missing,
                        // and 4 means the maximum level is reached. Only -1 changes anything.
                        this.learnResult = this.formation.checkLearn(this.heroes[this.heroIndex].level);
                        switch (this.learnResult) {
                            case -1:
                                // Learning raises the skill one level and spends one shared point.
                                // A skill of type 1 is bound to a hotkey only if one is free.
                                this.formation.setLevel(this.formation.selected, (byte) (ItemTable.entries[this.formation.selected].level + 1));
                                --Formation.points;
                                if (ItemTable.entries[this.formation.selected].skillType == 1) {
                                    if (this.formation.hasFreeHotkey()) {
                                        this.formation.assignHotkey(this.formation.selected);
                                    }

                                    this.descLines = this.wrapText("技能已学习，可去设置快捷键", GameConfig.dialogWidth, GameConfig.dialogHeight);
                                } else {
                                    this.descLines = this.wrapText("技能已学习", GameConfig.dialogWidth, GameConfig.dialogHeight);
                                }

                                this.formation.select(this.formation.selected);
                                break;
                            case 1:
                                this.descLines = this.wrapText("剩余点数已为0，请升级后来学习", GameConfig.dialogWidth, GameConfig.dialogHeight);
                                break;
                            case 2:
                                this.descLines = this.wrapText(new StringBuffer().append("需要升级到").append(ItemTable.entries[this.formation.selected].requiredLevel).append("级才能学习").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                                break;
                            case 3:
                                this.descLines = this.wrapText(new StringBuffer().append("需要先学习").append(ItemTable.entries[ItemTable.entries[this.formation.selected].prerequisite].name).append("技能").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                                break;
                            case 4:
                                this.descLines = this.wrapText(new StringBuffer().append("已达到最大级别").append(ItemTable.entries[this.formation.selected].maxLevel).append("级").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                        }
                    } else if (this.popupType == 0 && this.popupIndex == 1) {
                        // A skill at level 0 cannot be put on a hotkey. learnResult 0 marks this
                        // case for the result state.
                        if (ItemTable.entries[this.formation.selected].level == 0) {
                            this.state = 11;
                            this.learnResult = 0;
                            this.descLines = this.wrapText(new StringBuffer().append(ItemTable.entries[this.formation.selected].name).append("技能未学习，请先学习后再设置快捷键").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                        } else {
                            this.hotkeyIndex = 0;
                            this.panelSprite.setAction(1, -1);
                            this.arrowSprite.setAction(0, -1);
                            this.subPopupSprite.setAction(8, -1);
                            placeSubPopup(this.popupSprite, this.popupIndex, this.subPopupSprite);
                            this.state = 12;
                        }
                    } else {
                        this.state = 7;
                    }
                }
                break;
            case 11:
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.panelSprite.setAction(0, -1);
                    this.state = 10;
                }
                break;
            case 12:
                if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        this.panelSprite.setAction(0, -1);
                        this.state = 10;
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        --this.hotkeyIndex;
                        if (this.hotkeyIndex < 0) {
                            this.hotkeyIndex = this.formation.hotkeyKeys.length - 1;
                        }
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        ++this.hotkeyIndex;
                        if (this.hotkeyIndex >= this.formation.hotkeyKeys.length) {
                            this.hotkeyIndex = 0;
                        }
                    }
                } else {
                    InputKeys.clearKeys();
                    // Each hotkey row maps to a fixed key code, and any index out of range falls
                    // back to the first code.
                    switch (this.hotkeyIndex) {
                        case 0:
                            keyCode = 49;
                            break;
                        case 1:
                            keyCode = 51;
                            break;
                        case 2:
                            keyCode = 55;
                            break;
                        case 3:
                            keyCode = 57;
                            break;
                        default:
                            keyCode = 49;
                    }

                    this.formation.setHotkey(keyCode, this.formation.selected);
                    this.descLines = this.wrapText("快捷键已设置成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                    this.state = 11;
                }
                break;
            case 13:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 6;
                } else if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    if (this.popupType == 3) {
                        if (this.popupIndex == 0) {
                            this.panelSprite.setAction(1, -1);
                            this.arrowSprite.setAction(0, -1);
                            this.hotkeyIndex = 0;
                            placeSubPopup(this.popupSprite, this.hotkeyIndex, this.subPopupSprite);
                            this.state = 14;
                        } else if (this.popupIndex == 1) {
                            this.dialogLines = this.splitText("此操作将永久丢弃此物品，是否继续？", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            this.state = 15;
                        } else if (this.popupIndex == 2) {
                            this.state = 6;
                        }
                    } else if (this.popupType == 5) {
                        if (this.popupIndex == 0) {
                            this.dialogLines = this.splitText("此操作将永久丢弃此物品，是否继续？", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            this.state = 15;
                        } else if (this.popupIndex == 1) {
                            this.state = 6;
                        }
                    }
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.popupIndex;
                    if (this.popupIndex < 0) {
                        this.popupIndex = GameConfig.popupOptions[this.popupType].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.popupIndex;
                    if (this.popupIndex >= GameConfig.popupOptions[this.popupType].length) {
                        this.popupIndex = 0;
                    }
                }
                break;
            case 14:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.panelSprite.setAction(0, -1);
                    this.state = 13;
                } else if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    if (this.hotkeyIndex == 0) {
                        // Rows 0 and 1 store the selected item's id in the matching item hotkey.
                        // Row 2 is the cancel entry.
                        this.itemList.hotkeys[0] = this.itemList.getItemId(this.itemList.cursor);
                        this.dialogLines = this.splitText("快捷键已设置成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                        this.state = 16;
                    } else if (this.hotkeyIndex == 1) {
                        this.itemList.hotkeys[1] = this.itemList.getItemId(this.itemList.cursor);
                        this.dialogLines = this.splitText("快捷键已设置成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                        this.state = 16;
                    } else if (this.hotkeyIndex == 2) {
                        this.panelSprite.setAction(0, -1);
                        this.state = 13;
                    }
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.hotkeyIndex;
                    if (this.hotkeyIndex < 0) {
                        this.hotkeyIndex = GameConfig.popupOptions[4].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.hotkeyIndex;
                    if (this.hotkeyIndex >= GameConfig.popupOptions[4].length) {
                        this.hotkeyIndex = 0;
                    }
                }
                break;
            case 15:
                this.handleDiscardConfirm();
                break;
            case 16:
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.panelSprite.setAction(0, -1);
                    this.state = 13;
                }
                break;
            case 17:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 5;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.popupIndex;
                    if (this.popupIndex < 0) {
                        this.popupIndex = GameConfig.popupOptions[7].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.popupIndex;
                    if (this.popupIndex >= GameConfig.popupOptions[7].length) {
                        this.popupIndex = 0;
                    }
                } else if (InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    switch (this.popupIndex) {
                        case 0:
                            // The chosen item is read and removed at the cursor index before the
                            // previously equipped item is added back, so the index still refers to
                            // the chosen item when it is removed.
                            Item chosen = (Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor);
                            Item previous = this.equipPanel.equipped[this.equipPanel.slot];
                            this.equipPanel.equipped[this.equipPanel.slot] = chosen;
                            this.equipPanel.removeAt(this.equipPanel.cursor);
                            this.equipPanel.addItem(previous);
                            this.state = 18;
                            // The cursor is clamped after removal so it stays inside the shrunken
                            // bag, and it becomes 0 when the bag is empty.
                            if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                                this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                                if (this.equipPanel.cursor < 0) {
                                    this.equipPanel.cursor = 0;
                                }
                            }

                            // Stats are refreshed before the panel info is rebuilt, so the panel
                            // shows the values with the new item equipped.
                            this.heroes[this.heroIndex].refreshStats(false);
                            this.updateEquipInfo();
                            this.updateEquipStats();
                            this.dialogLines = this.splitText("装备成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            break;
                        case 1:
                            this.equipPanel.removeAt(this.equipPanel.cursor);
                            if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                                this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                                if (this.equipPanel.cursor < 0) {
                                    this.equipPanel.cursor = 0;
                                }
                            }

                            this.updateEquipStats();
                            this.updateEquipInfo();
                            this.dialogLines = this.splitText("丢弃成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            this.state = 19;
                            break;
                        case 2:
                            this.descLines = null;
                            // The description comes from the equipment table entry at id - 1. The
                            // view scrolls from the top in state 20.
                            itemId = ((Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor)).id;
                            this.descLines = this.wrapText(EquipTable.entries[itemId - 1].description, GameConfig.descBoxWidth - 4, GameConfig.descBoxHeight - 24);
                            scrollTop = 0;
                            visibleLines = GameConfig.descBoxHeight - 24 / InputKeys.fontHeight;
                            lineHeight = GameConfig.lineHeight;
                            this.state = 20;
                            break;
                        case 3:
                            this.state = 5;
                    }
                }
                break;
            case 18:
            case 19:
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 5;
                }
                break;
            case 20:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 17;
                }
                break;
            case 21:
                this.handleHelpMenu();
                break;
            case 22:
            case 23:
            case 24:
            case 25:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 21;
                    // The shared help scroll position is reset on leaving, so the next help page
                    // opens at the top.
                    GameMenu.scrollTop = 0;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    if (GameMenu.scrollTop > 0) {
                        --GameMenu.scrollTop;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    // Scrolling stops when the last page of lines is in view. For example, with 12
                    // lines and 5 visible, scrollTop stays between 0 and 7.
                    if (GameMenu.scrollTop < GameMenu.lines.length - GameMenu.visibleLines) {
                        ++GameMenu.scrollTop;
                    }
                }
                break;
            case 26:
                if (InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    InputKeys.soundOn = !InputKeys.soundOn;
                    if (InputKeys.soundOn) {
                        this.core.playMusic();
                    } else {
                        this.core.stopMusic();
                    }
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    // Going back lands on the main menu with entry 4 highlighted, so the cursor
                    // returns to the entry that opened this screen.
                    this.menuIndex = 4;
                    this.openMenu(2, this.menuIndex);
                    this.state = 2;
                }
                break;
            case 27:
            case 28:
                this.handleShopMenu();
                break;
            case 30:
                this.handleSkillShop();
                break;
            case 32:
                this.handleEquipShop();
                break;
            case 33:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 2;
                }
                break;
            case 34:
            case 36:
            case 38:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 32;
                }
                break;
            case 35:
            case 37:
            case 39:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 30;
                }
                break;
            case 40:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // The item bought is at shopIndex + shopOffset: the visible row plus the
                    // scroll offset of the shop list. The price is subtracted before the item is
                    // added, and the result screen returns to the shop list.
                    Hero.setGold(InputKeys.gold - EquipTable.entries[this.shopItems[this.shopIndex + this.shopOffset] - 1].price);
                    this.equipPanel.addItem(new Item(EquipTable.entries[this.shopItems[this.shopIndex + this.shopOffset] - 1].id, 0));
                    this.confirmLines = this.wrapText(GameConfig.shopMessages[4], GameConfig.dialogWidth - 4);
                    this.state = 38;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 32;
                }
                break;
            case 41:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // Same purchase flow for the item shop: subtract the price, add the item, then
                    // go to state 39, which leads back to state 30.
                    Hero.setGold(InputKeys.gold - SkillTable.entries[this.shopItems[this.shopIndex + this.shopOffset] - 1].price);
                    this.itemList.addItem(new Item(SkillTable.entries[this.shopItems[this.shopIndex + this.shopOffset] - 1].id, 0));
                    this.confirmLines = this.wrapText(GameConfig.shopMessages[3], GameConfig.dialogWidth - 4);
                    this.state = 39;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 30;
                }
                break;
            case 42:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 29;
                    if ((itemId = this.itemList.getItemId(this.itemList.cursor)) != -1) {
                        // Selling returns a tenth of the price, rounded down by integer division.
                        // For example, a price of 95 gives 9 gold, which matches the amount shown
                        // in the confirmation built in state 29.
                        Hero.setGold(InputKeys.gold + SkillTable.entries[itemId - 1].price / 10);
                        this.itemList.removeAt(this.itemList.cursor);
                        // After removal the cursor is clamped to the new last index, or to 0 with
                        // no description when the list is empty. For example, with 3 items and the
                        // cursor at 2, selling leaves 2 items and the cursor at 1.
                        if (this.itemList.cursor >= this.itemList.items.size()) {
                            this.itemList.cursor = this.itemList.items.size() - 1;
                            if (this.itemList.cursor < 0) {
                                this.itemList.cursor = 0;
                                this.descLines = null;
                            } else {
                                this.updateItemInfo();
                            }
                        } else {
                            this.updateItemInfo();
                        }

                        // which hotkeys held the sold item
                        slot = -1;
                        // slot records which item hotkeys pointed at the sold id: 0 for the first
                        // only, 1 for the second only, 2 for both.
                        if (itemId == this.itemList.hotkeys[0] && itemId == this.itemList.hotkeys[1]) {
                            slot = 2;
                        } else if (itemId == this.itemList.hotkeys[0]) {
                            slot = 0;
                        } else if (itemId == this.itemList.hotkeys[1]) {
                            slot = 1;
                        }

                        if (slot == -1) {
                            // This break leaves the switch: no hotkey used the sold item, so
                            // nothing needs rebinding.
                            break;
                        }

                        // If another copy of the same id is still in the list, the hotkeys stay
                        // valid. The return ends the whole update, not just this case, and state
                        // was already set to 29 above.
                        for (int index = 0; index < this.itemList.items.size(); ++index) {
                            if (itemId == ((Item) this.itemList.items.elementAt(index)).id) {
                                return;
                            }
                        }

                        // rebind the hotkey to another item of the same group
                        found = 0;

                        // A hotkey is rebound to the first remaining item of the same group, ids
                        // 1–5 or ids 6–10. In this method 117 is passed for the first hotkey and
                        // 106 for the second.
                        for (int index = 0; index < this.itemList.items.size(); ++index) {
                            otherId = ((Item) this.itemList.items.elementAt(index)).id;
                            if (itemId <= 5) {
                                if (otherId <= 5 && otherId > 0) {
                                    if (slot == 0) {
                                        this.itemList.setHotkey(117, otherId);
                                    } else if (slot == 1) {
                                        this.itemList.setHotkey(106, otherId);
                                    } else if (slot == 2) {
                                        this.itemList.setHotkey(117, otherId);
                                        this.itemList.setHotkey(106, otherId);
                                    }

                                    found = 1;
                                    break;
                                }
                            } else if (itemId <= 10 && otherId > 5 && otherId <= 10) {
                                if (slot == 0) {
                                    this.itemList.setHotkey(117, otherId);
                                } else if (slot == 1) {
                                    this.itemList.setHotkey(106, otherId);
                                } else if (slot == 2) {
                                    this.itemList.setHotkey(117, otherId);
                                    this.itemList.setHotkey(106, otherId);
                                }

                                found = 1;
                                break;
                            }
                        }

                        // If no item of the same group is left, the affected hotkeys are set to
                        // -1.
                        if (found == 0) {
                            if (slot == 0) {
                                this.itemList.setHotkey(117, -1);
                            } else if (slot == 1) {
                                this.itemList.setHotkey(106, -1);
                            } else if (slot == 2) {
                                this.itemList.setHotkey(117, -1);
                                this.itemList.setHotkey(106, -1);
                            }
                        }
                    }
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 29;
                }
                break;
            case 43:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    if (this.equipPanel.bags[this.equipPanel.slot].size() != 0) {
                        Item item = (Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor);
                        // Selling equipment pays a tenth of the price, then removes the entry and
                        // clamps the cursor the same way as after discarding.
                        Hero.setGold(InputKeys.gold + EquipTable.entries[item.id - 1].price / 10);
                        this.equipPanel.removeAt(this.equipPanel.cursor);
                        if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                            this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                            if (this.equipPanel.cursor < 0) {
                                this.equipPanel.cursor = 0;
                            }
                        }

                        this.updateEquipInfo();
                        this.updateEquipStats();
                        this.dialogLines = this.splitText("丢弃成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                    }

                    this.state = 31;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 31;
                }
                break;
            case 44:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 0;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        // Map navigation follows the neighbour id stored on the current entry. If
                        // no entry has that id, the cursor stays where it is.
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].upId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].downId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                } else if (InputKeys.isLeftPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].leftId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                } else if (InputKeys.isRightPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].rightId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                }
                break;
            case 45:
            case 46:
                if (InputKeys.isFirePressed() || InputKeys.isRightSoftPressed() || InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    this.selectedItem = null;
                    // Closing the result clears the trade selection and rebuilds the candidate
                    // list, so the trade menu starts fresh each time.
                    this.targetItem = null;
                    this.tradeIndex = 0;
                    this.menuIndex = 0;
                    this.shopIndex = 0;
                    this.shopOffset = 0;
                    this.menuItems = GameConfig.shopMenus[4];
                    this.openTradeMenu(this.menuIndex);
                    this.tradeItems.removeAllElements();
                    // Trade candidates are the item equipped in slot 0 plus the non-empty entries
                    // of bag 0. The opening message depends on whether any exist.
                    if (this.equipPanel.equipped[0].id > 0) {
                        this.tradeItems.addElement(this.equipPanel.equipped[0]);
                    }

                    for (int index = 0; index < this.equipPanel.bags[0].size(); ++index) {
                        Item item;
                        if ((item = (Item) this.equipPanel.bags[0].elementAt(index)).id > 0) {
                            this.tradeItems.addElement(item);
                        }
                    }

                    this.dialogLines = this.splitText(this.tradeItems.size() > 0 ? GameConfig.tradeMessages[0] : GameConfig.tradeMessages[1], GameConfig.tradeDialogWidth, GameConfig.tradeDialogHeight);
                    this.state = 9;
                }
                break;
            case 50:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 51;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 32;
                }
                break;
            case 51:
                // States 50 and 52 only confirm. The core switch happens on the following frame,
                // from 51 or 53.
                this.core.setState(2);
                break;
            case 52:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 53;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 30;
                }
                break;
            case 53:
                this.core.setState(2);
                break;
            case 99:
                this.handleExitConfirm();
                break;
            case 100:
                this.core.setState(4);
        }

    }
}
