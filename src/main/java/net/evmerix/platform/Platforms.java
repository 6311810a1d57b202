/*
 * Lists the target platforms, which ApplicationComponents.GetPlatformId maps to numeric ids.
 */
package net.evmerix.platform;

public enum Platforms {
    Desktop,
    Android,
    iOS
}
