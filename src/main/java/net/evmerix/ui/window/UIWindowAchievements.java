/*
 * Scrollable achievement list that keeps its open instance in a static field, so service callbacks
 * and the back button can reach it. Each PopulateAchievements call rebuilds the title, the
 * achievement buttons, the scroll height, the control buttons and the backdrop, then replays the
 * appear animation. When achievement data is not loaded yet, the constructor requests it, and the
 * static Populate refreshes the open list.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.HashMap;

import net.evmerix.base.Resources;
import net.evmerix.data.AchievementData;
import net.evmerix.parse.AchievementService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;
import net.evmerix.ui.button.UIButtonFame;

public class UIWindowAchievements extends UIWindowScrollable {

	private static UIWindowAchievements _instance;
	private static int _w = 871;
	private static int _h = Resources.UiScreenSize.Y;
	private static int _x = Resources.UiScreenSize.X / 2 - _w/2;
	private static int _y = 40;
	
	private UIText _titleText;
	
	
	public UIWindowAchievements() {
		super(_x, _y, _w, _h);
		_scrollX = _x;
		_instance = this;
		// Replaces the text box skin that the base constructor set, before the list is built.
		this.Populate(CRAFT_SKIN);
		this.PopulateAchievements();
		
		if(!AchievementData.Populated){
			AchievementService.GetAchievements();
		}
		Resources.PlaySound("uiin.snd");
	}
	
	@Override
	protected void SetupButtons()
	{
		this.AddCloseButton();
		super.SetupButtons();
	}
	
	public static void Populate(){
		if (_instance != null){
			_instance.PopulateAchievements();
		}
	}
	
	
	public static boolean IsEnabled(){
		return _instance != null;
	}
	
	public static void BackButtonPressed(){
		if (_instance != null){
			_instance.Close();
		}
	}
	
	/**
	 * Draws only the backdrop, frame, title, scroll area and close button, not every child sprite.
	 */
	public void Render()
	{
		RenderBackdrop();
		RenderWindow();	
		this._titleText.Render();
		RenderScrollables();
		_closeButton.Render();
	}
		
	public void Close(){
		// Cleared before fading so that IsEnabled reports false and Populate stops refreshing
		// during the fade.
		_instance = null;
		super.Close();
	}
	
	public void Update(){
		super.Update();
		UpdateWindowSprites();
	}
	
	/**
	 * Claimable entries come first, then one pending entry per category in ascending category
	 * order, then claimed entries. An entry with both flags counts as claimable. Example: pending
	 * entries in categories 3 and 2 plus one claimed entry give [first of category 2, first of
	 * category 3, claimed].
	 */
	protected Array<AchievementData> GetSortedAchievementArray(){
		Array<AchievementData> sortedList = new Array<AchievementData>();
		Array<AchievementData> claimable = new Array<AchievementData>();
		Array<AchievementData> claimed = new Array<AchievementData>();
		HashMap<Integer, Array<AchievementData>> categories = new HashMap<Integer, Array<AchievementData>>();
		Array<Integer> categoryKeys = new Array<Integer>();
		
		for (AchievementData achievementData : AchievementData.Achievements){
			if (achievementData.claimable){
				claimable.add(achievementData);
			}
			else if (achievementData.claimed){
				claimed.add(achievementData);
			}
			
			if (!categories.containsKey(achievementData.cat)){
				categories.put(achievementData.cat, new Array<AchievementData>());
			}
			// Only categories with a pending entry get a key, so every list fetched below holds at
			// least one element.
			if (!categoryKeys.contains(achievementData.cat, false) && !achievementData.claimed && !achievementData.claimable){
				categoryKeys.add(achievementData.cat);
			}
			if (!achievementData.claimable && !achievementData.claimed){
				Array<AchievementData> categoryList = categories.get(achievementData.cat);
				categoryList.add(achievementData);
			}
		}
		if (categoryKeys.size > 1){
			categoryKeys.sort(SortSmallestToLargest);
		}
		
		sortedList.addAll(claimable);
		for (Integer key : categoryKeys){
			Array<AchievementData> categoryList = categories.get(key);
			if (categoryList.size > 1){
				categoryList.sort(AchievementData.SortAchievementsByControl);
			}
			sortedList.add(categoryList.get(0));
		}
		sortedList.addAll(claimed);
		
		
		return sortedList;
	}
	
	public void PopulateAchievements(){
		// Removing the old title and control buttons first keeps repeated calls from stacking
		// duplicates; SetupButtons adds them again at the end.
		this.RemoveElement(_closeButton);
		this.RemoveElement(_paddingButton);
		this.RemoveElement(_outerButton);
		this.RemoveElement(_titleText);
		_titleText = new UIText("Achievements");
		_titleText.SetToTitleFont();
		this.AddElement(_titleText);
		this._titleText.CenterOn(_width / 2, _y - 20);
		
		int y = _y + 40;
		int x = _x + 40;
		this._scrollX = x;
		int space = 205;
		// The scroll list holds just the achievement buttons, so the old ones are found there.
		for (UIButton oldButton : this._scrollButtons){
			this.RemoveElement(oldButton);
		}
		this._scrollButtons.clear();
		
		Array<AchievementData> achievementList = GetSortedAchievementArray();
		int count = 0;
		for (AchievementData achievementData : achievementList){
			// Category 1 is left out of the list even when its entries are claimable or claimed.
			if (achievementData.cat == 1){ continue; }
			UIButtonFame button = new UIButtonFame(x,y){
				
			};
			button.Populate(achievementData);
			button.SetUseViewedDisplay(true);
			button.SetViewPort(_x, _y, 300, 300);
			this.AddElement(button);
			this._scrollButtons.add(button);
			y += space;
			count ++;
		}
		// Each button takes 205 units, plus one extra slot, so 4 buttons give a virtual height of
		// -1025.
		this._virtualHeight = -((count + 1) * space);
		this.SetupButtons();
		// Each call builds a new backdrop and restarts the appear animation.
		this.AddBackdrop();
		this.StartAppearing();	
	}

	protected Comparator<Integer> SortSmallestToLargest = new Comparator<Integer>() {
		public int compare(Integer s1, Integer s2) {
			return s1 - s2;
		}
	};
}
