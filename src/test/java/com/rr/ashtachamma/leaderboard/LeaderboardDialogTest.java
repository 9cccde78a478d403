/*
 * Robolectric tests of the leaderboard dialog opened from the home screen. signedIn stores the
 * player's own score under GAME_SCORE in the GAME_DATA preferences, signs in as "Me" and closes
 * the game-selection pager. write then puts other players' entries under leaderboard/<uid> in
 * Firebase Realtime Database, and open taps the leaderboard icon. rows turns each PlayerScoreInfo
 * item of the list adapter into "rank name score" text, so tests compare what the list shows. The
 * last test checks the gates before the dialog: the remote-config flag, then the network, then
 * sign-in.
 */
package com.rr.ashtachamma.leaderboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.RemoteConfigDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardDialogTest {

    /**
     * Read once when the class loads; every timestamp is an offset from it. One day is 86_400_000
     * ms, so Venu at NOW − 86_000_000 is 400 s inside the last day, and Kiran at two days is
     * outside it.
     */
    private static final long NOW = System.currentTimeMillis();
    private GameActivity home;
    private Dialog dialog;

    @Test
    public void listsPlayersHighToLowWithOwnRow() {
        signedIn(1234567);
        write("u1", "Sita", 80, NOW);
        write("u2", "Anil", 50, NOW - 3600_000);
        open();
        assertEquals("Ashta Chemma", text(dialog.findViewById(R.id.id_leaderboard_game_title)));
        assertEquals("Me (YOU) ", text(dialog.findViewById(R.id.id_player_name)));
        // 1234567 shows as "12,34,567": three digits are grouped last and the rest in pairs.
        assertEquals("Score : 12,34,567", text(dialog.findViewById(R.id.id_player_score)));
        // The signed-in player's own row is ranked in the list by score, here first above 80 and
        // 50.
        assertEquals("[Rank  1 Me Score : 12,34,567, Rank  2 Sita Score : 80, Rank  3 Anil Score : 50]", rows().toString());
        dialog.findViewById(R.id.id_cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void todayKeepsTheLastDayAndAllTimeRanksEveryone() {
        signedIn(0);
        write("u1", "Sita", 80, NOW);
        write("u2", "Kiran", 500, NOW - 2 * 86_400_000L);
        write("u3", "Venu", 20, NOW - 86_000_000L);
        open();
        // Kiran's 500 is missing because the entry is two days old. Me with 0 ranks last.
        assertEquals("[Rank  1 Sita Score : 80, Rank  2 Venu Score : 20, Rank  3 Me Score : 0]", rows().toString());
        ((Spinner) dialog.findViewById(R.id.id_leaderboard_spinner)).setSelection(1, false);
        AppRun.idle(100);
        assertEquals("[Rank  1 Kiran Score : 500, Rank  2 Sita Score : 80, Rank  3 Venu Score : 20, Rank  4 Me Score : 0]",
                rows().toString());
        // Today, then All Time again before the Today rows come: only All Time's show.
        Spinner spinner = dialog.findViewById(R.id.id_leaderboard_spinner);
        // The listener is called directly, with no looper run between the two selections, so both
        // queries are pending together. The assertion after idling shows that the older Today
        // reply does not replace the All Time rows.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        AppRun.idle(100);
        assertEquals("[Rank  1 Kiran Score : 500, Rank  2 Sita Score : 80, Rank  3 Venu Score : 20, Rank  4 Me Score : 0]",
                rows().toString());
    }

    @Test
    public void allTimePagesBy25ContinuingRanksWithoutRepeats() {
        signedIn(0);
        // %02d gives keys A01…A60. Player Pi scores i, so the top of All Time is P60.
        for (int i = 1; i <= 60; i++) write(String.format("A%02d", i), "P" + i, i, NOW);
        open();
        ((Spinner) dialog.findViewById(R.id.id_leaderboard_spinner)).setSelection(1, false);
        AppRun.idle(100);
        // The first page holds 25 rows, P60 down to P36.
        assertEquals(25, rows().size());
        assertEquals("Rank  25 P36 Score : 36", rows().get(24));
        scrollToEnd();
        // The first scroll adds 24 rows, and the ranks continue at 26 with P35.
        assertEquals(49, rows().size());
        assertEquals("Rank  26 P35 Score : 35", rows().get(25));
        scrollToEnd();
        List<String> rows = rows();
        // 60 entries plus the own row: after two scrolls nothing repeats and nothing is missing.
        assertEquals(61, rows.size());
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 61; i++) {
            // "Rank  25 P36 Score : 36" splits into Rank, 25, P36, Score, :, 36, so row[1] is the
            // rank and row[5] is the score.
            String[] row = rows.get(i).split(" +");
            assertEquals("Rank", row[0]);
            assertEquals(String.valueOf(i + 1), row[1]);
            assertTrue(names.add(row[2]));
            assertEquals(String.valueOf(60 - i), row[5]);
        }
        assertEquals("Rank  61 Me Score : 0", rows.get(60));
    }

    @Test
    public void flagThenNetworkThenSignInGateTheDialog() {
        home = AppRun.launch().get();
        // Drains one pending started-for-result intent, if any, so that the read at the end
        // returns the one the third tap starts.
        shadowOf(home).getNextStartedActivityForResult();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to put the connection back after the offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Map<String, Object> flags = RemoteConfigDefaults.getDefaults();
        flags.put("ashta_is_leaderboard_enabled", false);
        // With the flag off, the tap shows only the f2 toast and no dialog, even though the device
        // is offline too.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(flags);
        AppRun.tap(home, R.id.id_leaderboard_img);
        assertEquals(home.getString(R.string.f2), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Flag back on but still offline: the tap now shows the network-error alert.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
        AppRun.tap(home, R.id.id_leaderboard_img);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.network_error), shadowOf(offline).getTitle());
        assertEquals(home.getString(R.string.network_error_msg), shadowOf(offline).getMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppRun.tap(home, R.id.id_leaderboard_img);
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        // Online but not signed in: the tap starts the sign-in activity for a result instead of
        // opening a dialog.
        assertEquals(9001, signIn.requestCode);
        assertEquals("com.firebase.ui.auth.SignInActivity", signIn.intent.getComponent().getClassName());
        // The latest dialog is still the offline alert, so the signed-out tap opened no new
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == offline);
    }

    /** Home with the pager closed, signed in as "Me" with the given Ashta Chemma score. */
    private void signedIn(long score) {
        home = AppRun.launch().get();
        // The score is written before signIn, so the dialog's own row reads this value.
        home.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE).edit().putLong("GAME_SCORE", score).apply();
        // The pager is closed so that the leaderboard icon can be tapped.
        AppRun.signIn(home, "Me");
        AppRun.tap(home, R.id.id_select_game_ui_close);
    }

    /** An entry as another user's app writes it. */
    private static void write(String uid, String name, long score, long time) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("PLAYER_NAME", name);
        entry.put("GAME_SCORE", score);
        entry.put("TIME_STAMP", time);
        // setValue replaces whatever is stored at that uid with these three fields.
        FirebaseDatabase.getInstance().getReference("leaderboard/" + uid).setValue(entry);
    }

    private void open() {
        AppRun.tap(home, R.id.id_leaderboard_img);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void scrollToEnd() {
        ListView list = dialog.findViewById(R.id.id_leaderboard_listview);
        // Selecting the last row, then running the looper, gives the list the chance to load its
        // next page.
        list.setSelection(list.getCount() - 1);
        AppRun.idle(100);
    }

    /** Each row as shown: rank, name and score. */
    private List<String> rows() {
        ListView list = dialog.findViewById(R.id.id_leaderboard_listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items of other types have no rank row and are left out, so the count equals the
            // players shown.
            if (!(adapter.getItem(i) instanceof PlayerScoreInfo)) continue;
            View row = adapter.getView(i, null, list);
            // The three texts are joined by single spaces. The rank text itself holds two spaces,
            // as in "Rank  1".
            rows.add(text(row.findViewById(R.id.id_player_rank)) + " " + text(row.findViewById(R.id.id_player_name))
                    + " " + text(row.findViewById(R.id.id_player_score)));
        }
        return rows;
    }

    private static String text(View view) {
        // Throws ClassCastException if the id does not point at a TextView.
        return ((TextView) view).getText().toString();
    }
}
