/*
 * Declares Google Play sign-in, score submission and retrieval, and forwarding of activity
 * lifecycle events and results.
 */
package net.evmerix.platform;

public interface GooglePlayHelper {
    void Login();

    void LogOut();

    boolean GetSignedIn();

    void SubmitScore(int score);

    void GetScores();

    void GetScoresData();

    void OnActivityStart();

    void OnActivityStop();

    void OnActivityResult(int request, int response, Object data);
}
