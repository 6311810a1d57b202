/*
 * Runs a turn-based battle on a 12x12 isometric map. StartBattle resets the per-battle state,
 * spawns up to three enemies from a battle group and chooses who moves first. While _playerTurn is
 * false, each Update lets one enemy act, picked by _currentEntityIndexTurn, and StartPlayerTurn
 * hands control back once every enemy has acted. On the player's turn, touches go to the enemies,
 * and a bomb weapon is thrown with a 200 ms delay before it damages every enemy. The static
 * Instance lets other classes add text, dropped items, heal particles and bombs, and EndBattle
 * starts a timed exit once no enemies remain.
 */
package net.evmerix.battle;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;

import net.evmerix.base.Experience;
import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.BattleGroupData;
import net.evmerix.data.IsoMapData;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.MonsterStatsData;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomapobject.HostileMapObject;
import net.evmerix.parse.AnalyticsService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.time.TimeMechanic;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorHealButton;
import net.evmerix.ui.window.UIWindowAnchorInventoryButton;
import net.evmerix.ui.window.UIWindowHealthbar;
import net.evmerix.ui.window.UIWindowHelpButton;
import net.evmerix.ui.window.UIWindowHelper;
import net.evmerix.ui.window.UIWindowInventorySelect;
import net.evmerix.ui.window.UIWindowLoading;
import net.evmerix.ui.window.UIWindowRevive;
import net.evmerix.ui.window.UIWindowTransition;
import net.evmerix.ui.window.UIWindowUtilityBelt;
import net.evmerix.ui.window.UIWindowVictory;

public class BattleMap extends IsometricMap {
	/**
	 * Set by the constructor to the most recently built map; every static helper does nothing
	 * while it is null.
	 */
	public static BattleMap Instance;

	/**
	 * Static, so a label can be set before a battle map exists; on victory a time mechanic is
	 * added under it with a duration derived from _level.
	 */
	private static String _currentTimeMechanicLabel;
	private Array<ItemData> _availableItems;
	private String _currentFileName;
	private Array<BattleEntity> _battleEntities;
	private Array<BattleDroppedItem> _battleItems;
	private Array<HitEffect> _hitEffects;
	private Array<BattleText> _battleText;
	private InterpolatingGameSprite _itemSprite;
	private BattleGroupData _currentBattleGroupData;
	private CustomBattlePlayerMapObject _customPlayerMapObject;
	/**
	 * Level given to each BattleEntity that AddEnemy builds; StartBattle sets it to the same value
	 * as _level.
	 */
	private int _touchedEnemyLevel;
	private boolean _playerTurn;
	/**
	 * Index into _battleEntities of the enemy whose turn it is; it is only acted on while
	 * _playerTurn is false.
	 */
	private int _currentEntityIndexTurn;
	private Hero _hero;
	/**
	 * Seconds counted down by Update; enemy turns and the hero's checks wait until it reaches zero
	 * or below.
	 */
	private float _delayTimer;
	private int _startEnemyCount;
	/**
	 * Seconds left before the victory window appears; read only after _battleOver is set.
	 */
	private float _victoryDelay;
	/**
	 * Seconds the victory window stays up before the map is left; zero means leave on the next
	 * frame.
	 */
	private float _victoryTime;
	private ParticleEffect _bombParticle;
	private ParticleEffect _healingParticle;
	private ItemData _itemToUse;
	private boolean _battleOver;
	private UIWindowVictory _victoryWindow;
	/**
	 * Set when a tutorial item drops; while set, victory waits until every dropped item is gone.
	 */
	private boolean _waitingForItemsToBePickedUp;
	private int _level;

	public static void AddBattleText(String text, int x, int y) {
		AddBattleText(text, x, y, 0);
	}

	/**
	 * The three-argument overload passes color 0.
	 */
	public static void AddBattleText(String text, int x, int y, int color) {
		if (Instance != null)
			Instance.CreateBattleText(text, x, y, color);
	}

	public void CreateBattleText(String text, int x, int y, int color) {
		BattleText battleText = new BattleText(text, x, y, color);
		_battleText.add(battleText);
	}

	/**
	 * Creates the shared particle effects and the item sprite once per map, with the sprite placed
	 * at -100,-100 until it is positioned. It then loads the default map file and adds the player
	 * figure.
	 */
	public BattleMap() {
		super(12, 12, 1);
		_usePathFinder = false;
		Instance = this;
		_hitEffects = new Array<HitEffect>();
		_battleEntities = new Array<BattleEntity>();
		_battleText = new Array<BattleText>();
		_battleItems = new Array<BattleDroppedItem>();
		_currentEntityIndexTurn = 0;
		_playerTurn = true;
		_delayTimer = 0;
		_currentFileName = "battlemap01.zmap";
		_bombParticle = Resources.GetNewParticleEffect("bomb01");
		_healingParticle = Resources.GetNewParticleEffect("health");
		_itemSprite = new InterpolatingGameSprite("itemmaster.png", -100, -100);
		LoadData(_currentFileName);
		RefreshPlayer();
	}

	/**
	 * Runs only when the JVM chooses to collect the map, and releases both particle effects.
	 */
	@Override
	protected void finalize() {
		if (_bombParticle != null) {
			_bombParticle.dispose();
			_bombParticle = null;
		}
		if (_healingParticle != null) {
			_healingParticle.dispose();
			_healingParticle = null;
		}
	}

	/**
	 * Absolute time in milliseconds until which the defense window is open; DefenseWindowSprite
	 * compares it with TimeUtils.millis() and draws only before it passes.
	 */
	public static long _defenseWindow;

	public static void SetDefenseWindow(long ms) {
		_defenseWindow = ms;
	}

	/**
	 * Removes the old player figure from _mapObjects before adding a new one, so only one player
	 * object is rendered and touchable.
	 */
	private void RefreshPlayer() {
		if (_customPlayerMapObject != null) {
			_mapObjects.removeValue(_customPlayerMapObject, true);
		}
		_customPlayerMapObject = new CustomBattlePlayerMapObject();
		_customPlayerMapObject.SetDefaultLocation(10, 15);
		_customPlayerMapObject.FaceUpRight();
		_customPlayerMapObject.SetToBattleIdle();
		_customPlayerMapObject.MakeTouchable(true);
		_mapObjects.add(_customPlayerMapObject);
	}

	@Override
	public void Render() {
		// Draw order puts particles, dropped items, hit effects and text above the map and its
		// objects.
		super.Render();
		RenderParticles();
		for (BattleDroppedItem obj : _battleItems) {
			obj.Render();
		}
		for (HitEffect obj : _hitEffects) {
			obj.Render();
		}
		for (BattleText obj : _battleText) {
			obj.Render();
		}
	}

	private void RenderParticles() {
		_bombParticle.update(GameManager.GetDeltaTime());
		_bombParticle.draw(Resources.Batch);
		if (_healingParticle != null) {
			_healingParticle.update(GameManager.GetDeltaTime());
			_healingParticle.draw(Resources.Batch);
		}
	}

	@Override
	protected void RenderMapObjects() {
		// Drawing the item sprite before the map objects puts the player figure over it.
		_itemSprite.Render();
		super.RenderMapObjects();
	}

	@Override
	public void Update() {
		// Enemy turns, including the end-of-battle check, run before the exit timers, and
		// _delayTimer is decremented last, so a delay set this frame starts counting down on the
		// next frame.
		super.Update();
		UpdateBattleEntities();
		UpdateHero();
		UpdateItems();
		UpdateHitEffects();
		UpdateBattleText();
		UpdateEndBattle();
		if (_delayTimer > 0)
			_delayTimer -= GameManager.GetDeltaTime();
	}

	/**
	 * Victory runs in phases: _victoryDelay counts down first, then the window is queued, then
	 * _victoryTime counts down to the exit. Example: two dropped items give a 1.5 s delay, then
	 * the window stays for 3 s. On defeat _victoryTime is already 0, so the exit branch runs on
	 * the next frame.
	 */
	private void UpdateEndBattle() {
		if (_battleOver) {
			if (_victoryTime > 0) {
				if (_victoryDelay > 0) {
					_victoryDelay -= GameManager.GetDeltaTime();
					if (_victoryDelay <= 0) {
						_victoryWindow = new UIWindowVictory(_startEnemyCount, _level);
						UserInterface.QueueItem(_victoryWindow);
						// Zeroing the delay sends later frames into the _victoryTime countdown.
						_victoryDelay = 0;
					}
				} else {
					_victoryTime -= GameManager.GetDeltaTime();
				}
			} else {
				_hero.RestoreEnergy();
				UIWindowUtilityBelt.HideUtilityBelt();
				// A window exists only if the victory path got as far as queuing it; without one,
				// the world map is loaded behind the splash screen.
				if (_victoryWindow != null) {
					_victoryWindow.Close();
					_victoryWindow = null;
					GameManager.ReturnFromBattle();
					UIWindowAnchorInventoryButton.ShowInventoryToggle();
				} else {
					GameManager.SwitchToWorldMap();
					UIWindowLoading.MakeSplashVisible();
				}
			}
		}
	}

	/**
	 * Once the hero can no longer attack, the turn passes to the enemies after a one-second pause.
	 * A pending bomb still resolves in that same frame.
	 */
	private void UpdateHero() {
		if (_playerTurn) {
			// _bombDelay is 0 when no throw is pending, so the time check passes.
			if (_delayTimer <= 0 && TimeUtils.millis() > _bombDelay) {
				if (!_hero.CanAttack()) {
					_playerTurn = false;
					_delayTimer = 1;
				}
				UpdateBombLogic();
			}
		}
	}

	/**
	 * Absolute landing time in milliseconds of a thrown bomb; 0 means none is pending.
	 */
	private static long _bombDelay;

	/**
	 * Resolves a pending throw only once, because _bombDelay is cleared first. Each enemy takes
	 * the item's value as damage, and the explosion plays where the thrown sprite ended up.
	 */
	private void UpdateBombLogic() {
		if (_bombDelay > 0) {
			_bombDelay = 0;
			_itemSprite.SetAlpha(0f);
			if (_itemToUse != null) {
				for (BattleEntity enemy : _battleEntities) {
					enemy.Damage(_itemToUse.value, _itemToUse.functionId);
					enemy.PlayDamageAnimation();
				}
				Resources.PlaySound("explosion01.snd");
				_itemToUse = null;
				int x = (int) _itemSprite.GetDisplayRectangle().x;
				int y = (int) _itemSprite.GetDisplayRectangle().y;
				_bombParticle.setPosition(x, y);
				_bombParticle.reset();
				_bombParticle.start();
			}
		}
	}

	private void ShowPlayerHealEffect() {
		// Offsets the effect 64 pixels right of the player figure's display rectangle.
		int x = (int) _customPlayerMapObject.GetDisplayRectangle().x + 64;
		int y = (int) _customPlayerMapObject.GetDisplayRectangle().y;
		_healingParticle.setPosition(x, y);
		_healingParticle.reset();
		_healingParticle.start();
	}

	public static void ShowHealingParticle() {
		if (Instance != null)
			Instance.ShowPlayerHealEffect();
	}

	private void UpdateItems() {
		_itemSprite.Update();
		// Iterating backwards lets an invisible item be removed without skipping the one before
		// it.
		for (int i = _battleItems.size - 1; i > -1; i--) {
			BattleDroppedItem item = _battleItems.get(i);
			item.Update();
			if (item.IsVisible() == false) {
				_battleItems.removeValue(item, true);
			}
		}
	}

	/**
	 * After the base load, adds the data's doodads as map objects and its particles when there are
	 * any.
	 */
	@Override
	public void LoadData(IsoMapData dat) {
		super.LoadData(dat);
		for (MapObjectData doodadData : dat.doodadData) {
			AddMapObject(doodadData, false);
		}
		if (dat.particleData != null) {
			for (MapObjectData particles : dat.particleData) {
				AddParticle(particles);
			}
		}
	}

	/**
	 * Only the enemy at _currentEntityIndexTurn acts, and only on the enemy turn once the delay is
	 * over; PerformTurn returning false means that enemy has finished its turn. Inactive entities
	 * are pruned in the same pass.
	 */
	private void UpdateBattleEntities() {
		boolean finishTurn = false;
		for (int i = 0; i < _battleEntities.size; i++) {
			BattleEntity obj = _battleEntities.get(i);
			if (!_playerTurn && _delayTimer <= 0 && _currentEntityIndexTurn == i) {
				if (!obj.PerformTurn()) {
					if (!obj.IsAlive()) {
						// Half-second pause after a death before the next enemy acts.
						_delayTimer = 0.5f;
						// the dead entity gets removed, so the next one moves into this index
						if (_currentEntityIndexTurn < _battleEntities.size - 1)
							_currentEntityIndexTurn--;
					}
					// this entity's turn is done
					finishTurn = true;
				}
			}
			// Removing during this forward loop shifts the next entity into index i, so that
			// entity is checked on the following frame.
			if (!obj.IsActive()) {
				_battleEntities.removeValue(obj, true);
				_mapObjects.removeValue(obj, true);
			}
		}

		// Example: with two enemies, when index 1 finishes the index becomes 2, which is at least
		// size 2, so StartPlayerTurn runs and resets it to 0.
		if (finishTurn) {
			_currentEntityIndexTurn++;
			if (_currentEntityIndexTurn >= _battleEntities.size) {
				StartPlayerTurn();
			}
		}

		// Once a tutorial item has dropped, victory waits until UpdateItems has removed every
		// dropped item as it turns invisible.
		if (_battleEntities.size == 0 && !_battleOver) {
			if (!_waitingForItemsToBePickedUp || _battleItems.size <= 0) {
				EndBattle(true);
			}
		}
	}

	public static void LoadBattleMap(String fileName) {
		if (Instance != null) {
			// The map is reloaded only when the file name differs from the current one.
			if (!Instance._currentFileName.equals(fileName)) {
				Instance._currentFileName = fileName;
				Instance.LoadData(fileName);
			}
		}
	}

	/**
	 * A null enemy is ignored. Missing sprite data gives an empty sprite name, which rules out the
	 * sprite-based group fallbacks, and the enemy's net id is used as the battle group id.
	 */
	public void StartBattle(HostileMapObject currentlyTouchedEnemy) {
		if (currentlyTouchedEnemy != null) {
			String spriteName = currentlyTouchedEnemy.GetSpriteData() != null ? currentlyTouchedEnemy.GetSpriteData().sprite
					: "";
			StartBattle(currentlyTouchedEnemy.GetLevel(), currentlyTouchedEnemy.GetNetId(), spriteName);
		}
	}

	public void StartBattle(int level, String battleGroupId) {
		StartBattle(level, battleGroupId, "");
	}

	/**
	 * Closes UI windows and resets the player and per-battle state before spawning. The group is
	 * chosen by id first, then by an existing group matching the sprite, then by one generated
	 * from the sprite. If none is found, the Populated flags are cleared and no enemy spawns. Only
	 * the id path reports analytics.
	 */
	public void StartBattle(int level, String battleGroupId, String spriteName) {
		UIWindowHelper.CloseHelperWindow();
		UIWindowHelpButton.HideHelpButton();
		UIWindowInventorySelect.TryCloseInventory();
		RefreshPlayer();
		RefreshImageReferences();
		_level = level;
		_availableItems = ItemLibrary.GetAvailableItemList(level);

		// The tutorial battle gives the player the first turn; any other battle picks the first
		// turn at random.
		_playerTurn = Tutorial.GetCurrentEventName().equals("BattleTutorial") ? true
				: Resources.Random.nextBoolean();
		Tutorial.BattleStarted();
		// Gives a one-second pause before the first enemy move.
		_delayTimer = 1;
		_victoryTime = 0;
		_battleOver = false;
		_waitingForItemsToBePickedUp = false;
		_hero = GameManager.GetHero();
		_touchedEnemyLevel = level;
		UIWindowUtilityBelt.UpdateEnergyGauge(_hero.GetStats().GetCurrentEnergy(), _hero.GetStats().GetMaximumEnergy());
		_battleItems.clear();
		// Previous enemies are taken off _mapObjects before the list is cleared, since once the
		// list is cleared they can no longer be found here.
		for (BattleEntity battleEntity : _battleEntities) {
			if (_mapObjects.contains(battleEntity, true))
				_mapObjects.removeValue(battleEntity, true);
		}
		_battleEntities.clear();
		_hitEffects.clear();
		_battleText.clear();

		_camera.X = -800;
		_camera.Y = 1100;
		Resources.SetScreenScale(1.5f);
		UIWindowAnchorHealButton.ShowHealButton();

		// If the enemies start, the utility belt is hidden and the heal button offered;
		// StartPlayerTurn reverses both.
		if (_playerTurn) {
			UIWindowUtilityBelt.ShowUtilityBelt();
			UIWindowAnchorInventoryButton.MakeDisabledInBattle();
			StartPlayerTurn();
		} else {
			UIWindowUtilityBelt.HideUtilityBelt();
			UIWindowAnchorInventoryButton.MakeDisabledInBattle();
			UIWindowAnchorHealButton.MakeAvailableInBattle();
		}

		if (BattleGroupData.HasBattleGroupId(battleGroupId)) {
			SpawnBattleGroup(BattleGroupData.GetBattleGroupData(battleGroupId));
			ReportBattleStart();
		} else {
			BattleGroupData battleGroupData = BattleGroupData.FindBattleGroupWithSprite(spriteName);
			if (battleGroupData != null) {
				Logger.Log("selected appropriate battle group from sprite.");
				SpawnBattleGroup(battleGroupData);
			} else if (spriteName != null && spriteName.length() > 0) {
				if (BattleGroupData.GenerateBattleGroupFromSprite(spriteName) != null) {
					Logger.Log("Generated battle group from sprite.");
					SpawnBattleGroup(BattleGroupData.GenerateBattleGroupFromSprite(spriteName));
				} else {
					MonsterStatsData.Populated = false;
					BattleGroupData.Populated = false;
					Logger.Log("no battle group or relevant monster stat found!");
				}
			} else {
				MonsterStatsData.Populated = false;
				BattleGroupData.Populated = false;
				Logger.Log("No Sprite name provided and no battle group found.");
			}
		}
	}

	/**
	 * Sends a battleStart event with the group id when known, the player level and the current
	 * adventure map name.
	 */
	private void ReportBattleStart() {
		HashMap<String, String> battleData = new HashMap<String, String>();
		if (_currentBattleGroupData != null) {
			battleData.put("battlegroup", "" + _currentBattleGroupData.groupId);
		}
		battleData.put("playerLevel", "" + Experience.GetCurrentLevel());
		battleData.put("adventureMap", AdventureMap.GetCurrentMapName());
		AnalyticsService.ReportEvent("battleStart", battleData);
	}

	/**
	 * Reads up to three enemy ids from the group's extra string values and skips unknown ids. The
	 * starting count feeds the victory window, and zero enemies clears the Populated flags.
	 */
	private void SpawnBattleGroup(BattleGroupData battleGroupData) {
		_currentBattleGroupData = battleGroupData;
		String mainEnemyId = battleGroupData.GetAdditionalStringValue("enemy");
		String secondEnemyId = battleGroupData.GetAdditionalStringValue("enemy2");
		String thirdEnemyId = battleGroupData.GetAdditionalStringValue("enemy3");
		if (MonsterStatsData.HasMonsterId(mainEnemyId)) {
			AddEnemy(MonsterStatsData.GetMonsterStatsData(mainEnemyId));
		}
		if (MonsterStatsData.HasMonsterId(secondEnemyId)) {
			AddEnemy(MonsterStatsData.GetMonsterStatsData(secondEnemyId));
		}
		if (MonsterStatsData.HasMonsterId(thirdEnemyId)) {
			AddEnemy(MonsterStatsData.GetMonsterStatsData(thirdEnemyId));
		}

		_startEnemyCount = _battleEntities.size;
		if (_startEnemyCount == 0) {
			MonsterStatsData.Populated = false;
			BattleGroupData.Populated = false;
		}
		ArrangeEntities();
	}

	private void AddEnemy(MonsterStatsData monsterStatsData) {
		BattleEntity enemy = new BattleEntity(monsterStatsData, _touchedEnemyLevel);
		_battleEntities.add(enemy);
		_mapObjects.add(enemy);
	}

	/**
	 * Does nothing when the label is null or empty. Duration is level*20+300, so level 5 gives
	 * 400; without an Instance it uses level 1, giving 320.
	 */
	private static void ResetCurrentTimeMechanic() {
		if (_currentTimeMechanicLabel != null && _currentTimeMechanicLabel.length() > 0) {
			int i = 1;
			if (Instance != null)
				i = Instance._level;
			TimeMechanic tm = TimeMechanic.Add(_currentTimeMechanicLabel, (i * 20) + 300);
			tm.Reset();
		}
	}

	/**
	 * _battleOver makes this run once per battle. On victory the label's mechanic is reset, the
	 * window waits 0.5 s per dropped item plus 0.5 s and stays for 3 s. On defeat the "endbattle"
	 * mechanic is reset when present and the map is left on the next frame.
	 */
	public void EndBattle(boolean victory) {
		if (!_battleOver) {
			_battleOver = true;

			if (victory) {
				ResetCurrentTimeMechanic();

				_victoryDelay = (_battleItems.size * 0.5f) + 0.5f;
				_victoryTime = 3;
				UIWindowTransition.GoBlack();
			} else {
				TimeMechanic endBattlePrizeMechanic = TimeMechanic.Get("endbattle");
				if (endBattlePrizeMechanic != null)
					endBattlePrizeMechanic.Reset();
				_victoryTime = 0;
			}
		}
	}

	/**
	 * If the equipped bomb has run out in the inventory, the default item is equipped. At zero
	 * health the revive window is queued once the world-map tutorial is done; before that, the
	 * hero goes to the tutorial map with half health.
	 */
	private void StartPlayerTurn() {
		if (_hero.GetWeapon().IsBomb()) {
			if (UserInventoryService.GetItemAmount(_hero.GetWeapon().itemId) <= 0)
				UIWindowUtilityBelt.TrySwapWeapon(ItemData.GetDefaultItem());
		}
		_currentEntityIndexTurn = 0;
		_hero.RestoreEnergy();
		_playerTurn = true;
		DetectSpecialItemEquipped();
		Resources.PlaySound("spell02.snd");
		UIWindowUtilityBelt.ShowUtilityBelt();
		UIWindowAnchorInventoryButton.MakeAvailableInBattle();
		UIWindowAnchorHealButton.MakeDisabledInBattle();

		if (_hero.GetStats().GetCurrentHealth() <= 0) {
			if (Tutorial.UseWorldMapButtonTutorialComplete()) {
				UserInterface.QueueItem(new UIWindowRevive());
			} else {
				UIWindowTransition.Unpause();
				UIWindowTransition.GoBlack();
				GameManager.SwitchToTutorialMap();
				GameManager.GetHero().GetStats().SetHalfHealth();
				UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());
			}
		}
	}

	private void UpdateHitEffects() {
		// Iterating backwards lets an inactive effect be removed without skipping the one before
		// it.
		for (int i = _hitEffects.size - 1; i > -1; i--) {
			HitEffect obj = _hitEffects.get(i);
			obj.Update(_camera);
			if (!obj.IsActive()) {
				_hitEffects.removeValue(obj, true);
			}
		}
	}

	private void UpdateBattleText() {
		for (int i = _battleText.size - 1; i > -1; i--) {
			BattleText obj = _battleText.get(i);
			obj.Update();
			if (!obj.IsActive()) {
				_battleText.removeValue(obj, true);
			}
		}
	}

	public void AddHitEffect(int x, int y, String fxName) {
		HitEffect hitEffect = HitEffect.CreateHitEffect(fxName, x, y);
		// Nothing is added when the factory returns null for the effect name.
		if (hitEffect != null) {
			_hitEffects.add(HitEffect.CreateHitEffect(fxName, x, y));
		}
	}

	/**
	 * Drops a random item from the level's list and removes it, so the same item does not drop
	 * twice in one battle; an empty list drops nothing.
	 */
	private void AddItem(int x, int y) {
		if (_availableItems.size > 0) {
			int index = Resources.Random.nextInt(_availableItems.size);
			ItemData itemData = _availableItems.get(index);
			BattleDroppedItem droppedItem = new BattleDroppedItem(itemData.itemId, itemData.iconId, x, y);
			_battleItems.add(droppedItem);
			_availableItems.removeValue(itemData, true);
		}
	}

	/**
	 * Does nothing if the library lacks the tutorial item; otherwise it drops the item and makes
	 * victory wait for pickup.
	 */
	private void AddTutorialItem(int x, int y) {
		if (ItemLibrary.Items.containsKey(Tutorial.TUTORIAL_ITEM_ID)) {
			ItemData itemData = ItemLibrary.Items.get(Tutorial.TUTORIAL_ITEM_ID);
			BattleDroppedItem droppedItem = new BattleDroppedItem(itemData.itemId, itemData.iconId, x, y);
			_battleItems.add(droppedItem);
			_availableItems.removeValue(itemData, true);
			_waitingForItemsToBePickedUp = true;
		}
	}

	public static void AddTutorialBattleItem(int x, int y) {
		if (Instance != null) {
			Instance.AddTutorialItem(x, y);
		}
	}

	public static void AddBattleItem(int x, int y) {
		if (Instance != null) {
			Instance.AddItem(x, y);
		}
	}

	/**
	 * Fixed slots: the first enemy goes to (10,12), the second to (8,12) and the third to (12,12).
	 * SpawnBattleGroup adds at most three enemies, so every index has a slot.
	 */
	private void ArrangeEntities() {
		Point[] points = { new Point(10, 12), new Point(8, 12), new Point(12, 12) };
		if (_battleEntities.size > 0) {
			for (int i = 0; i < _battleEntities.size; i++) {
				_battleEntities.get(i).SetOnLocation(points[i].X, points[i].Y);
			}
		}
	}

	/**
	 * Example with amount 20: qtr is 5, so defended falls in 5 to 19. When defending with defended
	 * 12, the hero takes 8. When not defending, the hero takes all 20 and the screen flashes red.
	 * With amount 0, defended becomes min(0,1), which is 0.
	 */
	public void DamageHero(int amount) {
		int qtr = Math.max(1, amount / 4);
		int defended = Math.min(amount, Resources.Random.nextInt(Math.max(1, (amount - qtr))) + qtr);
		if (_customPlayerMapObject.IsDefending()) {
			Resources.PlaySound("defend01.snd");
			amount = Math.max(0, (amount - defended));
		} else {
			defended = 0;
			UIWindowTransition.GoRed();
		}
		_hero.Damage(amount);
		if (amount > 0) {
			UIWindowUtilityBelt.StartWindowVibrate();
			UIWindowHealthbar.UpdateHealthAmount(_hero.GetStats().GetCurrentHealth(),
					_hero.GetStats().GetMaximumhealth());
			UIWindowHealthbar.StartWindowVibrate();
		}

		// An exact zero marks death, so the screen stays red and paused.
		if (_hero.GetStats().GetCurrentHealth() == 0) {
			UIWindowTransition.GoRed();
			UIWindowTransition.Pause();
			Resources.PlaySound("died01.snd");
		}
		_customPlayerMapObject.JustHit();
		// The damage text is shown even when nothing got through.
		AddBattleText("-" + amount, (int) _customPlayerMapObject.GetDisplayRectangle().x + 80,
				(int) _customPlayerMapObject.GetDisplayRectangle().y - 250);
		if (defended > 0)
			AddBattleText("(" + defended + " defended)",
					(int) _customPlayerMapObject.GetDisplayRectangle().x + 200,
					(int) _customPlayerMapObject.GetDisplayRectangle().y - 350);

	}

	/**
	 * On the player's turn, every enemy receives the touch, and a weapon with functionId 4 is
	 * thrown if any enemy was touched. Otherwise the touch goes to the player figure.
	 */
	@Override
	public void TouchInput() {
		if (_playerTurn) {
			boolean bomb = false;
			if (_hero.GetWeapon() != null) {
				if (_hero.GetWeapon().functionId == 4)
					bomb = true;
			}

			boolean touched = false;
			for (BattleEntity obj : _battleEntities) {
				if (obj.UserAttackInput(_hero))
					touched = true;
			}

			if (bomb && touched) {
				UseBomb(_hero.GetWeapon());
			}
		} else {
			_customPlayerMapObject.TouchInput();
		}
	}

	public void AnimateHeroAttacking() {
		_customPlayerMapObject.PlayAttackAnimation();
	}

	public static void WeaponChanged() {
		if (Instance != null) {
			Instance.PlayerWeaponChanged();
		}
	}

	private void PlayerWeaponChanged() {
		DetectSpecialItemEquipped();
		_customPlayerMapObject.RefreshWeapon();
	}

	/**
	 * Shows the equipped bomb's icon at screen coordinates 120 right of and 175 above the player's
	 * position minus the camera; any other weapon hides the sprite.
	 */
	private void DetectSpecialItemEquipped() {
		// check for bomb or other.
		if (_hero != null && _hero.GetWeapon() != null && _hero.GetWeapon().IsBomb()) {
			_itemSprite.SetInterpolationSpeed(20f);
			_itemSprite.SetAlpha(1f);
			_itemSprite.SetAnimation(new int[] { _hero.GetWeapon().iconId });
			int x = _customPlayerMapObject.GetPosition().X - _camera.X + 120;
			int y = _customPlayerMapObject.GetPosition().Y - _camera.Y - 175;

			_itemSprite.SetPosition(x, y);
		} else {
			_itemSprite.SetAlpha(0f);
		}
	}

	public static void SetTimeMechanicLabel(String timeMechanicLabel) {
		_currentTimeMechanicLabel = timeMechanicLabel;
	}

	/**
	 * Acts only for functionId 4 with at least one in the inventory. It consumes one, keeps the
	 * item for UpdateBombLogic, moves the sprite toward a point offset by (+220, -120) and sets
	 * the landing time 200 ms ahead.
	 */
	private void UsePlayerBomb(ItemData itemData) {
		if (itemData.functionId == 4) {
			if (UserInventoryService.GetItemAmount(itemData.itemId) > 0) {
				_hero.UseWeapon();
				_customPlayerMapObject.JustPlayAttackAnimation();
				UserInventoryService.UseItem(itemData.itemId, 1);
				_itemToUse = itemData;
				int x = _customPlayerMapObject.GetPosition().X - _camera.X + 120;
				int y = _customPlayerMapObject.GetPosition().Y - _camera.Y - 175;

				_itemSprite.SetTargetPosition(x + 220, y - 120);
				_bombDelay = TimeUtils.millis() + 200;
				Resources.PlaySound("swing01.snd");
			}
		}
	}

	public static void UseBomb(ItemData itemData) {
		if (Instance != null) {
			Instance.UsePlayerBomb(itemData);
		}
	}
}
