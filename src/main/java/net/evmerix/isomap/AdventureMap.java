/*
 * Runs the isometric exploration map: it loads map data into per-kind object lists, spawns the
 * player and a companion, turns touches into pathfinding, and runs fade transitions into battles,
 * other maps or the world map. The inherited static _instance lets UI and scripts call static
 * helpers that cast it to AdventureMap. Each object sits both in the inherited _mapObjects list
 * and in one per-kind list. Serialize writes the per-kind lists back out, and LoadData rebuilds
 * them. A transition first sets _transitioning; TransitionUpdate then waits for the fade before it
 * calls StartBattle, SwitchMap or the world-map switch. On desktop, pressing E enters an edit mode
 * where the static Place and Remove helpers edit the touched tile.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import net.evmerix.base.GameGestureHandler;
import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.battle.BattleMap;
import net.evmerix.data.BattleGroupData;
import net.evmerix.data.DataFactory;
import net.evmerix.data.IsoMapData;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.MonsterStatsData;
import net.evmerix.data.NpcData;
import net.evmerix.data.SettingsData;
import net.evmerix.data.SpriteData;
import net.evmerix.isomapobject.AdGhostMapObject;
import net.evmerix.isomapobject.CoinMapObject;
import net.evmerix.isomapobject.CompanionMapObject;
import net.evmerix.isomapobject.CustomPlayerMapObject;
import net.evmerix.isomapobject.GeneratorMapObject;
import net.evmerix.isomapobject.HazardMapObject;
import net.evmerix.isomapobject.HostileMapObject;
import net.evmerix.isomapobject.ItemContainerMapObject;
import net.evmerix.isomapobject.MapObject;
import net.evmerix.isomapobject.MapSwitchMapObject;
import net.evmerix.isomapobject.MovingMapObject;
import net.evmerix.isomapobject.NpcMapObject;
import net.evmerix.isomapobject.ParticleMapObject;
import net.evmerix.parse.MonsterDataService;
import net.evmerix.parse.NpcDataService;
import net.evmerix.parse.Parse;
import net.evmerix.parse.SettingsService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowCurrency;
import net.evmerix.ui.window.UIWindowEditMap;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowHelpButton;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowTransition;
import net.evmerix.ui.window.UIWindowUtilityBelt;

/**
 * Extends IsometricMap with the player, NPCs, enemies, pickups and editor tools. Most static
 * helpers act on whatever instance was constructed last.
 */
public class AdventureMap extends IsometricMap
{	
	/**
	 * Set by AddPlayer, carried across map loads by SwitchMap, and set to null by LoadData and
	 * StartEditMode.
	 */
	protected CustomPlayerMapObject _playerControlledObject;
	/**
	 * Battle group and level set by InitiateBattle. StartBattle uses them only when no enemy was
	 * touched, then resets them to "" and 0.
	 */
	private String _queuedBattleGroupId;
	private int _queuedLevel;
	/**
	 * Tells TransitionUpdate that the running fade leads into a battle rather than a map or
	 * world-map switch.
	 */
	private boolean _startingBattle;
	/**
	 * Non-null from the first enemy touch until StartBattle, so later touches during the fade are
	 * ignored.
	 */
	private HostileMapObject _currentlyTouchedEnemy;
	/**
	 * Per-kind lists. Each entry is also held in _mapObjects, so removals must update both (see
	 * RemoveMapObject).
	 */
	protected Array<MapObject> _doodads;
	protected Array<MapObject> _chest;
	protected Array<MapObject> _enemies;
	protected Array<MapObject> _coins;
	protected Array<MapObject> _hazards;
	protected Array<MapObject> _mapLinks;
	protected Array<MapObject> _generators;
	protected Array<MapObject> _obstructions;
	/**
	 * Where AddPlayer puts the player. It starts at (1,1) facing 0, and ClearMap resets it to
	 * (0,0). LoadData copies into this object rather than replacing it.
	 */
	protected MapObjectData _spawnPoint;
	protected String _battleMapFileName;
	/**
	 * Doodads placed with block set to false, kept apart so Serialize can write them to
	 * auxDoodadData.
	 */
	protected Array<MapObject> _auxDoodads;
	/**
	 * Turned on only by EditMode, and nothing in this class turns it off again.
	 */
	private boolean _editMode;
	/**
	 * Static node name used as the key for coin spawn checks. It is shared across instances.
	 */
	public static String _mapNodeName;
	public static void SetMapNodeName(String nodeName) { _mapNodeName = nodeName; }
	protected Array<MapObject> _npcs;
	protected CompanionMapObject _companionObject;
	/**
	 * Switch target recorded by StartToMapSwitch and read by SwitchMap after the fade.
	 */
	private int _switchDirection;
	private Point _switchTargetPosition;
	/**
	 * Marker drawn on the last node of the player's path. It pulses on each new touch and is
	 * advanced in UpdateMapObjects.
	 */
	private InterpolatingGameSprite _touchSprite;
	/**
	 * Glyph drawn on every path node except the last.
	 */
	private GameSprite _touchSpritePath;
	/**
	 * An empty name makes TransitionUpdate go to the world map instead of loading another map.
	 */
	private String _switchTargetMapName;
	/**
	 * When false, touch control and camera following stop, but the player object stays on the map.
	 */
	private boolean _playerEnabled = true;
	/**
	 * Level handed to chests and enemies as they are created.
	 */
	private int _mapLevel;
	/**
	 * Set by ProgressIdSubmitted and consumed by the next UpdateMapObject call.
	 */
	private boolean _refreshNpcs;
	
	public AdventureMap()
	{
		super(12, 12, 1);
		_usePathFinder = true;
		// Registers this map as the target of the static helpers. The helpers cast _instance to
		// AdventureMap, several of them without checking its type.
		_instance = this;
		_switchTargetMapName = "";
		_battleMapFileName = "battlemap01.zmap";
		_switchTargetPosition = new Point();
		SetupPathSprites();
		_chest = new Array<MapObject>();
		_mapLinks = new Array<MapObject>();
		_npcs = new Array<MapObject>();
		_doodads = new Array<MapObject>();
		_enemies = new Array<MapObject>();
		_coins = new Array<MapObject>();
		_hazards = new Array<MapObject>();
		_generators = new Array<MapObject>();
		_obstructions = new Array<MapObject>();
		_auxDoodads = new Array<MapObject>();
		// The default spawn point is tile (1,1), facing direction 0.
		_spawnPoint = new MapObjectData();
		_spawnPoint.x = 1;
		_spawnPoint.y = 1;
		_spawnPoint.direction = 0;
		_mapLevel = 1;
	}

	/**
	 * Sets only the field, so only chests and enemies created afterwards get this level.
	 * SetAdventureMapLevel also pushes the level to existing objects.
	 */
	public void SetMapLevel(int level) { _mapLevel = level; }
	
	@Override
	public void UserOutfitUpdated()
	{
		// The player may be absent, for example before PlayerEnterMap or in edit mode.
		if (_playerControlledObject != null)
		{
			_playerControlledObject.SetOutfit(LocalData.Outfit);
		}
	}
	
	@Override
	protected void TouchedHostileMapObject(HostileMapObject hostileObject)
	{
		// The first enemy touch wins. It stops the player and flags a battle transition, and
		// TransitionUpdate calls StartBattle once the fade is done.
		if (_currentlyTouchedEnemy == null)
		{
			_playerControlledObject.Stop();
			_currentlyTouchedEnemy = hostileObject;
			_transitioning = true;
			_startingBattle = true;
			Resources.PlaySound("battlestart.snd");
		}
	}
	
	/**
	 * Starts a battle from a battle group id, with no enemy object on the map. It does nothing if
	 * _instance is some other kind of map.
	 */
	public static void InitiateStagedBattle(int level, String battleGroupId)
	{
		if (_instance instanceof AdventureMap)
			((AdventureMap)_instance).InitiateBattle(level, battleGroupId);
	}
	
	/**
	 * Turns the player toward tile (x, y). It uses _playerControlledObject without a null check.
	 */
	public static void SetPlayerFace(int x, int y)
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			((AdventureMap)_instance)._playerControlledObject.FaceCoordinate(x, y);
		}
	}
	
	public static void SetPlayerEmotion(int type)
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			// 0 is happy, 1 is surprise and 2 is mad. Any other value changes nothing.
			if (type == 0)
				((AdventureMap)_instance)._playerControlledObject.SetEmotionHappy();
			else if (type == 1)
				((AdventureMap)_instance)._playerControlledObject.SetEmotionSurprise();
			else if (type == 2)
				((AdventureMap)_instance)._playerControlledObject.SetEmotionMad();
		}
	}
	
	/**
	 * Same transition setup as touching an enemy, but _currentlyTouchedEnemy stays null, so
	 * StartBattle takes the queued group branch.
	 */
	private void InitiateBattle(int level, String battleGroupId)
	{
		_playerControlledObject.Stop();
		_transitioning = true;
		_startingBattle = true;
		Resources.PlaySound("battlestart.snd");
		_queuedBattleGroupId = battleGroupId;
		_queuedLevel = level;
	}
	
	@Override
	public boolean ServicesAreReady()
	{
		// Each call starts at most one request, in a fixed order: NPC data, monster stats, battle
		// groups, user info. It returns true only once all four flags are set, so getting ready
		// takes repeated calls.
		boolean isReady = false;
		if (!Parse.NpcDataReceived)
			NpcDataService.GetNpcData();
		else if (!MonsterStatsData.Populated)
			MonsterDataService.GetMonsterData();
		else if (!BattleGroupData.Populated)
			MonsterDataService.GetBattleGroups();
		else if (!Parse.ReceivedUserInfo)
			UserInfoService.GetMyUserInfo();
		else
			isReady = true;
		return isReady;
	}
	
	@Override
	public IsoMapData Serialize()
	{
		// The base class fills in the tile data. This override appends each per-kind list to its
		// own field, and _particles is inherited.
		IsoMapData dat = super.Serialize();
		dat.battleMapFileName = _battleMapFileName;
		for (MapObject m : _doodads)
		{
			dat.doodadData.add(m.Serialize());
		}
		for (MapObject m : _auxDoodads)
		{
			dat.auxDoodadData.add(m.Serialize());
		}
		for (MapObject m : _particles)
		{
			dat.particleData.add(m.Serialize());
		}
		for (MapObject m : _enemies)
		{
			dat.enemyData.add(m.Serialize());
		}
		for (MapObject m : _npcs)
		{
			dat.npcData.add(m.Serialize());
		}
		for (MapObject m : _mapLinks)
		{
			dat.mapLinkData.add(m.Serialize());
		}
		for (MapObject m : _chest)
		{
			dat.chestData.add(m.Serialize());
		}
		for (MapObject m : _coins)
			dat.coinData.add(m.Serialize());
		for (MapObject m : _generators)
			dat.generatorData.add(m.Serialize());
		for (MapObject m : _hazards)
			dat.hazardData.add(m.Serialize());
		for (MapObject m : _obstructions)
			dat.obstructionData.add(m.Serialize());
		// Stores the live _spawnPoint object, so later changes to it also show up in dat.
		dat.defaultSpawnPoint = _spawnPoint;
		return dat;
	}

	@Override
	public void LoadData(IsoMapData dat)
	{
		// When the loaded file name starts with "town", the current generator id count is stored
		// as TownNotification.
		if (_loadedFileName != null && _loadedFileName.startsWith("town"))
		{
			LocalData.TownNotification = LocalData.GeneratorIds.size;
		}
		_refreshNpcs = false;
		// Before the base load, every sprite used by the current objects is collected as a
		// candidate for unloading. Player and companion are skipped so their sprites stay loaded.
		// contains(..., false) compares with equals, so each sprite is listed once.
		_spritesToUnload.clear();
		for (MapObject m : _mapObjects)
		{
			if (!m.equals(_companionObject) && !m.equals(_playerControlledObject) && m.GetSpriteData() != null && !_spritesToUnload.contains(m.GetSpriteData().sprite, false))
				_spritesToUnload.add(m.GetSpriteData().sprite);
		}
		super.LoadData(dat);
		_chest.clear();
		_mapLinks.clear();
		_npcs.clear();
		_enemies.clear();
		_doodads.clear();
		_auxDoodads.clear();
		_hazards.clear();
		_generators.clear();
		_coins.clear();
		// Clearing _mapObjects also drops the player and companion. SwitchMap adds the player back
		// with a new companion, and a fresh load relies on PlayerEnterMap.
		_mapObjects.clear();
		_obstructions.clear();
		// Copied field by field so that anyone holding _spawnPoint, such as GetSpawnPointData
		// callers, sees the new values.
		if (dat.defaultSpawnPoint != null)
		{
			_spawnPoint.x = dat.defaultSpawnPoint.x;
			_spawnPoint.y = dat.defaultSpawnPoint.y;
			_spawnPoint.direction = dat.defaultSpawnPoint.direction;
		}
		// A missing or empty name keeps the previous battle map file.
		if (dat.battleMapFileName != null && dat.battleMapFileName.length() > 0)
			_battleMapFileName = dat.battleMapFileName;
		_playerControlledObject = null;
		// The two doodad lists are read without a null check, so dat must supply them. The other
		// lists may be null.
		for (MapObjectData doodad : dat.doodadData) AddDoodad(doodad);
		for (MapObjectData doodad : dat.auxDoodadData) { AddDoodad(doodad, false); }
		if (dat.enemyData != null)
			for (MapObjectData enemy : dat.enemyData) { AddEnemy(enemy); }
		if (dat.npcData != null)
			for (MapObjectData npc : dat.npcData) { AddNpc(npc); }
		if (dat.particleData != null)
			for (MapObjectData particles : dat.particleData) { AddParticle(particles); }
		// Outside edit mode, NPCs defined for this map file are added on top of those stored in
		// the map data. The editor sees only the stored ones.
		if (!_editMode)
		{
			for (NpcData npc : NpcData.GetNpcsForMap(_loadedFileName))
				AddNpc(npc);
		}
		if (dat.mapLinkData != null)
			for (MapObjectData mapLinkData : dat.mapLinkData)
			{
				// Map links get no animation or path changes. Each holds only its target map,
				// target tile, direction and type.
				MapObject mapLink = new MapSwitchMapObject(mapLinkData.targetName, mapLinkData.targetX, mapLinkData.targetY, mapLinkData.direction, mapLinkData.type);
				mapLink.SetOnLocation(mapLinkData.x, mapLinkData.y);
				_mapObjects.add(mapLink);
				_mapLinks.add(mapLink);
			}
		if (dat.chestData != null)
			for (MapObjectData chestData : dat.chestData) { AddChest(chestData.x, chestData.y, chestData.animation.get(0), chestData.mirrored); }
		if (dat.coinData != null)
			for (MapObjectData coinData : dat.coinData) { AddCoin(coinData.x, coinData.y); }
		if (dat.generatorData != null)
			for (MapObjectData generatorData : dat.generatorData) { AddGenerator(generatorData.x, generatorData.y); }
		if (dat.hazardData != null)
			for (MapObjectData hazardData : dat.hazardData) { AddHazard(hazardData); }
		if (dat.obstructionData != null)
			for (MapObjectData obsData : dat.obstructionData)
			{
				// Only in edit mode on desktop does an obstruction get a visible object. Otherwise
				// it only blocks its path node.
				if (ApplicationComponents.Platform.equals(Platforms.Desktop) && _editMode) 
					AddObstructionObject(obsData);
				else
					PathNodeFinder.SetNodeOccupied(obsData.x, obsData.y, true);
			}
		// Sprites the new objects still use come off the unload list. Example: the old map used A
		// and B, the new one uses B and C, so only A is unloaded.
		for (MapObject m : _mapObjects)
		{
			if (m.GetSpriteData() != null && _spritesToUnload.contains(m.GetSpriteData().sprite, false))
				_spritesToUnload.removeValue(m.GetSpriteData().sprite, false);
		}
		Logger.Log("# of sprites to remove from loading : " + _spritesToUnload.size);
		// Desktop keeps every sprite loaded.
		if (!ApplicationComponents.Platform.equals(Platforms.Desktop))
			Resources.UnloadSpriteList(_spritesToUnload);
		_spritesToUnload.clear();
	}

	private void AddNpc(NpcData npc)
	{
		// Skipped when fewer than two coordinates are given. Unlike the MapObjectData overload,
		// this one does not mark the node occupied.
		if (npc.coordinate != null && npc.coordinate.length > 1)
		{
			MapObject m = new NpcMapObject(npc);
			_npcs.add(m);
			_mapObjects.add(m);
		}
	}

	private void AddObstructionObject(MapObjectData mapObjectData)
	{
		// Added through AddMapObject with blocking on, and drawn at half alpha so the editor can
		// tell it apart from real scenery.
		MapObject obs = AddMapObject(mapObjectData, true);
		obs.SetAlpha(0.5f);
		_obstructions.add(obs);
	}

	protected void AddCompanion(float x, float y)
	{
		// The companion follows the current _playerControlledObject, so the player must be set
		// first. SwitchMap restores the player before calling this.
		_companionObject = new CompanionMapObject("cappi.png");
		_companionObject.SetGamePosition(x, y);
		_companionObject.SetTarget(_playerControlledObject);
		_mapObjects.add(_companionObject);
	}
	
	private void AddChest(int x, int y, int frame, boolean mirrored)
	{
		boolean shouldSpawn = true;
		// On devices other than desktop, a chest whose per-tile timer still has seconds left is
		// skipped. Desktop always shows every chest.
		if (!ApplicationComponents.Platform.equals(Platforms.Desktop))
		{
			TimeMechanic tm = TimeMechanic.Get(ItemContainerMapObject.GetChestTimeMechanicName(_loadedFileName, x, y));
			if (tm != null && tm.GetSecondsLeft() > 0)
				shouldSpawn = false;
		}
		if (shouldSpawn)
		{
			int[] anim = {frame};
			String spriteName = "chests.png";
			SpriteData spriteData = DataFactory.Sprites.get(spriteName);
			MapObject m = new ItemContainerMapObject(spriteData, _loadedFileName, _mapLevel);
			m.SetFlipHorizontal(mirrored);
			m.SetOnLocation(x, y);
			m.SetAnimation(anim);
			m.SetAnimationSpeed(1f);
			// The per-sprite map offset comes from the first two entries of the sprite's offset
			// list.
			m.SetAdditionalOffset(spriteData.GetMapOffset().get(0), spriteData.GetMapOffset().get(1));
			_mapObjects.add(m);
			_chest.add(m);
			// The node is blocked only when (x, y) is inside _pathNodes. Example: on a 12-by-12
			// grid, a chest at (12, 3) is still drawn but does not block paths.
			if (_pathNodes.length > x && _pathNodes[0].length > y)
				_pathNodes[x][y].Occupied = true;
		}
	}
	
	private void AddCoin(int x, int y)
	{
		// Edit mode shows every coin, even ones CanSpawn rejects.
		if (CoinMapObject.CanSpawn(_mapNodeName, x, y) || _editMode)
		{
			MapObject m = new CoinMapObject(_mapNodeName, x, y);
			_mapObjects.add(m);
			_coins.add(m);
		}
	}
	
	private void AddGenerator(int x, int y)
	{
		MapObject m = new GeneratorMapObject(_loadedFileName, x, y);
		_mapObjects.add(m);
		_generators.add(m);
	}
	
	private void AddHazard(MapObjectData mapObjectData)
	{
		// Hazards leave their node walkable so the player can path onto them.
		PathNodeFinder.SetNodeOccupied(mapObjectData.x, mapObjectData.y, false);
		String spriteName = mapObjectData.spriteName;
		SpriteData spriteData = DataFactory.Sprites.get(spriteName);
		MapObject m = new HazardMapObject(spriteData);
		m.Populate(mapObjectData);
		_hazards.add(m);
		_mapObjects.add(m);
	}
	
	/**
	 * Doodads loaded through this overload block their tile.
	 */
	private void AddDoodad(MapObjectData mapObjectData)	{ AddDoodad(mapObjectData, true);	}
	
	private void AddDoodad(MapObjectData mapObjectData, boolean block)
	{
		// block is passed to AddMapObject and also decides which list gets the doodad.
		MapObject doodad = AddMapObject(mapObjectData, block);
		if (block)
			_doodads.add(doodad);
		else
			_auxDoodads.add(doodad);
	}
	
	private void AddEnemy(MapObjectData mapObjectData)
	{
		boolean shouldSpawn = true;
		// Same cooldown rule as chests, keyed by the enemy's map file and tile.
		if (!ApplicationComponents.Platform.equals(Platforms.Desktop))
		{
			TimeMechanic tm = TimeMechanic.Get(HostileMapObject.GetEnemyTimeMechanicName(_loadedFileName, mapObjectData.x, mapObjectData.y));
			if (tm != null && tm.GetSecondsLeft() > 0)
				shouldSpawn = false;
		}
		if (shouldSpawn)
		{
			String spriteName = mapObjectData.spriteName;
			SpriteData spriteData = DataFactory.Sprites.get(spriteName);
			MapObject m = new HostileMapObject(spriteData, _loadedFileName, _mapLevel);
			m.Populate(mapObjectData);
			m.SetAnimation(new int[]{0,1});
			m.SetAnimationSpeed(1f);
			_enemies.add(m);
			_mapObjects.add(m);
		}
	}
	
	private void AddNpc(MapObjectData mapObjectData)
	{
		// NPCs block their node, so the player paths around them.
		PathNodeFinder.SetNodeOccupied(mapObjectData.x, mapObjectData.y, true);
		String spriteName = mapObjectData.spriteName;
		SpriteData spriteData = DataFactory.Sprites.get(spriteName);
		MapObject m = new NpcMapObject(spriteData);
		m.Populate(mapObjectData);
		m.SetAnimation(new int[]{0,1});
		m.SetAnimationSpeed(2f);
		_npcs.add(m);
		_mapObjects.add(m);
	}
	
	private void FollowPlayer()
	{
		// Skipped while the player is disabled, so scripted camera moves are not overridden.
		if (_playerControlledObject != null && _playerEnabled)
			_camera.SetTargetPoint(_playerControlledObject.GetPosition(), TILE_WIDTH, -TILE_LENGTH);
	}
	
	protected void SetupPathSprites()
	{
		// The destination marker is white at 0.8 alpha. The path glyph is sized 108 by 68 with an
		// offset of half that, 54 by 34.
		_touchSprite = new InterpolatingGameSprite("stepglyph.png");
		_touchSprite.SetOffset(10, -5);
		_touchSprite.SetColor(new Color(1f,1f,1f,0.8f));
		_touchSpritePath = new GameSprite("stepglyph.png");
		_touchSpritePath.SetDisplayRectangleSize(108, 68);
		_touchSpritePath.SetOffset(54, 34);
	}
	
	@Override
	public void Update()
	{
		// Checked before the base update so the edit-mode switch takes effect in this same frame.
		EditMode();
		super.Update();
	}
	
	@Override
	public void Render()
	{
		// Order matters: the path glyphs sit on the tiles, under the map objects.
		RenderMap();
		RenderCurrentPath();
		RenderMapObjects();
	}

	@Override
	protected void UpdateMapObject(MapObject object)
	{
		super.UpdateMapObject(object);
		// Each object gets the chance to react to the player, for example on contact.
		if (_playerControlledObject != null)
		{
			object.UpdateInteraction(_playerControlledObject);
		}
		// The flag is cleared before the refresh, so one ProgressIdSubmitted leads to one refresh
		// on the next object update.
		if (_refreshNpcs)
		{
			_refreshNpcs = false;
			RefreshNpcStates();
		}
	}
	
	private void SwitchMap()
	{
		// LoadData sets the player to null and clears _mapObjects, so the player is held here and
		// added back afterwards.
		CustomPlayerMapObject currentPlayer = _playerControlledObject;
		LoadData(_switchTargetMapName);
		if (currentPlayer != null)
		{
			_playerControlledObject = currentPlayer;
			// The path is refreshed for the new grid, and WaitForTouchUp keeps a touch that is
			// still held from starting a new path at once.
			_playerControlledObject.SetOnLocation(_switchTargetPosition.X, _switchTargetPosition.Y);
			_playerControlledObject.SetDirection(_switchDirection);
			_playerControlledObject.RefreshPath();
			_playerControlledObject.WaitForTouchUp();
			_playerControlledObject.ClearPathHistory();
			_camera.SetTargetPoint(_playerControlledObject.GetPosition(), TILE_WIDTH, -TILE_LENGTH);
			_camera.SnapToTarget();
			_mapObjects.add(_playerControlledObject);
			// The companion goes half a tile lower in y than the player. Example: target (5, 8)
			// gives (5, 7.5).
			AddCompanion(_switchTargetPosition.X, _switchTargetPosition.Y - 0.5f);
			ShowAdGhost(_switchTargetPosition.X, _switchTargetPosition.Y, _switchDirection);
		}
		// The fade is hidden even if there was no player to carry over.
		UIWindowTransition.HideFade();
	}

	private void ShowAdGhost(int playerX, int playerY, int playerDirection)
	{
		// Only arrivals facing direction 3 or 2 can show the ghost.
		if (playerDirection == 3 | playerDirection == 2)
		{
			if (Tutorial.UseWorldMapButtonTutorialComplete() && !LocalData.AdsAreBlocked())
			{
				boolean showGhost = true;
				SettingsData setting = null;
				// Without a "ghost" setting, no timer is checked and the ghost is shown whenever
				// an interstitial is ready.
				if (SettingsService.Settings.containsKey("ghost"))
				{
					setting = SettingsService.Settings.get("ghost");
				}
				if (setting != null)
				{
					TimeMechanic tm = TimeMechanic.Get("ghost");
					if (tm != null)
					{
						// Setting n1 is reapplied as the cooldown on every arrival. A running
						// timer hides the ghost, and an expired one is reset and the ghost is
						// shown.
						tm.SetCooldown((int)setting.n1);
						if (tm.GetSecondsLeft() > 0)
							showGhost = false;
						else
							tm.Reset();
					}
					else
					{
						// The first arrival creates the timer and still shows the ghost this time.
						TimeMechanic.Add("ghost", (int)setting.n1, true);
					}
					// An n2 of 0 turns the ghost off, but the timer is still added or reset above.
					if (setting.n2 == 0)
					{
						showGhost = false;
					}
				}
				if (showGhost && ApplicationComponents.ReoccurringInterstitialIsReady())
				{
					if (playerDirection == 3)
					{
						AdGhostMapObject adGhost = new AdGhostMapObject();
						// The ghost goes on the next tile in the player's facing direction: x - 1
						// mirrored for direction 3, y - 1 for direction 2.
						AddMapObject(adGhost, playerX - 1, playerY, false);
						adGhost.SetFlipHorizontal(true);
					}
					else if (playerDirection == 2)
					{
						AdGhostMapObject adGhost = new AdGhostMapObject();
						AddMapObject(adGhost, playerX, playerY - 1, false);
					}
				}
			}
		}
	}

	@Override
	protected void ReturnFromBattle()
	{
		// Restores the clear colour and the view scale that StartBattle saved in
		// _currentViewScale.
		Resources.SetClearColor(0.26f, 0.96f, 0.85f, 1f);
		Resources.RestoreView(_currentViewScale);
		UIWindowUtilityBelt.DisableUtilityBelt();
		UIWindowAnchorHealButton.HideHealButton();
		UIWindowHealthbar.EnableHealthBar();
		UIWindowAnchorWorldMapButton.ShowWorldMapButton();
		// Calls the base FinishSwitchTo directly, so the inventory button, tutorial hook and title
		// set in this class's FinishSwitchTo do not run here.
		super.FinishSwitchTo();
		Tutorial.BattleFinished();
		for (MapObject m : _mapObjects)
			m.ReturnedFromBattle();
		UIWindowHelpButton.CheckHelpButton();
	}
	
	protected void RenderCurrentPath()
	{ 
		if (_playerControlledObject != null)
		{	
			Array<PathNode> nodes = _playerControlledObject.GetCurrentPath();
			for (int i = 0; i < nodes.size; i++)
			{
				PathNode node = nodes.get(i);
				if (i == nodes.size - 1)
				{
					// The last node gets the pulsing marker. Positions use the first height entry
					// of each tile, shifted by the camera.
					_touchSprite.Render(_isometricPositions[node.X][node.Y][0].X - _camera.X, 
							_isometricPositions[node.X][node.Y][0].Y - _camera.Y);
				}
				else
				{
					// Each step raises red and green by 0.05. Example: node 0 is (0.7, 0.7, 1) and
					// node 4 is (0.9, 0.9, 1).
					float f = (float)i * 0.05f;
					_touchSpritePath.SetColor(new Color(0.7f + f, 0.7f + f, 1f, .8f));
					_touchSpritePath.Render(_isometricPositions[node.X][node.Y][0].X - _camera.X, 
							_isometricPositions[node.X][node.Y][0].Y - _camera.Y);
				}	
			}
		}
	}
	
	@Override
	protected void TransitionUpdate()
	{
		// Nothing happens until ShowFade returns true. The battle branch leaves _transitioning to
		// StartBattle to clear.
		if (_transitioning && UIWindowTransition.ShowFade())
		{
			if (_startingBattle)
			{
				StartBattle();
			}
			else
			{
				_transitioning = false;
				// An empty target name means StartSwitchToWorldMap was the source, so the world
				// map is loaded.
				if (_switchTargetMapName != null && !_switchTargetMapName.equals(""))
					SwitchMap();
				else
					GameManager.SwitchToWorldMap();
			}
		}
	}
	
	@Override
	protected void RefreshPlayerPathfinding()
	{
		if (_playerControlledObject != null)
		{
			_playerControlledObject.RefreshPath();
		}
	}
	
	@Override
	protected void PathsChanged() { RefreshPlayerPathfinding(); }
	
	private void AddPlayer()
	{
		_playerControlledObject = new CustomPlayerMapObject();
		// The camera snaps rather than pans to the new player. The companion starts at (+0.2,
		// -0.5) tiles from the spawn point.
		_playerControlledObject.SetOnLocation(_spawnPoint.x, _spawnPoint.y);
		_playerControlledObject.SetDirection(_spawnPoint.direction);
		_playerControlledObject.RefreshPath();
		_mapObjects.add(_playerControlledObject);
		_camera.SetTargetPoint(_playerControlledObject.GetPosition(), TILE_WIDTH, -TILE_LENGTH);
		_camera.SnapToTarget();
		_companionObject = new CompanionMapObject("cappi.png");
		_companionObject.SetGamePosition(_spawnPoint.x + 0.2f, _spawnPoint.y - 0.5f);
		_companionObject.SetTarget(_playerControlledObject);
		_mapObjects.add(_companionObject);
	}

	private void TouchControlCharacter()
	{
		if (_playerControlledObject != null && _playerEnabled)
		{
			// Pinch gestures and any pointer but the first are ignored.
			if (!GameGestureHandler.IsPinching() && GameGestureHandler.LastTouchWasFirstPointer())
			{	
				// A new touch always starts a path. A held touch repaths only once the last path
				// is finished and GetTimeIdle is at least 100, so dragging keeps steering the
				// player.
				if(Gdx.input.justTouched())
				{
					Point p = GetTileFromTouchPoint();
					_playerControlledObject.FindPath(p.X, p.Y);
					_touchSprite.StartPulse();
				}
				else if (Gdx.input.isTouched() && _playerControlledObject.GetCurrentPath().size == 0 && _playerControlledObject.GetTimeIdle() >= 100)
				{
					Point p = GetTileFromTouchPoint();
					_playerControlledObject.FindPath(p.X, p.Y);
					_touchSprite.StartPulse();
				}
			}
		}
	}

	private void StartBattle()
	{
		// The screen scale is saved before switching so ReturnFromBattle can restore it.
		BattleMap.LoadBattleMap(_battleMapFileName);		
		_currentViewScale = Resources.GetScreenScale();
		GameManager.SwitchToBattleMap();	
		if (_currentlyTouchedEnemy != null)
		{
			// A touched enemy frees its tile and leaves _mapObjects. It stays in _enemies.
			BattleMap.SetTimeMechanicLabel(_currentlyTouchedEnemy.GetTimeMechanicLabel());
			Point position = _currentlyTouchedEnemy.GetGamePosition();
			PathNodeFinder.SetNodeOccupied(position.X, position.Y, false);
			GameManager.StartBattle(_currentlyTouchedEnemy);
			_mapObjects.removeValue(_currentlyTouchedEnemy, true);
		}
		else if (_queuedBattleGroupId != null && _queuedBattleGroupId.length() > 0)
		{
			GameManager.StartBattle(_queuedLevel, _queuedBattleGroupId);
		}
		UIWindowTransition.HideFade();
		// The player's path is refreshed because the enemy's tile may have just been freed. All
		// battle state is then reset so the next touch or InitiateBattle can start a new battle.
		_playerControlledObject.RefreshPath();
		_currentlyTouchedEnemy = null;
		_queuedBattleGroupId = "";
		_queuedLevel = 0;
		_transitioning = false;
		_startingBattle = false;
	}
	
	@Override
	public void TouchInput()
	{
		super.TouchInput();
		// Character control is off during any transition, so the player cannot walk away mid-fade.
		if (!_transitioning)
			TouchControlCharacter();
	}
	
	@Override
	protected void UpdateCamera()
	{
		super.UpdateCamera();
		// Runs after the base update so following the player takes effect this frame. In edit mode
		// the keyboard can also move the camera.
		FollowPlayer();
		if (_editMode)
			_camera.KeyboardControl();
	}
	
	@Override
	public void StartSwitchToWorldMap()
	{
		// Stops the player and waits for touch-up so no leftover touch sets a path on return.
		if (_playerControlledObject != null)
		{
			_playerControlledObject.Stop();
			_playerControlledObject.WaitForTouchUp();
		}
		// The empty target name and cleared battle flag send TransitionUpdate into the world-map
		// branch.
		_switchTargetMapName = "";
		_startingBattle = false;
		super.StartSwitchToWorldMap();
	}

	@Override
	public void StartToMapSwitch(String targetMapName, int x, int y, int direction)
	{
		_switchTargetMapName = targetMapName;
		_switchTargetPosition.X = x;
		_switchTargetPosition.Y = y;
		_switchDirection = direction;
		_transitioning = true;
		// Every object is told about the switch before the fade. SwitchMap runs only once
		// TransitionUpdate sees the fade done.
		for (MapObject mapObject : _mapObjects)
			mapObject.StartMapSwitch();
	}
	
	@Override
	public void FinishSwitchTo()
	{
		ResourcesLoaded("battle");
		super.FinishSwitchTo();
		UIWindowAnchorInventoryButton.ShowInventoryToggle();
		UIWindowAnchorWorldMapButton.ShowWorldMapButton();
		Tutorial.SwitchedToIsometricMap();
		// The item flyer title is set only when the map has one.
		if (_title != null)
			UIWindowItemFlyer.SetTitle(_title);
	}

	@Override
	protected void ClearMap(int width, int length, int height, int defaultTile)
	{
		// Every per-kind list is emptied along with _mapObjects so none still holds objects from
		// the old map. The spawn point becomes (0,0), not the constructor's (1,1).
		_mapObjects.clear();
		_auxDoodads.clear();
		_doodads.clear();
		_hazards.clear();
		_coins.clear();
		_generators.clear();
		_enemies.clear();
		_npcs.clear();
		_mapLinks.clear();
		_chest.clear();
		_obstructions.clear();
		_spawnPoint.x = 0;
		_spawnPoint.y = 0;
		_spawnPoint.direction = 0;
		super.ClearMap(width, length, height, defaultTile);
	}
	
	public static void PlayerEnterMap()
	{
		// Adds the player at the spawn point, plus a companion. It does nothing unless _instance
		// is an AdventureMap.
		if (_instance != null && _instance instanceof AdventureMap)
		{
			((AdventureMap)_instance).AddPlayer();
		}
	}
	
	private static MapObject PlaceMapObject(String spriteName, int[] anim, boolean mirrored)
	{
		// Places a plain MapObject at the touched tile and adds it only to _mapObjects. Each
		// caller adds it to its own per-kind list.
		Point touchPoint = GetTileFromTouchPoint();
		SpriteData spriteData = DataFactory.Sprites.get(spriteName);
		MapObject m = new MapObject(spriteData);
		m.SetFlipHorizontal(mirrored);
		m.SetOnLocation(touchPoint.X, touchPoint.Y);
		m.SetAnimation(anim);
		m.SetAnimationSpeed(1f);
		m.SetAdditionalOffset(spriteData.GetMapOffset().get(0), spriteData.GetMapOffset().get(1));
		_instance._mapObjects.add(m);
		return m;
	}

	public static MapObjectData GetSpawnPointData()
	{
		// Returns the live spawn point, or a new default MapObjectData when no map exists.
		return _instance != null ? ((AdventureMap)_instance)._spawnPoint : new MapObjectData();
	}
	
	public static MovingMapObject GetPlayer()
	{
		// Returns null when no map exists or no player has been added.
		return _instance != null ? ((AdventureMap)_instance)._playerControlledObject : null;
	}

	public static void AddMapLinkObject(MapSwitchMapObject mapSwitchMapObject, int x, int y)
	{
		// First removes any link on the touched tile, then places the given link at (x, y).
		RemoveTouchedMapLink();
		mapSwitchMapObject.SetOnLocation(x, y);
		AdventureMap map = (AdventureMap)_instance;
		map._mapObjects.add(mapSwitchMapObject);
		map._mapLinks.add(mapSwitchMapObject);
	}
	
	public static void SetBattleMapFileName(String battleMapFileName)
	{
		AdventureMap map = (AdventureMap)_instance;
		map._battleMapFileName = battleMapFileName;
	}
	
	// doodad methods
	public static void PlaceDoodad(String spriteName, int frame, boolean mirrored, boolean blockMode)
	{
		// Replaces any doodad of the same layer on the touched tile. blockMode picks the layer.
		int[] anim = {frame};
		RemoveTouchedDoodad(blockMode);
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject(spriteName, anim, mirrored);
		if (blockMode)
			map._doodads.add(object);
		else
			map._auxDoodads.add(object);
	}
	
	public static void PlaceParticle(String particleKey)
	{
		AdventureMap map = (AdventureMap)_instance;
		// Nothing is removed first, so several particles can share one tile.
		MapObject object = PlaceParticleMapObject(particleKey);
		map._particles.add(object);
	}

	private static MapObject PlaceParticleMapObject(String particleKey)
	{
		Point touchPoint = GetTileFromTouchPoint();
		MapObject m = new ParticleMapObject(particleKey);
		m.SetOnLocation(touchPoint.X, touchPoint.Y);
		_instance._mapObjects.add(m);
		return m;
	}
	
	public static void PlaceObstruction()
	{
		RemoveTouchedObstruction();
		AdventureMap map = (AdventureMap)_instance;
		// Obstructions are placed as frame 0 of "rockset.png" at half alpha, matching
		// AddObstructionObject.
		MapObject object = PlaceMapObject("rockset.png", new int[]{0}, false);
		object.SetAlpha(0.5f);
		map._obstructions.add(object);
	}
	
	public static void PlaceCoin()
	{
		// Each Place helper first removes an object of the same kind from the touched tile, so
		// each tile holds at most one object per kind.
		RemoveTouchedCoin();
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject("coin01.png", new int[]{0,1}, false);
		map._coins.add(object);
	}
	
	public static void PlaceGenerator(boolean mirrored)
	{
		RemoveTouchedGenerator();
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject("magicdrill.png", new int[]{0,1}, mirrored);
		map._generators.add(object);
	}
	
	public static void PlaceHazard(String spriteName, boolean mirrored)
	{
		RemoveTouchedHazard();
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject(spriteName, new int[]{0}, mirrored);
		map._hazards.add(object);
	}
	
	public static void PlaceEnemy(String spriteName, String battleGroupId, boolean mirrored)
	{
		RemoveTouchedEnemy();
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject(spriteName, new int[]{0}, mirrored);
		// The enemy's battle group id is stored as its net id.
		object.SetNetId(battleGroupId);
		map._enemies.add(object);
	}	
	
	public static void PlaceNpc(String spriteName, String npcDataId, boolean mirrored)
	{
		RemoveTouchedNpc();
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject(spriteName, new int[]{0}, mirrored);
		// The NPC data id is stored as its net id.
		object.SetNetId(npcDataId);
		map._npcs.add(object);
	}
	
	public static void PlaceChest(int frame, boolean mirrored)
	{
		RemoveTouchedChest();
		AdventureMap map = (AdventureMap)_instance;
		MapObject object = PlaceMapObject("chests.png", new int[]{frame}, mirrored);
		map._chest.add(object);
	}
	
	protected void RemoveMapObject(MapObject mapObject, Array<MapObject> targetList)
	{
		// A null object does nothing. With a list, the object is removed only if that list holds
		// it, compared by identity. With a null list, it is only taken out of _mapObjects.
		if (mapObject != null && (targetList == null || targetList.contains(mapObject, true)))
		{
			if (targetList != null) targetList.removeValue(mapObject, true);
			if (_mapObjects.contains(mapObject, true))
				_mapObjects.removeValue(mapObject, true);
		}
	}
	
	private static MapObject GetTouchedMapObject(Array<MapObject> targetList)
	{
		// Returns the object from targetList that sits on the tile under the current touch point.
		Point touchPoint = GetTileFromTouchPoint();
		return GetMapObjectOnNode(touchPoint.X, touchPoint.Y, targetList);
	}
	
	public static void RemoveTouchedEnemy()
	{
		if (_instance != null)
		{
			// Casts without the type check the other Remove helpers use.
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._enemies), map._enemies);
		}
	}
	
	public static void RemoveTouchedDoodad(boolean blockMode)
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			if (blockMode)
				map.RemoveMapObject(GetTouchedMapObject(map._doodads), map._doodads);
			else
				map.RemoveMapObject(GetTouchedMapObject(map._auxDoodads), map._auxDoodads);
		}
	}
	
	public static void RemoveTouchedParticle()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._particles), map._particles);
		}
	}
	
	public static void RemoveTouchedCoin()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._coins), map._coins);
		}
	}
	
	public static void RemoveTouchedGenerator()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._generators), map._generators);
		}
	}
	
	public static void RemoveTouchedHazard()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._hazards), map._hazards);
		}
	}
	
	public static void RemoveTouchedObstruction()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._obstructions), map._obstructions);
		}
	}
	
	public static void RemoveTouchedNpc()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._npcs), map._npcs);
		}
	}
	
	public static void RemoveTouchedMapLink()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._mapLinks), map._mapLinks);
		}
	}
	
	public static void RemoveTouchedChest()
	{
		if (_instance != null && _instance instanceof AdventureMap)
		{
			AdventureMap map = (AdventureMap)_instance;
			map.RemoveMapObject(GetTouchedMapObject(map._chest), map._chest);
		}
	}

	@Override
	protected void UpdateMapObjects()
	{
		// Advances the destination marker's pulse before the objects update.
		_touchSprite.Update();
		super.UpdateMapObjects();
	}
	
	public void EditMode()
	{
		// Only on desktop, and only once: pressing E turns edit mode on for good.
		if (!_editMode && ApplicationComponents.Platform == Platforms.Desktop)
		{
			if (Gdx.input.isKeyJustPressed(Input.Keys.E))
			{
				_editMode = true;
				StartEditMode();
			}
		}	
	}
	
	private void StartEditMode()
	{
		// The player is taken out of both _mapObjects and the field. The companion stays.
		RemoveMapObject(_playerControlledObject, null);
		_playerControlledObject = null;
		UIWindowCurrency.HideCurrencyWindow();
		UIWindowAnchorWorldMapButton.HideWorldMapButton();
		UIWindowHealthbar.DisableHealthBar();
		UIWindowAnchorCraftButton.HideCraftingToggle();
		UIWindowEditMap.ShowEditMapUI();
		UIWindowAnchorInventoryButton.HideInventoryToggle();
		// The editor opens the file that is currently loaded.
		UIWindowEditMap.LoadEditorMap(_loadedFileName);
	}

	public static void SetLevel(int nodeLevel)
	{
		if (_instance != null)
			((AdventureMap)_instance).SetAdventureMapLevel(nodeLevel);
	}
	
	private void SetAdventureMapLevel(int level)
	{
		// Updates the field and every existing object, unlike SetMapLevel.
		_mapLevel = level;
		for (MapObject mapObject : _mapObjects)
			mapObject.SetLevel(level);
	}
	
	public static String GetCurrentMapName() { return _instance != null ? _instance._loadedFileName : "";
	}

	public static void DisablePlayer()
	{
		// Both helpers only flip _playerEnabled, which TouchControlCharacter and FollowPlayer
		// check.
		if (_instance != null) ((AdventureMap)_instance).DisableCurrentPlayer();
	}
	
	public static void EnablePlayer()
	{
		if (_instance != null) ((AdventureMap)_instance).EnableCurrentPlayer();
	}
	
	private void DisableCurrentPlayer() { _playerEnabled = false; }
	private void EnableCurrentPlayer() { _playerEnabled = true; }

	public static void ProgressIdSubmitted()
	{
		// The refresh is deferred to the next UpdateMapObject call instead of running here.
		if (_instance != null)
			((AdventureMap)_instance)._refreshNpcs = true;
	}
	
	private void RefreshNpcStates()
	{
		// Two passes: every NPC is refreshed with false before any of them is refreshed with true.
		for (MapObject object : _npcs)
			object.RefreshState(false);
		for (MapObject object : _npcs)
			object.RefreshState(true);
	}
}
