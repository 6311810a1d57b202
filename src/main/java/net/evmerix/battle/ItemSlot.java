package net.evmerix.battle;

/**
 * Slots for equipment to be placed into.
 */
public enum ItemSlot
{
	/**
	 * None marks an item that goes in no slot.
	 */
	None,
	Weapon,
	Torso,
	Head,
	Item
}
