/*
 * A map pickup that loops its idle frames until the player first stands on it, then grants one
 * soft currency, refreshes the currency window and starts fading while drifting upward.
 */
package net.evmerix.isomap;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.ui.window.UIWindowCurrency;

public class CollectableMapObject extends MapObject 
{
	private boolean _collected;
	
	public CollectableMapObject(String spriteName) 
	{
		super(DataFactory.GetSprite(spriteName));
		
		if (_spriteData != null)
		{
			if (_spriteData.idleframes != null)
			{
				SetAnimation(_spriteData.idleframes);
			}
			
			SetAnimationSpeed(_spriteData.animspeed);
		}
	}
	
	@Override
	public void UpdateInteraction(MapObject player) 
	{
		if (IsOn(player))
		{
			// _collected stops a second reward on later frames while the player is still on the
			// tile.
			if (_collected == false)
			{
				Collect();
			}
		}
	}
	
	@Override
	public void Update(Point camera) 
	{
		super.Update(camera);
		
		if (_fading)
		{
			// Rises 600 units per second, scaled by frame time.
			_placementOffset.Y -= 600f * GameManager.GetDeltaTime();
		}
	}
	
	private void Collect()
	{
		_collected = true;
		Resources.PlaySound("coin01.snd");
		LocalData.RewardSoft(1);
		UIWindowCurrency.UpdateCurrencies();
		_fading = true;
	}
}
