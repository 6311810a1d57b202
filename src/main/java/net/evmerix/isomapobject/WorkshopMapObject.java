/*
 * A workshop object on the isometric map: it tracks crafting receipts, shows finished rewards as
 * floating icons that can be claimed, and runs the flow for buying and placing a new piece.
 * SetItemData loads recipes and receipts. Update watches waiting receipts and sets _shouldUpdate
 * so that a later frame rebuilds the lists. QuickTouched claims a reward or opens the crafting
 * window. A purchase preview goes through SetWaitingForServer, then ConfirmPressed, then
 * BuyWorkshopItemSuccess or BuyWorkshopItemFailed. Moves of placed objects are committed or
 * reverted in Deselected, which keeps IsometricMap occupation and the server location in step.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.ReceiptData;
import net.evmerix.data.RecipeData;
import net.evmerix.data.RecipeLibrary;
import net.evmerix.data.SalesData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.data.UserWorkshopLibrary;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.MapObjectSize;
import net.evmerix.isomap.PathNodeFinder;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserInventoryService;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.UIShopNotificationSprite;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindow;
import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowChangeName;
import net.evmerix.ui.window.UIWindowConfirmMapObject;
import net.evmerix.ui.window.UIWindowCrafter;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowUserShopBrowser;
import net.evmerix.ui.window.UIWindowWorkshopMapObjectOptions;

public class WorkshopMapObject extends MapObject {

	/**
	 * XP granted for each claimed receipt, passed to LocalData.EarnXp together with 0.5f in
	 * QuickTouched.
	 */
	public static int CRAFT_XP_EARN = 5;

	/**
	 * Static, so every instance shares it; JustTouched overwrites it with the raw screen touch
	 * coordinates.
	 */
	private static Vector2 _touchPoint = new Vector2();
	/**
	 * Set once ConfirmPressed sends a buy request. While it is true, StartedDragging does nothing,
	 * so the preview cannot move until success or failure clears it.
	 */
	private boolean _awaitingServerConfirmation;
	private UIWindow _confirmButtonWindow;
	private UIWindowCrafter _craftingWindow;
	private boolean _hasRecipes;
	private UserWorkshopItemData _itemData;
	private boolean _local;
	private int _originalRotation;
	private boolean _shouldUpdate;
	private UIShopNotificationSprite _uiShopNotificationSprite;
	/**
	 * True while this object is an unconfirmed placement preview. ConfirmPressed, DenyPressed and
	 * both BuyWorkshopItem callbacks act only while it is set, and QuickTouched ignores taps.
	 */
	private boolean _waitingForServerResponse;

	private WorkshopItemData _workshopItemData;

	/**
	 * Sorts ascending by remaining milliseconds, so the receipt with the smallest value comes
	 * first; for finished receipts that is the most negative value, e.g. -3000 sorts before -500.
	 */
	private Comparator<ReceiptData> SortTimeMechanics = new Comparator<ReceiptData>() {
		@Override
		public int compare(ReceiptData lhs, ReceiptData rhs) {
			return (int) (lhs.GetMillisecondsLeft() - rhs.GetMillisecondsLeft());
		}
	};
	/**
	 * Claimable receipts have zero or fewer milliseconds left, and waiting receipts are still
	 * counting down; SetupClaimableItems rebuilds both lists.
	 */
	private Array<ReceiptData> _claimableReceipts = new Array<ReceiptData>();
	private Array<ReceiptData> _waitingReceipts = new Array<ReceiptData>();
	/**
	 * Holds one icon for each claimable receipt whose reward item exists in ItemLibrary;
	 * RenderTouchableSprites draws them and UpdateTouchableSprites lays them out.
	 */
	private Array<InterpolatingGameSprite> _touchableSprites = new Array<InterpolatingGameSprite>();
	private Array<ReceiptData> _receipts = new Array<ReceiptData>();
	/**
	 * Restore point for tile and rotation, captured when a touch or drag starts. Deselected,
	 * IsometricMapClosed and Stash use it to release the old footprint or to snap back to it.
	 */
	private Point _originalPosition = new Point();
	private InterpolatingGameSprite _starBurstSprite = new InterpolatingGameSprite("starburst.png");
	private boolean _enabled;
	private boolean _crafting;
	private ParticleEffect _particle;
	private UITutorialHandSprite _uiTutorialHandSprite;

	/**
	 * Starts enabled, able to craft, touchable, draggable and rotatable, and loads the smoke
	 * effect shown while crafting. A hand pointer is created only when workshop tutorial part 1 is
	 * done and part 2 is not.
	 */
	public WorkshopMapObject(String resourceFile) {
		super(resourceFile);
		_starBurstSprite.MakeRotational();
		_enabled = true;
		_crafting = true;
		_touchable = true;
		_draggable = true;
		_rotatable = true;
		_particle = Resources.GetNewParticleEffect("smoke01");
		if (Tutorial.WorkshopTutorialPart1Complete()) {
			if (!Tutorial.WorkshopTutorialPart2Complete()) {
				_uiTutorialHandSprite = new UITutorialHandSprite();
			}
		}
	}

	/**
	 * Needs _itemData, because receipts are looked up by its objectId. Icons start at the display
	 * rectangle's corner, and UpdateTouchableSprites moves them into place each frame.
	 */
	private void SetupClaimableItems() {
		_claimableReceipts.clear();
		_waitingReceipts.clear();
		_receipts = ReceiptData.GetReceipts(_itemData.objectId);
		for (ReceiptData receiptData : _receipts) {
			if (receiptData.GetMillisecondsLeft() <= 0) {
				_claimableReceipts.add(receiptData);
			} else {
				_waitingReceipts.add(receiptData);
			}
		}
		// Sorting matters only with two or more receipts, since QuickTouched always claims index
		// 0.
		if (_claimableReceipts.size > 1) {
			_claimableReceipts.sort(SortTimeMechanics);
		}

		_touchableSprites.clear();
		int startX = (int) _displayRectangle.x;
		int startY = (int) _displayRectangle.y;
		for (ReceiptData receiptData : _claimableReceipts) {
			// A receipt whose reward is missing from ItemLibrary stays claimable but gets no icon.
			if (ItemLibrary.Items.containsKey(receiptData.itemReward)) {
				ItemData itemData = ItemLibrary.Items.get(receiptData.itemReward);
				InterpolatingGameSprite touchableSprite = new InterpolatingGameSprite("itemmaster.png");
				touchableSprite.SetRenderPosition();
				touchableSprite.SetAnimation(new int[] { itemData.iconId });
				touchableSprite.SetCurrentPosition(startX, startY);
				touchableSprite.SetTargetPosition(startX, startY);
				_touchableSprites.add(touchableSprite);
			}

		}
	}

	/**
	 * Acts only on the computer object. The notification appears when any entry in
	 * SalesData.MySales has forSale false, and is dropped otherwise; an existing sprite is reused.
	 */
	private void SetComputerNotification() {
		if (IsComputer()) {
			boolean itemIsClaimable = false;

			for (SalesData salesData : SalesData.MySales) {
				if (salesData.forSale == false) {
					itemIsClaimable = true;
					break;
				}
			}

			if (itemIsClaimable) {
				if (_uiShopNotificationSprite == null) {
					_uiShopNotificationSprite = new UIShopNotificationSprite();
				}
			} else {
				_uiShopNotificationSprite = null;
			}
		}
	}

	private void RenderParticles() {
		// Places the smoke 80 units left of the display rectangle's centre, at y + 100 - height.
		// Example: x 400, width 200, y 300, height 150 gives (420, 250).
		_particle.setPosition(_displayRectangle.x + _displayRectangle.width / 2 - 80, _displayRectangle.y + 100 - _displayRectangle.height);
		_particle.update(GameManager.GetDeltaTime());
		_particle.draw(_batch);
		// Resetting the finished effect makes it loop for as long as crafting continues.
		if (_particle.isComplete()) {
			_particle.reset();
		}
	}

	/**
	 * Crafting means at least one receipt still has time left. This drives both the smoke in
	 * Render and StartMorph in Update.
	 */
	private boolean CurrentlyCrafting() {
		return _waitingReceipts.size > 0;
	}

	// The computer is identified by the object id of its workshop item
	private boolean IsComputer() {
		return _itemData != null && _itemData.GetWorkshopItem() != null && _itemData.GetWorkshopItem().objectId != null ? _itemData.GetWorkshopItem().objectId
				.equals("swlcnWy5cB") : false;
	}

	/**
	 * Opens the user shop browser when a user name is set. Otherwise it asks for a name first and
	 * flags the name window to open the shop afterwards.
	 */
	private void ComputerPressed() {
		if (LocalData.UserNameSet) {
			UserInterface.QueueItem(new UIWindowUserShopBrowser());
		} else {
			UIWindowChangeName.ShowChangeNameWindow();
			UIWindowChangeName.SetOpenUserShopWindow();
		}
	}

	/**
	 * Keeps a single confirm window, offset by +200 x and -200 y from the display rectangle;
	 * UpdateInteractionWindow keeps it following the object.
	 */
	private void ShowConfirmButton() {
		if (_confirmButtonWindow == null) {
			_confirmButtonWindow = new UIWindowConfirmMapObject(this, (int) _displayRectangle.x + 200,
					(int) _displayRectangle.y - 200);
			UserInterface.QueueItem(_confirmButtonWindow);
		}
	}

	/**
	 * Stacks reward icons over the object. row = min(i/4 + 1, 4), x = renderX + 125 - row*50 + (i
	 * mod (row+2))*50, y = renderY + offsetY - row*25 - i*15. For a single-tile object, i 0 lands
	 * at (renderX+75, renderY-45) and i 5 at (renderX+75, renderY-145).
	 */
	private void UpdateTouchableSprites() {
		int offsetY;
		if (_mapObjectSize == MapObjectSize.Single) {
			offsetY = -20;
		} else {
			offsetY = 80;
		}
		for (int i = 0; i < _touchableSprites.size; i++) {
			InterpolatingGameSprite g = _touchableSprites.get(i);
			int row = Math.min(i / 4 + 1, 4);
			int x = _renderPoint.X + 125 - row * 50 + i % (row + 2) * 50;
			int y = _renderPoint.Y + offsetY - row * 25 - i * 15;
			g.SetCurrentPosition(x, y);
			g.SetTargetPosition(x, y);
			g.Update();
			// The starburst follows only the first icon. It turns 64 per update, and
			// cos(rotation/10) makes its scale pulse between 0.9 and 1.1.
			if (i == 0) {
				float scale = 1f - (float) (MathUtils.cos(_starBurstSprite.GetSpriteRotation() / 10)) * .100f;
				_starBurstSprite.Rotate(64f);
				_starBurstSprite.SetCurrentPosition(x - 50, y - 35);
				_starBurstSprite.SetAlpha(.80f);
				_starBurstSprite.SetRotationalScale(scale, scale);
			}
		}
	}

	private void CloseWindow() {
		// The confirm window stays open while dragging or while a preview waits for the server,
		// and its reference is kept in every case; the crafting window is always closed and
		// dropped.
		if (_confirmButtonWindow != null && !_currentlyDragging && !_waitingForServerResponse) {
			_confirmButtonWindow.Close();
		}

		if (_craftingWindow != null) {
			_craftingWindow.Close();
			_craftingWindow = null;
		}
	}

	private void ShowCraftingWindow() {

		// A new crafting window opens only if none exists or the current one is disabled, and only
		// when _crafting is true. FinishedDragging runs in every case so a tap never leaves the
		// object mid-drag.
		if (_craftingWindow == null || _craftingWindow.IsEnabled() == false) {
			if (_crafting) {
				Resources.PlaySound("craftingtoggle01.snd");
				HideInteractWindow();
				_craftingWindow = new UIWindowCrafter(_itemData, this);
				UserInterface.QueueItem(_craftingWindow);
			}
		}
		FinishedDragging();
	}

	/**
	 * _hasRecipes turns true when any recipe's workshopObjectId matches this item; receipts are
	 * loaded only for such objects.
	 */
	public void SetItemData(UserWorkshopItemData itemData) {
		_itemData = itemData;
		for (RecipeData recipeData : RecipeLibrary.Recipes) {
			if (recipeData.workshopObjectId.equals(_itemData.workshopItemId)) {
				_hasRecipes = true;
				break;
			}
		}

		if (_hasRecipes) {
			SetupClaimableItems();
		}
		SetMapObjectRotation(_itemData.GetItemRotation());

		WorkshopItemData workshopItemData = _itemData.GetWorkshopItem();
		if (workshopItemData != null) {
			// The workshop definition supplies the animation frame, the computer check and the
			// databox tutorial hint.
			SetWorkshopItemData(workshopItemData);
		}
	}

	public void AddTutorialHand() {
		_uiTutorialHandSprite = new UITutorialHandSprite(100, -50);
	}

	public void SetWorkshopItemData(WorkshopItemData workshopItemData) {
		_workshopItemData = workshopItemData;
		SetAnimation(new int[] { workshopItemData.frame });
		SetComputerNotification();
		// The databox hint appears only on the computer, and only while the user has low-level
		// items to sell.
		if (!Tutorial.DataboxPart1Complete()) {
			if (IsComputer()) {
				if (UserInventoryService.HasLowLevelItemsToSell()) {
					AddTutorialHand();
					Tutorial.ShowDataboxText();
				}
			}
		}
	}

	public String GetObjectId() {
		// Returns an empty string while no item data is attached, as for an unplaced preview.
		return _itemData != null ? _itemData.objectId : "";
	}

	public int GetRotation() {
		return _mapObjectRotation;
	}

	/**
	 * Entering the waiting state dims the object to half alpha and hides the craft toggle and
	 * world map button. Passing false only clears the flag; alpha and buttons stay as they are.
	 */
	public void SetWaitingForServer(boolean waiting) {
		_waitingForServerResponse = waiting;
		if (_waitingForServerResponse) {
			SetAlpha(.5f);
		}
		if (_waitingForServerResponse) {
			UIWindowAnchorCraftButton.HideCraftingToggle();
			UIWindowAnchorWorldMapButton.HideWorldMapButton();
		}
	}

	/**
	 * Ignored unless this object is still a pending preview. It adopts the server's item, marks it
	 * as local, restores full alpha and the hidden buttons, and occupies tiles at the server's
	 * location. A size of 2 means a 2x2 footprint, and anything else means one tile.
	 */
	public void BuyWorkshopItemSuccess(UserWorkshopItemData userWorkshopItemData) {
		if (_waitingForServerResponse) {
			_local = true;
			_awaitingServerConfirmation = false;
			UIWindowAnchorCraftButton.ShowCraftingToggle();
			UIWindowAnchorWorldMapButton.ShowWorldMapButton();
			_itemData = userWorkshopItemData;
			SetItemData(_itemData);
			SetAlpha(1f);
			MapObjectSize size;
			if (userWorkshopItemData.GetWorkshopItem().size == 2) {
				size = MapObjectSize.Square;
			} else {
				size = MapObjectSize.Single;
			}
			IsometricMap.SetLocationOccupation(userWorkshopItemData.location[0], userWorkshopItemData.location[1], size, true);

			if (Tutorial.WorkshopTutorialPart1Complete()) {
				if (!Tutorial.WorkshopTutorialPart2Complete()) {
					_uiTutorialHandSprite = new UITutorialHandSprite();
					Tutorial.ShowWorkshopCraftText();
				}
			}

			_waitingForServerResponse = false;
			IsometricMap.COLOR_OBS = false;
		}
	}

	/**
	 * Draws back to front so the first icon ends up on top, with the starburst drawn just before
	 * it and so behind it.
	 */
	public void RenderTouchableSprites() {
		for (int i = _touchableSprites.size - 1; i >= 0; i--) {
			if (i == 0) {
				_starBurstSprite.Render();
			}
			_touchableSprites.get(i).Render();
		}
	}

	/**
	 * Force-deselects any other selected object, then selects this one as dragging.
	 * _currentlyDragging is set even when StartedDragging itself declines to start.
	 */
	public void SetCurrentlySelected() {
		if (_currentlySelectedMapObject != null) {
			if (_currentlySelectedMapObject != this) {
				_currentlySelectedMapObject.Deselected(true);
			}
		}

		_currentlySelectedMapObject = this;
		_currentlyDragging = true;
		StartedDragging();
		ShowConfirmButton();
	}

	public void SetLocal(boolean local) {
		_local = local;
	}

	public void SetOriginalPosition(int x, int y) {
		_originalPosition.X = x;
		_originalPosition.Y = y;
	}

	/**
	 * Releases the particle effect's resources when the object is garbage collected.
	 */
	@Override
	protected void finalize() {
		if (_particle != null) {
			_particle.dispose();
		}
	}

	@Override
	protected void ShowInteractWindow() {
		// Reads _workshopItemData.type, so the workshop definition must already be set.
		if (_interactWindow == null) {
			_interactWindow = new UIWindowWorkshopMapObjectOptions(this, _waitingForServerResponse, _workshopItemData.type,
					(int) _displayRectangle.x - 200, (int) _displayRectangle.y - 200);
			UserInterface.QueueItem(_interactWindow);
		}
	}

	@Override
	protected void HideInteractWindow() {
		// Closes both windows. If a preview is still pending, it brings back the buttons that
		// SetWaitingForServer hid.
		if (_interactWindow != null) {
			_interactWindow.Close();
			_interactWindow = null;
		}
		if (_confirmButtonWindow != null) {
			_confirmButtonWindow.Close();
			_confirmButtonWindow = null;
			if (_waitingForServerResponse) {
				UIWindowAnchorCraftButton.ShowCraftingToggle();
				UIWindowAnchorWorldMapButton.ShowWorldMapButton();
			}
		}
	}

	@Override
	protected void JustTouched() {
		// The sound plays only when the already selected object is touched again. The floored game
		// position and the rotation become the restore point before base handling runs.
		if (this == _currentlySelectedMapObject) {
			Resources.PlaySound("zipbox01.snd");
		}
		_touchPoint.x = Gdx.input.getX();
		_touchPoint.y = Gdx.input.getY();
		_originalPosition.X = (int) Math.floor(_gamePosition.x);
		_originalPosition.Y = (int) Math.floor(_gamePosition.y);
		_originalRotation = _mapObjectRotation;
		super.JustTouched();
	}

	@Override
	protected void QuickTouched() {
		// Taps are ignored while a preview is pending. For non-foreign objects, a tap claims the
		// first claimable receipt, or, if there is none, opens crafting when recipes exist and
		// queueSize is above zero. The computer check runs whether or not the item is foreign.
		if (!_waitingForServerResponse) {
			if (_itemData != null) {
				if (_itemData.foreign == false) {
					IsometricMap.FloatTowards(this);
					if (_claimableReceipts.size > 0) {
						ReceiptData receiptData = _claimableReceipts.get(0);
						ItemData rewardData = ItemLibrary.Items.get(receiptData.itemReward);
						Point p = Resources.GetUiTouchPoint();
						if (rewardData != null) {
							UIWindowItemFlyer.SpawnItem(rewardData.iconId, p.X, p.Y);
						}
						UserCraftingService.MakeClaimRequest(receiptData.objectId);
						// The receipt is removed locally right after the claim request is sent,
						// before any reply, so the rebuild that follows no longer lists it.
						ReceiptData.RemoveReceipt(receiptData);
						SetupClaimableItems();
						Resources.PlaySound("receiveditem01.snd");
						LocalData.EarnXp(CRAFT_XP_EARN, .5f);
						CloseWindow();
					} else if (_hasRecipes) {
						if (_itemData.queueSize > 0) {
							ShowCraftingWindow();
						}
					}
				}
			}
			if (IsComputer()) {
				ComputerPressed();
			}
		}
	}

	@Override
	protected void DraggingUpdate() {
		// Dragging is suppressed while the crafting window is open.
		if (_craftingWindow == null) {
			super.DraggingUpdate();
		}
	}

	@Override
	protected void StartedDragging() {
		// Only the user's own placed objects or a pending preview can be dragged, and never while
		// a buy request is outstanding.
		if (!_awaitingServerConfirmation && (_local || _waitingForServerResponse)) {
			if (_currentlySelectedMapObject != null && _currentlySelectedMapObject != this) {
				_currentlySelectedMapObject.Deselected(true);
			}
			_currentlySelectedMapObject = this;
			StartPulse();
			Resources.PlaySound("zipbox01.snd");
			CloseWindow();

			_originalPosition.X = (int) Math.floor(_gamePosition.x);
			_originalPosition.Y = (int) Math.floor(_gamePosition.y);
			_originalRotation = _mapObjectRotation;

			Array<int[]> coords = new Array<int[]>();
			coords.add(new int[] { _originalPosition.X, _originalPosition.Y });

			if (_mapObjectSize.equals(MapObjectSize.Square)) {
				coords.add(new int[] { _originalPosition.X + 1, _originalPosition.Y });
				coords.add(new int[] { _originalPosition.X, _originalPosition.Y + 1 });
				coords.add(new int[] { _originalPosition.X + 1, _originalPosition.Y + 1 });
			}

			// The object's own footprint is forced green, so its current tiles do not show as
			// blocked while it moves. A square footprint covers (x,y), (x+1,y), (x,y+1) and
			// (x+1,y+1).
			PathNodeFinder.ClearForceGreen();
			PathNodeFinder.ForceNodesGreen(coords);
			if (_rotatable) {
				ShowInteractWindow();
			}
			super.StartedDragging();
			// COLOR_OBS is switched on after the base drag starts; FinishedDragging, Deselected
			// and the purchase paths switch it off.
			IsometricMap.COLOR_OBS = true;
		}
	}

	@Override
	protected void FinishedDragging() {
		super.FinishedDragging();
		IsometricMap.COLOR_OBS = false;
	}

	@Override
	protected void UpdateInteractionWindow() {
		if (_interactWindow != null) {
			// Each frame both windows are re-aimed through GetUiPoint: the options window 200 to
			// the left of the display rectangle and the confirm window 200 to the right.
			Point p = Resources.GetUiPoint((int) _displayRectangle.x - 200, (int) _displayRectangle.y - 200);
			_interactWindow.SetTargetPosition(p.X, p.Y);
		}

		if (_confirmButtonWindow != null) {
			Point p = Resources.GetUiPoint((int) _displayRectangle.x + 200, (int) _displayRectangle.y - 200);
			_confirmButtonWindow.SetTargetPosition(p.X, p.Y);
		}
	}

	@Override
	protected void Deselected(boolean forceDeselect) {
		// Commits or reverts a move. It is skipped while a preview is pending unless forced. The
		// original footprint is freed first so the object does not block itself in
		// IsLocationOccupied.
		if (!_waitingForServerResponse || forceDeselect) {
			int newX = (int) Math.floor(_gamePosition.x);
			int newY = (int) Math.floor(_gamePosition.y);
			IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, false);
			if (!IsometricMap.IsLocationOccupied(newX, newY, _mapObjectSize) && _itemData != null) {
				// If tile and rotation are unchanged, the original tiles are re-occupied without a
				// server call. A real move saves the location locally and on the server, occupies
				// the new tiles and refreshes the player path.
				if (newX == _originalPosition.X && newY == _originalPosition.Y && _mapObjectRotation == _originalRotation) {
					IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, true);
				} else {
					_itemData.SetLocation(newX, newY, _mapObjectRotation);
					UserWorkshopService.UpdateUserWorkshopItem(_itemData.objectId, newX, newY, _mapObjectRotation);
					IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, false);
					IsometricMap.SetLocationOccupation(newX, newY, _mapObjectSize, true);
					IsometricMap.RefreshPlayerPath();
				}
			} else {
				// If the target is occupied or there is no item data, the object snaps back to its
				// restore point and reclaims those tiles.
				SetRotation(_originalRotation);
				SetOnLocation(_originalPosition.X, _originalPosition.Y);
				IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, true);
			}

			CloseWindow();
			_currentlySelectedMapObject = null;
			FinishedDragging();
			HideInteractWindow();
			IsometricMap.COLOR_OBS = false;
		}
	}

	@Override
	public void Render() {
		// Nothing is drawn once Stash disables the object. The hand pointer and the shop
		// notification share one anchor: 180 to the left of the rectangle's centre, at its top.
		if (_enabled) {
			super.Render();

			if (CurrentlyCrafting()) {
				RenderParticles();
			}
			if (_uiTutorialHandSprite != null) {
				_uiTutorialHandSprite.SetOffset((int) (_displayRectangle.x + _displayRectangle.width / 2) - 180,
						(int) (_displayRectangle.y - _displayRectangle.height));
				_uiTutorialHandSprite.Update();
				_uiTutorialHandSprite.Render();
			}

			if (_uiShopNotificationSprite != null) {
				_uiShopNotificationSprite.SetOffset((int) (_displayRectangle.x + _displayRectangle.width / 2) - 180,
						(int) (_displayRectangle.y - _displayRectangle.height));
				_uiShopNotificationSprite.Update();
				_uiShopNotificationSprite.Render();
			}
		}
	}

	@Override
	public void RefreshState() {
		SetComputerNotification();
	}

	@Override
	public boolean IsUserTouching() {

		// Hits count only when drawing with the shared Resources.Batch. The box starts at the
		// render point, raised by one tile length, and spans 2 tile widths by 2 tile lengths for a
		// single tile or 3 by 3 otherwise, with edges included.
		if (_batch == Resources.Batch) {
			if (_mapObjectSize == MapObjectSize.Single) {
				Point p = Resources.GetTouchPoint();
				int x = _renderPoint.X;
				int y = _renderPoint.Y - IsometricMap.TILE_LENGTH;
				int width = IsometricMap.TILE_WIDTH * 2;
				int height = IsometricMap.TILE_LENGTH * 2;

				return (p.X >= x && p.X <= x + width) && (p.Y >= y && p.Y <= y + height);
			} else {
				Point p = Resources.GetTouchPoint();
				int x = _renderPoint.X;
				int y = _renderPoint.Y - IsometricMap.TILE_LENGTH;
				int width = IsometricMap.TILE_WIDTH * 3;
				int height = IsometricMap.TILE_LENGTH * 3;
				return (p.X >= x && p.X <= x + width) && (p.Y >= y && p.Y <= y + height);
			}
		}
		return false;
	}

	@Override
	public void ConfirmPressed() {
		// Acts only for a pending preview with a definition. An occupied target counts as a failed
		// purchase. If the user has this item in storage, a stored copy is placed with no
		// purchase; otherwise a buy request is sent.
		if (_waitingForServerResponse && _workshopItemData != null) {
			if (!IsometricMap.IsLocationOccupied(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y), _mapObjectSize)) {
				if (_workshopItemData != null && UserWorkshopLibrary.GetStoredAmount(_workshopItemData.objectId) > 0) {
					int gamePositionX = (int) Math.floor(_gamePosition.x);
					int gamePositionY = (int) Math.floor(_gamePosition.y);
					UserWorkshopItemData userWorkshopItemData = UserWorkshopLibrary.GetStoredWorkshopItem(_workshopItemData.objectId);
					if (userWorkshopItemData != null) {
						_itemData = userWorkshopItemData;
						// The location is written straight into the array here, while Deselected
						// goes through SetLocation.
						_itemData.location[0] = gamePositionX;
						_itemData.location[1] = gamePositionY;
						UserWorkshopService.UpdateUserWorkshopItem(_itemData.objectId, gamePositionX, gamePositionY, _mapObjectRotation);
						_local = true;
						UIWindowAnchorCraftButton.ShowCraftingToggle();
						UIWindowAnchorWorldMapButton.ShowWorldMapButton();
						SetItemData(_itemData);
						SetAlpha(1f);
						MapObjectSize size;
						if (_workshopItemData.size == 2) {
							size = MapObjectSize.Square;
						} else {
							size = MapObjectSize.Single;
						}
						IsometricMap.SetLocationOccupation(gamePositionX, gamePositionY, size, true);
						_waitingForServerResponse = false;
						IsometricMap.COLOR_OBS = false;
						CloseWindow();
						_currentlySelectedMapObject = null;
						FinishedDragging();
					}
				} else {
					// The preview stays on the chosen tile while the buy request is pending.
					// BuyWorkshopItemSuccess or BuyWorkshopItemFailed completes it, and
					// _awaitingServerConfirmation blocks dragging until then.
					_originalPosition.X = MathUtils.floor(_gamePosition.x);
					_originalPosition.Y = MathUtils.floor(_gamePosition.y);
					_originalRotation = _mapObjectRotation;
					// The tiles are reserved right away, before the server answers, so nothing
					// else can be placed there meanwhile.
					IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, true);
					_awaitingServerConfirmation = true;

					UserWorkshopService.BuyWorkshopItem(_workshopItemData, _originalPosition.X, _originalPosition.Y,
							_mapObjectRotation);
					// The tutorial progress id is submitted only while workshop tutorial part 1 is
					// still open.
					if (!Tutorial.WorkshopTutorialPart1Complete()) {
						UserInfoService.SubmitUserProgressId("ws1-tut");
					}
				}
			} else {
				IsometricMap.COLOR_OBS = false;
				BuyWorkshopItemFailed();
			}

		}
		// Runs for every press, so the windows close even when the press is ignored.
		HideInteractWindow();
	}

	@Override
	public void DenyPressed() {
		// Cancels a pending preview: it fades out through BuyWorkshopItemFailed, the buttons come
		// back, and the base class deselects without forcing.
		if (_waitingForServerResponse) {
			IsometricMap.COLOR_OBS = false;
			BuyWorkshopItemFailed();
			UIWindowAnchorCraftButton.ShowCraftingToggle();
			UIWindowAnchorWorldMapButton.ShowWorldMapButton();
			super.Deselected(false);
		}
	}

	@Override
	public void Update(Point offset) {
		if (_enabled) {
			// Applies the deferred rebuild set by a finished receipt or by
			// NetworkCraftingServiceComplete. It runs before super.Update and the icon layout, so
			// new icons are placed in the same frame.
			if (_shouldUpdate) {
				_shouldUpdate = false;
				SetupClaimableItems();
				// The hand pointer is dropped once either workshop tutorial part 2 or databox part
				// 1 is complete.
				if (Tutorial.WorkshopTutorialPart2Complete()) {
					_uiTutorialHandSprite = null;
				}
				if (Tutorial.DataboxPart1Complete()) {
					_uiTutorialHandSprite = null;
				}
			}
			super.Update(offset);
			UpdateTouchableSprites();
			// Any waiting receipt that reaches zero triggers a rebuild on the next enabled update.
			for (ReceiptData receiptData : _waitingReceipts) {
				if (receiptData.GetMillisecondsLeft() <= 0) {
					_shouldUpdate = true;
				}
			}
			if (CurrentlyCrafting()) {
				StartMorph();
			}
		}
	}

	@Override
	public void IsometricMapClosed() {
		// Closing the map closes the windows, cancels any pending preview, and sends a dragged
		// object back to its restore point.
		CloseWindow();
		HideInteractWindow();
		super.IsometricMapClosed();
		DenyPressed();
		if (_currentlyDragging) {
			SetRotation(_originalRotation);
			SetOnLocation(_originalPosition.X, _originalPosition.Y);
			IsometricMap.COLOR_OBS = false;
		}
	}

	@Override
	public void Stash() {
		// Objects of type 0 cannot be stashed. Others are saved at (-5, -5), their original
		// footprint is freed, and they are hidden and disabled, so Render and Update then do
		// nothing.
		if (_itemData != null && _workshopItemData != null) {
			if (_workshopItemData.type != 0) {
				// Stashed items are moved off the map
				_gamePosition.x = -5;
				_gamePosition.y = -5;
				int newX = (int) Math.floor(_gamePosition.x);
				int newY = (int) Math.floor(_gamePosition.y);
				IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, false);
				_itemData.SetLocation(newX, newY, _mapObjectRotation);
				UserWorkshopService.UpdateUserWorkshopItem(_itemData.objectId, newX, newY, _mapObjectRotation);
				IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, false);
				IsometricMap.RefreshPlayerPath();
				SetAlpha(0f);
				_enabled = false;
				IsometricMap.COLOR_OBS = false;
				_currentlySelectedMapObject = null;
				HideInteractWindow();
			}
		}
	}

	@Override
	public void NetworkCraftingServiceComplete() {
		_shouldUpdate = true;
	}

	public void BuyWorkshopItemFailed() {
		// Acts only while the preview is pending. It sets _fading and clears the buy lock and the
		// selection, but leaves _waitingForServerResponse set.
		if (_waitingForServerResponse) {
			_awaitingServerConfirmation = false;
			UIWindowAnchorCraftButton.ShowCraftingToggle();
			UIWindowAnchorWorldMapButton.ShowWorldMapButton();
			_fading = true;
			HideInteractWindow();
			_currentlySelectedMapObject = null;
		}
	}

	/**
	 * True while this object is an unconfirmed placement preview.
	 */
	public boolean IsWaiting() {
		return _waitingForServerResponse;
	}

}
