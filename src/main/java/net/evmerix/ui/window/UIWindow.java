/*
 * Base for on-screen UI windows. It draws a tiled frame from its skin sheet, owns child sprites
 * plus a list of buttons that can be hit-tested, and runs appear and fade animations with an
 * optional dimming backdrop. Each Update first advances fading or appearing and then runs the
 * parent sprite update. Render draws the backdrop, then the frame, then the children, so later
 * layers sit on top. Fading disables input, and once alpha reaches zero a window marked for
 * removal takes itself out of the UserInterface instance.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.ParentGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonCloseWindow;

public class UIWindow extends ParentGameSprite {
	public static String BAG_SKIN = "bagbox.png";
	public static String CRAFT_SKIN = "craftwindow.png";
	public static String TEXTBOX_SKIN = "textbox.png";
	public static String ALCHEMY_SKIN = "alchemywindow.png";
	public static String FORGE_SKIN = "forgewindow.png";
	public static String ANVIL_SKIN = "anvilwindow.png";
	public static String GOLDEN_SKIN = "victorywindow.png";
	public static String MONEY_SKIN = "moneywindow.png";
	public static String COMPUTER_SKIN = "computer.png";
	
	/**
	 * Holds the real alpha while RenderWindow caps it for the first tile pass.
	 */
	private float _savedAlpha;
	protected GameSprite _backdropSprite;
	protected UIButtonCloseWindow _closeButton; 
	protected boolean _isAppearing;
	protected Array<UIButton> _buttons;
	/**
	 * When true, the window removes itself from UserInterface as soon as a fade ends.
	 */
	protected boolean _removeAfterFade;
	protected boolean _renderWindow;
	/**
	 * Gates GetButtonPressed; StartFading clears it so a closing window ignores touches.
	 */
	protected boolean _enabled;
	protected int _width, _height;
	
	/**
	 * Position and target are both set to the given point so the window starts at rest; subclasses
	 * call StartAppearing to animate it in.
	 */
	public UIWindow(int x, int y, int width, int height) {
		this();
		this.SetTargetPosition(x,y);
		this._position.X = x;
		this._position.Y = y;
		this._width = width;
		this._height = height;
		this.SetToUIBatch();
	}
	
	/**
	 * Every window starts with the text box skin; subclasses can call Populate again to replace
	 * it.
	 */
	private UIWindow(){
		super();
		
		this.Populate(TEXTBOX_SKIN);
		this._buttons = new Array<UIButton>();
		this._removeAfterFade = true;
		this._renderWindow = true;
		this._isFading = false;
		this._enabled = true;
	}
	
	/**
	 * The target stays at the current spot while alpha drops to zero and the position is pushed 50
	 * units along Y, so AppearingUpdate fades the window in from an offset start.
	 */
	protected void StartAppearing(){
		this._color.a = 0;
		this._isAppearing = true;
		this.SetTargetPosition(this._position.X, this._position.Y);
		this._position.Y = this._position.Y + 50; 
	}
	
	protected void AddBackdrop(){
		// Anchored at minus half the UI screen and sized to twice it, the backdrop covers the
		// whole screen. Its Show adds one unit of alpha per second and stops at 0.25, so it
		// reaches full dimming in about a quarter second.
		this._backdropSprite = new GameSprite("accessbutton.png", -Resources.UiScreenSize.X/2, -Resources.UiScreenSize.Y /2){
			@Override
			public void Show()
			{
				if (this._color.a < 0.25f){
					this._color.a = Math.min(0.25f, this._color.a + 1f * GameManager.GetDeltaTime());
				}
			}
		};
		this._backdropSprite.SetFrameRect(15,15,15,15);
		this._backdropSprite.SetDisplayRectangleSize(Resources.UiScreenSize.X *2, Resources.UiScreenSize.Y *2);
		this._backdropSprite.SetColor(new Color(0.1f,0.1f,0.1f,0));
		this._backdropSprite.SetToUIBatch();
	}
	
	protected void RenderBackdrop(){
		if (this._backdropSprite != null){
			this._backdropSprite.Render();
		}
	}
	
	public void AddCloseButton(){
		this._closeButton = new UIButtonCloseWindow(this._width - 40, -20);
		this.AddElement(_closeButton);
	}
	
	@Override
	public void StartFading() {
		this._enabled = false;
		super.StartFading();
	}
	
	public void Close(){
		_removeAfterFade = true;
		this.StartFading();
	}
	
	public void Enable(){
		_enabled = true;
	}
	
	public void Disable(){
		_enabled = false;
	}
	
	public void SetRenderWindow(boolean renderWindow){
		_renderWindow = renderWindow;
	}
	
	@Override
	public void Render(){
		RenderBackdrop();
		if (_renderWindow){
			RenderWindow();
		}
		RenderSprites();
	}

	@Override
	public void Update(){	
		UpdateWindowFading();
		super.Update();
		
	}
	
	public void AddElement(UIButton button){
		button.SetParent(this);
		this._buttons.add(button);
		// The cast picks the GameSprite overload; without it this call would recurse into itself.
		this.AddElement((GameSprite) button);
	}
	
	public void RemoveElement(UIButton button){
		if (_buttons.contains(button, true)){
			_buttons.removeValue(button, true);
		}
		this.RemoveElement((GameSprite) button );
	}
	
	public void Remove(){
		if (UserInterface.Instance != null){
			UserInterface.Instance.RemoveElement(this);
		}
	}
	
	/**
	 * Returns the first touched button in the order the buttons were added, or null when the
	 * window is disabled or nothing is touched.
	 */
	public UIButton GetButtonPressed(){
		if (_enabled){
			Iterator<UIButton> iterator = this._buttons.iterator();
			while(iterator.hasNext()){
				UIButton button = iterator.next();
				if (button.IsUserTouching()){
					return button;
				}
			}
		}
		return null;
	}
	
	protected void RenderWindow() {
		// Integer division counts whole tiles only, so with a 32-wide frame a width of 100 gives 3
		// columns. At least three rows are drawn so the top, middle and bottom tile rows all
		// appear.
		int maxWidth = (int) (this._width  / this._frameRectangle.width);
		int maxHeight = (int) (this._height / this._frameRectangle.height);
		maxHeight = Math.max(maxHeight, 3);
		
		_color.r = 0f;
		_color.g = 0f;
		_color.b = 1f;

		// The first pass draws the same tile grid in blue, at alpha no higher than 0.15 and
		// shifted by (-10, 18), before the full-colour pass draws over it.
		_savedAlpha = this._color.a;
		this._color.a  = Math.min(_savedAlpha, 0.15f);
		
    	for (int x = 0; x < maxWidth; x++) {
    		for (int y = 0; y < maxHeight; y++) {
    			int frame;
    			// Columns pick the left, middle or right tile, and rows after the first add one or
    			// two sheet rows. With maxWidth 3 and maxHeight 3, tile (2, 1) uses frame 2 plus
    			// _framesPerRow.
    			if (x == 0) {
    				frame = 0;
    			}
    			else if (x == maxWidth - 1) {
    				frame = 2;
    			}
    			else {
    				frame = 1;
    			}
    			
    			if (y != 0) {
    				if (y < maxHeight -1) {
    					frame += this._framesPerRow;
    				}
    				else {
    					frame += this._framesPerRow * 2; 
    				}
    			}
    			this.SetFrame(frame);
				this.SetRenderPosition(
						-10f +(this._position.X + (x * this._frameRectangle.width)),
						18f + (this._position.Y + (y * this._frameRectangle.height)));
    			super.Render();
    		}
    	}
    	
    	// Alpha is restored and the tint is reset to white, so any earlier tint on this sprite is
    	// gone after a frame render.
    	this._color.a = _savedAlpha;
    	
    	_color.r = 1f;
		_color.g = 1f;
		_color.b = 1f;

    	for (int x = 0; x < maxWidth; x++) {
    		for (int y = 0; y < maxHeight; y++) {
    			int frame;
    			if (x == 0) {
    				frame = 0;
    			}
    			else if (x == maxWidth - 1) {
    				frame = 2;
    			}
    			else {
    				frame = 1;
    			}
    			
    			if (y != 0) {
    				if (y < maxHeight -1) {
    					frame += this._framesPerRow;
    				}
    				else {
    					frame += this._framesPerRow * 2; 
    				}
    			}    			
    			this.SetFrame(frame);
    			this.SetRenderPosition(
    					(int) (this._position.X + (x * this._frameRectangle.width)),
    					(int) (this._position.Y + (y * this._frameRectangle.height)));
    			super.Render();
    		}
    	}
	}
	
	@Override
	protected void RenderSprites(){
		// The display rectangle is moved to the window position before the children are drawn.
		this._displayRectangle.x = this._position.X;
		this._displayRectangle.y = this._position.Y;	
		super.RenderSprites();
	}
	
	protected void UpdateWindowFading(){
		// Fade runs on every update until alpha reaches zero. Only then is the fading flag cleared
		// and, if flagged, the window removed.
		if (this._isFading){
			this.Fade();
			if (this._color.a <= 0){
				this._isFading = false;
				if (this._removeAfterFade){
					this.Remove();
				}
			}
		}
		else{
			this.AppearingUpdate();
		}
		// The backdrop is updated every frame, whether the window is fading, appearing or idle.
		if (this._backdropSprite != null){
			this._backdropSprite.Update();
		}
	}
	
	@Override
	public void Show(){
		super.Show();
		if (this._backdropSprite != null){
			this._backdropSprite.Show();
		}
	}
	
	@Override
	public void Fade(){
		super.Fade();
		if (this._backdropSprite != null){
			this._backdropSprite.Fade();
		}
	}
	
	protected void AppearingUpdate(){
		if (this._isAppearing){
			// Show is repeated on each update until alpha reaches 1, which ends the appear phase.
			if (this._color.a < 1){
				this.Show();
			}
			else{
				this._isAppearing = false;
			}
		}
	}
	
	protected void ClearButtons(){
		// Only the hit-test list is emptied; the buttons stay attached as child sprites.
		this._buttons.clear();
	}
	
	public void OnPause(){
		
	}
}
