package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;
import static net.evmerix.BattleTest.*;

import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.battle.BattleEntity;
import net.evmerix.battle.BattleMap;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonHeal;
import net.evmerix.ui.button.UIButtonItem;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowSwapWeapon;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.ui.window.UIWindowUtilityBelt;

/**
 * Items in battle: UIWindowSwapWeapon, a bomb that hits every enemy by its defence type,
 * and the heal button (item 11).
 */
public class BattleItemsTest
{
	@After
	public void Stop()
	{
		StopGame();
	}

	/** Gives the items on the server and loads the inventory, as after a purchase elsewhere. */
	static void Give(String... idsAndAmounts)
	{
		for (int i = 0; i < idsAndAmounts.length; i += 2)
			CallServer("gainItem", "{\"itemId\":" + idsAndAmounts[i] + ",\"amount\":" + idsAndAmounts[i + 1] + "}");
		WaitFor("the inventory service", 10, () -> !UserInventoryService.IsBusy());
		OnGame(() -> { UserInventoryService.GetInventory(); return null; });
		WaitFor("the inventory", 10, () -> UserInventoryService.GetItemAmount(Integer.parseInt(idsAndAmounts[0])) > 0);
	}

	static void TapAwayText()
	{
		for (int i = 0; i < 20 && UIWindowTextbox.WaitingForTap(); i++)
		{
			Tap(512, 600);
			Sleep(300);
		}
	}

	/** The first button of the window that is of this type (or shows this item). */
	static <T extends UIButton> T ButtonOf(UIWindow window, Class<T> type, int itemId)
	{
		return OnGame(() -> {
			for (UIButton b : GameHarness.<Array<UIButton>>Field(window, "_buttons"))
				if (type.isInstance(b) && (itemId < 0 || ((UIButtonItem)b).GetItemData().itemId == itemId)) return type.cast(b);
			return null;
		});
	}

	/**
	 * Taps the sprite until the condition holds (a few times at most), first tapping away any
	 * tutorial text, which holds every button while it waits, as a player would.
	 */
	static void TapUntil(GameSprite sprite, java.util.function.BooleanSupplier done)
	{
		for (int i = 0; i < 5 && !done.getAsBoolean(); i++)
		{
			TapAwayText();
			TapSprite(sprite);
		}
	}

	static void TapSprite(GameSprite sprite)
	{
		int[] p = ScreenPointOf(sprite);
		assertNotNull(p);
		Tap(p[0], p[1]);
	}

	@Test
	public void SwapToABombThatHitsEveryEnemyThenHealWithAPotion()
	{
		StartAsUserWith("intro-fq", "pap-intro");
		Give("2", "2", "11", "1");
		EnterMap("gm-zone-01.zmap");
		WalkIntoHostile(3, 13);
		assertEquals(3, Enemies().size);
		WaitFor("the hero's turn", 20, () -> OnGame(() -> (Boolean)Field(BattleMap.Instance, "_playerTurn")
				&& GameManager.GetHero().GetStats().GetCurrentEnergy() == GameManager.GetHero().GetStats().GetMaximumEnergy()));
		Sleep(500);
		TapAwayText();

		// The belt's swap button opens the weapon list; the bomb is chosen from it.
		UIWindowUtilityBelt belt = OpenWindow(UIWindowUtilityBelt.class);
		TapUntil(Field(belt, "_weaponSwapButton"), () -> OpenWindow(UIWindowSwapWeapon.class) != null);
		WaitFor("the swap window", 5, () -> OpenWindow(UIWindowSwapWeapon.class) != null);
		Sleep(800);
		UIWindowSwapWeapon swap = OpenWindow(UIWindowSwapWeapon.class);
		TapSprite(ButtonOf(swap, UIButtonItem.class, 2));
		assertEquals(2, (int)OnGame(() -> GameManager.GetHero().GetWeapon().itemId));

		// One throw hits all: 12 to the plain enemy (type a), a quarter (3) to types b and c.
		Array<BattleEntity> enemies = Enemies();
		int[] before = OnGame(() -> { int[] h = new int[3]; for (int i = 0; i < 3; i++) h[i] = GameHarness.<net.evmerix.battle.BattleStats>Field(enemies.get(i), "_stats").GetCurrentHealth(); return h; });
		String[] types = OnGame(() -> { String[] t = new String[3]; for (int i = 0; i < 3; i++) t[i] = Field(GameHarness.<Object>Field(enemies.get(i), "_stats"), "_defenseType"); return t; });
		TapSprite(enemies.first());
		UIWindowAnchorHealButton healWindow = OpenWindow(UIWindowAnchorHealButton.class);
		// (a potion is not used while the bomb's useItem is out)
		WaitFor("the heal button", 3, () -> OnGame(() -> healWindow.IsAtDestination()) && !UserInventoryService.IsBusy());
		// The bomb is the one strike of the turn: during the enemies' turn the heal button is up,
		// and item 11 heals half the maximum.
		OnGame(() -> { GameManager.GetHero().Damage(GameManager.GetHero().GetStats().GetCurrentHealth() - 5); return null; });
		UIButtonHeal heal = ButtonOf(healWindow, UIButtonHeal.class, -1);
		TapUntil(heal, () -> UserInventoryService.GetItemAmount(11) == 0);
		assertEquals(5 + 12, (int)OnGame(() -> GameManager.GetHero().GetStats().GetCurrentHealth()));
		assertEquals(0, UserInventoryService.GetItemAmount(11));
		for (int i = 0; i < 3; i++)
		{
			int expected = Math.max(0, before[i] - (types[i].equals("a") ? 12 : 3));
			int e = i;
			assertEquals(types[i], expected, (int)OnGame(() -> GameHarness.<net.evmerix.battle.BattleStats>Field(enemies.get(e), "_stats").GetCurrentHealth()));
		}
		assertEquals(1, UserInventoryService.GetItemAmount(2));
		WaitFor("the bomb used on the server", 10, () -> CallServer("getUserInventory", "{}").contains("2:1"));
		WaitFor("the potion used on the server", 10, () -> !CallServer("getUserInventory", "{}").replace(":success:", ";").contains(";11:"));
	}
}
