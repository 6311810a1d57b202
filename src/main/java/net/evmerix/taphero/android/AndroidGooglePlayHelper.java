/*
 * Fulfils the Google Play interface on Android with methods that do nothing. Sign-in is always
 * reported as false, so callers see the player as signed out.
 */
package net.evmerix.taphero.android;

import net.evmerix.platform.GooglePlayHelper;

public class AndroidGooglePlayHelper implements GooglePlayHelper {

    public AndroidGooglePlayHelper(){
    }

    @Override
    public void Login() {

    }

    @Override
    public void LogOut() {

    }

    /**
     * Always false; Login never changes it.
     */
    @Override
    public boolean GetSignedIn() {
        return false;
    }

    @Override
    public void SubmitScore(int score) {

    }

    @Override
    public void GetScores() {

    }

    @Override
    public void GetScoresData() {

    }

    @Override
    public void OnActivityStart() {

    }

    @Override
    public void OnActivityStop() {

    }

    @Override
    public void OnActivityResult(int request, int response, Object data) {

    }
}
