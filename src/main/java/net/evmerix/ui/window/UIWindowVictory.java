/*
 * Shows a victory panel that grants a random soft-currency prize, and sometimes a hard-currency
 * prize, as soon as it is built, and works out an XP reward. After a half-second delay, Update
 * spawns one flying prize sprite every 0.075 s. Hard-currency icons come first, then soft coins,
 * and the XP is granted once at the end. Spawned sprites live in _coins, which is updated and
 * faded each frame and drawn over the window in Render.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UIText;

public class UIWindowVictory extends UIWindow
{
	private static final int _w = 536;
	private static final int _h = 201;
	private float _cd = 0;
	private float _delay = 0;
	private Array<InterpolatingGameSprite> _coins;
	private int _softPrize;
	private int _hardPrize;
	private int _softCoinX;
	private int _hardCoinX;
	private boolean _earnedXp;
	private int _xpReward;
	private int _currentCoin;
	private int _currentGreenCoin;
	
	public UIWindowVictory(int enemiesKilled, int playerLevel)
	{
		super(Resources.UiScreenSize.X/2 - 268, Resources.UiScreenSize.Y/2-100, _w, _h);
		Populate(UIWindow.GOLDEN_SKIN);
		_coins = new Array<InterpolatingGameSprite>();
		
		// nextInt(20) yields 0–19, so the soft prize ranges from 5 to 24.
		_softPrize = (int)Resources.Random.nextInt(20)+5;
		_hardPrize = 0;
		
		TimeMechanic hardCurrencyTimeMechanic = TimeMechanic.Get("endbattle");
		if (null != hardCurrencyTimeMechanic)
		{
			// Reset runs before the gem roll, so a later victory only pays gems again once the
			// "endbattle" mechanic can collect; the roll gives 1 or 2.
			if (hardCurrencyTimeMechanic.CanCollect())
			{
				hardCurrencyTimeMechanic.Reset();
				_hardPrize += Resources.Random.nextInt(2)+1;
			}
		}
		
		// With a gem prize, the coin and gem sit at 153 and 383 in the 536-wide window; without
		// one, the coin is centred at 268 and _hardCoinX stays 0, since no gem is spawned.
		if (_hardPrize > 0)
		{
			_softCoinX = 153;
			_hardCoinX = 383;
		}
		else
		{
			_softCoinX = 268;
		}
		
		// Both currencies are credited here, before any animation, unlike the XP, which is granted
		// only after the last flying coin has spawned.
		LocalData.RewardSoft(_softPrize);
		LocalData.RewardHard(_hardPrize);
		UIWindowCurrency.UpdateCurrencies();
		
		UIText victoryText = new UIText("VICTORY!");
		victoryText.SetToTitleFont();
		victoryText.CenterOn(268, 20);
		
		
		UIText goldText = new UIText("+"+ _softPrize,_softCoinX+50,100);
		GameSprite goldCoin = new GameSprite("coin01.png");
		goldCoin.CenterOn(_softCoinX, 100);
		
		AddElement(goldCoin);
		AddElement(goldText);
		
		if (_hardPrize > 0)
		{
			GameSprite premiumGem = new InterpolatingGameSprite("premium.png");
			premiumGem.CenterOn(_hardCoinX,100);
			UIText gemText = new UIText("+"+_hardPrize,_hardCoinX+50,100);
			AddElement(premiumGem);
			AddElement(gemText);
		}
		
		_earnedXp = false;
		if (enemiesKilled > 0)
		{
			// Example: level 3 with 4 kills gives 3*2 + 3*4*2 = 30 XP; with no kills even the
			// level bonus is dropped.
			_xpReward = playerLevel * 2 + playerLevel*enemiesKilled*2;
		}
		else
		{
			_xpReward = 0;
		}
		
		AddElement(victoryText);

		Resources.PlaySound("battlevictory.snd");
		
		_delay = .5f;
		
		_currentCoin = 0;
		_currentGreenCoin = 0;
	}
	public void Update()
	{
		super.Update();
		if (DoneWaiting())
		{
			UpdateRewards();
		}
	}
	/**
	 * _delay counts down by the frame delta, and this returns true only on frames after it has
	 * already reached zero or below.
	 */
	private boolean DoneWaiting()
	{
		boolean doneWaiting = false;
		if (_delay > 0)
		{
			_delay-=GameManager.GetDeltaTime();
		}
		else
		{
			doneWaiting = true;
		}
		return doneWaiting;
	}
	private void UpdateRewards()
	{
		_cd+=GameManager.GetDeltaTime();
		// Resetting _cd to 0 drops any overshoot, so 24 coins take at least about 1.8 s to appear.
		if (_cd >= .075f)
		{
			SpawnFlyingPrize();
			_cd = 0;
		}
		for (int i = 0; i < _coins.size; ++i)
		{
			_coins.get(i).Update();
			_coins.get(i).Fade();
		}
	}
	/**
	 * Each call spawns at most one prize; once gems and coins are used up it grants XP once, and
	 * later calls do nothing.
	 */
	private void SpawnFlyingPrize()
	{
		if (_currentGreenCoin < _hardPrize)
		{
			++_currentGreenCoin;
			SpawnHardCurrency();
			Resources.PlaySound("premium01.snd");
		}
		else if (_currentCoin < _softPrize)
		{
			++_currentCoin;
			SpawnCoin();
			Resources.PlaySound("coin01.snd");
		}
		else if (!_earnedXp)
		{
			_earnedXp = true;
			LocalData.EarnXp(_xpReward,0);
		}
	}
	private void SpawnCoin()
	{
		InterpolatingGameSprite coin = new InterpolatingGameSprite(DataFactory.Sprites.get("coin01.png"));
		// The start point is shifted by the coin's window X from a quarter-screen origin; coins
		// fly toward X-200 at height 30, while gems aim at height 100.
		coin.SetCurrentPosition(Resources.UiScreenSize.X/2-Resources.UiScreenSize.X/4+_softCoinX, Resources.UiScreenSize.Y/2-30);
		coin.SetTargetPosition(Resources.UiScreenSize.X-200, 30);
		coin.SetAnimationSpeed(20);
		coin.SetAnimation(new int[] {0,1});
		coin.SetToUIBatch();
		_coins.add(coin);
	}
	private void SpawnHardCurrency()
	{
		InterpolatingGameSprite coin = new InterpolatingGameSprite(DataFactory.Sprites.get("premiumsmall.png"));
		coin.SetCurrentPosition(Resources.UiScreenSize.X/2-Resources.UiScreenSize.X/4+_hardCoinX, Resources.UiScreenSize.Y/2-30);
		coin.SetTargetPosition(Resources.UiScreenSize.X-200, 100);
		coin.SetInterpolationSpeed(10.0f);
		coin.SetFadeSpeed(1.0f);
		coin.SetToUIBatch();
		_coins.add(coin);
	}
	public void Render()
	{
		super.Render();
		for (int i = 0; i < _coins.size; ++i)
		{
			_coins.get(i).Render();
		}
	}
}
