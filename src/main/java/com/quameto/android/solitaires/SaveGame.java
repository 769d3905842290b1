package com.quameto.android.solitaires;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;

import java.util.Map;
import java.util.TreeMap;

// The cloud save: the app's preferences, one sorted key=value line each, in a Play Games snapshot.
public class SaveGame {
    static final String SNAPSHOT_NAME = "fifteenpuzzle";
    private static final SaveGame instance = new SaveGame();

    private SnapshotsClient snapshotsClient;
    private String lastRead;

    public static SaveGame getInstance() {
        return instance;
    }

    // Takes the signed-in account's snapshots client; none while signed out.
    public void init() {
        Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        snapshotsClient = account != null ? Games.getSnapshotsClient(context, account) : null;
    }

    /**
     * Without a client, then runs at once; otherwise it runs only on a successful load, so a
     * failed load never runs it.
     */
    public void loadFromSnapshotAsyncThen(Runnable then) {
        if (snapshotsClient == null) {
            then.run();
            return;
        }
        snapshotsClient.load(SNAPSHOT_NAME).addOnSuccessListener(data -> {
            // Kept so that writeSnapshot can skip a write when nothing has changed.
            lastRead = data;
            then.run();
        });
    }

    // Without force the snapshot is written only when the preferences differ from what was last read.
    public void writeSnapshot(boolean force) {
        if (snapshotsClient == null) {
            return;
        }
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(CardGameApplication.getAppContext()).getAll();
        StringBuilder lines = new StringBuilder();
        // Sorting by key makes equal preferences give equal text, so the compare below works; a
        // score of 120 gives "fifteenpuzzleHiScoreVegasBy3=120\n".
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs).entrySet()) {
            lines.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        String data = lines.toString();
        // Before any load lastRead is null, so the first write always goes out.
        if (force || !data.equals(lastRead)) {
            snapshotsClient.write(SNAPSHOT_NAME, data);
        }
    }
}
