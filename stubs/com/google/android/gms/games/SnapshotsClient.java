// Stand-in for Play Games saved games: snapshots are kept in memory by name.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    private final Map<String, String> snapshots = new HashMap<>();

    // Answers null for a snapshot never written.
    public Task<String> load(String name) {
        return new Task<>(snapshots.get(name));
    }

    public void write(String name, String data) {
        snapshots.put(name, data);
    }
}
