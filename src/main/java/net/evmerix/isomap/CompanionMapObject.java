/*
 * A floating companion that trails a moving target one path node behind. On each Update it takes
 * the target's previous node, eases its game position toward that node, converts the position to
 * an isometric render point and bobs on a sine wave. Facing and flip are chosen only when the
 * followed node changes. Until SetTarget is called, FollowPath does nothing and the companion
 * stays where SetOnLocation put it.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.Point;
import net.evmerix.data.SpriteData;

public class CompanionMapObject extends MapObject
{
	private int[] _standFront = new int[] { 0, 1 };
	private int[] _standBack = new int[] { 2, 3 };
	private MovingMapObject _target;
	private PathNode _targetNode;
	private float _moveTime;
	private float _floatY;
	private float _time;

	public CompanionMapObject(SpriteData spriteData)
	{
		super(spriteData);
		_interpolationSpeed = 10f;
		SetOffset(IsometricMap.TILE_WIDTH + 10 - spriteData.width / 2,
				-spriteData.height + 30);
		SetOnLocation(0, 0);
		SetAnimationSpeed(0.5f);
		SetAnimation(_standFront);
	}

	@Override
	public void Update(Point camera)
	{
		FollowPath();
		IsometricMap.GetIsometricPoint(_renderPoint, _gamePosition.x, _gamePosition.y, _gamePosition.z);
		SetTargetPosition(_renderPoint.X, _renderPoint.Y);
		_time += GameManager.GetDeltaTime();
		// _floatY swings between 0 and 48, one cycle about every 6.28 seconds, and Render raises
		// the sprite by its floored value.
		_floatY = 24 + MathUtils.sin(_time) * 24f;
		super.Update(camera);
	}
	
	@Override
	public void Render(int xPos, int yPos)
	{
		super.Render(xPos, yPos - MathUtils.floor(_floatY));
	}

	public void SetTarget(MovingMapObject target)
	{
		_target = target;
	}

	private void FollowPath()
	{
		if (_target != null)
		{
			PathNode newNode = _target.GetPreviousNode();

			// Reacts only to a new non-null node, so _moveTime restarts and facing is recomputed
			// once per node change.
			if (newNode != _targetNode)
			{
				if (newNode != null)
				{
					_moveTime = 0f;
					_targetNode = newNode;
					SpriteAnimateFaceNode(_targetNode);
				}
			}

			if (_targetNode != null)
			{
				// _moveTime grows by 0.2 per second, so the lerp factor rises over about 5
				// seconds; each lerp starts from the current position, so the approach eases out.
				// Past 1 the factor resets to 0 and easing toward the same node begins again.
				if (_moveTime <= 1)
				{
					_moveTime += GameManager.GetDeltaTime() * 0.2f;
					_gamePosition.lerp(_targetNode.Vector, Math.min(_moveTime, 1));
				}
				else
				{
					_moveTime = 0;
				}
			}
		}
	}

	private void SpriteAnimateFaceNode(PathNode node)
	{
		// Face front when the target lies further along x or y, otherwise face back
		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x)
				|| Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y))
		{
			SetFaceFront();
		}
		else
		{
			SetFaceBack();
		}
	}

	private void SetFaceFront()
	{
		SetAnimation(_standFront);

		if (Math.floor(_gamePosition.x) < Math.floor(_targetNode.Vector.x))
		{
			SetFlipHorizontal(true);
		}
		else if (Math.floor(_gamePosition.y) < Math.floor(_targetNode.Vector.y))
		{
			SetFlipHorizontal(false);
		}
	}

	private void SetFaceBack()
	{
		SetAnimation(_standBack);

		if (Math.floor(_gamePosition.x) > Math.floor(_targetNode.Vector.x))
		{
			SetFlipHorizontal(true);
		}
		else if (Math.floor(_gamePosition.y) > Math.floor(_targetNode.Vector.y))
		{
			SetFlipHorizontal(false);
		}
	}
}
