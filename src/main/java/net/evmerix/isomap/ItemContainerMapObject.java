/*
 * A map chest that the player opens by walking onto it. Touching it shows an open-container
 * window, and OpenContainer rolls a level-based reward and advances the animation. Half a second
 * later Update plays a sound and flies the prize icon. The network item callbacks then either
 * remove the chest and start its respawn timer or roll the opening back. _open,
 * _currentlyOpenedContainer and _openTimer together track one opening attempt, and the window
 * reference is cleared whenever the window is closed.
 */
package net.evmerix.isomap;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.SpriteData;
import net.evmerix.parse.AchievementService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowOpenContainer;

public class ItemContainerMapObject extends MapObject
{
	private ItemContainerMapObject _currentlyOpenedContainer;
	private ItemData _selectedPrize;
	private UIWindowOpenContainer _openContainerWindow;
	private float _openTimer = 0;
	private boolean _open;
	private boolean _touched;
	private String _mapName;
	private static final int CHEST_TIMER = 300;
	public ItemContainerMapObject( SpriteData spriteData, String mapName, int level )
	{
		super(spriteData);
		_mapName = mapName;
		// Flips the chest only when the draw is 6 through 9 of 0 through 9, so roughly four chests
		// in ten face the other way.
		SetFlipHorizontal(Resources.Random.nextInt(10)>5);
		_level = level;
	}

	public ItemContainerMapObject( SpriteData spriteData )
	{
		this( spriteData, "default", 1 );
	}

	@Override public void UpdateInteraction( MapObject player )
	{


		// While an opening is in flight the window is neither shown nor closed by proximity.
		// _touched makes this edge-triggered: the window is created once on arrival and closed
		// once when the player leaves or the inventory service becomes busy.
		if ( _open == false )
		{
			if ( IsTouching(player) && !UserInventoryService.IsBusy() )
			{
				if ( !_touched )
				{

					_touched = true;
					ShowWindow();
				}
			}
			else
			{
				if ( _touched )
				{
					CloseWindow();
					_touched = false;
				}
			}
		}
	}

	@Override public void Update( Point localPosition)
	{
		super.Update(localPosition);
		UpdateWindow();
		if ( _open )
		{
			// _openTimer stays at or above 0.5 after crossing it, so the sound and icon fire once
			// per opening; a failed request resets it to 0.
			if ( _openTimer < 0.5f )
			{
				_openTimer += GameManager.GetDeltaTime();
				if ( _openTimer >= 0.5f )
				{
					Resources.PlaySound("receiveditem01.snd");
					if ( _selectedPrize != null )
					{
						// The flyer starts 64 pixels right of and 256 above the chest's display
						// rectangle, passed through GetUiPoint.
						Point p = Resources.GetUiPoint( (int)_displayRectangle.x + 64, (int)_displayRectangle.y - 256 );
						UIWindowItemFlyer.SpawnItem( _selectedPrize.iconId, p.X, p.Y);

					}
				}
			}
		}
	}

	//The container that was opened removes itself and clears the variable; any other one just resets.
	@Override public void NetworkUserItemReceived()
	{
		if ( _currentlyOpenedContainer == this )
		{
			RemoveContainer();
			AchievementService.UpdateProgress(3,1);
		}else
		{
			_open = false;
		}
	}

	@Override public void NetworkUserItemError()
	{
		//clear and reset
		if ( _open && _currentlyOpenedContainer == this )
		{
			_currentlyOpenedContainer = null;
			_openTimer = 0;
			// Undoes the +1 animation step made in OpenContainer, returning the chest to its
			// earlier frame.
			_currentAnimation = new int[]{_currentAnimation[0] - 1};
		}
		_open = false;
	}

	@Override public void IsometricMapClosed()
	{
		CloseWindow();
		_touched = false;
		super.IsometricMapClosed();
	}

	private void CloseWindow()
	{
		if ( _openContainerWindow != null )
		{
			_openContainerWindow.Close();
			_openContainerWindow = null;
		}
	}


	public void OpenContainer()
	{
		// Only one attempt per chest at a time, and none while the inventory service is busy.
		if ( !_open && _currentlyOpenedContainer == null && !UserInventoryService.IsBusy()  )
		{
			_open = true;
			_currentlyOpenedContainer = this;
			ItemData prize = ItemLibrary.GetRandomRewardForLevel(_level);
			_selectedPrize = prize;
			if ( prize != null )
			{
				StartPulse();
				CloseWindow();
				Resources.PlaySound("chest01.snd");
				SetAnimation( new int[]{_currentAnimation[0]+1} );
			}else
			{
				// With no reward for this level the attempt is abandoned, and the chest stays
				// closed and can be opened again.
				_open = false;
				_currentlyOpenedContainer = null;
			}
		}
	}

	private void UpdateWindow()
	{
		// Called every frame from Update, so the window keeps following the chest as it moves on
		// screen.
		if ( ( _openContainerWindow != null ) )
		{
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + IsometricMap.TILE_WIDTH/2, (int)_displayRectangle.y - 250);
			_openContainerWindow.SetTargetPosition(p.X, p.Y);
		}
	}

	private void ShowWindow()
	{
		if ( _openContainerWindow == null )
		{
			Point p = Resources.GetUiPoint((int)_displayRectangle.x + IsometricMap.TILE_WIDTH/2, (int)_displayRectangle.y - 200);
			_openContainerWindow = new UIWindowOpenContainer( this, p.X, p.Y );
			UserInterface.QueueItem(_openContainerWindow);
		}
	}

	public static String GetChestTimeMechanicName( String fileName, int x, int y )
	{
		// Key for the chest's respawn timer, e.g. file cave at tile 3, 7 gives CHcave3,7;
		// RemoveContainer builds the same key from the current tile.
		return "CH" + fileName + x + "," + y;
	}

	private void RemoveContainer()
	{
		_fading = true;
		Point currentPostion = GetGamePosition();
		// Frees the tile in the path grid and tells the map its paths changed, so walkers can
		// cross where the chest stood.
		PathNodeFinder.SetNodeOccupied(currentPostion.X, currentPostion.Y, false);
		IsometricMap.PathChanged();
		_currentlyOpenedContainer = null;
		// Registers a TimeMechanic of CHEST_TIMER under this chest's map and tile, and resets it
		// so it starts counting now.
		TimeMechanic tm = TimeMechanic.Add(GetChestTimeMechanicName( _mapName, currentPostion.X, currentPostion.Y ), CHEST_TIMER);
		tm.Reset();
	}

}
