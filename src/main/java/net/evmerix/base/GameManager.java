/*
 * Central game controller that owns the map list, the current map and the user interface. The
 * constructor loads data, resources and windows, then builds three map slots: world, an isometric
 * slot that is swapped between tutorial, adventure and workshop maps, and battle. It starts on a
 * boot loading shell in the loading state. Static methods reach the single instance through
 * _instance. Each switch calls SwitchAwayFrom on the old map and StartSwitchTo on the new one,
 * then turns loading on. Each frame Update runs the UI, then either the current map or the loader,
 * then any pending motd or queued workshop visit. Render draws the map only once loading is off.
 */
package net.evmerix.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.battle.BattleMap;
import net.evmerix.battle.Hero;
import net.evmerix.data.DataFactory;
import net.evmerix.data.RemoteUserData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.TutorialMap;
import net.evmerix.isomap.WorkshopMap;
import net.evmerix.isomapobject.HostileMapObject;
import net.evmerix.parse.AnalyticsService;
import net.evmerix.parse.NetworkManager;
import net.evmerix.parse.Parse;
import net.evmerix.parse.ServerStatusService;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowAnchorFriendButton;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowAnchorHomeButton;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowAnchorSettingsToggle;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowHelpButton;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowLevelUp;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowMotd;
import net.evmerix.ui.window.UIWindowOptions;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.ui.window.UIWindowTransition;
import net.evmerix.ui.window.UIWindowUtilityBelt;
import net.evmerix.ui.window.UIWindowXpBar;
import net.evmerix.world.WorldMap;

public class GameManager extends BaseGame
{

    protected Array<GameMap> _gameMaps;
    protected GameMap _currentGameMap;

    protected UserInterface _userInterface;

    /**
     * Set by the MotdRecieved callback and consumed in Update, so the motd window is queued from
     * the update path.
     */
    private static boolean _motdReceived;
    /**
     * Slot indices fixed by SetupMaps; slot 1 is overwritten whenever a tutorial, adventure or
     * workshop map is made.
     */
    private static int _worldMapIndex;
    private static int _isometricMapIndex;
    private static int _battleMapIndex;
    /**
     * Assigned in the constructor. SwitchToTutorialMap, MakeAdventureMap, SwitchToWorkshop and
     * VisitWorkshop use it with no null check, so they must run only after construction.
     */
    private static GameManager _instance;
    private Hero _hero;
    private static boolean _gamePaused;
    /**
     * Set by QueueWorkshopVisit, and consumed and cleared by the next unpaused Update.
     */
    private static RemoteUserData _userWorkshopVisitInQueue;
    /**
     * True from StartLoading until UpdateLoaderBar returns false; while true the current map is
     * neither updated nor drawn.
     */
    private static boolean _loading;
    /**
     * Compared in OnResume to decide whether the pause lasted long enough to reload.
     */
    private static long _timePaused;
    private static float _deltaTime;

    public static float GetDeltaTime()
    {
        return _deltaTime;
    }

    public GameManager()
    {
        Parse.Reset();
        if (ApplicationComponents.Platform != Platforms.Desktop) AnalyticsService.ReportAppOpened();
        TimeMechanic.Clear();
        TimeMechanic.Add("potion", 60);
        TimeMechanic.Add("endbattle", 1800);
        TimeMechanic.Add("wg",  18000);
        TimeMechanic.Add("postad", 180);
        DataFactory.LoadJson();
        LocalData.Load();
        Resources.Initialize();
        Resources.FinishLoading();
        Resources.LoadSounds();
        // The boot shell becomes current before the map list exists, so the first loading pass
        // runs against it.
        _currentGameMap = new GameMapBootLoadingShell();
        _currentGameMap.StartSwitchTo();
        // Set only at this point; static calls made earlier in the constructor would see null.
        _instance = this;
        _gamePaused = false;
        _motdReceived = false;
        _hero = new Hero();
        _timePaused = TimeUtils.millis();
        _userInterface = new UserInterface();
        SetupMenus();
        SetupMaps();
        NetworkManager.Init();
        if (ApplicationComponents.GameCenter != null) ApplicationComponents.GameCenter.InitializeGameCenter();
        ServerStatusService.GetServerStatus();
        // Only enters the loading state; no map switch happens here.
        StartGame();
    }

    private void SetupMenus()
    {
        UserInterface.QueueItem(new UIWindowHealthbar());
        UserInterface.QueueItem(new UIWindowUtilityBelt());
        UserInterface.QueueItem(new UIWindowAnchorHealButton());
        UserInterface.QueueItem(new UIWindowAnchorInventoryButton());
        UserInterface.QueueItem(new UIWindowAnchorWorldMapButton());
        UserInterface.QueueItem(new UIWindowAnchorHomeButton());
        UserInterface.QueueItem(new UIWindowCurrency());
        UserInterface.QueueItem(new UIWindowAnchorSettingsToggle());
        UserInterface.QueueItem(new UIWindowAnchorCraftButton());
        UserInterface.QueueItem(new UIWindowAnchorFriendButton());
        UserInterface.QueueItem(new UIWindowHelpButton());
        UserInterface.QueueItem(new UIWindowTransition());
        UserInterface.QueueItem(new UIWindowXpBar());
        UserInterface.QueueItem(new UIWindowItemFlyer());
        UserInterface.QueueItem(new UIWindowLoading());
    }

    private void SetupMaps()
    {
        _gameMaps = new Array<>();
        _gameMaps.add(new WorldMap());
        _gameMaps.add(new AdventureMap());
        _gameMaps.add(new BattleMap());
        _worldMapIndex = 0;
        _isometricMapIndex = 1;
        _battleMapIndex = 2;
    }

    private void StartGame()
    {
        StartLoading();
    }

    public static void SwitchToTutorialMap()
    {
        Logger.Log("starting tutorial map");
        // Slot 1 is replaced before switching, so SwitchToIsometricMap picks up the new tutorial
        // map.
        _instance._gameMaps.set(_isometricMapIndex, new TutorialMap());
        IsometricMap.LoadMap("tutorial.zmap");
        AdventureMap.PlayerEnterMap();
        IsometricMap.SetInstanceSong("cody-beach.mp3");
        SwitchToIsometricMap();
    }

    public static Hero GetHero()
    {
        // Without an instance each call returns a new Hero, so changes to it are not kept.
        return _instance != null ? _instance._hero : new Hero();
    }

    public static GameMap GetCurrentGameMap()
    {
        return _instance != null ? _instance._currentGameMap : null;
    }

    public static void SwitchToWorldMap()
    {
        SwitchToMap(_worldMapIndex);
    }

    public static void MakeAdventureMap()
    {
        _instance._gameMaps.set(_isometricMapIndex, new AdventureMap());
    }

    public static void SwitchToIsometricMap()
    {
        SwitchToMap(_isometricMapIndex);
    }

    private static void StartLoading()
    {
        _loading = true;
        UIWindowLoading.ShowLoadingScreen();
        UIWindowOptions.DisableOptions(false);
    }

    private static void SwitchToMap(int index)
    {
        // An index past the list end does nothing at all.
        if (_instance != null && _instance._gameMaps.size > index)
        {
            UIWindowOptions.DisableOptions(false);
            StartLoading();
            // The old map is notified before it stops being current.
            if (_instance._currentGameMap != null) _instance._currentGameMap.SwitchAwayFrom();
            _instance._currentGameMap = _instance._gameMaps.get(index);
            _instance._currentGameMap.StartSwitchTo();
        }
    }

    public static void SwitchToBattleMap()
    {
        if (_instance != null)
        {
            Resources.RestoreView();
            UIWindowAnchorInventoryButton.SetBattlePosition();
            UIWindowHealthbar.EnableHealthBar();
            UIWindowUtilityBelt.EnableUtilityBelt();
            UIWindowAnchorWorldMapButton.HideWorldMapButton();
            UIWindowAnchorCraftButton.HideCraftingToggle();
            UIWindowAnchorHealButton.ShowHealButton();
            IsometricMap.IsometricMapDisabled();

            // Becomes current directly, with no loading pass, SwitchAwayFrom or StartSwitchTo, so
            // the isometric map in slot 1 stays intact for ReturnFromBattle.
            _instance._currentGameMap = _instance._gameMaps.get(_battleMapIndex);
        }
    }

    public static void ReturnFromBattle()
    {
        if (_instance != null && _instance._gameMaps.size > _isometricMapIndex)
        {
            // Restores slot 1 the same direct way, without a loading pass.
            _instance._currentGameMap = _instance._gameMaps.get(_isometricMapIndex);
            IsometricMap.ReturnToMapFromBattle();
        }
    }

    public static void ScreenSizeChanged(int w, int h)
    {
        if (_instance != null && _instance._currentGameMap != null) _instance._currentGameMap.ScreenSizeChanged(w, h);
    }

    public static void StartBattle(HostileMapObject currentlyTouchedEnemy)
    {
        // Literal 2 matches _battleMapIndex; the cast depends on SetupMaps putting a BattleMap
        // there.
        if (_instance != null) ((BattleMap)_instance._gameMaps.get(2)).StartBattle(currentlyTouchedEnemy);
    }

    public static void StartBattle(int groupLevel, String hostileId)
    {
        if (_instance != null) ((BattleMap)_instance._gameMaps.get(2)).StartBattle(groupLevel, hostileId);
    }

    public static void CurrentMapTouchInput()
    {
        // Suppressed while a textbox waits for a tap, so the tap that advances dialogue does not
        // also reach the map.
        if (_instance != null && (!UIWindowTextbox.WaitingForTap())) _instance._currentGameMap.TouchInput();
    }

    public static void SetGamePaused(boolean paused)
    {
        _gamePaused = paused;
    }

    public void Render()
    {
        if (!_gamePaused)
        {
            // Clamped to 0..0.1 s, so a 0.5 s hitch is treated as 0.1 s and time-based motion
            // cannot jump.
            _deltaTime = MathUtils.clamp(Gdx.graphics.getDeltaTime(), 0.0f, 0.1f);
            Resources.ClearScreen();

            // The UI is still drawn during loading, after the map, so it always sits on top.
            if (!_loading) RenderGameMap();

            RenderUI();
        }
    }

    private void RenderGameMap()
    {
        Resources.Batch.begin();
        _currentGameMap.Render();
        Resources.Batch.end();
    }

    private void RenderUI()
    {
        Resources.UiBatch.begin();
        _userInterface.Render();
        Resources.UiBatch.end();
    }

    public void OnResume()
    {
        //reload scenery if we have been paused for certain amount of time
        if (!(ApplicationComponents.ApplicationBusiness.IsWorking() | ApplicationComponents.ApplicationBusiness.RecentlyWorking()) && TimeUtils.timeSinceMillis(_timePaused) > 5000) {
            // Reached only when the application is not busy now or recently and the pause lasted
            // over 5000 ms; shorter pauses resume with no reload. The non-short-circuit |
            // evaluates both busy checks.
            ServerStatusService.GetServerStatus();
            StartLoading();
            WorldMap.ResetChests();
            UIWindowTransition.ShowFade();
        }
    }

    public void OnPause()
    {
        if (_instance != null && _instance._currentGameMap != null) {

            _instance._currentGameMap.OnPause();
            // The pause time is recorded only when a current map exists.
            _timePaused = TimeUtils.millis();
        }
        UserInterface.OnPause();
    }

    public static void NativeAlertClicked(String frToken, int buttonIndex)
    {
        // frToken must not be null; tokens other than the four listed are ignored.
        if (frToken.equals("maintenance") || frToken.equals("connection"))
        {
            ServerStatusService.GetServerStatus();
            UIWindowLoading.UnpauseLoadingCheck();
        }
        else if (frToken.equals("invalid_version")) Gdx.app.exit();
        else if (frToken.equals("unpauseLoadingCheck")) UIWindowLoading.UnpauseLoadingCheck();
    }

    public void Update()
    {
        if (!_gamePaused)
        {
            _userInterface.Update();

            // While the level-up window is active, the map and the loader are frozen, but the UI
            // and the network keep updating.
            if (!UIWindowLevelUp.IsActive())
            {
                if (!_loading)
                {
                    _currentGameMap.Update();

                    //show the motd once it has been received
                    if (_motdReceived)
                    {
                        // Cleared before showing, so each receipt is handled once.
                        _motdReceived = false;
                        ShowMotd();
                    }
                }
                else LoadingUpdate();
            }

            //start a queued workshop visit
            if (_userWorkshopVisitInQueue != null)
            {
                // Runs even during loading or level-up, and starts a fresh loading pass through
                // SwitchToIsometricMap.
                VisitWorkshop(_userWorkshopVisitInQueue);
                _userWorkshopVisitInQueue = null;
            }

        }

        // The network is updated even while paused.
        NetworkManager.Update();
    }

    //motd popup is enqueued
    private void ShowMotd()
    {
        // Queued only if the motd id differs from the stored one (or none is stored) and workshop
        // tutorial part 2 is done; otherwise this receipt is dropped.
        if ((LocalData.LoadedMotdId == null || !LocalData.LoadedMotdId.equals(Parse.MotdService.MotdId)) && Tutorial.WorkshopTutorialPart2Complete())
        {
            UserInterface.QueueItem(new UIWindowMotd());
        }
    }

    private void LoadingUpdate()
    {
        Resources.UpdateLoader();
        // Loading stays on for as long as the loader bar reports it is still working.
        _loading = UIWindowLoading.UpdateLoaderBar();
    }

    public static void BackButtonPressed()
    {
        // Both the UI and the current map receive the press, UI first.
        UserInterface.HandleBackButtonPressed();
        if (_instance != null && _instance._currentGameMap != null) _instance._currentGameMap.BackButtonPressed();
    }

    public static void SwitchToWorkshop()
    {
        //user store and workshop
        WorkshopMap workshop = new WorkshopMap();
        // Built and filled before it is placed in slot 1 and switched to.
        workshop.GenerateLocalWorkShop();
        _instance._gameMaps.set(_isometricMapIndex, workshop);
        SwitchToIsometricMap();
        // Clear colour, buttons and music are set after the switch has begun.
        Resources.SetClearColor(0, 0, 0, 1.0f);
        UIWindowAnchorInventoryButton.HideInventoryToggle();
        UIWindowAnchorCraftButton.ShowCraftingToggle();
        UIWindowAnchorHomeButton.HideHomeButton();
        UIWindowAnchorFriendButton.HideFriendButton();
        Resources.LoadAndPlaySong("aeo-shop.mp3");
    }

    public static void QueueWorkshopVisit(RemoteUserData userAdData)
    {
        // Deferred to the next unpaused Update; a second call before then replaces the first.
        _userWorkshopVisitInQueue = userAdData;
    }

    private static void VisitWorkshop(RemoteUserData userAdData)
    {
        WorkshopMap workshop = new WorkshopMap();
        // The friend's shop differs from the local one: crafting and world map buttons are hidden,
        // and friend and home buttons are shown.
        workshop.GenerateFriendShop(userAdData);
        _instance._gameMaps.set(_isometricMapIndex, workshop);
        SwitchToIsometricMap();
        Resources.SetClearColor(0, 0, 0, 1.0f);
        UIWindowAnchorFriendButton.SetUserData(userAdData);
        UIWindowAnchorInventoryButton.HideInventoryToggle();
        UIWindowAnchorCraftButton.HideCraftingToggle();
        UIWindowAnchorWorldMapButton.HideWorldMapButton();
        UIWindowAnchorFriendButton.ShowFriendButton();
        UIWindowAnchorHomeButton.ShowHomeButton();
        Resources.LoadAndPlaySong("aeo-shop.mp3");
    }

    public static void LocalTransactionComplete(String id, String localData)
    {
        UserEconomyService.VerifyIap(id, localData);
    }

    //received motd service
    public static void MotdRecieved()
    {
        _motdReceived = true;
    }
}
