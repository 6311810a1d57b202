package net.evmerix.ui.button;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.ParentGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.SpriteData;
import net.evmerix.ui.window.UIWindow;

/*
 * The basis for most user interface elements. Contains the logic for touch or drag input. Shrinks
 * the button on mouse down, only if 'ShrinkOnTouch' is true, and returns to normal size
 * when the mouse is released. When the mouse is released while hovering over the
 * clickable area, 'Pressed' is called. 'OnTouch' is called immediately on mouse down.
 * While held, the button centers on the touch position if 'FollowsTouch' is true, and
 * 'Held' is called on every update. Once held for more than 250 milliseconds,
 * 'DelayedHold' is called repeatedly, first after 100 ms, then 98, then 96... until the
 * delay reaches 2 ms.
 */
public class UIButton extends ParentGameSprite {

	protected boolean _closeParentWindow;
	protected boolean _held;
	protected boolean _followsTouch;
	protected boolean _shrinkOnTouch = true;
	protected UIWindow _parentWindow;
	protected float _buttonPressScale = 0.90f;
	protected boolean _enabled = true;
	protected Point _touchPosition = new Point(0,0);
	protected Point _size;
	protected long _heldTime;
	protected long _nextHeldUpdate;
	protected int _heldCooldown;
	protected boolean _playCloseWindowSound;

	/**
	 * _size and _baseSize must exist before SetFrameSize, because the override below writes into
	 * both.
	 */
	public UIButton(int x, int y, int width, int height) {
		_size = new Point(width, height);
		_baseSize = new Point(width, height);
		SetFrameSize(width, height);
		SetTargetPosition(x, y);
		_position.X = x;
		_position.Y = y;
		SetRenderPosition(_position.X, _position.Y);
		SetupButton();
		// Set after SetupButton, so a subclass cannot change the starting cooldown there.
		_heldCooldown = 100;
	}
	public void SetEnabled(boolean enabled){
		_enabled = enabled;
	}
	public void SetCloseWindowSound(boolean enabled){
		_playCloseWindowSound = enabled;
	}
	public UIButton(int x, int y) {
		this(x, y, 64, 64);
	}

	public UIButton() {
		this(0, 0);
	}
	
	protected void SetupButton() {
		// Override or not.
	}

	public UIButton(String imageName, int x, int y) {
		this(x, y);
		Populate(imageName);
	}

	public UIButton(String imageName) {
		this(imageName, 0, 0);
	}

	@Override
	public void Render() {
		super.Render();
		RenderSprites();
	}

	public void Refresh() {
		// Override to setup button information.
	}

	@Override
	public void Populate(SpriteData spriteData) {
		super.Populate(spriteData);
		// The sprite's dimensions replace any width and height given to the constructor.
		_size = new Point(spriteData.width, spriteData.height);
		_baseSize = new Point(spriteData.width, spriteData.height);
	}

	public void SetCloseParentWindow(boolean closesParent) {
		_closeParentWindow = closesParent;
	}

	@Override
	public void SetFrameSize(int width, int height) {
		_size.X = _baseSize.X = width;
		_size.Y = _baseSize.Y = height;
		super.SetFrameSize(width, height);
	}

	public void SetParent(UIWindow parentWindow) {
		_parentWindow = parentWindow;
	}

	public void SetShrinkOnTouch(boolean shrinkOnTouch) {
		_shrinkOnTouch = shrinkOnTouch;
	}

	public boolean IsHeld() {
		return _held;
	}

	public void OnTouch() {
		if (this._enabled) {
			if (_shrinkOnTouch){
				SetToPressedSize();
			}
			Point touchPoint = Resources.GetUiTouchPoint();
			_touchPosition.X = touchPoint.X;
			_touchPosition.Y = touchPoint.Y;
			_held = true;
			Touched();
			// The hold timer starts after Touched() returns.
			_heldTime = TimeUtils.millis();
		}
	}

	protected void Touched() {

	}

	public void HoldingUpdate() {
		if (this._enabled) {
			if (_followsTouch) {
				CenterOnTouchPoint();
			}
			if (_held) {
				Held();
			}

			// _nextHeldUpdate is 0 after construction or release, so the first DelayedHold fires
			// as soon as 250 ms have passed. Later calls wait 100, 98, 96... ms. Because the
			// cooldown starts even and drops by 2, it stops at exactly 2.
			if (_heldTime + 250 < TimeUtils.millis()) {
				if (TimeUtils.millis() > _nextHeldUpdate) {
					DelayedHold();
					_nextHeldUpdate = TimeUtils.millis()+_heldCooldown;
					if (_heldCooldown > 2) {
						_heldCooldown -= 2;
					}
				}
			}
		}
	}
	protected void Held(){
	
	}
	protected void DelayedHold(){
		
	}

	/**
	 * A disabled button reports no touch, so its OnRelease never calls Pressed.
	 */
	@Override
	public boolean IsUserTouching() {
		if (_enabled) {
			return super.IsUserTouching();
		}
		return false;
	}

	public void OnRelease() {
		if (this._enabled) {
			if (IsUserTouching()){
				Pressed();
				if (_closeParentWindow && _parentWindow != null){
					if (_playCloseWindowSound){
						Resources.PlaySound("uiout.snd");
					}
					_parentWindow.Close();
				}
			}
		}
		// The hold state below is reset even when the button is disabled.
		if (_shrinkOnTouch){
			RestoreSize();
		}
		_nextHeldUpdate = 0;
		_heldCooldown = 100;
		_held = false;
	}

	protected void Pressed() {
		
	}
	protected void SetToPressedSize() {
		_interpolationSpeed = 5.0f;
		// Example: a base of 64 gives 57 (57.6 truncated), a difference of 7, and a position shift
		// of 3.
		_size.X = (int)((float)_baseSize.X * _buttonPressScale);
		_size.Y = (int)((float)_baseSize.Y * _buttonPressScale);
		int xDiff = _baseSize.X - _size.X;
		int yDiff = _baseSize.Y - _size.Y;
		
		_position.X = _position.X + (xDiff/2);
		_position.Y = _position.Y + (yDiff/2);
		_displayRectangle.width = _size.X;
		_displayRectangle.height = _size.Y;
	}

	/**
	 * The difference is taken from the current size, so this undoes the same 3-pixel shift applied
	 * on press. A second call finds a difference of 0 and moves nothing.
	 */
	protected void RestoreSize() {
		_interpolationSpeed = 5.0f;
		int xDiff = _baseSize.X - _size.X;
		int yDiff = _baseSize.Y - _size.Y;
		_size.X = _baseSize.X;
		_size.Y = _baseSize.Y;
		_displayRectangle.width = _size.X;
		_displayRectangle.height = _size.Y;
		_position.X = _position.X - (xDiff/2);
		_position.Y = _position.Y - (yDiff/2);
	}

	public void SetButtonSize(int width, int height) {
		_size = new Point(width, height);
		_baseSize = new Point(width, height);
		SetFrameSize(width, height);
		
	}
	
	

}
