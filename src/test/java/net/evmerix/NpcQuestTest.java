package net.evmerix;

import static net.evmerix.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import net.evmerix.base.LocalData;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButtonCompleteQuest;
import net.evmerix.ui.window.UIWindowNpcInteract;
import net.evmerix.ui.window.UIWindowQuestRequirementPopup;
import net.evmerix.ui.window.UIWindowTextbox;

/**
 * The quest NPC of gm-zone-01 (json/npc.json "zone1-quest" at 4,9: two Wooden Swords (id 1,
 * level 1, 30 gold) and a Bomb (id 2, level 1, 10 gold)). Its script says a line, then shows the
 * quest; Complete hands the items to the server, which pays what the window showed.
 */
public class NpcQuestTest
{
	@After
	public void Stop() { StopGame(); }

	@Test
	public void QuestTurnInTakesTheItemsAndPaysTheRewardShown()
	{
		AdventureMapTest.EnterZone01();
		CallServer("gainItem", "{\"itemId\":1,\"amount\":2}");
		CallServer("gainItem", "{\"itemId\":2,\"amount\":1}");
		OnGame(() -> { UserInventoryService.GetInventory(); return null; });
		WaitFor("the items", 10, () -> UserInventoryService.GetItemAmount(1) == 2 && UserInventoryService.GetItemAmount(2) == 1);

		// The way passes the coin at 3,6: a gain not yet committed when the quest pays.
		AdventureMapTest.WalkTo(4, 8);
		WaitFor("the talk button", 5, () -> OpenWindow(UIWindowNpcInteract.class) != null);
		Frames(30);
		PressButton(OpenWindow(UIWindowNpcInteract.class), 0);
		WaitFor("the npc's line", 10, () -> !OnGame(() -> UIWindowTextbox.Finished()));
		AdventureMapTest.SkipDialogue();
		WaitFor("the quest window", 10, () -> OpenWindow(UIWindowQuestRequirementPopup.class) != null);
		UIWindowQuestRequirementPopup quest = OpenWindow(UIWindowQuestRequirementPopup.class);
		String shown = OnGame(() -> {
			String texts = "";
			Array<?> sprites = Field(quest, "_sprites");
			for (int i = 0; i < sprites.size; i++) if (sprites.get(i) instanceof UIText) texts += "|" + Field(sprites.get(i), "_text");
			return texts + "|";
		});
		// 2 * 30 + 10 gold; (2 + 1) * 14 * level 1 xp.
		assertTrue(shown, shown.contains("|70|") && shown.contains("|42|"));

		int soft = OnGame(() -> LocalData.GetSoft()), xp = AdventureMapTest.ServerBalance(2);
		int serverSoft = AdventureMapTest.ServerBalance(0);
		assertTrue("a coin picked up on the way", soft > serverSoft);
		Array<?> buttons = Field(quest, "_buttons");
		int complete = 0;
		while (!(buttons.get(complete) instanceof UIButtonCompleteQuest)) complete++;
		PressButton(quest, complete);

		WaitFor("the reward on the server", 10, () -> AdventureMapTest.ServerBalance(0) >= serverSoft + 70);
		assertEquals(xp + 42, AdventureMapTest.ServerBalance(2));
		assertEquals("getUserInventory", "{\"result\":\"getUserInventory:success:\"}", CallServer("getUserInventory", "{}"));
		assertEquals(0, UserInventoryService.GetItemAmount(1));
		// The screen shows the reward on top of the coins picked up, not the server's older balance.
		WaitFor("the balance shown", 10, () -> LocalData.GetSoft() == soft + 70);
		Frames(60);
		assertEquals(soft + 70, (int)OnGame(() -> LocalData.GetSoft()));
		assertEquals(soft + 70, AdventureMapTest.ServerBalance(0));
	}
}
