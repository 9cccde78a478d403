package com.rr.ashtachamma.start;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part that a device gives and Robolectric does not: media info for MediaPlayer.create,
 * and the text toast's view (a layout holding one TextView), which the game screens restyle.
 */
@Implements(Toast.class)
public class AppHost extends ShadowToast {

    /** Every sound lasts a day: a looping player that reaches its end makes Robolectric's player spin. */
    public static void prepare() {
        // 86,400,000 ms is 24 h, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The base shadow builds and records the toast; the view is added here because it gives
        // none.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);
        toast.setView(layout);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolves the text first, so both overloads give the same view.
        return makeText(context, context.getString(resId), duration);
    }
}
