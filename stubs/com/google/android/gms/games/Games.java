// Stand-in for Play Games: hands out the leaderboards client and the one in-memory snapshots client.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    private static final SnapshotsClient snapshotsClient = new SnapshotsClient();

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    /**
     * Arguments ignored, unlike Play Games.
     */
    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return snapshotsClient;
    }
}
