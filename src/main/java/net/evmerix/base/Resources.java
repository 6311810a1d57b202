package net.evmerix.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.evmerix.data.BinaryToTextureConverter;
import net.evmerix.data.DataFactory;
import net.evmerix.data.DataHandler;
import net.evmerix.data.IsoMapData;
import net.evmerix.data.ParticleData;
import net.evmerix.data.RawImageData;
import net.evmerix.data.SpriteData;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.ui.UIInstances;

/// <summary>
/// Game resources class used to handle resource needs such as loading images, sounds, fonts and
/// perform repetitive tasks such as screen scaling.
/// </summary>
public class Resources {

    /// <summary>
    /// The ui camera is used to map ui elements that do not get scaled or zoomed at
    /// </summary>
    private static OrthographicCamera _uiCamera;
    /// <summary>
    /// The game camera for the main game projections
    /// </summary>
    private static OrthographicCamera _camera;
    /// <summary>
    /// The main screen zoom scale. 1 means normal, larger means larger sprites
    /// </summary>
    private static float _screenScale = 1f;
    /**
     * Holds the size picked by SetupResolution and is the size at scale 1. Pinch zoom multiplies
     * it and ScreenZoomScale divides by it.
     */
    private static Point _baseScreenSize = new Point(1024, 768);

    private static ShaderProgram _grayShader, _defaultShader;

    public static Random Random = new Random();

    static {
        ResetStaticValues();
    }

    /// <summary>
    /// Returns how far the screen has been zoomed from the base scale
    /// </summary>
    public static float ScreenZoomScale() {
        // With a base width of 1024 and a zoomed width of 1536 this returns 1.5.
        return (float)ScreenSize.X / _baseScreenSize.X;
    }

    /// <summary>
    /// Gets the percent of how far the assets have loaded
    /// </summary>
    /// <returns>0 - 1 with 1 meaning everything is loaded</returns>
    public static float GetLoadingTexturePercent() {
        return _assetManager.getProgress();
    }

    public static float GetScreenScale() {
        return _screenScale;
    }

    private static Point _touchPoint;
    /// <summary>
    /// Reusable ui point
    /// </summary>
    private static Point _uiPoint;
    /// <summary>
    /// Maps short sound file names to their index in Sounds
    /// </summary>
    private static Map<String, Integer> _fileNameIds = new HashMap<>();
    /// <summary>
    /// The color used to blank the screen before rendering a frame
    /// </summary>
    private static Color _clearColor;
    /// <summary>
    /// A jsonreader object used to load json raw text into json objects
    /// </summary>
    private static JsonReader _jsonReader;
    /// <summary>
    /// The speed at which the screen scale moves back into the preferred bounds
    /// </summary>
    private static final float SCALE_TO_PREFERED_SPEED = 16f;
    /// <summary>
    /// Holds a map of textures that were loaded outside of the asset manager
    /// </summary>
    private static HashMap<String, Texture> _netLoadedTextures;

    private static HashMap<String, ParticleEffect> ParticleEffects;
    public static BitmapFont Font, PixelFont, TitleFont, ExtraFont;
    public static SpriteBatch Batch, UiBatch;
    public static Array<Sound> Sounds = new Array<>();
    private static Array<ParticleEffect> Particles;
    /// <summary>
    /// A dictionary to link isometric map names to data
    /// </summary>
    public static Map<String, IsoMapData> IsoMaps = new HashMap<>();
    /// <summary>
    /// A mapping of known device screen heights to the game screen height to use
    /// </summary>
    private static Map<Integer, Integer> _screenResolutionHeights;
    /// <summary>
    /// The asset manager used to load images and resources
    /// </summary>
    private static AssetManager _assetManager;
    /// <summary>
    /// The actual size of the screen. The game is expected to use this Size Regardless of the resolution of the device
    /// </summary>
    public static Point ScreenSize = new Point(1024, 768);
    /// <summary>
    /// A reference to the temporary vector 3 to avoid using the garbage collector
    /// </summary>
    private static Vector3 _tempVector3;
    private static final float PREFERED_MINIMUM_SCALE = 1f;
    private static final float PREFERED_MAXIMUM_SCALE = 2f;
    private static final float MAXIMUM_SCALE = 2.25f;
    private static final float MINIMUM_SCALE = 0.8f;
    public static Point UiScreenSize = new Point(1024, 768);

    /// <summary>
    /// Resets the static values of this class to their defaults
    /// </summary>
    private static void ResetStaticValues() {
        _jsonReader = new JsonReader();
        _netLoadedTextures = new HashMap<>();

        _assetManager = new AssetManager();
        _touchPoint = new Point();

        _currentMusic = null;
        _currentMusicName = "";

        _screenResolutionHeights = new HashMap<>();

        // Keys are real device heights and values are game heights. A 1536 pixel tall screen
        // renders at 768, exactly half.
        _screenResolutionHeights.put(1600, 800);
        _screenResolutionHeights.put(1536, 768);
        _screenResolutionHeights.put(1200, 600);
        _screenResolutionHeights.put(1080, 720);
        _screenResolutionHeights.put(400, 800);
        _screenResolutionHeights.put(320, 640);

        _clearColor = new Color(0f, 0f, 0f, 1f);
        _currentMusicName = "";
        _tempVector3 = new Vector3();
        _uiPoint = new Point();
        _netLoadedTextures = new HashMap<>();

    }

    public static JsonReader GetJsonReader() {
        if (_jsonReader == null) {
            _jsonReader = new JsonReader();
        }

        return _jsonReader;
    }

    private static void SetupShaders() {
        float grayscale = 1f;
        _grayShader = new ShaderProgram(
                "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\nuniform mat4 u_projTrans;\n \nvarying vec4 vColor;\nvarying vec2 vTexCoord;\nvoid main() {\n       vColor = a_color;\n       vTexCoord = a_texCoord0;\n       gl_Position =  u_projTrans * a_position;\n}",
                "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nvarying LOWP vec4 vColor;\nvarying vec2 vTexCoord;\nuniform sampler2D u_texture;\nuniform float grayscale;\nvoid main() {\n       vec4 texColor = texture2D(u_texture, vTexCoord);\n       \n       float gray = dot(texColor.rgb, vec3(0.299, 0.587, 0.114));\n       texColor.rgb = mix(vec3(gray), texColor.rgb, grayscale);\n       \n       gl_FragColor = texColor * vColor;\n}");

        // In the fragment shader a grayscale of 0 gives the full luminance gray (0.299, 0.587 and
        // 0.114 weights) and 1 keeps the texture colour; values in between blend the two.
        _grayShader.setUniformf("grayscale", grayscale);

        _defaultShader = SpriteBatch.createDefaultShader();
    }

    public static void SetUiShaderGrayscale() {
        UiBatch.setShader(_grayShader);
    }

    public static void SetUiShaderDefault() {
        UiBatch.setShader(_defaultShader);
    }

    /// <summary>
    /// Initialize the basic rendering components for this game.
    /// </summary>
    public static void Initialize() {
        // A new asset manager is created before LoadFonts queues into it. SetupResolution must run
        // before SetupBatches because the batches read the camera matrices.
        ResetStaticValues();
        UIInstances.Reset();
        SetupShaders();
        SetupResolution();
        LoadFonts();
        SetupBatches();
        SetupInputProcessors();
        LoadParticles();
        Tutorial.Load();
    }

    /// <summary>
    /// Sets up the iput processers for the game
    /// </summary>
    private static void SetupInputProcessors() {
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        // The multiplexer hands an event to its processors in the order added until one returns
        // true, so gestures are offered before the keyboard handler.
        Gdx.input.setInputProcessor(inputMultiplexer);
        GameGestureHandler gestureHandler = new GameGestureHandler();
        inputMultiplexer.addProcessor(new GestureDetector(gestureHandler));
        inputMultiplexer.addProcessor(new KeyboardInputHandler());
    }

    /// <summary>
    /// Sets up the sprite batches used by the resources (must be called after the cameras are set up)
    /// </summary>
    private static void SetupBatches() {
        UiBatch = new SpriteBatch();
        Batch = new SpriteBatch();
        // Batches keep a copy of the projection, so every later camera change must set it again,
        // as the zoom methods do.
        Batch.setProjectionMatrix(_camera.combined);
        UiBatch.setProjectionMatrix(_uiCamera.combined);
    }

    /// <summary>
    /// Loads the fonts through the asset manager
    /// </summary>
    private static void LoadFonts() {
        BitmapFontLoader.BitmapFontParameter bmf = new BitmapFontLoader.BitmapFontParameter();
        // Fonts are flipped to match the y-down cameras set with setToOrtho(true, ...). Without it
        // text would render upside down.
        bmf.flip = true;
        _assetManager.load("font/ubuntu.fnt", BitmapFont.class, bmf);
        _assetManager.load("font/pixel.fnt", BitmapFont.class, bmf);
        _assetManager.load("font/troika_large.fnt", BitmapFont.class, bmf);
        _assetManager.load("font/troika_small.fnt", BitmapFont.class, bmf);
        // Blocks until the fonts are loaded, because get() below requires them to be loaded
        // already.
        _assetManager.finishLoading();
        Font = _assetManager.get("font/ubuntu.fnt", BitmapFont.class);
        PixelFont = _assetManager.get("font/pixel.fnt", BitmapFont.class);
        TitleFont = _assetManager.get("font/troika_large.fnt", BitmapFont.class);
        ExtraFont = _assetManager.get("font/troika_small.fnt", BitmapFont.class);
    }

    /// <summary>
    /// Loads all particle effects that could be used in a game
    /// </summary>
    private static void LoadParticles() {
        Particles = new Array<>();
        ParticleEffects = new HashMap<>();
        for (String particleKey : DataFactory.Particles.keySet()) {
            ParticleData p = DataFactory.Particles.get(particleKey);
            ParticleEffect pe = new ParticleEffect();
            pe.load(Gdx.files.internal("gfx/particles/" + p.file), Gdx.files.internal("gfx/particles/"));
            // These are prototypes only. Callers get copies from GetNewParticleEffect so each one
            // has its own emitter state.
            ParticleEffects.put(particleKey, pe);
        }

        ParticleEffect smokeEffect = new ParticleEffect();
        ParticleEffect bombEffect = new ParticleEffect();
        ParticleEffect sleepEffect = new ParticleEffect();
        ParticleEffect poisonEffect = new ParticleEffect();

        smokeEffect.load(Gdx.files.internal("gfx/particles/smoke.p"), Gdx.files.internal("gfx/particles/"));
        bombEffect.load(Gdx.files.internal("gfx/particles/bomb.p"), Gdx.files.internal("gfx/particles/"));
        sleepEffect.load(Gdx.files.internal("gfx/particles/sleep.p"), Gdx.files.internal("gfx/particles/"));
        poisonEffect.load(Gdx.files.internal("gfx/particles/poison.p"), Gdx.files.internal("gfx/particles/"));

        Particles.add(smokeEffect);
        Particles.add(bombEffect);
        Particles.add(sleepEffect);
        Particles.add(poisonEffect);
    }

    public static ParticleEffect GetNewParticleEffect(String name) {
        // Returns null for an unknown name instead of throwing.
        return ParticleEffects.containsKey(name) ? new ParticleEffect(ParticleEffects.get(name)) : null;
    }

    /// <summary>
    /// Unloads all objects using this key from the graphic memory
    /// </summary>
    public static void UnloadKey(String key) {

        Logger.Log("Unloading key: " + key);
        for (SpriteData spriteData : DataFactory.Sprites.values()) {
            // Only sprites whose key matches and that are currently loaded are unloaded. Unloading
            // an asset that is not loaded is avoided.
            if (key.equals(spriteData.key) && _assetManager.isLoaded("gfx/sprites/" + spriteData.sprite)) {
                _assetManager.unload("gfx/sprites/" + spriteData.sprite);
                Logger.Log("unloaded: " + spriteData.sprite);
            }
        }
        Logger.Log("# loaded assets: " + _assetManager.getLoadedAssets());
    }

    public static void UnloadSpriteList(Array<String> spritesToUnload) {
        for (String spriteName : spritesToUnload) {
            if (_assetManager.isLoaded("gfx/sprites/" + spriteName)) {
                _assetManager.unload("gfx/sprites/" + spriteName);
                Logger.Log("unloaded: " + spriteName);
            }
        }
        Logger.Log("# loaded assets: " + _assetManager.getLoadedAssets());
    }

    /// <summary>
    /// Updates the loader if there are any more assets to be loaded
    /// </summary>
    /// <returns>Whether or not every single thing was loaded</returns>
    public static boolean UpdateLoader() {
        // Loads for up to about 10 ms per call and returns true once the queue is empty, so it can
        // be called each frame without stalling rendering.
        return _assetManager.update(10);
    }

    /// <summary>
    /// Sets up the a constant screen resolution which is scaled up/down based on the users specific resolution
    /// </summary>
    private static void SetupResolution() {

        int actualScreenHeight = Gdx.graphics.getHeight();

        //Assumes a general screen common height.
        if (_screenResolutionHeights.containsKey(actualScreenHeight)) {
            // Heights not in the table are kept if between 480 and 800, otherwise 600 is used. For
            // example 700 stays 700 and 1440 becomes 600.
            ScreenSize.Y = _screenResolutionHeights.get(actualScreenHeight);
        } else if (actualScreenHeight >= 480 && actualScreenHeight <= 800) {
            ScreenSize.Y = actualScreenHeight;
        } else {
            ScreenSize.Y = 600;
        }

        float aspectRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        // Width follows the device aspect ratio. A 2048x1536 device gives height 768 and width
        // (int)(768 * 1.3333334) = 1024.
        ScreenSize.X = (int) (ScreenSize.Y * aspectRatio);

        _camera = new OrthographicCamera(ScreenSize.X, ScreenSize.Y);
        _uiCamera = new OrthographicCamera(ScreenSize.X, ScreenSize.Y);

        // true makes y grow downward with the origin at the top left, matching touch coordinates.
        _camera.setToOrtho(true, ScreenSize.X, ScreenSize.Y);
        _uiCamera.setToOrtho(true, ScreenSize.X, ScreenSize.Y);

        // The base and UI sizes start equal to the game size. Only ScreenSize changes with zoom
        // afterwards.
        _baseScreenSize.X = ScreenSize.X;
        _baseScreenSize.Y = ScreenSize.Y;
        UiScreenSize.X = ScreenSize.X;
        UiScreenSize.Y = ScreenSize.Y;
    }

    /// <summary>
    /// Updates the screen zoom until it reaches pinch speed of 0.
    /// </summary>
    /// <param name="changeSpeed">The speed to zoom (usually PinchSpeed from the actual game gesture controller)</param>
    /// <param name="setToBounds">If true it will set the screen to the preferred min and max bounds if needed</param>
    public static void UpdatePinchedView(float changeSpeed, boolean setToBounds) {
        int changeX = ScreenSize.X;
        int changeY = ScreenSize.Y;

        // The scale is clamped to 0.8 to 2.25 before use, so a pinch never goes past those limits
        // even at high speed.
        _screenScale += GameManager.GetDeltaTime() * changeSpeed;
        _screenScale = MathUtils.clamp(_screenScale, MINIMUM_SCALE, MAXIMUM_SCALE);
        int targetX = (int) (_screenScale * _baseScreenSize.X);
        int targetY = (int) (_screenScale * _baseScreenSize.Y);

        ScreenSize.X = targetX;
        ScreenSize.Y = targetY;
        // A positive change means the view shrank. For example, going from 1024 to 1536 wide gives
        // changeX = -512.
        changeX -= ScreenSize.X;
        changeY -= ScreenSize.Y;

        if (changeX != 0 || changeY != 0) {
            _camera.setToOrtho(true, ScreenSize.X, ScreenSize.Y);
            Batch.setProjectionMatrix(_camera.combined);
            GameManager.ScreenSizeChanged(changeX, changeY);
        }

        // Easing is applied after ScreenSize was set, so it shows up on the next call. At scale
        // 2.25 with delta 0.016 the next scale is 2.25 + (2 - 2.25) * 0.016 * 16 = 2.186.
        if (setToBounds) {
            if (_screenScale < PREFERED_MINIMUM_SCALE) {
                _screenScale += (PREFERED_MINIMUM_SCALE - _screenScale) * GameManager.GetDeltaTime() * SCALE_TO_PREFERED_SPEED;
            } else if (_screenScale > PREFERED_MAXIMUM_SCALE) {
                _screenScale += (PREFERED_MAXIMUM_SCALE - _screenScale) * GameManager.GetDeltaTime() * SCALE_TO_PREFERED_SPEED;
            }
        }
    }

    /// <summary>
    /// Sets the pinched view on the screen and does any calculation needed.
    /// </summary>
    public static void SetScreenScale(float scale) {
        // Unlike UpdatePinchedView the scale is not clamped here.
        _screenScale = scale;
        int targetX = (int) (_screenScale * _baseScreenSize.X);
        int targetY = (int) (_screenScale * _baseScreenSize.Y);

        // Listeners are only told when the integer size actually changes.
        if (ScreenSize.X != targetX || ScreenSize.Y != targetY) {
            int changeX = ScreenSize.X - targetX;
            int changeY = ScreenSize.Y - targetY;

            ScreenSize.X = targetX;
            ScreenSize.Y = targetY;

            _camera.setToOrtho(true, ScreenSize.X, ScreenSize.Y);
            Batch.setProjectionMatrix(_camera.combined);

            GameManager.ScreenSizeChanged(changeX, changeY);
        }
    }

    public static void UpdateUserControlledPinchedView() {
        GameGestureHandler.Update();
        // Bounds easing only applies while no pinch is in progress, so the user can overshoot the
        // preferred range while pinching.
        UpdatePinchedView(GameGestureHandler.PinchSpeed, !GameGestureHandler.IsPinching());
        GameGestureHandler.SlowPinchSpeedToZero();
    }

    /// <summary>
    /// Restores the view to the default orthographic view
    /// </summary>
    public static void RestoreView() {
        RestoreView(1f);
    }

    public static void RestoreView(float scale) {
        _screenScale = scale;
        int changeX = ScreenSize.X;
        int changeY = ScreenSize.Y;

        // ScreenSize always returns to the base size whatever scale is given. ScreenSizeChanged is
        // called even when the change is zero.
        ScreenSize.X = _baseScreenSize.X;
        ScreenSize.Y = _baseScreenSize.Y;

        _camera.setToOrtho(true, ScreenSize.X, ScreenSize.Y);
        Batch.setProjectionMatrix(_camera.combined);
        changeX -= ScreenSize.X;
        changeY -= ScreenSize.Y;
        GameGestureHandler.PinchSpeed = 0f;
        GameManager.ScreenSizeChanged(changeX, changeY);
    }

    /// <summary>
    /// Gets the point that the user last touched translated onto the screen
    /// </summary>
    public static Point GetTouchPoint() {
        _tempVector3.set(Gdx.input.getX(), Gdx.input.getY(), 0);
        // Converts window pixels into world coordinates of the zoomed game camera.
        _camera.unproject(_tempVector3);
        _touchPoint.X = (int) _tempVector3.x;
        _touchPoint.Y = (int) _tempVector3.y;

        // The same Point instance is returned by both touch methods and overwritten on each call.
        // Copy it if it must outlive the next call.
        return _touchPoint;
    }

    public static Point GetUiTouchPoint() {
        _tempVector3.set(Gdx.input.getX(), Gdx.input.getY(), 0);
        _uiCamera.unproject(_tempVector3);
        _touchPoint.X = (int) _tempVector3.x;
        _touchPoint.Y = (int) _tempVector3.y;

        return _touchPoint;
    }

    /// <summary>
    /// Clears the screen with the clear color
    /// </summary>
    public static void ClearScreen() {
        Gdx.gl.glClearColor(_clearColor.r, _clearColor.g, _clearColor.b, _clearColor.a);
        // Only the colour buffer is cleared.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /// <summary>
    /// Sets the color to use whenever the screen is cleared
    /// </summary>
    /// <param name="r">Red color 0-1</param>
    /// <param name="g">Green color 0-1</param>
    /// <param name="b">Blue color 0-1</param>
    /// <param name="a">Alpha or transparency color channel 0-1</param>
    public static void SetClearColor(float r, float g, float b, float a) {
        // The shared Color is changed in place, so the next ClearScreen uses it.
        _clearColor.r = r;
        _clearColor.g = g;
        _clearColor.b = b;
        _clearColor.a = a;
    }

    /// <summary>
    /// Renders text to the screen with the given font
    /// </summary>
    /// <param name="spriteBatch">The sprite batch used to render text</param>
    /// <param name="font">The font used to render text</param>
    /// <param name="text">The text to render to the screen</param>
    /// <param name="x">The x location of the text</param>
    /// <param name="y">The y location of the text</param>
    public static void RenderText(SpriteBatch spriteBatch, BitmapFont font, String text, int x, int y) {
        if (text != null) {
            font.draw(spriteBatch, text, x, y);
        }
    }

    /// <summary>
    /// Queues an image file to be loaded as a texture
    /// </summary>
    /// <param name="name">The name of the file to load</param>
    public static void LoadImage(String name) {
        if (!_assetManager.isLoaded(name)) {
            // Only queues the file. It is not available until FinishLoading or UpdateLoader
            // completes it. Unlike sprites, the name is used as a full path.
            _assetManager.load(name, Texture.class);
        }
    }

    /// <summary>
    /// Finish loading all of the textures added
    /// </summary>
    public static void FinishLoading() {
        _assetManager.finishLoading();
    }

    /// <summary>
    /// Loads a sound file and saves the soundeffect indexed by the filename in a dictionary
    /// </summary>
    public static void LoadSound(String soundName) {
        if (!_fileNameIds.containsKey(soundName)) {
            Sound wavSound = Gdx.audio.newSound(Gdx.files.internal(soundName));
            Sounds.add(wavSound);
            // The new sound is the last array element, so its index is size - 1.
            AddFileNameId(soundName, Sounds.size - 1);
        }
    }

    /// <summary>
    /// Loads an embeded iso map
    /// </summary>
    public static void LoadInternalIsoMap(String fileName) {
        Logger.Log("Loading Internal GZipped Map: " + fileName);

        FileHandle file = Gdx.files.internal("map/" + fileName);
        String decodedData = DataHandler.LoadZippedBaseFile(file);

        // An empty result is logged and nothing is stored. Maps are keyed by fileName without the
        // "map/" prefix.
        if (decodedData.length() > 0) {
            Json json = new Json();
            IsoMaps.put(fileName, json.fromJson(IsoMapData.class, decodedData));
            Logger.Log("GZipped Internal Map file successfully loaded to resources: " + fileName);
        } else {
            Logger.Log("FAILED to load internal isomap: " + fileName);
        }
    }

    public static Texture GetTexture(SpriteData spriteData) {
        return spriteData != null ? GetTexture(spriteData.sprite, spriteData.filter, spriteData.filtertype) : null;
    }

    private static Texture.TextureFilter GetFilterType(String filterName) {
        // Any name other than exactly "nearest" falls back to Linear. A null name throws.
        return filterName.equals("nearest") ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    public static Texture GetTexture(String fileName, boolean useFilter, String filterType) {
        Texture texture;
        // Textures come from three places in order: the asset manager, textures built from local
        // storage, then a conversion from local storage that is started here.
        if (_assetManager.isLoaded("gfx/sprites/" + fileName)) {
            texture = _assetManager.get("gfx/sprites/" + fileName, Texture.class);

            // Assets from the manager are only filtered off the desktop platform. Net loaded
            // textures below are always filtered.
            if (!ApplicationComponents.Platform.equals(Platforms.Desktop) && useFilter) {
                Texture.TextureFilter filter = GetFilterType(filterType);
                texture.setFilter(filter, filter);
            }
        } else if (_netLoadedTextures.containsKey(fileName)) { //then return the texture.
            texture = _netLoadedTextures.get(fileName);

            Texture.TextureFilter filter = GetFilterType(filterType);
            texture.setFilter(filter, filter);

        } else //otherwise, try to load it from the local graphic storage.
        {

            // The busy check stops a second conversion of the same sprite while one is running.
            if (LocalGraphicStorage.HasImageKey(fileName) && !BinaryToTextureConverter.IsBusyLoadingSprite(fileName)) {
                RawImageData rawSpriteData = LocalGraphicStorage.GetRawImageDataFromSpriteName(fileName);
                // Conversion finishes later through the callback, so this call returns null. A
                // later call finds the stored texture.
                new BinaryToTextureConverter(rawSpriteData.byteData) {
                    @Override
                    public void TextureCreated(Texture texture) {
                        Resources.AddNetLoadedTexture(fileName, texture);
                    }
                };

            }

            // Callers must handle null until the texture is ready or if the image is not stored
            // locally.
            texture = null;
        }

        return texture;
    }

    /// <summary>
    /// Converts a screen point to a ui point
    /// </summary>
    public static Point GetUiPoint(int x, int y) {
        // Scales proportionally. With ScreenSize.X 1536 and UiScreenSize.X 1024, x = 768 maps to
        // 512.
        _uiPoint.X = (int) (((float) x / ScreenSize.X) * UiScreenSize.X);
        _uiPoint.Y = (int) (((float) y / ScreenSize.Y) * UiScreenSize.Y);
        return _uiPoint;
    }

    /// <summary>
    /// Gets the sound index using the short name of the file
    /// </summary>
    /// <returns>The sound index, or -1 if none was found</returns>
    public static int GetFileId(String fileName) {
        int id;
        if (_fileNameIds.containsKey(fileName)) {
            id = _fileNameIds.get(fileName);
        } else {
            // Returning -1 lets PlaySound ignore unknown names through its range check.
            id = -1;
            Logger.Log("No file id found for filename: " + fileName);
        }

        return id;
    }

    /// <summary>
    /// Adds an index mapping by file name to sound resources
    /// </summary>
    /// <param name="filePath">The path of the sound file</param>
    /// <param name="id">The index of the sound</param>
    private static void AddFileNameId(String filePath, int id) {
        String[] splitName = filePath.split("/");

        if (splitName.length > 0) {
            // "sfx/hit.wav" becomes "hit.snd", so callers use one name whatever the format. Equal
            // base names from different folders map to the last one loaded.
            String fileName = splitName[splitName.length - 1].replace(".wav", ".snd").replace(".mp3", ".snd");
            Logger.Log("loaded : " + fileName);
            _fileNameIds.put(fileName, id);
        }
    }

    private static void PlaySound(int index) {
        // Out of range indexes, including -1, are ignored, as is everything when sound is off.
        if (LocalData.GetSoundOn() && index >= 0 && index < Sounds.size) {
            Sounds.get(index).play();
        }
    }

    public static void PlaySound(String fileName) {
        PlaySound(GetFileId(fileName));
    }

    /// <summary>
    /// Plays a random sound from the given indexes
    /// </summary>
    public static void PlayRandomSound(int[] soundIndexes) {
        // nextFloat is in [0, 1), so the index stays below the length. With 3 entries, 0.99 gives
        // 2. An empty array throws.
        int index = (int) (Random.nextFloat() * soundIndexes.length);

        PlaySound(soundIndexes[index]);
    }

    public static void PlayRandomSound(Integer[] soundIndexes) {
        int index = (int) (Random.nextFloat() * soundIndexes.length);

        PlaySound(soundIndexes[index]);
    }

    public static Integer[] GetSoundIndexes(String[] soundNames) {
        Array<Integer> soundIndexes = new Array<Integer>();

        for (String name : soundNames) {
            int fileId = GetFileId(name);
            if (fileId >= 0) {
                // Unknown names are dropped, so the result may be shorter than the input or empty.
                soundIndexes.add(fileId);
            }
        }

        return soundIndexes.toArray(Integer.class);
    }

    /// <summary>
    /// The current music that the program is playing
    /// </summary>
    private static Music _currentMusic;
    /// <summary>
    /// The full file name of the current playing music
    /// </summary>
    private static String _currentMusicName;
    /// <summary>
    /// The reference to the sound to use when the game is started (the aeo sound)
    /// </summary>
    private static Sound _introSound;

    /// <summary>
    /// Loads and plays a looping background track
    /// </summary>
    public static void LoadAndPlaySong(String songFileName) {
        if (!_currentMusicName.equals(songFileName)) {
            if (_currentMusic != null) {
                _currentMusic.stop();
                _currentMusic.dispose();
                _currentMusic = null;
            }

            // The name is recorded even when music is off, so MusicStarted can start it later.
            _currentMusicName = songFileName;

            if (LocalData.GetMusicOn()) {
                _currentMusic = Gdx.audio.newMusic(Gdx.files.internal("music/" + songFileName));
                _currentMusic.setLooping(true);
                _currentMusic.play();
                // Volume is fixed at 0.75 for every track.
                _currentMusic.setVolume(0.75f);
            }
        }
    }

    /// <summary>
    /// Stops and disposes the music
    /// </summary>
    public static void MusicStopped() {
        if (_currentMusic != null) {
            // Only the music object is released. _currentMusicName is kept so MusicStarted can
            // resume the same song.
            _currentMusic.stop();

            _currentMusic.dispose();
            _currentMusic = null;
        }
    }

    /// <summary>
    /// Resumes the current music if there is a previous song playing
    /// </summary>
    public static void MusicStarted() {
        if (_currentMusicName != null && _currentMusicName.length() > 1) {
            String resumeMusicName = _currentMusicName;
            // Clearing the name first prevents LoadAndPlaySong from treating the same song as
            // already playing and skipping it.
            _currentMusicName = "";
            LoadAndPlaySong(resumeMusicName);
        }
    }

    /// <summary>
    /// Loads and plays the aeo intro sound
    /// </summary>
    public static void LoadAndPlayIntroSound() {
        _introSound = Gdx.audio.newSound(Gdx.files.internal("sfx/aeo-intro.mp3"));
        _introSound.play();
    }

    /// <summary>
    /// Disposes and cleans up all of the major components and references related to the resources for the game
    /// </summary>
    public static void Dispose() {
        Resources.Font = null;
        Resources.PixelFont = null;
        Resources.TitleFont = null;

        if (_introSound != null) {
            _introSound.dispose();
            _introSound = null;
        }

        if (_grayShader != null) {
            _grayShader.dispose();
        }

        if (_defaultShader != null) {
            _defaultShader.dispose();
        }

        if (Particles != null) {
            for (ParticleEffect p : Particles) {
                p.dispose();
            }
            Particles.clear();
        }

        if (ParticleEffects != null) {
            for (ParticleEffect p : ParticleEffects.values()) {
                p.dispose();
            }
            ParticleEffects.clear();
        }

        if (Sounds != null) {
            for (Sound s : Sounds) {
                s.dispose();
            }
            Sounds.clear();
        }

        if (_netLoadedTextures != null) {
            // These textures were created outside the asset manager, so disposing it does not
            // release them.
            for (Texture texture : _netLoadedTextures.values()) {
                texture.dispose();
            }
            _netLoadedTextures.clear();
        }

        if (Batch != null) {
            Batch.dispose();
        }

        if (UiBatch != null) {
            UiBatch.dispose();
        }

        if (_currentMusic != null) {
            _currentMusic.dispose();
        }

        if (_assetManager != null) {
            _assetManager.dispose();
        }
    }

    /// <summary>
    /// Resumes the current song if the user has music on
    /// </summary>
    public static void ResumeMusic() {
        if (LocalData.GetMusicOn()) {
            MusicStarted();
        }
    }

    /// <summary>
    /// Stores a texture that was created outside of the asset manager
    /// </summary>
    /// <param name="spriteName">The name of the the file and key</param>
    /// <param name="texture">The texture related to the image</param>
    public static void AddNetLoadedTexture(String spriteName, Texture texture) {
        // The first texture stored under a name wins, and a later one for the same name is not
        // kept.
        if (!_netLoadedTextures.containsKey(spriteName)) {
            Logger.Log("added net loaded texture " + spriteName);
            _netLoadedTextures.put(spriteName, texture);
        }
    }

    public static Texture GetNetLoadedTexture(String spriteName) {
        return _netLoadedTextures.containsKey(spriteName) ? _netLoadedTextures.get(spriteName) : null;
    }

    public static boolean HasNetLoadedTexture(String spriteName) {
        return _netLoadedTextures.containsKey(spriteName);
    }

    public static boolean LoadSpriteOnDemand(String spriteName) {
        boolean loaded;
        if (!_assetManager.isLoaded("gfx/sprites/" + spriteName)) {
            Logger.Log("Loading sprite on demand: " + spriteName);
            // Blocks until the whole queue is done, including any other assets queued earlier.
            _assetManager.load("gfx/sprites/" + spriteName, Texture.class);
            _assetManager.finishLoading();
            Logger.Log("# loaded assets: " + _assetManager.getLoadedAssets());
            loaded = _assetManager.isLoaded("gfx/sprites/" + spriteName);
        } else {
            loaded = true;
        }
        return loaded;
    }

    /// <summary>
    /// Loads all sound files from the data factory
    /// </summary>
    public static void LoadSounds() {
        for (String sfxName : DataFactory.Sfx) {
            // Sound names from DataFactory are relative to the sfx folder.
            LoadSound("sfx/" + sfxName);
        }
    }
}
