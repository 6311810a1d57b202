/*
 * Declares music playback control by resource id, with application pause and resume hooks.
 */
package net.evmerix.platform;

public interface ModulePlayer {
    void LoadAndPlay(int resourceId);

    void Stop();

    void OnApplicationPause();

    void OnApplicationResume();
}
