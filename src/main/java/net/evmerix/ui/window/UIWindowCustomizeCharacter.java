/*
 * Builds a modal window where the player cycles the avatar's body, head, face, hair and hat pieces
 * by editing the shared LocalData.Outfit list of sprite names in place. Each arrow button calls a
 * Next or Previous method: it finds the piece now worn in that category's list, removes it from
 * the outfit, steps the index with wrap-around and equips the new piece. It then refreshes the
 * small preview sprites beside the arrows and reapplies the outfit to the large character sprite.
 * Picking a hat swaps the hair for the hat-hair sprite, and picking hair takes the hat off.
 * Changing the head also steps the face the same way. On Close the outfit is compared with a copy
 * taken at opening, and it is sent through UserInfoService only if it differs.
 */
package net.evmerix.ui.window;

import com.badlogic.gdx.utils.Array;

import net.evmerix.base.CustomCharacterSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.button.UIButton;

// Window for customizing avatar
public class UIWindowCustomizeCharacter extends UIWindow
{
	/**
	 * Hair sprite worn while a hat is on; it is taken out of the selectable hair list so that
	 * cycling hair never lands on it.
	 */
	private static final String HAT_HAIR_SPRITE = "hathair.png";
	private static Point _size = new Point(603, 536);
	/**
	 * Centres the window on the UI screen; with the 603 x 536 size, X is half the screen width
	 * minus 301 (integer division) and Y is half the screen height minus 268.
	 */
	private static Point _windowPosition = new Point( (Resources.UiScreenSize.X / 2 - _size.X / 2), (Resources.UiScreenSize.Y / 2 - _size.Y / 2) );
		
	/**
	 * Indices into the matching sprite lists; the step methods recompute them from
	 * LocalData.Outfit before moving, so they follow what is worn rather than earlier button
	 * presses.
	 */
	private int _currentBodySpriteIndex;
	private int _currentFaceSpriteIndex;
	private int _currentHairSpriteIndex;
	private int _currentHatSpriteIndex;
	private int _currentHeadSpriteIndex;
		
	/**
	 * Body and hat lists hold only pieces the player may use (see the ownership checks below);
	 * head, hair and face lists are taken as DataFactory returns them.
	 */
	private Array<SpriteData> _bodySprites;
	private Array<SpriteData> _headSprites;
	private Array<SpriteData> _hairSprites;
	private Array<SpriteData> _hatSprites;
	private Array<SpriteData> _faceSprites;
	/**
	 * Snapshot of the outfit when the window opened, compared with the live outfit in Close.
	 */
	private Array<String> _startingOutfit;
	
	private CustomCharacterSprite _sprite;
	/**
	 * Lets the anonymous shop button reach this window, since inside the button `this` is the
	 * button.
	 */
	private UIWindowCustomizeCharacter _window;
	private UIButton _shopButton;
	private UIButton _nextHatButton;
	private UIButton _prevHatButton;
	private UIButton _nextHairButton;
	private UIButton _prevHairButton;
	private UIButton _nextHeadButton;
	private UIButton _prevHeadButton;
	private UIButton _nextJacketButton;
	private UIButton _prevJacketButton;
	/**
	 * Each next/previous pair shows the list entry after and before the current one, next to the
	 * matching arrow.
	 */
	private InterpolatingGameSprite _nextJacket;
	private InterpolatingGameSprite _prevJacket;
	private InterpolatingGameSprite _nextHair;
	private InterpolatingGameSprite _prevHair;
	private InterpolatingGameSprite _nextHead;
	private InterpolatingGameSprite _prevHead;
	private InterpolatingGameSprite _nextFace;
	private InterpolatingGameSprite _prevFace;
	private InterpolatingGameSprite _nextHat;
	private InterpolatingGameSprite _prevHat;
	
	private UIText _titleText;
	/**
	 * Zero-alpha button the size of the window; the outer one spans twice the screen in each
	 * direction, offset by one screen, and is flagged to close the parent window.
	 */
	private UIButton _paddingButton;
	private UIButton _outerButton;

	public UIWindowCustomizeCharacter() 
	{
		super(_windowPosition.X, _windowPosition.Y, _size.X, _size.Y);
		
		Populate(UIWindow.GOLDEN_SKIN);
		
		_bodySprites = new Array<SpriteData>();
		_headSprites = DataFactory.GetSprites("head");
		_hairSprites = DataFactory.GetSprites("hair");
		_hatSprites = new Array<SpriteData>();		
		_faceSprites = DataFactory.GetSprites("face");			
		
		// Check owned items
		for(SpriteData sprite: DataFactory.GetSprites("body"))
		{
			// A piece with a null or empty ownId is always listed; otherwise it is listed only if
			// its id is in OwnedItems or ItunesItems (contains with false compares by equals).
			if(sprite.ownId != null && sprite.ownId.length() > 0)
			{
				if(LocalData.OwnedItems.contains(sprite.ownId, false) || LocalData.ItunesItems.contains(sprite.ownId, false))
				{
					_bodySprites.add(sprite);
				}
			}
			else
			{
				_bodySprites.add(sprite);
			}
		}
		
		// Check owned items
		for(SpriteData sprite: DataFactory.GetSprites("hat"))
		{
			if(sprite.ownId != null && sprite.ownId.length() > 0)
			{
				if(LocalData.OwnedItems.contains(sprite.ownId, false) || LocalData.ItunesItems.contains(sprite.ownId, false))
				{
					_hatSprites.add(sprite);
				}
			}
			else
			{
				_hatSprites.add(sprite);
			}
		}
		
		// Drops the hat-hair entry from the hair list; the break ends the loop right after the
		// array is changed, so iteration does not continue over the modified array.
		for(SpriteData sprite: _hairSprites)
		{
			if(sprite.sprite.equals(HAT_HAIR_SPRITE))
			{
				_hairSprites.removeValue(sprite, true);
				break;
			}
		}
		
		// spriteX is 301 + 55 = 356, which puts the previous arrows at x = 26 and the next arrows
		// at x = 396.
		int spriteX = (_size.X / 2) + 55;
		
		_startingOutfit = new Array<String>();
		// Copies the entries so that later edits to LocalData.Outfit leave the snapshot unchanged.
		_startingOutfit.addAll(LocalData.Outfit);
		
		_sprite = new CustomCharacterSprite();
		_sprite.SetOutfit(LocalData.Outfit);
		_sprite.SetToUIBatch();
		// Places the large preview 150 + 20 = 170 px right of the window's left edge and 268 + 80
		// = 348 px from its top.
		_sprite.SetRenderPosition(_windowPosition.X + _size.X / 4 + 20, _windowPosition.Y + (_size.Y / 2 + 80));
		
		int prevSpriteX = spriteX - 330;
		int nextSpriteX = spriteX + 40;
	
		_window = this;
		
		_shopButton = new UIButton("accessbutton.png", _size.X / 2 - 90, _size.Y - 110)
		{
			@Override
			protected void SetupButton() 
			{
				UIText shopText = new UIText("SHOP", 10, 10);
				shopText.SetToTitleFont();
				AddElement(shopText);
			}

			@Override
			protected void Pressed() 
			{	
				// The window closes only when ShowCostumeMenu reports true.
				if(UIWindowIAP.ShowCostumeMenu())
				{
					_window.Close();
				}
			}				
		};
		
		_nextHatButton = new UIButton("accessbutton.png", nextSpriteX, 30)
		{
			@Override
			protected void Pressed() 
			{
				NextHat();								
			}				
		};
		
		_prevHatButton = new UIButton("accessbutton.png", prevSpriteX, 30)
		{
			@Override
			protected void Pressed() 
			{
				PreviousHat();								
			}				
		};			
		
		_nextHairButton = new UIButton("accessbutton.png", nextSpriteX, 130)
		{
			@Override
			protected void Pressed() 
			{
				NextHair();								
			}				
		};			
		
		_prevHairButton = new UIButton("accessbutton.png", prevSpriteX, 130)
		{
			@Override
			protected void Pressed() 
			{
				PreviousHair();								
			}				
		};		
		
		_nextHeadButton = new UIButton("accessbutton.png", nextSpriteX, 230)
		{
			@Override
			protected void Pressed() 
			{
				NextHead();								
			}				
		};			
		
		_prevHeadButton = new UIButton("accessbutton.png", prevSpriteX, 230)
		{
			@Override
			protected void Pressed() 
			{
				PreviousHead();								
			}				
		};
		
		_nextJacketButton = new UIButton("accessbutton.png", nextSpriteX, 333)
		{
			@Override
			protected void Pressed() 
			{
				NextBody();								
			}				
		};		
	
		_prevJacketButton = new UIButton("accessbutton.png", prevSpriteX, 333)
		{
			@Override
			protected void Pressed() 
			{
				PreviousBody();								
			}				
		};
		
		// Previews start on entry 0, so every category list needs at least one entry or get(0)
		// throws; PopulateButtons then sets the real neighbours.
		_nextJacket = new InterpolatingGameSprite(_bodySprites.get(0), nextSpriteX - 20, 310);
		_prevJacket = new InterpolatingGameSprite(_bodySprites.get(0), prevSpriteX - 20, 310);
		
		_nextHair = new InterpolatingGameSprite(_hairSprites.get(0), nextSpriteX - 10, 40);
		_prevHair = new InterpolatingGameSprite(_hairSprites.get(0), prevSpriteX - 10, 40);	
		
		_nextHead = new InterpolatingGameSprite(_headSprites.get(0), nextSpriteX + 30, 230);
		_prevHead = new InterpolatingGameSprite(_headSprites.get(0), prevSpriteX + 30, 230);
		
		_nextFace = new InterpolatingGameSprite(_faceSprites.get(0), nextSpriteX + 35, 255);
		_prevFace = new InterpolatingGameSprite(_faceSprites.get(0), prevSpriteX + 35, 255);
		
		_nextHat = new InterpolatingGameSprite(_hatSprites.get(0), nextSpriteX - 25, -40);
		_prevHat = new InterpolatingGameSprite(_hatSprites.get(0), prevSpriteX - 25, -40);
			
		// Must run after the preview sprites exist, because each Set...Sprites call populates
		// them.
		PopulateButtons();
		
		_titleText = new UIText( "Outfit" );
		_titleText.SetToTitleFont();
		_titleText.CenterOn( _size.X / 2, 20 );
		
		_paddingButton = new UIButton( 0, 0, _size.X, _size.Y );
		_outerButton = new UIButton( -Resources.UiScreenSize.X, -Resources.UiScreenSize.Y, Resources.UiScreenSize.X * 2, Resources.UiScreenSize.Y * 2 );
		_paddingButton.SetAlpha(0);
		_outerButton.SetAlpha(0);
		_outerButton.SetCloseParentWindow(true);
		
		AddCloseButton();
		AddElement( _titleText );
		AddElement( _shopButton );
		AddElement( _nextHeadButton );
		AddElement( _prevHeadButton );
		AddElement( _nextHairButton );
		AddElement( _prevHairButton );
		AddElement( _nextHatButton );
		AddElement( _prevHatButton );
		AddElement( _nextJacketButton );
		AddElement( _prevJacketButton );
		AddElement( _sprite );
		AddElement( _nextJacket );
		AddElement( _prevJacket );
		AddElement( _nextHead );
		AddElement( _prevHead );
		AddElement( _nextFace );
		AddElement( _prevFace );
		AddElement( _nextHair );
		AddElement( _prevHair );
		AddElement( _nextHat );
		AddElement( _prevHat );
		AddElement( _paddingButton);
		AddElement( _outerButton );
		
		AddBackdrop();
		
		StartAppearing();
	}
	
	@Override
	public void Close()
	{
		// The map is told about the outfit every time the window closes, whether or not anything
		// changed.
		super.Close();
		
		IsometricMap.UserOutfitDidUpdate();
		
		// Check if new outfit is different to starting outfit - only update if new
		boolean needsUpdating = false;
		
		// Order is ignored: snapshot [a, b] against outfit [b, a] sends nothing, while [a, b]
		// against [a, c] or any size change sends the outfit.
		if(_startingOutfit.size == LocalData.Outfit.size)
		{
			for(String s : LocalData.Outfit)
			{
				if(!_startingOutfit.contains(s, false))
				{
					needsUpdating = true;
					break;
				}
			}
		}
		else
		{
			needsUpdating = true;
		}
			
		if(needsUpdating)
		{
			UserInfoService.UpdateOutfit(LocalData.Outfit);
		}
	}

	/**
	 * If no hat is worn the lookup returns 0, so stepping back from it lands on the last hat.
	 */
	protected void PreviousHat()
	{
		_currentHatSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hatSprites);		
		RemoveOldOutfitPiece(_currentHatSpriteIndex, _hatSprites);
		// Wraps below zero: with 3 hats, index 0 becomes 2.
		_currentHatSpriteIndex = (_currentHatSpriteIndex -1 < 0) ? _hatSprites.size - 1 : _currentHatSpriteIndex - 1;
		_currentHairSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hairSprites);
		RemoveOldOutfitPiece(_currentHairSpriteIndex, _hairSprites);
		// Any worn hair has just been removed, so the hat-hair sprite replaces it while the hat is
		// on.
		EquipOutfitPiece(HAT_HAIR_SPRITE);			
		HatIndexChanged();
	}

	protected void NextHat()
	{
		_currentHatSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hatSprites);
		RemoveOldOutfitPiece(_currentHatSpriteIndex, _hatSprites);
		// Wraps past the end: with 3 hats, index 2 becomes 0.
		_currentHatSpriteIndex = (_currentHatSpriteIndex + 1) % _hatSprites.size;
		_currentHairSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hairSprites);
		RemoveOldOutfitPiece(_currentHairSpriteIndex, _hairSprites);
		EquipOutfitPiece(HAT_HAIR_SPRITE);
		HatIndexChanged();
	}
	
	/**
	 * Equips the hat at the new index, recentres the hat previews on what is now worn and redraws
	 * the large sprite.
	 */
	private void HatIndexChanged()
	{
		SpriteData currentHatSpriteData = _hatSprites.get(_currentHatSpriteIndex); 
		EquipOutfitPiece(currentHatSpriteData.sprite);
		SetHatSprites();
		_sprite.SetOutfit(LocalData.Outfit);
	}

	protected void PreviousHair()
	{	
		// Hat hair is removed first because real hair is about to be worn.
		RemoveHatHair();
		
		_currentHairSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hairSprites);
		RemoveOldOutfitPiece(_currentHairSpriteIndex, _hairSprites);
		_currentHairSpriteIndex = (_currentHairSpriteIndex -1 < 0) ? _hairSprites.size - 1 : _currentHairSpriteIndex - 1;
		// The worn hat is also removed, so choosing hair always leaves the avatar without a hat.
		_currentHatSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hatSprites);
		RemoveOldOutfitPiece(_currentHatSpriteIndex, _hatSprites);
		
		HairIndexChanged();
	}

	protected void NextHair()
	{
		RemoveHatHair();
		
		_currentHairSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hairSprites);
		RemoveOldOutfitPiece(_currentHairSpriteIndex, _hairSprites);
		_currentHairSpriteIndex = (_currentHairSpriteIndex + 1) % _hairSprites.size;
		_currentHatSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hatSprites);
		RemoveOldOutfitPiece(_currentHatSpriteIndex, _hatSprites);
		
		HairIndexChanged();
	}	
	
	private void HairIndexChanged()
	{
		SpriteData currentHairSpriteData = _hairSprites.get(_currentHairSpriteIndex); 
		EquipOutfitPiece(currentHairSpriteData.sprite);
		SetHairSprites();
		_sprite.SetOutfit(LocalData.Outfit);
	}	
	
	protected void PreviousHead()
	{
		_currentHeadSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _headSprites);
		RemoveOldOutfitPiece(_currentHeadSpriteIndex, _headSprites);
		_currentHeadSpriteIndex = (_currentHeadSpriteIndex -1 < 0) ? _headSprites.size - 1 : _currentHeadSpriteIndex - 1;
		HeadIndexChanged();
		// Runs after the head is equipped and steps the face backward as well; NextHead steps it
		// forward.
		PreviousFace();
	}	
	
	protected void NextHead()
	{
		_currentHeadSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _headSprites);
		RemoveOldOutfitPiece(_currentHeadSpriteIndex, _headSprites);
		_currentHeadSpriteIndex = (_currentHeadSpriteIndex + 1) % _headSprites.size;			
		HeadIndexChanged();
		NextFace();
	}		
	
	private void HeadIndexChanged()
	{
		SpriteData currentHeadSpriteData = _headSprites.get(_currentHeadSpriteIndex); 
		EquipOutfitPiece(currentHeadSpriteData.sprite);
		SetHeadSprites();
		_sprite.SetOutfit(LocalData.Outfit);
	}	
	
	protected void PreviousFace()
	{
		_currentFaceSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _faceSprites);
		RemoveOldOutfitPiece(_currentFaceSpriteIndex, _faceSprites);
		_currentFaceSpriteIndex = (_currentFaceSpriteIndex -1 < 0) ? _faceSprites.size - 1 : _currentFaceSpriteIndex - 1;
		FaceIndexChanged();
	}	
	
	protected void NextFace()
	{
		_currentFaceSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _faceSprites);
		RemoveOldOutfitPiece(_currentFaceSpriteIndex, _faceSprites);
		_currentFaceSpriteIndex = (_currentFaceSpriteIndex + 1) % _faceSprites.size;	
		FaceIndexChanged();
	}		
	
	private void FaceIndexChanged()
	{
		SpriteData currentFaceSpriteData = _faceSprites.get(_currentFaceSpriteIndex); 
		EquipOutfitPiece(currentFaceSpriteData.sprite);
		SetFaceSprites();
		_sprite.SetOutfit(LocalData.Outfit);
	}	
	
	protected void PreviousBody()
	{
		_currentBodySpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _bodySprites);
		RemoveOldOutfitPiece(_currentBodySpriteIndex, _bodySprites);
		_currentBodySpriteIndex = (_currentBodySpriteIndex -1 < 0) ? _bodySprites.size - 1 : _currentBodySpriteIndex - 1;
		BodyIndexChanged();
	}	
	
	protected void NextBody()
	{
		_currentBodySpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _bodySprites);
		RemoveOldOutfitPiece(_currentBodySpriteIndex, _bodySprites);
		_currentBodySpriteIndex = (_currentBodySpriteIndex + 1) % _bodySprites.size;			
		BodyIndexChanged();
	}		
	
	private void BodyIndexChanged()
	{
		SpriteData currentBodySpriteData = _bodySprites.get(_currentBodySpriteIndex); 
		EquipOutfitPiece(currentBodySpriteData.sprite);
		SetBodySprites();	
		_sprite.SetOutfit(LocalData.Outfit);
	}
	
	/**
	 * Removes the named piece from the outfit if it is present; the index must be valid for the
	 * list.
	 */
	private void RemoveOldOutfitPiece(int index, Array<SpriteData> sprites)
	{
		SpriteData currentOutfitPieceSprite = sprites.get(index);
		if(LocalData.Outfit.contains(currentOutfitPieceSprite.sprite, false))
		{
			LocalData.Outfit.removeValue(currentOutfitPieceSprite.sprite, false);
		}
	}
	
	private void RemoveHatHair()
	{
		if(LocalData.Outfit.contains(HAT_HAIR_SPRITE, false))
		{
			LocalData.Outfit.removeValue(HAT_HAIR_SPRITE, false);
		}
	}
	
	/**
	 * Adds the name only if it is absent, so the outfit never gets the same piece twice from this
	 * method.
	 */
	private void EquipOutfitPiece(String spriteName)
	{
		if(!LocalData.Outfit.contains(spriteName, false))
		{
			LocalData.Outfit.add(spriteName);
		}
	}
	
	/**
	 * Fills every preview pair from the outfit as it is when the window opens.
	 */
	private void PopulateButtons() 
	{
		_currentHatSpriteIndex = 0;
		SetHeadSprites();
		SetFaceSprites();
		SetBodySprites();		
		SetHatSprites();	
		SetHairSprites();
	}	

	private void SetHeadSprites()
	{
		_currentHeadSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _headSprites);	
		// With 4 heads and current index 3, next is 0 and previous is 2; with current index 0,
		// previous is 3.
		int nextHeadIndex = (_currentHeadSpriteIndex + 1) % _headSprites.size;			
		int prevHeadIndex = (_currentHeadSpriteIndex - 1 < 0) ? _headSprites.size - 1 : _currentHeadSpriteIndex - 1;
		SetNextAndPreviousSprites(_headSprites, _nextHead, _prevHead, nextHeadIndex, prevHeadIndex);		
	}
	
	private void SetFaceSprites()
	{
		_currentFaceSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _faceSprites);	
		int nextFaceIndex = (_currentFaceSpriteIndex + 1) % _faceSprites.size;			
		int prevFaceIndex = (_currentFaceSpriteIndex - 1 < 0) ? _faceSprites.size - 1 : _currentFaceSpriteIndex - 1;
		SetNextAndPreviousSprites(_faceSprites, _nextFace, _prevFace, nextFaceIndex, prevFaceIndex);		
	}		
	
	private void SetBodySprites()
	{
		_currentBodySpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _bodySprites);
		int nextBodyIndex = (_currentBodySpriteIndex + 1) % _bodySprites.size;			
		int prevBodyIndex = (_currentBodySpriteIndex - 1 < 0) ? _bodySprites.size - 1 : _currentBodySpriteIndex - 1;
		SetNextAndPreviousSprites(_bodySprites, _nextJacket, _prevJacket, nextBodyIndex, prevBodyIndex);
	}
	
	private void SetHairSprites()
	{
		_currentHairSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hairSprites);
		int nextHairIndex = (_currentHairSpriteIndex + 1) % _hairSprites.size;			
		int prevHairIndex = (_currentHairSpriteIndex - 1 < 0) ? _hairSprites.size - 1 : _currentHairSpriteIndex - 1;
		SetNextAndPreviousSprites(_hairSprites, _nextHair, _prevHair, nextHairIndex, prevHairIndex);			
	}
	
	private void SetHatSprites()
	{		
		_currentHatSpriteIndex = GetDataIndexFromSpriteName(LocalData.Outfit, _hatSprites);
		int nextHatIndex = (_currentHatSpriteIndex + 1) % _hatSprites.size;			
		int prevHatIndex = (_currentHatSpriteIndex - 1 < 0) ? _hatSprites.size - 1 : _currentHatSpriteIndex - 1;
		SetNextAndPreviousSprites(_hatSprites, _nextHat, _prevHat, nextHatIndex, prevHatIndex);			
	}	
	
	/**
	 * An entry with an empty sprite name is shown at half alpha, and Populate is skipped, so the
	 * preview keeps whatever image it already had.
	 */
	private void SetNextAndPreviousSprites(Array<SpriteData> spriteData, InterpolatingGameSprite nextSprite, InterpolatingGameSprite prevSprite, int nextIndex, int prevIndex)
	{
		if(spriteData.get(nextIndex).sprite.equals(""))
		{
			nextSprite.SetAlpha(0.5f);
		}
		else
		{
			nextSprite.SetAlpha(1.0f);
			nextSprite.Populate(spriteData.get(nextIndex));
		}				
		
		if(spriteData.get(prevIndex).sprite.equals(""))
		{
			prevSprite.SetAlpha(0.5f);
		}
		else
		{
			prevSprite.SetAlpha(1.0f);
			prevSprite.Populate(spriteData.get(prevIndex));
		}
	}
	
	/**
	 * Returns the position of the first entry, in list order, whose non-empty name is in the
	 * outfit. For example, for entries ["", capA, capB] with capB worn it returns 2. When nothing
	 * matches it returns 0, which cannot be told apart from wearing entry 0, and an empty-name
	 * entry is never matched.
	 */
	private int GetDataIndexFromSpriteName(Array<String> outfit, Array<SpriteData> sprites)
	{	
		int i = 0;
		for(SpriteData spriteData: sprites)
		{
			if(spriteData.sprite.length() > 0)
			{
				if(outfit.contains(spriteData.sprite, false))
				{				
					// Finds the entry's position by identity, which matches the entry the loop is
					// on.
					i = sprites.indexOf(spriteData, true);
					break;
				}
			}	
		}
		
		return i;
	}
}
