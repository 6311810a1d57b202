/*
 * Renders one achievement as a pressable row. It shows a window background, a three-layer progress
 * bar, a state icon, title, description and progress text, and the fame and gem rewards. Populate
 * fills the row from AchievementData and its current progress, which selects one of three states.
 * Ongoing shows icon 0. Claimable shows icon 1, and the icon morphs on each Update until a press
 * claims it. Claimed shows icon 2 with a gold skin and hidden rewards. Layout values are static,
 * so they are shared by all instances and recomputed by every constructor.
 */
package net.evmerix.ui.button;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.Resources;
import net.evmerix.data.AchievementData;
import net.evmerix.data.AchievementProgress;
import net.evmerix.parse.AchievementService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.window.UIWindow;

public class UIButtonFame extends UIButton
{
	private static int _width = 804;
	private static int _height = 201;
	private UIText _titleText;
	private UIText _gemText;
	private UIText _fameText;
	private UIText _descriptionText;
	private UIText _progressText;
	private GameSprite _gemSprite;
	private GameSprite _fameSprite;
	private GameSprite _barFillBackSprite;
	private GameSprite _barFillFrontSprite;
	private InterpolatingGameSprite _iconSprite;
	private GameSprite _barFillFrame;
	private boolean _claimable;
	/**
	 * Shared by all instances and set in the constructor; every instance computes them from the
	 * same size constants.
	 */
	private static int _centerX;
	private static int _fillLeft;
	private static int _fillTop;
	private static int _fillBarWidth;
	private static int _fillBarHeight;
	private static int _iconBufferWidth = 24;
	private static int _iconBufferHeight = 36;
	private AchievementData _achievementData;
	private UIWindow _window;
	
	public UIButtonFame(int x, int y)
	{
		super(x, y, _width, _height);
		
		_titleText = new UIText("");
		_progressText = new UIText("");
		_descriptionText = new UIText("");
		_fameText = new UIText("1");
		_gemText = new UIText("1");
		_barFillBackSprite = new GameSprite("famefillback.png", 0, 0);
		_barFillFrontSprite = new GameSprite("famefillfront.png", 0, 0);
		_barFillFrame = new GameSprite("fameframe.png", 0, 0);
		_iconSprite = new InterpolatingGameSprite("fameicons.png", 0, 0);
		_gemSprite = new GameSprite("premiumsmall.png", 0, 0);
		_fameSprite = new GameSprite("fameicons.png", 0, 0);
		_fameSprite.SetDisplayRectangleSize(72, 72);
		_fameSprite.SetAnimation(new int[]{2});
		
		_centerX = _width / 2 + 0;

		int centerY = _height / 2 + 0;
		
		// With the centre at (402,100), barLeft and barTop both come out as 0, so layout is
		// relative to the row's top-left.
		int barLeft = _centerX - _width / 2;
		int barTop = centerY - _height / 2;
		
		// Centres the fill bar in the space to the right of the icon, then shifts it 24 left.
		// Example: an icon 200 wide gives 200 + (804 - 200) / 2 - 24 = 478.
		_fillLeft = _iconSprite.GetWidth() + barLeft + (_width - _iconSprite.GetWidth()) / 2 - _iconBufferWidth;
		// 201 - 201 / 3 = 134, about two thirds of the way down the row.
		_fillTop = _height + barTop - _height / 3;

		_titleText.CenterOn(_centerX + _iconBufferWidth * 2, 45);
		_iconSprite.SetRenderPosition(barLeft - _iconBufferWidth, barTop - _iconBufferHeight);
		_barFillBackSprite.CenterOn(_fillLeft, _fillTop);
		_barFillFrontSprite.CenterOn(_fillLeft, _fillTop);
		_barFillFrame.CenterOn(_fillLeft, _fillTop);

		_progressText.CenterOn(_fillLeft, _fillTop + 8);
		_descriptionText.SetToExtraFont(); 
		_descriptionText.SetColor(new Color(0f, 0f, 0f, 1f));
		_gemSprite.CenterOn(_width - 80, 50);
		_fameSprite.CenterOn(_width - 180, 50);
		_gemText.SetPosition(_width - 45, 30);
		_fameText.SetPosition(_width - 135, 30);
		
		// Captures the full unclipped bar size; SetProgressBar crops against these values.
		_fillBarWidth = _barFillFrontSprite.GetWidth();
		_fillBarHeight = _barFillFrontSprite.GetHeight();

		_window = new UIWindow(0, 0, _width, _height);
		
		AddElement(_window);
		AddElement(_barFillBackSprite);
		AddElement(_barFillFrontSprite);
		AddElement(_barFillFrame);
		AddElement(_iconSprite);
		AddElement(_titleText);
		AddElement(_progressText);
		AddElement(_descriptionText);
		AddElement(_gemSprite);
		AddElement(_fameSprite);
		AddElement(_gemText);
		AddElement(_fameText);
		
		// Starts with the textbox skin; MakeGold swaps to the golden skin once claimed.
		MakeDefault();
	}

	@Override
	protected void Pressed()
	{
		// The claim fires at most once per claimable state: _claimable is cleared, the data is
		// marked claimed locally, and the reward display fades to zero alpha. Presses are ignored
		// while AchievementService is busy.
		if (_claimable && _achievementData != null && !AchievementService.IsBusy())
		{
			AchievementService.ClaimAchievement(_achievementData.objectId);
			_achievementData.MakeClaimed();
			_claimable = false;
			SetIcon(2);

			_fameText.SetAlpha(0f);
			_gemText.SetAlpha(0f);
			_gemSprite.SetAlpha(0f);
			_fameSprite.SetAlpha(0f);
			MakeGold();
			Resources.PlaySound("drumding01.snd");
			Resources.PlaySound("achievement.snd");
		}
	}
	
	@Override
	public void Update()
	{
		if (_claimable)
		{
			// StartMorph is called on every update while claimable, not once.
			_iconSprite.StartMorph();
		}
		
		super.Update();
	}

	public void Populate(AchievementData achievementData)
	{
		_achievementData = achievementData;
		
		// Shows a full control/control bar first; the progress call below then overwrites it with
		// the real values.
		SetProgress(achievementData.control, achievementData.control);
		SetTitle(achievementData.title);
		SetDescription(achievementData.description);
		SetProgress(_achievementData.GetProgress());
		SetFameAmount(_achievementData.fame);
		SetGemAmount(_achievementData.hard);
	}

	public void SetProgress(AchievementProgress achievementProgress)
	{
		if (_achievementData != null)
		{
			// Progress is capped for display, so 12 against a control of 10 shows "10 / 10" and a
			// full bar.
			SetProgress(Math.min(achievementProgress.progress, _achievementData.control), _achievementData.control);

			if (achievementProgress.progress < _achievementData.control)
			{
				// Ongoing
				SetIcon(0);
			}
			else
			{
				// With the second argument false, libGDX Array.contains compares by equals, so an
				// id string equal in value counts as claimed.
				if (achievementProgress.completed.contains(_achievementData.objectId, false))
				{
					// Claimed
					SetIcon(2);

					_fameText.SetAlpha(0f);
					_gemText.SetAlpha(0f);
					_gemSprite.SetAlpha(0f);
					_fameSprite.SetAlpha(0f);
					MakeGold();
				}
				else
				{
					// Claimable 
					_claimable = true;
					
					SetIcon(1);
				}
			}
		}
	}

	public void MakeGold()
	{
		_window.Populate(UIWindow.GOLDEN_SKIN);
	}
	
	public void MakeDefault()
	{
		_window.Populate(UIWindow.TEXTBOX_SKIN);
	}

	/**
	 * Sets the numeric progress of this achievement (ex. 4 out of 10).
	 * @param progress
	 * @param max
	 */
	public void SetProgress(int progress, int max)
	{
		_progressText.SetText(progress + " / " + max);
		_progressText.CenterOn(_fillLeft, _fillTop + 8);
		// Float division gives the fill ratio, for example 4 / 10 = 0.4.
		SetProgressBar((float) progress / max);
	}

	private void SetProgressBar(float percentage)
	{
		// Example: a 300-pixel bar at 0.4 floors to 120. Setting both the frame rectangle and the
		// display size crops the front sprite instead of stretching it.
		int width = MathUtils.floor(_fillBarWidth * percentage);
		_barFillFrontSprite.SetFrameRect(0, 0, width, _fillBarHeight);
		_barFillFrontSprite.SetDisplayRectangleSize(width, _fillBarHeight);
	}

	/**
	 * Sets the description text of this achivement.
	 * @param text
	 */
	public void SetDescription(String text)
	{
		_descriptionText.SetText(text);
		_descriptionText.SetPosition(190, 65);
	}
	
	/**
	 * Amount of Gems rewarded for this achievement.
	 * @param amount
	 */
	public void SetGemAmount(int amount)
	{
		_gemText.SetText("" + amount);
	}

	/**
	 * Amount of Fame rewarded for this achievement.
	 * @param amount
	 */
	public void SetFameAmount(int amount)
	{
		_fameText.SetText("" + amount);
	}
	
	/**
	 * Sets the text that will display at the top of this achievement.
	 * @param text
	 */
	public void SetTitle(String text)
	{
		_titleText.SetText(text);
		_titleText.SetPosition(190, 16);
	}
	
	/**
	 * Changes the current icon of this achievement. 0 is in progress, 1 is completed, and 2 is rewarded.
	 * @param index 
	 * - 0 == In Progress
	 * - 1 == Can be Claimed
	 * - 2 == Claimed
	 */
	public void SetIcon(int index)
	{
		// abs and modulo wrap any index into the sheet's frames per row; with 3 per row, index 4
		// becomes frame 1.
		_iconSprite.SetAnimation(new int[]{Math.abs(index) % _iconSprite.GetSpriteData().framesperrow});
	}
}
