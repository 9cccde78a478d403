/*
 * Home screen activity that hosts every game screen as a fragment and ties together preferences,
 * sign-in, leaderboard sync, online matchmaking, background music and interstitial ads. onCreate
 * sets up remote config and the views, and a one-shot global-layout listener then runs
 * initHomeState. initHomeState signs the user in (interactively on first launch, silently later),
 * loads an ad, restores the saved game choice and opens game selection. Scores live in the
 * GAME_DATA preferences under the selected game's score key, and saveScore pushes them to the
 * Realtime Database leaderboard. The fragment field holds the current GameEventListener, which
 * receives back presses and matchmaker events; while the activity is paused, clearFragmentStack
 * queues removals in pendingFragments for onPostResume.
 */
package com.rr.ashtachamma.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.board.RemoteConfigDefaults;
import com.rr.ashtachamma.game.GameSelectionFragment;
import com.rr.ashtachamma.game.WaitingRoomFragment;
import com.rr.ashtachamma.leaderboard.LeaderboardDialog;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.model.GameType;
import com.rr.ashtachamma.model2.GameMode;
import com.rr.ashtachamma.room.logic.RoomMatchmaker;
import com.rr.ashtachamma.room.model.GameRoom;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

public class GameActivity extends FragmentActivity {

    /**
     * Fragments found by clearFragmentStack while the activity was paused; onPostResume drains
     * this queue and removes them once the activity is running again.
     */
    private Queue<Fragment> pendingFragments = new ArrayDeque<>();

    /**
     * Default until initHomeState restores the saved choice through selectGame; it wraps the
     * model2 kind with the title, icon, score key, help activity and fragment factory used below.
     */
    private GameType selectedGame = GameType.forKind(com.rr.ashtachamma.model2.GameType.ASHTA_CHEMMA);
    /**
     * Self-reference for lambdas and inner classes, where this would not be the activity.
     */
    private GameActivity activity = this;
    private View rootView, playOnlineButton;
    private ImageView gameMapImage;
    private TextView scoreText, gameTitleText, userNameText;
    private Drawable opponentDrawable;
    /**
     * opponentUid and selfUid are set by startMultiPlayer; userName is set by loadSignedInUser or
     * loadGuestUser and passed to the waiting room.
     */
    public String opponentUid, selfUid, userName;
    private String opponentName;
    private SharedPreferences gamePrefs;
    /**
     * Room set through setOnlineRoom; sendMoveOnline addresses messages by its id and resetToHome
     * leaves it.
     */
    public GameRoom onlineRoom = null;
    /**
     * Current screen if it implements GameEventListener; null means the home screen is showing,
     * which is how onBackPressed chooses between exiting and delegating.
     */
    public GameEventListener fragment;
    /**
     * True between onResume and onPause; clearFragmentStack uses it to choose between removing
     * fragments now and queueing them.
     */
    private boolean resumed;
    /**
     * Null until the first Play Online tap creates it, so showFragment and resetToHome check for
     * null before using it.
     */
    private RoomMatchmaker onlineGameManager;
    private WaitingRoomFragment onlineGameFragment;
    private MediaPlayer bgMusicPlayer;
    private ImageView profileImage;
    private InterstitialAd interstitialAd;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfigClient;
    /**
     * Time of the last back press on the home screen, used for the 2000 ms double-press exit
     * window.
     */
    private long lastBackPressTime;

    /**
     * Remote config is requested before the views are wired; the rest of the home setup waits for
     * the first layout pass registered in initViews.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        initRemoteConfig();
        initViews();
    }

    /**
     * Sets a 21600 s (6 hour) minimum fetch interval and local defaults, then fetches and
     * activates in the background; values from RemoteConfigDefaults apply until a fetched config
     * is activated. The completion callback only passes a status string to GameUtils.doNothing.
     */
    private void initRemoteConfig() {
        remoteConfigClient = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(21600L).build();
        remoteConfigClient.setConfigSettingsAsync(settings);
        remoteConfigClient.setDefaultsAsync(RemoteConfigDefaults.getDefaults());
        remoteConfigClient.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                GameUtils.doNothing(" remote config Successful ");
            } else {
                GameUtils.doNothing(" remote config UnSuccessful ");
            }
        });
    }

    /**
     * Help exists only for Ashta Chemma; any other selected game shows the f1 toast instead of
     * opening its help activity.
     */
    private void startSelectedGameActivity() {
        if (selectedGame.getKind() != com.rr.ashtachamma.model2.GameType.ASHTA_CHEMMA)
            Toast.makeText(activity, R.string.f1, Toast.LENGTH_LONG).show();
        else
            startActivity(new Intent(this, selectedGame.getHelpActivity()));
    }

    /**
     * Passes the flipped VOLUME_STATE value (default on) together with the preferences to
     * GameUtils.setVolumeIcon; isVolumeOn later reads the same key.
     */
    private void onVolumeClick(View view) {
        GameUtils.setVolumeIcon(activity, gamePrefs, (ImageView) view, !gamePrefs.getBoolean("VOLUME_STATE", true));
    }

    /**
     * The flipped BG_VOLUME_STATE value goes with the preferences to GameUtils.setMusicIcon.
     * resumeBgMusic then re-reads that key, so music starts only if the preference now reads true.
     */
    private void onBgVolumeClick(View view) {
        boolean enable = !gamePrefs.getBoolean("BG_VOLUME_STATE", true);
        GameUtils.setMusicIcon(activity, gamePrefs, (ImageView) view, enable);
        if (enable) resumeBgMusic();
        else pauseBgMusic();
    }

    /**
     * Runs once, after the first layout. On first launch it clears the flag and opens the
     * interactive sign-in screen; later launches try silent sign-in. It then loads an ad, restores
     * the saved game (its code defaults to Ashta Chemma) and adds the game selection fragment.
     */
    private void initHomeState() {
        boolean isFirstTime = gamePrefs.getBoolean("IS_APP_OPENING_FIRST_TIME", true);
        if (isFirstTime) {
            gamePrefs.edit().putBoolean("IS_APP_OPENING_FIRST_TIME", false).apply();
            startSignIn();
        } else {
            ensureSignedIn();
        }
        loadInterstitialAd();
        selectGame(com.rr.ashtachamma.model2.GameType.fromCode(gamePrefs.getInt("SELECTED_GAME", com.rr.ashtachamma.model2.GameType.ASHTA_CHEMMA.getCode())));
        openGameSelection();
    }

    /**
     * Persists the choice as its integer code, swaps the title and map image, and refreshes the
     * shown score. It then calls saveScore, which syncs the newly selected game's score to the
     * leaderboard when the user is signed in.
     */
    public void selectGame(com.rr.ashtachamma.model2.GameType gameType) {
        gamePrefs.edit().putInt("SELECTED_GAME", gameType.getCode()).apply();
        selectedGame = GameType.forKind(gameType);
        gameTitleText.setText(selectedGame.getTitleRes());
        gameMapImage.setBackgroundResource(selectedGame.getIconRes());
        // Snakes and Ladders and Ludo get no Play Online button; INVISIBLE rather than GONE keeps
        // its space in the layout.
        playOnlineButton.setVisibility(selectedGame.getKind() == com.rr.ashtachamma.model2.GameType.SNAKES_AND_LADDERS || selectedGame.getKind() == com.rr.ashtachamma.model2.GameType.LUDO ? View.INVISIBLE : View.VISIBLE);
        updateScoreText();
        saveScore();
    }

    /**
     * Wires the home screen views. gamePrefs is assigned before any listener or icon call that
     * reads it, and scoreText before updateScoreText. selectedGame still holds its field default
     * here, so the first score shown is Ashta Chemma's until selectGame runs.
     */
    private void initViews() {
        rootView = findViewById(R.id.id_game_layout_root_view);
        GameUtils.setImmersiveMode(rootView);

        // The listener removes itself on its first call, so initHomeState runs only once and only
        // after the views have been measured.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initHomeState();
            }
        });

        // GAME_DATA holds both volume flags, the first-launch flag, the selected game code and the
        // per-game scores.
        gamePrefs = getSharedPreferences("GAME_DATA", Context.MODE_PRIVATE);
        profileImage = findViewById(R.id.id_userProfile);
        userNameText = findViewById(R.id.id_userName);

        findViewById(R.id.id_single_player).setOnClickListener(view -> onSinglePlayerClick(view));
        findViewById(R.id.id_local_multi_player).setOnClickListener(view -> onLocalMultiPlayerClick(view));
        playOnlineButton = findViewById(R.id.id_play_online);
        GameUtils.animateScaleLoop(playOnlineButton, 1200, 0.92f, 0.92f);
        playOnlineButton.setOnClickListener(this::onPlayOnlineClick);
        findViewById(R.id.id_help_img).setOnClickListener(view -> onHelpClick(view));

        ImageView gameSelectionImage = findViewById(R.id.id_game_selection_button);
        gameSelectionImage.setOnClickListener(view -> onGameSelectionClick(view));
        GameUtils.animateScaleLoop(gameSelectionImage, 1200, 0.9f, 0.9f);

        findViewById(R.id.id_share_img).setOnClickListener(view -> onShareClick(view));
        findViewById(R.id.id_rating_img).setOnClickListener(view -> onRateClick(view));
        findViewById(R.id.id_leaderboard_img).setOnClickListener(view -> onLeaderboardClick(view));

        ImageView volumeButton = findViewById(R.id.id_home_ui_volume_img);
        volumeButton.setOnClickListener(view -> onVolumeClick(view));
        GameUtils.setVolumeIcon(activity, gamePrefs, volumeButton, gamePrefs.getBoolean("VOLUME_STATE", true));

        ImageView bgVolumeButton = findViewById(R.id.id_home_ui_bg_volume_img);
        bgVolumeButton.setOnClickListener(view -> onBgVolumeClick(view));
        GameUtils.setMusicIcon(activity, gamePrefs, bgVolumeButton, gamePrefs.getBoolean("BG_VOLUME_STATE", true));

        scoreText = findViewById(R.id.id_gameScore);
        updateScoreText();
        gameMapImage = findViewById(R.id.id_home_ui_game_map);
        gameTitleText = findViewById(R.id.id_game_title);
        GameUtils.animateScaleLoop(gameTitleText, 1200, 0.92f, 0.92f);

        // MediaPlayer.create returns an already prepared player, so resumeBgMusic can call start
        // directly; it loops at half volume on both channels and onDestroy releases it.
        bgMusicPlayer = MediaPlayer.create(activity, R.raw.bg_sound);
        bgMusicPlayer.setLooping(true);
        bgMusicPlayer.setVolume(0.5f, 0.5f);
    }

    private void onSinglePlayerClick(View view) {
        startSinglePlayerFragment();
    }

    private void onLocalMultiPlayerClick(View view) {
        startLocalMultiPlayerFragment();
    }

    private void onHelpClick(View view) {
        startSelectedGameActivity();
    }

    private void onGameSelectionClick(View view) {
        openGameSelection();
    }

    private void onShareClick(View view) {
        shareApp();
    }

    private void onRateClick(View view) {
        rateApp();
    }

    private void onLeaderboardClick(View view) {
        showLeaderboard();
    }

    /**
     * Starts only when background music is enabled and not already playing; onResume and
     * onBgVolumeClick call it here.
     */
    public void resumeBgMusic() {
        if (gamePrefs.getBoolean("BG_VOLUME_STATE", true) && !bgMusicPlayer.isPlaying())
            bgMusicPlayer.start();
    }

    /**
     * Called from onPause, so music stops whenever the activity leaves the foreground.
     */
    public void pauseBgMusic() {
        if (bgMusicPlayer != null && bgMusicPlayer.isPlaying()) bgMusicPlayer.pause();
    }

    /**
     * Reapplies the immersive mode set in initViews each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) GameUtils.setImmersiveMode(rootView);
    }

    /**
     * Shows the selected game's stored score, or 0 when none is stored yet.
     */
    private void updateScoreText() {
        scoreText.setText(String.valueOf(gamePrefs.getLong(selectedGame.getScoreKey(), 0)));
    }

    /**
     * Same value as the score display, boxed for callers; 0 when no score is saved.
     */
    public Long getScore() {
        return gamePrefs.getLong(selectedGame.getScoreKey(), 0);
    }

    public GameType getSelectedGame() {
        return selectedGame;
    }

    /**
     * Checks run in this order: the ashta_is_leaderboard_enabled remote flag, then network, then
     * sign-in. A disabled flag shows the f2 toast, and a missing sign-in opens the sign-in screen,
     * whose result returns through onActivityResult rather than here. Only a signed-in user with
     * network gets the LeaderboardDialog for the selected game's score key.
     */
    private void showLeaderboard() {
        if (!remoteConfigClient.getBoolean("ashta_is_leaderboard_enabled")) {
            Toast.makeText(activity, R.string.f2, Toast.LENGTH_LONG).show();
            return;
        }

        if (!GameUtils.isNetworkAvailable(getApplicationContext())) {
            GameUtils.showMessageDialog(activity, getString(R.string.network_error), getString(R.string.network_error_msg),
                    GameActivity::noOpLeaderboardRetry);
        } else if (!isSignedIn()) {
            startSignIn();
        } else {
            new LeaderboardDialog(this, selectedGame.getScoreKey()).buildDialog();
        }
    }

    /**
     * Tries the store app's market URI first. If no activity handles it, startActivity throws
     * ActivityNotFoundException and the same intent is retried with the store's web page.
     */
    private void rateApp() {
        final String appPackageName = getString(R.string.package_name);
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);

        try {
            rateIntent.setData(Uri.parse("market://details?id=" + appPackageName));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) {
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(rateIntent);
        }
    }

    /**
     * Sends a plain-text share with the app name and its store web page; Android lets the user
     * pick the receiving app.
     */
    private void shareApp() {
        final String appName = getString(R.string.app_name_ashta_chemma_raw);
        final String appPackageName = getString(R.string.package_name);
        String text = appName + " is a nice Strategy Game : https://play.google.com/store/apps/details?id=" + appPackageName;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Each call adds a fresh GameSelectionFragment; nothing already shown is removed here.
     */
    private void openGameSelection() {
        showFragment(GameSelectionFragment.newInstance());
    }

    /**
     * The score is synced first; name, avatar and userName all come from user.getDisplayName().
     */
    private void loadSignedInUser() {
        saveScore();

        // Callers reach this only after sign-in has succeeded, so a current user is expected here.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        userName = user.getDisplayName();
        // Built here or in loadGuestUser, then handed to every game fragment and the waiting room
        // as the local player's avatar.
        profileDrawable = GameUtils.createAvatarDrawable(userName, true);
        profileImage.setImageDrawable(profileDrawable);
        userNameText.setText(userName);
    }

    /**
     * Empty callbacks passed to GameUtils.showMessageDialog, one per call site, so the dialog's
     * callback runs nothing.
     */
    private static void noOpOnlineRetry() {
        // No-op.
    }

    private static void noOpServerRetry() {
        // No-op.
    }

    private static void noOpSignInRetry() {
        // No-op.
    }

    private static void noOpNetworkRetry() {
        // No-op.
    }

    private static void noOpLeaderboardRetry() {
        // No-op.
    }

    /**
     * Fallback after a failed or cancelled sign-in: shows the localized guest name and an avatar
     * built from it. Leaderboard sync stays off because isSignedIn is false.
     */
    private void loadGuestUser() {
        userNameText.setText(getString(R.string.guest));
        userName = getString(R.string.guest);
        profileDrawable = GameUtils.createAvatarDrawable(userName, true);
        profileImage.setImageDrawable(profileDrawable);
    }

    /**
     * Always refreshes the local score display. When signed in, it also writes the name and
     * timestamp, reads the remote score once and keeps the larger of the local and remote scores
     * in both places. Example: local 40 and remote 55 both become 55; local 70 and remote 55 both
     * become 70; with no remote value, the remote is set to the local one.
     */
    private void saveScore() {
        // Captured before the asynchronous read, so the comparison uses the score as it was when
        // saveScore was called.
        final long savedScore = gamePrefs.getLong(selectedGame.getScoreKey(), 0);
        updateScoreText();

        if (!isSignedIn()) return;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // The leaderboard entry is keyed by user.getUid(). Name and timestamp are rewritten on every
        // sync.
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("leaderboard/" + user.getUid());

        userRef.child("PLAYER_NAME").setValue(user.getDisplayName());
        userRef.child("TIME_STAMP").setValue(Long.valueOf(System.currentTimeMillis()));

        final DatabaseReference scoreRef = userRef.child(selectedGame.getScoreKey());

        scoreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot dataSnapshot) {
                // getValue returns null when the node does not exist yet, as on the first sync for
                // this game.
                Long currentScore = dataSnapshot.getValue(Long.class);
                long updatedHighScore;
                if (currentScore == null) {
                    updatedHighScore = savedScore;
                    scoreRef.setValue(Long.valueOf(updatedHighScore));
                } else {
                    updatedHighScore = savedScore > currentScore ? savedScore : currentScore;
                    scoreRef.setValue(Long.valueOf(updatedHighScore));
                }
                // Stored under the key of the game that saveScore was called for, even if another
                // game was selected since.
                gamePrefs.edit().putLong(scoreRef.getKey(), updatedHighScore).apply();
                updateScoreText();
            }

            // Read failures are ignored: no remote write happens and the local score stays as it
            // is.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Sign-in state comes only from FirebaseAuth's current user; no local flag is kept.
     */
    private boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Opens the FirebaseUI sign-in screen with Google as the only provider; the result arrives in
     * onActivityResult under request code 9001.
     */
    private void startSignIn() {
        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers =
                Arrays.asList(new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().build());
        startActivityForResult(com.firebase.ui.auth.AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(), 9001);
    }

    /**
     * Starts a game against the computer, with the computer icon and the com label as the
     * opponent. The stack is cleared first so the new game replaces whatever was shown.
     */
    private void startSinglePlayerFragment() {
        Fragment singlePlayerFragment = selectedGame.createFragment(
                GameMode.SINGLE_PLAYER,
                getDrawable(R.drawable.ic_computer),
                profileDrawable,
                getString(R.string.com));
        clearFragmentStack();
        showFragment(singlePlayerFragment);
    }

    /**
     * Same as single player but for two people on one device, with the generic user icon and the
     * opponent label.
     */
    public void startLocalMultiPlayerFragment() {
        Fragment multiPlayerFragment = selectedGame.createFragment(
                GameMode.LOCAL_MULTI_PLAYER,
                getDrawable(R.drawable.ic_user),
                profileDrawable,
                getString(R.string.opponent_player));
        clearFragmentStack();
        showFragment(multiPlayerFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only startSignIn uses request code 9001.
        if (requestCode == 9001) {
            handleSignInResult(resultCode, data);
        }
    }

    /**
     * Any result other than RESULT_OK shows an error dialog, a network one if connectivity is down
     * and a generic sign-in one otherwise, and then falls back to the guest profile.
     */
    private void handleSignInResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadSignedInUser();
        } else {
            if (!GameUtils.isNetworkAvailable(this)) {
                GameUtils.showMessageDialog(this, getString(R.string.network_error), getString(R.string.network_error_msg),
                        GameActivity::noOpNetworkRetry);
            } else {
                GameUtils.showMessageDialog(this, "", getString(R.string.sign_in_other_error),
                        GameActivity::noOpSignInRetry);
            }
            loadGuestUser();
        }
    }

    /**
     * Without network the move is not sent: a disconnect dialog appears, and resetToHome clears
     * the game and leaves the room.
     */
    public void sendMoveOnline(GameMessage gameMessage) {
        if (!GameUtils.isNetworkAvailable(this)) {
            GameUtils.showMessageDialog(activity, getString(R.string.server_disconnected), getString(R.string.server_disconnected_msg),
                    GameActivity::noOpServerRetry);
            resetToHome();
            return;
        }
        // Requires onlineGameManager and onlineRoom, both set during online play.
        onlineGameManager.sendData(onlineRoom.getRoomId(), gameMessage);
    }

    /**
     * While resumed, each fragment is removed at once. While paused, fragments are queued for
     * onPostResume, because a plain commit after the state is saved throws IllegalStateException.
     * The fragment field is cleared in both cases, so back presses then act as on the home screen.
     */
    public void clearFragmentStack() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (resumed && fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } else if (!resumed && fragment != null) {
                pendingFragments.add(fragment);
            }
        }
        clearCurrentFragment();
    }

    private void clearCurrentFragment() {
        fragment = null;
    }

    /**
     * Adds rather than replaces, so earlier fragments stay in the container until
     * clearFragmentStack. A fragment that implements GameEventListener becomes the current
     * fragment and, if a matchmaker exists, its listener. commitAllowingStateLoss allows this
     * while paused, at the cost of losing the transaction if state is restored.
     */
    private void showFragment(Fragment newFragment) {
        if (newFragment instanceof GameEventListener) {
            fragment = (GameEventListener) newFragment;
            if (onlineGameManager != null) {
                onlineGameManager.setListener(fragment);
            }
        }

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.id_fragment_view_group_container, newFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Set when Play Online starts and cleared by resetToHome, so the screen stays on only around
     * online play.
     */
    private void keepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Read later by sendMoveOnline and resetToHome.
     */
    public void setOnlineRoom(GameRoom room) {
        onlineRoom = room;
    }

    /**
     * Stores the opponent details, then opens the selected game in REAL_MULTI_PLAYER mode for a
     * matched human or in DUMMY_MULTI_PLAYER mode otherwise. The dummy path uses resetToHome
     * instead of clearFragmentStack, which also clears the screen-on flag and leaves the room
     * through the matchmaker before the game is shown.
     */
    public void startMultiPlayer(boolean isRealOpponent, Drawable opDrawable, String opName, String opUid, String selfUid) {
        this.opponentUid = opUid;
        this.opponentDrawable = opDrawable;
        this.opponentName = opName;
        this.selfUid = selfUid;

        if (isRealOpponent) {
            Fragment multiPlayerFragment = selectedGame.createFragment(
                    GameMode.REAL_MULTI_PLAYER,
                    opponentDrawable,
                    profileDrawable,
                    opponentName);
            clearFragmentStack();
            showFragment(multiPlayerFragment);
        } else {
            Fragment multiPlayerFragment = selectedGame.createFragment(
                    GameMode.DUMMY_MULTI_PLAYER,
                    opponentDrawable,
                    profileDrawable,
                    opponentName);
            resetToHome();
            showFragment(multiPlayerFragment);
        }
    }

    public void resetToHome() {
        keepScreenOn(false);
        clearFragmentStack();
        if (onlineGameManager != null) onlineGameManager.leaveRoom(onlineRoom);
    }

    /**
     * On the home screen (fragment null), a second press within 2000 ms exits. For example,
     * presses at t=0 and t=1500 exit, while presses at t=0 and t=2500 only show the warning each
     * time. The timestamp updates on every home-screen press. During a game the press goes to the
     * fragment instead.
     */
    @Override
    public void onBackPressed() {
        if (fragment == null) {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                // Ends the whole process, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1); // Force exit
            } else {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.app_exit_warning), Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = System.currentTimeMillis();
        } else {
            fragment.onBackPressed();
        }
    }

    /**
     * Uses the same gating as the leaderboard, with the ashta_is_online_game_enabled flag. When
     * allowed, it keeps the screen on and creates a new RoomMatchmaker for the selected kind with
     * the current fragment as listener. It then shows the waiting room with the player's avatar
     * and name, and showFragment re-points the matchmaker's listener if the waiting room is a
     * GameEventListener.
     */
    public void onPlayOnlineClick(View view) {
        if (!remoteConfigClient.getBoolean("ashta_is_online_game_enabled")) {
            Toast.makeText(activity, R.string.f2, Toast.LENGTH_LONG).show();
            return;
        }

        if (!GameUtils.isNetworkAvailable(getApplicationContext())) {
            GameUtils.showMessageDialog(activity, getString(R.string.network_error), getString(R.string.network_error_msg),
                    GameActivity::noOpOnlineRetry);
        } else if (!isSignedIn()) {
            startSignIn();
        } else {
            keepScreenOn(true);
            onlineGameManager = new RoomMatchmaker(fragment, selectedGame.getKind());
            onlineGameFragment = WaitingRoomFragment.newInstance(
                    profileDrawable, userName, onlineGameManager);
            showFragment(onlineGameFragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set false here so that later clearFragmentStack calls queue removals instead of
        // committing them.
        resumed = false;
        pauseBgMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgMusicPlayer != null) bgMusicPlayer.release();
    }

    @Override
    protected void onResume() {
        // resumed is set first so removals commit directly again. Each resume refreshes the score,
        // restarts music if enabled and re-runs ensureSignedIn, which for a signed-in user also
        // runs saveScore.
        super.onResume();
        resumed = true;
        updateScoreText();
        resumeBgMusic();
        ensureSignedIn();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Drains the removals queued while paused; commitAllowingStateLoss does not throw even if
        // state is saved again before this runs.
        while (!pendingFragments.isEmpty()) {
            final Fragment fragment = pendingFragments.remove();
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public boolean isVolumeOn() {
        return gamePrefs.getBoolean("VOLUME_STATE", true);
    }

    /**
     * Adds value, which may be negative, to the selected game's stored score, e.g. 120 + 15 = 135,
     * then syncs it through saveScore.
     */
    public void addScore(int value) {
        long newScore = gamePrefs.getLong(selectedGame.getScoreKey(), 0);
        newScore += value;
        gamePrefs.edit().putLong(selectedGame.getScoreKey(), newScore).apply();
        updateScoreText();

        saveScore();
    }

    /**
     * Creates the ad for the configured unit id. The only listener callback with code reloads the
     * ad after the user dismisses one, so a new ad is requested for the next showInterstitialAd.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_add_unit_id));

        // set the listener
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        // Initiate the request to load the ad
        interstitialAd.loadAd();
    }

    /**
     * Shows the ad if one is loaded; otherwise it requests one and shows nothing this time. The
     * null check covers calls before initHomeState has run.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null) {
            return;
        }

        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * Requests an ad only when none is loaded, so an ad already loaded is not replaced.
     */
    public void preloadInterstitial() {
        if (interstitialAd == null) return;
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * A signed-in user is loaded directly. Otherwise FirebaseUI tries a silent Google sign-in with
     * no UI, and handleAuthTask picks the signed-in or guest profile. Runs on every resume and,
     * after the first launch, from initHomeState.
     */
    private void ensureSignedIn() {
        if (isSignedIn()) {
            loadSignedInUser();
            return;
        }
        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers =
                Arrays.asList(new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().build());
        com.firebase.ui.auth.AuthUI.getInstance().silentSignIn(this, providers)
                .addOnCompleteListener(this, task -> handleAuthTask(task));
    }

    private void handleAuthTask(Task task) {
        if (task.isSuccessful()) {
            loadSignedInUser();
        } else {
            loadGuestUser();
        }
    }

    /**
     * Local player's avatar, set by loadSignedInUser or loadGuestUser and passed to every fragment
     * created here; null until one of them has run.
     */
    public Drawable profileDrawable;
}
