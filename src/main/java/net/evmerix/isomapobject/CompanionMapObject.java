/*
 * Moves a floating companion that trails a MovingMapObject by heading to the node that target last
 * left. Each Update runs FollowPath to move the game position, converts it to an isometric render
 * point and makes that the interpolation target. It also computes a sine bob that Render subtracts
 * from y. Without a target set through SetTarget, it stays at tile 0,0.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.isomap.PathNode;

public class CompanionMapObject extends MapObject {

	private MovingMapObject _target;
	private PathNode _targetNode;
	private float _moveTime;
	private float _time;
	private float _floatY;
	private int[] _standFront = { 0, 1 };
	private int[] _standBack = { 2, 3 };
	
	public CompanionMapObject(String spriteName) {
		super(spriteName);
		// A high interpolation speed keeps the drawn sprite close to the computed render point.
		_interpolationSpeed = 10.0f;
		if (_spriteData != null) {
			// Shifts the sprite relative to its tile using the sprite's own width and height; this
			// runs only when sprite data loaded.
			SetOffset(IsometricMap.TILE_WIDTH + 10 - _spriteData.width / 2, -_spriteData.height + 30);
		}
		SetOnLocation(0, 0);
		SetAnimationSpeed(0.5f);
		SetAnimation(_standFront);
	}
	
	public void SetTarget(MovingMapObject target) {
		_target = target;
	}
	
	@Override
	public void Update(Point camera) {
		FollowPath();

		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x, _gamePosition.y, _gamePosition.z);
		SetTargetPosition(_renderPoint.X, _renderPoint.Y);

		_time += GameManager.GetDeltaTime();
		// _floatY ranges from 0 to 48; for example _time = π/2 s gives 24·1+24 = 48. One full bob
		// takes 2π seconds.
		_floatY = MathUtils.sin(_time) * 24 + 24;
		
		super.Update(camera);
	}
	
	@Override
	public void Render(int x, int y) {
		// Flooring keeps the bob on whole pixels, so the sprite is drawn up to 48 pixels higher.
		super.Render(x, y - MathUtils.floor(_floatY));
	}
	
	private void FollowPath() {
		if (_target != null) {
			PathNode newNode = _target.GetPreviousNode();
			// A new node resets progress and updates facing only when the target's previous node
			// changes.
			if (newNode != _targetNode && newNode != null) {
				_moveTime = 0;
				_targetNode = newNode;
				SpriteAnimateFaceNode(_targetNode);
			}
			if (_targetNode != null) {
				// Keep moving on the path.
				if (_moveTime <= 1) {
					// _moveTime grows 0.2 per second. Each frame lerps by that fraction of the
					// remaining distance, so the approach eases in rather than moving at a
					// constant speed.
					_moveTime += 0.2f * GameManager.GetDeltaTime();
					_gamePosition.lerp(_targetNode.Vector, Math.min(_moveTime, 1));
				} else {
					// Past 1 the fraction restarts at 0, so movement toward the same node resumes
					// from small steps.
					_moveTime = 0;
				}
			}
		}
	}
	
	private void SpriteAnimateFaceNode(PathNode node) {
		// Faces front when the node is ahead in floored x or y, otherwise back.
		if ((Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x) || Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y))) {
			SetFaceFront();
		} else {
			SetFaceBack();
		}
	}
	
	private void SetFaceFront() {
		SetAnimation(_standFront);
		// Moving toward larger x flips the front frames; moving toward larger y does not flip
		// them. SetFaceBack mirrors this for smaller x and y.
		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x)) {
			SetFlipHorizontal(true);
		} else if (Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y)) {
			SetFlipHorizontal(false);
		}
	}
	
	private void SetFaceBack() {
		SetAnimation(_standBack);
		if (Math.floor(_gamePosition.x) > Math.floor(_targetNode.Vector.x)) {
			SetFlipHorizontal(true);
		} else if (Math.floor(_gamePosition.y) > Math.floor(_targetNode.Vector.y)) {
			SetFlipHorizontal(false);
		}
	}
	
}
