/*
 * Robolectric tests that drive the high-score table through its activity, reading the rendered
 * cells and clicking cells found by their text. Each test seeds the default preferences, sets the
 * game flags in D, the Play Games feature flag and the signed-in account, then opens the activity
 * and runs the main looper until idle so posted work has finished. Dialog answers are clicks on
 * buttons of the latest dialog, and cloud saves are checked by loading the snapshot SaveGame
 * writes through the one shared snapshots client. The After method puts the static flags back,
 * since they outlive each test.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.quameto.android.fifteenpuzzle.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTableFragmentTest {
    /**
     * The same default preferences the application reads, so values committed here are what the
     * table sees when it opens.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<HighScoreTableActivity> controller;

    @After
    public void restoreFlags() {
        // Static fields survive from one test to the next in the same runner, so the account and
        // flags a test changes are reset here to the build's values.
        GoogleSignIn.setLastSignedInAccountForTest(null);
        CardGameApplication.getAppConfig().getFeaturesConfig().gPlusEnabled = true;
        D.klondikeGame = true;
        D.spideretteGame = false;
        D.gladiatorGame = false;
    }

    private void signIn() {
        // The application's onCreate has to run again to copy the new account into
        // CardGameApplication.isSignedIn, which only onCreate sets.
        GoogleSignIn.setLastSignedInAccountForTest(new GoogleSignInAccount());
        RuntimeEnvironment.getApplication().onCreate();
    }

    private void open() {
        // setup takes the activity through create, start and resume; idling afterwards runs
        // anything the fragment posted to the main looper, such as the empty-table toast.
        controller = Robolectric.buildActivity(HighScoreTableActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that collects every TextView under the given view in child order; a view
     * that is neither a TextView nor a ViewGroup adds nothing.
     */
    private List<TextView> views(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private List<String> table() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(controller.get().findViewById(R.id.tableContent), new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first cell whose text matches exactly, or null, so a click on a missing button
     * throws in the calling test.
     */
    private View button(String text) {
        for (TextView view : views(controller.get().findViewById(R.id.tableContent), new ArrayList<>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking a button of the latest dialog and then idling lets its listener, and any dialog or
     * toast it raises, run before the test checks results.
     */
    private static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void storeScores() {
        prefs.edit().putInt("fifteenpuzzleHiScoreStandardBy1Timed", 300).putInt("fifteenpuzzleHiScoreStandardBy1", 250)
                .putInt("fifteenpuzzleHiScoreVegasBy3", 120).putInt("fifteenpuzzlePlayed", 4).putInt("fifteenpuzzleWon", 2).commit();
    }

    /**
     * Games.getSnapshotsClient returns the same client whatever the arguments, and its task calls
     * the listener at once, so the array already holds the stored text, or null if nothing was
     * written, when it is returned.
     */
    private static String snapshot() {
        String[] read = new String[1];
        Games.getSnapshotsClient(null, null).load(SaveGame.SNAPSHOT_NAME).addOnSuccessListener(data -> read[0] = data);
        return read[0];
    }

    @Test
    public void tableListsStoredScores() {
        storeScores();
        open();
        assertEquals(Arrays.asList("Game", "Score", "Options", "Solitaire",
                "Played: 3, won: 2 (66%)", "300", "Deal by 1(timed)", "", "250", "Deal by 1",
                "", "$120", "Vegas Deal by 3", "", "Global scores", "Reset statistics", "", "", ""), table());
    }

    @Test
    public void emptyTableShowsHeaderAndToast() {
        // With nothing stored only the header row is drawn, and a toast reports that there are no
        // records.
        open();
        assertEquals(Arrays.asList("Game", "Score", "Options"), table());
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsRules() {
        // played below won is raised to won; multiplayer wins are added; no scores but games played
        prefs.edit().putInt("fifteenpuzzlePlayed", 6).putInt("fifteenpuzzleWon", 7).putInt("fifteenpuzzlemultiWin", 2).commit();
        // Worked through: 6 played and 7 won show as 7 and 7, a rate of 100%, and the 2
        // multiplayer wins get their own clause.
        open();
        assertEquals(Arrays.asList("Game", "Score", "Options", "Solitaire",
                "Played: 7, won: 7 (100%), multiplayer wins: 2", "Global scores", "Reset statistics", "", "", ""), table());
    }

    @Test
    public void otherGamesListTheirOwnCaptions() {
        // The same four stored scores are read under three settings of the game flags; each
        // sublist skips the header and statistics cells. Spiderette captions deal-by counts as
        // suits, Gladiator as deal-by, and with no game flag set the Simple score is listed with
        // its caption while the first deal-by score has none.
        prefs.edit().putInt("fifteenpuzzleHiScoreStandardBy2", 5).putInt("fifteenpuzzleHiScoreVegasBy2", 9)
                .putInt("fifteenpuzzleHiScoreStandardBy1", 7).putInt("fifteenpuzzleHiScoreSimpleBy1", 8).commit();
        D.klondikeGame = false;
        D.spideretteGame = true;
        open();
        assertEquals(Arrays.asList("7", "Suits: 1", "", "5", "Suits: 2"), table().subList(5, 10));
        D.spideretteGame = false;
        D.gladiatorGame = true;
        open();
        assertEquals(Arrays.asList("7", "Deal by 1", "", "5", "Deal by 2", ""), table().subList(5, 11));
        D.gladiatorGame = false;
        open();
        assertEquals(Arrays.asList("7", "", "", "8", "Simple", ""), table().subList(5, 11));
    }

    @Test
    public void globalScoresStartsLeaderboardsWhenSignedIn() {
        storeScores();
        open();
        // Signed out the button is disabled and a click starts nothing; signed in, a click starts
        // the leaderboards intent for a result with request code 5001; with the Play Games feature
        // off the button is hidden.
        assertFalse(button("Global scores").isEnabled());
        button("Global scores").performClick();
        ShadowActivity activity = shadowOf(controller.get());
        assertNull(activity.getNextStartedActivityForResult());

        signIn();
        open();
        button("Global scores").performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, started.intent.getAction());
        assertEquals(5001, started.requestCode);

        CardGameApplication.getAppConfig().getFeaturesConfig().gPlusEnabled = false;
        open();
        assertEquals(View.GONE, button("Global scores").getVisibility());
    }

    @Test
    public void resetRemovesStatisticsAndWritesSnapshot() {
        storeScores();
        // Signing in before the activity opens gives SaveGame a snapshots client, without which it
        // writes nothing.
        signIn();
        open();
        button("Reset statistics").performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, prefs.getInt("fifteenpuzzlePlayed", 0));

        button("Reset statistics").performClick();
        // Accepting removes the standard scores, played and won, but the Vegas score stays until
        // the bank question is answered, so the snapshot holds only that one sorted key=value line
        // and the bank dialog is now the latest.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.contains("fifteenpuzzleHiScoreStandardBy1") || prefs.contains("fifteenpuzzleHiScoreStandardBy1Timed")
                || prefs.contains("fifteenpuzzlePlayed") || prefs.contains("fifteenpuzzleWon"));
        assertEquals(Arrays.asList("Game", "Score", "Options", "Solitaire", "Played: 0, won: 0 (0%)", "$120", "Vegas Deal by 3"),
                table().subList(0, 7));
        assertEquals("fifteenpuzzleHiScoreVegasBy3=120\n", snapshot());
        assertEquals("Clear the Vegas bank as well?", message(dialog()));
    }

    /**
     * Seeds two Vegas scores with Vegas scoring on and deal-by 3, which GameStates maps to mode 0,
     * optionally a mode 0 move list; accepts the reset, then overwrites the snapshot with null
     * before answering the bank question, so a later snapshot() shows only what that answer wrote.
     */
    private void resetWithBankAnswer(int which, String moves) {
        prefs.edit().clear().putInt("fifteenpuzzleHiScoreVegasBy1", 40).putInt("fifteenpuzzleHiScoreVegasBy2Timed", 50)
                .putBoolean("fifteenpuzzlescoringVegas", true).putString("fifteenpuzzledealBy", "3").commit();
        if (moves != null) {
            prefs.edit().putString("fifteenpuzzleMoves0", moves).commit();
        }
        open();
        button("Reset statistics").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Games.getSnapshotsClient(null, null).write(SaveGame.SNAPSHOT_NAME, null);
        answer(which);
    }

    @Test
    public void clearingBankRecomputesModeZeroBank() {
        // Moves "30,0;75,0;" come back with each bank set to its move's score, "30,30;75,75;", and
        // the mode 0 bank becomes 75; the Vegas scores are gone and only the header is left.
        resetWithBankAnswer(DialogInterface.BUTTON_POSITIVE, "30,0;75,0;");
        assertFalse(prefs.contains("fifteenpuzzleHiScoreVegasBy1") || prefs.contains("fifteenpuzzleHiScoreVegasBy2Timed"));
        assertEquals(75, prefs.getInt("fifteenpuzzleBank0", 1));
        assertEquals("30,30;75,75;", prefs.getString("fifteenpuzzleMoves0", null));
        assertEquals(Arrays.asList("Game", "Score", "Options"), table());
    }

    @Test
    public void bankRules() {
        // The stored bank is not always the last score: moves ending at 208 give 0 and no moves at
        // all give -52, while each move's bank still copies its score.
        resetWithBankAnswer(DialogInterface.BUTTON_POSITIVE, "75,0;208,0;");
        assertEquals(0, prefs.getInt("fifteenpuzzleBank0", 1));
        assertEquals("75,75;208,208;", prefs.getString("fifteenpuzzleMoves0", null));

        resetWithBankAnswer(DialogInterface.BUTTON_POSITIVE, null);
        assertEquals(-52, prefs.getInt("fifteenpuzzleBank0", 1));

        // without Vegas scoring the Vegas scores go, but no bank or moves change
        prefs.edit().clear().putInt("fifteenpuzzleHiScoreVegasBy1", 40).putInt("fifteenpuzzlePlayed", 3)
                .putString("fifteenpuzzleMoves0", "30,0;").commit();
        open();
        button("Reset statistics").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.contains("fifteenpuzzleHiScoreVegasBy1") || prefs.contains("fifteenpuzzleBank0"));
        assertEquals("30,0;", prefs.getString("fifteenpuzzleMoves0", null));
    }

    @Test
    public void keepingBankOnlyWritesSnapshot() {
        signIn();
        resetWithBankAnswer(DialogInterface.BUTTON_NEGATIVE, "30,0;");
        assertTrue(prefs.contains("fifteenpuzzleHiScoreVegasBy1"));
        assertEquals("30,0;", prefs.getString("fifteenpuzzleMoves0", null));
        assertTrue(snapshot().startsWith("fifteenpuzzleHiScoreVegasBy1=40\n"));
    }

    @Test
    public void dialogsAreShownAgainAfterRotation() {
        storeScores();
        open();
        button("Reset statistics").performClick();
        // recreate destroys and rebuilds the activity, and idling lets the rebuilt screen show its
        // dialog again; the reset question survives this, and after it is accepted the bank
        // question survives a rebuild too.
        controller.recreate();
        idle();
        assertTrue(dialog().isShowing());
        assertEquals("Reset the high scores and statistics?", message(dialog()));

        signIn();
        answer(DialogInterface.BUTTON_POSITIVE);
        controller.recreate();
        idle();
        assertTrue(dialog().isShowing());
        assertEquals("Clear the Vegas bank as well?", message(dialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.contains("fifteenpuzzleHiScoreVegasBy3"));
    }
}
