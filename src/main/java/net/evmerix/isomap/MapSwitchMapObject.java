/*
 * A map-exit trigger that the player walks onto to leave the current map. Its type sets both its
 * tint and its behaviour: type 0 switches as soon as it is touched, type 1 shows an enter button
 * whose press switches, and any other type opens the exit menu. UpdateInteraction records the
 * player and edge-triggers these actions. SwitchMap either opens the exit menu for the world
 * target or starts the switch to the stored map, tile and direction.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapObjectData;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowExitMap;
import net.evmerix.ui.window.UIWindowNpcInteract;

public class MapSwitchMapObject extends MovingMapObject
{
    private MapObject _player;
    private boolean _startSwitch;
    private boolean _touchInitiated;

    private double _startTime;


    private String _mapToSwitchTo;
    private int _coordinateX;
    private int _coordinateY;

    private int _direction;

    public MapSwitchMapObject( String mapName, int x, int y, int direction, int type )
    {
        super(DataFactory.GetSprite("malecycle.png"));
        // Type 0 is tinted green, 1 red and 2 blue. On desktop the marker is half transparent, and
        // elsewhere alpha 0.01 keeps it nearly invisible.
        if ( type == 0 )
        {
            _color.r = 0.0f;
            _color.g = 1.0f;
            _color.b = 0.0f;
        }
        else if ( type == 1 )
        {
            _color.r = 1.0f;
            _color.g = 0.0f;
            _color.b = 0.0f;
        }else if ( type == 2 )
        {
            _color.r = 0.0f;
            _color.g = 0.0f;
            _color.b = 1.0f;
        }
        _color.a = ApplicationComponents.Platform == Platforms.Desktop ? 0.50f : 0.01f;
        _type = type;
        // The player must stand within 0.1 of this object's floor position, practically on its
        // tile centre, to count as touching.
        _touchCheckDistance = 0.1f;
        // SwitchMap does nothing in the first 500 ms after construction.
        _startTime = TimeUtils.millis() + 500;
        _mapToSwitchTo = mapName;
        _coordinateX = x;
        _coordinateY = y;
        _direction = direction;
        SetDirection(_direction);
    }

    @Override
    public void FaceUpRight()
    {
        // Animation 5 faces up-right, and FaceUpLeft reuses it mirrored.
        SetAnimation(new int[]{5});
        SetFlipHorizontal(false);
    }

    @Override
    public void FaceUpLeft()
    {
        SetAnimation(new int[]{5});
        SetFlipHorizontal(true);
    }

    @Override
    public void InteractButtonPressed()
    {
        Logger.Log("Pressed");
        SwitchMap();
    }

    @Override
    protected void ShowInteractButton() {
        if ( _interactButtonWindow == null && !_isMapSwitching )
        {
            Point p = Resources.GetUiPoint((int)_displayRectangle.x, (int)_displayRectangle.y - 300);
            _interactButtonWindow = new UIWindowNpcInteract( this, p.X, p.Y);
            // Same as the base version, except the window is switched to its enter button before
            // being queued.
            _interactButtonWindow.SwitchToEnterButton();
            UserInterface.QueueItem(_interactButtonWindow);
        }
    }

    @Override public MapObjectData Serialize()
    {
        MapObjectData dat = super.Serialize();
        // Adds the destination map, arrival tile and facing direction to the base data.
        dat.targetName = _mapToSwitchTo;
        dat.targetX = _coordinateX;
        dat.targetY = _coordinateY;
        dat.direction = _direction;
        return dat;
    }

    private void SwitchMap()
    {
        if ( TimeUtils.millis() > _startTime )
        {
            // _player is only set by UpdateInteraction, so a press before the first interaction
            // update does nothing.
            if ( _player != null )
            {
                // The world target opens the exit menu instead of switching maps.
                if ( _mapToSwitchTo.equals("world") )
                {
                    UIWindowExitMap.ShowExitMenu();
                }else
                {
                    // Setting _startSwitch stops UpdateInteraction from reacting again while the
                    // switch runs.
                    _startSwitch = true;

                    Resources.PlaySound("mapswitch01.snd");
                    IsometricMap.StartMapSwitch(_mapToSwitchTo, _coordinateX, _coordinateY, _direction);
                    if ( _player instanceof MovingMapObject )
                    {
                        ((MovingMapObject) _player).Stop();
                    }
                }
            }
        }
    }

    @Override public void UpdateInteraction( MapObject player )
    {
        _player = player;
        if ( !_startSwitch )
        {
            if (IsTouching(player))
            {
                // Fires once per arrival. If the 500 ms delay refuses a type 0 switch,
                // _touchInitiated is still set, so the player must step off and back on to retry.
                if (!_touchInitiated)
                {
                    if ( _type == 0 )
                    {
                        SwitchMap();
                    }else if ( _type == 1 )
                    {
                        ShowInteractButton();
                    }else
                    {
                        UIWindowExitMap.ShowExitMenu();
                    }
                    _touchInitiated = true;
                }
            }else
            {
                // Leaving re-arms the trigger, and only type 1 has a button to hide.
                _touchInitiated = false;
                if ( _type == 1 )
                {
                    HideInteractButton();
                }

            }
        }
    }
}
