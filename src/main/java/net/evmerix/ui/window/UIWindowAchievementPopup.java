/*
 * Slides one achievement card down from above the screen, keeps it for two seconds, then fades it
 * out and spawns the next queued achievement. A static end time shared by all popups decides
 * whether a new achievement shows at once or waits in the static queue.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Resources;
import net.evmerix.data.AchievementData;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButtonFame;

public class UIWindowAchievementPopup extends UIWindow {

	private static final int _displayCooldown = 2000;
	private static Array<AchievementData> _queuedAchievementData = new Array<AchievementData>();
	private static long _lastDisplayEndTime;
	private UIButtonFame _fameButton;
	private long _nextDisplayTime;
	
	
	public UIWindowAchievementPopup(AchievementData data) {
		// Starts at Y -201 with a target of 0, so the card moves from above the top edge into
		// view.
		super(Resources.UiScreenSize.X / 2 - 402, -201, 0, 0);
		this._fameButton = new UIButtonFame(0, 0);
		this.AddElement(this._fameButton);
		this._fameButton.Populate(data);
		this.SetTargetPosition(Resources.UiScreenSize.X / 2 - 402, 0);
		this._nextDisplayTime = TimeUtils.millis() + _displayCooldown;
		// Kept static so QueueAchievement can see when the newest popup's two seconds end.
		_lastDisplayEndTime = this._nextDisplayTime;
		this._removeAfterFade = true;
		Resources.PlaySound("drumding01.snd");
		Resources.PlaySound("achievement.snd");
	}
	
	@Override
	public void Update(){
		// Each expiring popup takes only one queued entry. The new popup resets the shared end
		// time, so three queued entries play one after another, two seconds apart.
		if (TimeUtils.millis() > this._nextDisplayTime && !this._isFading){
			this.SetTargetPosition(Resources.UiScreenSize.X / 2 - 402, -201);
			StartFading();
			if (_queuedAchievementData.size > 0){
				final AchievementData queuedData = _queuedAchievementData.get(0);
				UIWindowAchievementPopup achievementPopup = new UIWindowAchievementPopup(queuedData);
				UserInterface.QueueItem(achievementPopup);
				_queuedAchievementData.removeIndex(0);
			}
		}
		super.Update();
	}
	
	public static void QueueAchievement(AchievementData achievementData){
		// Example: a popup created at 1000 ms ends at 3000 ms, so an achievement that arrives at
		// 2500 ms is queued.
		boolean waitForTutorial = (TimeUtils.millis() < _lastDisplayEndTime);
		if (waitForTutorial){
			_queuedAchievementData.add(achievementData);
		}
		else{
			UIWindowAchievementPopup achievementPopup = new UIWindowAchievementPopup(achievementData);
			UserInterface.QueueItem(achievementPopup);
		}
	}
}
