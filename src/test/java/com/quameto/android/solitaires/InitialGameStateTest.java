/*
 * Robolectric tests of InitialGameState loading its parameters from the default preferences and
 * storing them back. Each test seeds preferences, builds a fresh instance and calls loadParams;
 * the game flags in D change what is read and written, so the After method resets the two flags
 * these tests touch.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitialGameStateTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void restoreFlags() {
        D.klondikeGame = true;
        D.pyramidGame = false;
    }

    /**
     * Builds and loads a fresh instance, so each check sees the preferences exactly as they stand
     * at that moment.
     */
    private InitialGameState load() {
        InitialGameState params = new InitialGameState();
        params.loadParams();
        return params;
    }

    @Test
    public void loadParamsReadsStoredParams() {
        prefs.edit().putString("presetMode", "CUSTOM").putInt("difficultyLevel1To5", 4).putString("fifteenpuzzledealBy", "3")
                .putBoolean("fifteenpuzzlescoringVegas", true).putLong("fifteenpuzzleseed", 77L).commit();
        InitialGameState params = load();
        assertEquals(PresetMode.CUSTOM, params.presetMode);
        assertEquals(4, params.difficultyLevel);
        assertEquals(3, params.dealBy);
        assertTrue(params.isVegas);
        assertTrue(params.pyramidSimple);
        assertEquals(77L, params.seed);
    }

    /**
     * Seeds only the old level and incremental keys, then checks the preset and level derived from
     * them, that both old keys are removed, and that the preset is stored under presetMode by enum
     * name.
     */
    private void assertMigrated(String level, boolean incremental, PresetMode mode, int expectedLevel) {
        prefs.edit().clear().putString("fifteenpuzzlegameLevel", level).putBoolean("fifteenpuzzleincSeed", incremental).commit();
        InitialGameState params = load();
        assertEquals(mode, params.presetMode);
        assertEquals(expectedLevel, params.difficultyLevel);
        assertFalse(prefs.contains("fifteenpuzzlegameLevel") || prefs.contains("fifteenpuzzleincSeed"));
        assertEquals(mode.name(), prefs.getString("presetMode", null));
    }

    @Test
    public void loadParamsMigratesLegacyLevels() {
        // Level 0 maps to RANDOM and 6 to CUSTOM, both with level 3; 2 maps to DIFFICULTY and
        // keeps level 2, which is also stored under difficultyLevel1To5; with the incremental flag
        // set, level 2 gives INCREMENTAL and level 3 instead.
        assertMigrated("0", false, PresetMode.RANDOM, 3);
        assertMigrated("6", false, PresetMode.CUSTOM, 3);
        assertMigrated("2", false, PresetMode.DIFFICULTY, 2);
        assertEquals(2, prefs.getInt("difficultyLevel1To5", 0));
        assertMigrated("2", true, PresetMode.INCREMENTAL, 3);
    }

    @Test
    public void loadParamsRules() {
        // an unknown preset name migrates; a level out of bounds becomes 3
        prefs.edit().putString("presetMode", "NONE").putString("fifteenpuzzlegameLevel", "4").commit();
        // Old level 4 migrates to DIFFICULTY, as level 2 does.
        assertEquals(PresetMode.DIFFICULTY, load().presetMode);
        prefs.edit().putString("presetMode", "DIFFICULTY").putInt("difficultyLevel1To5", 9).commit();
        assertEquals(3, load().difficultyLevel);

        // Vegas scoring only for Klondike; the simple option only for Pyramid
        prefs.edit().putBoolean("fifteenpuzzlescoringVegas", true).putBoolean("pyramidsimple", false).commit();
        D.klondikeGame = false;
        assertFalse(load().isVegas);
        assertTrue(load().pyramidSimple);
        D.pyramidGame = true;
        assertFalse(load().pyramidSimple);
    }

    @Test
    public void storeParamsStoresTheParams() {
        // storeParams(false) writes the other fields but not the seed, and even puts the stored
        // seed 5 back into the instance over the 99 set on it; with pyramidGame off no
        // pyramidsimple key is written.
        prefs.edit().putLong("fifteenpuzzleseed", 5L).commit();
        InitialGameState params = load();
        params.dealBy = 3;
        params.presetMode = PresetMode.INCREMENTAL;
        params.difficultyLevel = 2;
        params.isVegas = true;
        params.seed = 99L;
        params.storeParams(false);
        assertEquals(5L, params.seed);
        assertEquals(5L, prefs.getLong("fifteenpuzzleseed", 0));
        assertEquals("3", prefs.getString("fifteenpuzzledealBy", null));
        assertEquals("INCREMENTAL", prefs.getString("presetMode", null));
        assertEquals(2, prefs.getInt("difficultyLevel1To5", 0));
        assertTrue(prefs.getBoolean("fifteenpuzzlescoringVegas", false));
        assertFalse(prefs.contains("pyramidsimple"));

        params.seed = 99L;
        D.pyramidGame = true;
        // Passing true stores the instance's seed 99 as well, and with pyramidGame on the simple
        // option is stored true.
        params.storeParams(true);
        assertEquals(99L, prefs.getLong("fifteenpuzzleseed", 0));
        assertTrue(prefs.getBoolean("pyramidsimple", false));
    }

    @Test
    public void enforceRandomPresetModeStoresRandom() {
        // An instance that never loaded still stores RANDOM as the preset.
        new InitialGameState().enforceRandomPresetMode();
        assertEquals("RANDOM", prefs.getString("presetMode", null));
    }
}
