/*
 * Runs an isometric tile map scene: a grid of tile ids indexed by x, y and layer, cached screen
 * positions for each cell, a ground-layer grid of path nodes, and lists of map objects and
 * particles. Loading from IsoMapData or a named resource rebuilds the grid, positions and nodes,
 * and hands the nodes to PathNodeFinder when path finding is enabled; Serialize flattens the grid
 * back out one layer at a time. Each frame Update moves the camera, applies deferred network flags
 * and queued objects, then updates objects and drops invisible ones; Render draws tiles and then
 * depth-sorted objects. Static methods forward to the single _instance, and most of them do
 * nothing when it is null. Placement reads and writes occupation through PathNodeFinder, and a
 * Square object covers a 2x2 block of nodes.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.Camera;
import net.evmerix.base.GameMap;
import net.evmerix.base.GameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.IsoMapData;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.SpriteData;
import net.evmerix.isomapobject.HostileMapObject;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.isomapobject.ParticleMapObject;
import net.evmerix.parse.NetworkListener;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowUtilityBelt;

public class IsometricMap extends GameMap implements NetworkListener {
    /**
     * When true, RenderMap tints every tile red or green by node occupation; each constructor call
     * resets it to false.
     */
    public static boolean COLOR_OBS;
    /**
     * Projection metrics: one step in x moves 128 right and 64 down, one step in y moves 128 left
     * and 64 down, and each layer lifts a tile 32 up.
     */
    public static int TILE_WIDTH = 128;
    public static int TILE_LENGTH = 64;
    public static int TILE_HEIGHT = 32;

    /**
     * Added to every tile's cached screen position when it is drawn.
     */
    protected static int TILE_BUFFER_WIDTH_OFFSET = -12;
    protected static int TILE_BUFFER_HEIGHT_OFFSET = -6;
    protected static IsometricMap _instance;

    /**
     * Tints used only by the obstruction view; the sprite is reset to white after each tinted
     * draw.
     */
    private static final Color _greenColor = new Color(.5F, 1F, .5F, 1F), _redColor = new Color(1F, .5F, .5F, 1F);

    public static Point GetIsometricPoint(int x, int y, int layer) {
        Point p = new Point();
        GetIsometricPoint(p, x, y, layer);
        return p;
    }

    /**
     * Grid to screen: (1,0,0) gives (128,64), (0,1,0) gives (-128,64), and (1,1,1) gives
     * (0,128-32) = (0,96); the int casts truncate fractional results toward zero.
     */
    public static void GetIsometricPoint(Point point, float x, float y, float layer) {
        point.X = (int)(TILE_WIDTH * x - TILE_WIDTH * y);
        point.Y = (int)(TILE_LENGTH * x + TILE_LENGTH * y - TILE_HEIGHT * layer);
    }

    /**
     * Inverse of the projection for layer 0, valid while TILE_LENGTH is half of TILE_WIDTH: screen
     * (128,64) gives X=(128+128)/256=1 and Y=(128-128)/256=0, recovering tile (1,0). Integer
     * division truncates toward zero, so slightly negative screen values map to 0 rather than -1.
     */
    public static Point GetIsometricPointFromPoint(int x, int y) {
        Point p = new Point();
        p.X = (y * 2 + x) / (TILE_WIDTH * 2);
        p.Y = (y * 2 - x) / (TILE_WIDTH * 2);
        return p;
    }

    public static int[] GetSize() {
        int[] size = new int[] { _instance._width, _instance._length, _instance._height };
        return size;
    }

    public static void AddMapObject(MapObject mapObject, int x, int y) {
        AddMapObject(mapObject, x, y, false);
    }

    /**
     * Returns false when there is no instance; otherwise returns AddObject's result, including its
     * occupation check when useWalkable is set.
     */
    public static boolean AddMapObject(MapObject mapObject, int x, int y, boolean useWalkable) {
        return _instance != null ? _instance.AddObject(mapObject, x, y, useWalkable) : false;
    }

    /**
     * The sprite comes from DataFactory by the data's spriteName. Objects with coordinates outside
     * the node grid are still added; they just occupy no node.
     */
    protected MapObject AddMapObject(MapObjectData mapObjectData, boolean occupyPathNode) {
        String spriteName = mapObjectData.spriteName;
        SpriteData spriteData = DataFactory.Sprites.get(spriteName);

        MapObject m = new MapObject(spriteData);
        m.Populate(mapObjectData);

        if (occupyPathNode && mapObjectData.x >= 0 && mapObjectData.x < _pathNodes.length && mapObjectData.y >= 0
            && mapObjectData.y < _pathNodes[0].length)
            _pathNodes[mapObjectData.x][mapObjectData.y].Occupied = true;
        _mapObjects.add(m);

        return m;
    }

    /**
     * Particles go into both lists, so they are sorted, updated and rendered along with every
     * other map object.
     */
    protected void AddParticle(MapObjectData mapObjectData) {
        MapObject m = new ParticleMapObject(mapObjectData.particleName);
        m.Populate(mapObjectData);

        _particles.add(m);
        _mapObjects.add(m);
    }

    /**
     * While set, SwitchAwayFrom skips unloading the isomap, workshop and battle resource keys.
     */
    public static void IgnoreUnload() {
        if (_instance != null)
            _instance._ignoreUnload = true;
    }

    public static void SetTitle(String titleText) {
        if (_instance != null)
            _instance._title = titleText;
    }

    public static String GetTitle() {
        return _instance != null ? _instance._title : "";
    }

    public static Point GetOpenSpot(MapObjectSize size) {
        return _instance != null ? _instance.GetAvailableSpot(size) : null;
    }

    /**
     * Scans from the far corner (highest x, then highest y) downward and returns the first
     * position whose footprint is free; a Square size checks the 2x2 block starting there. Returns
     * null when every position is occupied.
     */
    private Point GetAvailableSpot(MapObjectSize size) {
        for (int x = _width - 1; x >= 0; x--) {
            for (int y = _length - 1; y >= 0; y--) {
                if (!IsLocationOccupied(x, y, size))
                    return new Point(x, y);
            }
        }

        return null;
    }

    /**
     * Adds the camera offset so the result is in map space, shifts left by one TILE_WIDTH, then
     * applies the inverse projection. With no instance, the camera offset is omitted.
     */
    public static Point GetTileFromTouchPoint() {
        Point touchPoint = Resources.GetTouchPoint();
        return _instance != null
            ? GetIsometricPointFromPoint(
            touchPoint.X + _instance._camera.X - TILE_WIDTH, touchPoint.Y + _instance._camera.Y)
            : GetIsometricPointFromPoint(touchPoint.X - TILE_WIDTH, touchPoint.Y);
    }

    /**
     * Reads this instance's own node grid rather than PathNodeFinder; true only for an in-bounds
     * node that is both walkable and occupied.
     */
    public static boolean IsNodeOccupied(int x, int y) {
        return _instance != null && x >= 0 && y >= 0 && x < _instance._pathNodes.length
            && y < _instance._pathNodes[0].length && _instance._pathNodes[x][y].Walkable && _instance._pathNodes[x][y].Occupied;
    }

    public static void TouchedHostile(HostileMapObject hostileObject) {
        if (_instance != null)
            _instance.TouchedHostileMapObject(hostileObject);
    }

    public static void UserOutfitDidUpdate() {
        if (_instance != null)
            _instance.UserOutfitUpdated();
    }

    public static void UserInfoPopulated() {
        if (_instance != null)
            _instance.ReportUserInfoPopulated();
    }

    /**
     * Notifies every object before running the outfit hook, so the hook sees objects that already
     * hold the user info.
     */
    protected void ReportUserInfoPopulated() {
        for (MapObject m : _mapObjects) {
            m.UserInfoPopulated();
        }

        UserOutfitUpdated();
    }

    public void UserOutfitUpdated() {
    }

    protected void TouchedHostileMapObject(HostileMapObject hostileObject) {
    }

    public static boolean IsBusy() {
        return _instance != null ? _instance._transitioning : false;
    }

    /**
     * Copies the dimensions and background color, then writes each layer as a flat list with index
     * y*width + x.
     */
    public IsoMapData Serialize() {
        IsoMapData dat = new IsoMapData();
        dat.width = _width;
        dat.length = _length;
        dat.height = _height;
        dat.bgColor = _bgColor;

        // Each layer is stored row by row
        for (int h = 0; h < _height; h++) {
            Array<Integer> layerDat = new Array<>();
            for (int y = 0; y < _length; y++) {
                for (int x = 0; x < _width; x++) {
                    // Example with width 3: cell (1,2) lands at index 2*3+1 = 7, which LoadData
                    // decodes back to (7%3, 7/3) = (1,2).
                    layerDat.add(_tileData[x][y][h]);
                }
            }
            dat.layerData.add(layerDat);
        }

        return dat;
    }

    public static boolean LoadMap(String fileName) {
        return _instance != null && _instance.LoadData(fileName);
    }

    /**
     * If the map is not cached, tries to load it into Resources.IsoMaps and checks again. On
     * failure it clears _loadedFileName and returns false without touching the current map.
     */
    protected boolean LoadData(String fileName) {
        if (!Resources.IsoMaps.containsKey(fileName))
            Resources.LoadInternalIsoMap(fileName);

        if (Resources.IsoMaps.containsKey(fileName)) {
            _loadedFileName = fileName;
            LoadData(Resources.IsoMaps.get(fileName));
            return true;
        }

        _loadedFileName = "";
        return false;
    }

    public static IsoMapData SerializeInstance() {
        return _instance != null ? _instance.Serialize() : new IsoMapData();
    }

    /**
     * Clears objects and particles but not the object queue, then reallocates the tile grid for
     * the new dimensions. The background color is copied, so later SetBgColor edits do not alter
     * the source data.
     */
    public void LoadData(IsoMapData dat) {
        _mapObjects.clear();
        _particles.clear();

        _width = dat.width;
        _length = dat.length;
        _height = dat.height;

        _tileData = new int[_width][_length][_height];

        if (dat.bgColor != null) {
            _bgColor = new Color(dat.bgColor);
        } else {
            _bgColor = new Color(Color.BLACK);
        }

        // Entries and layers not present in the data stay 0, which renders as no tile and makes
        // ground cells unwalkable.
        for (int h = 0; h < dat.layerData.size; h++) {
            Array<Integer> layerData = dat.layerData.get(h);
            for (int i = 0; i < layerData.size; i++) {
                int x = i % _width;
                int y = i / _width;
                _tileData[x][y][h] = layerData.get(i).intValue();
            }
        }

        // Must run after the grid is rebuilt, because the position and node arrays are sized for
        // the previous dimensions.
        SetupIsometricPositionsAndPaths();

        // The node grid reaches PathNodeFinder only when _usePathFinder is set.
        if (_usePathFinder)
            PathNodeFinder.SetNodes(_pathNodes);
    }

    /**
     * Path nodes are created only on the h == 0 pass. A node is walkable when its ground tile id
     * is above 0, and its Vector is the cell centre, for example (2.5, 3.5, 0) for cell (2,3).
     */
    private void SetupIsometricPositionsAndPaths() {
        _isometricPositions = new Point[_width][_length][_height];
        _pathNodes = new PathNode[_width][_length];

        for (int h = 0; h < _height; h++) {
            for (int x = 0; x < _width; x++) {
                for (int y = 0; y < _length; y++) {
                    // Path nodes follow the ground layer only
                    if (h == 0) {
                        _pathNodes[x][y] = new PathNode();
                        _pathNodes[x][y].X = x;
                        _pathNodes[x][y].Y = y;
                        _pathNodes[x][y].Walkable = _tileData[x][y][0] > 0;
                        _pathNodes[x][y].Vector = new Vector3(x + 0.5F, y + 0.5F, 0);
                    }
                    // Screen positions are cached here so the render loops only add offsets and
                    // the camera.
                    _isometricPositions[x][y][h] = GetIsometricPoint(x, y, h);
                }
            }
        }
    }

    public static void RefreshPlayerPath() {
        if (_instance != null)
            _instance.RefreshPlayerPathfinding();
    }

    protected void RefreshPlayerPathfinding() {
    }

    public static void PathChanged() {
        if (_instance != null)
            _instance.PathsChanged();
    }

    protected void PathsChanged() {
    }

    public static void NetworkUserItemReceivedInstance() {
        if (_instance != null)
            _instance.NetworkUserItemReceived();
    }

    public static void NetworkUserItemErrorInstance() {
        if (_instance != null)
            _instance.NetworkUserItemError();
    }

    public static void NetworkCraftingServiceCompletedInstance() {
        if (_instance != null)
            _instance.NetworkCraftingServiceComplete();
    }

    /**
     * Tells every map object that the map is closing; it is called from SwitchAwayFrom before
     * resources are unloaded.
     */
    public static void IsometricMapDisabled() {
        if (_instance != null)
            _instance.MapClosed();
    }

    /**
     * Empty unless LoadData(String) succeeds.
     */
    protected String _loadedFileName;
    protected Color _bgColor;
    protected float _currentViewScale;
    protected Camera _camera;
    protected String _title, _song;
    protected int _width, _length, _height;
    /**
     * Cleared together with _mapObjects; each particle is also an entry of _mapObjects.
     */
    protected Array<MapObject> _particles;
    /**
     * Filled by QueueObject and appended to _mapObjects at the start of the next UpdateMapObjects.
     */
    private Array<MapObject> _objectQueue;
    protected Array<MapObject> _mapObjects;
    protected Array<String> _spritesToUnload;
    /**
     * Indexed [x][y][layer]. An id of 0 or less is empty, 1 to 63 select frames 0 to 62 of the
     * first sheet, and 64 and up select frames 0 onward of the second sheet.
     */
    protected int[][][] _tileData;
    /**
     * Indexed [x][y], one node per ground cell; entries are null until a map is loaded.
     */
    protected PathNode[][] _pathNodes;
    protected Point[][][] _isometricPositions;

    protected GameSprite _tileSprite;
    private GameSprite _tileSprite2;

    /**
     * Sorts by x+y of the grid position, which is also screen depth since screen Y is 64*(x+y). An
     * object at (2,3), with sum 5, is drawn after one at (4,0), with sum 4, so it appears in
     * front.
     */
    protected Comparator<MapObject> MapObjectSortOrder = new Comparator<MapObject>() {
        @Override
        public int compare(MapObject s1, MapObject s2) {
            Point p1 = s1.GetGamePosition();
            Point p2 = s2.GetGamePosition();
            return p1.X - p2.X + (p1.Y - p2.Y);
        }
    };

    protected boolean _usePathFinder;
    /**
     * Set by StartSwitchToWorldMap; while set, touch input is ignored and IsBusy reports true.
     */
    protected boolean _transitioning;
    protected boolean _ignoreUnload;
    /**
     * Network callbacks only set these flags; UpdateMapObjects clears them and notifies objects
     * during the update.
     */
    private boolean _networkUserItemError;
    private boolean _networkUserItemReceived;

    public IsometricMap() {
        this(32, 32, 1);
    }

    /**
     * Allocates grids for the given size. Tiles start at 0 (empty), and node and position entries
     * start null until LoadData or ClearMap fills them.
     */
    public IsometricMap(int width, int length, int height) {
        _resourceKey = "isomap";
        _bgColor = new Color(Color.BLACK);
        _currentViewScale = 1;
        _camera = new Camera();
        _width = width;
        _length = length;
        _height = height;
        _particles = new Array<>();
        _objectQueue = new Array<>();
        _mapObjects = new Array<>();
        _spritesToUnload = new Array<>();

        _tileData = new int[_width][_length][_height];
        _pathNodes = new PathNode[_width][_length];
        _isometricPositions = new Point[_width][_length][_height];

        _tileSprite = new GameSprite("groundtiles.png");
        _tileSprite2 = new GameSprite("groundtiles2.png");

        COLOR_OBS = false;
    }

    /**
     * Forwards to the ReturnFromBattle hook.
     */
    public static void ReturnToMapFromBattle() {
        _instance.ReturnFromBattle();
    }

    protected void ReturnFromBattle() {
    }

    public void SetSong(String song) {
        _song = song;
    }

    public static void SetInstanceSong(String song) {
        if (_instance != null)
            _instance.SetSong(song);
    }

    /**
     * Restores the view, commits the economy and hides the utility belt and heal button before the
     * base switch runs.
     */
    @Override
    public void StartSwitchTo() {
        Resources.RestoreView();
        UserEconomyService.CommitEconomy();
        UIWindowUtilityBelt.DisableUtilityBelt();
        UIWindowAnchorHealButton.HideHealButton();
        super.StartSwitchTo();
    }

    /**
     * Plays the song only when it is set and non-empty, and sets the clear color from the
     * background with full alpha. ResourcesLoaded("isomap") matches _resourceKey, so sprite image
     * references are refreshed.
     */
    @Override
    public void FinishSwitchTo() {
        if (_song != null && _song.length() > 0)
            Resources.LoadAndPlaySong(_song);

        Resources.SetClearColor(_bgColor.r, _bgColor.g, _bgColor.b, 1f);
        UIWindowHealthbar.EnableHealthBar();
        ResourcesLoaded("isomap");
        super.FinishSwitchTo();
    }

    /**
     * Objects are told the map closed before the resource keys are unloaded.
     */
    @Override
    public void SwitchAwayFrom() {
        IsometricMapDisabled();

        if (!_ignoreUnload) {
            Resources.UnloadKey("isomap");
            Resources.UnloadKey("workshop");
            Resources.UnloadKey("battle");
        }

        super.SwitchAwayFrom();
    }

    @Override
    public boolean ServicesAreReady() {
        return true;
    }

    @Override
    public void Render() {
        RenderMap();
        RenderMapObjects();
    }

    protected void RenderMap() {
        if (COLOR_OBS) {
            RenderTilesColoredObstructions();
        } else {
            RenderTilesNormally();
        }
    }

    protected void RenderTilesNormally() {
        for (int x = 0; x < _width; x++) {
            for (int y = 0; y < _length; y++) {
                RenderPoint(x, y);
            }
        }
    }

    protected void RenderTilesColoredObstructions() {
        for (int x = 0; x < _width; x++) {
            for (int y = 0; y < _length; y++) {
                RenderPointColored(x, y);
            }
        }
    }

    /**
     * Re-sorted every frame because objects move between cells.
     */
    protected void RenderMapObjects() {
        _mapObjects.sort(MapObjectSortOrder);

        for (MapObject m : _mapObjects) {
            m.Render();
        }
    }

    /**
     * A tile is red when PathNodeFinder reports the node occupied and ForceGreen does not override
     * it; otherwise it is green. The color is restored to white after each draw because the same
     * sprite draws every tile.
     */
    private void RenderPointColored(int x, int y) {
        for (int layer = 0; layer < _height; layer++) {
            if (_tileData[x][y][layer] > 0) {
                if (_tileData[x][y][layer] > 63) {
                    _tileSprite2.SetRenderFrame(_tileData[x][y][layer] - 64);
                    if (PathNodeFinder.IsNodeOccupied(x, y) && !PathNodeFinder.ForceGreen(x, y)) {
                        _tileSprite2.SetColor(_redColor);
                    } else {
                        _tileSprite2.SetColor(_greenColor);
                    }
                    _tileSprite2.Render(
                        TILE_BUFFER_WIDTH_OFFSET + _isometricPositions[x][y][layer].X - _camera.X,
                        TILE_BUFFER_HEIGHT_OFFSET + _isometricPositions[x][y][layer].Y - _camera.Y);
                    _tileSprite2.SetColor(Color.WHITE);
                } else {
                    _tileSprite.SetRenderFrame(_tileData[x][y][layer] - 1);
                    if (PathNodeFinder.IsNodeOccupied(x, y) && !PathNodeFinder.ForceGreen(x, y)) {
                        _tileSprite.SetColor(_redColor);
                    } else {
                        _tileSprite.SetColor(_greenColor);
                    }
                    _tileSprite.Render(
                        TILE_BUFFER_WIDTH_OFFSET + _isometricPositions[x][y][layer].X - _camera.X,
                        TILE_BUFFER_HEIGHT_OFFSET + _isometricPositions[x][y][layer].Y - _camera.Y);
                    _tileSprite.SetColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Layers are drawn bottom to top, so upper layers overlay lower ones. Example: id 5 draws
     * frame 4 of the first sheet, and id 70 draws frame 6 of the second.
     */
    private void RenderPoint(int x, int y) {
        for (int layer = 0; layer < _height; layer++) {
            if (_tileData[x][y][layer] > 0) {
                // Tile ids above 63 come from the second tile sheet
                if (_tileData[x][y][layer] > 63) {
                    _tileSprite2.SetRenderFrame(_tileData[x][y][layer]
                        - 64);
                    _tileSprite2.Render(
                        TILE_BUFFER_WIDTH_OFFSET + _isometricPositions[x][y][layer].X - _camera.X,
                        TILE_BUFFER_HEIGHT_OFFSET + _isometricPositions[x][y][layer].Y - _camera.Y);
                } else {
                    _tileSprite.SetRenderFrame(_tileData[x][y][layer] - 1);
                    _tileSprite.Render(
                        TILE_BUFFER_WIDTH_OFFSET + _isometricPositions[x][y][layer].X - _camera.X,
                        TILE_BUFFER_HEIGHT_OFFSET + _isometricPositions[x][y][layer].Y - _camera.Y);
                }
            }
        }
    }

    /**
     * Walks down from the top layer to the first non-empty one. With height 3 and tiles only on
     * layers 0 and 1, it skips layer 2 and returns 1. It returns 0 when every layer is empty or
     * when (x,y) is outside the map.
     */
    public int GetTopLayer(int x, int y) {
        int h = 0;

        if (x >= 0 && x < _width && y >= 0 && y < _length) {
            for (h = _height - 1; h > 0 && _tileData[x][y][h] <= 0; h--) {
            }
        }

        return h;
    }

    /**
     * Fails when there is no instance or, with useWalkable, when the footprint is occupied. The
     * nodes are marked immediately, so a second request for the same spot is refused even before
     * the first object leaves the queue.
     */
    public static boolean QueueObject(MapObject obj, int x, int y, boolean useWalkable) {
        boolean queued = true;

        if (_instance == null || (useWalkable && IsLocationOccupied(x, y, obj.GetMapObjectSize()))) {
            queued = false;
        } else {
            _instance._objectQueue.add(obj);
            obj.SetOnLocation(x, y);

            if (useWalkable) {
                PathNodeFinder.SetNodeOccupied(x, y, true);
                if (obj.GetMapObjectSize() == MapObjectSize.Square) {
                    PathNodeFinder.SetNodeOccupied(x + 1, y, true);
                    PathNodeFinder.SetNodeOccupied(x, y + 1, true);
                    PathNodeFinder.SetNodeOccupied(x + 1, y + 1, true);
                }
            }
        }

        return queued;
    }

    /**
     * Places the object at (0,0).
     */
    public void AddObject(MapObject obj) {
        AddObject(obj, 0, 0, false);
    }

    public void AddObject(MapObject obj, boolean useWalkable) {
        AddObject(obj, 0, 0, useWalkable);
    }

    /**
     * A Square footprint is (x,y), (x+1,y), (x,y+1) and (x+1,y+1), and any occupied node makes the
     * whole location occupied; other sizes check only (x,y).
     */
    public static boolean IsLocationOccupied(int x, int y, MapObjectSize size) {
        boolean occupied;

        switch (size) {
            case Square:
                occupied = PathNodeFinder.IsNodeOccupied(x, y) || PathNodeFinder.IsNodeOccupied(x + 1, y)
                    || PathNodeFinder.IsNodeOccupied(x, y + 1) || PathNodeFinder.IsNodeOccupied(x + 1, y + 1);
                break;
            default:
                occupied = PathNodeFinder.IsNodeOccupied(x, y);
                break;
        }

        return occupied;
    }

    /**
     * Sets the same footprint that IsLocationOccupied checks.
     */
    public static void SetLocationOccupation(int x, int y, MapObjectSize size, boolean occupied) {
        switch (size) {
            case Square:
                PathNodeFinder.SetNodeOccupied(x, y, occupied);
                PathNodeFinder.SetNodeOccupied(x + 1, y, occupied);
                PathNodeFinder.SetNodeOccupied(x, y + 1, occupied);
                PathNodeFinder.SetNodeOccupied(x + 1, y + 1, occupied);
                break;
            default:
                PathNodeFinder.SetNodeOccupied(x, y, occupied);
                break;
        }
    }

    /**
     * Without useWalkable, the object is placed regardless of occupation and is not added twice
     * (identity check). With useWalkable, placement is refused on an occupied footprint, and on
     * success the footprint is marked occupied. A null object returns false.
     */
    public boolean AddObject(MapObject obj, int x, int y, boolean useWalkable) {
        boolean added = true;

        if (obj != null) {
            if (!useWalkable) {
                obj.SetOnLocation(x, y);
                if (!_mapObjects.contains(obj, true))
                    _mapObjects.add(obj);
            } else {
                MapObjectSize size = obj.GetMapObjectSize();
                if (!IsLocationOccupied(x, y, size)) {
                    obj.SetOnLocation(x, y);
                    _mapObjects.add(obj);

                    if (useWalkable) {
                        PathNodeFinder.SetNodeOccupied(x, y, true);
                        if (size == MapObjectSize.Square) {
                            PathNodeFinder.SetNodeOccupied(x + 1, y, true);
                            PathNodeFinder.SetNodeOccupied(x, y + 1, true);
                            PathNodeFinder.SetNodeOccupied(x + 1, y + 1, true);
                        }
                    }
                } else {
                    added = false;
                }
            }
        } else {
            added = false;
        }

        return added;
    }

    /**
     * Every object gets the touch, and the pinch view updates, only when no transition is under
     * way.
     */
    @Override
    public void TouchInput() {
        if (!_transitioning) {
            for (MapObject m : _mapObjects) {
                m.TouchInput();
            }

            Resources.UpdateUserControlledPinchedView();
        }
    }

    /**
     * The camera updates first, so objects update against this frame's camera; the transition hook
     * runs last.
     */
    @Override
    public void Update() {
        UpdateCamera();
        UpdateMapObjects();
        TransitionUpdate();
    }

    protected void TransitionUpdate() {
    }

    /**
     * Queued objects join before the update loop, so they are updated in the same frame they
     * arrive.
     */
    protected void UpdateMapObjects() {
        if (_networkUserItemReceived) {
            _networkUserItemReceived = false;

            for (MapObject mapObject : _mapObjects)
                mapObject.NetworkUserItemReceived();
        }

        if (_networkUserItemError) {
            _networkUserItemError = false;

            for (MapObject mapObject : _mapObjects)
                mapObject.NetworkUserItemError();
        }

        if (_objectQueue.size > 0) {
            for (MapObject o : _objectQueue)
                _mapObjects.add(o);
            _objectQueue.clear();
        }

        // Iterates backward because UpdateMapObject may remove the current object; with three
        // objects, removing index 2 leaves indices 1 and 0 unchanged.
        for (int i = _mapObjects.size - 1; i > -1; i--) {
            UpdateMapObject(_mapObjects.get(i));
        }
    }

    /**
     * An object that reports itself not visible after its update is removed from the map.
     */
    protected void UpdateMapObject(MapObject object) {
        object.Update(_camera);

        if (!object.IsVisible())
            _mapObjects.removeValue(object, true);
    }

    private void MapClosed() {
        for (MapObject mapObject : _mapObjects)
            mapObject.IsometricMapClosed();
    }

    /**
     * Pausing notifies objects the same way closing the map does.
     */
    @Override
    public void OnPause() {
        MapClosed();
    }

    protected void UpdateCamera() {
        _camera.Update();
    }

    @Override
    public void ResourcesLoaded(String key) {
        if (key.equals(_resourceKey)) {
            RefreshImageReferences();
        }
    }

    @Override
    protected void RefreshImageReferences() {
        _tileSprite.RefreshImageReference();
        _tileSprite2.RefreshImageReference();

        for (MapObject m : _mapObjects)
            m.RefreshImageReference();
    }

    /**
     * Shifts the camera by half the size change, using integer division, so a change of 5 moves it
     * by 2.
     */
    @Override
    public void ScreenSizeChanged(int changeX, int changeY) {
        _camera.X += changeX / 2;
        _camera.Y += changeY / 2;
    }

    /**
     * The notification happens on the next UpdateMapObjects.
     */
    @Override
    public void NetworkUserItemReceived() {
        _networkUserItemReceived = true;
    }

    @Override
    public void NetworkUserItemError() {
        _networkUserItemError = true;
    }

    @Override
    public void NetworkCraftingServiceComplete() {
    }

    /**
     * Blocks touch input through _transitioning and shows the loading screen.
     */
    public void StartSwitchToWorldMap() {
        _transitioning = true;
        UIWindowLoading.ShowLoadingScreen();
    }

    /**
     * Targets the camera at the object's ground-layer screen point; FloatTowards uses the soft
     * target instead.
     */
    public static void FocusOn(MapObject mapObject) {
        if (_instance != null) {
            Point p = mapObject.GetGamePosition();
            _instance._camera.SetTargetPoint(GetIsometricPoint(p.X, p.Y, 0));
        }
    }

    /**
     * Default tile 1 is frame 0 of the first sheet.
     */
    protected void ClearMap(int width, int length, int height) {
        ClearMap(width, length, height, 1);
    }

    /**
     * Resets the dimensions, removes all objects, moves the camera to the origin and fills every
     * layer, not just the ground, with defaultTile.
     */
    protected void ClearMap(int width, int length, int height, int defaultTile) {
        _width = width;
        _length = length;
        _height = height;

        _mapObjects.clear();
        _particles.clear();

        _camera.X = 0;
        _camera.Y = 0;
        _camera.SetTargetPoint(new Point(0, 0));

        _tileData = new int[_width][_length][_height];
        _isometricPositions = new Point[_width][_length][_height];

        for (int h = 0; h < _height; h++) {
            for (int x = 0; x < _width; x++) {
                for (int y = 0; y < _length; y++) {
                    _tileData[x][y][h] = defaultTile;
                    _isometricPositions[x][y][h] = GetIsometricPoint(x, y, h);
                }
            }
        }
    }

    public static void PlaceTile(int _currentTile) {
        if (_instance != null) {
            Point touchPoint = GetTileFromTouchPoint();
            _instance.SetTile(_currentTile, touchPoint);
        }
    }

    /**
     * Writes to the ground layer only, storing currentTile+1: 0 stores id 1 (first sheet, frame
     * 0), and 63 stores id 64 (second sheet, frame 0). Touches outside the map are ignored.
     */
    private void SetTile(int currentTile, Point touchPoint) {
        if (touchPoint != null && touchPoint.X >= 0 && touchPoint.Y >= 0
            && touchPoint.X < _width && touchPoint.Y < _length) {
            _tileData[touchPoint.X][touchPoint.Y][0] = currentTile + 1;
        }
    }

    /**
     * Returns the first object in list order whose grid position equals (tx,ty), or null when
     * there is none or no instance exists.
     */
    public static MapObject GetMapObjectOnNode(int tx, int ty, Array<MapObject> targetList) {
        if (_instance != null) {
            for (MapObject object : targetList) {
                Point p = object.GetGamePosition();
                if (p.X == tx && p.Y == ty)
                    return object;
            }
        }

        return null;
    }

    public static MapObject GetMapObjectOnNode(int tx, int ty) {
        return _instance != null ? GetMapObjectOnNode(tx, ty, _instance._mapObjects) : null;
    }

    public static void TryClearMap(int width, int length, int height, int defaultTile) {
        if (_instance != null)
            _instance.ClearMap(width, length, height, defaultTile);
    }

    public static void StartMapSwitch(String targetMapName, int x, int y, int direction) {
        if (_instance != null)
            _instance.StartToMapSwitch(targetMapName, x, y, direction);
    }

    protected void StartToMapSwitch(String targetMapName, int x, int y, int direction) {
    }

    public static void FloatTowards(MapObject mapObject) {
        if (_instance != null) {
            Point p = mapObject.GetGamePosition();
            _instance._camera.SetSoftTargetPoint(GetIsometricPoint(p.X, p.Y, 0));
        }
    }

    public static void ReceivedUserWorkshop() {
        if (_instance != null)
            _instance.DidReceiveUserWorkshop();
    }

    protected void DidReceiveUserWorkshop() {
    }

    /**
     * Edits the stored color in place and applies it as the clear color immediately; alpha is
     * always 1.
     */
    public static void SetBgColor(float r, float g, float b) {
        if (_instance != null) {
            _instance._bgColor.r = r;
            _instance._bgColor.g = g;
            _instance._bgColor.b = b;
            Resources.SetClearColor(r, g, b, 1);
        }
    }

    /**
     * Reapplies the stored background color as the clear color.
     */
    public static void UseBgColor() {
        if (_instance != null)
            Resources.SetClearColor(_instance._bgColor.r, _instance._bgColor.g, _instance._bgColor.b, 1);
    }

    public static void SaleClaimed() {
        if (_instance != null)
            _instance.UserSaleClaimed();
    }

    protected void UserSaleClaimed() {
    }
}
