/*
 * Holds one public static reference per UI window type, so any part of the program can reach the
 * live instance of a window, such as the healthbar, inventory selector or loading screen, without
 * passing it around. None of the fields are assigned here; the code that builds each window stores
 * it in its field, and readers must expect null until that has happened. Reset sets the whole set
 * back to empty, for example before the windows are built again.
 */
package net.evmerix.ui;

import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowAnchorFriendButton;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowAnchorHomeButton;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowAnchorSettingsToggle;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowChangeName;
import net.evmerix.ui.window.UIWindowCrafter;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowExitGame;
import net.evmerix.ui.window.UIWindowExitMap;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowIAP;
import net.evmerix.ui.window.UIWindowInventorySelect;
import net.evmerix.ui.window.UIWindowLevelUp;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowOptions;
import net.evmerix.ui.window.UIWindowSellItem;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.ui.window.UIWindowTransition;
import net.evmerix.ui.window.UIWindowUtilityBelt;
import net.evmerix.ui.window.UIWindowXpBar;

public class UIInstances {
	public static UIWindowChangeName ChangeNameWindow;
	public static UIWindowAnchorCraftButton CraftButtonWindow;
	public static UIWindowCurrency CurrencyWindow;
	public static UIWindowExitGame ExitGameWindow;
	public static UIWindowExitMap ExitMapWindow;
	public static UIWindowXpBar ExperienceWindow;
	public static UIWindowAnchorFriendButton FriendButtonWindow;
	public static UIWindowAnchorHealButton HealButtonWindow;
	public static UIWindowHealthbar HealthbarWindow;
	public static UIWindowAnchorHomeButton HomeButtonWindow;
	public static UIWindowIAP IAPWindow;
	public static UIWindowAnchorInventoryButton InventoryButtonWindow;
	public static UIWindowInventorySelect InventorySelectWindow;
	public static UIWindowCrafter ItemCraftingWindow;
	public static UIWindowLevelUp LevelUpWindow;
	public static UIWindowLoading LoadingWindow;
	public static UIWindowOptions OptionsWindow;
	public static UIWindowSellItem SellItemWindow;
	public static UIWindowAnchorSettingsToggle SettingsButtonWindow;
	public static UIWindowTextbox TextboxWindow;
	public static UIWindowTransition TransitionWindow;
	public static UIWindowUtilityBelt UtilityBeltWindow;
	public static UIWindowAnchorWorldMapButton WorldMapButtonWindow;
	
	/**
	 * Nulls all 23 fields. A window field added to this class must also be added here, or its old
	 * instance would stay reachable after a reset. After this call every reader gets null until
	 * the window is created and stored again.
	 */
	public static void Reset() {
		ExitGameWindow = null;
		SellItemWindow = null;
		CraftButtonWindow = null;
		HomeButtonWindow = null;
		InventoryButtonWindow = null;
		SettingsButtonWindow = null;
		WorldMapButtonWindow = null;
		ChangeNameWindow = null;
		ItemCraftingWindow = null;
		CurrencyWindow = null;
		ExitMapWindow = null;
		HealthbarWindow = null;
		HealButtonWindow = null;
		FriendButtonWindow = null;
		LevelUpWindow = null;
		LoadingWindow = null;
		OptionsWindow = null;
		TextboxWindow = null;
		TransitionWindow = null;
		UtilityBeltWindow = null;
		ExperienceWindow = null;
		InventorySelectWindow = null;
		IAPWindow = null;
	}
}
