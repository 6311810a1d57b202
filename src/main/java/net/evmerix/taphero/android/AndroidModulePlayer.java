/*
 * Keeps a playing flag, a current index and a list of module resource ids. On resume it sets the
 * player up again and replays the current index if it was playing.
 */
package net.evmerix.taphero.android;

import java.util.ArrayList;

import net.evmerix.platform.ModulePlayer;

public  class AndroidModulePlayer implements ModulePlayer {
    private boolean _isPlaying;
    private int _currentSongIndex;
    private ArrayList<Integer> _moduleList=new ArrayList<Integer>();

    public AndroidModulePlayer(AndroidLauncher mainActivity){
        SetupPlayer();
    }

    @Override
    public void OnApplicationPause() {

    }

    @Override
    public void OnApplicationResume() {
        SetupPlayer();
        if(_isPlaying)
            LoadAndPlay(_currentSongIndex);
    }

    @Override
    public void Stop() {
        // Clearing the flag keeps OnApplicationResume from restarting playback.
        _isPlaying=false;
    }

    private void SetupPlayer(){
    }

    public void AddModResource(int resourceId){
        _moduleList.add(resourceId);
    }

    @Override
    public void LoadAndPlay(int index) {
    }

}
