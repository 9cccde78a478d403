package com.rr.ashtachamma;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.activities.SplashScreenActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.start.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in its host as the launcher and a user do; shared by the tests. */
public final class AppRun {

    private AppRun() {
    }

    /** Splash, its 2 s, then the GameActivity it opens (on a fresh database). */
    public static ActivityController<GameActivity> launch() {
        AppHost.prepare();
        try {
            // The database lives as long as the process; each test starts a new one.
            Field instance = FirebaseDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The static field is nulled so the next getInstance() call cannot hand back the
            // previous test's database.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test outright instead of letting it run against the old
            // database.
            throw new AssertionError(e);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // The splash starts GameActivity after 2000 ms of main-looper time, so idling any less
        // leaves nothing started.
        idle(2000);
        // Home is built from the intent the splash actually started, so anything the splash puts
        // in it reaches GameActivity.
        ActivityController<GameActivity> home =
                Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle(100);
        return home;
    }

    public static void idle(long millis) {
        // Advances the paused main looper by millis and runs every posted or delayed task that
        // falls due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps a view of the activity and lets what it starts run. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // 100 ms gives the work the click posts a chance to run before the caller asserts.
        idle(100);
    }

    /** Pages the game-selection pager (open since launch) to page and taps its Play. */
    public static void selectGame(GameActivity home, int page) {
        ((ViewPager) home.findViewById(R.id.id_game_selection_view_pager)).setCurrentItem(page);
        // Waits 500 ms so the page change has taken effect before Play is tapped.
        idle(500);
        tap(home, R.id.id_play_button);
    }

    /** Gives GameUtils' dice to the given Random; returns the one it replaced. */
    public static Random swapDice(Random dice) {
        try {
            Field random = GameUtils.class.getDeclaredField("random");
            random.setAccessible(true);
            // This is a static field, so the new Random drives every later roll until the caller
            // puts the returned one back.
            Random replaced = (Random) random.get(null);
            random.set(null, dice);
            return replaced;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as name on the sign-in screen that home opened, and hands its result back. */
    public static void signIn(GameActivity home, String name) {
        // This takes the pending for-result request, so call it once per sign-in screen that home
        // opened.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(android.R.id.edit)).setText(name);
        screen.findViewById(android.R.id.button1).performClick();
        // Delivers the screen's result code and intent to home, as the platform does when the
        // screen returns.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(100);
    }

    /** What the database holds at path, read as the app reads it. */
    public static Object read(String path) {
        // A one-element array lets the anonymous listener write the result. It stays null on
        // cancel.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs on the main looper, so the idle lets it fire. Anything not delivered
        // within 10 ms reads as null.
        idle(10);
        return value[0];
    }
}
