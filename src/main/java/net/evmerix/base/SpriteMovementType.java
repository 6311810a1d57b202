package net.evmerix.base;

/// <summary>
/// The movement types that a sprite can do.
/// </summary>
public enum SpriteMovementType {
    /**
     * None is the value for a sprite with no movement.
     */
    None,
    Vibrate,
    Float,
    Charge,
    Bounce,
    Pulse,
    Morph
}
