/*
 * Runs the opening tutorial on an adventure map as a small phase machine. When the map finishes
 * switching in, the dialogue starts only if the hpbar progress id is absent. It hides the bar,
 * halves the hero's health, records the id and moves to phase 1. Each Update then polls the
 * textbox, and once it finishes the code moves to phase 2, shows the bar with the hero's stats and
 * queues the next lines.
 */
package net.evmerix.isomap;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.window.UIWindowAnchorSettingsToggle;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowHelpButton;
import net.evmerix.ui.window.UIWindowTextbox;

public class TutorialMap extends AdventureMap {
	private int _phase = 0;
	
	public TutorialMap()
	{
	}

	private void StartLevelDialogue()
	{
		if (!LocalData.ProgressIds.contains("hpbar", false))
		{
			UIWindowHealthbar.DisableHealthBar();
			GameManager.GetHero().GetStats().SetHalfHealth();
			UserInfoService.SubmitUserProgressId("hpbar");
			
			UIWindowTextbox.SetTextbox("There ya go! I knew it would take more than a few weeks of starvin' to put you down, champ!", true, 1);
			UIWindowTextbox.QueueText("Ack, you look terrible, though. If you had a health bar, I bet it would only be half full right now.", true, 0);
			_phase = 1;
		}
	}
	
	private void UpdateTutorialEvents()
	{
		if (_phase == 1)
		{
			if (UIWindowTextbox.Finished())
			{
				_phase = 2;
				
				Resources.PlaySound("bubble01.snd");
				UIWindowHealthbar.EnableHealthBar();
				UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());
				
				UIWindowTextbox.SetTextbox("Good news, I think I found some food. Bad news, we're gonna have to fight for it.", true, 0);
				UIWindowTextbox.QueueText("Also, when I say \"we\" I   absolutely mean \"you\".", true, 0);
				UIWindowTextbox.QueueText("But you're the champ! Show me those legs still got some juice in 'em and lets get something to eat!", true, 1);
				UIWindowHelpButton.CheckHelpButton();
			}
		}
	}

	@Override
	public void Update()
	{
		// Tutorial events run before the base map update on each frame.
		UpdateTutorialEvents();
		super.Update();
	}
	
	@Override
	public void FinishSwitchTo()
	{
		super.FinishSwitchTo();
		UIWindowAnchorSettingsToggle.ShowSettingsToggle();
		StartLevelDialogue();
	}
}
