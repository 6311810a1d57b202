/*
 * Moves a map object tile by tile along paths from PathNodeFinder, adds a simple vertical jump,
 * and switches walk and stand animations to match the direction of travel. On each Update,
 * vertical speed and gravity are applied first, then the path is advanced, and then the game
 * position is projected to an isometric screen point that becomes the render target for the base
 * update. FindPath fills _currentPath and a display copy, _visiblePath. FollowPath takes one node
 * at a time into _targetNode and lerps toward it. Stop clears all of this and snaps the object to
 * its tile. StartedWalking and FinishedWalking are hooks for subclasses.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.PathNode;
import net.evmerix.isomap.PathNodeFinder;

public class MovingMapObject extends MapObject {

	/**
	 * Taken off the vertical speed, scaled by frame delta time, on every frame the object is above
	 * ground.
	 */
	private static final float GRAVITY = 8.5f;

	/**
	 * Progress toward _targetNode: it grows by _moveSpeed times delta time, serves as the lerp
	 * fraction (capped at 1), and the node counts as reached at 0.8. When it is zero and the path
	 * is empty, the object is idle, and FindPath checks that state to start a fresh walk.
	 */
	private float _moveTime;
	protected PathNode _targetNode;
	private boolean _waitingForTouchUp;
	/**
	 * Frame index arrays. StopWalking swaps a walk array for its stand array by reference
	 * identity, so a subclass that replaces one must keep each array a distinct object.
	 */
	protected int[] _standFront = { 0 };
	protected int[] _standBack = { 4 };
	protected int[] _walkFront = { 1, 2, 3, 2 };
	protected int[] _walkBack = { 5, 6, 7, 6 };
	protected float _moveSpeed = 5f;
	protected Vector3 _speed = new Vector3(0, 0, 0);
	
	/**
	 * Nodes still to be taken, head first. FollowPath removes the head when it becomes the target.
	 */
	protected Array<PathNode> _currentPath = new Array<PathNode>();
	/**
	 * Display copy returned by GetCurrentPath. It still holds the node currently being walked to.
	 */
	private Array<PathNode> _visiblePath = new Array<PathNode>();
	/**
	 * Most recent target nodes, newest first, capped at three entries.
	 */
	private Array<PathNode> _nodeHistory = new Array<PathNode>();
	/**
	 * Millisecond timestamp of the last movement frame or Stop. GetTimeIdle measures from it.
	 */
	protected double _idleTime;

	public MovingMapObject(SpriteData spriteData) {
        super(spriteData);
        _interpolationSpeed = 10f;
        if (spriteData != null) {
            // Centres the sprite horizontally on the tile and lifts it by its height: for a sprite
            // 64 wide and 96 high the offset is (TILE_WIDTH + 10 - 32, -66).
            SetOffset(IsometricMap.TILE_WIDTH + 10 - (spriteData.width / 2), -spriteData.height + 30);
        }
        
        // Starts at tile (1,1), then computes paths from there, so FindPath has data before the
        // first walk.
        SetOnLocation(1, 1);
        SetAnimationSpeed(10f);
        SetAnimation(_standFront);
        RefreshPath();
        _idleTime = TimeUtils.millis();
	}

	public MovingMapObject(String sprite) {	
		this(DataFactory.GetSprite(sprite));
	}

	protected void StartedWalking() {}
	protected void FinishedWalking() {}

	@Override
	public void Update(Point camera) {

		// The touch wait ends on the first frame with no touch. Until then FindPath ignores
		// requests.
		if (_waitingForTouchUp && !Gdx.input.isTouched()) {
			_waitingForTouchUp = false;
		}

		VerticalMovement();
		FollowPath();

		IsometricMap.GetIsometricPoint(_renderPoint, this._gamePosition.x, this._gamePosition.y, this._gamePosition.z);
		SetTargetPosition(_renderPoint.X, _renderPoint.Y);

		super.Update(camera);
	}

	public double GetTimeIdle() {
		return TimeUtils.millis() - _idleTime;
	}

	public Array<PathNode> GetCurrentPath() {
		return _visiblePath;
	}

	/**
	 * Floors the position to a tile and has PathNodeFinder compute paths from it, with the fixed
	 * argument 24. GetBestPath and GetClosestNode then answer from this result, so it must be
	 * rerun after the object moves.
	 */
	public void RefreshPath() {
		int currentX = (int) Math.floor(_gamePosition.x);
		int currentY = (int) Math.floor(_gamePosition.y);
		PathNodeFinder.FindPath(currentX, currentY, 24);
	}

	/**
	 * Vertical speed is added once per frame, not scaled by delta time. For example, after Jump(3)
	 * on the ground, z becomes 3, and the speed then shrinks by 8.5 times delta on each airborne
	 * frame until z falls to 0 or below, where both z and the speed are clamped to 0.
	 */
	protected void VerticalMovement() {
		if (_speed.z != 0) {
			_gamePosition.z += _speed.z;
		}

		if (_gamePosition.z > 0) {
			_speed.z -= MovingMapObject.GRAVITY * GameManager.GetDeltaTime();
		}
		else {
			if (_gamePosition.z < 0) {
				_gamePosition.z = 0;
			}
			if (_speed.z != 0) {
				_speed.z = 0;
			}
		}
	}
	
	public void Jump(float speed) {
		this.Jump(speed, false);
	}
	
	/**
	 * A positive z makes VerticalMovement start pulling the object down on the next frame.
	 */
	public void SetJumpPosition(float z) {
		_gamePosition.z = z;
	}
	
	/**
	 * Takes effect only on the ground, where z is exactly 0, so a call in mid-air leaves the
	 * current arc unchanged.
	 */
	public void Jump(float speed, boolean canAirJump) {
		if (_gamePosition.z == 0) {
			_speed.z = speed;
		}
	}
	
	public void ClearPathHistory() {
		_nodeHistory.clear();
	}
	
	/**
	 * When idle, it starts a walk. When a node is being walked to, it stops on the floored tile,
	 * recomputes paths from there and starts again. In the gap between two nodes, where
	 * _targetNode is null but _moveTime is not zero, the request is dropped.
	 */
	public void FindPath(int tx, int ty) {
	     
	    if (_waitingForTouchUp) return;
	    
	    if (_currentPath.size == 0 && _moveTime == 0) {
	        // Start walking
	        StartMovingOnPath(tx, ty);
	    }
	    else if (_targetNode != null) {
	        // Adjust walking
	        Stop();
	        RefreshPath();
	        StartMovingOnPath(tx, ty);
	    }
	}
	
	private void StartMovingOnPath(int tx, int ty) {
	    // An occupied target tile pulses whatever stands on it, and the walk goes to the nearest
	    // free node instead.
	    if (IsometricMap.IsNodeOccupied(tx, ty)) {
	        MapObject touchedObject = IsometricMap.GetMapObjectOnNode(tx, ty);
	        if (touchedObject != null) {
	        	touchedObject.StartPulse();
	        }
	        PathNode node = PathNodeFinder.GetClosestNode(tx, ty);
	        if (node != null) {
	            tx = node.X;
	            ty = node.Y;
	        }
	    }
	    
	    _currentPath = PathNodeFinder.GetBestPath(tx, ty);
	
	    // A separate copy, so FollowPath can trim the display list at its own pace.
	    _visiblePath = new Array<PathNode>(_currentPath);
	    
	    if (_currentPath.size > 0) {
	    	Resources.PlaySound("path01.snd");
	    	StartedWalking();
	    }
	}
	
	public void Stop() {
		_idleTime = TimeUtils.millis();
		_moveTime = 0.0f;
		_targetNode = null;
		_currentPath.clear();
		_visiblePath.clear();
		// Snaps to the floored tile: a position of (3.7, 2.2) lands on tile (3, 2).
		SetOnLocation((int)Math.floor(_gamePosition.x), (int)Math.floor(_gamePosition.y), false);
	}
	
	protected void FollowPath() {

		// Picks the next node only when no node is being walked to, so each node is fully reached
		// before the path advances.
		if (_currentPath.size > 0 && _targetNode == null) {
			
			// The walk-start hook fires once per walk, from StartMovingOnPath.
			
			// Walk towards next point
			_targetNode = _currentPath.get(0);

			_nodeHistory.insert(0, _targetNode);
			
			SpriteAnimateFaceNode(_targetNode);
			
			// Trims the display list only once it is longer than the remaining path. With three
			// nodes, the first step leaves it at three, and later steps keep it one node ahead, so
			// it always shows the current target.
			if (_currentPath.size < _visiblePath.size) {
				_visiblePath.removeIndex(0);
			}
			
			_currentPath.removeIndex(0);
			
			if (_nodeHistory.size > 3) {
				_nodeHistory.removeIndex(_nodeHistory.size - 1);
			}
		}

		if (_targetNode != null) {
			// With _moveSpeed 5 at 60 frames per second, this adds about 0.083 per frame. Because
			// each lerp starts from the already moved position, motion eases in, and the node
			// counts as reached after about ten frames.
			_moveTime += _moveSpeed * GameManager.GetDeltaTime();
			_gamePosition.lerp(_targetNode.Vector, Math.min(_moveTime, 1.0f));
			_idleTime = TimeUtils.millis();
	
			if (_moveTime >= 0.8f) {
				// The overshoot past 0.8 carries over into the next node, which keeps the pace
				// even across steps.
				_moveTime = _moveTime - 0.8f;
				
				_targetNode = null;
	
				// No more stops?
				if (_currentPath.size == 0) { 
					
					// After the final node, paths are recomputed from the new tile so the next
					// FindPath starts from the right place.
					RefreshPath();
					
					_moveTime = 0.0f;
					_visiblePath.clear();
					
					FinishedWalking();
				}
			}
			
			StartWalking();
		}
		else { 
			StopWalking();
		}
	}

	/**
	 * Any animation other than the two walk arrays, such as one set by a subclass, is left as it
	 * is.
	 */
	protected void StopWalking() {
		if (_currentAnimation == _walkFront) {
			SetAnimation(_standFront);
		}
		else if (_currentAnimation == _walkBack) {
			SetAnimation(_standBack);
		}
	}
	
	protected void StartWalking() {
	}
	
	private void SpriteAnimateFaceNode(PathNode node) {
		
		// Compares floored tiles of the current position and _targetNode. From (2.5, 2.5) to (3.5,
		// 2.5) it faces front and down-right, and to (1.5, 2.5) it faces back and up-left. If both
		// tiles are the same, neither inner branch changes the animation.
		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x) || Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y)) {
			SetFaceFront();
		}
		else {
			SetFaceBack();
		}
	}


	private void SetFaceFront() {
		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x)) {
			FaceDownRight();
		}
		else if (Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y)) {
			FaceDownLeft();
		}
	}

	private void SetFaceBack() {
		if (Math.floor(_gamePosition.x) > Math.floor(_targetNode.Vector.x)) {
			FaceUpLeft();
		}
		else if (Math.floor(_gamePosition.y) > Math.floor(_targetNode.Vector.y)) {
			FaceUpRight();
		}
	}
	
	protected void FaceUpLeft() {
		SetAnimation(_walkBack);
		SetFlipHorizontal(true);
	}

	protected void FaceDownLeft() {
		SetAnimation(_walkFront);
		SetFlipHorizontal(false);
	}

	protected void FaceUpRight() {
		SetAnimation(_walkBack);
		SetFlipHorizontal(false);
	}

	protected void FaceDownRight() {
		SetAnimation(_walkFront);
		SetFlipHorizontal(true);
	}

	public PathNode GetPreviousNode() {
		
		// History is newest first, so index 1 holds the node targeted before the current one.
		if (_nodeHistory.size > 1) {
			return _nodeHistory.get(1);
		}
		return null;
	}
	
	/**
	 * 0 is down-right, 1 down-left, 2 up-right and 3 up-left. Other values change nothing.
	 */
	public void SetDirection(int switchDirection) {
		if (switchDirection == 0) {
			FaceDownRight();
		} else if (switchDirection == 1) {
			FaceDownLeft();
		} else if (switchDirection == 2) {
			FaceUpRight();
		} else if (switchDirection == 3) {
			FaceUpLeft();
		}
	}
	
	public void FaceCoordinate(int x, int y) {
		// The x axis is checked before y, so a target that is off on both axes is faced along x.
		if (MathUtils.floor(_gamePosition.x) < x) { // Raw directional values
			FaceDownRight();
		} else if (MathUtils.floor(_gamePosition.x) > x) {
			FaceUpLeft();
		} else if (MathUtils.floor(_gamePosition.y) < y) {
			FaceDownLeft();
		} else if (MathUtils.floor(_gamePosition.y) > y) {
			FaceUpRight();
		}
	}
	
	public void WaitForTouchUp() {
		_waitingForTouchUp = true;
	}
}
