package com.rr.ashtachamma.board;

import java.util.HashMap;
import java.util.Map;

/**
 * Defaults of the remote flags that GameActivity reads. Both are on, so the leaderboard and
 * Play Online work until the remote values say otherwise.
 */
public class RemoteConfigDefaults {

    public static Map<String, Object> getDefaults() {
        // Each call builds a new mutable map, so a caller may change its copy without affecting
        // later calls.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("ashta_is_leaderboard_enabled", true);
        defaults.put("ashta_is_online_game_enabled", true);
        return defaults;
    }
}
