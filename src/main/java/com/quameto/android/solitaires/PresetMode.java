/*
 * The ways a deal's preset is chosen, stored in preferences by enum name.
 */
package com.quameto.android.solitaires;

public enum PresetMode {
    LEGACY, RANDOM, CUSTOM, DIFFICULTY, INCREMENTAL
}
