/*
 * Potion button on the battle HUD that shows item 11 and uses it when pressed. A potion is used
 * only if a hero exists, one is in inventory, the inventory service is idle and the hero is below
 * full health. It then spends one locally, heals half of maximum health, updates the health bar,
 * plays a sound, tells the server and shows a healing particle.
 */
package net.evmerix.ui.button;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.battle.BattleMap;
import net.evmerix.battle.Hero;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowTransition;

public class UIButtonHeal extends UIButton
{
	/**
	 * Inventory id used for the icon frame, the amount check, local spending and the server call
	 * alike.
	 */
	private static int _itemId = 11;
	private InterpolatingGameSprite _itemSprite;
	
	public UIButtonHeal(int x, int y)
	{
		super("weaponring.png", x, y);
		
		_itemSprite = new InterpolatingGameSprite("itemmaster.png", 20, 20);
		_itemSprite.SetAnimation(new int[]{_itemId});
		
		AddElement(_itemSprite);
	}
	
	@Override
	public void Pressed()
	{
		if (GameManager.GetHero() != null && UserInventoryService.GetItemAmount(_itemId) > 0)
		{
			UsePotion(GameManager.GetHero());
		}
	}
	
	private void UsePotion(Hero hero)
	{
		// At full health nothing is spent. Healing uses integer division, so a maximum of 101
		// restores 50.
		if (!UserInventoryService.IsBusy() && hero.GetStats().GetCurrentHealth() < hero.GetStats().GetMaximumhealth())
		{
			UIWindowTransition.Unpause();
			UIWindowTransition.GoBlack();

			// Use one potion
			UserInventoryService.SpendItemsLocally(_itemId, 1);

			// Restores half health
			hero.GetStats().RestoreHealth(hero.GetStats().GetMaximumhealth() / 2);
			
			// Update the healthbar and play the sfx
			UIWindowHealthbar.UpdateHealthAmount(hero.GetStats().GetCurrentHealth(), hero.GetStats().GetMaximumhealth());
			Resources.PlaySound("bubble01.snd");

			// Tell the server one potion was used
			UserInventoryService.UseItem(_itemId, 1);

			BattleMap.ShowHealingParticle();
		}
	}
}
