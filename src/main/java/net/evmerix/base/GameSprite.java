package net.evmerix.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;

public class GameSprite {
  private static HashMap<Array<Integer>, int[]> _animStash = new HashMap<Array<Integer>, int[]>();
  protected static String IDLE = " idle", ATTACK = "attack", DAMAGE = "damage";
  protected int[] _animationToResume;
  private int[] _offsetAfterAnimation;
  protected boolean _playOnce, _rotational;
  protected Texture _texture;
  protected int _framesPerRow = 16;
  private int _currentFrame = 0;

  // #region ANIMATON VARIABLES
  private float _animationFrame = 0;
  protected float _animationSpeed = 3f, _fadeSpeed = 3f, _rotationalScaleToSpeed;
  protected Array<Float> _rotationalScaleToQueue;
  protected Point _placementOffset;
  protected Map<String, int[]> _animations; // store all name: sequence pairs in this (all animations are stored
  // in a single image)
  protected boolean _flippedHorizontal;
  protected Color _color;
  protected int[] _currentAnimation;
  protected Rectangle _displayRectangle, _frameRectangle;
  protected SpriteBatch _batch;
  protected float _scaleX, _scaleY, _rotation, _rotationSpeed;
  protected SpriteData _spriteData;

  // #endregion

  private GameSprite(Texture sprite, int x, int y, int width, int height) {
    SetImage(sprite);

    _rotationalScaleToSpeed = 10;
    _rotationalScaleToQueue = new Array<Float>();
    _placementOffset = new Point();
    _animations = new HashMap<String, int[]>();
    _flippedHorizontal = false;
    // Copied so Fade, Show and SetAlpha do not alter the shared Color.WHITE constant.
    _color = new Color(Color.WHITE);
    _currentAnimation = new int[1];
    _displayRectangle = new Rectangle(x, y, width, height);
    _frameRectangle = new Rectangle(0, 0, width, height);
    _batch = Resources.Batch;
    _scaleX = 1;
    _scaleY = 1;
    _rotation = 0f;
    _rotationSpeed = 10f;
  }

  public GameSprite(SpriteData data, int x, int y) {
    // A null data gives a 0x0 sprite and skips Populate.
    this(Resources.GetTexture(data), x, y, data != null ? data.width : 0, data != null ? data.height : 0);
    _spriteData = data;
    if (data != null) {
      Populate(data);
    }
  }

  public GameSprite() {
    this(null, 0, 0, 0, 0);
  }

  public GameSprite(SpriteData data) {
    this(data, 0, 0);
  }

  public GameSprite(String spriteName) {
    this(DataFactory.GetSprite(spriteName));
  }

  public GameSprite(String spriteName, int x, int y) {
    this(DataFactory.GetSprite(spriteName), x, y);
  }

  /**
   * updates the sprite handle associated with the image data's name.
   */
  public void RefreshImageReference() {
    if (_spriteData != null) {
      _texture = Resources.GetTexture(_spriteData);

      if (_texture != null) {
        // Texture dimensions are adopted only when neither the data nor the frame rectangle has a
        // size yet. This writes them back into _spriteData.
        if (_spriteData.width <= 0 && _spriteData.height <= 0 && _frameRectangle.width <= 0 && _frameRectangle.height <= 0) {
          _spriteData.width = _texture.getWidth();
          _spriteData.height = _texture.getHeight();

          _displayRectangle.width = _spriteData.width;
          _displayRectangle.height = _spriteData.height;
          _frameRectangle.width = _spriteData.width;
          _frameRectangle.height = _spriteData.height;
        }
      }
    }
  }

  /**
   * defines how far x & y values should offset the actual graphic from the actual position.
   */
  public void SetOffset(int x, int y) {
    _placementOffset.X = x;
    _placementOffset.Y = y;
  }

  /**
   * defines how far x & y values should offset the actual graphic from the actual position.
   */
  public void SetOffset(Array<Integer> offset) {
    // Needs at least two elements; shorter or null arrays leave the offset unchanged.
    if (offset != null && offset.size > 1) {
      SetOffset(offset.get(0), offset.get(1));
    }
  }

  public void Populate(String imageData) {
    if (DataFactory.Sprites.containsKey(imageData)) {
      Populate(DataFactory.Sprites.get(imageData));
    }
  }

  public void Populate(SpriteData data) {
    if (data != null) {
      SetImage(Resources.GetTexture(data));
      _spriteData = data;
      SetRectanglesToSpriteData();
    } else {
      _spriteData = null;
      SetImage(null);
    }
  }

  private void SetRectanglesToSpriteData() {
    if (_spriteData != null) {
      // A positive size in the data wins; otherwise the texture's own size is used. The frame
      // rectangle is then made to match the display rectangle.
      if (_spriteData.width > 0) {
        _displayRectangle.width = _spriteData.width;
      } else if (_texture != null) {
        _displayRectangle.width = _texture.getWidth();
      }

      if (_spriteData.height > 0) {
        _displayRectangle.height = _spriteData.height;
      } else if (_texture != null) {
        _displayRectangle.height = _texture.getHeight();
      }

      _frameRectangle.width = _displayRectangle.width;
      _frameRectangle.height = _displayRectangle.height;

      _framesPerRow = _spriteData.framesperrow;
      SetAnimationSpeed(_spriteData.animspeed);

      // Each call replaces the idle, attack and damage entries with the data's frame lists.
      AddAnimation(IDLE, ToIntArray(_spriteData.idleframes));
      AddAnimation(ATTACK, ToIntArray(_spriteData.attackframes));
      AddAnimation(DAMAGE, ToIntArray(_spriteData.damageframes));
    }
  }

  /**
   * link the animation name with a sequence of index frames (the animation sequence)
   */
  public void AddAnimation(String name, int[] animationSequence) {
    if (_animations.containsKey(name)) {
      _animations.remove(name);
    }
    _animations.put(name, animationSequence);
  }

  /**
   * convert the passed in array List to an int [ ] that can be used for animation frames.
   */
  protected static int[] ToIntArray(Array<Integer> arrayList) {
    // A null list gives an empty array. Elements are unboxed, so a null element throws.
    int newArray[] = new int[arrayList != null ? arrayList.size : 0];
    for (int i = 0; i < newArray.length; i++) {
      newArray[i] = arrayList.get(i);
    }
    return newArray;
  }

  /**
   * all sprites draw from left-to-right. Set this flag for the renderer to swap that up!
   */
  public void SetFlipHorizontal(boolean flip) {
    _flippedHorizontal = flip;
  }

  public void Update() {
    // PROVIDED FOR OVERWRITTEN USE, DO NOT DELETE
  }

  /**
   * set the texture to be drawn.
   */
  public void SetImage(Texture image) {
    _texture = image;
  }

  /**
   * returns if the touch point overlaps the Sprite. Should be called in Update( ) to properly capture input.
   */
  public boolean IsUserTouching() {
    // Starts as touching and is cleared only when the point lies outside. The edges count as
    // inside.
    boolean isTouching = true;

    // determine the viewport that the sprite is registered in
    if (_batch == Resources.Batch) {
      Point gameTouchPoint = Resources.GetTouchPoint();

      int finalX = (int) (_displayRectangle.x + _placementOffset.X);
      int finalY = (int) (_displayRectangle.y + _placementOffset.Y);

      if (gameTouchPoint.X >= finalX && gameTouchPoint.X <= finalX + _displayRectangle.width && gameTouchPoint.Y >= finalY && gameTouchPoint.Y <= finalY + _displayRectangle.height) {

      } else {
        isTouching = false;
      }
    } else {
      Point uiTouchPoint = Resources.GetUiTouchPoint();

      int finalX = (int) (_displayRectangle.x + _placementOffset.X);
      int finalY = (int) (_displayRectangle.y + _placementOffset.Y);

      if (uiTouchPoint.X >= finalX && uiTouchPoint.X <= finalX + _displayRectangle.width && uiTouchPoint.Y >= finalY && uiTouchPoint.Y <= finalY + _displayRectangle.height) {

      } else {
        isTouching = false;
      }
    }

    return isTouching;
  }

  /**
   * determines how fast the animation should progress through the frames of the animation sequence.
   */
  public void SetAnimationSpeed(float speed) {
    _animationSpeed = speed;
  }

  /**
   * call every frame, does 'fading' logic by subtracting from the alpha component.
   */
  public void Fade() {
    if (_color.a > 0) {
      // Alpha falls _fadeSpeed per second and is clamped at 0. With fadeSpeed 3 and a delta of
      // 0.1, it drops 0.3.
      _color.a = Math.max(0, _color.a - (_fadeSpeed * GameManager.GetDeltaTime()));
    }
  }

  /**
   * returns if the alpha component of the color is greater than zero.
   */
  public boolean IsVisible() {
    return _color.a > 0;
  }

  /**
   * adds to the alpha component of the sprite.
   */
  public void Show() {
    if (_color.a < 1f) {
      // Alpha rises _fadeSpeed per second and is clamped at 1.
      _color.a = Math.min(1, _color.a + (_fadeSpeed * GameManager.GetDeltaTime()));
    }
  }

  /**
   * determines how fast the 'Fade( )' and 'Show( )' functions change the alpha of the sprite.
   */
  public void SetFadeSpeed(float speed) {
    _fadeSpeed = speed;
  }

  public void CenterOnTouchPoint() {
    Point touchPoint = Resources.GetTouchPoint();
    SetRenderPosition((int) (touchPoint.X - _displayRectangle.width / 2), (int) (touchPoint.Y - _displayRectangle.height / 2));
  }

  public void SetOnTouchPoint() {
    Point touchPoint = Resources.GetTouchPoint();
    // Centred horizontally on the touch point, with y placed exactly at it.
    SetRenderPosition((int) (touchPoint.X - _displayRectangle.width / 2), (int) (touchPoint.Y));
  }

  /**
   * set the current animation with optional force-play functionality (forces the set). If forcePlay is false, it only
   * runs the set if the animation isn't already playing.
   */
  public void SetAnimation(int[] animation, boolean forcePlay, boolean playOnce, int[] replayAnimationWhenDone) {
    // equals on int[] compares identity, so an array with the same frames but a different instance
    // still counts as a change. When the set is skipped, playOnce and the resume animation also
    // stay as they were.
    if (forcePlay || !_currentAnimation.equals(animation)) {
      _animationToResume = replayAnimationWhenDone;
      _playOnce = playOnce;
      _currentAnimation = animation;
      _animationFrame = 0;
      // The animation must hold at least one frame; an empty one makes this modulo divide by zero.
      _currentFrame = _currentAnimation[(int) _animationFrame % _currentAnimation.length];
      SetFrame();
    }
  }// SetAnimation

  /**
   * set the current animation with optional force-play functionality (forces the set). If forcePlay is false, it only
   * runs the set if the animation isn't already playing.
   */
  public void SetAnimation(int[] animation, boolean forcePlay, boolean playOnce) {
    SetAnimation(animation, forcePlay, playOnce, null);
  }

  /**
   * set the current animation with optional force-play functionality (forces the set). If forcePlay is false, it only
   * runs the set if the animation isn't already playing.
   */
  public void SetAnimation(int[] animation, boolean forcePlay) {
    SetAnimation(animation, forcePlay, false);
  }

  /**
   * sets the current animation that needs to be rendered (by array iteration number, example is {0,2} for two
   * animation)
   */
  public void SetAnimation(int[] animation) {
    SetAnimation(animation, false);
  }

  /**
   * shows a single frame
   */
  public void SetAnimation(int frame) {
    SetAnimation(new int[]{frame});
  }

  /**
   * sets the current animation that needs to be rendered (by array iteration number, example is {0,2} for two
   * animation)
   */
  public void SetAnimation(Array<Integer> animation) {
    // Caches one int[] per Array, so repeated calls with the same Array return the same int[]. The
    // identity check below then sees no change and does not restart the animation.
    if (!_animStash.containsKey(animation)) {
      int[] anim = new int[animation.size];
      for (int i = 0; i < animation.size; i++) {
        anim[i] = animation.get(i);
      }
      _animStash.put(animation, anim);
    }

    int[] anim = _animStash.get(animation);

    // Unlike the int[] overloads, this leaves _playOnce and the resume animation as they were.
    if (!_currentAnimation.equals(anim)) {
      _currentAnimation = anim;
      _animationFrame = 0;
      _currentFrame = _currentAnimation[(int) _animationFrame % _currentAnimation.length];
      SetFrame();
    }
  }

  /**
   * sets the current animation that needs to be rendered using the animation name defined in the image data.
   */
  public void SetAnimation(String animationName) {
    if (_animations.containsKey(animationName)) {
      SetAnimation(_animations.get(animationName));
    }
  }

  /**
   * manually sets the animation frame & updates animation rectangle.
   */
  public void SetFrame(int frame) {
    _currentFrame = frame;
    SetFrame();
  }

  public void SetRenderFrame(int frame) {
    _currentFrame = frame;
    // Same mapping as SetFrame.
    _frameRectangle.x = _frameRectangle.width * (_currentFrame % _framesPerRow);
    _frameRectangle.y = _frameRectangle.height * (_currentFrame / _framesPerRow);
  }

  /**
   * updates the frame rectangle to the position of the current frame in the sprite sheet.
   */
  public void SetFrame() // bypass setting the animFrame float counter ,just used to easily ID frame # via strip
  {
    // Maps the frame index to its cell in the sheet, row by row. With 16 frames per row and 32x32
    // frames, frame 18 gives x = 32 * 2 = 64 and y = 32 * 1 = 32. _framesPerRow must be above
    // zero.
    _frameRectangle.x = _frameRectangle.width * (_currentFrame % _framesPerRow);
    _frameRectangle.y = _frameRectangle.height * (_currentFrame / _framesPerRow);
  }

  /**
   * randomly select a cycle of the animation so that all spirtes arent animating in unison.
   */
  public void SeedAnimationTime() {
    // Starts somewhere in [0, length) frames, so sprites sharing an animation do not tick in step.
    this._animationFrame = Resources.Random.nextFloat() * _currentAnimation.length;
  }

  /**
   * sets the rectangle that defines the dimensions drawn on the screen itself.
   */
  public void SetDisplayRectangleSize(int width, int height) {
    _displayRectangle.width = width;
    _displayRectangle.height = height;
  }

  /**
   * advances the animation frames based on time passed. also allows for callback usage and offset capture once
   * somethings finished animating.
   */
  public void Animate() {
    // A single-frame or empty sequence is left untouched, so the frame set by SetAnimation or
    // SetFrame stays.
    if (_currentAnimation.length > 1) // greater than 1 frame of animation means there is actual
    // animation playback (otherwise the animation is just a
    // static image)
    {
      // _animationSpeed is in frames per second. At speed 3 and a delta of 0.5, the counter
      // advances 1.5 frames.
      _animationFrame += (GameManager.GetDeltaTime() * _animationSpeed);

      if (_playOnce && (int) _animationFrame >= _currentAnimation.length) {
        // Holds on the last frame, so a play-once sequence never wraps back to its start.
        _animationFrame = _currentAnimation.length - 1; // set animation to last frame

        // if some "must happen after animation" offset is needed.
        if (_offsetAfterAnimation != null) {
          // Expects at least two entries, x then y. It is applied once and then cleared.
          SetOffset(_offsetAfterAnimation[0], _offsetAfterAnimation[1]);
          _offsetAfterAnimation = null;
        }

        // check to see if the animation should automatically change to another animation
        // after it finishes playing (once).
        if (_animationToResume != null) {
          // Switched before the callback and before _currentFrame is recomputed below, so both see
          // the resumed animation starting at its first frame.
          _currentAnimation = _animationToResume;
          _animationFrame = 0;
          _animationToResume = null;

          _playOnce = false;
        }

        // Runs on every Animate call while a play-once animation sits on its last frame, unless a
        // resume animation was set.
        AnimationFinishedPlayingOnce();
      } // if

      _currentFrame = _currentAnimation[(int) _animationFrame % _currentAnimation.length];
      SetFrame();
    }
  }

  /**
   * called when a play-once animation reaches its end; override to react to it.
   */
  protected void AnimationFinishedPlayingOnce() {
  }

  /**
   * manually sets the number of frames per row in the sprite sheet.
   */
  public void SetFramesPerRow(int count) {
    _framesPerRow = count;
  }

  /**
   * sets the rectangle that represents the frame display
   */
  public void SetFrameRect(int x, int y, int width, int height) {
    _frameRectangle.x = x;
    _frameRectangle.y = y;
    _frameRectangle.width = width;
    _frameRectangle.height = height;
  }

  /**
   * defines the width & height of the frame rectangle
   */
  public void SetFrameSize(int w, int h) {
    _frameRectangle.width = w;
    _frameRectangle.height = h;

    _displayRectangle.width = _frameRectangle.width;
    _displayRectangle.height = _frameRectangle.height;
  }

  /**
   * defines the top-left pixel render location of the sprite.
   */
  public void SetRenderPosition(int x, int y) {
    _displayRectangle.x = x;
    _displayRectangle.y = y;
  }

  /**
   * get the rendering rectangle.
   */
  public Rectangle GetDisplayRectangle() {
    return _displayRectangle;
  }

  /**
   * defines the top-left pixel render location of the sprite.
   */
  public void SetRenderPosition(float x, float y) {
    _displayRectangle.x = x;
    _displayRectangle.y = y;
  }

  /**
   * sets the rendering color tone tint.
   */
  public void SetColor(Color color) {
    // Stores the given Color itself, so later Fade, Show and SetAlpha calls change the caller's
    // object.
    _color = color;
  }

  /**
   * sets the alpha of the grapgic component.
   */
  public void SetAlpha(float a) {
    _color.a = a;
  }

  /**
   * adds in the x, y values to the render rectangle location.
   */
  public void Move(int x, int y) {
    _displayRectangle.x += x;
    _displayRectangle.y += y;
  }

  protected boolean IsOnScreen(int x, int y) {
    boolean isOnScreen = false;

    if (_batch == Resources.Batch) {
      // Keeps a margin of twice the width on the left and one height above and below, so partly
      // visible sprites are not culled. It compares against the screen size of the batch the
      // sprite draws with.
      isOnScreen = (x + _displayRectangle.width * 2 >= 0 && x <= Resources.ScreenSize.X) && (y + _displayRectangle.height >= 0 && y - _displayRectangle.height <= Resources.ScreenSize.Y);
    } else {
      isOnScreen = (x + _displayRectangle.width * 2 >= 0 && x <= Resources.UiScreenSize.X) && (y + _displayRectangle.height >= 0 && y - _displayRectangle.height <= Resources.UiScreenSize.Y);
    }

    return isOnScreen;
  }

  /**
   * renders at the user defined location assigned through setRenderPositon
   */
  public void Render() {
    Render((int) _displayRectangle.x, (int) _displayRectangle.y);
  }

  /**
   * renders at a redefined x, y location. most useful for forign-sprite rendering.
   */
  public void Render(int x, int y) {
    Render(x, y, (int) _frameRectangle.x, (int) _frameRectangle.y);
  }

  /**
   * grow the sprite by the pixel amount specified (added to width and height)
   */
  public void Grow(int pixels) {
    _displayRectangle.width += pixels;
    _displayRectangle.height += pixels;
  }

  /**
   * reduce the sprite by the pixel amount specified (subtracted from width and height)
   */
  public void Shrink(int pixels) {
    _displayRectangle.width -= pixels;
    _displayRectangle.height -= pixels;
  }

  public void SetToUIBatch() {
    _batch = Resources.UiBatch;
  }

  public void SetToBatch() {
    _batch = Resources.Batch;
  }

  /**
   * manually-overrides all of the render parameters of: position and frame rectangle.
   */
  public void Render(int x, int y, int frameRect_X, int frameRect_Y) {
    if (_texture != null) {
      if (_color.a > 0) {
        // Culls using the offset position, the same one the draw calls use.
        if (IsOnScreen(_placementOffset.X + x, _placementOffset.Y + y)) {
          _batch.setColor(_color);

          if (_rotational) {
            // float originX, float originY, int srcWidth, int srcHeight, float scaleX, float scaleY,
            // float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean
            // flipY
            _batch.draw(_texture, _placementOffset.X + x, _placementOffset.Y + y, _displayRectangle.width / 2, _displayRectangle.height / 2, (int) _frameRectangle.width,
                    (int) _frameRectangle.height, _scaleX, _scaleY, _rotation, frameRect_X, frameRect_Y, (int) _frameRectangle.width, (int) _frameRectangle.height, _flippedHorizontal,
                    true);
          } else {
            _batch.draw(_texture, _placementOffset.X + x, _placementOffset.Y + y, _displayRectangle.width, _displayRectangle.height, frameRect_X, frameRect_Y,
                    (int) _frameRectangle.width, (int) _frameRectangle.height, _flippedHorizontal, true);
          }

          // Resets the batch tint so later draws on the shared batch are not coloured by this
          // sprite.
          _batch.setColor(Color.WHITE);
        }
      }
    } else {
      // With no texture yet, nothing is drawn this call. Instead a load is attempted, so the
      // sprite appears on a later Render once the texture exists.
      GetTexture();
    }
  }

  /**
   * try to grab the texture from the local cache (if it's there let that load), otherwise load it on demand.
   */
  public void GetTexture() {
    if (_spriteData != null) {
      // search the cache, load it if it's there
      if (LocalGraphicStorage.HasImageKey(_spriteData.sprite)) {
        _texture = Resources.GetNetLoadedTexture(_spriteData.sprite);
        if (_texture != null) {
          SetRectanglesToSpriteData();
        }
      }
      // otherwise, try to load the sprite on demand
      else if (Resources.LoadSpriteOnDemand(_spriteData.sprite)) {
        RefreshImageReference();
      }
    }
  }

  /**
   * Define the scale of the rotation (0-1, 0 = not shown, 1 = full size).
   */
  public void SetRotationalScale(float scaleX, float scaleY) {
    _scaleX = scaleX;
    _scaleY = scaleY;
  }

  /**
   * flags the sprte as able to rotate (can't when it hasn't been set).
   */
  public void MakeRotational() {
    _rotational = true;
  }

  /***
   * makes object rotational with a defined rotation speed
   *
   * @param rotationSpeed
   */
  public void MakeRotational(float rotationSpeed) {
    MakeRotational();

    SetRotationSpeed(rotationSpeed);
  }

  /**
   * sets the rotation of the item, only works if "MakeRotational" has been called.
   */
  public void SetRotation(float rotation) {
    _rotation = rotation;
  }

  /**
   * set the rotation-speed in degress to spin per second.
   */
  public void SetRotationSpeed(float rotationSpeed) {
    _rotationSpeed = rotationSpeed;
  }

  /**
   * adds in rotation according to the rotation speed.
   */
  public void Rotate() {
    // _rotationSpeed is in degrees per second, scaled by frame time.
    _rotation += _rotationSpeed * GameManager.GetDeltaTime();
  }

  public void Rotate(float rotationSpeed) {
    _rotation += GameManager.GetDeltaTime() * rotationSpeed;
  }

  public float GetSpriteRotation() {
    return _rotation;
  }

  public int GetWidth() {
    return (int) _displayRectangle.width;
  }

  public int GetHeight() {
    return (int) _displayRectangle.height;
  }

  public int GetAnimationFrame() {
    return _currentFrame;
  }

  public int GetFramesPerRow() {
    return _framesPerRow;
  }

  /**
   * sets the draw location of the sprite so that it appears centered to the x,y value passed in.
   */
  public void CenterOn(int x, int y) {
    SetRenderPosition((int) (x - _displayRectangle.width / 2), (int) (y - _displayRectangle.height / 2));
  }

  /**
   * allws for user to dertermine what location the offset moves to once animating stops.
   *
   * @param offset
   */
  public void SetOffsetAfterAnimation(int[] offset) {
    _offsetAfterAnimation = offset;
  }

  /***
   * adds in a sacle value to the rotational scale queue
   *
   * @param scale
   */
  public void QueueRotationalScale(float scale) {
    _rotationalScaleToQueue.add(scale);
  }

  /**
   * iterate through the rotational scale queue and adjust accordingly
   */
  public void AnimateRotationalScaleQueue() {
    // Eases _scaleX toward the head of the queue by a fraction of delta * _rotationalScaleToSpeed
    // of the remaining gap each call. From 0.5 toward 1 with a delta of 0.016 and speed 10, it
    // steps 0.08 to 0.58. Targets are consumed in order, and _scaleY always ends equal to _scaleX.
    if (_rotationalScaleToQueue.size > 0) {
      if (_scaleX == _rotationalScaleToQueue.get(0)) {
        _scaleY = _scaleX;
        _rotationalScaleToQueue.removeIndex(0);
      } else {
        if (_scaleX <= _rotationalScaleToQueue.get(0)) {
          float previousScaleX = _scaleX;

          _scaleX = previousScaleX + (_rotationalScaleToQueue.get(0) - _scaleX) * GameManager.GetDeltaTime() * _rotationalScaleToSpeed;

          if (_scaleX >= _rotationalScaleToQueue.get(0) - 0.01f) {
            _scaleX = _rotationalScaleToQueue.get(0);
            _rotationalScaleToQueue.removeIndex(0);
          }
        }
        // use 0.01f around the target scale so the approach snaps to exactly the target value
        else if (_scaleX > _rotationalScaleToQueue.get(0)) {
          float previousScaleX = _scaleX;

          _scaleX = previousScaleX + (_rotationalScaleToQueue.get(0) - _scaleX) * GameManager.GetDeltaTime() * _rotationalScaleToSpeed;

          if (_scaleX <= _rotationalScaleToQueue.get(0) + 0.01f) {
            _scaleX = _rotationalScaleToQueue.get(0);
            _rotationalScaleToQueue.removeIndex(0);
          }
        }

        _scaleY = _scaleX;
      }
    }
  }

  public SpriteData GetSpriteData() {
    return _spriteData;
  }
}
