/*
 * Level-up notice window. Building it shows a congratulation with the new level and lists the
 * workshop items and regular items that this level unlocks. Building it also applies the level-up
 * to the hero, the world map and the health bar. The static ShowLevelUpWindow creates and queues a
 * window only when UIInstances.LevelUpWindow is empty, plays a sound, stops the music and commits
 * the economy. Close clears that slot and resumes the music; the cancel button and the full-screen
 * invisible button both close it.
 */
package net.evmerix.ui.window;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.ItemData;
import net.evmerix.data.ItemLibrary;
import net.evmerix.data.WorkshopItemData;
import net.evmerix.data.WorkshopItemLibrary;
import net.evmerix.parse.AchievementService;
import net.evmerix.parse.UserEconomyService;
import net.evmerix.ui.UIInstances;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.button.UIButton;
import net.evmerix.world.WorldMap;

public class UIWindowLevelUp extends UIWindow {
    /**
     * The window is 603 by 469 and centred. These static positions are computed when the class is
     * initialized, so Resources.UiScreenSize must already be set by then.
     */
    private static Point _size = new Point(603, 469);
    private static Point _windowPosition = new Point((Resources.UiScreenSize.X / 2) - (_size.X / 2)
            , (Resources.UiScreenSize.Y / 2) - (_size.Y / 2));

    private UIText _titleText;
    private UIText _description;
    private UIButton _paddingButton;
    private UIButton _outerButton;
    private UIButton _cancelButton;
    private int _level;

    public UIWindowLevelUp(int level) {
        super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);
        _level = level;

        Populate(GOLDEN_SKIN);

        _titleText = new UIText("Congrats!", (_size.X / 2) - 150, -40);
        _titleText.SetToTitleFont();
        _description = new UIText("You are now level " + level + "!"
                , _size.X / 4, 35);

        _removeAfterFade = false;
        _paddingButton = new UIButton(0, 0, _size.X, _size.Y);

        // Placed at the negated window position with the full screen size, so it covers the whole
        // screen when child positions are relative to the window.
        _outerButton = new UIButton(-_windowPosition.X, -_windowPosition.Y, Resources.UiScreenSize.X, Resources.UiScreenSize.Y);
        _outerButton.SetCloseWindowSound(true);

        _paddingButton.SetAlpha(0.f);
        _outerButton.SetAlpha(0.f);

        _outerButton.SetParent(this);
        _outerButton.SetCloseParentWindow(true);

        // Cancel uses frame 1 of yesno.png and sits 100 in from the bottom-right corner.
        _cancelButton = new UIButton(_size.X - 100, _size.Y - 100);
        _cancelButton.Populate("yesno.png");
        _cancelButton.SetAnimation(new int[]{1});
        _cancelButton.SetCloseParentWindow(true);
        _cancelButton.SetCloseWindowSound(true);
        _cancelButton.SetParent(this);

        AddElement(_titleText);
        AddElement(_description);
        AddElement(_cancelButton);
        AddCloseButton();
        PopulateUnlocks(level);

        AddElement(_paddingButton);
        AddElement(_outerButton);

        // These side effects run in the constructor, so creating the window is what levels the
        // hero up; the health bar is then refreshed from the updated stats.
        GameManager.GetHero().LevelUp();
        WorldMap.PlayerLeveledUp();
        UIWindowHealthbar.UpdateHealthAmount(GameManager.GetHero().GetStats());

        UIInstances.LevelUpWindow = this;
        StartAppearing();
    }

    private void PopulateUnlocks(int level) {
        int currentX = 40;
        int currentY = 80;
        int targetHeight = 100;

        for (WorkshopItemData dat : WorkshopItemLibrary.WorkshopItems) {
            // Only workshop items whose first level lock equals this level are shown.
            if (dat.levelLocks != null && dat.levelLocks.size > 0 && dat.levelLocks.get(0) == level) {
                GameSprite workshopItemSprite = new GameSprite(dat.spriteName, currentX, currentY);
                // Each sprite is scaled to 100 high, keeping its aspect: a 200-high, 150-wide
                // sprite gets scale 0.5 and width 75. The next entry then starts max(100, 95) =
                // 100 further right.
                float scale = (float)targetHeight / (float)workshopItemSprite.GetSpriteData().height;
                int width =  (int)(workshopItemSprite.GetWidth() * scale);

                workshopItemSprite.SetDisplayRectangleSize(width, targetHeight);
                workshopItemSprite.SetAnimation(new int[]{dat.frame});
                Logger.Log("h : " + workshopItemSprite.GetSpriteData().height);
                Logger.Log("scale " + scale);
                AddElement(workshopItemSprite);

                UIText text = new UIText("New!", currentX, 180);
                AddElement(text);
                currentX += Math.max(100, width + 20);
            }
        }

        for (ItemData itemDat : ItemLibrary.Items.values()) {
            if (itemDat.level == level) {
                // Regular items wrap once x passes 503 (window width minus 100): the next row is
                // 170 lower and x goes back to 40. Workshop entries never wrap.
                if (currentX > _size.X - 100) {
                    currentY += 170;
                    currentX = 40;
                }

                GameSprite item = new GameSprite("itemmaster.png", currentX, currentY);
                item.SetAnimation(new int[]{itemDat.iconId});
                AddElement(item);

                UIText text = new UIText("New!", (GetWidth() / 2) + currentX, item.GetHeight() + currentY + 2);
                AddElement(text);
                currentX += item.GetWidth() + 16;
            }
        }
    }

    public void Close () {
        super.Close();
        UIInstances.LevelUpWindow = null;
        Resources.ResumeMusic();
        AchievementService.UpdateProgress(2, _level, true);
    }

    public static boolean IsActive() {
        return UIInstances.LevelUpWindow != null;
    }

    public static void ShowLevelUpWindow(int level) {
        // Only one window can be registered at a time; the constructor also registers itself, so
        // this assignment stores the same instance.
        if (UIInstances.LevelUpWindow == null) {
            UIInstances.LevelUpWindow = new UIWindowLevelUp(level);
            UserInterface.QueueItem(UIInstances.LevelUpWindow);
            Resources.PlaySound("victory.snd");
            Resources.MusicStopped();
            UserEconomyService.CommitEconomy();
        }
    }
}
