/*
 * A mutable stats holder for one combatant, covering health, energy, experience, strength, defense
 * and the stun, sleep and poison status effects. Its random rolls (special turn, stun length,
 * sleep, poison) all use Resources.Random. Damage applies the defense-type resistances, and poison
 * ticks pass through Damage too, so every damage path also wakes a sleeper. Setters such as
 * SetMaximumHealth leave current health alone, so callers restore it afterward with HealFull.
 */
package net.evmerix.battle;

import com.badlogic.gdx.math.MathUtils;

import net.evmerix.base.Resources;

public class BattleStats {

    private int _maximumHealth;
    private int _currentHealth;

    private int _maximumEnergy;
    private int _currentEnergy;

    private boolean _stunned;
    private boolean _poisoned;
    private int _poisonStrength;
    private boolean _asleep;
    private int _turnsStunned;

    private int _experience;
    private int _specialCount;

    // damage delt to the player if it hits
    private int _strength;
    private int _defense;
    // determine the defense modifiers
    private String _defenseType;

    public BattleStats() {
        // DEFAULTS
        _maximumHealth = 10;
        _currentHealth = 10;
        _maximumEnergy = 1;
        _currentEnergy = 1;
        _stunned = false;
        _turnsStunned = 0;
        _experience = 1;
        _strength = 2;
        _defense = 1;
        _defenseType = "a";
    }

    /**
     * Integer division: 850 experience gives 850 / 400 + 1 = 3.
     */
    public int GetLevel() {
        return ((int) (_experience / 400) + 1);
    }

    public int GetExperience() {
        return _experience;
    }

    public void RewardExperience(int experience) {
        _experience += experience;
    }

    /**
     * A special turn comes when spending has brought energy down to the rolled count. With maximum
     * 3 and a roll of 0.6, floor(1.8 + 0.5) = 2, so the turn after spending 1 of 3 energy is
     * special.
     */
    public boolean IsSpecialTurn() {
        return _specialCount == _currentEnergy;
    }

    public int GetSpecialCount() {
        return _specialCount;
    }

    public boolean SpendEnergy(int amount) {
        boolean enough = _currentEnergy >= amount ? true : false;
        if (enough) {
            _currentEnergy -= amount;
        }
        return enough;
    }

    public void RestoreEnergy() {
        _currentEnergy = _maximumEnergy;
        _specialCount = MathUtils.floor((_maximumEnergy * Resources.Random.nextFloat())+0.5f);
    }

    public int GetMaximumhealth() {
        return _maximumHealth;
    }

    public int GetCurrentHealth() {
        return _currentHealth;
    }

    public void Stun(int maxTurnsStunned) {
        _stunned = true;
        // With a maximum of 3 and a roll of 0.9, 1 + (int) 2.7 = 3 turns; the clamp keeps the
        // result between 1 and the maximum.
        _turnsStunned = MathUtils.clamp(1 + (int) (maxTurnsStunned * Resources.Random.nextFloat()), 1, maxTurnsStunned);
    }

    public boolean IsStunned() {
        return _stunned;
    }

    public boolean IsAsleep() {
        return _asleep;
    }

    public void StunnedTurn() {
        // Never goes below 0, and the stun ends once the count reaches 0.
        _turnsStunned = Math.max(_turnsStunned - 1, 0);
        _stunned = _turnsStunned > 0;
    }

    public int Damage(int amount, int weaponType) {
        // Any damage, including a poison tick, wakes the target.
        if (_asleep) {
            _asleep = false;
        }
        // Type "b" resists every weapon except 3 and 5, and type "c" every weapon except 1 and 6,
        // taking a quarter of the damage with a minimum of 1: 10 on type "b" from weapon 2 becomes
        // (int) 2.5 = 2.
        if (_defenseType.equals("b")) {
            if (weaponType != 3 && weaponType != 5) {
                amount = Math.max(1, (int) (amount / 4f));
            }
        }
        else if (_defenseType.equals("c")) {
            if (weaponType != 1 && weaponType != 6) {
                amount = Math.max(1, (int) (amount / 4f));
            }
        }
        // A non-positive amount changes nothing and returns 0. Health stops at 0, but the full
        // amount is still returned.
        if (amount > 0) {
            _currentHealth = Math.max(0, _currentHealth - amount);
        } else {
            amount = 0;
        }
        return amount;
    }

    public int GetCurrentEnergy() {
        return _currentEnergy;
    }

    public void SetCurrentEnergy(int _currentEnergy) {
        this._currentEnergy = _currentEnergy;
    }

    public int GetMaximumEnergy() {
        return _maximumEnergy;
    }

    public void SetMaximumEnergy(int maximumEnergy) {
        _maximumEnergy = maximumEnergy;
        _currentEnergy = maximumEnergy;
    }

    public int GetStrength() {
        return _strength;
    }

    public void SetStrength(int _strength) {
        this._strength = _strength;
    }

    public int GetDefense() {
        return _defense;
    }

    public void SetMaximumHealth(int amount) {
        _maximumHealth = amount;
    }

    public void RestoreHealth(int amount) {
        _currentHealth = Math.min(_currentHealth + amount, _maximumHealth);
    }

    public void HealFull() {
        _currentHealth = _maximumHealth;
    }

    public void SetDefense(int defense) {
        _defense = defense;
    }

    public void SetDefenseType(String type) {
        _defenseType = type;
    }

    public void SetHalfHealth() {
        _currentHealth = (int) (_maximumHealth / 2);
    }

    public boolean Sleep() {
        // Each call is a fresh 50% roll and can wake a monster that is already asleep.
        _asleep = Resources.Random.nextFloat() > 0.5f;
        return _asleep;
    }

    public boolean TryPoison(int strength) {
        // The strength is updated even when the roll fails. Once poisoned, nothing in this class
        // clears the flag, so later calls return true without rolling.
        _poisonStrength = Math.max(1, strength);
        if (!_poisoned) {
            _poisoned = Resources.Random.nextFloat() > 0.5f ? true : false;
        }
        return _poisoned;
    }

    public int PoisonDamage() {
        // Uses weapon type 0, so type "b" and "c" defenses quarter poison damage too.
        return _poisoned ? Damage(_poisonStrength, 0) : 0;
    }

    public boolean IsPoisoned() {
        return _poisoned;
    }
}
