package com.rr.ashtachamma;

import android.widget.TextView;

import com.rr.ashtachamma.activities.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void signInNameShowsOnHome() {
        GameActivity home = AppRun.launch().get();
        AppRun.signIn(home, "Asha");
        assertEquals("Asha", ((TextView) home.findViewById(R.id.id_userName)).getText().toString());
    }
}
