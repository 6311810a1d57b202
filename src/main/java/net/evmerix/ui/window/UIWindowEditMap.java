/*
 * A full-screen map editor overlay that edits the isometric adventure map through static calls on
 * IsometricMap and AdventureMap. One shared instance is created and queued by ShowEditMapUI. While
 * enabled, each Update refreshes the coordinate and size labels and then runs Input. Input handles
 * one global key per frame (new, load, save, battle map, background colour) or else mode
 * switching, and always finishes by dispatching to the handler for the current mode. Most handlers
 * cycle a palette with Z/X, place on left click and remove on right click. All preview sprites
 * share the top-left corner, and SetUISprite keeps only one of them visible at a time.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.ParticleData;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomapobject.MapSwitchMapObject;
import net.evmerix.isomapobject.MovingMapObject;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;

public class UIWindowEditMap extends UIWindow
{
    /**
     * Palette positions for tiles, doodads and particles are static, so they persist if a second
     * instance is ever built; the other palette indexes live per instance.
     */
    private static int _currentTile = 0;
    private static int _currentDoodad = 0;
    private static int _currentParticle = 0;

    /**
     * Mode ids 0 to 11, compared against _mode. ChangeMode wraps with the literals 11 and 12, so
     * adding a mode means changing those as well as UpdateCurrentMode.
     */
    private static int TILE = 0;
    private static int DOODAD = 1;
    private static int NPC = 2;
    private static int ENEMY = 3;
    private static int SPAWNPOINT = 4;
    private static int MAPLINK = 5;
    private static int TREASURE = 6;
    private static int COIN = 7;
    private static int OBS = 8;
    private static int PARTICLE = 9;
    private static int GENERATOR = 10;
    private static int HAZARD = 11;

    private static UIWindowEditMap _instance;

    private int _doodadFrame;
    private int _mode = 0;
    private int _currentEnemy;
    private int _currentNpc;
    private int _currentChest;
    private int _currentHazard;
    private int _hazardFrame;
    /**
     * Map-link kind 0, 1 or 2, stepped by MapLinkMode. It picks the preview tint and decides
     * whether target map and coordinates are asked for.
     */
    private int _mapLinkType;
    /**
     * Passed to PlaceDoodad and RemoveTouchedDoodad; false shows the "aux doodad mode" label.
     */
    private boolean _blockMode;

    private String _mapName;
    /**
     * Width and length of the map. Update replaces this array each frame with
     * IsometricMap.GetSize(), so values written by NewMap last only until the next frame.
     */
    private int[] _size;

    /**
     * Spawn position and facing written into the map; _spawnPointMapObject is the half-transparent
     * marker that shows it in the editor.
     */
    private MapObjectData _spawnPointData;
    private Array<SpriteData> _npcSprites;
    private Array<SpriteData> _doodadSprites;
    private Array<SpriteData> _enemySprites;
    private Array<SpriteData> _hazardSprites;
    private Array<ParticleData> _particles;

    private UIText _modeText;
    private UIText _mapNameLabel;
    private UIText _mapSize;
    private UIText _mouseCoordinate;

    private GameSprite _tileSprite;
    private GameSprite _tileSprite2;
    private GameSprite _currentDoodadSprite;
    private GameSprite _currentEnemySprite;
    private GameSprite _currentNpcSprite;
    private GameSprite _currentChestSprite;
    private GameSprite _spawnPointSprite;
    private GameSprite _currentCoinSprite;
    private GameSprite _generatorSprite;
    private GameSprite _currentHazardSprite;

    private GameSprite _obstructionSprite;

    private MovingMapObject _spawnPointMapObject;
    private ParticleEffect _currentParticleEffect;

    /**
     * Toggled with M; flips the previews and is passed to every placement call that takes a mirror
     * flag.
     */
    private boolean _mirrored;

    /**
     * Builds the palettes from the data factory, creates every preview sprite at the top-left of
     * the UI, and starts with tile mode showing.
     */
    public UIWindowEditMap()
    {
        super(0, 0, Resources.UiScreenSize.X, Resources.UiScreenSize.Y);
        SetRenderWindow(false);
        // Set here as well as in ShowEditMapUI, so the static helpers reach an instance built
        // directly.
        _instance = this;
        _blockMode = true;
        _size = new int[3];
        _spawnPointData = new MapObjectData();

        _npcSprites = new Array<SpriteData>();
        _doodadSprites = new Array<SpriteData>();
        _enemySprites = new Array<SpriteData>();
        _hazardSprites = new Array<SpriteData>();

        // Sorts every sprite into a palette by its label, ignoring case; sprites with no label, or
        // any other label, are left out.
        for (SpriteData spriteData : DataFactory.Sprites.values())
        {
            if (spriteData.label != null)
            {
                if (spriteData.label.toLowerCase().equals("doodad")) {
                    _doodadSprites.add(spriteData);
                } else if (spriteData.label.toLowerCase().equals("enemy")) {
                    _enemySprites.add(spriteData);
                } else if (spriteData.label.toLowerCase().equals("npc")) {
                    _npcSprites.add(spriteData);
                } else if (spriteData.label.toLowerCase().equals("hazard")) {
                    _hazardSprites.add(spriteData);
                }
            }
        }

        _particles = new Array<ParticleData>();

        for (ParticleData data : DataFactory.Particles.values())
        {
            _particles.add(data);
        }

        _modeText = new UIText("tile mode", 0, 90);
        _mapNameLabel = new UIText("mapName.zmap", 0, 0);
        _mapSize = new UIText("50x50", 0, 30);
        _mouseCoordinate = new UIText("(0,0)", 0, 60);
        _tileSprite = new GameSprite(DataFactory.Sprites.get("groundtiles.png"));
        _tileSprite.SetRenderPosition(0, Resources.UiScreenSize.Y - IsometricMap.TILE_LENGTH*2);
        _tileSprite2 = new GameSprite(DataFactory.Sprites.get("groundtiles2.png"));
        _tileSprite2.SetRenderPosition(0, Resources.UiScreenSize.Y - IsometricMap.TILE_LENGTH*2);
        // get(0) here and below requires at least one doodad, enemy, npc and hazard sprite and at
        // least one particle; an empty libGDX Array throws on get(0).
        _currentDoodadSprite = new GameSprite(_doodadSprites.get(0), 0, Resources.UiScreenSize.Y - 128);
        _currentEnemySprite = new GameSprite(_enemySprites.get(0), 0, Resources.UiScreenSize.Y - 128);
        _currentNpcSprite = new GameSprite(_npcSprites.get(0), 0, Resources.UiScreenSize.Y - 128);
        _currentChestSprite = new GameSprite("chests.png", 0, Resources.UiScreenSize.Y - 128);
        _spawnPointSprite = new GameSprite("malecycle.png", 0, Resources.UiScreenSize.Y - 128);
        _currentCoinSprite = new GameSprite("coin01.png", 0, Resources.UiScreenSize.Y - 128);
        _generatorSprite = new GameSprite("magicdrill.png", 0, Resources.UiScreenSize.Y - 128);
        _currentHazardSprite = new GameSprite("hazardfirejets.png", 0, Resources.UiScreenSize.Y - 128);
        _obstructionSprite = new GameSprite("rockset.png", 0, Resources.UiScreenSize.Y - 128);
        // The obstruction preview is drawn half transparent; SetUISprite restores the 0.5 alpha
        // each time it is selected.
        _obstructionSprite.SetAlpha(0.5f);

        _spawnPointMapObject = new MovingMapObject("malecycle.png");
        _spawnPointMapObject.SetAlpha(0.5f);

        _currentParticleEffect = Resources.GetNewParticleEffect(_particles.get(_currentParticle).key);
        _currentParticleEffect.start();
        // Puts the spawn marker on the current map at the spawn data's initial position.
        IsometricMap.AddMapObject(_spawnPointMapObject, _spawnPointData.x, _spawnPointData.y, false);

        // Starts in tile mode, hiding every preview except the first tile sheet.
        SetUISprite(_tileSprite);

        ResizeSpriteForUI(_spawnPointSprite, DataFactory.GetSprite("malecycle.png"));
        ResizeSpriteForUI(_currentDoodadSprite, _doodadSprites.get(0));
        ResizeSpriteForUI(_currentEnemySprite, _enemySprites.get(0));
        ResizeSpriteForUI(_currentNpcSprite, _npcSprites.get(0));
        ResizeSpriteForUI(_currentHazardSprite, _hazardSprites.get(0));
        ResizeSpriteForUI(_currentChestSprite, DataFactory.GetSprite("chests.png"));
        ResizeSpriteForUI(_generatorSprite, DataFactory.GetSprite("magicdrill.png"));

        AddElement(_mapNameLabel);
        AddElement(_mapSize);
        AddElement(_mouseCoordinate);
        AddElement(_obstructionSprite);
        AddElement(_currentHazardSprite);
        AddElement(_currentDoodadSprite);
        AddElement(_currentEnemySprite);
        AddElement(_currentNpcSprite);
        AddElement(_spawnPointSprite);
        AddElement(_currentChestSprite);
        AddElement(_currentCoinSprite);
        AddElement(_generatorSprite);
        AddElement(_tileSprite);
        AddElement(_tileSprite2);
        AddElement(_modeText);
    }

    /**
     * Scales a preview to 128 pixels high while keeping the sprite's aspect ratio; for example,
     * 64x32 source data gives ratio 2.0 and a 256x128 display. Null data leaves the sprite as it
     * is.
     */
    private static void ResizeSpriteForUI(GameSprite sprite, SpriteData spriteData)
    {
        if (spriteData != null)
        {
            int height = 128;
            float spriteRatio = (float)spriteData.width / (float)spriteData.height;
            int width = (int)(height * spriteRatio);
            sprite.SetDisplayRectangleSize(width, height);
        }
    }

    /**
     * Re-enables the existing instance, or creates one and queues it with the user interface on
     * first use, so only one editor is ever queued by this method.
     */
    public static void ShowEditMapUI()
    {
        if (_instance != null)
        {
            _instance._enabled = true;
        }
        else
        {
            _instance = new UIWindowEditMap();
            UserInterface.QueueItem(_instance);
        }
    }

    public static void HideEditMapUI()
    {
        if (_instance != null) {
            _instance._enabled = false;
        }
    }

    /**
     * Labels and editing input only run while enabled, but the base window update runs every frame
     * regardless.
     */
    public void Update()
    {
        if (_enabled)
        {
            Point touchPoint = IsometricMap.GetTileFromTouchPoint();
            _mouseCoordinate.SetText("(" + touchPoint.X + ", " + touchPoint.Y + ")");
            _size = IsometricMap.GetSize();
            _mapSize.SetText("map size: " + _size[0] + "x" + _size[1]);
            Input();
        }

        super.Update();
    }

    /**
     * Asks in turn for map name, size and default tile. Each dialog opens only from the previous
     * one's confirmation, so cancelling any of them leaves the current map untouched.
     */
    private void NewMap()
    {
        Gdx.input.getTextInput(new Input.TextInputListener()
        {
            public void input(final String mapNameText)
            {
                Gdx.input.getTextInput(new Input.TextInputListener()
                {
                    public void input(String mapSize)
                    {
                        Gdx.input.getTextInput(new Input.TextInputListener()
                        {
                            public void input(String defaultTileString)
                            {
                                int width = 25;
                                int length = 25;
                                int tile = 1;

                                // A default tile that is not an integer keeps tile 1.
                                if (LocalData.IsNumeric(defaultTileString)) {
                                    // Parsing is guarded again because IsNumeric may accept text
                                    // that Integer.parseInt rejects; on failure tile stays 1.
                                    try { tile = Integer.parseInt(defaultTileString); } catch (NumberFormatException e) { }
                                }

                                String loweredMapSize = mapSize.toLowerCase();

                                if (loweredMapSize.contains("x"))
                                {
                                    // For example, "40X30" is lowercased and split into width 40
                                    // and length 30. Input such as "40x", "axb" or "40.5x30" keeps the
                                    // 25x25 default.
                                    String[] ms = loweredMapSize.split("x");
                                    if (ms.length > 1 && LocalData.IsNumeric(ms[0]) && LocalData.IsNumeric(ms[1]))
                                    {
                                        try
                                        {
                                            width = Integer.parseInt(ms[0]);
                                            length = Integer.parseInt(ms[1]);
                                        }
                                        catch (NumberFormatException e)
                                        {
                                            width = 25;
                                            length = 25;
                                        }
                                    }
                                }

                                // The map is rebuilt only after all three answers arrive.
                                IsometricMap.TryClearMap(width, length, 1, tile);
                                _mapName = mapNameText;
                                _mapNameLabel.SetText(_mapName);
                                _size[0] = width;
                                _size[1] = length;
                                // A new map resets the spawn to tile 0,0 facing direction 0 and
                                // puts the marker back on the map.
                                _spawnPointData.x = 0;
                                _spawnPointData.y = 0;
                                _spawnPointData.direction = 0;
                                _spawnPointMapObject.SetDirection(0);
                                IsometricMap.AddMapObject(_spawnPointMapObject, _spawnPointData.x, _spawnPointData.y, false);
                            }

                            @Override
                            public void canceled() {}
                        }, "Default Tile", "1", "1");
                    }

                    @Override
                    public void canceled() {}
                }, "New Map Size", "25x25", "25x25");
            }

            @Override
            public void canceled() {}
        }, "New Map Name", "", "newMap.zmap");
    }

    /**
     * Writes the map under the current name, which comes from the last New or Load. The spawn
     * marker is then added to the map again at the spawn position.
     */
    private void SaveCurrentMap()
    {
        LocalData.SaveMap(_mapName);
        IsometricMap.AddMapObject(_spawnPointMapObject, _spawnPointData.x, _spawnPointData.y, false);
    }

    /**
     * Pauses the game while the name dialog is open. Both the confirm path (through LoadEditorMap)
     * and cancel lift the pause.
     */
    private void LoadMap()
    {
        GameManager.SetGamePaused(true);
        Gdx.input.getTextInput(new Input.TextInputListener()
        {
            public void input(String mapName)
            {
                LoadEditorMap(mapName);
            }

            @Override
            public void canceled()
            {
                GameManager.SetGamePaused(false);
            }
        }, "Load Map", "Load a map", "");
    }

    /**
     * Loads a map by name into the editor. With no instance, or when IsometricMap.LoadMap returns
     * false, nothing changes except that the pause is lifted.
     */
    public static void LoadEditorMap(String mapName)
    {
        if (_instance != null)
        {
            if (IsometricMap.LoadMap(mapName))
            {
                _instance._mapName = mapName;
                _instance._mapNameLabel.SetText(mapName);
                // The field now refers to whatever AdventureMap returns, so later spawn edits act
                // on that data.
                _instance._spawnPointData = AdventureMap.GetSpawnPointData();
                // The marker is put back on the loaded map at the loaded spawn tile, with the
                // loaded facing.
                IsometricMap.AddMapObject(_instance._spawnPointMapObject, _instance._spawnPointData.x, _instance._spawnPointData.y, false);
                _instance._spawnPointMapObject.SetDirection(_instance._spawnPointData.direction);
                IsometricMap.UseBgColor();
            }
        }
        GameManager.SetGamePaused(false);
    }

    /**
     * Runs every frame on which no global key was pressed. It reapplies the label and preview for
     * the current mode each time, not only when the mode changes.
     */
    private void ChangeMode()
    {
        // Only the previews whose objects take a mirror flag are flipped; tile, coin, obstruction
        // and spawn previews are not.
        if (Gdx.input.isKeyJustPressed(Keys.M))
        {
            _mirrored = !_mirrored;
            _currentDoodadSprite.SetFlipHorizontal(_mirrored);
            _currentEnemySprite.SetFlipHorizontal(_mirrored);
            _currentNpcSprite.SetFlipHorizontal(_mirrored);
            _currentChestSprite.SetFlipHorizontal(_mirrored);
            _currentHazardSprite.SetFlipHorizontal(_mirrored);
            _generatorSprite.SetFlipHorizontal(_mirrored);
        }

        // TAB steps forward and Shift+TAB back, wrapping both ways: mode 11 forward gives 0, and
        // mode 0 back gives 11.
        if (Gdx.input.isKeyJustPressed(Keys.TAB))
        {
            if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
            {
                _mode --;
                if (_mode < 0) {
                    _mode = 11;
                }
            }
            else
            {
                _mode = (_mode + 1) % 12;
            }
        }

        if (_mode == TILE)
        {
            _modeText.SetText("tile mode");
            SetUISprite(_tileSprite);
        }
        else if (_mode == NPC)
        {
            _modeText.SetText("npc mode");
            SetUISprite(_currentNpcSprite);
        }
        else if (_mode == DOODAD)
        {
            _modeText.SetText(_blockMode ? "doodad mode" : "aux doodad mode");
            SetUISprite(_currentDoodadSprite);
        }
        else if (_mode == PARTICLE)
        {
            _modeText.SetText("Particle Mode");
            // Particle mode hides every preview; RenderParticle draws the particle effect there
            // instead.
            SetUISprite(null);
        }
        else if (_mode == ENEMY)
        {
            _modeText.SetText("enemy mode");
            SetUISprite(_currentEnemySprite);
        }
        else if (_mode == SPAWNPOINT)
        {
            _modeText.SetText("spawn point mode");
            // Spawn and map-link modes share one preview sprite, so the map-link tint is reset to
            // white here.
            _spawnPointSprite.SetColor(new Color(Color.WHITE));
            _spawnPointSprite.SetAlpha(0.5f);
            SetUISprite(_spawnPointSprite);
        }
        else if (_mode == MAPLINK)
        {
            _modeText.SetText("map-link mode: type: " + _mapLinkType);
            SetUISprite(_spawnPointSprite);
            // Called after SetUISprite so the tint for the link type is applied after the alpha is
            // reset.
            SetMapLinkTypeColor();
        }
        else if (_mode == TREASURE)
        {
            _modeText.SetText("treasure mode");
            SetUISprite(_currentChestSprite);
        }
        else if (_mode == COIN)
        {
            _modeText.SetText("coin mode");
            SetUISprite(_currentCoinSprite);
        }
        else if (_mode == OBS)
        {
            _modeText.SetText("obs mode");
            SetUISprite(_obstructionSprite);
        }
        else if (_mode == GENERATOR)
        {
            _modeText.SetText("generator mode");
            SetUISprite(_generatorSprite);
        }
        else if (_mode == HAZARD)
        {
            _modeText.SetText("hazard mode");
            SetUISprite(_currentHazardSprite);
        }
    }

    /**
     * Tints the shared marker preview by link type: type 0 green, type 1 red, type 2 blue. It does
     * nothing outside map-link mode.
     */
    private void SetMapLinkTypeColor()
    {
        if (_mode == MAPLINK)
        {
            Color color = new Color();
            color.a = 1;
            if (_mapLinkType == 0)
            {
                color.r = 0;
                color.g = 1;
                color.b = 0;
            }
            else if (_mapLinkType == 1)
            {
                color.r = 1;
                color.g = 0;
                color.b = 0;
            }
            else if (_mapLinkType == 2)
            {
                color.r = 0;
                color.g = 0;
                color.b = 1;
            }

            _spawnPointSprite.SetColor(color);
        }
    }

    /**
     * Hides all eleven previews by zeroing their alpha, then shows the target at full alpha. A
     * null target leaves all of them hidden.
     */
    private void SetUISprite(GameSprite targetSprite)
    {
        _currentCoinSprite.SetAlpha(0);
        _generatorSprite.SetAlpha(0);
        _currentNpcSprite.SetAlpha(0);
        _currentDoodadSprite.SetAlpha(0);
        _currentEnemySprite.SetAlpha(0);
        _spawnPointSprite.SetAlpha(0);
        _tileSprite.SetAlpha(0);
        // The second tile sheet is always hidden here; TileMode shows it again each frame for tile
        // indexes 63 and up.
        _tileSprite2.SetAlpha(0);
        _currentChestSprite.SetAlpha(0);
        _obstructionSprite.SetAlpha(0);
        _currentHazardSprite.SetAlpha(0);

        if (targetSprite != null)
        {
            targetSprite.SetAlpha(1);
        }

        // The obstruction preview is shown half transparent rather than solid.
        if (_obstructionSprite == targetSprite) {
            _obstructionSprite.SetAlpha(0.5f);
        }
    }

    /**
     * The else-if chain handles at most one global key per frame, and mode switching or mirroring
     * is skipped on that frame. The current mode's handler still runs every frame.
     */
    private void Input()
    {
        if (Gdx.input.isKeyJustPressed(Keys.NUM_3))
        {
            SaveCurrentMap();
        }
        else if (Gdx.input.isKeyJustPressed(Keys.NUM_1))
        {
            NewMap();
        }
        else if (Gdx.input.isKeyJustPressed(Keys.NUM_2))
        {
            LoadMap();
        }
        else if (Gdx.input.isKeyJustPressed(Keys.B))
        {
            SetBattleMapFileName();
        }
        else if (Gdx.input.isKeyJustPressed(Keys.N))
        {
            SetBGColor();
        }
        else
        {
            ChangeMode();
        }

        UpdateCurrentMode();
    }

    private void SetBattleMapFileName()
    {
        Gdx.input.getTextInput(new Input.TextInputListener()
        {
            public void input(String battleMapFileName)
            {
                AdventureMap.SetBattleMapFileName(battleMapFileName);
            }

            @Override
            public void canceled() {}
        }, "Set Battle Map File Name", "Battle Map File Name", "battlemap01.zmap");
    }

    /**
     * Expects at least three comma-separated numbers for red, green and blue; for example,
     * "0.2,0.4,0.6" gives r 0.2, g 0.4, b 0.6. A fourth value is ignored. Input that fails the
     * check sets the background to 0,0,0.
     */
    private void SetBGColor()
    {
        Gdx.input.getTextInput(new Input.TextInputListener()
        {
            public void input(String bgColor)
            {
                float r = 0;
                float g = 0;
                float b = 0;
                String[] ms = bgColor.split(",");
                if (ms.length > 2 && LocalData.IsNumeric(ms[0]) && LocalData.IsNumeric(ms[1]) && LocalData.IsNumeric(ms[2]))
                {
                    r = Float.parseFloat(ms[0]);
                    g = Float.parseFloat(ms[1]);
                    b = Float.parseFloat(ms[2]);
                }

                IsometricMap.SetBgColor(r, g, b);
            }

            @Override
            public void canceled() {}
        }, "Set BG Color", "", "0.0f, 0.0f, 0.0f, 1.0f");
    }

    /**
     * Runs the handler for the current mode; an id outside 0 to 11 runs none.
     */
    private void UpdateCurrentMode()
    {
        if (_mode == TILE) {
            TileMode();
        } else if (_mode == DOODAD) {
            DoodadMode();
        } else if (_mode == ENEMY) {
            EnemyMode();
        } else if (_mode == PARTICLE) {
            ParticleMode();
        } else if (_mode == NPC) {
            NpcMode();
        } else if (_mode == SPAWNPOINT) {
            SpawnPointMode();
        } else if (_mode == MAPLINK) {
            MapLinkMode();
        } else if (_mode == TREASURE) {
            TreasureMode();
        } else if (_mode == COIN) {
            CoinMode();
        } else if (_mode == OBS) {
            ObstructionMode();
        } else if (_mode == GENERATOR) {
            GeneratorMode();
        } else if (_mode == HAZARD) {
            HazardMode();
        }
    }

    /**
     * Uses isTouched rather than justTouched, so holding a button places or removes obstructions
     * on every frame, painting across tiles as the mouse moves.
     */
    private void ObstructionMode()
    {
        if (Gdx.input.isTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                AdventureMap.PlaceObstruction();
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedObstruction();
            }
        }
    }

    /**
     * Cycles six chest types, each using every second frame of the chest sheet. For example, chest
     * 3 shows and places frame 6, and Z from chest 0 wraps to chest 5.
     */
    private void TreasureMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            _currentChest = _currentChest <= 0 ? 5 : _currentChest - 1;
            _currentChestSprite.SetAnimation(new int[] { _currentChest * 2 });
            ResizeSpriteForUI(_currentChestSprite, DataFactory.GetSprite("chests.png"));
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            _currentChest = (_currentChest + 1) % 6;
            _currentChestSprite.SetAnimation(new int[] { _currentChest * 2 });
            ResizeSpriteForUI(_currentChestSprite, DataFactory.GetSprite("chests.png"));
        }

        // justTouched limits this to one chest per click.
        if (Gdx.input.justTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                AdventureMap.PlaceChest(_currentChest*2, _mirrored);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedChest();
            }
        }
    }

    /**
     * Held buttons paint or erase coins every frame, as in obstruction mode.
     */
    private void CoinMode()
    {
        if (Gdx.input.isTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                AdventureMap.PlaceCoin();
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedCoin();
            }
        }
    }

    /**
     * Held buttons place or remove generators every frame, carrying the mirror flag.
     */
    private void GeneratorMode()
    {
        if (Gdx.input.isTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                AdventureMap.PlaceGenerator(_mirrored);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedGenerator();
            }
        }
    }

    /**
     * Z and X step through the hazard palette with wraparound. Each step resets the preview to
     * frame 0, reloads it from the new sprite data and rescales it.
     */
    private void HazardMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            _hazardFrame = 0;
            _currentHazard = _currentHazard <= 0 ? _hazardSprites.size - 1 : _currentHazard - 1;
            _currentHazardSprite.SetAnimation(new int[] { _hazardFrame });
            _currentHazardSprite.Populate(_hazardSprites.get(_currentHazard));
            ResizeSpriteForUI(_currentHazardSprite, _hazardSprites.get(_currentHazard));
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            _hazardFrame = 0;
            _currentHazard = (_currentHazard + 1) % _hazardSprites.size;
            _currentHazardSprite.SetAnimation(new int[] { _hazardFrame });
            _currentHazardSprite.Populate(_hazardSprites.get(_currentHazard));
            ResizeSpriteForUI(_currentHazardSprite, _hazardSprites.get(_currentHazard));
        }

        if (Gdx.input.isTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                // Places the selected hazard's sprite reference, not the index; held buttons place
                // or remove every frame.
                AdventureMap.PlaceHazard(_hazardSprites.get(_currentHazard).sprite, _mirrored);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedHazard();
            }
        }
    }

    /**
     * Z/X pick the doodad sprite, C/V step its frame, and O toggles block mode. Held left and
     * right buttons place or remove doodads every frame.
     */
    private void DoodadMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            // Changing sprite resets the frame, so a frame index is never carried over to a sheet
            // with fewer frames.
            _doodadFrame = 0;
            _currentDoodad = _currentDoodad <= 0 ? _doodadSprites.size - 1 : _currentDoodad - 1;
            _currentDoodadSprite.SetAnimation(new int[] { _doodadFrame });
            _currentDoodadSprite.Populate(_doodadSprites.get(_currentDoodad));
            ResizeSpriteForUI(_currentDoodadSprite, _doodadSprites.get(_currentDoodad));
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            _doodadFrame = 0;
            _currentDoodad = (_currentDoodad + 1) % _doodadSprites.size;
            _currentDoodadSprite.SetAnimation(new int[] { _doodadFrame });
            _currentDoodadSprite.Populate(_doodadSprites.get(_currentDoodad));
            ResizeSpriteForUI(_currentDoodadSprite, _doodadSprites.get(_currentDoodad));
        }

        if (Gdx.input.isKeyJustPressed(Keys.O))
        {
            _blockMode = !_blockMode;
            // The label also changes here so it is right on this frame; ChangeMode sets the same
            // text on later frames.
            _modeText.SetText(_blockMode ? "doodad mode" : "aux doodad mode");
        }

        if (Gdx.input.isKeyJustPressed(Keys.C))
        {
            // C steps back a frame. Below 0 it wraps to the last usable frame: with 2 rows of 4
            // frames and framecap 6, it goes to 7 and is then capped to 5. With one row of 4
            // frames, it goes to 3.
            _doodadFrame--;

            if (_doodadFrame < 0)
            {
                int rows = _currentDoodadSprite.GetSpriteData().rows;
                if (rows > 1)
                {
                    int frameCap = _currentDoodadSprite.GetSpriteData().framecap;
                    _doodadFrame = (_currentDoodadSprite.GetFramesPerRow() * rows) - 1;
                    if (frameCap > 0 && _doodadFrame >= frameCap)
                    {
                        _doodadFrame = frameCap - 1;
                    }
                }
                else
                {
                    _doodadFrame = _currentDoodadSprite.GetFramesPerRow() - 1;
                }
            }

            _currentDoodadSprite.SetAnimation(new int[] { _doodadFrame });
        }

        if (Gdx.input.isKeyJustPressed(Keys.V))
        {
            // V steps forward with wraparound: with 2 rows of 4 and framecap 6, frame 5 becomes 6
            // % 8 = 6, then 6 % 6 = 0. With one row of 4, frame 3 becomes 0. A framecap of 0 or
            // less means no cap.
            _doodadFrame++;

            int frameCap = _currentDoodadSprite.GetSpriteData().framecap;
            int rows = _currentDoodadSprite.GetSpriteData().rows;

            if (rows > 1)
            {
                _doodadFrame = _doodadFrame % (_currentDoodadSprite.GetFramesPerRow() * rows);
                if (frameCap > 0)
                {
                    _doodadFrame = _doodadFrame % frameCap;
                }
            }
            else
            {
                _doodadFrame = _doodadFrame % _currentDoodadSprite.GetFramesPerRow();
            }

            _currentDoodadSprite.SetAnimation(new int[] { _doodadFrame });
        }

        if (Gdx.input.isTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                // The placed doodad uses the sprite reference, the current frame, the mirror flag
                // and block mode.
                AdventureMap.PlaceDoodad(_doodadSprites.get(_currentDoodad).sprite, _doodadFrame , _mirrored, _blockMode);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedDoodad(_blockMode);
            }
        }
    }

    /**
     * Z and X swap the preview particle effect with wraparound. The old effect is disposed before
     * its replacement is created and started, so only one preview effect is held.
     */
    private void ParticleMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            if (_currentParticleEffect != null) {
                _currentParticleEffect.dispose();
            }

            _currentParticle = _currentParticle <= 0 ? _particles.size - 1 : _currentParticle - 1;
            _currentParticleEffect = Resources.GetNewParticleEffect(_particles.get(_currentParticle).key);
            _currentParticleEffect.start();
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            if (_currentParticleEffect != null) {
                _currentParticleEffect.dispose();
            }

            _currentParticle = (_currentParticle + 1) % _particles.size;
            _currentParticleEffect = Resources.GetNewParticleEffect(_particles.get(_currentParticle).key);
            _currentParticleEffect.start();
        }

        // One particle emitter is placed per click, identified by its particle key.
        if (Gdx.input.justTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                AdventureMap.PlaceParticle(_particles.get(_currentParticle).key);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedParticle();
            }
        }
    }

    /**
     * Z and X cycle the NPC palette with wraparound. After repopulating and rescaling, the preview
     * is placed back at the corner.
     */
    private void NpcMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            _currentNpc = _currentNpc <= 0 ? _npcSprites.size - 1 : _currentNpc - 1;
            _currentNpcSprite.Populate(_npcSprites.get(_currentNpc));
            ResizeSpriteForUI(_currentNpcSprite, _npcSprites.get(_currentNpc));
            _currentNpcSprite.SetRenderPosition(0, Resources.UiScreenSize.Y - 128);
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            _currentNpc = (_currentNpc + 1) % _npcSprites.size;
            _currentNpcSprite.Populate(_npcSprites.get(_currentNpc));
            ResizeSpriteForUI(_currentNpcSprite, _npcSprites.get(_currentNpc));
            _currentNpcSprite.SetRenderPosition(0, Resources.UiScreenSize.Y - 128);
        }

        if (Gdx.input.justTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                // The NPC is placed only when the behaviour label dialog is confirmed, and
                // _currentNpc is read at that moment, not at click time. Cancelling places
                // nothing.
                Gdx.input.getTextInput(new Input.TextInputListener()
                {
                    public void input(String npcDataLabel)
                    {
                        AdventureMap.PlaceNpc(_npcSprites.get(_currentNpc).sprite, npcDataLabel, _mirrored);
                    }

                    @Override
                    public void canceled() {}
                }, "Npc Behavior Label", "", "");
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedNpc();
            }
        }
    }

    /**
     * Left click moves the spawn data and marker to the clicked tile. Right click turns the facing
     * through 0 to 3, so direction 3 becomes 0.
     */
    private void SpawnPointMode()
    {
        if (Gdx.input.justTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                Point spawnPoint = IsometricMap.GetTileFromTouchPoint();
                _spawnPointData.x = spawnPoint.X;
                _spawnPointData.y = spawnPoint.Y;
                _spawnPointMapObject.SetOnLocation(_spawnPointData.x, _spawnPointData.y);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                _spawnPointData.direction = (_spawnPointData.direction + 1) % 4;
                _spawnPointMapObject.SetDirection(_spawnPointData.direction);
            }
        }
    }

    /**
     * Type 2 links are added with target 0,0,0 and no map name. The other types need at least
     * three comma-separated values, and spaces are stripped first, so " 4, 7 ,2" gives x 4, y 7,
     * direction 2. Fewer values place nothing. A part that is not an integer places nothing.
     */
    private void PlaceMapLink(Point touchPoint, String mapName, String coordinates)
    {
        int x = 0;
        int y = 0;
        int d = 0;

        if (_mapLinkType == 2) // type 2 needs no target coordinates
        {
            AdventureMap.AddMapLinkObject(new MapSwitchMapObject(mapName, x, y, d, _mapLinkType), touchPoint.X, touchPoint.Y);
        }
        else
        {
            // The coordinate text comes from the second map-link dialog, whose default is "0,1,2".
            String[] coordinatesSplit = coordinates.replaceAll(" ", "").split(",");
            if (coordinatesSplit.length > 2)
            {
                try
                {
                    x = Integer.parseInt(coordinatesSplit[0]);
                    y = Integer.parseInt(coordinatesSplit[1]);
                    d = Integer.parseInt(coordinatesSplit[2]);
                }
                catch (NumberFormatException e)
                {
                    return;
                }
                AdventureMap.AddMapLinkObject(new MapSwitchMapObject(mapName, x, y, d, _mapLinkType), touchPoint.X, touchPoint.Y);
            }
        }
    }

    /**
     * Z and X both step the link type forward, 0 to 1 to 2 to 0, and the label, preview and tint
     * are refreshed at once.
     */
    private void MapLinkMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z) || Gdx.input.isKeyJustPressed(Keys.X))
        {
            _mapLinkType = (_mapLinkType + 1) % 3;
            _modeText.SetText("map-link mode: type: " + _mapLinkType);
            SetUISprite(_spawnPointSprite);
            SetMapLinkTypeColor();
        }

        if (Gdx.input.justTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                // The tile is captured before the dialogs open, so the link lands on the clicked
                // tile even if the mouse moves before the dialogs are confirmed.
                final Point touchPoint = IsometricMap.GetTileFromTouchPoint();

                if (_mapLinkType == 2) // type 2 needs no target map or coordinates
                {
                    PlaceMapLink(touchPoint, "", "");
                }
                else
                {
                    Gdx.input.getTextInput(new Input.TextInputListener()
                    {
                        public void input(final String mapName)
                        {
                            Gdx.input.getTextInput(new Input.TextInputListener()
                            {
                                public void input(String coordinates)
                                {
                                    PlaceMapLink(touchPoint, mapName, coordinates);
                                }

                                @Override
                                public void canceled() {}
                            }, "Target Coordinates (X, Y, Direction)", "", "0,1,2");
                        }

                        @Override
                        public void canceled() {}
                    }, "Map To Link", "", "targetMap.zmap");
                }
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedMapLink();
            }
        }
    }

    /**
     * Works like NpcMode, except the dialog asks for a battle group id and the selected enemy
     * sprite is read when the dialog returns.
     */
    private void EnemyMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            _currentEnemy = _currentEnemy <= 0 ? _enemySprites.size - 1 : _currentEnemy - 1;
            _currentEnemySprite.Populate(_enemySprites.get(_currentEnemy));
            ResizeSpriteForUI(_currentEnemySprite, _enemySprites.get(_currentEnemy));
            _currentEnemySprite.SetRenderPosition(0, Resources.UiScreenSize.Y - 128);
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            _currentEnemy = (_currentEnemy + 1) % _enemySprites.size;
            _currentEnemySprite.Populate(_enemySprites.get(_currentEnemy));
            ResizeSpriteForUI(_currentEnemySprite, _enemySprites.get(_currentEnemy));
            _currentEnemySprite.SetRenderPosition(0, Resources.UiScreenSize.Y - 128);
        }

        if (Gdx.input.justTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                Gdx.input.getTextInput(new Input.TextInputListener()
                {
                    public void input(String battleGroupId)
                    {
                        AdventureMap.PlaceEnemy(_enemySprites.get(_currentEnemy).sprite, battleGroupId, _mirrored);
                    }

                    @Override
                    public void canceled() {}
                }, "Set Battle Group Id", "", "");
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                AdventureMap.RemoveTouchedEnemy();
            }
        }
    }

    /**
     * Z lowers the tile index but stops at 0. X raises it with no upper limit here. After each
     * change the sheet frame is set and the sprite is updated and animated, so the preview
     * switches on the same frame.
     */
    private void TileMode()
    {
        if (Gdx.input.isKeyJustPressed(Keys.Z))
        {
            _currentTile = Math.max(0, _currentTile - 1);
            _tileSprite.SetAnimation(new int[] { _currentTile });
            _tileSprite.Update();
            _tileSprite.Animate();
        }
        else if (Gdx.input.isKeyJustPressed(Keys.X))
        {
            _currentTile = Math.max(0, _currentTile + 1);
            _tileSprite.SetAnimation(new int[] { _currentTile });
            _tileSprite.Update();
            _tileSprite.Animate();
        }

        // tiles from 63 on are shown from the second tile sheet
        if (_currentTile >= 63)
        {
            _tileSprite2.SetAnimation(new int[] { _currentTile - 63 });
            _tileSprite2.SetAlpha(1);
            _tileSprite.SetAlpha(0);
        }

        if (Gdx.input.isTouched())
        {
            if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            {
                // Held buttons paint tiles every frame. Right click passes -1 instead of a tile
                // index.
                IsometricMap.PlaceTile(_currentTile);
            }
            else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT))
            {
                IsometricMap.PlaceTile(-1);
            }
        }
    }

    /**
     * Disposes the preview particle effect, if one is still held, when the object is finalized.
     */
    protected void finalize()
    {
        if (_currentParticleEffect != null)
        {
            _currentParticleEffect.dispose();
            _currentParticleEffect = null;
        }
    }

    /**
     * Draws nothing while disabled. When enabled, the particle preview is drawn after the window's
     * own elements.
     */
    public void Render()
    {
        if (_enabled)
        {
            super.Render();
            RenderParticle();
        }
    }

    /**
     * Only in particle mode. The effect is drawn at a fixed spot near the top-left, advanced by
     * the frame's delta time, and restarted once complete, so the preview loops.
     */
    private void RenderParticle()
    {
        if (_currentParticleEffect != null && _mode == PARTICLE)
        {
            _currentParticleEffect.setPosition(100, Resources.UiScreenSize.Y - 50);
            _currentParticleEffect.update(GameManager.GetDeltaTime());
            _currentParticleEffect.draw(Resources.UiBatch);
            if (_currentParticleEffect.isComplete()) {
                _currentParticleEffect.start();
            }
        }
    }
}
