/*
 * Holds the player's battle stats and equipped weapon. Maximum health follows the experience
 * level, and maximum energy follows the weapon's "strikes" value. Each attack spends one energy
 * and rolls damage from the level and the weapon value. Every energy change is pushed to the
 * utility belt gauge so the display stays in step with the stats.
 */
package net.evmerix.battle;

import net.evmerix.base.Experience;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowUtilityBelt;

public class Hero
{
	private BattleStats _stats;
	
	private ItemData _weapon;
	
	public Hero()
	{
		_stats = new BattleStats();
		_stats.SetMaximumEnergy(4);
		
		// Level 3 gives 3 * 5 + 20 = 35 maximum health.
		_stats.SetMaximumHealth(Experience.GetCurrentLevel() * 5 + 20);
		
		_weapon = ItemData.GetDefaultItem();
		_stats.SetMaximumEnergy(4);
		Refresh();
		
		UIWindowUtilityBelt.UpdateEnergyGauge(_stats.GetCurrentEnergy(), _stats.GetMaximumEnergy());
	}
	
	public void LevelUp()
	{
		Refresh();
		_stats.HealFull();
	}
	
	public void UpdateWeapon()
	{
		// Equip your weapon for battle! 
		int weaponId = LocalData.GetCurrentlyEquippedItemId();
		// check items for existance and reasonably good clean up from items losing quantity for whatever reason...
		if (UserInventoryService.Inventory.containsKey(weaponId) && UserInventoryService.Inventory.get(weaponId) > 0 && 
				ItemLibrary.Items.containsKey(weaponId) && ItemData.WEAPON_IDS.contains(ItemLibrary.Items.get(weaponId).functionId, false))
		{
			_weapon = ItemLibrary.Items.get(weaponId);
			// A missing "strikes" value reads as 0, so the floor keeps at least one energy.
			_stats.SetMaximumEnergy(Math.max(1, _weapon.GetAdditionalIntValue("strikes")));
			UIWindowUtilityBelt.UpdateEnergyGauge(_stats.GetCurrentEnergy(), _stats.GetMaximumEnergy());
		}
		else
		{
			_weapon = ItemData.GetDefaultItem();
			_stats.SetMaximumEnergy(4);
			UIWindowUtilityBelt.UpdateEnergyGauge(_stats.GetCurrentEnergy(), _stats.GetMaximumEnergy());
		}
	}
	
	public void Refresh()
	{
		
		_stats.SetMaximumHealth(Experience.GetCurrentLevel() * 5 + 20);
	}
	
	public BattleStats GetStats() { return _stats; }

	public void RestoreEnergy()
	{
		_stats.RestoreEnergy();
		UIWindowUtilityBelt.UpdateEnergyGauge(_stats.GetCurrentEnergy(), _stats.GetMaximumEnergy());
	}
	
	public boolean CanAttack()
	{
		return _stats.GetCurrentEnergy() > 0;
	}
	
	public void Damage(int amount)
	{
		_stats.Damage(amount, 0);
	}
	
	public int UseWeapon()
	{
		// Stays -1 when no energy could be spent, so callers can tell a failed attack from damage.
		int toReturn = -1;
		if (_stats.SpendEnergy(1))
		{
			UIWindowUtilityBelt.UpdateEnergyGauge(_stats.GetCurrentEnergy(), _stats.GetMaximumEnergy());
			UIWindowAnchorInventoryButton.MakeDisabledInBattle();
			UIWindowAnchorHealButton.MakeAvailableInBattle();
			toReturn = Math.max(1, Experience.GetCurrentLevel() / 2); // baseline of at least 1 damage plus the weapon's value... 
			// Level 7 with weapon value 4 gives max(1, 3) + 4 = 7; nextInt(8) then adds 0 to 7, so
			// the damage is 7 to 14.
			toReturn += Math.max(0, _weapon.value);
			// random range may add up to 100% on top of baseline damage
			toReturn = Resources.Random.nextInt(toReturn + 1) + toReturn;
		}
		return toReturn;
	}

	public boolean IsSpecialTurn()
	{
		return _stats.IsSpecialTurn();
	}

	public ItemData GetWeapon()
	{
		return _weapon;
	}
}
