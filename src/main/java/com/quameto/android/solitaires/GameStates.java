/*
 * Keeps the move list and bank of one deal mode in preferences, keyed by the mode number.
 * loadMoves reads the list, callers change it through getCurrentMovesList, writeMoves and
 * storeCurrentBank put values on the app's shared editor, and saveState applies all pending puts
 * at once; switchMode can write and apply before moving to another mode.
 */
package com.quameto.android.solitaires;

import java.util.ArrayList;

// The state of each deal mode in the app preferences: its moves, as "score,bank;" per move, and its bank.
public class GameStates {
    public static int _bankValueNew;

    private int currentMode;
    private ArrayList<MoveParameters> currentMovesList;

    public GameStates(InitialGameState params) {
        // Vegas scoring is mode 0; otherwise the mode is the deal-by count.
        currentMode = params.isVegas ? 0 : params.dealBy;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void switchMode(int mode, boolean saveFirst) {
        // The list is null until loadMoves runs, so a mode that was never loaded is switched
        // without writing; the new mode also starts unloaded and needs loadMoves before its list
        // is used.
        if (saveFirst && currentMovesList != null) {
            writeMoves();
            saveState();
        }
        currentMode = mode;
        currentMovesList = null;
    }

    public void loadMoves() {
        currentMovesList = new ArrayList<>();
        // A missing key reads as the empty string, whose split gives one empty entry that is
        // skipped, so the list ends up empty; "30,0;75,0;" gives two moves, scores 30 and 75, each
        // with bank 0.
        for (String move : CardGameApplication.getAppPrefs().getString(movesKey(), "").split(";")) {
            if (!move.isEmpty()) {
                String[] values = move.split(",");
                MoveParameters mp = new MoveParameters();
                mp._score = Integer.parseInt(values[0]);
                mp._bankValueNew = Integer.parseInt(values[1]);
                currentMovesList.add(mp);
            }
        }
    }

    public void writeMoves() {
        StringBuilder moves = new StringBuilder();
        for (MoveParameters mp : currentMovesList) {
            // Each move becomes "score,bank;" with a trailing separator, so scores 30 and 75 with
            // equal banks give "30,30;75,75;".
            moves.append(mp._score).append(',').append(mp._bankValueNew).append(';');
        }
        CardGameApplication.getAppPrefsEditor().putString(movesKey(), moves.toString());
    }

    public ArrayList<MoveParameters> getCurrentMovesList() {
        return currentMovesList;
    }

    public void storeCurrentBank(int bank) {
        CardGameApplication.getAppPrefsEditor().putInt("fifteenpuzzleBank" + currentMode, bank);
    }

    public void saveState() {
        CardGameApplication.getAppPrefsEditor().apply();
    }

    private String movesKey() {
        return "fifteenpuzzleMoves" + currentMode;
    }

    public static class MoveParameters {
        public int _score;
        public int _bankValueNew;
    }
}
