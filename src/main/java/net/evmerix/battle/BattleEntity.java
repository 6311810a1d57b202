/*
 * A battle monster that takes its stats from monster data scaled by level, reacts to the player's
 * touch attacks, and runs its own attack turn as a timed command script. UserAttackInput applies
 * weapon specials (stun, sleep, poison) and routes damage through Damage into the shared
 * BattleStats, which holds health and status flags. PerformTurn is polled: it returns true while
 * the attack script is still running and false once the turn ends or is skipped. Monsters whose
 * special type is "phase" alternate between two phases that change their animations and halve hits
 * taken in phase 0. Die fades the sprite out, grants currency and may drop an item.
 */
package net.evmerix.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.GameManager;
import net.evmerix.base.GameSprite;
import net.evmerix.base.InterpolatingGameSprite;
import net.evmerix.base.LocalData;
import net.evmerix.base.Logger;
import net.evmerix.base.Point;
import net.evmerix.base.Resources;
import net.evmerix.base.SpriteMovementType;
import net.evmerix.base.Tutorial;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MonsterStatsData;
import net.evmerix.isomapobject.MovingMapObject;
import net.evmerix.parse.AchievementService;
import net.evmerix.ui.UIText;
import net.evmerix.ui.window.UIWindowCurrency;

public class BattleEntity extends MovingMapObject {
    /**
     * Index sets handed to Resources.PlayRandomSound, which plays one of them for the hurt, death
     * and attack cues.
     */
    private static int[] _hurtSounds = new int[] { 0, 1 };
    private static int[] _deathSounds = new int[] { 4, 5 };
    private static int[] _attackSounds = new int[] { 6, 7 };
    /**
     * Created on first use by StartSleeping and Poisoned, then reused and restarted; finalize
     * disposes them.
     */
    private ParticleEffect _sleepParticle;
    private ParticleEffect _poisonParticle;
    private MonsterStatsData _monsterStatsData;

    private BattleStats _stats;

    private SpriteMovementType _idleMovementType;
    private SpriteMovementType _attackMovementType;

    /**
     * Hits taken while two-phase; in phase 0 it resets to 0 and switches to phase 1 on reaching 6,
     * while in phase 1 it keeps counting and carries into the next phase 0.
     */
    private int _phaseCount;

    private boolean _twoPhase;
    private int _phase;

    private GameSprite _auxSprite;

    private UIText _hpText;

    private boolean _flipForAttack;


    /**
     * Live copy of the attack script, consumed from the front; the times list holds absolute
     * millisecond deadlines at the same indices as the commands.
     */
    private Array<String> _currentCommands;
    private Array<Long> _currentCommandTimes;

    /**
     * Template script with offsets from turn start; both lists must stay the same length and
     * order.
     */
    private Array<String> _attackCommands;
    private Array<Long> _attackCommandTimes;

    /**
     * 0 means no attack script is running, so the next PerformTurn starts a new one; "finish" sets
     * it back to 0.
     */
    private double _attackStartTime;

    private InterpolatingGameSprite _effectSprite;

    public BattleEntity(MonsterStatsData monsterStatsData, int level) {
        super(monsterStatsData.sprite);
        _level = level;
        _monsterStatsData = monsterStatsData;
        _bounceSpeed = 0;

        _stats = new BattleStats();

        _idleMovementType = SpriteMovementType.None;
        _currentMovementType = SpriteMovementType.None;
        _attackMovementType = SpriteMovementType.Bounce;
        _movementTimer = Resources.Random.nextInt(10000);
        _interpolationSpeed = 20.0f;

        _stats.SetDefense(monsterStatsData.GetScaledDefense(level));
        _stats.SetMaximumHealth(monsterStatsData.GetScaledHealth(level));
        _stats.SetStrength(monsterStatsData.GetScaledStrength(level));
        _stats.SetDefenseType(monsterStatsData.GetType());
        // Only the special type "phase" enables the two-phase behaviour.
        if (_monsterStatsData.GetSpecialType() != null && _monsterStatsData.GetSpecialType().equals("phase")) {
            _twoPhase = true;
            _phase = 0;
        }
        // Must follow SetMaximumHealth, or current health would keep the BattleStats default of
        // 10.
        _stats.HealFull();
        _hpText = new UIText("");
        SetIdleAnimation();
        SeedAnimationTime();


        _attackMovementType = SpriteMovementType.Vibrate;
        _idleMovementType = SpriteMovementType.None;


        _flipForAttack = false;

        _currentCommands = new Array<String>();
        _currentCommandTimes = new Array<Long>();

        _attackCommands = new Array<String>();
        _attackCommandTimes = new Array<Long>();

        _effectSprite = new InterpolatingGameSprite();

        // Script timeline: "delay" fires at once and does nothing, "move" at 100 ms, "animate" at
        // 350, "attack" at 700 and "finish" at 1300.
        _attackCommands.add("delay");
        _attackCommands.add("move");
        _attackCommands.add("animate");
        _attackCommands.add("attack");
        _attackCommands.add("finish");

        _attackCommandTimes.add((long) 0);
        _attackCommandTimes.add((long)100);
        _attackCommandTimes.add((long)350);
        _attackCommandTimes.add((long)700);
        _attackCommandTimes.add((long)1300);

        SetupAuxSprite();

        SetHpText();
    }

    /**
     * Releases the particle effects when the object is collected; they are the only disposables
     * this class creates.
     */
    @Override
    protected void finalize() {
        if (_sleepParticle != null) {
            _sleepParticle.dispose();
            _sleepParticle = null;
        }
        if (_poisonParticle != null) {
            _poisonParticle.dispose();
            _poisonParticle = null;
        }
    }

    /**
     * The aux sprite is only built when the name is non-empty and present in DataFactory.Sprites;
     * missing offsets fall back to 0.
     */
    private void SetupAuxSprite() {
        int defaultXOffset = 0;
        int defaultYOffset = 0;

        String auxSprite = _monsterStatsData.GetAdditionalStringValue("auxSprite");
        if (auxSprite != null && auxSprite.length() > 0 && DataFactory.Sprites.containsKey(auxSprite)) {
            _auxSprite = new GameSprite(auxSprite);

            Integer xOffset = _monsterStatsData.GetAdditionalIntValue("aux_xOffset");
            Integer yOffset = _monsterStatsData.GetAdditionalIntValue("aux_yOffset");

            _auxSprite.SetOffset(xOffset != null ? xOffset : defaultXOffset, yOffset != null ? yOffset : defaultYOffset);
        }
    }

    /**
     * Stays true after death until the color alpha reaches 0, so a dying monster remains active
     * while it fades.
     */
    public boolean IsActive() {
        return _color.a > 0.0f || _stats.GetCurrentHealth() > 0;
    }

    @Override
    public void Update(Point camera) {
        super.Update(camera);
        UpdateAuxSprite();
    }

    /**
     * Uses the display rectangle computed in super.Update, so it has to run after that call.
     */
    private void UpdateAuxSprite() {
        if (_auxSprite != null) {
            _auxSprite.SetRenderPosition( (int)_displayRectangle.x, (int) _displayRectangle.y);
            _auxSprite.Animate();
        }
    }

    @Override
    public void Render() {
        // Drawn before the main sprite so it appears behind it.
        if (_auxSprite != null) {
            _auxSprite.Render();
        }
        super.Render();
        RenderEffects();
        RenderHealth();
    }

    private void RenderHealth() {
        _hpText.SetRenderPosition(_displayRectangle.x, _displayRectangle.y);
        _hpText.Render();
    }

    /**
     * A status particle restarts whenever it has completed while its status still holds, so it
     * loops for as long as the monster is poisoned or asleep.
     */
    private void RenderEffects() {
        if (_poisonParticle != null) {
            if (_stats.IsPoisoned() && _poisonParticle.isComplete()) {
                _poisonParticle.start();
            }
            _poisonParticle.setPosition(_displayRectangle.x + 60, _displayRectangle.y -100);
            _poisonParticle.update(GameManager.GetDeltaTime());
            _poisonParticle.draw(Resources.Batch);
        }
        if (_sleepParticle != null) {
            if (_stats.IsAsleep() && _sleepParticle.isComplete()) {
                _sleepParticle.start();
            }
            _sleepParticle.setPosition(_displayRectangle.x, _displayRectangle.y -200);
            _sleepParticle.update(GameManager.GetDeltaTime());
            _sleepParticle.draw(Resources.Batch);
        }
        // The effect sprite is updated and drawn every frame; its alpha decides whether the stun
        // icon shows.
        _effectSprite.Update();
        _effectSprite.SetRenderPosition(_displayRectangle.x, _displayRectangle.y - 200);
        _effectSprite.Render();
    }

    /**
     * Mirrors every animation change onto the aux sprite so both stay on the same animation.
     */
    @Override
    public void SetAnimation(String animationName) {
        super.SetAnimation(animationName);
        if (_auxSprite != null) {
            _auxSprite.SetAnimation(animationName);
        }
    }

    /**
     * Returns true for any fresh touch on a living monster, even when the weapon's functionId is 4
     * and nothing is applied, and false otherwise.
     */
    public boolean UserAttackInput(Hero playerHero) {
        boolean attacked = true;
        if (IsUserTouching() && Gdx.input.justTouched() && _stats.GetCurrentHealth() > 0) {
            if (playerHero.GetWeapon().functionId != 4) {
                boolean sleepType = false;
                if (playerHero.IsSpecialTurn()) {
                    if (playerHero.GetWeapon().StunSpecial()) {
                        // Stun is never applied to two-phase monsters.
                        if (!_twoPhase) {
                            _stats.Stun(playerHero.GetWeapon().specialVal);
                            _effectSprite.SetAlpha(1);
                            _effectSprite.Populate("effectstun.png");
                            _effectSprite.SetAnimation(new int[] { 0, 1 });
                        }
                    } else if (playerHero.GetWeapon().SleepSpecial()) {
                        // Sleep is only recorded here and applied after the damage, because
                        // BattleStats.Damage clears the asleep flag and would wake the target
                        // straight away.
                        sleepType = true;
                    } else if (playerHero.GetWeapon().PoisonSpecial()) {
                        if (_stats.TryPoison(playerHero.GetWeapon().specialVal)) {
                            Logger.Log("Poisoned");
                            Poisoned();
                        } else {
                            Logger.Log("resist");
                        }
                    }
                }
                int damage = playerHero.UseWeapon();
                // A negative value from UseWeapon skips the damage and hit effects, though a sleep
                // special is still rolled below.
                if (damage >= 0) {
                    if (BattleMap.Instance != null) {
                        BattleMap.Instance.AddHitEffect(GetPosition().X - 60, GetPosition().Y - 180, "hit01");
                        BattleMap.Instance.AnimateHeroAttacking();
                    }
                    if (_twoPhase) {
                        _phaseCount++;
                        if (_phase == 0) {
                            // Phase 0 halves each hit, truncated: 9 becomes (int) 4.5 = 4. The
                            // sixth counted hit is halved before the switch to phase 1.
                            damage = (int) (damage / 2f);
                            if (_phaseCount >= 6) {
                                _phaseCount = 0;
                                _phase = 1;
                            }
                        }
                    }
                    Damage(damage, playerHero.GetWeapon().functionId);
                    PlayDamageAnimation();
                }
                if (sleepType && !_twoPhase) {
                    boolean asleep = _stats.IsAsleep();
                    // Sleep rerolls at 50%, so a sleeping monster can also wake here, which
                    // triggers FinishSleeping.
                    _stats.Sleep();
                    if (!asleep && _stats.IsAsleep()) {
                        StartSleeping();
                    } else if (asleep && !_stats.IsAsleep()) {
                        FinishSleeping();
                    }
                }
            }
        } else {
            attacked = false;
        }
        return attacked;

    }

    private void Poisoned() {
        if (_poisonParticle == null) {
            _poisonParticle = Resources.GetNewParticleEffect("poison01");
        }
        _poisonParticle.start();
    }

    /**
     * Quarters the animation speed; FinishSleeping multiplies by 4 to undo it, so the two calls
     * must stay paired or the speed drifts.
     */
    private void StartSleeping() {
        if (_sleepParticle == null) {
            _sleepParticle = Resources.GetNewParticleEffect("sleep01");
        }
        _sleepParticle.start();
        SetAnimationSpeed(_animationSpeed / 4f);
    }

    private void FinishSleeping() {
        if (_sleepParticle != null) {
        }
        SetAnimationSpeed(_animationSpeed * 4f);
        // Hides the effect sprite, which also hides a showing stun icon.
        _effectSprite.SetAlpha(0);
    }

    /**
     * The red tint stays until DoCurrentMovement calls RestoreColor once the vibrate movement has
     * ended.
     */
    public void PlayDamageAnimation() {
        SetDamageColor();
        StartVibrate();
        SetDamageAnimation();
        this.Animate();
        SetHpText();

    }

    private void SetHpText() {
        if (_hpText != null) {
            _hpText.SetText(_stats.GetCurrentHealth() + " / " + _stats.GetMaximumhealth());
        }
    }

    private void AttackPlayer() {
        if (BattleMap.Instance != null) {
            int damage = _stats.GetStrength();
            // About a 15% chance of a double hit: strength 7 deals 14.
            if (Resources.Random.nextFloat() > 0.85f) {
                damage = (int) (damage * 2.0f);
            }
            BattleMap.Instance.DamageHero(damage);
        }
    }

    /**
     * Stun and sleep each use up the turn without attacking. Otherwise the first call copies the
     * script and adds the current time to every offset, so a start at 50000 gives deadlines 50000,
     * 50100, 50350, 50700 and 51300. Each later call runs at most one due command.
     */
    public boolean PerformTurn() {
        boolean result;
        if (_stats.GetCurrentHealth() > 0) {
            // Phase 1 lasts only until the monster's next turn.
            if (_twoPhase && _phase == 1) {
                _phase = 0;
            }
            if (_stats.IsStunned()) {
                _stats.StunnedTurn();
                if (!_stats.IsStunned()) {
                    _effectSprite.SetAlpha(0);
                }
                result = false;
            } else if (_stats.IsAsleep()) {
                _stats.Sleep();
                // A sleeping, poisoned monster takes its poison tick and gets its animation speed
                // restored whatever the sleep roll gave.
                if (_stats.IsPoisoned()) {
                    PoisonDamage();
                    FinishSleeping();

                } else if (!_stats.IsAsleep()) {
                    FinishSleeping();
                }
                result = false;
            } else {
                if (_attackStartTime == 0) {
                    // The poison tick happens once per attacking turn, when the script starts, not
                    // on every poll.
                    PoisonDamage();
                    _currentCommands.clear();
                    _currentCommandTimes.clear();
                    _currentCommands.addAll(_attackCommands);
                    _currentCommandTimes.addAll(_attackCommandTimes);

                    for (int index = 0; index < _currentCommandTimes.size; index++) {
                        _currentCommandTimes.set(index, ((Long) _currentCommandTimes.get(index)) + TimeUtils.millis());
                    }
                    _attackStartTime = TimeUtils.millis();
                }

                if (_currentCommandTimes.size > 0 && TimeUtils.millis() >= (Long) _currentCommandTimes.get(0)) {
                    String command = _currentCommands.get(0);
                    // True only for the first command of the turn, before anything has been
                    // removed, so the defense window ends 700 ms later, when the "attack" step is
                    // due.
                    if (_currentCommandTimes.size == _attackCommandTimes.size) {
                        BattleMap.SetDefenseWindow(TimeUtils.millis() + 700);
                    }
                    _currentCommandTimes.removeIndex(0);
                    _currentCommands.removeIndex(0);
                    if (command.equals("move")) {
                        // "move" shifts the monster by 1 in y and "finish" shifts it back, so the
                        // two must stay balanced.
                        SetOnLocation((int) _gamePosition.x, (int) _gamePosition.y + 1, false);
                    } else if (command.equals("animate")) {
                        PlayAttackAnimation();
                    } else if (command.equals("attack")) {
                        AttackPlayer();
                    } else if (command.equals("finish")) {
                        SetOnLocation((int) _gamePosition.x, (int) _gamePosition.y - 1, false);
                        SeedAnimationTime();
                        SetIdleAnimation();
                        _attackStartTime = 0;
                        return false;
                    }
                } else if (_currentCommandTimes.size == 0) {
                    return false;
                }

                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs every idle frame from DoCurrentMovement, so a phase change shows up in the idle
     * animation on the next frame.
     */
    private void SetIdleAnimation() {
        SetFlipHorizontal(false);
        if (_twoPhase) {
            if (_phase == 0) {
                SetAnimation(_spriteData.phase1idle);
            } else {
                SetAnimation(_spriteData.phase2idle);
            }
        } else {
            SetAnimation(IDLE);
        }
    }

    private void SetDamageAnimation() {
        if (_twoPhase) {
            if (_phase == 0) {
                SetAnimation(_spriteData.phase1damage);
            } else {
                SetAnimation(_spriteData.phase2damage);
            }
        } else {
            SetAnimation(DAMAGE);
        }
    }

    /**
     * The battle text uses color type 1, which BattleText renders in green.
     */
    private void PoisonDamage() {
        if (_stats.IsPoisoned()) {
            int damage = _stats.PoisonDamage();
            if (damage > 0) {
                BattleMap.AddBattleText("-" + damage, (int) _displayRectangle.x + 50, (int) _displayRectangle.y - 100, 1);
            }
            SetHpText();
            Resources.PlayRandomSound(_hurtSounds);
            if (_stats.GetCurrentHealth() == 0) {
                Die();
            }
        }
    }

    public void Damage(int damageAmount, int weaponType) {
        // The defense sound plays even when the monster is already dead and no damage is taken.
        Resources.PlaySound(_monsterStatsData.GetDefenseSound());

        if (_stats.GetCurrentHealth() > 0) {
            boolean asleep = _stats.IsAsleep();
            int totalDamage = _stats.Damage(damageAmount, weaponType);

            // BattleStats.Damage wakes any sleeper, so the sleep visuals are undone here.
            if (asleep && !_stats.IsAsleep()) {
                FinishSleeping();
            }
            // Shows the amount after defense-type reduction, not the amount passed in.
            BattleMap.AddBattleText("-" + (totalDamage), (int) _displayRectangle.x + 50, (int) _displayRectangle.y - 100);
            if (_stats.GetCurrentHealth() == 0) {
                Die();
            } else if (weaponType != 4) {
                Resources.PlayRandomSound(_hurtSounds);
            }
        }
    }

    private void SetDamageColor() {
        _color.r = 1.0f;
        _color.g = 0.0f;
        _color.b = 0.0f;
    }

    /**
     * A poisoned monster is tinted green by zeroing red and blue.
     */
    private void RestoreColor() {
        _color.r = 1.0f;
        _color.g = 1.0f;
        _color.b = 1.0f;
        if (_stats.IsPoisoned()) {
            _color.r = 0;
            _color.b = 0;
        }
    }

    private void PlayAttackAnimation() {
        // Bounce and Vibrate both vibrate and Charge does a quick charge; any other type plays the
        // attack without movement.
        switch(_attackMovementType) {
            case Bounce:
                StartVibrate();
                break;
            case Charge:
                StartQuickCharge();
                break;
            case Vibrate:
                StartVibrate();
                break;
        }
        Resources.PlaySound(_monsterStatsData.GetAttackSound());
        Resources.PlayRandomSound(_attackSounds);
        SetAnimation(ATTACK);
        this.Animate();
        if (_flipForAttack) {
            this.SetFlipHorizontal(true);
        }
    }

    private void CreateDeathEffect() {
        if (BattleMap.Instance != null) {
            // Converts the position to a left edge by subtracting half the display width; the
            // effects are offset from that point.
            int xPos = (int) (_position.X - _displayRectangle.width / 2.0f);
            BattleMap.Instance.AddHitEffect(xPos + 30, _position.Y - 140, "cloud01");
            BattleMap.Instance.AddHitEffect(xPos + 50, _position.Y - 170, "cloud01");
            BattleMap.Instance.AddHitEffect(xPos + 90, _position.Y - 180, "coin01");
        }
    }

    private void Die() {
        Resources.PlaySound(_monsterStatsData.GetDeathSound());
        AchievementService.UpdateProgress(0,1);
        SetFadeSpeed(6.0f);
        // The slow interpolation toward a target 200 units further along y, together with the
        // fade, forms the death motion.
        _interpolationSpeed = 3.0f;
        _basePosition.X = _targetPosition.X = _position.X;
        _basePosition.Y = _targetPosition.Y = _position.Y+200;
        Resources.PlayRandomSound(_deathSounds);
        CreateDeathEffect();
        LocalData.RewardSoft(4);
        UIWindowCurrency.UpdateCurrencies();
        if (Tutorial.GetCurrentEventName().equals("BattleItemTutorial")) {
            BattleMap.AddTutorialBattleItem((int)(_displayRectangle.x+_displayRectangle.width / 2), (int) _displayRectangle.y - 150);
            Tutorial.BattleItemDropped();
        } else if (Resources.Random.nextInt(100) > 75) {
            BattleMap.AddBattleItem((int)(_displayRectangle.x+_displayRectangle.width / 2), (int) _displayRectangle.y - 150);
        }
    }

    private void DeathMovement() {
        Fade();
    }

    @Override
    protected void DoCurrentMovement() {
        // A dead monster only fades. A living one uses the base movement while a movement is
        // active, and once idle it restores its color and idle animation every frame.
        if (_stats.GetCurrentHealth() <= 0) {
            DeathMovement();
        } else if (_currentMovementType != SpriteMovementType.None) {
            super.DoCurrentMovement();
        } else {
            RestoreColor();
            SetIdleAnimation();
            if (_idleMovementType != SpriteMovementType.None) {
                DoSpecialMovement(_idleMovementType);
            }
        }
    }

    public boolean IsAlive() {
        return _stats.GetCurrentHealth() > 0;
    }
}
