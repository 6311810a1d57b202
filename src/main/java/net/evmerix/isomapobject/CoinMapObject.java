/*
 * Places a coin that gives one soft currency when the player stands on it, then drifts upward
 * while fading. A static list records the ids of collected coins so spawning code can skip them
 * through CanSpawn. ClearCoinIds empties that list.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.ui.window.UIWindowCurrency;

public class CoinMapObject extends MapObject {

	private static Array<String> _tempIds = new Array<String>();
	
	public static boolean CanSpawn(String nodeId, int x, int y) {
		// Passing false makes contains compare with equals, not identity.
		return !_tempIds.contains(GetMapId(nodeId, x, y), false);
	}

	public static String GetMapId(String nodeId, int x, int y) {
		// Builds ids such as node "a" at 3,4 giving "a,3,4".
		return nodeId + "," + x + "," + y;
	}
	
	public static void ClearCoinIds() {
		_tempIds.clear();
	}
	
	private boolean _collected;
	private String _tempId;
	
	public CoinMapObject(String nodeId, int x, int y) {
		super("coin01.png");
		SetOnLocation(x, y);
		_tempId = GetMapId(nodeId, x, y);
		if (_spriteData != null) {
			if (_spriteData.idleframes != null) {
				SetAnimation(_spriteData.idleframes);
			}
			SetAnimationSpeed(_spriteData.animspeed);
		}
	}

	@Override
	public void UpdateInteraction(MapObject player) {
		// _collected ensures the reward is given only once while the player stays on the tile.
		if (IsOn(player) && !_collected) {
			Collect();
		}
	}
	
	@Override
	public void Update(Point camera) {
		super.Update(camera);
		if (_fading) {
			// Shifts the offset by 600 per second of frame time, so a 0.5 s frame lowers Y by 300.
			_placementOffset.Y -= 600 * GameManager.GetDeltaTime();
		}
	}
	
	private void Collect() {
		_collected = true;
		Resources.PlaySound("coin01.snd");
		LocalData.RewardSoft(1);
		UIWindowCurrency.UpdateCurrencies();
		_fading = true;
		// The check keeps repeated collections from adding duplicate ids.
		if (!_tempIds.contains(_tempId, false)) {
			_tempIds.add(_tempId);
		}
	}
	
}
