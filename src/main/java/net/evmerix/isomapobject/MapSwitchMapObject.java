/*
 * Map exit marker that moves the player to another map or offers to leave. The constructor tints
 * it by type and keeps it nearly invisible off desktop. Contact is tested in UpdateInteraction,
 * with _touchInitiated making it fire once per arrival. Type 0 switches at once, type 1 shows an
 * enter window whose button reaches InteractButtonPressed, and any other type shows the exit menu.
 * SwitchMap waits 500 ms after construction and needs a known player. Serialize adds the target
 * map, coordinates and direction to the base data.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapObjectData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowExitMap;
import net.evmerix.ui.window.UIWindowNpcInteract;

public class MapSwitchMapObject extends MovingMapObject {
	private String _mapToSwitchTo;
	private int _coordinateX, _coordinateY, _direction;
	private boolean _startSwitch, _touchInitiated;
	
	private MapObject _player;
	
	private double _startTime;
	
	public MapSwitchMapObject(String mapToSwitchTo, int x, int y, int direction, int type) {
		super(DataFactory.GetSprite("malecycle.png"));
		// Types 0, 1 and 2 tint green, red and blue; any other type keeps the sprite's default
		// colour.
		if (type == 0) {
			this._color.r = 0.0f;
			this._color.g = 1.0f;
			this._color.b = 0.f;
		} else if (type == 1) {
			this._color.r = 1.0f;
			this._color.g = 0.0f;
			this._color.b = 0.f;
		} else if (type == 2) {
			this._color.r = 0.0f;
			this._color.g = 0.0f;
			this._color.b = 1.f;
		}
		this._color.a = ApplicationComponents.Platform == Platforms.Desktop ? 0.5f : 0.01f;
		
		_type = type;
		// 0.1 means the player must stand on nearly the same spot as the marker.
		_touchCheckDistance = 0.1f;
		// Switching is blocked for 500 ms after construction, so contact in that first half second
		// does nothing.
		_startTime = TimeUtils.millis() + 500;
		_mapToSwitchTo = mapToSwitchTo;
		_coordinateX = x;
		_coordinateY = y;
		_direction = direction;
		
		SetDirection(_direction);
	}
	
	@Override
	public void FaceUpRight() {
		SetAnimation(new int[]{5});
		SetFlipHorizontal(false);
	}
	
	@Override
	public void FaceUpLeft() {
		SetAnimation(new int[]{5});
		SetFlipHorizontal(true);
	}
	
	@Override
	public void InteractButtonPressed() {
		Logger.Log("Pressed");
		SwitchMap();
	}
	
	@Override
	protected void HideInteractWindow() {
		if (_interactWindow != null) {
			_interactWindow.Close();
			_interactWindow = null;
		}
	}
	
	@Override
	protected void ShowInteractWindow() {
		if (_interactWindow == null && !_isMapSwitching) {
			Point p = Resources.GetUiPoint((int)_displayRectangle.x,(int)_displayRectangle.y-300);
			_interactWindow = new UIWindowNpcInteract(this, p.X,p.Y);
			((UIWindowNpcInteract)_interactWindow).SwitchToEnterButton();
			UserInterface.QueueItem(_interactWindow);
		}
	}
	
	@Override
	public MapObjectData Serialize() {
		MapObjectData mapObjectData = super.Serialize();
		mapObjectData.targetName = _mapToSwitchTo;
		mapObjectData.targetX = _coordinateX;
		mapObjectData.targetY = _coordinateY;
		mapObjectData.direction = _direction;
		return mapObjectData;
	}
	
	private void SwitchMap() {
		// _player is set by UpdateInteraction, so a button press before any interaction update
		// does nothing.
		if (TimeUtils.millis() > _startTime && _player != null) {
			// The target "world" opens the exit menu instead of switching maps.
			if (_mapToSwitchTo.equals("world")) {
				UIWindowExitMap.ShowExitMenu();
			} else {
				_startSwitch = true;
				Resources.PlaySound("mapswitch01.snd");
				IsometricMap.StartMapSwitch(_mapToSwitchTo,
						_coordinateX, _coordinateY,
						_direction);
				// Stops a moving player so it does not keep walking during the switch.
				if (_player instanceof MovingMapObject) {
					((MovingMapObject)_player).Stop();
				}			
			}
		}
	}
	
	@Override
	public void UpdateInteraction(MapObject playerObject) {		
		_player = playerObject;
		
		// After a switch has started, this marker ignores further contact.
		if (!_startSwitch) {
			if (IsTouching(playerObject)) {
				if (!_touchInitiated) {
					if (_type == 0) {
						SwitchMap();
					} else if (_type == 1) {
						ShowInteractWindow();
					} else {
						UIWindowExitMap.ShowExitMenu();
					}
					_touchInitiated = true;
				}
			} else {
				// Leaving the marker re-arms it for the next arrival; only type 1 has a window to
				// close.
				_touchInitiated = false;
				if (_type == 1) {
					HideInteractWindow();
				}
			}
		}
	}
}
