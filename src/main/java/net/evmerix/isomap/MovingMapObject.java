/*
 * Moves a map object tile by tile along a path of nodes while also handling jumps and idle time.
 * Each Update applies vertical motion, advances along the path, converts the game position to an
 * isometric render point and hands it to the base class as the target. FindPath builds a path from
 * PathNodeFinder, and FollowPath takes nodes off it one at a time, interpolating toward each node
 * and switching walk or stand frames. _currentPath, _visiblePath, _targetNode and _moveTime
 * together form the movement state, and Stop resets all of them at once.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;

public class MovingMapObject extends MapObject {

	private static final float GRAVITY = 8.5f;

	/**
	 * Frame index lists for animations; _standFront is a single frame 0. StopWalking compares by
	 * reference, so these exact arrays must be the ones passed to SetAnimation.
	 */
	protected int[] _standFront = new int[1];
	protected int[] _standBack = {4};
	protected int[] _walkFront = {1, 2, 3, 2};
	protected int[] _walkBack = {5, 6, 7, 6};

	/**
	 * Progress toward _targetNode, grown by _moveSpeed times delta time; with speed 5 and delta
	 * 0.016 it grows 0.08 per frame, reaching the 0.8 threshold in ten frames.
	 */
	private float _moveTime;
	protected float _moveSpeed = 5f;
	protected PathNode _targetNode;
	protected Vector3 _speed = new Vector3(0, 0, 0);
	protected Array<PathNode> _currentPath = new Array<PathNode>();
	/**
	 * Display copy of the path, trimmed one node later than _currentPath so it still holds the
	 * node being walked to.
	 */
	private Array<PathNode> _visiblePath = new Array<PathNode>();

    /**
     * Newest node first, capped at three entries.
     */
    private Array<PathNode> _nodeHistory = new Array<PathNode>();

    /**
     * While set, FindPath ignores requests; Update clears it once no touch is down.
     */
    private boolean _waitingForTouchUp;

    protected double _idleTime;

	public MovingMapObject(SpriteData data) {
		super(data);
		
		_interpolationSpeed = 10f;
		
		if (data != null)
			this.SetOffset(IsometricMap.TILE_WIDTH + 10 - data.width / 2, -data.height + 30);
		SetOnLocation(1, 1);
		SetAnimationSpeed(10f);
		SetAnimation(_standFront);
		// Runs after SetOnLocation so the path search starts from the spawn tile.
		this.RefreshPath();
		_idleTime = TimeUtils.millis();
	}

	public MovingMapObject(String sprite) {
		this(DataFactory.GetSprite(sprite));
	}
	
	protected void StartedWalking() {}
	protected void FinishedWalking() {}

	@Override
	public void Update(Point camera) {
		
		if(_waitingForTouchUp && !Gdx.input.isTouched()) {
			_waitingForTouchUp = false;
		}
		
		// Position must be final before the render point is derived from it below.
		this.VerticalMovement();
		this.FollowPath();
		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x, _gamePosition.y, _gamePosition.z);
		this.SetTargetPosition(_renderPoint.X, _renderPoint.Y);

		super.Update(camera);
	}

	public double GetTimeIdle() {
		return TimeUtils.millis() - _idleTime;
	}

	public Array<PathNode> GetCurrentPath() {
		return _visiblePath;
	}

	/**
	 * Floors the position to its tile and searches from there with the fixed argument 24.
	 */
	public void RefreshPath() {
		int currentX = (int) Math.floor(_gamePosition.x);
		int currentY = (int) Math.floor(_gamePosition.y);
		PathNodeFinder.FindPath(currentX, currentY, 24);
	}

	/**
	 * The z velocity is added unscaled each frame, while gravity is scaled by delta time; reaching
	 * or passing ground clamps z to 0 and cancels the velocity.
	 */
	protected void VerticalMovement() {
		if (_speed.z != 0f)
			_gamePosition.z += _speed.z;
		if (_gamePosition.z > 0)
			_speed.z -= GRAVITY * GameManager.GetDeltaTime();
		else {
			if (_gamePosition.z < 0)
				_gamePosition.z = 0;
			if (_speed.z != 0f) {
				_speed.z = 0;
			}
		}
	}
	
	public void Jump(float speed) {
		Jump(speed, false);
	}

	public void SetJumpPosition(float z) {
		_gamePosition.z = z;
	}

	public void Jump(float speed, boolean canAirJump) {
		// Only starts a jump when exactly on the ground.
		if(_gamePosition.z == 0) {
			_speed.z = speed;
		}
	}

	public void ClearPathHistory() {
		_nodeHistory.clear();
	}

	public void FindPath(int tx, int ty) {

		if(_waitingForTouchUp)
			return;

		// First click, begin moving
		if (_currentPath.size == 0 && _moveTime == 0f)
			this.StartMovingOnPath(tx, ty);

		// Already moving, restart towards the new target
		else if (_targetNode != null) {
			this.Stop();
			this.RefreshPath();
			this.StartMovingOnPath(tx, ty);
		}
		
	}

	private void StartMovingOnPath(int tx, int ty) {
		// An occupied target pulses its object and is swapped for the closest free node found.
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
		// Separate copy so each list can be trimmed independently.
		_visiblePath = new Array<PathNode>(_currentPath);
		
		if(_currentPath.size > 0){
			Resources.PlaySound("path01.snd");
            StartedWalking();
        }
	}

	public void Stop() {
		_idleTime = TimeUtils.millis();
		_moveTime = 0;
		_targetNode = null;
		_currentPath.clear();
		_visiblePath.clear();
		this.SetOnLocation((int) Math.floor(_gamePosition.x), (int) Math.floor(_gamePosition.y), false);
	}

	protected void FollowPath() {
		// Go to next node
		if (_currentPath.size > 0 && _targetNode == null) {

			// Path of three: first pop leaves the visible list at three, the second trims it to
			// two, so it always includes the current target.
			_targetNode = _currentPath.get(0);

			_nodeHistory.insert(0, _targetNode);

			this.SpriteAnimateFaceNode(_targetNode);

			if(_currentPath.size < _visiblePath.size)
				_visiblePath.removeIndex(0);

			_currentPath.removeIndex(0);

			if(_nodeHistory.size > 3)
				_nodeHistory.removeIndex(_nodeHistory.size - 1);
		}

		// Moving towards the next tile
		if (_targetNode != null) {
			_moveTime += _moveSpeed * GameManager.GetDeltaTime();

			// Lerps from the current position, not the start, so each frame covers a fraction of
			// the remaining distance.
			_gamePosition.lerp(_targetNode.Vector, Math.min(_moveTime, 1f));

			_idleTime = TimeUtils.millis();

			// Reached the next tile (or close enough)
			if (_moveTime >= 0.80f) {
				// Carries overshoot into the next step, e.g. 0.88 becomes 0.08.
				_moveTime -= 0.8f;
				_targetNode = null;

				// At the end of the path the search is refreshed from the new tile and timing
				// reset.
				if (_currentPath.size == 0) {
					this.RefreshPath();
					_moveTime = 0;
					_visiblePath.clear();
                    this.FinishedWalking();
				}
			}

			this.StartWalking();

		}

		// No more nodes
		else
			this.StopWalking();
	}

	protected void StopWalking() {
		if (_currentAnimation == _walkFront)
			SetAnimation(_standFront);
		else if (_currentAnimation == _walkBack)
			SetAnimation(_standBack);
	}

	protected void StartWalking() {}

	/**
	 * Reads _targetNode, so it must run after that field is set; the X axis takes precedence, and
	 * if neither axis differs the animation stays unchanged.
	 */
	private void SpriteAnimateFaceNode(PathNode node) {
		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x)
				|| Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y)) {
			this.SetFaceFront();
		}
		else {
			this.SetFaceBack();
		}
	}

	private void SetFaceFront() {
		// Walk along X axis
		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x)) {
			this.FaceDownRight();
		}
		// Walk along Y axis
		else if (Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y)) {
			this.FaceDownLeft();
		}
	}

	private void SetFaceBack() {
		// Walk along X axis
		if (Math.floor(_gamePosition.x) > Math.floor(_targetNode.Vector.x)) {
			this.FaceUpLeft();
		}
		// Walk along Y axis
		else if (Math.floor(_gamePosition.y) > Math.floor(_targetNode.Vector.y)) {
			this.FaceUpRight();
		}
	}

	protected void FaceUpLeft() {
		this.SetAnimation(_walkBack);
		this.SetFlipHorizontal(true);
	}

	protected void FaceDownLeft() {
		this.SetAnimation(_walkFront);
		this.SetFlipHorizontal(false);
	}

	protected void FaceUpRight() {
		this.SetAnimation(_walkBack);
		this.SetFlipHorizontal(false);
	}

	protected void FaceDownRight() {
		this.SetAnimation(_walkFront);
		this.SetFlipHorizontal(true);
	}

    public PathNode GetPreviousNode() {
        // Index 0 is the node currently targeted, so index 1 is the one before it.
        if(_nodeHistory.size > 1)
            return _nodeHistory.get(1);
        return null;
    }

	/**
	 * Values 0 to 3 pick a facing; any other value changes nothing.
	 */
	public void SetDirection(int switchDirection) {
		if (switchDirection == 0)
			this.FaceDownRight();
		else if (switchDirection == 1)
			this.FaceDownLeft();
		else if (switchDirection == 2)
			this.FaceUpRight();
		else if (switchDirection == 3)
			this.FaceUpLeft();
	}

	public void WaitForTouchUp() {
		_waitingForTouchUp = true;
	}
}
