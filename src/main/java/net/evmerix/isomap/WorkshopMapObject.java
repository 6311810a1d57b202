/*
 * Keeps a workshop building on the isometric map in step with its crafting receipts, and handles
 * placing, moving and buying it. SetItemData looks for recipes tied to this workshop and, if there
 * are any, SetupClaimableItems splits its receipts into finished ones, shown as item icons, and
 * unfinished ones. Update polls the unfinished receipts and sets _shouldUpdate, so the lists are
 * rebuilt at the start of the next frame. While a purchase is pending (_waitingForServerResponse),
 * ConfirmPressed sends the buy request and BuyWorkshopItemSuccess or BuyWorkshopItemFailed ends
 * that state. Dragging records the original tile and rotation, which Deselected either commits to
 * the server or restores.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.GameManager;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.Tutorial;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.ReceiptData;
import net.evmerix.data.RecipeData;
import net.evmerix.data.RecipeLibrary;
import net.evmerix.data.SpriteData;
import net.evmerix.data.UserWorkshopItemData;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.parse.UserCraftingService;
import net.evmerix.parse.UserInfoService;
import net.evmerix.parse.UserWorkshopService;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorCraftButton;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowChangeName;
import net.evmerix.ui.window.UIWindowCrafter;
import net.evmerix.ui.window.UIWindowItemFlyer;
import net.evmerix.ui.window.UIWindowUserShopAds;

public class WorkshopMapObject extends MapObject
{

    /**
     * XP granted for each receipt claimed in QuickTouched, passed to LocalData.EarnXp with a
     * factor of 0.5f.
     */
    public static int CRAFT_XP_EARN = 5;

    private static Vector2 _touchPoint = new Vector2();

    /**
     * Orders receipts by remaining time, ascending, so the one that finished longest ago comes
     * first: for -5000 and -1000 ms the result is -4000, putting -5000 first.
     */
    private Comparator<ReceiptData> SortTimeMechanics = new Comparator<ReceiptData>()
    {
        public int compare(ReceiptData s1, ReceiptData s2)
        {
            return (int) (s1.GetMillisecondsLeft() - s2.GetMillisecondsLeft());
        }
    };
    /**
     * Set only by ShowCraftingWindow and nulled by CloseWindow, so it is non-null only while this
     * object owns an open crafting window.
     */
    private UIWindowCrafter _craftingWindow;

    private UserWorkshopItemData _itemData;
    private WorkshopItemData _workshopItemData;
    /**
     * _claimableReceipts and _waitingReceipts partition _receipts by whether the time left has
     * reached zero; both are rebuilt together in SetupClaimableItems.
     */
    private Array<ReceiptData> _claimableReceipts;
    private Array<ReceiptData> _waitingReceipts;

    /**
     * Holds one icon per claimable receipt whose reward exists in ItemLibrary, in claim order; the
     * icon at index 0 gets the starburst.
     */
    private Array<InterpolatingGameSprite> _touchableSprites;
    private Array<ReceiptData> _receipts;
    private InterpolatingGameSprite _starBurstSprite;

    /**
     * True from placing a newly bought object until the server answers; it blocks touches and
     * Deselected, and selects the purchase branch in ConfirmPressed and DenyPressed.
     */
    private boolean _waitingForServerResponse;
    /**
     * Only local objects can start a drag, see StartedDragging.
     */
    private boolean _local;
    /**
     * Deferred refresh flag: Update consumes it before iterating _waitingReceipts, so
     * SetupClaimableItems never clears that list while the loop below is walking it.
     */
    private boolean _shouldUpdate;

    /**
     * Tile and rotation from before a drag or touch, restored whenever the new spot is occupied.
     */
    private int _originalRotation;
    private Point _originalPosition = new Point();
    private boolean _hasRecipes;
    private boolean _crafting;
    private com.badlogic.gdx.graphics.g2d.ParticleEffect _particle;

    /**
     * Present only while workshop tutorial part 1 is complete and part 2 is not; Update drops it
     * once part 2 completes.
     */
    private UITutorialHandSprite _uiTutorialHandSprite;

    public WorkshopMapObject(SpriteData spriteData)
    {
        super(spriteData);
        _claimableReceipts = new Array<ReceiptData>();
        _waitingReceipts = new Array<ReceiptData>();

        _touchableSprites = new Array<InterpolatingGameSprite>();

        _receipts = new Array<ReceiptData>();

        _starBurstSprite = new InterpolatingGameSprite("starburst.png");
        _starBurstSprite.MakeRotational();

        _crafting = true;
        _touchable = true;
        _draggable = true;
        _rotatable = true;

        // Each instance owns its own smoke effect, which finalize disposes.
        _particle = Resources.GetNewSmokeParticleEffect();

        if(Tutorial.WorkshopTutorialPart1Complete() && !Tutorial.WorkshopTutorialPart2Complete())
        {
            _uiTutorialHandSprite = new UITutorialHandSprite();
        }
    }

    /**
     * Requires a non-null itemData. The scan stops at the first recipe whose workshopObjectId
     * matches, and receipts are only loaded when one matches, so a workshop without recipes never
     * shows claimable icons.
     */
    public void SetItemData(UserWorkshopItemData itemData)
    {
        this._itemData = itemData;
        for(RecipeData recipeData : RecipeLibrary.Recipes)
        {
            if (recipeData.workshopObjectId.equals(this._itemData.workshopItemId))
            {
                _hasRecipes = true;
                break;
            }
        }
        if (_hasRecipes)
            SetupClaimableItems();
    }

    public void SetWorkshopItemData(WorkshopItemData itemData)
    {
        this._workshopItemData = itemData;
    }

    /**
     * Crafting means at least one receipt is still counting down; this drives both the smoke
     * particles and StartMorph.
     */
    private boolean CurrentlyCrafting()
    {
        return _waitingReceipts.size > 0;
    }

    public String GetObjectId()
    {
        // Empty string while there is no item data, e.g. before a purchase has been confirmed.
        return _itemData != null ? _itemData.objectId : "";
    }

    public int GetRotation()
    {
        return _mapObjectRotation;
    }

    /**
     * Passing false only clears the flag; the alpha and anchor buttons are restored by
     * BuyWorkshopItemSuccess or BuyWorkshopItemFailed.
     */
    public void SetWaitingForServer(boolean waitingForServerResponse)
    {
        this._waitingForServerResponse = waitingForServerResponse;
        if (_waitingForServerResponse)
            SetAlpha(0.5f);
        if (_waitingForServerResponse)
        {
            UIWindowAnchorCraftButton.HideCraftingToggle();
            UIWindowAnchorWorldMapButton.HideWorldMapButton();
        }
    }

    @Override
    public void Render()
    {
        super.Render();
        if (CurrentlyCrafting())
        {
            RenderParticles();
        }
        if(_uiTutorialHandSprite!=null)
        {
            // Places the tutorial hand 180 px left of the object's horizontal centre, at the top
            // edge of its display rectangle.
            _uiTutorialHandSprite.SetOffset((int)(_displayRectangle.x+_displayRectangle.width / 2.0f)-180,
                    (int)(_displayRectangle.y-_displayRectangle.height));
            _uiTutorialHandSprite.Update();
            _uiTutorialHandSprite.Render();
        }
    }

    private void RenderParticles()
    {
        // Centres the smoke near the top of the building: with x=200, width=160, y=500 and
        // height=300 the emitter sits at (200, 300). Resetting a completed effect keeps the smoke
        // looping.
        _particle.setPosition(_displayRectangle.x+_displayRectangle.width / 2 - 80, _displayRectangle.y + 100 - _displayRectangle.height);
        _particle.update(GameManager.GetDeltaTime());
        _particle.draw(_batch);
        if (_particle.isComplete())
            _particle.reset();
    }

    public void RenderTouchableSprites()
    {
        // Walks backwards so the first icon is drawn last, on top, with the starburst drawn just
        // before it and therefore behind it.
        for (int i = _touchableSprites.size - 1; i >= 0; i --)
        {
            if (i == 0)
                _starBurstSprite.Render();
            _touchableSprites.get(i).Render();
        }
    }

    private void SetupClaimableItems()
    {
        _claimableReceipts.clear();
        _waitingReceipts.clear();

        // A receipt with zero or negative time left is claimable. Sorting the claimables puts the
        // earliest-finished one at index 0, which QuickTouched claims first.
        _receipts = ReceiptData.GetReceipts(_itemData.objectId);
        for (ReceiptData receipt : _receipts)
        {
            if (receipt.GetMillisecondsLeft() <= 0)
            {
                Logger.Log("collectable receipt");
                _claimableReceipts.add(receipt);
            } else{
                Logger.Log("waiting receipt");
                _waitingReceipts.add(receipt);
            }
        }
        if (_claimableReceipts.size > 1)
            _claimableReceipts.sort(SortTimeMechanics);

        _touchableSprites.clear();
        // Icons start at the display rectangle's corner; UpdateTouchableSprites repositions them
        // every frame. A reward missing from ItemLibrary gets no icon, but its receipt is still
        // claimable.
        int x = (int) _displayRectangle.x;
        int y = (int) _displayRectangle.y;
        for (ReceiptData receipt : _claimableReceipts)
        {
            if (ItemLibrary.Items.containsKey(receipt.itemReward))
            {
                ItemData itemData = ItemLibrary.Items.get(receipt.itemReward);
                InterpolatingGameSprite sprite = new InterpolatingGameSprite("itemmaster.png");
                sprite.SetRenderPosition();
                sprite.SetAnimation(new int[]{itemData.iconId});
                sprite.SetCurrentPosition(x, y);
                sprite.SetTargetPosition(x, y);
                _touchableSprites.add(sprite);
            }
        }
    }

    @Override
    public boolean IsUserTouching()
    {
        boolean toReturn;
        // Hit testing only applies when drawing with the main Resources.Batch. The box starts one
        // tile length above the render point and spans 2x2 tiles for Single, 3x3 otherwise, with
        // edges counting as hits.
        if (_batch == Resources.Batch)
        {
            if (_mapObjectSize == MapObjectSize.Single)
            {
                //Get the touch location
                Point p = Resources.GetTouchPoint();

                //Get the origin of the image
                int x = _renderPoint.X;
                int y = _renderPoint.Y - IsometricMap.TILE_LENGTH;

                //Calculate width and height
                int width = IsometricMap.TILE_WIDTH * 2;
                int height = IsometricMap.TILE_LENGTH * 2;

                //check bounds and return
                toReturn = !(p.X < x || p.X > x + width || p.Y < y || p.Y > y + height);
            } else
            {
                //identical to the other one except width and height are different because its a larger image.
                Point p = Resources.GetTouchPoint();
                int x = _renderPoint.X;
                int y = _renderPoint.Y - IsometricMap.TILE_LENGTH;
                int width = IsometricMap.TILE_WIDTH * 3;
                int height = IsometricMap.TILE_LENGTH * 3;
                toReturn = !(p.X < x || p.X > x + width || p.Y < y || p.Y > y + height);
            }
        } else
            toReturn = false;

        return toReturn;
    }

    public void BuyWorkshopItemSuccess(UserWorkshopItemData itemCreated)
    {
        // Ignored unless a purchase is pending. Switching to the server-created item data loads
        // its recipes and receipts, and _local makes the object draggable from now on.
        if (_waitingForServerResponse)
        {
            _local = true;
            UIWindowAnchorCraftButton.ShowCraftingToggle();
            UIWindowAnchorWorldMapButton.ShowWorldMapButton();
            _itemData = itemCreated;
            SetItemData(_itemData);
            SetAlpha(1f);
            if(Tutorial.WorkshopTutorialPart1Complete() && !Tutorial.WorkshopTutorialPart2Complete())
            {
                _uiTutorialHandSprite = new UITutorialHandSprite();
                Tutorial.ShowWorkshopCraftText();
            }
            this._waitingForServerResponse = false;
            // Clears the map flag that StartedDragging sets.
            IsometricMap.COLOR_OBS = false;
        }
    }

    //region mouse input controls and such

    @Override
    protected void JustTouched()
    {
        // The sound plays only when the object is already selected. Floored position and rotation
        // are captured before the base handler runs, so any later revert targets the spot where
        // the touch began.
        if (this == _currentlySelectedMapObject)
            Resources.PlaySound("zipbox01.snd");
        _touchPoint.x = Gdx.input.getX();
        _touchPoint.y = Gdx.input.getY();
        _originalPosition.X = (int) Math.floor(_gamePosition.x);
        _originalPosition.Y = (int) Math.floor(_gamePosition.y);
        _originalRotation = _mapObjectRotation;
        super.JustTouched();
    }

    public void SetCurrentlySelected()
    {
        // Deselecting the previous object lets it commit or revert its own move before this one
        // starts dragging and shows the confirm button.
        if (_currentlySelectedMapObject != null && _currentlySelectedMapObject != this)
            _currentlySelectedMapObject.Deselected();
        _currentlySelectedMapObject = this;
        _currentlyDragging = true;
        StartedDragging();
        ShowConfirmButton();
    }

    //endregion

    //region button startedClick callbacks

    @Override
    public void ConfirmPressed()
    {
        // Runs only during a pending purchase with catalog data. If the target spot is taken, the
        // object snaps back to its original tile first, so the buy request uses either the free
        // new spot or the restored one.
        if (_waitingForServerResponse && _workshopItemData != null)
        {
            if (IsometricMap.IsLocationOccupied(MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y), _mapObjectSize))
            {
                // Spot is occupied
                SetRotation(_originalRotation);
                SetOnLocation(_originalPosition.X, _originalPosition.Y);
                IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, true);
            }

            UserWorkshopService.BuyWorkshopItem(_workshopItemData, MathUtils.floor(_gamePosition.x), MathUtils.floor(_gamePosition.y), _mapObjectRotation);

            // The first purchase before tutorial part 1 is done also reports tutorial progress.
            // The confirm and rotate buttons hide in every case.
            if (!Tutorial.WorkshopTutorialPart1Complete())
                UserInfoService.SubmitUserProgressId("ws1-tut");
        }
        HideConfirmButton();
        HideRotateButton();
    }

    @Override
    public void DenyPressed()
    {
        // Cancels a pending purchase: BuyWorkshopItemFailed runs while the flag is still set, so
        // it fades the object and frees its tiles. The base Deselected is called directly,
        // skipping this class's commit-or-revert logic.
        if (_waitingForServerResponse)
        {
            BuyWorkshopItemFailed();
            UIWindowAnchorCraftButton.ShowCraftingToggle();
            UIWindowAnchorWorldMapButton.ShowWorldMapButton();
            super.Deselected();
        }
    }

    //endregion

    @Override
    protected void QuickTouched()
    {
        if (!_waitingForServerResponse)
        {
            // Foreign objects cannot be claimed from or crafted at. Each tap claims at most one
            // receipt, the earliest finished: the icon flies from the touch point, the claim is
            // sent, the receipt is removed locally and the lists are rebuilt at once.
            if (_itemData != null && !_itemData.foreign)
            {
                IsometricMap.FloatTowards(this);
                if (_claimableReceipts.size > 0)
                {
                    ReceiptData receipt = _claimableReceipts.get(0);
                    ItemData rewardItem = ItemLibrary.Items.get(receipt.itemReward);
                    Point p = Resources.GetUiTouchPoint();
                    if (rewardItem != null)
                        UIWindowItemFlyer.SpawnItem(rewardItem.iconId, p.X, p.Y);
                    UserCraftingService.MakeClaimRequest(receipt.objectId);
                    ReceiptData.RemoveReceipt(receipt);
                    SetupClaimableItems();
                    Resources.PlaySound("receiveditem01.snd");
                    LocalData.EarnXp(CRAFT_XP_EARN, 0.5f);
                    CloseWindow();
                } else if (_hasRecipes && _itemData.queueSize > 0)
                {
                    ShowCraftingWindow();
                }
            }

            // This particular workshop item opens the user shop flow rather than, or in addition
            // to, crafting.
            if (_itemData.GetWorkshopItem().objectId.equals("swlcnWy5cB"))
                ComputerPressed();
        }
    }

    private void ComputerPressed()
    {
        // The shop ads window needs a user name. Without one, the name window opens and is flagged
        // to open the shop afterwards.
        if (LocalData.UserNameSet)
            UserInterface.QueueItem(new UIWindowUserShopAds());
        else
        {
            UIWindowChangeName.ShowChangeNameWindow();
            UIWindowChangeName.SetOpenUserShopWindow();
        }
    }

    @Override
    protected void DraggingUpdate()
    {
        // Any open crafting window is closed on every drag frame before the base drag update runs.
        CloseWindow();
        if (_craftingWindow == null)
            super.DraggingUpdate();
    }

    @Override
    protected void StartedDragging()
    {
        // Only local objects can be dragged. The tiles the object covers (one, or a 2x2 block for
        // Square) are forced green after clearing any earlier forced set.
        if (_local)
        {
            StartPulse();
            Resources.PlaySound("zipbox01.snd");
            CloseWindow();
            _originalPosition.X = (int) Math.floor(_gamePosition.x);
            _originalPosition.Y = (int) Math.floor(_gamePosition.y);
            _originalRotation = _mapObjectRotation;

            Array<int[]> coords = new Array<int[]>();
            coords.add(new int[] { _originalPosition.X, _originalPosition.Y });

            if (_mapObjectSize.equals(MapObjectSize.Square))
            {
                coords.add(new int[] { _originalPosition.X + 1, _originalPosition.Y });
                coords.add(new int[] { _originalPosition.X, _originalPosition.Y + 1 });
                coords.add(new int[] { _originalPosition.X + 1, _originalPosition.Y + 1 });
            }

            PathNodeFinder.ClearForceGreen();
            PathNodeFinder.ForceNodesGreen(coords);
            super.StartedDragging();
            IsometricMap.COLOR_OBS = true;
        }
    }

    @Override
    protected void Deselected()
    {
        // Skipped during a pending purchase. The original tiles are freed first so the occupancy
        // test does not count the object against itself.
        if (!_waitingForServerResponse)
        {
            int newX = (int) Math.floor(_gamePosition.x);
            int newY = (int) Math.floor(_gamePosition.y);
            IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, false);
            // Three outcomes: occupied or no item data reverts and re-occupies the original tiles.
            // Moved or rotated saves locally and on the server, then re-marks occupancy and
            // refreshes the player path, e.g. from (3,4) to a free (5,4). Unchanged just
            // re-occupies the original tiles.
            if (IsometricMap.IsLocationOccupied(newX, newY, _mapObjectSize) || _itemData == null)
            {
                SetRotation(_originalRotation);
                SetOnLocation(_originalPosition.X, _originalPosition.Y);
                IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, true);
            } else if (newX != _originalPosition.X || newY != _originalPosition.Y || _rotation != _originalRotation)
            {
                _itemData.SetLocation(newX, newY, _mapObjectRotation);
                UserWorkshopService.UpdateUserWorkshopItem(_itemData.objectId, newX, newY, _mapObjectRotation);
                IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, false);
                IsometricMap.SetLocationOccupation(newX, newY, _mapObjectSize, true);
                IsometricMap.RefreshPlayerPath();
            } else
            {
                IsometricMap.SetLocationOccupation(_originalPosition.X, _originalPosition.Y, _mapObjectSize, true);
            }
            CloseWindow();
            _currentlySelectedMapObject = null;
            HideRotateButton();
            FinishedDragging();
        }
    }

    @Override
    public void Update(Point camera)
    {
        // Consumes the deferred refresh before polling, so a receipt that expired on the last
        // frame becomes claimable this frame.
        if (_shouldUpdate)
        {
            _shouldUpdate = false;
            SetupClaimableItems();
            if(Tutorial.WorkshopTutorialPart2Complete())
            {
                _uiTutorialHandSprite = null;
            }
        }
        super.Update(camera);
        UpdateTouchableSprites();

        for (ReceiptData tm : _waitingReceipts)
        {
            if (tm.GetMillisecondsLeft() <= 0)
            {
                _shouldUpdate = true;
            }
        }
        // Morphing is requested on every frame while any receipt is still counting down.
        if (CurrentlyCrafting())
            StartMorph();
    }

    private void UpdateTouchableSprites()
    {
        int offsetY;
        // Icons sit 20 px above the render point for Single objects and 80 px below it for larger
        // ones.
        if (_mapObjectSize == MapObjectSize.Single)
            offsetY = -20;
        else
            offsetY = 80;
        for (int i = 0; i < _touchableSprites.size; i ++)
        {
            InterpolatingGameSprite g = _touchableSprites.get(i);

            // Rows grow every four icons and cap at 4. For example, i=0 gives row 1, x=+75 and
            // y=offsetY-25, while i=5 gives row 2, x=+125-100+1*50=+75 and y=offsetY-50-75. Each
            // later icon is also lifted 15 px more.
            int row = Math.min(i / 4 + 1, 4);

            int x = _renderPoint.X + 125 - row * 50 + i % (row + 2) * 50;
            int y = _renderPoint.Y + offsetY - (row) * 25 - i * 15;

            g.SetCurrentPosition(x, y);
            g.SetTargetPosition(x, y);
            g.Update();
            if (i == 0)
            {
                // The starburst spins 64 units per frame, pulses its scale between 0.9 and 1.1
                // with the cosine of its rotation, and sits 50 px left of and 35 px above the
                // first icon.
                float scale = 1.0f - MathUtils.cos(_starBurstSprite.GetSpriteRotation() / 10.0f) * 0.1f;
                _starBurstSprite.Rotate(64);
                _starBurstSprite.SetCurrentPosition(x - 50, y - 35);
                _starBurstSprite.SetAlpha(0.8f);
                _starBurstSprite.SetRotationalScale(scale, scale);
            }
        }
    }

    @Override
    public void IsometricMapClosed()
    {
        // A pending purchase is cancelled through DenyPressed, which does nothing otherwise. A
        // drag in progress is reverted to its original tile and rotation.
        CloseWindow();
        super.IsometricMapClosed();
        DenyPressed();
        if (_currentlyDragging)
        {
            SetRotation(_originalRotation);
            SetOnLocation(_originalPosition.X, _originalPosition.Y);
            IsometricMap.COLOR_OBS = false;
        }
    }

    @Override
    public void NetworkCraftingServiceComplete()
    {
        // Only flags the refresh; the receipt lists are rebuilt in the next Update.
        _shouldUpdate = true;
    }

    private void CloseWindow()
    {
        if (_craftingWindow != null)
        {
            _craftingWindow.Close();
            _craftingWindow = null;
        }
    }

    private void ShowCraftingWindow()
    {
        // A new window is created only if none exists or the old one is disabled. FinishedDragging
        // runs either way.
        if (_craftingWindow == null || !_craftingWindow.IsEnabled())
        {
            if (_crafting)
            {
                Resources.PlaySound("craftingtoggle01.snd");
                HideRotateButton();
                _craftingWindow = new UIWindowCrafter(_itemData);
                UserInterface.QueueItem(_craftingWindow);
            }
        }
        FinishedDragging();
    }

    @Override
    protected void finalize()
    {
        if (_particle != null)
        {
            _particle.dispose();
        }
    }

    @Override
    public void BuyWorkshopItemFailed()
    {
        // Only acts during a pending purchase. It restores the anchor buttons, fades the object
        // out and frees its path nodes at the truncated position (one, or a 2x2 block for Square).
        if (_waitingForServerResponse)
        {
            UIWindowAnchorCraftButton.ShowCraftingToggle();
            UIWindowAnchorWorldMapButton.ShowWorldMapButton();
            _fading = true;
            int x = (int) _gamePosition.x;
            int y = (int) _gamePosition.y;
            PathNodeFinder.SetNodeOccupied(x, y, false);
            if (_mapObjectSize == MapObjectSize.Square)
            {
                PathNodeFinder.SetNodeOccupied(x + 1, y + 1, false);
                PathNodeFinder.SetNodeOccupied(x + 1, y, false);
                PathNodeFinder.SetNodeOccupied(x, y + 1, false);
            }
            HideRotateButton();
            HideConfirmButton();
            _currentlySelectedMapObject = null;
        }
    }

    /**
     * Decides whether StartedDragging lets the object move.
     */
    public void SetLocal(boolean b)
    {
        this._local = b;
    }

    /**
     * Seeds the revert target used by Deselected and IsometricMapClosed before any drag has
     * recorded one.
     */
    public void SetOriginalPosition(int x, int y)
    {
        this._originalPosition.X = x;
        this._originalPosition.Y = y;
    }
}
