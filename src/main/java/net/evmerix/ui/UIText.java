/*
 * Draws multi-line text as a sprite. SetText splits the text on "\n" into lines, which are drawn
 * one font line height apart, each with its own horizontal offset. CenterOn only records a point;
 * the centring runs on the next Render, which measures the lines with the current font.
 * GetWrappedText is a static helper that inserts line breaks by character count.
 */
package net.evmerix.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import net.evmerix.base.Point;
import net.evmerix.base.RenderViewGameSprite;
import net.evmerix.base.Resources;

public class UIText extends RenderViewGameSprite {
	private GlyphLayout _glyphLayout = new GlyphLayout();
	private boolean _horizontalFade;
	private boolean _centerOn;
	
	protected String _text = new String();
	private String[] _splitStrings = new String[0];
	private int[] _lineOffset;
	
	public Point _centerOnPoint = new Point(0, 0);
	
	private BitmapFont _font;

	public UIText(String string) {
		this(string, 0, 0);
	}
	public UIText() {
		this("");
	}

	public UIText(String text, int x, int y) {
		_position.X = x;
		_position.Y = y;
		_displayRectangle.x = x;
		_displayRectangle.y = y;
		_frameRectangle.height = 25f;
		_frameRectangle.width = 25f;

		_font = Resources.Font;

		SetCurrentPosition(x, y);
		SetTargetPosition(x, y);

		SetText(text);
	}

	public void SetHorizontalFade(boolean value) { _horizontalFade = value; }

	public void SetText(String text) {
		if(text == null)
			text = "";
		// Unchanged text is skipped. New text resets the line offsets to zero, so CenterOn must be
		// called again to centre it.
		if(!_text.equals(text)) {
			_text = text;
			_splitStrings = _text.split("\n");
			_lineOffset = new int[_splitStrings.length];
		}
			
	}

	public static String GetWrappedText(String text) { return GetWrappedText(text, 36); }
	/**
	 * After lineCharacterCount characters, the next space becomes a newline, so words are never
	 * split. For example, "ab cd ef" with a count of 2 gives "ab\ncd\nef". A line with no spaces
	 * can run past the count, and newlines already in the text are counted as ordinary characters.
	 */
	public static String GetWrappedText(String text, int lineCharacterCount) {
		String newText = "";
		if(text == null) {
			text = "";
		}
		int charCount = 0;
		for(int i = 0; i < text.length(); i++) {
			if(charCount >= lineCharacterCount && text.charAt(i) == ' ') {
				newText += "\n";
				charCount = 0;
			}
			else {
				newText += text.charAt(i);
				charCount++;
			}
		}

		return newText; 
	}

	public void Render() {
		CenterOnRender();
		// In a viewed display, alpha follows how much of the text is in view, using only the
		// horizontal share when horizontal fade is set.
		if(_useViewedDisplay) {
			CorrectRectangle((int)_displayRectangle.x + _placementOffset.X, (int)_displayRectangle.y+_placementOffset.Y, 100, 100);

			_color.a = _horizontalFade ? _horizontalPercentInView : _percentInView;
		}
		
		// The font color is set back to white afterwards because the font object comes from
		// Resources and other texts draw with it.
		if(_color.a > 0) {
			_font.setColor(_color);
			for(int i = 0; i < _splitStrings.length; i++) {
				Resources.RenderText(_batch, _font, _splitStrings[i], (int)(_lineOffset[i]+_displayRectangle.x + _placementOffset.X), (int)((int)_displayRectangle.y + _placementOffset.Y + i * _font.getLineHeight()));
			}
			_font.setColor(Color.WHITE);
		}
	}
	
	public void SetToTitleFont() {
		_font = Resources.TitleFont;
	}
	public void SetToPixelFont() {
		_font = Resources.PixelFont;
	}
	public void SetToExtraFont() {
		_font = Resources.ExtraFont;
	}
	
	private void CenterOnRender() {
		if(_centerOn) {
			_centerOn = false;

			int width = 0, height = 0;

			_lineOffset = new int[_splitStrings.length];

			for(String textLine: _splitStrings) {
				_glyphLayout.setText(_font, textLine);
				width = (int)Math.max(width, _glyphLayout.width);
				height += _glyphLayout.height;
			}

			for(int i = 0; i < _splitStrings.length; i++) {
				_glyphLayout.setText(_font, _splitStrings[i]);
				width = (int)Math.max(width, _glyphLayout.width);
				_lineOffset[i] = (int)(width - _glyphLayout.width) / 2;
			}

			SetPosition(_centerOnPoint.X - width / 2, _centerOnPoint.Y - height / Math.max(2, _splitStrings.length));

		}
	}
	public void CenterOn(int x, int y) {
		_centerOn = true;
		_centerOnPoint.X = x;
		_centerOnPoint.Y = y;
	}

}
