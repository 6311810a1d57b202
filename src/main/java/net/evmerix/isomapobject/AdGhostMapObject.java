/*
 * Shows a ghost that fades in half a second after it is created, opens a dialogue and then fades
 * out again. Player input is disabled from construction until the textbox reports that it has
 * finished. At that point an interstitial is shown and the player is enabled again. Update runs
 * three stages in order: show until alpha reaches 0.9, wait for the textbox, then fade. A particle
 * effect is advanced and drawn on every Render.
 */
package net.evmerix.isomapobject;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.LocalData;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.isomap.AdventureMap;
import net.evmerix.isomap.IsometricMap;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.ui.window.UIWindowTextbox;

public class AdGhostMapObject extends MapObject {

	private static final String PARTICLE_KEY = "ghost";
	
	private boolean _finished;
	private boolean _started;
	private ParticleEffect _particle;
	private double _appearDelay;
	
	public AdGhostMapObject() {
		super("adghost.png");
		// Starts almost transparent, so the repeated Show() calls in Update bring it in gradually.
		SetAlpha(0.1f);
		if (_spriteData != null) {
			SetAnimation(_spriteData.idleframes);
			SetAnimationSpeed(_spriteData.animspeed);
		}
		_particle = Resources.GetNewParticleEffect(PARTICLE_KEY);
		_particle.start();
		// This is an absolute timestamp in milliseconds, 500 ms after construction, and Update
		// compares the current time against it.
		_appearDelay = TimeUtils.millis() + 500;
		AdventureMap.DisablePlayer();
	}

	@Override
	protected void finalize() {
		if (_particle != null) {
			_particle.dispose();
			_particle = null;
		}
	}
	
	@Override
	public void Update(Point camera) {
		if (TimeUtils.millis() > _appearDelay) {
			if (!_started) {
				Show();
				// Initiate runs once, on the first frame alpha reaches 0.9, because _started flips
				// at the same moment.
				if (_color.a >= 0.9f) {
					_started = true;
					Initiate();
				}
			} else if (!_finished) {
				// The interstitial and re-enabling happen once, since _finished moves Update into
				// the fade branch.
				if (UIWindowTextbox.Finished()) {
					ApplicationComponents.ShowReoccurringInterstitial();
					_finished = true;
					AdventureMap.EnablePlayer();
				}
			} else {
				Fade();
			}
		}
		super.Update(camera);
	}
	
	private void Initiate() {
		// An empty GhostDialogue list skips all dialogue, including the first-ghost one.
		if (DataFactory.GhostDialogue.size > 0) {
			// The first-ghost dialogue is used once, guarded by the saved flag; if it is null, a
			// random entry is picked instead.
			if (!LocalData.FirstGhost && DataFactory.FirstGhostDialogue != null) {
				UIWindowTextbox.SetDialogue(DataFactory.FirstGhostDialogue);
				LocalData.FirstGhost = true;
			} else {
				UIWindowTextbox.SetDialogue(DataFactory.GhostDialogue.get(Resources.Random.nextInt(DataFactory.GhostDialogue.size)));
			}
		}
	}
	
	@Override
	public void Render() {
		super.Render();
		// The particle sits one tile width right of the sprite's display origin and half a tile
		// height above it.
		_particle.setPosition(_displayRectangle.x + IsometricMap.TILE_WIDTH, _displayRectangle.y - IsometricMap.TILE_HEIGHT / 2);
		if (_particle != null) {
			_particle.update(GameManager.GetDeltaTime());
			_particle.draw(_batch);
	    }
	}
	
}
