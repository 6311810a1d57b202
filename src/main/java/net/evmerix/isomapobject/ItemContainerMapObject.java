/*
 * Treasure chest on the map that gives the player one random reward for its level. While the
 * player stands next to it, UpdateInteraction keeps a container window open. OpenContainer picks
 * the prize, plays the opening frame and marks the chest open, and Update shows the prize flying
 * out half a second later. The network item callbacks then either remove the chest and start its
 * respawn timer, or step the animation back and allow another try. OpenContainer must run first,
 * because both callbacks test _currentlyOpenedContainer, which only OpenContainer sets.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.parse.AchievementService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowOpenContainer;

public class ItemContainerMapObject extends MapObject {
	/**
	 * Length of the respawn timer started in RemoveContainer, passed unchanged to
	 * TimeMechanic.Add.
	 */
	private static final int CHEST_TIMER = 300;
	
	private float _openTimer = 0f;
	
	private UIWindowOpenContainer _openContainerWindow;
	private boolean _open;
	private boolean _touched;
	
	/**
	 * Set to this instance only between a successful OpenContainer and the matching network
	 * callback; the callbacks use it to tell whether this chest has an open in progress.
	 */
	private ItemContainerMapObject _currentlyOpenedContainer;
	
	private String _mapName;
	
	private ItemData _selectedPrize;
		
	public ItemContainerMapObject(SpriteData spriteData, String mapName, int level) {
		super(spriteData);
		_mapName = mapName;
		// nextInt(10) yields 0 to 9, so only 6 to 9 flip the sprite, about four chests in ten.
		SetFlipHorizontal(Resources.Random.nextInt(10) > 5);
		_level = level;
	}
	
	public ItemContainerMapObject(SpriteData spriteData) {
		this(spriteData, "default", 1);
	}
	
	@Override
	public void UpdateInteraction(MapObject playerObject) {
		// Once opened, the chest stops reacting to the player, so the window is not reopened while
		// the reward is pending.
		if (!_open) {
			if (IsTouching(playerObject) && !UserInventoryService.IsBusy()) {
				// _touched makes the window open once per approach rather than every frame the
				// player stays adjacent.
				if (!_touched) {
					_touched = true;
					ShowWindow();
				}
			} else {
				if (_touched) {
					CloseWindow();
					_touched = false;
				}
			}
		}
	}
	
	@Override
	public void Update(Point camera) {
		super.Update(camera);
		
		UpdateWindow();
		
		// Half a second after opening, the prize is shown flying out of the chest
		if (_open) {
			// _openTimer starts at 0 in OpenContainer and gathers frame deltas; the effect runs
			// only on the frame that crosses 0.5, e.g. deltas 0.3 then 0.3 reach 0.6 and fire on
			// the second frame, after which the outer test stays false.
			if (_openTimer < 0.5f) {
				_openTimer += GameManager.GetDeltaTime();
				if (_openTimer >= 0.5f) {
					AdventureMap.SetPlayerEmotion(0);
					Resources.PlaySound("receiveditem01.snd");
					if (_selectedPrize != null) {
						// The icon starts 64 pixels right of and 256 pixels above the chest's
						// display rectangle, converted to UI coordinates.
						Point prizePoint = Resources.GetUiPoint((int)_displayRectangle.x + 64, (int)_displayRectangle.y - 256);
						UIWindowItemFlyer.SpawnItem(_selectedPrize.iconId, prizePoint.X, prizePoint.Y);	
					}
				}
			}
		}
	}
	
	@Override
	public void NetworkUserItemReceived() {
		if (_currentlyOpenedContainer == this) {
			RemoveContainer();
			AchievementService.UpdateProgress(3, 1);
		} else {
			// A chest that did not start the request only loses its open flag.
			_open = false;
		}
	}
	
	@Override
	public void NetworkUserItemError() {
		if (_open) {
			if (_currentlyOpenedContainer == this) {
				_currentlyOpenedContainer = null;
				// Steps back the +1 frame applied in OpenContainer, so the chest shows its earlier
				// frame again.
				_currentAnimation = new int[]{_currentAnimation[0]-1};
			}
		}
		_open = false;
	}
	
	@Override
	public void IsometricMapClosed() {
		// Resetting _touched lets the window appear again when the player next comes close.
		CloseWindow();
		_touched = false;
		super.IsometricMapClosed();
	}
	
	private void CloseWindow() {		
		if (_openContainerWindow != null) {			
			_openContainerWindow.Close();
			_openContainerWindow = null;
		}
	}
	
	public void OpenContainer() {
		// Ignored while this chest is already open or while the inventory service is busy.
		if (_open || _currentlyOpenedContainer != null || UserInventoryService.IsBusy()) return;
		_open = true;
		_currentlyOpenedContainer = this;
		ItemData prize = ItemLibrary.GetRandomRewardForLevel(_level);
		_selectedPrize = prize;
		_openTimer = 0f;
		// A null prize means no reward for this level, so both flags are rolled back and the chest
		// stays closed.
		if (prize != null) {
			StartPulse();
			
			CloseWindow();
						
			Resources.PlaySound("chest01.snd");
			
			// Turns the player toward the chest's tile, using the floored game coordinates.
			AdventureMap.SetPlayerFace(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y));
			
			SetAnimation(new int[]{_currentAnimation[0]+1});
		} else {
			_open = false;
			_currentlyOpenedContainer = null;
		}
	}
	
	private void UpdateWindow() {
		if (_openContainerWindow != null) {
			// The window is moved toward a point 250 pixels above the chest every frame, so it
			// follows the chest as the camera moves.
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + IsometricMap.TILE_WIDTH / 2, (int)_displayRectangle.y - 250);
			_openContainerWindow.SetTargetPosition(p.X, p.Y);
		}
	}
	
	private void ShowWindow() {
		if (_openContainerWindow == null) {
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + IsometricMap.TILE_WIDTH / 2, (int)_displayRectangle.y - 200);
			_openContainerWindow = new UIWindowOpenContainer(this, p.X,p.Y);
			UserInterface.QueueItem(_openContainerWindow);
		}
	}
	
	/**
	 * Builds the timer key from the map name and tile, e.g. map "cave" at 3,7 gives "CHcave3,7".
	 */
	public static String GetChestTimeMechanicName(String mapName, int x,int y) {
		return "CH" + mapName + x + "," + y;
	}
	
	private void RemoveContainer() {
		_fading = true;
		Point currentPostion = GetGamePosition();
		// Frees the chest's tile for path finding and tells the map that paths have changed.
		PathNodeFinder.SetNodeOccupied(currentPostion.X, currentPostion.Y, false);
		IsometricMap.PathChanged();
		
		_currentlyOpenedContainer = null;
		
		// Registers the respawn timer under this chest's key and restarts it with Reset.
		final TimeMechanic timer = TimeMechanic.Add(GetChestTimeMechanicName(_mapName, currentPostion.X, currentPostion.Y), CHEST_TIMER);
		timer.Reset();
	}

}
