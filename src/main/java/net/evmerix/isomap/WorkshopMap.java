/*
 * Builds and runs a 12x12, single-layer isometric workshop scene that shows either the local
 * player's workshop or a friend's. GenerateLocalWorkShop and GenerateFriendShop both call
 * GenerateWorkshop, which rebuilds the tile grid, path nodes and camera and loads the map file.
 * They then place the owner's workshop items with AddUserWorkshopItems and the player, visitor and
 * companion sprites with AddWorkshopSpecialItems. ServicesAreReady is polled until every needed
 * service response has arrived. Callbacks and the static BuyWorkshopItemSuccess/Failed methods
 * only set flags or fields, and Update and UpdateMapObjects act on them during the next frame.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameGestureHandler;
import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Tutorial;
import net.evmerix.data.IsoMapData;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.RemoteUserData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.data.UserWorkshopLibrary;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.isomapobject.CompanionMapObject;
import net.evmerix.isomapobject.CustomPlayerMapObject;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.isomapobject.ObstacleMapObject;
import net.evmerix.isomapobject.WorkshopMapObject;
import net.evmerix.parse.Parse;
import net.evmerix.parse.SalesService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.parse.WorkshopService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowTransition;
import net.evmerix.ui.window.UIWindowUserShop;

public class WorkshopMap extends IsometricMap {

    /**
     * Holds the placed workshop items, which are also in _mapObjects, so that touchable-sprite
     * rendering, state refreshes and purchase results can reach them without scanning every map
     * object.
     */
    private Array<WorkshopMapObject> _workshopMapObjects;
    private boolean _populated;
    /**
     * Static so that the static BuyWorkshopItemSuccess can store a result without holding a map
     * reference; UpdateMapObjects applies it and resets it to null.
     */
    private static UserWorkshopItemData _itemCreated;
    private static boolean _workshopError;
    private RemoteUserData _userAdData;
    /**
     * The first, second and fourth flags are raised by callbacks and cleared once Update or
     * UpdateMapObjects has acted on them; _localShop decides whether local progress or the
     * friend's data drives placement and UI.
     */
    private boolean _craftingServiceCompleted, _needsUpdating, _localShop, _userSaleClaimed;
    private CustomPlayerMapObject _playerSprite, _visitorSprite;

    public WorkshopMap() {
        // These dimensions match the ones GenerateWorkshop sets again on every rebuild.
        super(12, 12, 1);
        // UpdateMapObjects walks _instance._mapObjects, so _instance must refer to the map
        // currently being shown.
        _instance = this;
        _populated = false;
        _workshopMapObjects = new Array<WorkshopMapObject>();
        _workshopError = false;
        _usePathFinder = true;
    }

    /**
     * Also called from Update whenever the user's workshop data arrives again, so the whole scene
     * is rebuilt rather than patched.
     */
    public void GenerateLocalWorkShop() {
        _instance = this;
        _localShop = true;

        // The rebuild must come first because it clears _mapObjects and _workshopMapObjects; items
        // added before it would be wiped.
        GenerateWorkshop();
        AddUserWorkshopItems(UserWorkshopLibrary.UserWorkshopItems);
        AddWorkshopSpecialItems();

        UIWindowItemFlyer.SetTitle("Your workshop");
    }

    /**
     * The RemoteUserData is kept because obstacle filtering, the shop window and the player's
     * outfit all read it later.
     */
    public void GenerateFriendShop(RemoteUserData userData) {
        _instance = this;
        _localShop = false;
        _userAdData = userData;
        GenerateWorkshop();

        // Friend items are placed only when their info and workshop data have already arrived.
        // Otherwise `ServicesAreReady` fetches them and places them.
        if (_userAdData.populatedInfo && _userAdData.populatedWorkshop) {
            UIWindowItemFlyer.SetTitle(_userAdData.name + "'s\nworkshop");
            AddUserWorkshopItems(_userAdData.UserWorkshopItems);
            AddWorkshopSpecialItems();
        }
    }

    @Override
    public void FinishSwitchTo() {
        // Resource loading is reported before the base switch completes.
        ResourcesLoaded("workshop");

        super.FinishSwitchTo();

        Tutorial.SwitchedToWorkshop();
        UIWindowAnchorInventoryButton.ShowInventoryToggle();
        UIWindowAnchorInventoryButton.SetWorkshopPosition();

        // A local shop gets the world map button. A friend's shop opens its sales window straight
        // away, but only if the sales have already been fetched.
        if (_localShop) {
            UIWindowAnchorWorldMapButton.ShowWorldMapButton();
        } else if (_userAdData != null && _userAdData.populatedSales) {
            UserInterface.QueueItem(new UIWindowUserShop(_userAdData));
        }
    }

    @Override
    public void LoadData(IsoMapData isoMapData) {
        // The list is emptied before reloading so that it never keeps objects from an earlier
        // load.
        _workshopMapObjects.clear();

        // Load everything
        super.LoadData(isoMapData);

        // Each doodad is offered as an obstacle; AddObstacleMapObject may skip it based on
        // workshop progress.
        for (MapObjectData doodad : isoMapData.doodadData) {
            AddObstacleMapObject(doodad, true);
        }

        // Tiles whose id is zero or below are marked occupied so the path finder routes around
        // them.
        for (int x = 0; x < _width; x++) {
            for (int y = 0; y < _length; y++) {
                if (_tileData[x][y][0] <= 0) {
                    PathNodeFinder.SetNodeOccupied(x, y, true);
                }
            }
        }
    }

    /**
     * Places an obstacle only if its id is absent from the relevant progress list. For example, if
     * the local progress already contains an obstacle's id, that obstacle is not placed and null
     * is returned. In a friend's shop, a null workshopProgress means no obstacles are placed.
     */
    protected MapObject AddObstacleMapObject(MapObjectData mapObjectData, boolean occupyPathNode) {
        boolean place;

        if (_localShop) {
            if (!LocalData.WorkshopProgress.contains(ObstacleMapObject.GetObstacleId(mapObjectData), false)) {
                place = true;
            } else {
                place = false;
            }
        } else if (_userAdData != null && _userAdData.workshopProgress != null && !_userAdData.workshopProgress.contains(ObstacleMapObject.GetObstacleId(mapObjectData), false)) {
            place = true;
        } else {
            place = false;
        }

        ObstacleMapObject object = null;

        if (place) {
            object = new ObstacleMapObject(mapObjectData, _localShop);

            // The bounds check keeps out-of-grid coordinates from indexing _pathNodes; such an
            // obstacle is still added but occupies no node.
            if (occupyPathNode &&
                    mapObjectData.x >= 0 && mapObjectData.x < _pathNodes.length &&
                    mapObjectData.y >= 0 && mapObjectData.y < _pathNodes[0].length) {
                _pathNodes[mapObjectData.x][mapObjectData.y].Occupied = true;
            }

            _mapObjects.add(object);
        }

        return object;
    }

    @Override
    public void UserOutfitUpdated() {
        // Only the local player's sprite follows outfit changes; in a friend's shop the sprite
        // keeps the friend's outfit.
        if (_localShop && _playerSprite != null) {
            _playerSprite.SetOutfit(LocalData.Outfit);
        }
    }

    @Override
    protected void DidReceiveUserWorkshop() {
        // The rebuild is deferred to Update.
        _needsUpdating = true;
    }

    @Override
    public boolean ServicesAreReady() {
        // Issues at most one service request per call, in a fixed order, and returns false until
        // every step has data, so the caller must keep polling. For a friend's shop,
        // AddUserWorkshopItems sets _populated on the final step, so later calls fall through to
        // the last branch and return true.
        boolean ready = false;

        if (_localShop) {
            if (!WorkshopService.WorkshopItemDataReceived()) {
                WorkshopService.GetWorkshopItems();
            } else if (!UserWorkshopService.ReceivedUserWorkshopItems()) {
                UserWorkshopService.GetUserWorkshopItems();
            } else if (!Parse.ReceivedUserInfo) {
                UserInfoService.GetMyUserInfo();
            } else {
                ready = true;
            }
        } else if (!_populated && _userAdData != null) {
            if (!_userAdData.populatedInfo) {
                UserInfoService.GetFriendUserInfo(_userAdData);
            } else if (!_userAdData.populatedWorkshop) {
                UserWorkshopService.GetFriendWorkshopItems(_userAdData);
            } else if (!_userAdData.populatedSales) {
                SalesService.GetFriendItemSales(_userAdData);
            } else {
                // The map is reloaded now that the friend's workshop progress exists, so
                // AddObstacleMapObject filters the obstacles against it.
                LoadData("workshop1-1.zmap");
                SalesService.GetFriendItemSales(_userAdData);

                UIWindowItemFlyer.SetTitle(_userAdData.name + "'s\nworkshop");
                AddUserWorkshopItems(_userAdData.UserWorkshopItems);
                AddWorkshopSpecialItems();

                ready = true;
            }
        } else {
            ready = _populated;
        }

        return ready;
    }

    @Override
    public void NetworkCraftingServiceComplete() {
        // Only records completion; UpdateMapObjects forwards it to the map objects during the next
        // frame.
        _craftingServiceCompleted = true;
    }

    @Override
    protected void RenderMapObjects() {
        super.RenderMapObjects();

        // Touchable sprites are drawn after all base map objects, so they appear over them.
        for (WorkshopMapObject m : _workshopMapObjects) {
            m.RenderTouchableSprites();
        }
    }

    @Override
    public void TouchInput() {
        super.TouchInput();

        // The camera is dragged only when no transition, object drag or pinch gesture is in
        // progress.
        if (!_transitioning && !MapObject.IsDraggingObject() && !GameGestureHandler.IsPinching()) {
            _camera.TouchControl();
        }
    }

    @Override
    public void Update() {
        // After a sale is claimed, each placed item re-reads its state.
        if (_userSaleClaimed) {
            RefreshWorkshopMapObjects();
            _userSaleClaimed = false;
        }

        // On a frame that handles a rebuild, super.Update is skipped. A friend's shop only clears
        // the flag.
        if (_needsUpdating) {
            if (_localShop) {
                GenerateLocalWorkShop();
            }

            _needsUpdating = false;
        } else {
            super.Update();
        }
    }

    private void RefreshWorkshopMapObjects() {
        for (WorkshopMapObject m : _workshopMapObjects) {
            m.RefreshState();
        }
    }

    @Override
    protected void UpdateMapObjects() {
        // Passes the created item to every WorkshopMapObject on the current map and adds any that
        // are missing to _workshopMapObjects, so later refreshes and failures reach them too.
        if (_itemCreated != null) {
            for (MapObject m : _instance._mapObjects) {
                if (m instanceof WorkshopMapObject) {

                    WorkshopMapObject workshopMapObject = (WorkshopMapObject) m;

                    workshopMapObject.BuyWorkshopItemSuccess(_itemCreated);

                    if (!_workshopMapObjects.contains(workshopMapObject, true)) {
                        _workshopMapObjects.add(workshopMapObject);
                    }
                }
            }

            _itemCreated = null;
        }

        if (_craftingServiceCompleted) {
            // The flag is cleared before the notices are sent.
            _craftingServiceCompleted = false;

            for (MapObject mapObject : _mapObjects) {
                mapObject.NetworkCraftingServiceComplete();
            }
        }

        // A failed purchase is reported only to objects in _workshopMapObjects.
        if (_workshopError) {
            for (WorkshopMapObject m : _workshopMapObjects) {
                m.BuyWorkshopItemFailed();
            }

            _workshopError = false;
        }

        // The base update runs after the pending results have been applied.
        super.UpdateMapObjects();
    }

    /**
     * Resets the dimensions, objects and camera and heals the hero. It then allocates fresh tile,
     * path-node and position grids, loads the map file, and finally hands the new nodes to
     * PathNodeFinder.
     */
    private void GenerateWorkshop() {
        _width = 12;
        _length = 12;
        _height = 1;

        _mapObjects.clear();

        _camera.X = 0;
        _camera.Y = 0;
        _camera.SetTargetPoint(new Point(0, 0));

        _workshopMapObjects.clear();

        GameManager.GetHero().GetStats().HealFull();
        UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());

        // Create our arrays
        _tileData = new int[_width][_length][_height];
        _pathNodes = new PathNode[_width][_length];
        _isometricPositions = new Point[_width][_length][_height];

        // Iterate through all and create an array of tile ids
        for (int h = 0; h < _height; h++) {
            for (int x = 0; x < _width; x++) {
                for (int y = 0; y < _length; y++) {
                    // Every tile gets the same positive id, so every node starts walkable.
                    int tile = 8;

                    _tileData[x][y][h] = tile;
                    _pathNodes[x][y] = new PathNode();
                    _pathNodes[x][y].X = x;
                    _pathNodes[x][y].Y = y;
                    // Walkable, so long as the tile id is above zero
                    _pathNodes[x][y].Walkable = _tileData[x][y][h] > 0;
                    // The node vector points at the tile's centre; for example, tile (3, 4) at
                    // height 0 gives (3.5, 4.5, 0).
                    _pathNodes[x][y].Vector = new Vector3(x + 0.5f, y + 0.5f, h);
                    _isometricPositions[x][y][h] = GetIsometricPoint(x, y, h);
                }
            }
        }

        LoadData("workshop1-1.zmap");

        PathNodeFinder.SetNodes(_pathNodes);
    }

    /**
     * Marks the map as populated even when the list is empty. Entries without a WorkshopItemData
     * are skipped. An offset is used only when it has at least two values.
     */
    private void AddUserWorkshopItems(Array<UserWorkshopItemData> userWorkshopData) {
        _populated = true;

        for (UserWorkshopItemData userWorkshopItemData : userWorkshopData) {
            WorkshopItemData workshopItemData = userWorkshopItemData.GetWorkshopItem();

            if (workshopItemData != null) {

                int offsetX = 0, offsetY = 0;

                if (workshopItemData.offset != null && workshopItemData.offset.size > 1) {
                    offsetX = workshopItemData.offset.get(0).intValue();
                    offsetY = workshopItemData.offset.get(1).intValue();
                }

                WorkshopMapObject mapObject = new WorkshopMapObject(workshopItemData.spriteName);
                mapObject.SetAdditionalOffset(offsetX, offsetY);
                mapObject.SetItemData(userWorkshopItemData);

                mapObject.SetLocal(_localShop);

                // An item of size 2 takes a square footprint.
                if (workshopItemData.size == 2) {
                    mapObject.SetMapObjectSize(MapObjectSize.Square);
                }

                int x, y, r;

                // Missing location parts default to 0; for example, location {4} gives x = 4, y =
                // 0 and rotation 0.
                if (userWorkshopItemData.location != null && userWorkshopItemData.location.length > 0) {
                    x = userWorkshopItemData.location[0];
                } else {
                    x = 0;
                }

                if (userWorkshopItemData.location != null && userWorkshopItemData.location.length > 1) {
                    y = userWorkshopItemData.location[1];
                } else {
                    y = 0;
                }

                if (userWorkshopItemData.location != null && userWorkshopItemData.location.length > 2) {
                    r = userWorkshopItemData.location[2];
                } else {
                    r = 0;
                }

                mapObject.SetRotation(r);

                if (AddMapObject(mapObject, x, y, _localShop)) {
                    _workshopMapObjects.add(mapObject);
                } else {
                    // If the item cannot be placed, its location is replaced with {-5, -5}, which
                    // also drops its rotation.
                    userWorkshopItemData.location = new int[]{-5, -5};
                }
            }
        }
    }

    /**
     * In a friend's shop, the player sprite wears the friend's outfit, opens the sales window on a
     * quick tap, and gets a visitor sprite beside it. In the local shop, the companion is added
     * instead. Both cases then place the player, occupy nodes and set up the camera.
     */
    private void AddWorkshopSpecialItems() {
        // Special NPC's (like Cappi)
        // Players get a special customizable sprite
        if (_userAdData != null) {
            _playerSprite = new CustomPlayerMapObject() {
                @Override
                protected void QuickTouched() {
                    if (_userAdData != null && _userAdData.populatedSales) {
                        UserInterface.QueueItem(new UIWindowUserShop(_userAdData));
                    }
                }
            };

            _playerSprite.SetOutfit(_userAdData.outfit);
            _playerSprite.SetCustomizable(true);

            _visitorSprite = new CustomPlayerMapObject();
            // The visitor is placed at (13, 13) facing direction 3; the player is placed later at
            // (11, 13).
            AddObject(_visitorSprite, 13, 13, true);

            _visitorSprite.SetDirection(3);

        } else {
            _playerSprite = new CustomPlayerMapObject();
            _playerSprite.SetCustomizable(true);

            CompanionMapObject companionObject = new CompanionMapObject("cappi.png");
            companionObject.SetGamePosition(1.0f, 5.0f);
            companionObject.SetFlipHorizontal(true);

            AddObject(companionObject, 1, 5, true);
        }

        _playerSprite.SetDirection(0);

        AddObject(_playerSprite, 11, 13, true);

        // Occupy some nodes
        PathNodeFinder.SetNodeOccupied(12, 12, true);
        // These nodes are marked occupied for path finding, alongside (12, 12).
        PathNodeFinder.SetNodeOccupied(13, 13, true);
        PathNodeFinder.SetNodeOccupied(13, 12, true);

        // The camera targets the player's position, offset by one tile width and minus one tile
        // length, and jumps there at once instead of easing.
        _camera.SetTargetPoint(_playerSprite.GetPosition(), TILE_WIDTH, -TILE_LENGTH);
        _camera.SnapToTarget();

        // Set camera limits
        _camera.SetLimit(-2500, -500, 2500, 2000);
    }

    @Override
    protected void TransitionUpdate() {
        // _transitioning is cleared before the switch, so the world map switch happens only once
        // after the fade reports completion.
        if (_transitioning && UIWindowTransition.ShowFade()) {
            _transitioning = false;
            GameManager.SwitchToWorldMap();
        }
    }

    public static void BuyWorkshopItemSuccess(UserWorkshopItemData itemCreated) {
        // Only stores the item; the next UpdateMapObjects call applies it.
        _itemCreated = itemCreated;
    }

    public static void BuyWorkshopItemFailed() {
        // Only raises the flag; the next UpdateMapObjects call reports the failure to the placed
        // items.
        _workshopError = true;
    }

    @Override
    protected void UserSaleClaimed() {
        // The refresh is deferred to the next Update.
        _userSaleClaimed = true;
    }
}
