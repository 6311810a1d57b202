/*
 * A battle HUD strip that shows the hero's energy as a sliding bar with one gem per energy point,
 * the equipped weapon's icon and a control that opens a weapon swap menu. The constructor stores
 * the window in UIInstances.UtilityBeltWindow, and every static wrapper checks that field for null
 * before forwarding a call. Show starts a 0.2 second delay; when it ends, Update slides the parts
 * in and calls SetBar. After that, UpdateEnergy moves the bar and gems as energy changes, allows
 * swapping only at full energy, and hides the belt 0.5 seconds after energy reaches zero. Hide
 * slides everything out and closes any open swap menu.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.battle.BattleMap;
import net.evmerix.data.DataFactory;
import net.evmerix.data.ItemData;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButtonWeaponSwap;

public class UIWindowUtilityBelt extends UIWindow
{
	/**
	 * Bar x positions: hidden when the belt is out, spent at zero energy, full at maximum; SetBar
	 * places the bar between spent and full.
	 */
	private static int _barHiddenX = -518;
	private static int _barSpentX = -336;
	private static int _barFullX = 50;

	private static int _barY = 35;

	/**
	 * Delay after Show before the belt counts as fully visible; counted down in Update.
	 */
	private float _aTimer;
	/**
	 * Countdown started when energy reaches zero; Hide runs when it runs out.
	 */
	private float _timer;
	private int _currentEnergyAmount;
	private int _maximumEnergyAmount;
	/**
	 * Gates SwapWeaponButtonPressed; it becomes true on Show and at full energy, and false on Hide
	 * and whenever energy is below the maximum.
	 */
	private boolean _canChange;

	private UIWindowSwapWeapon _swapWeaponMenu;
	private InterpolatingGameSprite _changeWeaponSprite;
	private InterpolatingGameSprite _weaponSprite;
	private InterpolatingGameSprite _barSprite;
	private InterpolatingGameSprite _weaponBackSprite;
	private UIButtonWeaponSwap _weaponSwapButton;

	/**
	 * Set only once the Show delay has passed; until then UpdateEnergy leaves the bar to the
	 * delayed SetBar call.
	 */
	private boolean _fullyVisible;
	private Array<InterpolatingGameSprite> _gemSprites;

	public UIWindowUtilityBelt()
	{
		super(-20, Resources.UiScreenSize.Y - 160, Resources.UiScreenSize.X, 102);
		UIInstances.UtilityBeltWindow = this;
		_aTimer = 0;
		_currentEnergyAmount = 3;
		_maximumEnergyAmount = 3;
		SetRenderWindow(false);
		_changeWeaponSprite = new InterpolatingGameSprite("swap.png");
		_weaponSprite = new InterpolatingGameSprite("itemmaster.png");
		_barSprite = new InterpolatingGameSprite("attackbar.png");
		_weaponBackSprite = new InterpolatingGameSprite("weaponring.png");
		_weaponSwapButton = new UIButtonWeaponSwap();
		_gemSprites = new Array<InterpolatingGameSprite>();

		AddElement(_changeWeaponSprite);
		AddElement(_barSprite);

		// Builds the gem list for the starting maximum of 3 and re-adds the sprites in their fixed
		// order.
		SetupEnergyPoints();

		AddElement(_weaponBackSprite);
		AddElement(_weaponSprite);
		AddElement(_weaponSwapButton);
		
		_barSprite.SetCurrentPosition(_barHiddenX, _barY);
		_weaponSprite.SetPosition(-200, 300);
		_weaponSprite.SetAnimation(new int[] {31});

		SetCurrentPosition(_targetPosition.X, _targetPosition.Y);

		// Starts disabled and slid out; Render draws nothing until _enabled is set.
		_enabled = false;
		Hide();
	}
	
	private void SwapWeaponButtonPressed()
	{
		// Ignored unless swapping is allowed, which UpdateEnergy limits to full energy.
		if (_canChange)
		{
			_swapWeaponMenu = new UIWindowSwapWeapon();
			UserInterface.QueueItem(_swapWeaponMenu);
			_changeWeaponSprite.StartPulse();
			_weaponSprite.StartPulse();
		}
	}
	
	private void SwapItem(ItemData itemData)
	{
		// Only items whose functionId is in WEAPON_IDS, compared with equals, get equipped; the
		// swap menu is closed for any item.
		if (ItemData.WEAPON_IDS.contains(itemData.functionId, false))
		{
			LocalData.SetCurrentlyEquippedItemId(itemData.itemId >= 0 ? itemData.itemId : -1);
			GameManager.GetHero().UpdateWeapon();
			BattleMap.WeaponChanged();
			_weaponSprite.SetAnimation(new int[] {itemData.iconId});
			_weaponSprite.StartPulse();
			Resources.PlaySound("equip01.snd");
		}
		if (_swapWeaponMenu != null)
		{
			_swapWeaponMenu.Close();
			_swapWeaponMenu = null;
		}
	}
	
	private void RefreshWeapon()
	{
		ItemData itemData = GameManager.GetHero().GetWeapon();
		_weaponSprite.SetAnimation(new int[] {itemData.iconId});
	}

	private void SetupEnergyPoints()
	{
		// Removes and re-adds every sprite so the element order stays swap sprite, bar, gems,
		// weapon ring, weapon icon; new gems start at (-20, 20).
		RemoveElement(_barSprite);
		RemoveElement(_weaponBackSprite);
		RemoveElement(_weaponSprite);
		RemoveElement(_changeWeaponSprite);
		for (InterpolatingGameSprite sprite : _gemSprites)
		{
			RemoveElement(sprite);
		}
		_gemSprites.clear();

		AddElement(_changeWeaponSprite);
		AddElement(_barSprite);
				
		for (int i = 0; i < _maximumEnergyAmount; i++)
		{
			InterpolatingGameSprite s = new InterpolatingGameSprite(DataFactory.Sprites.get("attackjewel.png"));
			s.MakeRotational();
			_gemSprites.add(s);
			s.SetCurrentPosition(-20, 20);
			AddElement(s);

		}
		AddElement(_weaponBackSprite);
		AddElement(_weaponSprite);
	}

	@Override
	public void Render()
	{
		if (_enabled)
		{
			super.Render();
		}
	}

	@Override
	public void Show()
	{
		// The bar jumps to 100 left of its hidden x (-618), so it can slide in once the 0.2 s
		// delay ends.
		_aTimer = 0.2f;
		_weaponBackSprite.SetAlpha(0);
		_barSprite.SetPosition(_barHiddenX + -100, _barY);
		_weaponBackSprite.SetPosition(0,  0);
		_weaponSprite.SetCurrentPosition(-160, -20);
		_weaponSprite.SetTargetPosition(40, 0);
		_fullyVisible = false;
		// Swapping is allowed as soon as the belt is shown, before any energy update.
		_canChange = true;
		for (int i = 0; i < _gemSprites.size; i++)
		{
			_gemSprites.get(i).SetCurrentPosition(-20, 20);
		}
		RefreshWeapon();
	}
	
	public void Hide()
	{
		_fullyVisible = false;
		_weaponSprite.SetTargetPosition(-200, -20);
		_weaponBackSprite.SetTargetPosition(-182, 0);
		// Snapped off screen, while the other parts glide out to their targets.
		_changeWeaponSprite.SetPosition(-120, -120);
		_barSprite.SetTargetPosition(_barHiddenX, _barY);

		_canChange = false;
		if (_swapWeaponMenu != null)
		{
			_swapWeaponMenu.Close();
			_swapWeaponMenu = null;
		}
		// Gems return to the stacked start position and lose any special highlight scale.
		for (int i = 0; i < _gemSprites.size; i++)
		{
			_gemSprites.get(i).SetTargetPosition(-20, 20);
			_gemSprites.get(i).SetRotationalScale(1, 1);
		}
	}

	@Override
	public void Update()
	{
		super.Update();

		// The countdown only runs while energy stays at zero; if energy rises first, the pending
		// hide never happens.
		if (_currentEnergyAmount == 0 && _timer > 0)
		{
			_timer -= GameManager.GetDeltaTime();
			if (_timer <= 0)
			{
				Hide();
			}
		}

		if (_aTimer > 0)
		{
			_aTimer -= GameManager.GetDeltaTime();
			// When the delay ends, the swap sprite drops from (70, 0) to (70, -60), the ring fades
			// in, and the bar aims for full x before SetBar places it by energy.
			if (_aTimer <= 0)
			{
				_fullyVisible = true;
				_changeWeaponSprite.SetCurrentPosition(70, 0);
				_changeWeaponSprite.SetTargetPosition(70, -60);
				_weaponBackSprite.SetTargetPosition(0, -5);
				_weaponBackSprite.SetAlpha(1);
				_weaponBackSprite.StartPulse();
				_barSprite.SetTargetPosition(_barFullX, _barY);
				SetBar();
			}
		}
	}

	public void UpdateEnergy(int currentEnergy, int maximumEnergy)
	{
		_maximumEnergyAmount = maximumEnergy;
		// Gem sprites are rebuilt only when the maximum changes, so repeated updates at the same
		// maximum keep the existing sprites.
		if (_gemSprites.size != _maximumEnergyAmount)
		{
			SetupEnergyPoints();
		}

		_currentEnergyAmount = currentEnergy;

		if (_currentEnergyAmount == _maximumEnergyAmount)
		{
			_canChange = true;
		}
		else
		{
			// Empty energy hides the swap sprite and starts the 0.5 s hide countdown; partial
			// energy slides the swap sprite to (70, 15).
			if (_currentEnergyAmount == 0)
			{
				_timer = 0.5f;
				_changeWeaponSprite.SetPosition(-120, -120);
			}
			else
				_changeWeaponSprite.SetTargetPosition(70, 15);

			_canChange = false;
		}
		// Before the show delay ends the bar is not moved here; the delayed SetBar uses the stored
		// amounts instead.
		if (_fullyVisible)
		{
			SetBar();
		}
		_weaponSprite.StartPulse();
	}

	private void SetBar()
	{
		// diff is 386, the distance from spent to full. With 1 of 3 energy, targetX = (int)(50 -
		// 386 * 2 / 3) = -207.
		int diff = Math.abs(_barFullX - _barSpentX);
		int targetX = (int)(_barFullX - (diff * ((float)(_maximumEnergyAmount - _currentEnergyAmount) / (float)_maximumEnergyAmount)));
		_barSprite.SetTargetPosition(targetX, _barY);

		//Set some gems to have special
		int specialCount = GameManager.GetHero().GetStats().GetSpecialCount();
		boolean color = false;
		if (GameManager.GetHero().GetWeapon().StunSpecial() ||
				GameManager.GetHero().GetWeapon().SleepSpecial() ||
				GameManager.GetHero().GetWeapon().PoisonSpecial())
			color = true;

		for (int i = 0; i < _gemSprites.size; i++)
		{
			_gemSprites.get(i).SetColor(Color.WHITE);

			// Gems spread leftward from targetX + 470, each 400 divided by the gem count apart;
			// with 3 gems at full energy (targetX 50) they sit at 520, 386 and 253 after
			// truncation.
			int x = ((int)(targetX + 470 - (((float)i / (float)_gemSprites.size)) * 400));
			_gemSprites.get(i).SetTargetPosition(x, 20);

			// The gem at index specialCount - 1 turns green and grows when the weapon has a stun,
			// sleep or poison special; a count of 0 highlights no gem.
			if (i == specialCount-1 && color)
			{
				_gemSprites.get(i).SetColor(new Color(Color.GREEN));
				_gemSprites.get(i).SetRotationalScale(1.25f, 1.25f);
			}
			else
			{
				_gemSprites.get(i).SetRotationalScale(1, 1);
			}
		}
	}
	
	public static void UpdateEnergyGauge(int currentEnergy, int maximumEnergy)
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.UpdateEnergy(currentEnergy, maximumEnergy);
	}
	
	public static void StartWindowVibrate()
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.StartVibrate();
	}
	
	public static void ShowUtilityBelt()
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.Show();
	}
	
	public static void HideUtilityBelt()
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.Hide();
	}
	
	public static void EnableUtilityBelt()
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.Enable();
	}
	
	public static void DisableUtilityBelt()
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.Disable();
	}
	
	public static void TryOpenSwapMenu()
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.SwapWeaponButtonPressed();
	}
	
	public static void TryCloseSwapMenu()
	{
		// Only forgets the menu without closing it, so a later Hide or SwapItem will not try to
		// close it again.
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow._swapWeaponMenu = null;
	}
	
	public static void TrySwapWeapon(ItemData itemData)
	{
		if (UIInstances.UtilityBeltWindow != null) UIInstances.UtilityBeltWindow.SwapItem(itemData);
	}
}
