/*
 * Builds one store card from IapData. SetupButton lays out the card, rope, knot, title,
 * description and price, then lays out the content by type: 0 is gems, 1 is a costume set, 2 is a
 * bundle with gems, and 3 is a single item. Types 1 and 3 check the rewards against LocalData's
 * owned lists and mark the card sold when they are owned. Refresh repeats that check later, and
 * Touched pulses either the content or the sold sign.
 */
package net.evmerix.ui.button;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.data.DataFactory;
import net.evmerix.data.IapData;
import net.evmerix.data.SpriteData;
import net.evmerix.ui.UIText;

public class UIButtonIAP extends UIButton
{
	/**
	 * Fixed card size, passed to the base constructor and used to centre costume icons.
	 */
	private static final Point _size = new Point(330, 400);
	protected IapData _iapData;
	private InterpolatingGameSprite _soldSign;
	protected boolean _available;
	private UIText _titleText;
	private UIText _descriptionText;
	private UIText _priceText;
	private int _index;
	private GameSprite _titleCard;
	private InterpolatingGameSprite _iconSprite;
	private InterpolatingGameSprite _cardSprite;
	
	public UIButtonIAP(IapData iapData, int x, int y, int index)
	{
		super(x, y, _size.X, _size.Y);

		_index = index;
		_shrinkOnTouch = false;
		 
		_iapData = iapData;
		
		// Runs only after _index and _iapData are assigned, because the layout reads both.
		SetupButton();
	}
	
	@Override
	protected void SetupButton()
	{
		// With null data the card gets no sprites and no price text.
		if (_iapData != null)
		{
			_cardSprite = new InterpolatingGameSprite("iapcard.png", 0, 0);
			// Index parity staggers the hanging height: even cards sit at -110 and odd cards at
			// -90.
			InterpolatingGameSprite knotSprite = new InterpolatingGameSprite("iapknot.png", 148, (_index % 2) * 20 - 110);
			InterpolatingGameSprite ropeSprite = new InterpolatingGameSprite("iaprope.png", 162, (_index % 2) * 20 - 105);
			
			// Maps the index onto three card frames: 0 and 1 give frame 0 (1 * 0.6 = 0.6), 2 and 3
			// give frame 1 (1.2 and 1.8), and 4 or more clamp to 2.
			int frame = MathUtils.clamp((int)((_index / 5f) * 3), 0, 2);
			
			_cardSprite.SetAnimation(new int[]{frame});
			
			AddElement(ropeSprite);
			AddElement(knotSprite);
			AddElement(_cardSprite);
			
			_titleText = new UIText(_iapData.title);
			_titleText.SetToExtraFont();
			_descriptionText = new UIText(UIText.GetWrappedText(_iapData.description, 8));
			_titleText.CenterOn(156, 136);
			_descriptionText.CenterOn(160, 230);
			
			_titleCard = new GameSprite("iaptitle.png", 0, 80);
			_titleCard.SetAnimation(new int[]{frame});
			
			AddElement(_titleCard);
			AddElement(_titleText);
			AddElement(_descriptionText);
			
			// A gem card is always available and shows its gem amount with an "x" prefix.
			if (_iapData.type == 0)
			{
				_available = true;
				
				GameSprite gemIcon = new GameSprite("iapgem.png", 30, 255);
				
				AddElement(gemIcon);
				AddElement(new UIText("x" + _iapData.hard, 75, 260));
				
				if (_iapData.iconId >= 0)
				{
					_iconSprite = new InterpolatingGameSprite("iapicons.png", 10, -50);
					_iconSprite.SetAnimation(new int[]{_iapData.iconId});
					AddElement(_iconSprite);
				}
			}
			else if (_iapData.type == 1)
			{
				int ownedItems = 0;
				
				for (String reward : _iapData.rewards)
				{
					
					Array<SpriteData> sprites = DataFactory.GetSpritesFromOwnId(reward);

					// Counts a reward as owned if it appears in either owned list.
					if (LocalData.OwnedItems.contains(reward, false) || LocalData.ItunesItems.contains(reward, false))
					{
						// Count the items the user already owns
						ownedItems++;
					}
					
					_descriptionText.SetText("");
					
					if (sprites.size > 0)
					{
						// Sorting is done only when several sprites share the card; CostumeSort
						// favours sprites labelled body.
						if (sprites.size > 1)
						{
							// Sort them
							sprites.sort(CostumeSort);
						}
						
						for (SpriteData spriteData : sprites)
						{
							int y = (_size.Y / 2 - 10);
							int x = _size.X / 2;
							
							// Icons centre at (165,190); when sharing the card, a hat moves to
							// (129,100).
							if (spriteData.label != null && spriteData.label.equals("hat") && sprites.size > 1)
							{
								y -= 90;
								x -= 36;
							}

							
							InterpolatingGameSprite iconSprite = new InterpolatingGameSprite("iapjacketicons.png");
							iconSprite.CenterOn(x, y);
							iconSprite.SetAnimation(new int[]{spriteData.icon});
							AddElement(iconSprite);
							
						}
						
						// The title and its card move to the top when costume icons are shown.
						_titleText.CenterOn(156, 32);
						_titleCard.CenterOn(156, 20);
					}
				}

				_available = true;
				
				// Sold once every reward is owned, for example 2 of 2. An empty rewards array also
				// gives 0 >= 0 and so counts as sold.
				if (ownedItems >= _iapData.rewards.length)
				{
					_available = false;
					_soldSign = new InterpolatingGameSprite("sold.png", 100, 100);
					AddElement(_soldSign);
				}
			}
			else if (_iapData.type == 2)
			{
				_available = true;
				_titleText.CenterOn(156, 32);
				_titleCard.CenterOn(156, 20);
				_descriptionText.SetText("");
				
				GameSprite gemIcon = new GameSprite("iapgem.png", 215, 280);
				
				AddElement(gemIcon);
				AddElement(new UIText("" + _iapData.hard, 260, 285));
				
				if (_iapData.iconId >= 0)
				{
					_iconSprite = new InterpolatingGameSprite("iapbundleicons.png", 60, 50);
					_iconSprite.SetAnimation(new int[]{_iapData.iconId});
					AddElement(_iconSprite);
				}
			}
			else if (_iapData.type == 3)
			{
				_available = true;
				
				if (_iapData.iconId >= 0)
				{
					_iconSprite = new InterpolatingGameSprite("iapicons.png", 10, -50);
					_iconSprite.SetAnimation(new int[]{_iapData.iconId});
					AddElement(_iconSprite);
				}
				
				// Only the first reward decides whether a single-item card is sold.
				if (_iapData.rewards != null && _iapData.rewards.length > 0)
				{
					if (LocalData.OwnedItems.contains(_iapData.rewards[0], false) || LocalData.ItunesItems.contains(_iapData.rewards[0], false))
					{
						// The user already owns the item
						_available = false;
						_soldSign = new InterpolatingGameSprite("sold.png", 100, 100);
						AddElement(_soldSign);
					}
				}
			}

			// Every type gets the price text at the same spot.
			_priceText = new UIText(_iapData.realPrice, 210, 280);
			AddElement(_priceText);
		}
	}

	protected Comparator<SpriteData> CostumeSort = new Comparator<SpriteData>()
	{
		@Override
		public int compare(SpriteData s1, SpriteData s2)
		{
			// The result depends only on s1: -1 when it is labelled body and 1 otherwise.
			return s1.label != null && s1.label.equals("body") ? -1 : 1;
		}
	};
	
	public void RefreshPrice()
	{
		// Does nothing until SetupButton has created the price text.
		if (_priceText != null)
		{
			_priceText.SetText(_iapData.realPrice);
		}
	}
	
	@Override
	public void Refresh()
	{
		// The ownership check reruns only while the card is still available, so a sold card stays
		// sold. Here every reward is counted, for type 3 as well.
		if ((_iapData.type == 1 || _iapData.type == 3) && _available)
		{
			int ownedItems = 0;
			
			for (String reward : _iapData.rewards)
			{
				if (LocalData.OwnedItems.contains(reward, false) || LocalData.ItunesItems.contains(reward, false))
				{
					// Count the items the user already owns
					ownedItems++;
				}
			}

			if (ownedItems >= _iapData.rewards.length)
			{
				_available = false;
				
				// The guard keeps the sold sign from being added twice if SetupButton already
				// placed one.
				if (_soldSign == null)
				{
					_soldSign = new InterpolatingGameSprite("sold.png", 100, 100);
					AddElement(_soldSign);
				}
			}
		}
	}

	@Override
	protected void Touched()
	{
		// Available cards pulse their icon and card; sold cards pulse only the sign.
		if (_available)
		{
			if (_iconSprite != null)
			{
				_iconSprite.StartPulse();
			}
			
			_cardSprite.StartPulse();
		}
		else
		{
			if (_soldSign != null)
			{
				_soldSign.StartPulse();
			}
		}
	}
	
}
