/*
 * Base object for anything placed on the isometric map. It keeps a game position in tile space (x,
 * y and height z) and converts it to a screen point through IsometricMap.GetIsometricPoint. Each
 * Update animates, moves toward that point, draws relative to the camera and keeps the rotate,
 * confirm and interact button windows beside the object. TouchInput runs a tap, hold-to-drag and
 * quick-tap selection scheme that every instance shares through the static
 * _currentlySelectedMapObject and _selectionTime. Serialize and Populate round-trip the object
 * through MapObjectData, and the empty hooks and NetworkListener methods are there for subclasses
 * to override.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.SpriteData;
import net.evmerix.parse.NetworkListener;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowConfirmMapObject;
import net.evmerix.ui.window.UIWindowNpcInteract;
import net.evmerix.ui.window.UIWindowRotateMapObject;

public class MapObject extends InterpolatingGameSprite implements NetworkListener
{

	protected Vector3 _gamePosition;
	protected Vector3 _flatGamePosition;
	protected Point _renderPoint;
	/**
	 * Scratch point returned by GetGamePosition; every call overwrites it, so callers must copy
	 * the values they keep.
	 */
	protected Point _gs;
	protected UIWindow _rotateButtonWindow;
	protected UIWindow _confirmButtonWindow;
	protected boolean _fading;
	protected int _mapObjectRotation;
	protected boolean _draggable;
	protected boolean _currentlyDragging;
	protected boolean _touchable;
	protected MapObjectSize _mapObjectSize;
	protected Point _additionalOffset;
	protected boolean _isMapSwitching;
	protected String _netId;

	protected int _type;
	protected long _touchedTime;
	protected boolean _rotatable;
	protected static double _selectionTime;

	protected UIWindowNpcInteract _interactButtonWindow;
	/**
	 * Planar distance under which IsTouching reports contact; 1.01 lets objects on tiles sharing
	 * an edge touch, but not diagonal neighbours, which are about 1.41 apart.
	 */
	protected float _touchCheckDistance = 1.01f;
	protected static MapObject _currentlySelectedMapObject;

	protected int _level = 1;
	protected boolean _hostile;


	public MapObject( SpriteData spriteData )
	{
		super(spriteData);
		_spriteData = spriteData;
		_mapObjectSize = MapObjectSize.Single;
		if ( _spriteData != null )
		{
			// Anchors the sprite by its bottom centre relative to the tile, e.g. a 128 by 200
			// sprite gets offset (TILE_WIDTH - 54, -190).
			SetOffset( (int) (IsometricMap.TILE_WIDTH + 10 - spriteData.width/2), (int)(-spriteData.height + 10) );
		}

		_additionalOffset = new Point();
		_gamePosition = new Vector3();
		_flatGamePosition = new Vector3();
		_renderPoint = new Point();
		_gs = new Point();
		// Starts the render position at the isometric point of the origin, snapping both target
		// and current so there is no initial slide.
		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x,_gamePosition.y,_gamePosition.z);
		SetTargetPosition(_renderPoint.X, _renderPoint.Y);
		SetCurrentPosition(_renderPoint.X, _renderPoint.Y);
		_isMapSwitching = false;
	}

	public void UserInfoPopulated()
	{

	}

	protected void ShowInteractButton()
	{
		if ( _interactButtonWindow == null && !_isMapSwitching )
		{
			Point p = Resources.GetUiPoint((int)_displayRectangle.x, (int)_displayRectangle.y - 300);
			_interactButtonWindow = new UIWindowNpcInteract( this, p.X, p.Y);
			UserInterface.QueueItem(_interactButtonWindow);
		}
	}

	protected void HideInteractButton()
	{
		if ( _interactButtonWindow != null )
		{
			_interactButtonWindow.Close();
			_interactButtonWindow = null;
		}
	}



	public String GetNetId()
	{
		// Never returns null: an unset id reads as an empty string.
		return _netId != null ? _netId:"";
	}

	public void SetMapObjectSize(MapObjectSize size)
	{
		_mapObjectSize = size;
	}

	public MapObjectSize GetMapObjectSize()
	{
		return _mapObjectSize;
	}

	@Override public void SetFrameSize( int width, int height )
	{
		super.SetFrameSize(width,height);
		// Same bottom-centre anchoring as the constructor, with _additionalOffset folded in, so
		// SetAdditionalOffset must be called first for it to count here.
		SetOffset( (int) (IsometricMap.TILE_WIDTH + 10 - width/2 + _additionalOffset.X), (int)(-height + 10 + _additionalOffset.Y) );
	}

	public void SetAdditionalOffset( int x, int y )
	{
		_additionalOffset.X = x;
		_additionalOffset.Y = y;
	}

	public MapObjectData Serialize()
	{
		MapObjectData mapObjectData = new MapObjectData();
		// Casting drops the 0.5 tile-centre offset that SetOnLocation adds, e.g. 3.5 becomes 3,
		// and Populate adds it back, so positions round-trip. Height z and _mapObjectRotation are
		// not stored; mirroring is kept through _flippedHorizontal.
		mapObjectData.x = (int)_gamePosition.x;
		mapObjectData.y = (int)_gamePosition.y;
		mapObjectData.mirrored = _flippedHorizontal;
		mapObjectData.addOffsetX = _additionalOffset.X;
		mapObjectData.addOffsetY = _additionalOffset.Y;
		mapObjectData.spriteName = _spriteData.sprite;
		mapObjectData.animationSpeed = _animationSpeed;
		mapObjectData.animation = new Array<Integer>();
		mapObjectData.netId = _netId;
		mapObjectData.type = _type;
		for( int i : _currentAnimation )
		{
			mapObjectData.animation.add(i);
		}
		return mapObjectData;
	}

	public Point GetGamePosition()
	{
		// Height is folded into y, e.g. x 3.5, y 2.5, z 1.0 gives tile (3, 3).
		_gs.X =(int) Math.floor(_gamePosition.x);
		_gs.Y =(int) Math.floor(_gamePosition.y + _gamePosition.z);
		return _gs;
	}
	public void UpdateInteraction( MapObject playerObject )
	{
	}

	public void StartMapSwitch()
	{
		_isMapSwitching = true;
		HideInteractButton();
	}

	public boolean IsTouching( MapObject otherMapObject )
	{
		boolean touching = false;

		// Self and null are never touching. Both objects' z is flattened so only floor distance
		// counts, and the threshold is this object's _touchCheckDistance, not the other's, so two
		// objects with different thresholds can disagree.
		if ( otherMapObject != this && otherMapObject != null )
		{
			_flatGamePosition.x = _gamePosition.x;
			_flatGamePosition.y = _gamePosition.y;
			_flatGamePosition.z = 0;
			otherMapObject._flatGamePosition.x = otherMapObject._gamePosition.x;
			otherMapObject._flatGamePosition.y = otherMapObject._gamePosition.y;
			otherMapObject._flatGamePosition.z = 0;
			if ( _flatGamePosition.dst(otherMapObject._flatGamePosition) < _touchCheckDistance )
			{
				touching = true;
			}
		}
		return touching;
	}

	public String GetTimeMechanicLabel()
	{
		return "";
	}

	public boolean IsOn( MapObject otherMapObject )
	{
		// Unlike IsTouching this uses full 3D distance, including z, with a fixed 0.4 radius.
		if ( otherMapObject != this && ( _gamePosition.dst(otherMapObject._gamePosition) < 0.4f ) )
		{
			return true;
		}
		return false;
	}

	public void SetOnLocation( int x, int y )
	{
		SetOnLocation(x,y,true);
	}

	@Override public void NetworkUserItemReceived()
	{

	}

	public void SetOnLocation( int x, int y, boolean forcePosition )
	{
		// Negative tiles are clamped to 0, and the object sits at the tile centre, e.g. tile (2,
		// 5) becomes (2.5, 5.5).
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		_gamePosition.x = x+0.5f;
		_gamePosition.y = y+0.5f;

		// Without forcePosition only the game position changes; the render target is left where it
		// was.
		if ( forcePosition )
		{
			IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x, _gamePosition.y, _gamePosition.z);
			SetTargetPosition(_renderPoint.X, _renderPoint.Y);
			SetCurrentPosition(_renderPoint.X, _renderPoint.Y);
		}
	}

	public void SetOnDirectLocation( float x, float y)
	{
		// Clamps like SetOnLocation but keeps the exact float position and leaves the render
		// position alone.
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		_gamePosition.x = x;
		_gamePosition.y = y;
	}

	public void SetGamePosition( float x, float y )
	{
		// No clamping or centring here, and the render point is snapped immediately.
		_gamePosition.x = x;
		_gamePosition.y = y;
		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x, _gamePosition.y, _gamePosition.z);
		SetTargetPosition(_renderPoint.X, _renderPoint.Y);
		SetCurrentPosition(_renderPoint.X, _renderPoint.Y);
	}

	public void IsometricMapClosed()
	{
		if ( _rotateButtonWindow != null )
		{
			_rotateButtonWindow.Close();
		}
		if ( _confirmButtonWindow != null )
		{
			_confirmButtonWindow.Close();
		}
		HideInteractButton();
	}

	protected void JustTouched()
	{
		StartPulse();
	}

	protected void StartedDragging()
	{
		if ( _rotatable )
		{
			ShowRotateButton();
		}
		_currentlyDragging=true;
	}

	protected void FinishedDragging()
	{
		_currentlyDragging=false;
	}

	protected void Deselected()
	{
		// Clears the shared selection whichever object is selected, so it is called only on the
		// selected object, as TouchInput does.
		_currentlySelectedMapObject = null;
		HideRotateButton();
		HideConfirmButton();
		if ( _currentlyDragging )
		{
			FinishedDragging();
		}
	}

	protected void QuickTouched()
	{

	}

	protected void UpdateRotateButton()
	{
		if ( _rotateButtonWindow != null )
		{
			Point p = Resources.GetUiPoint((int)_displayRectangle.x - 200, (int)_displayRectangle.y - 200);
			_rotateButtonWindow.SetTargetPosition(p.X, p.Y);
		}
	}

	protected void UpdateInteractionButton()
	{
		if ( _interactButtonWindow != null )
		{
			Point p = Resources.GetUiPoint((int)(_displayRectangle.x + _displayRectangle.width/2.0f), (int)_displayRectangle.y - 350);
			_interactButtonWindow.SetTargetPosition(p.X, p.Y);
		}
	}

	protected void UpdateConfirmButton()
	{
		if ( _confirmButtonWindow != null )
		{
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + 200, (int)_displayRectangle.y - 200);
			_confirmButtonWindow.SetTargetPosition(p.X, p.Y);
		}
	}

	protected void DraggingUpdate()
	{
		Point touchedTile = IsometricMap.GetTileFromTouchPoint();
		// Only a move to a different tile repositions the object and plays the sound, so holding
		// still over one tile stays silent.
		if ( touchedTile.X != (int) Math.floor(_gamePosition.x) || touchedTile.Y != (int) Math.floor(_gamePosition.y) )
		{
			SetOnLocation( touchedTile.X, touchedTile.Y );
			Resources.PlaySound("craftselect01.snd");

		}
	}

	public void RotateMapObject()
	{
		// Rotation toggles between 0 and 1, and 1 means horizontally flipped.
		_mapObjectRotation = (_mapObjectRotation + 1)%2;
		SetMapObjectRotation(_mapObjectRotation);
	}

	public void SetMapObjectRotation( int rotation )
	{
		// Only parity matters: 3 becomes 1 and flips the sprite; a negative odd value gives -1,
		// which is treated as unflipped.
		_mapObjectRotation = rotation%2;
		SetFlipHorizontal(_mapObjectRotation == 1);
	}

	protected void ShowRotateButton()
	{
		if ( _rotateButtonWindow == null )
		{
			_rotateButtonWindow = new UIWindowRotateMapObject(this, (int)_displayRectangle.x - 200, (int)_displayRectangle.y - 200);
			UserInterface.QueueItem(_rotateButtonWindow);
		}
	}

	protected void ShowConfirmButton()
	{
		if ( _confirmButtonWindow == null )
		{
			_confirmButtonWindow = new UIWindowConfirmMapObject(this, (int)_displayRectangle.x + 200, (int)_displayRectangle.y - 200);
			UserInterface.QueueItem(_confirmButtonWindow);
		}
	}

	public void ConfirmPressed()
	{

	}

	protected void HideRotateButton()
	{
		if ( _rotateButtonWindow != null )
		{
			_rotateButtonWindow.Close();
			_rotateButtonWindow = null;
		}
	}

	protected void HideConfirmButton()
	{
		if ( _confirmButtonWindow != null )
		{
			_confirmButtonWindow.Close();
			_confirmButtonWindow = null;
		}
	}

	public void MakeTouchable( boolean isTouchable )
	{
		_touchable = isTouchable;
	}

	public void TouchInput()
	{
		if ( _touchable )
		{
			// Tap branch. _selectionTime is static, so once one object accepts a tap, any object
			// checked later in the same frame fails the 100 ms test and falls through to the
			// held-touch branch. Only the first touched object in update order is selected.
			if ( Gdx.input.justTouched() && ( _selectionTime + 100 < TimeUtils.millis() ) )
			{
				if( IsUserTouching() )
				{
					_selectionTime = TimeUtils.millis();
					// Three cases. With nothing selected, this object is selected. If it is
					// already selected, it pulses and gets TouchedAgain. If another object is
					// selected, that one is deselected and this one takes over.
					if ( _currentlySelectedMapObject == null )
					{
						_currentlySelectedMapObject = this;
						_touchedTime = TimeUtils.millis();
						JustTouched();
					}else if ( _currentlySelectedMapObject == this )
					{
						_touchedTime = TimeUtils.millis();
						StartPulse();
						TouchedAgain();
					}else
					{
						_currentlySelectedMapObject.Deselected();
						_currentlySelectedMapObject = this;
						_touchedTime = TimeUtils.millis();
						JustTouched();
					}
				}else
				{
					// A tap elsewhere deselects this object if it held the selection and ends any
					// drag.
					if ( this == _currentlySelectedMapObject )
					{
						Deselected();
					}
					if ( _currentlyDragging )
					{
						FinishedDragging();
					}
				}
			}
			else if ( Gdx.input.isTouched() )
			{
				// Held touch: only the selected draggable object reacts. A hold longer than 300 ms
				// since the tap starts a drag, and after that each frame calls DraggingUpdate. A
				// _touchedTime of 0 means no tap is being timed.
				if ( this == _currentlySelectedMapObject && _draggable )
				{
					if ( _currentlyDragging )
					{
						DraggingUpdate();
					}else
					{
						if ( TimeUtils.millis() > _touchedTime + 300 && _touchedTime != 0 )
						{
							StartedDragging();
						}
					}
				}
			}else
			{
				if ( this == _currentlySelectedMapObject  )
				{
					// A release within 300 ms of the tap counts as a quick touch, e.g. tapped at
					// 1000 ms and released at 1250 ms. Resetting _touchedTime to 0 stops the
					// release from firing again on the next frame.
					if ( TimeUtils.millis() <= _touchedTime + 300 && _touchedTime != 0 )
					{
						QuickTouched();
					}
				}
				_touchedTime = 0;
			}
		}
	}

	protected void TouchedAgain()
	{

	}

	public void RefreshState()
	{

	}

	public void Update( Point cameraPosition )
	{
		// Animation and movement run first, so the render point uses this frame's position
		// relative to the camera plus _additionalOffset. The button windows are repositioned last,
		// after the new render position is set.
		Animate();
		DoCurrentMovement();
		MoveTowardsTargetPosition();
		_renderPoint.X = _position.X - cameraPosition.X;
		_renderPoint.Y = _position.Y - cameraPosition.Y;
		SetRenderPosition(_renderPoint.X + _additionalOffset.X, _renderPoint.Y + _additionalOffset.Y);

		if ( _fading )
		{
			// Once set, fading continues every frame at speed 2; nothing in this class turns it
			// off.
			SetFadeSpeed(2);
			Fade();
		}
		UpdateRotateButton();
		UpdateConfirmButton();
		UpdateInteractionButton();
	}

	public void StartFading()
	{
		_fading = true;
	}

	@Override public void NetworkCraftingServiceComplete()
	{

	}

	@Override public void NetworkUserItemError()
	{

	}

	public SpriteBatch GetCurrentBatch()
	{
		return _batch;
	}

	@Override public SpriteData GetSpriteData()
	{
		return _spriteData;
	}

	public void BuyWorkshopItemFailed()
	{

	}

	public void Populate(MapObjectData mapObjectData)
	{
		// SetOnLocation forces the render position, so a loaded object appears at its tile at once
		// instead of sliding there.
		SetOnLocation(mapObjectData.x, mapObjectData.y);
		SetAnimation(mapObjectData.animation);
		SetAnimationSpeed(mapObjectData.animationSpeed);
		SetAdditionalOffset(mapObjectData.addOffsetX,mapObjectData.addOffsetY);
		SetFlipHorizontal(mapObjectData.mirrored);
		SetNetId(mapObjectData.netId);
		_type = mapObjectData.type;
	}

	public static boolean IsDraggingObject()
	{
		// True only while the selected object is draggable and mid-drag.
		return _currentlySelectedMapObject != null && _currentlySelectedMapObject._draggable && _currentlySelectedMapObject._currentlyDragging;
	}

	public int GetLevel()
	{
		return _level;
	}

	public void SetLevel(int level)
	{
		_level = level;
	}

	public void SetNetId(String netId)
	{
		_netId = netId;
	}

	public void InteractButtonPressed()
	{

	}

	public void DenyPressed()
	{

	}

	public void ReturnedFromBattle()
	{

	}
}
