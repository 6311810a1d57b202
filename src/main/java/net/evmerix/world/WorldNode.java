/*
 * Represents one selectable location on the world map: a sprite icon with an optional title label,
 * a popup window and an optional tutorial hand. Nodes built from service data take their title,
 * position, icon and requirements from it, while nodes built from plain values fall back to fixed
 * defaults in every data getter. A touch released over the node selects it, informs WorldMap and
 * opens a popup; entering goes through WorldMap's transition, and the popup reports back through
 * WindowClosed.
 */
package net.evmerix.world;

import com.badlogic.gdx.Gdx;

import net.evmerix.base.Experience;
import net.evmerix.base.LocalData;
import net.evmerix.base.ParentGameSprite;
import net.evmerix.base.Point;
import net.evmerix.base.Tutorial;
import net.evmerix.data.MapNodeData;
import net.evmerix.ui.UIText;
import net.evmerix.ui.UITutorialHandSprite;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowWorldNodePopup;

public class WorldNode extends ParentGameSprite
{
    private String                  _title;
    private String                  _description;
    private String                  _mapFileName;
    private MapNodeData             _mapNodeData;
    private UIText                  _uiText;
    private boolean                 _hasGenerators;
    private boolean                 _touched;
    private int                     _xOffset;
    private int                     _yOffset;
    private UITutorialHandSprite    _tutorialHandSprite;
    private UIWindowWorldNodePopup  _window;

    // Used for creating the default nodes.
    public WorldNode(String title, String description, String mapFileName, int xPos, int yPos)
    {
        // Without MapNodeData this node has no label and never reports available generators.
        super("mapiconscropped.png");
        SetCurrentPosition(xPos, yPos);
        SetTargetPosition(xPos, yPos);
        _title          = title;
        _mapFileName    = mapFileName;
        _description    = description;
        _position.X     = xPos;
        _position.Y     = yPos;
    }

    public WorldNode(MapNodeData mapNodeData)
    {
        super("mapiconscropped.png");
        _mapNodeData    = mapNodeData;
        _title          = _mapNodeData.title;
        _description    = _mapNodeData.description;
        _mapFileName    = _mapNodeData.mapName;
        // Position list entries 0 and 1 hold X and Y.
        _position.X     = _mapNodeData.position.get(0).intValue();
        _position.Y     = _mapNodeData.position.get(1).intValue();

        SetAnimation(new int[] {mapNodeData.iconId});
        SetTargetPosition(                  _position.X,            _position.Y);
        SetCurrentPosition(                 _position.X,            _position.Y);

        // For a workshop title, the shared data's minimum level is overwritten with the player's
        // current level, which GetNodeLevel then returns.
        if(_mapNodeData.title.toLowerCase().contains("workshop")) {
            _mapNodeData.minimumLevel = Experience.GetCurrentLevel();
        }

        _uiText                 = new UIText(mapNodeData.title);
        AddElement(_uiText);
        _uiText.SetToBatch();
        // The label is centered at a fixed offset of (120, 225) from the node position.
        _uiText.CenterOn(_position.X + 120, _position.Y + 225);

        // Generators count as available only if the player owns at least genReq generators and
        // fewer than numGens have been destroyed here; for example, genReq 3 with four owned, and
        // numGens 5 with 5 destroyed, gives false.
        boolean unableToPlay = LocalData.GeneratorIds.size < mapNodeData.genReq;
        boolean hasGensRemaining = LocalData.GetAmountOfGeneratorsDestroyedAtNode(_mapFileName) < mapNodeData.numGens;

        if(!unableToPlay && hasGensRemaining) {
            _hasGenerators = true;
        }
    }

    public boolean HasAvailableGenerators()
    {
        return _hasGenerators;
    }

    public int GetNodeGeneratorRequirement()
    {
        int genReq = 0;
        if(_mapNodeData != null) {
            genReq = _mapNodeData.genReq;
        }
        return genReq;
    }

    public String GetNodeId()
    {
        String nodeId = "";
        if(_mapNodeData != null) {
            nodeId = _mapNodeData.objectId;
        }
        return nodeId;
    }

    @Override
    public void Update()
    {
        // Nodes with available generators keep morphing so they stand out.
        if(_hasGenerators) {
            StartMorph();
        }
        DoCurrentMovement();
        MoveTowardsTargetPosition();
        Animate();
    }

    /**
     * The press must begin over the node and the release must also land over it; sliding off
     * before release cancels the selection.
     */
    public void TouchInput()
    {
        if(Gdx.input.justTouched() && IsUserTouching()) {
            _touched = true;
        }
        if(!Gdx.input.isTouched()) {
            if(_touched) {
                if(IsUserTouching()) {
                    SelectNode();
                }
                _touched = false;
            }
        }
    }

    public String GetMapFileName()
    {
        return _mapFileName;
    }

    public void DeselectNode()
    {
        if(_window != null) {
            _window.Close();
            _window = null;
        }
    }
    /**
     * Opens a popup only when none is open, so the tutorial is notified once per popup.
     */
    private void SelectNode()
    {
        StartPulse();
        WorldMap.SelectWorldNode(this);
        if (_window == null) {
            _window = new UIWindowWorldNodePopup(this);
            UserInterface.QueueItem(_window);

            // Only used for tutorial.
            Tutorial.NodeWasTouched();
        }
    }

    /**
     * Returns the icon's center raised by 100; a 100x120 icon at (280, 400) gives (330, 360).
     */
    @Override
    public Point GetPosition()
    {
        Point p = new Point();
        p.X = (int)(_position.X + (_displayRectangle.width / 2.0f));
        p.Y = (int)(_position.Y + (_displayRectangle.height / 2.0f)) - 100;
        return p;
    }

    /**
     * Draws relative to the camera, then the child sprites such as the label, then the tutorial
     * hand if one is shown.
     */
    public void Render(Point camera)
    {
        SetRenderPosition(_position.X - camera.X, _position.Y - camera.Y);
        super.Render();
        RenderSprites(camera);
        if(_tutorialHandSprite != null) {
            _tutorialHandSprite.Update();
            _tutorialHandSprite.SetOffset(_xOffset - 40, _yOffset - 200);
            _tutorialHandSprite.Render();
        }
    }

    /**
     * Starts WorldMap's transition before closing the popup.
     */
    public void EnterNode()
    {
        WorldMap.EnterNode(this);
        if(_window != null) {
            _window.Close();
            _window = null;
        }
    }

    /**
     * Clearing the reference lets the next selection open a new popup.
     */
    public void WindowClosed()
    {
        _window = null;
    }

    public String GetTitle()
    {
        return _title;
    }

    public String GetDescription()
    {
        return _description;
    }

    /**
     * Without service data this returns 1; the getters below likewise fall back to the forest
     * song, difficulty 0 and zero generators.
     */
    public int GetNodeLevel()
    {
        int level = 1;
        if(_mapNodeData != null) {
            level = _mapNodeData.minimumLevel;
        }
        return level;
    }

    public String GetSong()
    {
        String song = "aeo-forest.mp3";
        if(_mapNodeData != null) {
            song = _mapNodeData.song;
        }
        return song;
    }

    public void ShowTutorialHand()
    {
        _tutorialHandSprite = new UITutorialHandSprite();
    }

    public float GetDifficulty()
    {
        float difficulty = 0.0f;
        if(_mapNodeData != null) {
            difficulty = _mapNodeData.difficulty;
        }
        return difficulty;
    }

    public int GetNumberOfGenerators()
    {
        int gens = 0;
        if(_mapNodeData != null) {
            gens = _mapNodeData.numGens;
        }
        return gens;
    }

    public MapNodeData GetMapNodeData()
    {
        return _mapNodeData;
    }
}
