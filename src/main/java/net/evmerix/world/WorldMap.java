/*
 * Runs the overworld screen: a scrolling island background with selectable location nodes and
 * collectible chest items, driven by the game manager's switch, update, render and input calls.
 * The live instance is kept in a static field so services, the tutorial and nodes can reach it
 * through static helpers, which do nothing before a WorldMap is constructed. Node data from the
 * map-node service is applied lazily: callbacks set a dirty flag, and the next update or switch-in
 * consumes it by rebuilding the node list and choosing a node to focus. Entering a node starts a
 * short fade, after which the update loop hands control to the workshop or loads an adventure map.
 */
package net.evmerix.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.Camera;
import net.evmerix.base.Experience;
import net.evmerix.base.GameGestureHandler;
import net.evmerix.base.GameManager;
import net.evmerix.base.GameMap;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapNodeData;
import net.evmerix.data.MapNodeLibrary;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomapobject.CoinMapObject;
import net.evmerix.parse.MapNodesService;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowAnchorHomeButton;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowHelpButton;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowTransition;
import net.evmerix.ui.window.UIWindowUtilityBelt;

public class WorldMap extends GameMap
{
    /**
     * Nodes render and receive input in list order; PopulateNodes rebuilds this list from service
     * data.
     */
    private Array<WorldNode>        _worldNodes;
    private Camera                  _camera;
    private GameSprite              _backgroundSprite;
    private boolean                 _enteringNode;
    /**
     * Counts down by frame delta from 1.0 once a node is entered; while it is positive and
     * _enteringNode is set, Update runs only this countdown.
     */
    private float                   _transitionTimer;
    private WorldNode               _selectedWorldNode;
    private Array<WorldItem>        _worldItems;
    /**
     * Dirty flag set by level-up and node-data callbacks; UpdateWorldMapData or UpdateImmediately
     * clears it and acts on it once.
     */
    private boolean                 _needsUpdating;
    private static WorldMap         _instance;

    /**
     * Candidate chest positions in world coordinates; AddChests draws from a copy, so each chest
     * gets a distinct point.
     */
    private static final Point[]    _allSpawnPoints =   {   new Point(-100, 500),
                                                            new Point(50, 900),
                                                            new Point(-75, 210),
                                                            new Point(400, 14),
                                                            new Point(752, 64),
                                                            new Point(100, -155),
                                                            new Point(1000, 800),
                                                            new Point(1250, 190),
                                                            new Point(-44, 1210),
                                                            new Point(1400, 900),
                                                            new Point(852, 364),
                                                            new Point(1100, -155),
                                                            new Point(700, 1100),
                                                            new Point(350, 980),
                                                            new Point(275, 1210),
                                                            new Point(2200, 320),
                                                            new Point(1952, 314),
                                                            new Point(2900, -155),
                                                            new Point(2700, 1100),
                                                            new Point(2550, 220),
                                                            new Point(1775, 550),
                                                            new Point(300, -114),
                                                            new Point(852, 664),
                                                            new Point(210, 755)
                                                        };

    /**
     * Returns the first node whose map file name begins with "town", or null when there is no
     * instance or no node matches.
     */
    public static WorldNode GetTownNode()
    {
        if(_instance != null) {
            for(WorldNode node : _instance._worldNodes) {
                if(node.GetMapFileName().startsWith("town")) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Registers itself as the static instance, then bounds the camera from -300 to the background
     * size minus the screen size on each axis; for example, a 3000-wide background on a 1000-wide
     * screen allows X from -300 to 2000.
     */
    public WorldMap()
    {
        _instance = this;
        _resourceKey = "world";
        SpriteData data =   DataFactory.GetSprite("fullisland.png");
        _camera         =   new Camera();
        _camera.SetLimit(-300,
                         -300,
                         data.width         -  Resources.UiScreenSize.X,
                         data.height        -  Resources.UiScreenSize.Y);
        _camera.X       =   1000;
        _camera.Y       =   1000;

        _worldNodes     =   new Array<WorldNode>();
        _worldItems     =   new Array<WorldItem>();
        _backgroundSprite = new GameSprite(data);

            // Default nodes are shown until service data arrives and PopulateNodes replaces them.
            AddDefaultNodes();
        AddChests();
    }

    /**
     * Hides the in-level HUD, commits economy changes and may respawn chests before the base
     * switch logic runs.
     */
    @Override
    public void StartSwitchTo()
    {
        Resources.RestoreView();
        UIWindowHealthbar.DisableHealthBar();
        UIWindowUtilityBelt.DisableUtilityBelt();
        UIWindowAnchorInventoryButton.HideInventoryToggle();
        UIWindowAnchorWorldMapButton.HideWorldMapButton();
        UIWindowAnchorCraftButton.HideCraftingToggle();
        UIWindowAnchorHealButton.HideHealButton();
        UserEconomyService.CommitEconomy();
        ResetChests();

        Resources.LoadAndPlaySong("aeo-map.mp3");
        super.StartSwitchTo();
    }

    /**
     * Unloads the "world" resources, so FinishSwitchTo has to refresh image references when this
     * screen returns.
     */
    @Override
    public void SwitchAwayFrom()
    {
        Resources.UnloadKey("world");
        UIWindowAnchorHomeButton.HideHomeButton();
        CloseNodeWindows();
        super.SwitchAwayFrom();
    }

    private void CloseNodeWindows()
    {
        for(WorldNode node : _worldNodes) {
            node.DeselectNode();
        }
    }

    @Override
    public void FinishSwitchTo()
    {
        // Pending node updates are applied first, so nodes created here also get their images
        // refreshed by the following ResourcesLoaded call.
        UpdateWorldMapData();
        Resources.SetClearColor(0.26f, 0.96f, 0.85f, 1.0f);
        ResourcesLoaded("world");

        Tutorial.SwitchedToWorldMap();
        UIWindowAnchorHomeButton.ShowHomeButton();
        UIWindowItemFlyer.SetTitle("World Map");
        FocusTowardsCurrentlySelectedNode();
        super.FinishSwitchTo();
    }

    /**
     * Acts only when nothing is selected: picks the first node in list order that still has
     * available generators and pans the camera to it.
     */
    private void FindMostRelevantNode()
    {
        if(_selectedWorldNode == null) {
            for(WorldNode node : _worldNodes) {
                if(node.HasAvailableGenerators()) {
                    _selectedWorldNode = node;
                    _camera.SetTargetPoint(_selectedWorldNode.GetPosition());
                    break;
                }
            }
        }
    }

    /**
     * Runs the same search as FindMostRelevantNode without changing the selection; returns null
     * when there is no instance or no match.
     */
    public static  WorldNode GetWorldNodeWithAvailableGenerators()
    {
        if(_instance != null) {
            for(WorldNode node : _instance._worldNodes) {
                if(node.HasAvailableGenerators()) {
                    return node;
                }
            }
        }
        return null;
    }

    private void FocusTowardsCurrentlySelectedNode()
    {
        if(_selectedWorldNode != null) {
            _camera.SetTargetPoint(_selectedWorldNode.GetPosition());
        }
    }

    /**
     * While no nodes have been received, this requests them and reports not ready, so the caller
     * is expected to poll until MapNodesService reports the nodes.
     */
    @Override
    public boolean ServicesAreReady()
    {
        boolean ready = true;

        if(!MapNodesService.NodesReceived()) {
            MapNodesService.GetMapNodes();
            ready = false;
        }
        else {
            ready = MapNodesService.NodesReceived();
        }

        return ready;
    }

    public static void EnterNode(WorldNode node)
    {
        if(_instance != null) {
            _instance.StartEnterNode(node);
        }
    }

    public static void PlayerLeveledUp()
    {
        if (_instance != null) {
            _instance._needsUpdating = true;
        }
    }

    @Override
    public void ResourcesLoaded(String whichSystem)
    {
        // Background, items and nodes all re-fetch their textures after the "world" key is
        // reloaded.
        if(whichSystem.equals(_resourceKey)) {
            _backgroundSprite.RefreshImageReference();
            for(WorldItem item : _worldItems) {
                item.RefreshImageReference();
            }
            for(WorldNode node : _worldNodes) {
                node.RefreshImageReference();
            }
        }
    }

    private void AddDefaultNodes()
    {
        _worldNodes.clear();
        _worldNodes.add(new WorldNode("Workshop",       "Your home workshop",       "workshop-gen",    280, 400));
        _worldNodes.add(new WorldNode("Green Field",    "A field of easy monsters", "gm-zone-01.zmap", 500, 280));
        _worldNodes.add(new WorldNode("Danger Zone",    "Its a highway",            "gm-zone-02.zmap", 600, 100));
    }

    /**
     * Spawns chests only when the "wg" time mechanic exists, can be collected, and no chests
     * remain, so calling it while chests are still on screen keeps them.
     */
    private void AddChests()
    {
        TimeMechanic mechanic = TimeMechanic.Get("wg");
        if(mechanic != null && mechanic.CanCollect() && _worldItems.size == 0) {
            _worldItems.clear();
            Array<Point> points = new Array<Point>(_allSpawnPoints);
            // Each pick removes its point from the copy, so no two chests share a spawn point.
            for (int i = 0; i < Resources.Random.nextInt(3) + 1; i++) {
                int index = Resources.Random.nextInt(points.size);
                Point p = points.get(index);
                points.removeIndex(index);
                _worldItems.add(new WorldItem(p.X, p.Y));
            }
        }
        // Sorting by Y keeps the draw order consistent, because Render draws items in list order.
        if(_worldItems.size > 1) {
            _worldItems.sort(WorldItemSortOrder);
        }
    }

    /**
     * Shifts the camera by half of the previous screen size on each axis.
     */
    @Override
    public void ScreenSizeChanged(int oldWidth, int oldHeight)
    {
        _camera.X += (oldWidth / 2);
        _camera.Y += (oldHeight / 2);
    }

    /**
     * Rebuilds the nodes only when the library holds data; otherwise the current nodes stay.
     * Workshop nodes depend on the tutorial. Other nodes appear if the player meets the minimum
     * level or owns at least the required generators. For example, a node with minimum level 5
     * still appears for a level 3 player when its genReq is 2 and two generators are owned.
     */
    private void PopulateNodes()
    {
        if(MapNodeLibrary.Nodes != null && MapNodeLibrary.Nodes.size > 0) {
            _worldNodes.clear();
            for (MapNodeData data : MapNodeLibrary.Nodes) {
                if(data.mapName.contains("workshop")) {
                    if(Tutorial.CanShowWorkshop()) {
                        _worldNodes.add(new WorldNode(data));
                    }
                }
                else {
                    if (data.minimumLevel <= Experience.GetCurrentLevel() || data.genReq <= LocalData.GeneratorIds.size) {
                        _worldNodes.add(new WorldNode(data));
                    }
                }
            }
        }
        // Until the world map tutorial is complete, only workshop nodes remain and each one gets a
        // tutorial hand; iterating backwards keeps indices valid while removing.
        if(!Tutorial.WorldMapTutorialComplete()) {
            for(int i = _worldNodes.size - 1; i >= 0; i--) {
                if(!_worldNodes.get(i).GetMapFileName().contains("workshop")) {
                    _worldNodes.removeIndex(i);
                }
                else {
                    _worldNodes.get(i).ShowTutorialHand();
                }
            }
        }
    }

    /**
     * Orders chests by ascending Y. For Y values 300 and 120 the comparison returns 180, so the
     * chest at 120 comes first and is drawn beneath later ones.
     */
    private Comparator<WorldItem> WorldItemSortOrder = new Comparator<WorldItem>() {
        @Override
        public int compare(WorldItem s1, WorldItem s2)
        {
            Point p1 = s1.GetPosition();
            Point p2 = s2.GetPosition();
            return p1.Y - p2.Y;
        }
    };

    public static void SelectWorldNode(WorldNode node)
    {
        if(_instance != null) {
            _instance.SetSelectedWorldNode(node);
        }
    }

    public static void ResetChests()
    {
        if (_instance != null) {
            _instance.AddChests();
        }
    }

    /**
     * Records the target node and starts the countdown; the actual map switch happens in EnterNode
     * once Update runs the timer down.
     */
    private void StartEnterNode(WorldNode node)
    {
        Resources.PlaySound("mapenter01.snd");
        _enteringNode = true;
        _transitionTimer = 1.0f;
        _selectedWorldNode = node;
        UIWindowTransition.ShowFade();
        UIWindowLoading.ShowLoadingScreen();
    }

    /**
     * Closes the previous node's popup only when a different node is chosen; the selection sound
     * plays either way.
     */
    public void SetSelectedWorldNode(WorldNode node)
    {
        if(_selectedWorldNode != node) {
            if(_selectedWorldNode != null) {
                _selectedWorldNode.DeselectNode();
            }
            _selectedWorldNode = node;
        }
        Resources.PlaySound("mapnode01.snd");
    }

    @Override
    public void Render()
    {
        _backgroundSprite.Render();
        for(WorldNode node : _worldNodes) {
            node.Render(_camera);
        }
        for(WorldItem item : _worldItems) {
            item.Render(_camera);
        }
    }

    /**
     * Rebuilds the nodes and chooses a focus right away instead of waiting for the next update,
     * without the help button check that UpdateWorldMapData performs.
     */
    public static void UpdateImmediately()
    {
        if (_instance != null) {
            _instance._needsUpdating = false;
            _instance.PopulateNodes();
            _instance.FindMostRelevantNode();
        }
    }

    private void UpdateWorldMapData()
    {
        if (_needsUpdating) {
            _needsUpdating = false;
            PopulateNodes();
            FindMostRelevantNode();
            UIWindowHelpButton.CheckHelpButton();
        }
    }

    @Override
    public void Update()
    {
        UpdateWorldMapData();

        // While a node is being entered, the camera, nodes and items are frozen and only the
        // countdown advances.
        if(_transitionTimer > 0.0f && _enteringNode) {
            _transitionTimer -= GameManager.GetDeltaTime();
            if(_transitionTimer <= 0.0f) {
                EnterNode();
            }
        }
        else {
            _camera.Update();
            // The background is drawn at the negated camera offset, so moving the camera right
            // scrolls the island left.
            _backgroundSprite.SetRenderPosition(0 - _camera.X, 0 - _camera.Y);
            UpdateNodes();
            UpdateItems();
        }
    }

    /**
     * Relies on StartEnterNode having set _selectedWorldNode. The workshop node switches directly;
     * other nodes build an adventure map, with the node id set before loading. If loading fails,
     * the fade and loading screen are hidden so the player stays on the world map.
     */
    private void EnterNode()
    {
        _enteringNode = false;
        if(_selectedWorldNode.GetMapFileName().equals("workshop-gen")) {
            GameManager.SwitchToWorkshop();
        }
        else {
            GameManager.MakeAdventureMap();
            CoinMapObject.ClearCoinIds();
            AdventureMap.SetMapNodeName(_selectedWorldNode.GetNodeId());
            if (IsometricMap.LoadMap(_selectedWorldNode.GetMapFileName())) {
                AdventureMap.PlayerEnterMap();
                IsometricMap.SetTitle(_selectedWorldNode.GetTitle());
                AdventureMap.SetLevel(_selectedWorldNode.GetNodeLevel());
                GameManager.SwitchToIsometricMap();
                UIWindowAnchorCraftButton.HideCraftingToggle();
                IsometricMap.SetInstanceSong(_selectedWorldNode.GetSong());
            }
            else {
                UIWindowLoading.HideLoadingScreen();
                UIWindowTransition.HideFade();
            }
        }
    }

    private void UpdateNodes()
    {
        for(WorldNode node : _worldNodes) {
            node.Update();
        }
        // Any camera motion, such as a drag, drops the selection and closes that node's popup.
        if(_selectedWorldNode != null) {
            if(_camera.GetSpeed().X != 0 || _camera.GetSpeed().Y != 0) {
                _selectedWorldNode.DeselectNode();
                _selectedWorldNode = null;
            }
        }
    }

    private void UpdateItems()
    {
        // Walks backwards so that removing an item that became invisible does not skip the next
        // one.
        for(int i = _worldItems.size - 1; i >= 0; i--) {
            WorldItem item = _worldItems.get(i);
            item.Update();
            if(!item.IsVisible()) {
                _worldItems.removeIndex(i);
            }
        }
    }

    @Override
    public void TouchInput()
    {
        // Camera drags are ignored during a pinch so that zooming does not also pan; nodes and
        // items still receive input on every call.
        if(Gdx.input.isTouched() && !GameGestureHandler.IsPinching()) {
            _camera.TouchControl();
        }
        for(WorldNode node : _worldNodes) {
            node.TouchInput();
        }
        for(WorldItem item : _worldItems) {
            item.TouchInput();
        }
        Resources.UpdateUserControlledPinchedView();
    }

    public static void MapNodesReceived()
    {
        if (_instance != null) {
            _instance._needsUpdating = true;
        }
    }

    private void DeselectNodes()
    {
        for(WorldNode node : _worldNodes) {
            node.DeselectNode();
        }
    }

    /**
     * Back and pause both close every node popup instead of leaving the screen.
     */
    @Override
    public void BackButtonPressed()
    {
        DeselectNodes();
    }

    @Override
    public void OnPause()
    {
        DeselectNodes();
    }
}
