package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Scene
{
	private int cursor = 0;
	private int phase = 0;
	public boolean dirty = false;
	private int flashTimer = 0;
	
	public int state;
	private Sprite 	backButton,
					cursor2,
					attackSprite,
					banner,
					cancelButton,
					ammoBar;
	public Sprite goldIcon;
	private Sprite 	critIcon,
					attrPanel;
	private Button 	commandPanel,
					ambientTrack,
					deathTrack;
	public Vector activeEntities = new Vector(3,3);
	private Vector effects2 = new Vector(3,3);
	public Image backgroundImage, background;
	private Image cacheImage;
	public Actor actor;
	public int selectedIndex2;
	public Hero[] units;
	public GameCore canvas;
	// {damage, hit kind}: hit kind 1 is a critical hit.
	private int[] lastResult;
	public GameMap map;
	// Enemy that was hit last.
	private int targetTypeId, targetHp, targetTypeBase;

	private int counter, animY = 1, animStep = 10;
	
	
	/**
	 * Updates each entity in the map's linked actor list whose active flag is set. Every entity in
	 * that list must be a Drawable, or the cast throws.
	 */
	private void fireReadyEvents()
	{	
		for(Entity e = canvas.map.actors; e != null; e = e.next)
		{
			Entity current = e;	
			if(((Drawable) e).active)
			{
				e.update(canvas);
			}
		}			
	}
	
	
	/**
	 * Plays hit effects at the target, computes the damage, shows it as floating text and applies
	 * it. Hit kind in lastResult is 1 for a critical hit, 0 for a normal hero hit and 2 for a
	 * normal enemy hit.
	 */
	private void showAttackResult(Entity srcE, Entity targetE)
	{
		// Bounding box of the target's body hitboxes.
		Hitbox[] heroHitboxes = targetE.actor.getSprite().getHitboxes();
		
		int boxX1 = Integer.MAX_VALUE, 		// Will be taken as x1;
			boxX2 = Integer.MIN_VALUE, 		// Will be taken as x1+w;
			boxY1 = Integer.MAX_VALUE, 		// Will be taken as y1;
			boxY2 = Integer.MIN_VALUE;		// Will be taken as y1+h;
		for(int j=0; j<heroHitboxes.length; j++)
		{
			// Only hitboxes of type 0 count towards the body box.
			if(heroHitboxes[j].type == 0)
			{
				boxX1 = boxX1 > heroHitboxes[j].x ? heroHitboxes[j].x
						: boxX1;
				boxX2 = boxX2 < heroHitboxes[j].x+heroHitboxes[j].width ? 
						heroHitboxes[j].x+heroHitboxes[j].width
						: boxX2;
				boxY1 = boxY1 > heroHitboxes[j].y ? heroHitboxes[j].y
						: boxY1;
				boxY2 = boxY2 < heroHitboxes[j].y+heroHitboxes[j].height ? 
						heroHitboxes[j].y+heroHitboxes[j].height
						: boxY2;
			}
		}
		// Width and height are taken before the offset is added, so the offset moves the box
		// without resizing it.
		int W = boxX2-boxX1;
		int H = boxY2-boxY1;
		// What's the range type of the hostile unit?
		boxX1 = boxX1 + targetE.offsetX;
		boxY1 = boxY1 + targetE.offsetY;
		int type = Enemy.rangeType(srcE);
		int efcX=0, efcY=0, efcIndex=3;
		// Effect anchor for a box at x 10..30, y 40..80: below gives (20, 80), above (20, 40),
		// left (10, 60), right (30, 60).
		switch(type)
		{
			case 0:	// below
				efcX = boxX1 + (W>>1);
				efcY = boxY1 + H;
				efcIndex = 3;
				break;
			case 1:	// above
				efcX = boxX1 + (W>>1);
				efcY = boxY1;
				efcIndex = 5;
				break;
			case 2:	// left
				efcX = boxX1;
				efcY = boxY1 + (H>>1);
				efcIndex = 4;
				break;
			case 3:	// right
				efcX = boxX1 + W;
				efcY = boxY1 + (H>>1);
				efcIndex = 6;
				break;
			// Any other range type leaves the anchor at (0, 0) with effect index 3.
			default:
				break;
		}
		// Reuse a finished effect, else create a new one.
		int efcSize = effects2.size(), k=0;
		Effect effect;
		boolean found = false;
		while(k < efcSize)
		{
			effect = (Effect)effects2.elementAt(k);
			if(effect.finished)
			{
				k++;
				continue;
			}
			else
			{
				effect.play(efcX, efcY, 0);
				found = true;
				// The played effect is moved to the end of the vector unless it is already last.
				if(k!=(efcSize-1))
				{
					effects2.removeElementAt(k);
					effects2.addElement(effect);
				}
				break;
			}
		}
		if(!found)
		{
			effect = new Effect("M05", 0, 1, efcX, efcY);
			effects2.addElement(effect);
		}
		// The extra effects below play only when the target is an Enemy.
		if(targetE instanceof Enemy)
		{
			if(ResourceUtil.coinFlip())
			{
				found = false;
				k = 0;
				while(k<effects2.size())
				{
					effect = (Effect)effects2.elementAt(k);
					if(effect.finished){
						k++;
					}
					else{
						effect.play(efcX, efcY, ResourceUtil.randomRange(1, 2));
						found = true;
						if(k!=(effects2.size()-1)){
							effects2.removeElementAt(k);
							effects2.addElement(effect);
						}
						break;
					}
				}
				if(!found){
					effect = new Effect("M05", ResourceUtil.randomRange(1, 2), 1, efcX, efcY);
					effects2.addElement(effect);
				}
			}
			// Play hit effect.
			found = false;
			k=0;
			while(k<effects2.size()){
				effect = (Effect)effects2.elementAt(k);
				if(effect.finished){
					k++;
				}
				else{
					effect.play(efcX, efcY, efcIndex);
					found = true;
					if(k!=(effects2.size()-1)){
						effects2.removeElementAt(k);
						effects2.addElement(effect);
					}
					break;
				}
			}
			if(!found){
				effect = new Effect("M05", efcIndex, 1, efcX, efcY);
				effects2.addElement(effect);
			}
		}
		// How much damage inflicted on the target?
		if(targetE.kind != 2)
		{
			Entity src=srcE;
			Entity target=targetE;
			// This stays 1 damage with hit kind 0 when no source/target pair below matches.
			int[] result = {1, 0};

			// Hero attacks Enemy.
	    	if(src instanceof Hero && target instanceof Enemy )
	    	{
	    		Hero hero = (Hero)src;
	    		Enemy enemy = (Enemy)target;
	    		int type2 = 2;
	    		// Hero types 7 to 11 deal physical damage; every other type deals special damage.
	    		switch(hero.typeId)
	    		{
	    			case 7:
	    			case 8:
	    			case 9:
	    			case 10:
	    			case 11:
	    				type2 = 1;
	    				break;
	    			default:
	    				break;
	    		}
	    		if(type2 == 1)	// Attack on an enemy with physical damage?
	    		{
	    			// With maxY 50 and defense 10 the roll is 32..48, then scaled by the entry 6
	    			// modifier over 10 (base 10, growth 0 gives x1).
	    			int max = (hero.maxY-enemy.getDefenseY())*120/100,
	    				min = (hero.maxY-enemy.getDefenseY())*80/100;
	    			result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[6].base+ItemTable.entries[6].growth*ItemTable.entries[6].level)/10;	//物理攻击力x0.8~1.2
	    		}
	    		else	// Attack on an enemy with special damage.
	    		{
	    			int max = hero.minX - enemy.getDefenseX();
	    			int min = hero.maxX - enemy.getDefenseX();
	    			result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[13].base+ItemTable.entries[13].growth*ItemTable.entries[13].level)/10;
	    		}
	    		// Critical hit doubles the damage.
	    		int crit = hero.critChance;
	    		// A normal hero hit is kind 0, which selects backgroundImage for the damage text.
	    		result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 0;
	    		if(result[1] == 1)
	    			result[0] = result[0]<<1;
	    		// Consider auras from skills.
	    		int skillID = -1;
	    		switch(hero.typeId)
	    		{
	    			case 7:
	    				skillID = 0;
	    				break;
	    			case 8:
	    				skillID = 3;
	    				break;
	    			case 9:
	    				skillID = 1;
	    				break;
	    			case 10:
	    				skillID = 4;
	    				break;
	    			case 11:
	    				skillID = 5;
	    				break;
	    			case 12:
	    				skillID = 11;
	    				break;
	    			case 13:
	    				skillID = 7;
	    				break;
	    			case 15:
	    				skillID = 10;
	    				break;
	    			case 16:
	    				skillID = 8;
	    				break;
	    			default:
	    				break;
	    		}

				if (skillID >= 0 && skillID < ItemTable.entries.length) {
					int skillMod = ItemTable.entries[skillID].base
							+ ItemTable.entries[skillID].growth
							* ItemTable.entries[skillID].level;
					// Adding 5 before dividing by 10 rounds to nearest: 37 with modifier 12 gives
					// (444 + 5) / 10 = 44.
					result[0] = (result[0] * skillMod + 5) / 10;
				}
		    }
		    // Enemy attacks hero.
	    	else if(src instanceof Enemy && target instanceof Hero )
	    	{
	    		Enemy enemy = (Enemy)src;
	    		Hero hero = (Hero)target;
	    		// Attack damage
	    		int attackDamage = ResourceUtil.randomRange(enemy.getAttackMin()-hero.minY, enemy.getAttackMax()-hero.minY);
	    		// Power x0.8~1.2 against the hero's defense
	    		int defDamage = ResourceUtil.randomRange((enemy.getPower()-hero.defense)*80/100, (enemy.getPower()-hero.defense)*120/100);
	    		result[0] = attackDamage + defDamage;
	    		// Critical hit doubles the damage.
	    		int crit = enemy.getHitChance();
	    		// A normal enemy hit is kind 2, which selects background for the damage text.
	    		result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 2;
	    		if(result[1] == 1)
	    			result[0] = result[0]<<1;
		    }
	    	// Hero's skill invoking an enemy?
	    	else if(src instanceof Skill && src.kind == 1 && target instanceof Enemy )
	    	{
	    		// Locate the skill item in the database.
	    		Skill skillEntity = (Skill)src;
		 		int skillID;
	    		// A negative skill type throws here instead of falling back to a default.
	    		if(skillEntity.typeId < 0 || skillEntity.typeId > ItemTable.entries.length)
	    		{
	    			throw new IndexOutOfBoundsException("====>技能表的标记不在有限的范围内");
	    		}
	    		else
	    		{
	    			// Fetch the acting hero from the battle scene.
	    			Hero hero = units[selectedIndex2];
	    			Enemy enemy = (Enemy)target;
	    			byte type2 = ItemTable.entries[skillEntity.typeId].category;
	    			// Attack on an enemy with physical damage?
	    			if(type2 == 1)	//物理攻击力x0.8~1.2
	    			{
	    				int max = (hero.maxY-enemy.getDefenseY())*120/100,
	    					min = (hero.maxY-enemy.getDefenseY())*80/100;
	    				result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[6].base+ItemTable.entries[6].growth*ItemTable.entries[6].level)/10;
	    			}
	    			// Attack on an enemy with special damage.
	    			else if(type2 == 2)
	    			{
	    				int max = hero.minX - enemy.getDefenseX();
	    				int min = hero.maxX - enemy.getDefenseX();
	    				result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[13].base+ItemTable.entries[13].growth*ItemTable.entries[13].level)/10;
	    			}
	    			// Critical hit doubles the damage.
	    			int crit = hero.critChance;
	    			result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 0;
	    			if(result[1] == 1)	result[0] = result[0]<<1;
	    			// Consider auras from skills.
	    			skillID = 0;
					if ((skillID = skillEntity.typeId) >= 0
							&& skillID < ItemTable.entries.length) {
						int skillMod = ItemTable.entries[skillID].base
								+ ItemTable.entries[skillID].growth
								* ItemTable.entries[skillID].level;
						result[0] = (result[0] * skillMod + 5) / 10;
					}
	    		}
	    	}
	       	// Enemy's skill invoking a hero?
	    	else if(src instanceof Skill && src.kind == 3 && target instanceof Hero)
	    	{
	    		Skill skill = (Skill)src;
	    		// The skill's owner must be an Enemy, or this cast throws.
	    		Enemy enemy = (Enemy)skill.owner;
	    		Hero hero = (Hero)target;
	    		// Attack damage
	    		int attackDamage = ResourceUtil.randomRange(enemy.getAttackMin()-hero.minY, enemy.getAttackMax()-hero.minY);
	    		// Power x0.8~1.2 against the hero's defense
	    		int defDamage = ResourceUtil.randomRange((enemy.getPower()-hero.defense)*80/100, (enemy.getPower()-hero.defense)*120/100);
	    		result[0] = attackDamage + defDamage;
	    		// Critical hit doubles the damage.
	    		int crit = enemy.getHitChance();
	    		result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 2;
	    		if(result[1] == 1)
	    			result[0] = result[0]<<1;
	    	}
	    	// Damage is at least 1.
			result[0] = (result[0]<1)?1:result[0];
			lastResult = result;
		}
		else
		{
			// Entities of kind 2 take a large random amount.
			lastResult = new int[2];
			lastResult[0] = 1000+ResourceUtil.randomBelow(1000);
			lastResult[1] = 0;
		}
    	// Show the damage value above the target.
		Point p = targetE.actor.getSprite().getPosition();
    	p.x = p.x + (p.width>>1) + targetE.offsetX;
    	p.y += targetE.offsetY;
    	// Reuse a finished damage text, else create a new one.
    	int deSize = activeEntities.size();
    	k=0;
    	DamageText text;
    	found = false;
    	while(k < deSize)
    	{
    		text = (DamageText)activeEntities.elementAt(k);
    		if(text.finished)
    		{
    			k++;
    			continue;
    		}
    		else
    		{
    			// Image chosen by hit kind: 1 uses cacheImage, 0 uses backgroundImage, anything
    			// else uses background.
    			text.reset(-lastResult[0],p.x, p.y, lastResult[1], lastResult[1]==1?cacheImage:(lastResult[1]==0?backgroundImage:background));
    			found = true;
    			if(k!=(activeEntities.size()-1))
    			{
    				activeEntities.removeElementAt(k);
    				activeEntities.addElement(text);
    			}
    			break;
    		}
    	}
    	if(!found)
    	{
    		text = new DamageText(-lastResult[0],p.x, p.y, lastResult[1], lastResult[1]==1?cacheImage:(lastResult[1]==0?backgroundImage:background));
    		activeEntities.addElement(text);
    	}
    	// Damage is passed as a negative amount.
    	if(targetE instanceof Hero)
    	{
    		((Hero)targetE).applyDamage(-lastResult[0]);
    	}
    	else if(targetE instanceof Enemy)
    	{
    		((Enemy)targetE).applyDamage(-lastResult[0]);
    	}

    	if(targetE instanceof Enemy)
    	{
    		dirty = true;
    		flashTimer = 0;

			// These are read after applyDamage, so targetHp is the enemy's HP after this hit.
			targetTypeId = ((Enemy) targetE).typeId;
			targetHp = ((Enemy) targetE).hp;
			targetTypeBase = ItemTypes.entries[((Enemy) targetE).typeId].base;
    	}
	}
	
}
