/*
 * Builds one on-screen character from six layered part sprites: body, head, face, hair, hat and
 * weapon. Each part is a GameSprite kept in a fixed render list, and the list order is the draw
 * order. Facing, walking, battle and emotion calls choose frame lists and base offsets for the
 * parts. Each Update then places every part at this sprite's position, animates the body and
 * weapon, and adds a frame-based bob to the head parts and weapon. Blink timing and the last
 * battle weapon type are kept as state between calls. Update needs the per-part offsets that the
 * constructor sets through FaceDownLeft.
 */
package net.evmerix.base;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;

import net.evmerix.data.DataFactory;
import net.evmerix.data.SpriteData;

/**
 * Composite sprite: most GameSprite calls (render, alpha, fade, show, refresh, UI batch) are
 * passed on to every part in _renderList rather than drawing an image of its own.
 */
public class CustomCharacterSprite extends GameSprite {
	/**
	 * Weapon type codes taken by SetToBattleIdle and PlayAttackAnimation. BOMB_TYPE, or any other
	 * value, matches no branch in either method.
	 */
	public static final int SWORD_TYPE = 0;
	public static final int HAMMER_TYPE = 1;
	public static final int FIST_TYPE = 2;
	public static final int BOMB_TYPE = 3;

	/**
	 * File names of the male paper doll. SetOutfit falls back to the body, head and face names
	 * when the outfit lists no part for that slot. The constructor uses the head, face and hair
	 * names but picks a random "body" sprite instead of DEFAULT_BODY_SPRITE.
	 */
	public static final String DEFAULT_BODY_SPRITE = "malecycle.png";
	public static final String DEFAULT_HEAD_SPRITE = "malehead.png";
	public static final String DEFAULT_FACE_SPRITE = "maleface.png";
	public static final String DEFAULT_HAIR_SPRITE = "malehair.png";

	/**
	 * Sound indexes resolved from punch_sounds and sword_sounds. They are shared by all instances
	 * and filled lazily by the first constructor call.
	 */
	private static Integer[] punch_sound_indexes;
	private static Integer[] sword_sound_indexes;

	/**
	 * Base {x, y} offsets for each part in each facing. Up facings have no face entry because the
	 * face is hidden there. Head, hair, face and hat use these only as a base: SetHeadBob adds the
	 * bob to the y value on every Update.
	 */
	private static final int[] body_left_down_offset = new int[] { 30, -194 };
	private static final int[] head_left_down_offset = new int[] { 83, -254 };
	private static final int[] face_left_down_offset = new int[] { 87, -226 };
	private static final int[] hair_left_down_offset = new int[] { 22, -361 };
	private static final int[] hat_left_down_offset = new int[] { 23, -363 };

	private static final int[] body_right_down_offset = new int[] { 35, -194 };
	private static final int[] head_right_down_offset = new int[] { 76, -254 };
	private static final int[] face_right_down_offset = new int[] { 120, -226 };
	private static final int[] hair_right_down_offset = new int[] { -10, -361 };
	private static final int[] hat_right_down_offset = new int[] { -10, -363 };

	private static final int[] body_right_up_offset = new int[] { 26, -192 };
	private static final int[] head_right_up_offset = new int[] { 74, -254 };
	private static final int[] hair_right_up_offset = new int[] { -11, -343 };
	private static final int[] hat_right_up_offset = new int[] { -12, -345 };

	private static final int[] body_left_up_offset = new int[] { 38, -192 };
	private static final int[] head_left_up_offset = new int[] { 84, -254 };
	private static final int[] hair_left_up_offset = new int[] { 22, -343 };
	private static final int[] hat_left_up_offset = new int[] { 24, -345 };

	/**
	 * Battle offsets, defined only for the up-right stance. The idle pair is where the weapon
	 * rests, and the attack pair is where it is moved when a swing starts.
	 */
	private static final int[] fist_right_up_battle_idle_offset = new int[] {
			125, -235 };
	private static final int[] fist_right_up_battle_attack_offset = new int[] {
			135, -255 };

	private static final int[] sword_right_up_battle_idle_offset = new int[] {
			106, -218 };
	private static final int[] sword_right_up_battle_attack_offset = new int[] {
			90, -360 };

	private static final int[] hammer_right_up_battle_idle_offset = new int[] {
			72, -357 };
	private static final int[] hammer_right_up_battle_attack_offset = new int[] {
			105, -290 };

	private static final int[] body_right_up_battle_idle_offset = new int[] {
			42, -192 };
	private static final int[] body_right_up_battle_defend_offset = new int[] {
			42, -204 };
	private static final int[] body_right_up_battle_hammer_attack_offset = new int[] {
			42, -208 };

	/**
	 * One-frame lists. Head, hair and hat use frame 0 facing down and frame 1 facing up. The face
	 * uses frames 0 to 4 for normal, blink, mad, happy and surprise.
	 */
	private static final int[] anim_frame_0 = { 0 };
	private static final int[] anim_frame_1 = { 1 };
	private static final int[] anim_frame_2 = { 2 };
	private static final int[] anim_frame_3 = { 3 };
	private static final int[] anim_frame_4 = { 4 };

	/**
	 * Body frame lists for battle. Each idle list holds two poses three entries apiece, so each
	 * pose stays on screen for three animation steps.
	 */
	private static final int[] anim_body_defend = { 19, 19, 19 };
	private static final int[] anim_body_sword_attack = { 12, 12, 11, 10 };
	private static final int[] anim_body_hammer_attack = { 15, 15, 14, 13 };
	private static final int[] anim_body_fist_attack = { 18, 17, 16 };
	private static final int[] anim_body_sword_idle = { 10, 10, 10, 11, 11, 11 };
	private static final int[] anim_body_hammer_idle = { 13, 13, 13, 14, 14, 14 };
	private static final int[] anim_body_fist_idle = { 16, 16, 16, 17, 17, 17 };

	/**
	 * Standing lists for front and back. SetWalking compares _currentBodyAnimation against these
	 * by reference, which works because the fields are only ever assigned these shared arrays.
	 */
	private static final int[] anim_body_stand_front = new int[] { 0, 4 };
	private static final int[] anim_body_stand_back = new int[] { 5, 9 };

	/**
	 * Walk cycles step forward and then back through the middle frame, so {1, 2, 3, 2} loops
	 * smoothly into its next cycle.
	 */
	private static final int[] anim_body_walk_front = new int[] { 1, 2, 3, 2 };
	private static final int[] anim_body_walk_back = new int[] { 6, 7, 8, 7 };

	/**
	 * Weapon frame lists: frame 0 is at rest and frame 1 is the swing.
	 */
	private static final int[] anim_weapon_fist_idle = new int[] { 0 };
	private static final int[] anim_weapon_fist_attack = new int[] { 1, 1 };
	private static final int[] anim_weapon_sword_idle = new int[] { 0 };
	private static final int[] anim_weapon_sword_attack = new int[] { 1, 1 };
	private static final int[] anim_weapon_hammer_idle = new int[] { 0 };
	private static final int[] anim_weapon_hammer_attack = new int[] { 1, 1 };

	/**
	 * Speeds passed to SetAnimationSpeed: 3 while standing, 8 while walking, and 10 in battle for
	 * both body and weapon.
	 */
	private static float animation_speed_body_idle = 3;
	private static float animation_speed_body_walking = 8;
	private static float animation_speed_body_battle = 10;

	private static final String[] punch_sounds = { "punch01.snd", "punch02.snd" };
	private static final String[] sword_sounds = { "slash01.snd", "slash02.snd" };

	private GameSprite _hatSprite;
	private GameSprite _bodySprite;
	private GameSprite _headSprite;
	private GameSprite _faceSprite;
	private GameSprite _hairSprite;
	private GameSprite _weaponSprite;

	/**
	 * Parts in draw order, from body to weapon, so the weapon is rendered after every other part.
	 */
	private Array<GameSprite> _renderList;
	private HashMap<GameSprite, Array<int[]>> _spriteOffsets;

	/**
	 * State picked by the facing and battle methods and read on every Update. SetHeadBob rebuilds
	 * part positions from the offset arrays, so changing a part's position for good means changing
	 * these, not calling SetOffset once.
	 */
	private int[] _currentBodyAnimation;
	private int[] _currentFaceAnimation;
	private int[] _currentFaceOffset;
	private int[] _currentHeadOffset;
	private int[] _currentHairOffset;
	private int[] _currentHatOffset;
	private int[] _currentWeaponOffset;

	/**
	 * Per-Update bob amounts worked out in SetHeadBob.
	 */
	private int _headOffset;
	private int _weaponOffset;
	/**
	 * Weapon visibility chosen by SetWeaponSprite. Defend hides the weapon without changing this
	 * value, so ResumedBattleIdleLocation can restore it.
	 */
	private float _weaponAlpha;
	/**
	 * Time in TimeUtils.millis() after which Blink may switch the face. It starts at 0, so the
	 * first idle Update starts a blink right away.
	 */
	private double _blinkTime;
	private boolean _walking;
	/**
	 * Weapon type from the last SetToBattleIdle call, which ResumedBattleIdleLocation reuses.
	 */
	private int _lastWeaponType;

	/**
	 * Picks a random "body" sprite by a uniform index into DataFactory.GetSprites("body") and
	 * builds the other parts from fixed names.
	 */
	public CustomCharacterSprite() {
		Array<SpriteData> all_sprites = DataFactory.GetSprites("body");
		SpriteData body_paper_doll = all_sprites
				.get(Resources.Random.nextInt(all_sprites.size));

		this._hatSprite = new GameSprite("testHat.png");
		this._bodySprite = new GameSprite(body_paper_doll.sprite);

		// Head, face and hair default to the male paper doll
		this._headSprite = new GameSprite(CustomCharacterSprite.DEFAULT_HEAD_SPRITE);
		this._faceSprite = new GameSprite(CustomCharacterSprite.DEFAULT_FACE_SPRITE);
		this._hairSprite = new GameSprite(CustomCharacterSprite.DEFAULT_HAIR_SPRITE);
		// Anonymous weapon sprite. When its animation reports finishing once, the override copies
		// the sprite's _placementOffset into _currentWeaponOffset. Without this, SetHeadBob would
		// keep pinning the weapon at the attack offset that PlayAttackAnimation stored.
		this._weaponSprite = new GameSprite("") {
			@Override
			protected void AnimationFinishedPlayingOnce() {
				// Keep the weapon at the offset it was placed at when the animation ended
				CustomCharacterSprite.this._currentWeaponOffset = new int[] { _placementOffset.X, _placementOffset.Y };
			}
		};

		// Set up the rendering order
		this._renderList = new Array<GameSprite>();
		// Order here is render order, and Fade, Show and SetAlpha also visit parts in this order.
		this._renderList.add(_bodySprite);
		this._renderList.add(_headSprite);
		this._renderList.add(_faceSprite);
		this._renderList.add(_hairSprite);
		this._renderList.add(_hatSprite);
		this._renderList.add(_weaponSprite);

		// Now that the render list is done populate a list of offsets
		this._spriteOffsets = new HashMap<GameSprite, Array<int[]>>();
		this._spriteOffsets.put(_headSprite, null);

		// Set the animation speeds
		this._bodySprite.SetAnimationSpeed(animation_speed_body_idle);
		this._weaponSprite.SetAnimationSpeed(animation_speed_body_battle);

		// Set the starting points
		this._currentFaceAnimation = anim_frame_0;
		// Weapon starts hidden until SetWeaponSprite gets a non-empty name.
		this._weaponAlpha = 0;
		this._weaponSprite.SetAlpha(_weaponAlpha);
		// Sets the head, hair, face and hat offsets that SetHeadBob reads. An Update before this
		// call would find those arrays null.
		this.FaceDownLeft();
		// Set after the facing call because facing methods never touch the weapon offset, and
		// SetHeadBob needs it on the first Update.
		this._currentWeaponOffset = sword_right_up_battle_idle_offset;

		// Populate the static sound arrays once, for the first sprite created
		if(punch_sound_indexes == null){
			// Checked separately for each array so each lookup runs once for the class. Later
			// sprites reuse the results.
			punch_sound_indexes = Resources.GetSoundIndexes(punch_sounds);
		}

		if(sword_sound_indexes == null) {
			sword_sound_indexes = Resources.GetSoundIndexes(sword_sounds);
		}
	}

	@Override
	public void SetToUIBatch(){
		for (GameSprite sprite : this._renderList) {
			sprite.SetToUIBatch();
		}
	}

	/**
	 * A null or empty name hides the weapon and skips Populate, so the previous weapon image stays
	 * loaded but has alpha 0.
	 */
	public void SetWeaponSprite(String weapon_sprite_name){
		if(weapon_sprite_name != null && weapon_sprite_name.length() != 0){
			this._weaponAlpha = 1;
			this._weaponSprite.Populate(weapon_sprite_name);
		}
		else {
			this._weaponAlpha = 0;
		}

		this._weaponSprite.SetAlpha(_weaponAlpha);
	}
	
	/**
	 * Set the sprite to use for their body outfit
	 * 
	 * @param all_sprite_names
	 *            of the sprites that will make up the outfit
	 */
	public void SetOutfit(Array<String> all_sprite_names) {
		// Default starter values.
		SpriteData body = DataFactory.GetSprite(CustomCharacterSprite.DEFAULT_BODY_SPRITE);
		SpriteData head = DataFactory.GetSprite(CustomCharacterSprite.DEFAULT_HEAD_SPRITE);
		SpriteData face = DataFactory.GetSprite(CustomCharacterSprite.DEFAULT_FACE_SPRITE);
		// Hair and hat have no default, so they are passed to Populate as null unless the list
		// names one.
		SpriteData hair = null;
		SpriteData hat = null;

		// Loop through sprite names and pull the SpriteData for their
		// image names. Use the SpriteData labels to check for
		// other info (like what slot it should be placed in).
		for (String n : all_sprite_names) {
			// Names that DataFactory cannot resolve, or whose label is not one of the five slots,
			// are skipped. If two names share a label, the later one wins.
			SpriteData current_sprite = DataFactory.GetSprite(n);
			if (current_sprite != null) {
				if (current_sprite.label.equals("body")) {
					body = current_sprite;
				} else if (current_sprite.label.equals("hair")) {
					hair = current_sprite;
				} else if (current_sprite.label.equals("head")) {
					head = current_sprite;
				} else if (current_sprite.label.equals("hat")) {
					hat = current_sprite;
				} else if (current_sprite.label.equals("face")) {
					face = current_sprite;
				}
			}
		}

		// Set'em!
		_hatSprite.Populate(hat);
		// Every slot is repopulated on each call, so parts missing from the new list go back to
		// their defaults, or to null for hair and hat.
		_bodySprite.Populate(body);
		_headSprite.Populate(head);
		_faceSprite.Populate(face);
		_hairSprite.Populate(hair);
	}

	/**
	 * Set the animation for walking. Will choose frames based on who is facing
	 * which way.
	 * 
	 * @param walking
	 */
	public void SetWalking(boolean walking) {
		// Only a change of state does anything, so repeated calls with the same value do not
		// restart the body animation.
		if (walking != _walking) {
			this._walking = walking;
			// Keeps the facing while swapping the list: stand_back becomes walk_back, and
			// walk_back becomes stand_back. Any other list maps to the front version. For example,
			// a body left on a battle list starts walking with walk_front.
			this._currentBodyAnimation = (_walking) ? ((_currentBodyAnimation
					.equals(CustomCharacterSprite.anim_body_stand_back)) ? CustomCharacterSprite.anim_body_walk_back
					: CustomCharacterSprite.anim_body_walk_front)
					: ((_currentBodyAnimation
							.equals(CustomCharacterSprite.anim_body_walk_back)) ? CustomCharacterSprite.anim_body_stand_back
							: CustomCharacterSprite.anim_body_stand_front);
			this._bodySprite.SetAnimation(_currentBodyAnimation);
			this._bodySprite
					.SetAnimationSpeed((_walking) ? CustomCharacterSprite.animation_speed_body_walking
							: CustomCharacterSprite.animation_speed_body_idle);
			
			// On stopping, the first idle blink is held off for 2000 ms. On starting, the face is
			// reset to normal because Blink does nothing while walking, and eyes closed at that
			// moment would otherwise stay closed.
			if(!this._walking){
				this._blinkTime = TimeUtils.millis() + 2000;
			}
			else {
				this.SetEmotionNormal();

			}
		}
	}

	/**
	 * Back view with no mirroring: the face is hidden and head, hair and hat switch to their
	 * frame-1 back images.
	 */
	public void FaceUpRight() {

		_currentBodyAnimation = (_walking) ? CustomCharacterSprite.anim_body_walk_back
				: CustomCharacterSprite.anim_body_stand_back;

		// Hidden instead of moved. The face offset below is still stored because SetHeadBob
		// positions the face on every Update even while it is invisible.
		this._faceSprite.SetAlpha(0);

		this._headSprite.SetAnimation(CustomCharacterSprite.anim_frame_1);
		this._hairSprite.SetAnimation(CustomCharacterSprite.anim_frame_1);
		this._hatSprite.SetAnimation(CustomCharacterSprite.anim_frame_1);
		this._bodySprite.SetAnimation(_currentBodyAnimation);

		this._currentHeadOffset = CustomCharacterSprite.head_right_up_offset;
		this._currentHairOffset = CustomCharacterSprite.hair_right_up_offset;
		this._currentFaceOffset = CustomCharacterSprite.face_right_down_offset;
		this._currentHatOffset = CustomCharacterSprite.hat_right_up_offset;

		this._bodySprite
				.SetOffset(CustomCharacterSprite.body_right_up_offset[0],
						CustomCharacterSprite.body_right_up_offset[1]);
		this._headSprite
				.SetOffset(CustomCharacterSprite.head_right_up_offset[0],
						CustomCharacterSprite.head_right_up_offset[1]);
		this._hairSprite
				.SetOffset(CustomCharacterSprite.hair_right_up_offset[0],
						CustomCharacterSprite.hair_right_up_offset[1]);
		this._hatSprite
				.SetOffset(CustomCharacterSprite.hat_right_up_offset[0],
						CustomCharacterSprite.hat_right_up_offset[1]);

		// The unflipped art covers up-right and down-left. The other two facings mirror every
		// part, the weapon included.
		for (GameSprite s : this._renderList) {
			s.SetFlipHorizontal(false);
		}
	}

	/**
	 * Mirror of FaceUpRight: the same frames with the left-up offsets, and every part flipped
	 * horizontally.
	 */
	public void FaceUpLeft() {

		_currentBodyAnimation = (_walking) ? CustomCharacterSprite.anim_body_walk_back
				: CustomCharacterSprite.anim_body_stand_back;

		this._faceSprite.SetAlpha(0);

		this._headSprite.SetAnimation(CustomCharacterSprite.anim_frame_1);
		this._hairSprite.SetAnimation(CustomCharacterSprite.anim_frame_1);
		this._hatSprite.SetAnimation(CustomCharacterSprite.anim_frame_1);
		this._bodySprite.SetAnimation(_currentBodyAnimation);

		this._currentHeadOffset = CustomCharacterSprite.head_left_up_offset;
		this._currentHairOffset = CustomCharacterSprite.hair_left_up_offset;
		this._currentFaceOffset = CustomCharacterSprite.face_left_down_offset;
		this._currentHatOffset = CustomCharacterSprite.hat_left_up_offset;

		this._bodySprite
				.SetOffset(CustomCharacterSprite.body_left_up_offset[0],
						CustomCharacterSprite.body_left_up_offset[1]);
		this._headSprite
				.SetOffset(CustomCharacterSprite.head_left_up_offset[0],
						CustomCharacterSprite.head_left_up_offset[1]);
		this._hairSprite
				.SetOffset(CustomCharacterSprite.hair_left_up_offset[0],
						CustomCharacterSprite.hair_left_up_offset[1]);
		this._hatSprite
				.SetOffset(CustomCharacterSprite.hat_left_up_offset[0],
						CustomCharacterSprite.hat_left_up_offset[1]);

		for (GameSprite s : this._renderList) {
			s.SetFlipHorizontal(true);
		}
	}

	/**
	 * Front view with the face shown, head, hair and hat on frame 0, and no mirroring. The
	 * constructor uses this as the starting pose.
	 */
	public void FaceDownLeft() {

		_currentBodyAnimation = (_walking) ? CustomCharacterSprite.anim_body_walk_front
				: CustomCharacterSprite.anim_body_stand_front;

		this._faceSprite.SetAlpha(1);
		
		this._headSprite.SetAnimation(CustomCharacterSprite.anim_frame_0);
		this._hairSprite.SetAnimation(CustomCharacterSprite.anim_frame_0);
		this._hatSprite.SetAnimation(CustomCharacterSprite.anim_frame_0);
		this._bodySprite.SetAnimation(_currentBodyAnimation);

		this._currentHeadOffset = CustomCharacterSprite.head_left_down_offset;
		this._currentHairOffset = CustomCharacterSprite.hair_left_down_offset;
		this._currentFaceOffset = CustomCharacterSprite.face_left_down_offset;
		this._currentHatOffset = CustomCharacterSprite.hat_left_down_offset;

		this._bodySprite
				.SetOffset(CustomCharacterSprite.body_left_down_offset[0],
						CustomCharacterSprite.body_left_down_offset[1]);
		this._headSprite
				.SetOffset(CustomCharacterSprite.head_left_down_offset[0],
						CustomCharacterSprite.head_left_down_offset[1]);
		this._faceSprite
				.SetOffset(CustomCharacterSprite.face_left_down_offset[0],
						CustomCharacterSprite.face_left_down_offset[1]);
		this._hairSprite
				.SetOffset(CustomCharacterSprite.hair_left_down_offset[0],
						CustomCharacterSprite.hair_left_down_offset[1]);
		this._hatSprite
				.SetOffset(CustomCharacterSprite.hat_left_down_offset[0],
						CustomCharacterSprite.hat_left_down_offset[1]);

		for (GameSprite s : this._renderList) {
			s.SetFlipHorizontal(false);
		}
	}

	/**
	 * Front view mirrored horizontally, using the right-down offsets. The face gets its own offset
	 * here because it is visible.
	 */
	public void FaceDownRight() {

		_currentBodyAnimation = (_walking) ? CustomCharacterSprite.anim_body_walk_front
				: CustomCharacterSprite.anim_body_stand_front;

		this._faceSprite.SetAlpha(1);
		
		this._headSprite.SetAnimation(CustomCharacterSprite.anim_frame_0);
		this._hairSprite.SetAnimation(CustomCharacterSprite.anim_frame_0);
		this._hatSprite.SetAnimation(CustomCharacterSprite.anim_frame_0);
		this._bodySprite.SetAnimation(_currentBodyAnimation);
		
		this._currentHeadOffset = CustomCharacterSprite.head_right_down_offset;
		this._currentHairOffset = CustomCharacterSprite.hair_right_down_offset;
		this._currentFaceOffset = CustomCharacterSprite.face_right_down_offset;
		this._currentHatOffset = CustomCharacterSprite.hat_right_down_offset;

		this._bodySprite
				.SetOffset(CustomCharacterSprite.body_right_down_offset[0],
						CustomCharacterSprite.body_right_down_offset[1]);
		this._headSprite
				.SetOffset(CustomCharacterSprite.head_right_down_offset[0],
						CustomCharacterSprite.head_right_down_offset[1]);
		this._faceSprite
				.SetOffset(CustomCharacterSprite.face_right_down_offset[0],
						CustomCharacterSprite.face_right_down_offset[1]);
		this._hairSprite
				.SetOffset(CustomCharacterSprite.hair_right_down_offset[0],
						CustomCharacterSprite.hair_right_down_offset[1]);
		this._hatSprite
				.SetOffset(CustomCharacterSprite.hat_right_down_offset[0],
						CustomCharacterSprite.hat_right_down_offset[1]);

		// Flipping every part, the weapon included, keeps the weapon on the same side as the
		// mirrored body.
		for (GameSprite s : this._renderList) {
			s.SetFlipHorizontal(true);
		}

	}

	// ============================= BATTLE METHODS ==============================//
    // Customized battle idle to adjust for weapon type
	public void SetToBattleIdle(int weapon_type) {

		//Save off the last weapon type
		this._lastWeaponType = weapon_type;
		
		// Set body sprite offsets
		this._bodySprite
				.SetOffset(
						CustomCharacterSprite.body_right_up_battle_idle_offset[0],
						CustomCharacterSprite.body_right_up_battle_idle_offset[1]);
		// Battle idle sets the body offset and speed for all types, even one with no branch below.
		// The body's frame list is set directly, and _currentBodyAnimation is left as it was.
		this._bodySprite
				.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

		// Set weapon sprite offsets
		if (weapon_type == CustomCharacterSprite.FIST_TYPE) {
			// For each known type, the weapon rest offset is stored in _currentWeaponOffset so the
			// per-Update bob keeps the weapon there. It is also applied now so the weapon does not
			// jump before the next Update.
			this._weaponSprite.SetAnimation(CustomCharacterSprite.anim_weapon_fist_idle);
			this._weaponSprite
					.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

			this._currentWeaponOffset = CustomCharacterSprite.fist_right_up_battle_idle_offset;
			this._weaponSprite
					.SetOffset(
							this._currentWeaponOffset[0],
							this._currentWeaponOffset[1]);
			this._bodySprite.SetAnimation(CustomCharacterSprite.anim_body_fist_idle);
		} else if (weapon_type == CustomCharacterSprite.SWORD_TYPE) {
			this._weaponSprite.SetAnimation(CustomCharacterSprite.anim_weapon_sword_idle);
			this._weaponSprite
					.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

			this._currentWeaponOffset = CustomCharacterSprite.sword_right_up_battle_idle_offset;
			this._weaponSprite
					.SetOffset(
							this._currentWeaponOffset[0],
							this._currentWeaponOffset[1]);
			this._bodySprite.SetAnimation(CustomCharacterSprite.anim_body_sword_idle);
		} else if (weapon_type == CustomCharacterSprite.HAMMER_TYPE) {
			this._weaponSprite.SetAnimation(CustomCharacterSprite.anim_weapon_hammer_idle);
			this._weaponSprite
					.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

			this._currentWeaponOffset = CustomCharacterSprite.hammer_right_up_battle_idle_offset;
			this._weaponSprite
					.SetOffset(
							this._currentWeaponOffset[0],
							this._currentWeaponOffset[1]);
			this._bodySprite.SetAnimation(CustomCharacterSprite.anim_body_hammer_idle);
		}
	}

	/**
	 * Starts a one-shot attack for the given weapon type and optionally plays its sound. The
	 * attack frame list is passed with the matching idle list after the two flags. An unknown type
	 * does nothing.
	 */
	public void PlayAttackAnimation(int weapon_type, boolean play_sound) {
		// Set weapon sprite offsets
		if (weapon_type == CustomCharacterSprite.FIST_TYPE) {

			// Fist and sword pick a random sound from their cached index arrays. The hammer plays
			// one named sound.
			if(play_sound) Resources.PlayRandomSound(punch_sound_indexes);
			
			this._bodySprite.SetAnimation(
					CustomCharacterSprite.anim_body_fist_attack, true, true,
					CustomCharacterSprite.anim_body_fist_idle);
			this._weaponSprite
					.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

			// Stored as well as applied so SetHeadBob holds the weapon at the attack offset while
			// the swing plays. The anonymous weapon override replaces this value when the weapon
			// animation finishes.
			this._currentWeaponOffset = CustomCharacterSprite.fist_right_up_battle_attack_offset;
			this._weaponSprite.SetOffset(
					CustomCharacterSprite.fist_right_up_battle_attack_offset[0],
					CustomCharacterSprite.fist_right_up_battle_attack_offset[1]);
			this._weaponSprite.SetAnimation(
					CustomCharacterSprite.anim_weapon_fist_attack, true, true,
					CustomCharacterSprite.anim_weapon_fist_idle);
			// Passes the idle rest offset to the weapon sprite for use once the attack animation
			// is over.
			this._weaponSprite.SetOffsetAfterAnimation(CustomCharacterSprite.fist_right_up_battle_idle_offset);

		} else if (weapon_type == CustomCharacterSprite.SWORD_TYPE) {

			if(play_sound) Resources.PlayRandomSound(sword_sound_indexes);

			this._bodySprite.SetAnimation(
					CustomCharacterSprite.anim_body_sword_attack, true, true,
					CustomCharacterSprite.anim_body_sword_idle);
			this._weaponSprite
					.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

			this._currentWeaponOffset = CustomCharacterSprite.sword_right_up_battle_attack_offset;
			this._weaponSprite.SetOffset(
					CustomCharacterSprite.sword_right_up_battle_attack_offset[0],
					CustomCharacterSprite.sword_right_up_battle_attack_offset[1]);
			this._weaponSprite.SetAnimation(
					CustomCharacterSprite.anim_weapon_sword_attack, true, true,
					CustomCharacterSprite.anim_weapon_sword_idle);
			this._weaponSprite.SetOffsetAfterAnimation(CustomCharacterSprite.sword_right_up_battle_idle_offset);

		} else if (weapon_type == CustomCharacterSprite.HAMMER_TYPE) {

			// Only the hammer also moves the body offset, because its attack pose uses a different
			// body position from battle idle.
			if(play_sound) Resources.PlaySound("swing01.snd");

			this._weaponSprite
					.SetAnimationSpeed(CustomCharacterSprite.animation_speed_body_battle);

			this._currentWeaponOffset = CustomCharacterSprite.hammer_right_up_battle_attack_offset;
			this._weaponSprite
					.SetOffset(
							CustomCharacterSprite.hammer_right_up_battle_attack_offset[0],
							CustomCharacterSprite.hammer_right_up_battle_attack_offset[1]);
			this._weaponSprite.SetAnimation(
					CustomCharacterSprite.anim_weapon_hammer_attack, true, true,
					CustomCharacterSprite.anim_weapon_hammer_idle);
			this._weaponSprite.SetOffsetAfterAnimation(CustomCharacterSprite.hammer_right_up_battle_idle_offset);
			// This body offset stays in place until the next SetToBattleIdle or defend call resets
			// it.
			this._bodySprite
					.SetOffset(
							CustomCharacterSprite.body_right_up_battle_hammer_attack_offset[0],
							CustomCharacterSprite.body_right_up_battle_hammer_attack_offset[1]);
			this._bodySprite.SetAnimation(
					CustomCharacterSprite.anim_body_hammer_attack, true, true,
					CustomCharacterSprite.anim_body_hammer_idle);

		}
	}

	/**
	 * Hides the weapon through the sprite alone and leaves _weaponAlpha as it was. The body plays
	 * the defend frames once, offset for the defend pose.
	 */
	public void PlayDefendAnimation() {

		// Hide weapon
		this._weaponSprite.SetAlpha(0);

		// Change body
		this._bodySprite
				.SetOffset(
						CustomCharacterSprite.body_right_up_battle_defend_offset[0],
						CustomCharacterSprite.body_right_up_battle_defend_offset[1]);
		this._bodySprite.SetAnimation(CustomCharacterSprite.anim_body_defend, true, true);
	}

	/**
	 * Undoes PlayDefendAnimation: restores the weapon's stored visibility and reapplies idle for
	 * the last weapon type.
	 */
	public void ResumedBattleIdleLocation(){
		
		//Show the weapon
		this._weaponSprite.SetAlpha(this._weaponAlpha);
		
		//Call the code that sets the idle location
		this.SetToBattleIdle(this._lastWeaponType);
	}
	
	// ============================== ANIMATE METHODS ===============================//

	public void SetHeadBob() {
		// Bob amounts come from the body's current frame value: the frame itself for the head
		// parts, plus 2 while walking. For example, frame value 3 while walking adds 5 to the head
		// y offsets and 6 to the weapon y offset.
		this._headOffset = (this._walking) ? (this._bodySprite
				.GetAnimationFrame() + 2) : this._bodySprite
				.GetAnimationFrame();
		// The weapon moves twice as far as the body frame value, and it is placed from
		// _currentWeaponOffset, not from its own last offset.
		this._weaponOffset = this._bodySprite.GetAnimationFrame() * 2;
		this._weaponSprite.SetOffset(this._currentWeaponOffset[0],
				this._currentWeaponOffset[1] + this._weaponOffset);
		this._headSprite.SetOffset(this._currentHeadOffset[0],
				this._currentHeadOffset[1] + this._headOffset);
		this._hairSprite.SetOffset(this._currentHairOffset[0],
				this._currentHairOffset[1] + this._headOffset);
		this._faceSprite.SetOffset(this._currentFaceOffset[0],
				this._currentFaceOffset[1] + this._headOffset);
		this._hatSprite.SetOffset(this._currentHatOffset[0],
				this._currentHatOffset[1] + this._headOffset);
	}

	// ============================= FACE ANIMATIONS =============================//

	public void SetEmotionNormal() {
		// Frame 0 is the open-eyed face that Blink treats as the resting state.
		this._currentFaceAnimation = CustomCharacterSprite.anim_frame_0;
		this._faceSprite.SetAnimation(this._currentFaceAnimation);
	}

	public void SetEmotionBlink() {
		this._currentFaceAnimation = CustomCharacterSprite.anim_frame_1;
		this._faceSprite.SetAnimation(this._currentFaceAnimation);
	}

	public void SetEmotionMad() {
		// Emotions other than normal and blink put off the next blink by 1000 ms, so the
		// expression is visible before Blink switches the face back.
		this._blinkTime = TimeUtils.millis() + 1000;

		this._currentFaceAnimation = CustomCharacterSprite.anim_frame_2;
		this._faceSprite.SetAnimation(this._currentFaceAnimation);
	}

	public void SetEmotionHappy() {
		this._blinkTime = TimeUtils.millis() + 1000;

		this._currentFaceAnimation = CustomCharacterSprite.anim_frame_3;
		this._faceSprite.SetAnimation(this._currentFaceAnimation);
	}

	public void SetEmotionSurprise() {
		this._blinkTime = TimeUtils.millis() + 1000;

		this._currentFaceAnimation = CustomCharacterSprite.anim_frame_4;
		this._faceSprite.SetAnimation(this._currentFaceAnimation);
	}

	@Override
	public void RefreshImageReference() {
		// Refreshes each part's image. This sprite has no image of its own to refresh.
		for (GameSprite s : this._renderList) {
			s.RefreshImageReference();
		}
	}

	/**
	 * Order matters here: the body animates before SetHeadBob reads its frame, so the bob matches
	 * the frame drawn this pass.
	 */
	@Override
	public void Update() {

		
		// Update the render position for each element
		for (GameSprite s : this._renderList) {
			// Every part shares this sprite's position. Individual placement comes only from each
			// part's offset.
			s.SetRenderPosition(this._displayRectangle.x, this._displayRectangle.y);
		}

		// Animate the body
		this._bodySprite.Animate();
		
		// Animate the weapon
		this._weaponSprite.Animate();

		// Animate the head
		this.SetHeadBob();
		
		// Make sure we're not overdue to blink
		this.Blink();
	}
	
	/**
	 * Runs only while standing. Once _blinkTime has passed, a face on frame 0 closes its eyes for
	 * 100 to 599 ms; any other face returns to normal and then stays open for 100 to 3099 ms. A
	 * mad, happy or surprised face is also reset this way once its 1000 ms hold ends.
	 */
	private void Blink(){
		
		if(!_walking){
			
			//Has enough time passed to trigger a blink?
			if(TimeUtils.millis() > _blinkTime) {
				
				//Check to see if we need to trigger blink or return to normal
				if (this._currentFaceAnimation.equals(CustomCharacterSprite.anim_frame_0)) {
					// Leave them with their eyes closed for a random short amount of time
					this._blinkTime = (TimeUtils.millis() + 100 + Resources.Random.nextInt(500));
					this.SetEmotionBlink();
				} else {
					// Leave them with their eyes open for a random longer amount of time
					this._blinkTime = (TimeUtils.millis() + 100 + Resources.Random.nextInt(3000));
					this.SetEmotionNormal();
				}
			}			
		}
	}

	// ============================= RENDER METHODS ==============================//

	@Override
	public void Fade() {
		// The base fade is applied to this sprite and then to each part, so the container and its
		// parts fade together.
		super.Fade();
		for (GameSprite s : this._renderList) {
			s.Fade();
		}
	}

	@Override
	public void Show() {
		super.Show();
		for (GameSprite s : this._renderList) {
			s.Show();
		}
	}

	@Override
	public void SetAlpha(float new_alpha) {

		// Sets the same alpha on the container colour and on every part, the weapon included.
		this._color.a = new_alpha;

		for (GameSprite s : this._renderList) {
			s.SetAlpha(new_alpha);
		}
	}

	@Override
	public void Render() {
		// Draws only the parts, in render list order. The composite sprite has no image of its
		// own.
		for (GameSprite s : this._renderList) {
			s.Render();
		}
	}

	/**
	 * Convenience form of SetOutfit that copies the array into a libGDX Array and delegates.
	 */
	public void SetOutfit(String[] sprite_names){
		Array<String> list = new Array<String>();
		list.addAll(sprite_names);
		
		SetOutfit(list);
	}
}
