/*
 * First map the game runs; it draws nothing and ignores touch. ServicesAreReady requests remote
 * data one kind at a time until everything is in. FinishSwitchTo then reads the settings and
 * either starts the first-run dialogue, moves to the world map or moves to the tutorial map. The
 * dialogue is a phase counter advanced by Update: each phase waits for the textbox, name window or
 * gender window to finish before queuing the next step, and phase 5 ends with the tutorial map.
 * The loading screen is hidden here instead of by default.
 */
package net.evmerix.base;

import net.evmerix.data.BattleGroupData;
import net.evmerix.data.MonsterStatsData;
import net.evmerix.parse.MonsterDataService;
import net.evmerix.parse.MotdService;
import net.evmerix.parse.NpcDataService;
import net.evmerix.parse.Parse;
import net.evmerix.parse.SettingsService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorSettingsToggle;
import net.evmerix.ui.window.UIWindowChangeName;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowSelectGender;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.ui.window.UIWindowXpBar;

public class GameMapBootLoadingShell extends GameMap
{

    //the boot game map: waits until the required services have answered,
    //then runs the intro dialogue or moves on to the real game map
    private boolean _started = false;
    /**
     * Stored in the user's progress ids when the final text is queued; if it is already in the
     * local ids, the intro is skipped.
     */
    private static final String INTRO_TEXT_KEY = "intro-fq";
    /**
     * 0 means no dialogue running, 1 to 5 wait on a dialogue step, and 6 means finished; Update
     * does nothing at 0 or 6.
     */
    private int _phase = 0;

    public GameMapBootLoadingShell()
    {

    }

    @Override
    public void Render()
    {

    }

    @Override
    public void Update()
    {
        if (_phase > 0)
        {
            if (_phase == 1)
            {
                if (UIWindowTextbox.Finished())
                {
                    UIWindowChangeName.ShowChangeNameWindow();
                    _phase = 2;
                }
            } else if (_phase == 2) {
                // The name window counts as closed once its shared instance reference is null.
                if (UIInstances.ChangeNameWindow == null) {
                    QueueGenderText();
                    _phase = 3;
                }
            } else if (_phase ==3) {
                if (UIWindowTextbox.Finished())
                {
                    UserInterface.QueueItem(new UIWindowSelectGender());
                    _phase = 4;
                }
            } else if (_phase == 4) {
                if (!UIWindowSelectGender.IsActive())
                {
                    QueueFinalText();
                    _phase = 5;
                }
            } else if (_phase == 5) {
                if (UIWindowTextbox.Finished())
                {
                    GameManager.SwitchToTutorialMap();
                    _phase = 6;
                }
            }
        }
    }

    @Override
    public void TouchInput() {

    }

    @Override
    public boolean HideLoadingScreenOnFinish()
    {
        return false;
    }

    @Override
    public boolean ServicesAreReady()
    {
        boolean ready = false;

        // Each call issues at most one request, for the first missing piece in the order npc data,
        // monster stats, battle groups, user info. Settings are never requested here, only
        // checked, and ready is true only when stats, groups and settings are all present.
        if (!Parse.NpcDataReceived) NpcDataService.GetNpcData();

        else if (!MonsterStatsData.Populated) MonsterDataService.GetMonsterData();

        else if (!BattleGroupData.Populated) MonsterDataService.GetBattleGroups();

        else if (!Parse.ReceivedUserInfo) UserInfoService.GetMyUserInfo();

        else if (MonsterStatsData.Populated && BattleGroupData.Populated && SettingsService.ReceivedSettings()) ready = true;

        return ready;
    }

    private void QueueFinalText()
    {
        // The progress key is submitted as soon as the final text is queued, before the tutorial
        // map starts.
        UIWindowTextbox.SetTextbox("Oh good, you remember. That's a relief.", true, 1);
        UIWindowTextbox.QueueText("Last question, can you stand?", true, 0);
        UserInfoService.SubmitUserProgressId(INTRO_TEXT_KEY);
    }

    private void QueueGenderText()
    {
        UIWindowTextbox.SetTextbox("Hmm... Lucky guess. Let me ask you this...", true, 14);
        UIWindowTextbox.QueueText("Which of these FEELS right?", true, 0);
    }

    private void QueueIntroText()
    {
        // The phase is set before the text is queued, so the next Update already watches this
        // textbox.
        _phase = 1;
        UIWindowTextbox.SetTextbox("I've been looking all over for you! I think I found a beast we could...", true, 0);
        UIWindowTextbox.QueueText("... you're not dead already, are you?", true, 0);
        UIWindowTextbox.QueueText("Quit being so dramatic, I'm starvin', too, but ya don't see ME lyin' motionless on the ground about it.", true, 14);
        UIWindowTextbox.QueueText("HEY! Snap out of it! It's me, Cappi! Blink if you can hear me...", true, 13);
        UIWindowTextbox.QueueText("... was that a wink? At least tell me you remember who you are.", true, 14);
    }

    //Gets necessary info from Parse settings
    private void Setup()
    {
        // Each settings entry is optional; without "xp" the XP bar is not loaded here.
        if (SettingsService.Settings.containsKey("xp"))
        {
            Experience.Populate(SettingsService.Settings.get("xp"));
            UIWindowXpBar.LoadXp(LocalData.GetXP());
        }
        if (SettingsService.Settings.containsKey("ms")) MonsterStatsData.PopulateStatScales(SettingsService.Settings.get("ms"));
    }

    @Override
    public void FinishSwitchTo()
    {
        // The base switch completes first, so a switch away from here below clears it again.
        super.FinishSwitchTo();
        // Setup and routing run only on the first finish; any later finish just hides the loading
        // screen.
        if (!_started)
        {
            Setup();
            _started = true;
            // contains with false compares by equals, not identity.
            if (!LocalData.ProgressIds.contains(INTRO_TEXT_KEY, false))
            {
                UIWindowAnchorSettingsToggle.HideSettingsToggle();
                Resources.LoadAndPlaySong("aeo-happy.mp3");
                UIWindowLoading.HideLoadingScreen();
                QueueIntroText();
            }
            else if (Tutorial.UseWorldMapButtonTutorialComplete()) {
                GameManager.SwitchToWorldMap();
                // The motd is requested only on the world map path.
                MotdService.GetMotd();
            }
            else GameManager.SwitchToTutorialMap();
        } else UIWindowLoading.HideLoadingScreen();
    }
}
