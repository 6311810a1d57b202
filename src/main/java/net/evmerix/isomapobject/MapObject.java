/*
 * Base class for every sprite placed on the isometric map. It keeps a game-space position, with
 * whole tiles centred at +0.5. IsometricMap turns that position into a screen target, and Update
 * moves toward it, subtracts the camera and applies any fade. It copies its state to and from
 * MapObjectData for saving. Many methods are empty hooks for subclasses to override, such as
 * network callbacks, interact windows and player interaction. The static selection fields are
 * shared by all instances, and TouchInput uses them and touch timing to turn screen touches into
 * select, quick-touch and drag events.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.MapObjectSize;
import net.evmerix.parse.NetworkListener;
import net.evmerix.ui.window.UIWindow;

public class MapObject extends InterpolatingGameSprite implements NetworkListener {
	/**
	 * Only one object is selected at a time across the whole map; set and cleared by TouchInput
	 * and Deselected.
	 */
	protected static MapObject _currentlySelectedMapObject;
	/**
	 * Millisecond time of the last selection; any new touch within 100 ms of it is ignored by
	 * every object.
	 */
	protected static double _selectionTime = 0;
	
	protected boolean _currentlyDragging, _draggable, _quicktouchWithoutSelection, _hostile, _rotatable;
	protected int _mapObjectRotation, _type;
	
	/**
	 * Millisecond time the current touch began on this object; 0 means no touch is being tracked.
	 */
	protected long _touchedTime;
	
	protected MapObjectSize _mapObjectSize;
	
	protected UIWindow _interactWindow;
	
	protected Point _additionalOffset;
	/**
	 * _flatGamePosition is scratch space for IsTouching, holding the position with height zeroed.
	 */
	protected Vector3 _gamePosition, _flatGamePosition;
	/**
	 * _gs is the single Point returned by GetGamePosition, so each call overwrites the value an
	 * earlier caller received.
	 */
	protected Point _renderPoint, _gs;
	
	protected boolean _isMapSwitching;
	
	protected String _particleName;
	
	/**
	 * Default 1.01 makes neighbours directly beside each other (distance 1) touch, but not
	 * diagonal ones (about 1.41).
	 */
	protected float _touchCheckDistance;
	
	protected int _level = 1;
	
	protected String _netId;
	
	protected boolean _touchable, _fading;;
	
	public MapObject(String spriteName) {
		this(DataFactory.GetSprite(spriteName));
	}
	
	public MapObject(SpriteData spriteData) {
		super(spriteData);
		_touchCheckDistance = 1.01f;
				
		_spriteData = spriteData;
		_mapObjectSize = MapObjectSize.Single;
		
		if (_spriteData != null) {
			// Centres the sprite on the tile horizontally and lifts its bottom edge to the render
			// point; e.g. width 64 gives TILE_WIDTH + 10 - 32.
			SetOffset(IsometricMap.TILE_WIDTH + 10 - spriteData.width / 2,
					-spriteData.height + 10);
		}
		_additionalOffset = new Point();
		_gamePosition = new Vector3();
		_flatGamePosition = new Vector3();
		_renderPoint = new Point();
		_gs = new Point();
		
		// The game position is still zero here, so the object starts at the map origin; setting
		// target and current together avoids a glide from elsewhere.
		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x,
				_gamePosition.y, _gamePosition.z);
		SetTargetPosition(_renderPoint.X, _renderPoint.Y);
		SetCurrentPosition(_renderPoint.X, _renderPoint.Y);
		
		_isMapSwitching = false;
	}
	
	/* Objects with user specific data should override this */
	public void UserInfoPopulated() {
		
	}
	
	/** Network Listener */	
	@Override
	public void NetworkUserItemReceived() {
		
	}
	
	@Override
	public void NetworkUserItemError() {
		
	}
	
	@Override
	public void NetworkCraftingServiceComplete() {
		
	}
	
	protected void ShowInteractWindow() {
		
	}
	
	protected void HideInteractWindow() {
		
	}
	
	public String GetNetId() {
		return _netId != null ? _netId : "";
	}
	
	public void SetMapObjectSize(MapObjectSize mapObjectSize) {
		_mapObjectSize = mapObjectSize;
	}
	
	public MapObjectSize GetMapObjectSize() {
		return _mapObjectSize;
	}
	
	@Override
	public void SetFrameSize(int frameWidth, int frameHeight) {
		super.SetFrameSize(frameWidth, frameHeight);
		// SetAdditionalOffset only stores the values; they enter the sprite offset here and the
		// render position in Update.
		SetOffset(IsometricMap.TILE_WIDTH + 10 - frameWidth / 2 + _additionalOffset.X,
				-frameHeight + 10 + _additionalOffset.Y);
	}
	
	public void SetAdditionalOffset(int x, int y) {
		_additionalOffset.X = x;
		_additionalOffset.Y = y;
	}
	
	public MapObjectData Serialize() {
		MapObjectData mapObjectData = new MapObjectData();
		// The cast drops the +0.5 tile centring, so Populate can restore the same tile through
		// SetOnLocation.
		mapObjectData.x = (int) _gamePosition.x;
		mapObjectData.y = (int) _gamePosition.y;
		mapObjectData.mirrored = _flippedHorizontal;
		mapObjectData.addOffsetX = _additionalOffset.X;
		mapObjectData.addOffsetY = _additionalOffset.Y;
		mapObjectData.spriteName = _spriteData != null ? _spriteData.sprite : "";
		mapObjectData.particleName = _particleName;
		mapObjectData.animationSpeed = _animationSpeed;
		mapObjectData.animation = new Array<Integer>();
		mapObjectData.netId = _netId;
		mapObjectData.type = _type;
		for (int i : _currentAnimation) {
			mapObjectData.animation.add(i);
		}
		return mapObjectData;
	}
	
	public void Populate(MapObjectData mapObjectData) {	
		// Populate forces the screen position to the tile at once, because SetOnLocation(int, int)
		// passes forcePosition true.
		SetOnLocation(mapObjectData.x, mapObjectData.y);
		SetAnimation(mapObjectData.animation);
		SetAnimationSpeed(mapObjectData.animationSpeed);
		SetAdditionalOffset(mapObjectData.addOffsetX,
				mapObjectData.addOffsetY);
		SetFlipHorizontal(mapObjectData.mirrored);
		SetNetId(mapObjectData.netId);
		_type = mapObjectData.type;
	}
	
	public Point GetGamePosition() {
		_gs.X = (int)Math.floor(_gamePosition.x);
		// Height is folded into y, e.g. y 3.5 with z 1 gives tile row 4.
		_gs.Y = (int)Math.floor(_gamePosition.y + _gamePosition.z);
		return _gs;
	}
	
	/* Interaction with Player Map Object */
	public void UpdateInteraction(MapObject playerObject) {	
	}
	
	public void StartMapSwitch() {
		_isMapSwitching = true;
		HideInteractWindow();
	}
	
	public boolean IsTouching(MapObject mapObject) {
		if (mapObject == this || mapObject == null) return false;
		_flatGamePosition.x = _gamePosition.x;
		_flatGamePosition.y = _gamePosition.y;
		// Height is ignored for touching; both objects' scratch vectors are overwritten on each
		// call.
		_flatGamePosition.z = 0;
		
		mapObject._flatGamePosition.x = mapObject._gamePosition.x;
		mapObject._flatGamePosition.y = mapObject._gamePosition.y;
		mapObject._flatGamePosition.z = 0;
		
		if (_flatGamePosition.dst(mapObject._flatGamePosition) < _touchCheckDistance) {
			return true;
		}
		return false;
	}
	
	public String GetTimeMechanicLabel() {
		return "";
	}
	
	public boolean IsOn(MapObject mapObject) {
		if (mapObject == this) return false;
		// Unlike IsTouching, this compares full 3D positions, with height, against a tighter 0.4
		// radius.
		if (_gamePosition.dst(mapObject._gamePosition) < 0.4f) {
			return true;
		}
		return false;
	}
	
	public void SetOnLocation(int x, int y) {
		SetOnLocation(x, y, true);
	}
	
	public void SetOnLocation(int gameX, int gameY, boolean forcePosition) {
		// Negative tiles are clamped to 0 and the position set to the tile centre, e.g. (2, -1)
		// becomes (2.5, 0.5).
		if (gameX < 0) gameX = 0;
		if (gameY < 0) gameY = 0;
		
		_gamePosition.x = (float) gameX + 0.5f;
		_gamePosition.y = (float) gameY + 0.5f;
		
		// Without forcePosition only the game position changes; the target and current screen
		// positions stay as they were.
		if (forcePosition) {
			IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x,
				_gamePosition.y,
			_gamePosition.z);
			
			SetTargetPosition(_renderPoint.X, _renderPoint.Y);
			SetCurrentPosition(_renderPoint.X, _renderPoint.Y);
		}
	}
	
	/**
	 * Unlike SetOnLocation, the value is stored as given with no centring, and the screen position
	 * is not updated.
	 */
	public void SetOnDirectLocation(float gameX, float gameY) {
		if (gameX < 0.f) gameX = 0.f;
		if (gameY < 0.f) gameY = 0.f;
		
		_gamePosition.x = gameX;
		_gamePosition.y = gameY;
	}
	
	public void SetGamePosition(float gameX, float gameY) {
		_gamePosition.x = gameX;
		_gamePosition.y = gameY;
		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x,
			_gamePosition.y,
			_gamePosition.z);
		
			SetTargetPosition(_renderPoint.X, _renderPoint.Y);
			SetCurrentPosition(_renderPoint.X, _renderPoint.Y);
	}
	
	public void IsometricMapClosed() {
		// Delete window
		HideInteractWindow();
	}	
	
	protected void JustTouched() {
		StartPulse();
	}
	
	protected void StartedDragging() {
		_currentlyDragging = true;
	}
	
	protected void FinishedDragging() {
		_currentlyDragging = false;
	}
	
	protected void Deselected(boolean forceBreak) {
		_currentlySelectedMapObject = null;
	}
	
	protected void QuickTouched() {
		
	}
	
	protected void UpdateInteractionWindow() {
		
	}
	
	protected void DraggingUpdate() {
		Point touchedTile = IsometricMap.GetTileFromTouchPoint();
		// Moves only when the finger enters a different tile, so the sound plays once per tile
		// crossed.
		if (touchedTile.X != (int)Math.floor(_gamePosition.x) || touchedTile.Y != (int)Math.floor(_gamePosition.y)) {
			SetOnLocation(touchedTile.X, touchedTile.Y);
			Resources.PlaySound("craftselect01.snd");
		}
	}
	
	public void RotateMapObject() {
		// Toggles between 0 and 1; rotation 1 shows the sprite mirrored.
		_mapObjectRotation = ++_mapObjectRotation % 2;
		SetMapObjectRotation(_mapObjectRotation);		
	}
	
	public void SetMapObjectRotation(int rotation) {
		_mapObjectRotation = rotation % 2;
		SetFlipHorizontal(_mapObjectRotation == 1);
	}
	
	public void ConfirmPressed() {
		
	}
	
	public void MakeTouchable(boolean touchable) {
		_touchable = touchable;
	}
	
	public void TouchInput() {
		if (_touchable) {
			// A new touch counts only if at least 100 ms have passed since the last selection by
			// any object.
			if (Gdx.input.justTouched() && _selectionTime + 100 < TimeUtils.millis()) {
				
				if (IsUserTouching()) {
					_selectionTime = TimeUtils.millis();
					// First touch selects and pulses; touching the selected object again calls
					// TouchedAgain; touching another object deselects the old one first.
					if (_currentlySelectedMapObject == null) {
						_currentlySelectedMapObject = this;
						_touchedTime = TimeUtils.millis();
						JustTouched();
					} else {
						if (_currentlySelectedMapObject == this) {
							_touchedTime = TimeUtils.millis();
							StartPulse();
							TouchedAgain();
						} else {
							_currentlySelectedMapObject.Deselected(false);
							_currentlySelectedMapObject = this;
							_touchedTime = TimeUtils.millis();
							JustTouched();
						}
					}
				} else {
					// A new touch that misses this object clears its selection and ends any drag.
					if (this == _currentlySelectedMapObject) {
						Deselected(false);
						
					}
					if (_currentlyDragging) {
						FinishedDragging();
					}
				}
			} else {
				if (Gdx.input.isTouched()) {
					// While held, a selected draggable object starts dragging after 300 ms and
					// then follows the finger on later frames.
					if (this == _currentlySelectedMapObject && _draggable) {
						if (_currentlyDragging) {
							DraggingUpdate();
						} else if (TimeUtils.millis() > _touchedTime + 300 && _touchedTime != 0) {
							StartedDragging();
						}
					}
				} else {
					// A release within 300 ms of the touch is a quick touch;
					// _quicktouchWithoutSelection lets it fire even when this object is no longer
					// selected. Resetting _touchedTime makes it fire once.
					if ((_quicktouchWithoutSelection || this == _currentlySelectedMapObject)
							&& TimeUtils.millis() <= _touchedTime + 300 && _touchedTime != 0) {
						QuickTouched();
					}
					_touchedTime = 0;
				}
			}
		}
	}
	
	protected void TouchedAgain() {
		
	}
	
	public void Update(Point camera) {
		Animate();
		DoCurrentMovement();
		
		MoveTowardsTargetPosition();
		
		// Screen position relative to the camera, then shifted by the additional offset.
		_renderPoint.X = _position.X - camera.X;
		_renderPoint.Y = _position.Y - camera.Y;
		
		SetRenderPosition(_renderPoint.X + _additionalOffset.X,
				_renderPoint.Y + _additionalOffset.Y);
		
		// A fading object keeps fading every frame at speed 2 once _fading is set.
		if (_fading) {
			SetFadeSpeed(2.f);
			Fade();
		}

		UpdateInteractionWindow();
	}
	
	public void StartFading() {
		_fading = true;
	}
	
	public SpriteBatch GetCurrentBatch() {
		return _batch;
	}
	
	@Override
	public SpriteData GetSpriteData() {
		return _spriteData;
	}
	
	public static boolean IsDraggingObject() {
		// True only while the selected object is draggable and is being dragged.
		return _currentlySelectedMapObject != null && _currentlySelectedMapObject._draggable && _currentlySelectedMapObject._currentlyDragging;
	}
	
	public int GetLevel() {
		return _level;
	}
	
	public void SetLevel(int level) {
		_level = level;
	}
	
	public void SetNetId(String netId) {
		_netId = netId;
	}

	// Virtuals
	public void InteractButtonPressed() {
		
	}
	
	public void RefreshState() {
		
	}
	
	public void RefreshState(boolean forceRefresh) {
		
	}
	
	public void DenyPressed() {
		
	}
	
	public void ReturnedFromBattle() {
		
	}
	
	public void Stash() {
		
	}
	
}
