/*
 * Declares leaderboard and achievement services: initialization and login, score and achievement
 * reporting, their views, resetting achievements and a unique player id.
 */
package net.evmerix.platform;

public interface GameCenterHelper {
    void LoadLeaderboards();

    void ReportScore(String category, int score);

    void ShowLeaderboardsView();

    void ShowLeaderboardView(String category);

    void InitializeGameCenter();

    boolean IsLoggedIn();

    void LoginGameCenter();

    void LoadAchievements();

    void ReportAchievement(String achievementId, int percent);

    void ResetAchievements();

    void ShowAchievementsView();

    String GetUniquePlayerId();
}
