/*
 * Item definitions whose category checks compare functionId against fixed codes or code sets.
 * ParseAdditionalValues reads the special effect and its strength from BaseData's additional
 * values, and ItemLibrary calls it right after loading each item. GetDefaultItem builds the
 * bare-fist fallback used when nothing else applies.
 */
package net.evmerix.data;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.LocalData;

public class ItemData extends BaseData {
	
	private static final String WEAPON_SPRITE = "weaponSprite";
	public static final int FIST = 2;
	
	public static final int HAMMER = 1;	
	public static final int SWORD = 3;
	public static final int BOMB = 4;
	public static final int FIRE_BOMB = 5;
	public static final int IMPACT_BOMB = 6;
	public static final int THUNDER_BOMB = 7;
	public static final int FOOD = 9;
	public static final int POTION = 10;
	public static final int REVIVE = 11;

	/**
	 * FIST and all four bomb codes count as weapons, so IsWeapon is true for every bomb.
	 */
	public static final Array<Integer> WEAPON_IDS = new Array<Integer>(new Integer[]{HAMMER, SWORD, FIST, BOMB, FIRE_BOMB, IMPACT_BOMB, THUNDER_BOMB});
	public static final Array<Integer> BOMB_IDS = new Array<Integer>(new Integer[]{BOMB, FIRE_BOMB, IMPACT_BOMB, THUNDER_BOMB});
	
	public String objectId;
	public String description;
	public String title;
	public String createdAt;
	public String updatedAt;
	public int level;
	public int softprice;
	public int value;
	public int seconds;
	public int iconId;
	public int itemId;
	public int functionId;
	public boolean inChest;
	public int special;
	public int specialVal;
	
	/**
	 * Built fresh on each call and never placed in ItemLibrary.Items, so its itemId of -1 is not
	 * found there.
	 */
	public static ItemData GetDefaultItem(){
		ItemData defaultItem = new ItemData();
		defaultItem.itemId = -1;
		defaultItem.functionId = FIST;
		defaultItem.title = "Fist";
		defaultItem.iconId = 31;
		defaultItem.inChest = false;
		defaultItem.description = "Tap on enemies. Packs a punch!";
		return defaultItem;
	}
	
	public String GetWeaponSpriteString(){
		return GetAdditionalStringValue(WEAPON_SPRITE);
	}
	
	public boolean IsWeapon(){
		// contains with false compares by equals, so boxed Integer codes match regardless of
		// object identity.
		return WEAPON_IDS.contains(functionId, false);
	}
	
	public boolean IsPotion(){
		// Non-short-circuit | gives the same result as || here because the comparisons have no
		// side effects.
		return functionId == POTION | functionId == REVIVE;
	}
	
	public boolean IsFood(){
		return functionId == FOOD;
	}
	
	public boolean IsBomb(){
		return BOMB_IDS.contains(functionId, false);
	}
	
	/**
	 * Revive counts as restoring health along with food and potions.
	 */
	public boolean RestoresHealth(){
		return functionId == FOOD | functionId == POTION | functionId == REVIVE;
	}
	
	public boolean IsCurrentlyEquipped(){
		return LocalData.GetCurrentlyEquippedItemId() == itemId;
	}
	
	public boolean StunSpecial(){
		return special == STUN;
	}
	
	public boolean PoisonSpecial(){
		return special == POISON;
	}
	
	public boolean SleepSpecial(){
		return special == SLEEP;
	}
	
	public void ParseAdditionalValues(){
		special = GetAdditionalIntValue("special");
		// A strength of 0 or below becomes 1, so a special always has at least strength 1.
		specialVal = Math.max(1, GetAdditionalIntValue("specialVal"));
	}
	
	/**
	 * Codes matched against special: stun 1, sleep 2, poison 3.
	 */
	private static final int STUN = 1;
	private static final int POISON = 3;
	private static final int SLEEP = 2;
}
