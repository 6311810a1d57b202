package net.evmerix.isomapobject;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import net.evmerix.base.GameManager;
import net.evmerix.base.Resources;
import net.evmerix.isomap.IsometricMap;

/**
 * Map object that draws a looping particle effect loaded by key. The effect is started as soon as
 * the object is built.
 */
public class ParticleMapObject extends MapObject
{
	/** The particle effect to be rendered. */
	private ParticleEffect _particle;

	/**
	 * Sets the particle map object.
	 *
	 * @param particleKey - The key of the particle to be created.
	 */
	public ParticleMapObject(String particleKey)
	{
		super("");
		_particleName = particleKey;
		_particle = Resources.GetNewParticleEffect(particleKey);
		_particle.start();
	}

	@Override
	protected void finalize()
	{
		if(_particle != null)
		{
			_particle.dispose();
			_particle = null;
		}
	}

	@Override
	public void Render()
	{
		// The emitter sits one tile width right of the display rectangle and half a tile height
		// lower on the y axis.
		_particle.setPosition(_displayRectangle.x + IsometricMap.TILE_WIDTH,_displayRectangle.y - IsometricMap.TILE_HEIGHT / 2);
		_particle.update(GameManager.GetDeltaTime());
		_particle.draw(_batch);
		// Resetting after completion makes the effect loop for as long as the object keeps
		// rendering.
		if(_particle.isComplete())
		{
			_particle.reset();
		}
	}
}
