/*
 * Handles a destructible generator whose id, "map-x-y", is stored in LocalData.GeneratorIds once
 * destroyed. Generators already listed start on frame 2. While it is intact and the player touches
 * it, an interaction window is queued that follows the object each Update. Leaving the object, or
 * destroying it, closes that window. DestroyGenerator plays the effects and sound, submits the id,
 * shows a count-based dialogue and refreshes the world map. It also creates three effect sprites
 * that UpdateExplosion positions and Render draws.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowGeneratorInteract;
import net.evmerix.ui.window.UIWindowHelpButton;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.world.WorldMap;

public class GeneratorMapObject extends MapObject {
	
	private InterpolatingGameSprite _starBurstSprite;
	private InterpolatingGameSprite _secretFolderSprite;
	private UIWindowGeneratorInteract _interactWindow;
	private GameSprite _explosionSprite;
	private String _uniqueId;
	private boolean _touched;
	private boolean _destroyed;
	
	public GeneratorMapObject(String mapName, int x, int y) {
		super("magicdrill.png");
		// For example, map "cave" at 5,7 gives "cave-5-7".
		_uniqueId = mapName + "-" + x + "-" + y;
		// The tile is marked occupied for path finding, so the generator blocks movement through
		// its cell.
		PathNodeFinder.SetNodeOccupied(x, y, true);
		SetOnLocation(x, y);
		// The first two mapOffset entries are the x and y offsets. The sprite data must be loaded
		// and hold both entries.
		SetAdditionalOffset(_spriteData.mapOffset.get(0).intValue(), _spriteData.mapOffset.get(1).intValue());
		if (LocalData.GeneratorIds.contains(_uniqueId, false)) {
			_destroyed = true;
			SetAnimation(new int[] { 2 });
		} else {
			SetAnimation(_spriteData.idleframes);
			SetAnimationSpeed(_spriteData.animspeed);
		}
	}
	
	private void CreateExplosion() {
		final GeneratorMapObject object = this;
		// When the explosion has played once, it clears its own reference, so updates and
		// rendering stop. It also switches the generator to frame 2.
		_explosionSprite = new GameSprite("effectexplosion.png") {
			@Override
			protected void AnimationFinishedPlayingOnce() {
				GeneratorMapObject.this._explosionSprite = null;
				object.SetAnimation(new int[] { 2 });
			}
		};
		_explosionSprite.SetAnimation(new int[]{ 0, 1, 2, 3, 4, 5 }, true, true);
		_explosionSprite.SetAnimationSpeed(20.0f);
		_secretFolderSprite = new InterpolatingGameSprite() {
			// Each effect sprite gets its own 10-second deadline, measured from when
			// CreateExplosion runs.
			private double _displayTime = TimeUtils.millis() + 10000;
			
			@Override
			public void Render() {
				// Blinks by drawing only in the first 250 ms of every 500 ms. For example, time
				// 1200 gives 200 and is drawn, while 1300 gives 300 and is hidden.
				if (TimeUtils.millis() % 500 < 250 && TimeUtils.millis() < _displayTime) {
					super.Render();
				}
			}
		};
		_secretFolderSprite.Populate("itemmaster.png");
		_secretFolderSprite.SetAnimation(new int[]{ 10 });
		_starBurstSprite = new InterpolatingGameSprite("starburst.png") {
			private double _displayTime = TimeUtils.millis() + 10000;
			
			@Override
			public void Render() {
				if (TimeUtils.millis() < _displayTime) {
					super.Render();
				}
			}
		};
		_starBurstSprite.MakeRotational();
	}
	
	@Override
	public void UpdateInteraction(MapObject player) {
		// Once destroyed, the else branch closes any window that is still open.
		if (!_destroyed && IsTouching(player)) {
			if (!_touched) {
				_touched = true;
				ShowWindow();
			}
		} else if (_touched) {
			_touched = false;
			CloseWindow();
		}
	}
	
	private void ShowWindow() {
		if (_interactWindow == null) {
			// Opens half a tile right of and 200 above the sprite, converted to UI coordinates.
			// UpdateWindow then keeps it 250 above each frame.
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + IsometricMap.TILE_WIDTH / 2, (int)_displayRectangle.y - 200);
			_interactWindow = new UIWindowGeneratorInteract(this, p.X, p.Y);
			UserInterface.QueueItem(_interactWindow);
		}
	}
	
	public void CloseWindow() {
		if (_interactWindow != null) {
			_interactWindow.Close();
			_interactWindow = null;
		}
	}
	
	@Override
	public void Update(Point camera) {
		super.Update(camera);
		UpdateWindow();
		UpdateExplosion();
	}
	
	private void UpdateExplosion() {
		if (_explosionSprite != null) {
			_explosionSprite.SetRenderPosition(_displayRectangle.x, _displayRectangle.y - 235);
			_explosionSprite.Animate();
		}
		if (_starBurstSprite != null) {
			_starBurstSprite.SetRenderPosition(_displayRectangle.x + 55, _displayRectangle.y - 390);
		}
		if (_secretFolderSprite != null) {
			// Rotation and alpha are reapplied every update for as long as the folder sprite
			// exists.
			_starBurstSprite.Rotate(64);
			_starBurstSprite.SetAlpha(0.8f);
			_secretFolderSprite.SetRenderPosition(_displayRectangle.x + 100, _displayRectangle.y - 360);
			_secretFolderSprite.Animate();
		}
	}
	
	private void UpdateWindow() {
		if (_interactWindow != null) {
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + IsometricMap.TILE_WIDTH / 2, (int)_displayRectangle.y - 250);
			_interactWindow.SetTargetPosition(p.X, p.Y);
		}
	}
	
	@Override
	public void Render() {
		super.Render();
		if (_explosionSprite != null) {
			_explosionSprite.Render();
		}
		if (_starBurstSprite != null) {
			_starBurstSprite.Render();
		}
		if (_secretFolderSprite != null) {
			_secretFolderSprite.Render();
		}
	}
	
	public void DestroyGenerator() {
		// The _destroyed guard makes a second call do nothing.
		if (!_destroyed) {
			Resources.PlaySound("explosion01.snd");
			// Turns the player to face the generator's floored tile position.
			AdventureMap.SetPlayerFace(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y));
			CreateExplosion();
			_destroyed = true;
			// Submission and the level-up happen only for ids not already recorded locally.
			if (!LocalData.GeneratorIds.contains(_uniqueId, false)) {
				UserInfoService.SubmitGeneratorId(_uniqueId);
				WorldMap.PlayerLeveledUp();
			}
			UIWindowCurrency.UpdateCurrencies();
			// The dialogue is picked by the current number of stored generator ids. Counts without
			// an entry in GeneratorDialogue show nothing.
			ShowDialogue(LocalData.GeneratorIds.size);
			WorldMap.UpdateImmediately();
			UIWindowHelpButton.CheckHelpButton();
		}
	}
	
	private void ShowDialogue(int generatorCount) {
		if (DataFactory.GeneratorDialogue.containsKey(generatorCount)) {
			UIWindowTextbox.SetDialogue(DataFactory.GeneratorDialogue.get(generatorCount));
		}
	}
	
}
