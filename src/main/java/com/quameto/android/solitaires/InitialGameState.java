/*
 * Holds the parameters for a new deal (seed, deal count, Vegas scoring, pyramid variant, preset
 * mode and difficulty) and moves them between this object and app preferences. loadParams reads
 * them, runs migratePresetModesFromLegacy when no preset mode is stored yet, and keeps difficulty
 * within 1..5. storeParams writes them back. It requires presetMode to be set, normally by
 * loadParams.
 */
package com.quameto.android.solitaires;

import android.content.SharedPreferences;

import com.adwhirl.util.AdWhirlUtil;

@SuppressWarnings("WeakerAccess")
public class InitialGameState {
    public long seed;
    public int dealBy;
    public boolean isVegas;
    public boolean pyramidSimple;
    public int difficultyLevel;
    PresetMode presetMode;

    /**
     * Maps the legacy level string onto a preset mode. The incremental flag wins over any level.
     * "0" becomes RANDOM and "6" becomes CUSTOM, both at level 3. Any other value becomes
     * DIFFICULTY at that level, e.g. "4" gives 4. INCREMENTAL leaves difficultyLevel unchanged (0
     * on a new object), which loadParams then resets to 3.
     */
    public int migratePresetModesFromLegacy() {
        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();
        SharedPreferences.Editor prefsEd = CardGameApplication.getAppPrefsEditor();

        // migrate presetMode from legacy
        int level = Integer.parseInt(prefs.getString("fifteenpuzzlegameLevel", "3"));
        boolean isRandom = level == 0;
        boolean isCustom = level == 6;
        boolean isIncremental = prefs.getBoolean("fifteenpuzzleincSeed", false);
        // Old keys are removed and applied at once; the new values below are applied as soon as
        // they are put, so a restart before the next store keeps the migrated mode and level.
        prefsEd.remove("fifteenpuzzlegameLevel").remove("fifteenpuzzleincSeed").apply();
        if (isIncremental) {
            presetMode = PresetMode.INCREMENTAL;
        } else if (isRandom) {
            presetMode = PresetMode.RANDOM;
            difficultyLevel = 3;
        } else if (isCustom) {
            presetMode = PresetMode.CUSTOM;
            difficultyLevel = 3;
        } else {
            presetMode = PresetMode.DIFFICULTY;
            difficultyLevel = level;
        }

        prefsEd.putString("presetMode", presetMode.name());
        prefsEd.putInt("difficultyLevel1To5", difficultyLevel).apply();
        return difficultyLevel;
    }

    @SuppressWarnings("unused")
    public void enforceRandomPresetMode() {
        SharedPreferences.Editor prefsEd = CardGameApplication.getAppPrefsEditor();

        presetMode = PresetMode.RANDOM;
        prefsEd.putString("presetMode", presetMode.name()).apply();
    }

    /**
     * When storeSeed is false the seed is not written; instead the field is refreshed from the
     * stored value, which defaults to 1. The pyramid flag is only written in the pyramid game.
     */
    public void storeParams(boolean storeSeed) {
        SharedPreferences.Editor prefsEd = CardGameApplication.getAppPrefsEditor();

        prefsEd.putString("fifteenpuzzledealBy", Integer.toString(dealBy));

        prefsEd.putString("presetMode", presetMode.name());
        prefsEd.putInt("difficultyLevel1To5", difficultyLevel);

        prefsEd.putBoolean("fifteenpuzzlescoringVegas", isVegas);
        if (D.pyramidGame) {
            prefsEd.putBoolean("pyramidsimple", pyramidSimple);
        }
        if (storeSeed) {
            prefsEd.putLong("fifteenpuzzleseed", seed);
        } else {
            seed = CardGameApplication.getAppPrefs().getLong("fifteenpuzzleseed", 1L);
        }
        prefsEd.apply();
    }

    /**
     * A missing preset mode means LEGACY and triggers migration. An unknown stored name makes
     * valueOf throw; that error is reported and the mode is also treated as LEGACY.
     */
    public void loadParams() {
        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();

        // update preset version in case of Legacy
        try {
            presetMode = PresetMode.valueOf(prefs.getString("presetMode", PresetMode.LEGACY.name()));
        } catch (Throwable t) {
            // report, and use default
            AdWhirlUtil.NonFatalError.collectReport(t);
            presetMode = PresetMode.LEGACY;
        }

        if (presetMode != PresetMode.LEGACY) {
            difficultyLevel = prefs.getInt("difficultyLevel1To5", 3);
        } else {
            difficultyLevel = migratePresetModesFromLegacy();
        }

        if (presetMode == PresetMode.INCREMENTAL && (difficultyLevel < 1 || difficultyLevel > 5)) {
            difficultyLevel = 3;
        }

        // level out of bounds
        if (difficultyLevel < 1 || difficultyLevel > 5) {
            AdWhirlUtil.NonFatalError.collectReport("difficultyLevel out of bounds: " + difficultyLevel);
            difficultyLevel = 3;
        }

        // The deal count is stored as a string and parsed here.
        dealBy = Integer.parseInt(prefs.getString("fifteenpuzzledealBy", "1"));
        // Vegas scoring can only be true in Klondike. pyramidSimple is false only in the pyramid
        // game with a stored false, so other games always see true.
        isVegas = D.klondikeGame && prefs.getBoolean("fifteenpuzzlescoringVegas", false);
        pyramidSimple = !(D.pyramidGame && !prefs.getBoolean("pyramidsimple", true));
        seed = prefs.getLong("fifteenpuzzleseed", 1L);
    }
}
