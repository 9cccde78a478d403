/*
 * Drives the home screen through AppRun the way a user would: a launch through the splash screen,
 * taps on views and sign-in on the sign-in screen. Each test then checks what the screen shows,
 * what lands in the GAME_DATA preferences and what the database holds under leaderboard. Most
 * tests begin with AppRun.launch, which resets the database instance, so scores written in one
 * test do not reach the next. The instance helpers all read through the home field, so a test sets
 * it before using them and replaces it after a relaunch. Private fields of the activity and of
 * library classes are reached by reflection.
 */
package com.rr.ashtachamma.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.AshtaChemmaApplication;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.board.RemoteConfigDefaults;
import com.rr.ashtachamma.game.GameSelectionFragment;
import com.rr.ashtachamma.game.WaitingRoomFragment;
import com.rr.ashtachamma.model2.GameType;
import com.rr.ashtachamma.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Replaced on each relaunch, so the helpers always look at the newest activity.
     */
    private GameActivity home;

    @Test
    public void splashOpensHomeWithSelectionPager() {
        AppHost.prepare();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.id_splashScreenRootLayout));
        // At 1900 ms nothing may have started yet, and the next 100 ms must start GameActivity,
        // which pins the splash delay between 1.9 and 2 s.
        AppRun.idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppRun.idle(100);
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A fresh launch gives a signed-out home on the default game, with the selection pager
        // already open on Ashta Chemma.
        home = AppRun.launch().get();
        assertEquals("Ashta Chemma", text(R.id.id_game_title));
        assertEquals(R.drawable.game_map_ashta_chemma, shadowOf(home.findViewById(R.id.id_home_ui_game_map).getBackground()).getCreatedFromResId());
        assertEquals("0", text(R.id.id_gameScore));
        assertEquals("Guest", text(R.id.id_userName));
        assertEquals("G", letter(R.id.id_userProfile));
        assertTrue(onlyFragment() instanceof GameSelectionFragment);
        assertEquals("Ashta Chemma", text(R.id.id_game_title_section));
    }

    @Test
    public void applicationStartsTheAdsSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AshtaChemmaApplication);
        // The ads SDK keeps its state in a static flag that outlives a test; clearing it means the
        // check below proves that this onCreate call did the initialising.
        Field initialized = AudienceNetworkAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        app.onCreate();
        assertTrue(AudienceNetworkAds.isInitialized(app));
    }

    @Test
    public void signInShowsNameAndSyncsScoreThenLaterLaunchSignsInSilently() {
        home = AppRun.launch().get();
        // peek leaves the request queued, so AppRun.signIn can still take it; 9001 is the request
        // code for the sign-in screen.
        assertEquals(9001, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        AppRun.signIn(home, "Asha");
        assertEquals("Asha", text(R.id.id_userName));
        assertEquals("A", letter(R.id.id_userProfile));
        assertEquals("Asha", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Signing in writes both the name and the local score to the user's leaderboard node; the
        // database returns whole numbers as Long, hence 0L.
        assertEquals("Asha", AppRun.read("leaderboard/" + uid + "/PLAYER_NAME"));
        assertEquals(0L, AppRun.read("leaderboard/" + uid + "/GAME_SCORE"));

        // Empties the queue of started activities, so the check after the relaunch sees only what
        // the new launch starts.
        started();
        home = AppRun.launch().get();
        // An empty result means no sign-in screen was opened and the stored user was reused.
        assertEquals("", started());
        assertEquals("Asha", text(R.id.id_userName));
    }

    @Test
    public void cancelledSignInContinuesAsGuestWithMessage() {
        home = AppRun.launch().get();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        // Backing out leaves the screen with its cancel result and no data intent, which null
        // models in the call below.
        screen.onBackPressed();
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        AppRun.idle(100);
        assertEquals("Guest", text(R.id.id_userName));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(home.getString(R.string.sign_in_other_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With no active network, the same cancelled result shows the network error dialog instead
        // of the generic sign-in error.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        AppRun.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.network_error), shadowOf(dialog).getTitle());
        assertEquals(home.getString(R.string.network_error_msg), shadowOf(dialog).getMessage());
    }

    @Test
    public void selectionPagerPlaysTheChosenGameAndKeepsIt() {
        home = AppRun.launch().get();
        // Stored before the game is chosen, so the score shown after Play must come from this
        // per-game key.
        prefs().edit().putLong("SNAKES_AND_LADDERS_GAME_SCORE_KEY", 7).apply();
        ViewPager pager = home.findViewById(R.id.id_game_selection_view_pager);
        String[] titles = {"Ashta Chemma", "Ludo", "Snakes and Ladders", "Tic Tac Toe"};
        assertEquals(4, pager.getAdapter().getCount());
        // Visiting pages out of order shows that the title follows the current page; the loop ends
        // on page 2, Snakes and Ladders.
        for (int page : new int[]{1, 3, 0, 2}) {
            pager.setCurrentItem(page);
            assertEquals(titles[page], text(R.id.id_game_title_section));
        }
        AppRun.tap(home, R.id.id_play_button);
        assertEquals("Snakes and Ladders", text(R.id.id_game_title));
        assertEquals(R.drawable.ic_snakes_and_ladders_icon, shadowOf(home.findViewById(R.id.id_home_ui_game_map).getBackground()).getCreatedFromResId());
        assertEquals("7", text(R.id.id_gameScore));
        // Play Online is hidden for Snakes and Ladders, but shown for Tic Tac Toe further down.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.id_play_online).getVisibility());
        // The choice is saved as the game type's code, which the relaunch below reads back.
        assertEquals(GameType.SNAKES_AND_LADDERS.getCode(), prefs().getInt("SELECTED_GAME", -1));
        // Pressing Play also closes the pager.
        assertNull(onlyFragment());

        home = AppRun.launch().get();
        assertEquals("Snakes and Ladders", text(R.id.id_game_title));
        // The close button dismisses the pager that opened at launch, and the selection button
        // then reopens it for a second pick.
        AppRun.tap(home, R.id.id_select_game_ui_close);
        assertNull(onlyFragment());
        AppRun.tap(home, R.id.id_game_selection_button);
        ((ViewPager) home.findViewById(R.id.id_game_selection_view_pager)).setCurrentItem(3);
        AppRun.tap(home, R.id.id_play_button);
        assertEquals("Tic Tac Toe", text(R.id.id_game_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_play_online).getVisibility());
    }

    @Test
    public void helpOpensRulesForAshtaChemmaElseAToast() {
        home = AppRun.launch().get();
        // Empties the queue of launch-time starts, so the later empty check covers only the second
        // help tap.
        started();
        AppRun.tap(home, R.id.id_help_img);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Builds the started activity from its intent to check its content.
        HelpActivity rules = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("Privacy Policy", ((TextView) rules.findViewById(R.id.id_privacy_policy)).getText().toString());

        ((ViewPager) home.findViewById(R.id.id_game_selection_view_pager)).setCurrentItem(1);
        // After a switch to Ludo, help starts nothing and shows a toast instead.
        AppRun.tap(home, R.id.id_play_button);
        AppRun.tap(home, R.id.id_help_img);
        assertEquals("", started());
        assertEquals(home.getString(R.string.f1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundButtonsFlipIconsPreferencesAndMusic() throws Exception {
        home = AppRun.launch().get();
        // The activity's own background player, read by reflection, is already playing right after
        // launch.
        Field field = GameActivity.class.getDeclaredField("bgMusicPlayer");
        field.setAccessible(true);
        MediaPlayer music = (MediaPlayer) field.get(home);
        assertTrue(music.isPlaying());

        // The effect-sound toggle changes the icon, the stored VOLUME_STATE and the activity's
        // flag.
        AppRun.tap(home, R.id.id_home_ui_volume_img);
        assertEquals(R.drawable.ic_volume_off, icon(R.id.id_home_ui_volume_img));
        assertFalse(prefs().getBoolean("VOLUME_STATE", true));
        assertFalse(home.isVolumeOn());

        // The test holds a single player reference, so the music toggle must stop and restart that
        // same player.
        AppRun.tap(home, R.id.id_home_ui_bg_volume_img);
        assertEquals(R.drawable.ic_music_player_off, icon(R.id.id_home_ui_bg_volume_img));
        assertFalse(prefs().getBoolean("BG_VOLUME_STATE", true));
        assertFalse(music.isPlaying());
        AppRun.tap(home, R.id.id_home_ui_bg_volume_img);
        assertEquals(R.drawable.ic_music_player_on, icon(R.id.id_home_ui_bg_volume_img));
        assertTrue(music.isPlaying());
    }

    @Test
    public void shareSendsTheStoreLink() {
        home = AppRun.launch().get();
        AppRun.tap(home, R.id.id_share_img);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Ashta Chemma is a nice Strategy Game : https://play.google.com/store/apps/details?id=com.rr.ashtachamma",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketElseTheWebStore() {
        home = AppRun.launch().get();
        // Activities are not checked yet, so the first tap starts the market intent without
        // needing anything to resolve it.
        AppRun.tap(home, R.id.id_rating_img);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.rr.ashtachamma", rate.getDataString());

        // No market app: only a browser answers.
        shadowOf(home.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that nothing resolves throws, so the
        // market intent now fails and only this web intent, given a browser, can start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rr.ashtachamma"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppRun.tap(home, R.id.id_rating_img);
        assertEquals(web.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void winPointsShowOnHomeAndReachTheLeaderboard() {
        home = AppRun.launch().get();
        AppRun.signIn(home, "Ravi");
        // For a signed-in user, addScore updates both the shown total and the leaderboard value.
        home.addScore(10);
        AppRun.idle(100);
        assertEquals("10", text(R.id.id_gameScore));
        String score = "leaderboard/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/GAME_SCORE";
        assertEquals(10L, AppRun.read(score));
        // Another game is picked before the next sync answers: the higher remote score still
        // comes back to this game's own score.
        FirebaseDatabase.getInstance().getReference(score).setValue(300L);
        ((ViewPager) home.findViewById(R.id.id_game_selection_view_pager)).setCurrentItem(3);
        // Gives the pager time to settle on page 3 before the score is added and Play is tapped.
        AppRun.idle(500);
        home.addScore(5);
        AppRun.tap(home, R.id.id_play_button);
        // The shared GAME_SCORE takes the remote 300, while the newly chosen game's own key stays
        // at 0.
        assertEquals(300L, prefs().getLong("GAME_SCORE", 0));
        assertEquals(0L, prefs().getLong("TIC_TAC_TOE_GAME_SCORE_KEY", 0));
    }

    @Test
    public void scoreSyncKeepsTheHigherOfLocalAndRemote() {
        ActivityController<GameActivity> controller = AppRun.launch();
        home = controller.get();
        AppRun.signIn(home, "Ravi");
        String score = "leaderboard/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/GAME_SCORE";
        // Remote 90 against local 120: the resume below must push the higher local value up.
        FirebaseDatabase.getInstance().getReference(score).setValue(90L);
        prefs().edit().putLong("GAME_SCORE", 120).apply();
        // Pausing and resuming triggers the sync, and idling lets the database callbacks run.
        controller.pause().resume();
        AppRun.idle(100);
        assertEquals(120L, AppRun.read(score));

        // Now the remote value is higher, so the next resume pulls 300 into the preferences and
        // the score view.
        FirebaseDatabase.getInstance().getReference(score).setValue(300L);
        controller.pause().resume();
        AppRun.idle(100);
        assertEquals(300L, prefs().getLong("GAME_SCORE", 0));
        assertEquals("300", text(R.id.id_gameScore));
    }

    @Test
    public void backClosesPagerThenWarnsThenExitsWithin2s() throws Exception {
        home = AppRun.launch().get();
        // With the pager open, the first back press only closes it.
        home.onBackPressed();
        AppRun.idle(100);
        assertNull(onlyFragment());

        // System.exit would end the test JVM, so this security manager turns exit into an
        // exception that carries the status. checkPermission allows everything else, including
        // putting back the old manager in finally.
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first press on the bare home screen shows the exit warning and records the press
            // time.
            home.onBackPressed();
            Field last = GameActivity.class.getDeclaredField("lastBackPressTime");
            last.setAccessible(true);
            // Moving the recorded time 2.1 s into the past puts the next press outside the 2 s
            // window, so it warns again instead of exiting.
            last.setLong(home, last.getLong(home) - 2100);
            home.onBackPressed();
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(home.getString(R.string.app_exit_warning), ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            // This press comes within 2 s of the last one, so the activity exits with status 1,
            // which the manager turns into the exception.
            home.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(host);
        }
        // finish runs before exit, since the activity is already finishing when the exception
        // arrives.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backInAGameAsksToLeave() {
        home = AppRun.launch().get();
        // Single player starts a game in the home container; back in a game asks for confirmation
        // instead of leaving.
        AppRun.tap(home, R.id.id_single_player);
        assertNotNull(onlyFragment());
        leaveGame();
        assertEquals(home.getString(R.string.leave_game), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(onlyFragment());
        // The activity's own fragment reference is cleared along with the container.
        assertNull(home.fragment);
    }

    @Test
    public void homeGoesToTheBackgroundAndComesBackWithPagerOrGame() {
        ActivityController<GameActivity> controller = AppRun.launch();
        home = controller.get();
        Fragment pager = onlyFragment();
        assertTrue(pager instanceof GameSelectionFragment);
        // A full round trip to the background must keep the same fragment instance.
        controller.pause().stop().restart().start().resume();
        assertSame(pager, onlyFragment());
        assertEquals("Ashta Chemma", text(R.id.id_game_title_section));

        AppRun.tap(home, R.id.id_play_button);
        AppRun.tap(home, R.id.id_single_player);
        Fragment game = onlyFragment();
        controller.pause().stop().restart().start().resume();
        AppRun.idle(100);
        assertSame(game, onlyFragment());
        // The game fragment is resumed again together with the activity.
        assertTrue(game.isResumed());
    }

    @Test
    public void bannersShowInPagerGamesAndWaitingRoom() {
        home = AppRun.launch().get();
        AppRun.signIn(home, "Ravi");
        assertTrue(hasAd(onlyFragment().getView()));
        // For each of the four games: open the pager, choose the game, start single player, check
        // that the game view holds an ad, then leave it.
        for (int page = 0; page < 4; page++) {
            AppRun.tap(home, R.id.id_game_selection_button);
            ((ViewPager) home.findViewById(R.id.id_game_selection_view_pager)).setCurrentItem(page);
            AppRun.tap(home, R.id.id_play_button);
            AppRun.tap(home, R.id.id_single_player);
            assertTrue("page " + page, hasAd(onlyFragment().getView()));
            leaveGame();
        }
        AppRun.tap(home, R.id.id_play_online);
        assertTrue(onlyFragment() instanceof WaitingRoomFragment);
        assertTrue(hasAd(onlyFragment().getView()));
    }

    @Test
    public void playOnlineFlagOffShowsToast() {
        home = AppRun.launch().get();
        AppRun.signIn(home, "Ravi");
        // Closing the pager empties the container, so the null check at the end shows the tap
        // opened nothing.
        AppRun.tap(home, R.id.id_select_game_ui_close);
        // getDefaults builds a new map on each call, so editing this copy leaves the other
        // callers' defaults as they are; only the online flag is turned off.
        Map<String, Object> defaults = RemoteConfigDefaults.getDefaults();
        defaults.put("ashta_is_online_game_enabled", false);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        AppRun.tap(home, R.id.id_play_online);
        assertEquals(home.getString(R.string.f2), ShadowToast.getTextOfLatestToast());
        assertNull(onlyFragment());
    }

    /** Back in a game, then Yes in the leave dialog. */
    private void leaveGame() {
        home.onBackPressed();
        // The positive button is Yes in the leave dialog; idling lets the removal finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
    }

    private SharedPreferences prefs() {
        // GAME_DATA is the preferences file where the activity keeps scores, sound settings and
        // the selected game.
        return home.getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares by the resource id the drawable was created from, since drawables have no value
        // equality.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String letter(int id) {
        try {
            Drawable avatar = ((ImageView) home.findViewById(id)).getDrawable();
            // The avatar drawable keeps its letter in a private field named text, read here by
            // reflection.
            Field text = avatar.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(avatar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment shown in the home container (the Tasks library keeps a headless one besides). */
    private Fragment onlyFragment() {
        Fragment shown = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the home container count.
            if (fragment.getId() != R.id.id_fragment_view_group_container) continue;
            // A second match fails the test, so callers get at most one fragment; null means the
            // container is empty.
            assertNull(shown);
            shown = fragment;
        }
        return shown;
    }

    /** Names the activities started since the last call, the latest first. */
    private String started() {
        StringBuilder names = new StringBuilder();
        // Each pass takes one started intent until none is left. Explicit intents are named by
        // their short class name and implicit ones by their action, and no starts give an empty
        // string.
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; )
            names.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName()).append(' ');
        return names.toString().trim();
    }

    private static boolean hasAd(View view) {
        // Searches the view tree depth first; a null view or a plain non-ad View gives false.
        if (view instanceof AdView) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasAd(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }
}
