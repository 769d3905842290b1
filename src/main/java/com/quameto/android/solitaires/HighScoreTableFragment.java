/*
 * Shows the stored best scores and won/played counts from app preferences, and lets the user clear
 * them or open the global leaderboards. onViewCreated borrows column layout params from the
 * inflated layout, then initTable fills _scoresVector through getScoresForGame and
 * addScoresToVector and turns it into rows with createTableRow and createColumnText. The clear
 * button opens a confirmation dialog whose yes runs clearStats; for Klondike that opens a second
 * dialog that resets the Vegas bank through GameStates. Both dialogs then rebuild the table. The
 * showing state of each dialog survives rotation through flags written in onSaveInstanceState.
 */
package com.quameto.android.solitaires;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.quameto.android.fifteenpuzzle.R;

import java.util.ArrayList;
import java.util.Vector;

public class HighScoreTableFragment extends Fragment {
    /**
     * Receives every generated row; it is emptied with removeAllViews before each rebuild so rows
     * are not duplicated.
     */
    private TableLayout _content;
    /**
     * Copied from the header cells of the inflated layout so that generated rows line up with
     * those columns; they must be set before initTable runs.
     */
    private ViewGroup.LayoutParams _col1Layout;
    private ViewGroup.LayoutParams _col2Layout;
    private ViewGroup.LayoutParams _col3Layout;
    // Set here too: a bank dialog shown again after a rotation has no clearStats before it.
    private SaveGame saveGame = SaveGame.getInstance();

    /**
     * Each entry is {score text, options text}; getScoresForGame fills it and initTable renders it
     * and then clears it.
     */
    private Vector<String[]> _scoresVector;

    private CardGameApplication.SolitairePreferences _prefs;
    /**
     * Kept so onSaveInstanceState can tell whether a dialog is up and dismiss it.
     */
    private Dialog clearDialog;
    private Dialog bankClearDialog;

    private final View.OnClickListener leaderboardListener = view -> onButtonLeaderboard();
    private final View.OnClickListener clearListener = view -> onButtonClear();

    /**
     * Reads key prefsName + gamePref + scoringMode, e.g. "fifteenpuzzleHiScoreStandardBy2Timed";
     * Integer.MIN_VALUE is the default, which marks "no score stored", so that mode adds no row.
     * Keys containing "Vegas" show as money, e.g. -52 becomes "$-52".
     */
    private void addScoresToVector(String prefsName, String gamePref, String suffix, String scoringMode, String optionSuffix) {
        int score = _prefs.getInt(prefsName + gamePref + scoringMode, Integer.MIN_VALUE);
        if (score != Integer.MIN_VALUE) {
            if (gamePref.contains("Vegas")) {
                _scoresVector.add(new String[]{"$" + score, suffix + optionSuffix});
            } else {
                _scoresVector.add(new String[]{Integer.toString(score), suffix + optionSuffix});
            }
        }
    }

    /**
     * The timed variant is added before the untimed one, so it appears above it in the table.
     */
    private void addScoresToVector(String prefsName, String gamePref, String suffix) {
        addScoresToVector(prefsName, gamePref, suffix, "Timed", "(" + getString(R.string.timed) + ")");
        addScoresToVector(prefsName, gamePref, suffix, "", "");
    }

    /**
     * The first D flag that is set chooses the key families, so Klondike wins over the others.
     * Klondike checks Standard and Vegas for deal counts 1..4, each timed and untimed, which gives
     * up to 16 rows. The fallback branch reads only Standard and Simple for deal count 1.
     */
    private void getScoresForGame() {
        if (D.klondikeGame) {
            for (int i = 1; i <= 4; i++) {
                addScoresToVector("fifteenpuzzle", "HiScoreStandardBy" + i, getString(R.string.dealby) + " " + i);
                addScoresToVector("fifteenpuzzle", "HiScoreVegasBy" + i, getString(R.string.vegas) + " " + getString(R.string.dealby) + " " + i);
            }
        } else if (D.spideretteGame) {
            for (int i = 1; i <= 4; i++) {
                addScoresToVector("fifteenpuzzle", "HiScoreStandardBy" + i, "Suits: " + i);
            }
        } else if (D.gladiatorGame) {
            for (int i = 1; i <= 4; i++) {
                addScoresToVector("fifteenpuzzle", "HiScoreStandardBy" + i, getString(R.string.dealby) + " " + i);
            }
        } else {
            addScoresToVector("fifteenpuzzle", "HiScoreStandardBy1", "");
            addScoresToVector("fifteenpuzzle", "HiScoreSimpleBy1", getString(R.string.simple));
        }
    }

    /**
     * Column code 2 (headers) uses the primary color at 18dp, 1 uses the accent color at 12dp, and
     * 0 uses primary_text_dark at 16dp; any other code gets the accent color at 18dp.
     */
    private TextView createColumnText(String text, int column) {
        AppCompatTextView result = new AppCompatTextView(getActivity());

        result.setText(text);
        int colorId = android.R.color.primary_text_dark;
        if (column == 2) {
            colorId = R.color.colorPrimary;
        } else if (column != 0) {
            colorId = R.color.colorAccent;
        }
        int color = ContextCompat.getColor(getActivity(), colorId);
        result.setTextColor(color);
        float textSize = 18.0F;
        if (column == 0) {
            textSize = 16.0F;
        } else if (column == 1) {
            textSize = 12.0F;
        }
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        return result;
    }

    /**
     * rowType 0 is a data row with a bold score, 1 is the action row whose two buttons come before
     * any column cells, and 2 is the header. A null column view is skipped, so a row can hold a
     * single cell.
     */
    private void createTableRow(int rowType, TextView col1View, TextView col2View, TextView col3View, String suffix) {
        TableRow tr = new TableRow(getActivity());
        CardAppConfig.FeaturesConfig fc;

        if (rowType == 1) {
            fc = CardGameApplication.getAppConfig().getFeaturesConfig();

            Button leaderboardButton = new AppCompatButton(getActivity());
            leaderboardButton.setText(R.string.globalScores);
            leaderboardButton.setTag(suffix);
            // Enabled only while signed in, and removed from the layout entirely when the features
            // config disables it.
            leaderboardButton.setEnabled(CardGameApplication.isSignedIn);
            leaderboardButton.setVisibility(fc.gPlusEnabled ? View.VISIBLE : View.GONE);
            leaderboardButton.setOnClickListener(leaderboardListener);
            tr.addView(leaderboardButton);

            Button clearStats = new AppCompatButton(getActivity());
            clearStats.setText(R.string.pref_ResetSt);
            clearStats.setTag(suffix);
            clearStats.setOnClickListener(clearListener);
            tr.addView(clearStats);
        }

        if (col1View != null) {
            tr.addView(col1View, _col1Layout);
        }

        if (col2View != null) {
            // The score column is right-aligned, with 60px of space kept after it.
            col2View.setPadding(0, 0, 60, 0);
            col2View.setGravity(Gravity.END);
            if (rowType == 0) {
                col2View.setTypeface(Typeface.DEFAULT_BOLD);
            }
            tr.addView(col2View, _col2Layout);
        }

        if (col3View != null) {
            tr.addView(col3View, _col3Layout);
        }

        tr.setMinimumHeight(30);

        // 16dp converted to pixels for the current display, e.g. 48px at density 3.
        int paddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        if (rowType == 2) {
            tr.setPadding(0, 0, 0, paddingVertical);
        } else if (rowType == 1) {
            tr.setPadding(0, paddingVertical, 0, paddingVertical);
        }

        _content.addView(tr);
    }

    /**
     * Returns without effect when not signed in or when there is no last signed-in account.
     * Otherwise the all-leaderboards intent is requested asynchronously and launched on success
     * with request code 5001.
     */
    private void onButtonLeaderboard() {
        if (!CardGameApplication.isSignedIn) {
            return;
        }

        Context appContext = CardGameApplication.getAppContext();
        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(appContext);
        if (gsa == null) {
            return;
        }
        LeaderboardsClient leaderboardsClient =
                Games.getLeaderboardsClient(appContext, gsa);
        leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(intent ->
                startActivityForResult(intent, 5001));
    }

    private void onButtonClear() {
        clearDialog = showClearDialog();
    }

    /**
     * Removes the same untimed/timed key pair that addScoresToVector reads.
     */
    private void removeTimedAndNotTimed(SharedPreferences.Editor prefsEd, String keyPref) {
        prefsEd.remove(keyPref).remove(keyPref + "Timed");
    }

    /**
     * The save game is re-initialised first. The bank dialog is only shown here and answers later,
     * so the key removals below happen before the user picks an option. Standard and Simple scores
     * are removed for deal counts 1..4 in every game; Vegas scores are left for clearBankValue.
     * The played and won counters are removed as well, so the statistics line restarts.
     */
    private void clearStats() {
        saveGame = SaveGame.getInstance();
        saveGame.init();

        if (D.klondikeGame) {
            bankClearDialog = showClearBankDialog();
        }

        SharedPreferences.Editor prefsEd = CardGameApplication.getAppPrefsEditor();
        for (int i = 1; i <= 4; i++) {
            removeTimedAndNotTimed(prefsEd, "fifteenpuzzleHiScoreStandardBy" + i);
            removeTimedAndNotTimed(prefsEd, "fifteenpuzzleHiScoreSimpleBy" + i);
            prefsEd.remove("fifteenpuzzlePlayed").remove("fifteenpuzzleWon");
        }
        prefsEd.apply();

        // Runs once the snapshot has loaded: it writes it back and leaves the screen. The fragment
        // may already be detached by then, so a failing pop is reported instead of crashing.
        saveGame.loadFromSnapshotAsyncThen(() -> {
            saveGame.writeSnapshot(true);
            try {
                getActivity().getFragmentManager().popBackStack(); // acts as "back" from the user's point of view
            } catch (Throwable t) {
                AdWhirlUtil.NonFatalError.collectReport(t);
            }
        });
    }

    /**
     * Removes the Vegas high scores, then temporarily switches GameStates to mode 0 to rework that
     * mode's saved moves. Every path switches back to the previously current mode. For non-Vegas
     * settings nothing else changes.
     */
    private void clearBankValue() {
        InitialGameState initParams = new InitialGameState();
        initParams.loadParams();

        GameStates gs = new GameStates(initParams);
        SharedPreferences.Editor prefsEd = CardGameApplication.getAppPrefsEditor();
        for (int i = 1; i <= 4; i++) {
            removeTimedAndNotTimed(prefsEd, "fifteenpuzzleHiScoreVegasBy" + i);
        }
        prefsEd.apply();

        // Must be captured before switchMode(0) so both exits can restore it.
        int modeDeal = gs.getCurrentMode(); //store current mode
        gs.switchMode(0, false);
        if (!initParams.isVegas) {
            gs.switchMode(modeDeal, false); // set deal mode back
            return;
        }

        gs.loadMoves();

        ArrayList<GameStates.MoveParameters> moves = gs.getCurrentMovesList();
        // An empty or missing move list sets the bank to -52.
        if (moves == null || moves.isEmpty()) {
            GameStates._bankValueNew = -52;
        } else {
            // Each move's score becomes the running bank and is also recorded on the move, so the
            // final bank is the last move's score. Example: scores [-52, -47, 208] record -52, -47
            // and 208 on the moves, and the bank ends as 0 because of the 208 check.
            for (GameStates.MoveParameters mp : moves) {
                GameStates._bankValueNew = mp._score;
                mp._bankValueNew = GameStates._bankValueNew;
                if (GameStates._bankValueNew == 208) {
                    GameStates._bankValueNew = 0;
                }
            }

            gs.writeMoves();
        }

        // Persists the recomputed bank and state while mode 0 is still active.
        gs.storeCurrentBank(GameStates._bankValueNew);
        gs.saveState();

        gs.switchMode(modeDeal, false); // set deal mode back
    }

    /**
     * Rewrites the cloud snapshot only for signed-in users; both answers of the bank dialog call
     * it.
     */
    private void clearSnapshot() {
        if (!CardGameApplication.isSignedIn) {
            return;
        }

        saveGame.writeSnapshot(true);
    }

    /**
     * Yes rewrites the snapshot, resets the bank and rebuilds the table; no only rewrites the
     * snapshot. The returned dialog is kept in bankClearDialog for rotation handling.
     */
    private Dialog showClearBankDialog() {
        AlertDialog.Builder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(R.string.clearBank);
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            clearSnapshot();
            clearBankValue();

            // after cleared all reload scores from fresh prefs
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, (dialog, id) -> clearSnapshot());
        builder.create();
        return builder.show();
    }

    /**
     * Yes runs clearStats and then rebuilds the table; no just closes the dialog.
     */
    private Dialog showClearDialog() {
        AlertDialog.Builder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(getString(R.string.pref_ResetStConfirm));
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            clearStats();

            // after cleared all reload scores from fresh prefs
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create();
        return builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes leaving this screen use fade animations.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hiscoretable, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Must be set before initTable, which reads every score from it.
        _prefs = CardGameApplication.getAppPrefs();

        Toolbar toolbar = view.findViewById(R.id.solitaireToolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The background gradient radius is 75% of the shorter screen side, e.g. 810px on a
        // 1080x1920 display.
        float gradientRadius = Math.min(dm.widthPixels, dm.heightPixels);
        gradientRadius = gradientRadius * 0.75F;
        GradientDrawable scoresBackDrawable = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.scores_back_light);
        if (scoresBackDrawable != null) {
            scoresBackDrawable.setGradientRadius(gradientRadius);
            view.findViewById(R.id.highscoresLayout).setBackgroundDrawable(scoresBackDrawable);
        }

        _col1Layout = view.findViewById(R.id.tableName).getLayoutParams();
        _col2Layout = view.findViewById(R.id.tableScore).getLayoutParams();
        _col3Layout = view.findViewById(R.id.tableOptions).getLayoutParams();

        _content = view.findViewById(R.id.tableContent);

        initTable();

        // A recreated fragment starts with null dialog fields, so the dialogs are normally built
        // again here from the saved flags.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("clear_dialog_showing", false)) {

                // Re-create the dialog if we were displaying it when the screen rotated
                if (clearDialog != null) {
                    clearDialog.show();
                } else {
                    clearDialog = showClearDialog();
                }
            }

            if (savedInstanceState.getBoolean("bank_dialog_showing", false)) {

                // Re-create the dialog if we were displaying it when the screen rotated
                if (bankClearDialog != null) {
                    bankClearDialog.show();
                } else {
                    bankClearDialog = showClearBankDialog();
                }
            }
        }
    }

    /**
     * Rows are added in this order: header, app name, one row per score (with the statistics text
     * in the first row only), spacer, action row, spacer. With no scores and no played games only
     * the header is shown, plus a toast. If the app label cannot be read, the error is reported
     * and the name cell stays null.
     */
    private void initTable() {
        String appName = null;
        _scoresVector = new Vector<>();
        boolean emptyTable;
        try {
            ComponentName compName = getActivity().getComponentName();
            PackageManager pm = getActivity().getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(compName, 0);
            ApplicationInfo appInfo = activityInfo.applicationInfo;
            appName = (String) appInfo.loadLabel(pm);
        } catch (Throwable t) {
            AdWhirlUtil.NonFatalError.collectReport(t);
        }

        getScoresForGame();

        int wonGames = _prefs.getInt("fifteenpuzzleWon", 0);
        // The stored played count is one more than the real count, so the default 1 means 0
        // played. It is raised to the won count if it is lower, e.g. stored 11 and won 4 gives 10
        // played.
        int playedGames = _prefs.getInt("fifteenpuzzlePlayed", 1) - 1;
        if (playedGames < wonGames) {
            playedGames = wonGames;
        }
        String statstext = String.format(getString(R.string.playedwon), playedGames,
                wonGames, playedGames > 0 ? (wonGames * 100) / playedGames : 0);
        int multiWon = _prefs.getInt("fifteenpuzzlemultiWin", 0);
        if (multiWon > 0) {
            // Multiplayer wins are appended only when there is at least one.
            statstext += String.format(getString(R.string.multiPlayedWons), multiWon);
        }

        int scoresArrayLength = _scoresVector.size();
        createTableRow(2, createColumnText(getString(R.string.game), 2), createColumnText(getString(R.string.score), 2), createColumnText(getString(R.string.options), 2), null);
        if (scoresArrayLength == 0) { // No game has been won yet...
            if (playedGames <= 0) { // ...and none was played
                emptyTable = true;
            } else {
                emptyTable = false;
                createTableRow(0, createColumnText(appName, 0), null, null, null);
                createTableRow(0, createColumnText(statstext, 1), null, null, null);
            }
        } else {
            emptyTable = false;
            createTableRow(0, createColumnText(appName, 0), null, null, null);
            for (int i = 0; i < scoresArrayLength; ++i) {
                String[] score = _scoresVector.get(i);
                // The first score row carries the statistics text and later rows get an empty
                // first cell.
                createTableRow(0, (i == 0) ? createColumnText(statstext, 1) : createColumnText("", 1), createColumnText(score[0], 0), createColumnText(score[1], 0), null);
            }
            createTableRow(0, createColumnText("", 1), null, null, null);
            // Emptied after rendering, so the next initTable starts with no leftover entries.
            _scoresVector.clear();
        }

        if (emptyTable) {
            Toast.makeText(getActivity(), R.string.norecords, Toast.LENGTH_LONG).show();
        } else {
            // Action row with the leaderboard and clear buttons, both tagged "fifteenpuzzle".
            createTableRow(1, null, createColumnText("", 1), createColumnText("", 1), "fifteenpuzzle");
            createTableRow(0, createColumnText("", 1), null, null, null);
        }
    }

    /**
     * The flags written here are read back in onViewCreated. Each dialog is dismissed after its
     * flag is recorded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (clearDialog != null && clearDialog.isShowing()) {
            outState.putBoolean("clear_dialog_showing", true);

            // Close the dialog, otherwise it gets leaked when the screen is rotated
            clearDialog.dismiss();
        }

        if (bankClearDialog != null && bankClearDialog.isShowing()) {
            outState.putBoolean("bank_dialog_showing", true);

            // Close the dialog, otherwise it gets leaked when the screen is rotated
            bankClearDialog.dismiss();
        }
    }
}
