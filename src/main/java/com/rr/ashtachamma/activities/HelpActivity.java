/*
 * Help screen for Ashta Chemma that inflates the help layout, starts a looping scale animation on
 * each highlighted board indicator and turns the privacy policy text into a tappable link.
 */
package com.rr.ashtachamma.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.board.GameUtils;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.help_layout);
        // The same animateScaleLoop arguments apply to all seven indicators.
        GameUtils.animateScaleLoop(findViewById(R.id.help_right_safe_indicator), 2000, 0.5f, 0.5f);
        GameUtils.animateScaleLoop(findViewById(R.id.help_left_safe_indicator), 2000, 0.5f, 0.5f);
        GameUtils.animateScaleLoop(findViewById(R.id.help_top_safe_indicator), 2000, 0.5f, 0.5f);
        GameUtils.animateScaleLoop(findViewById(R.id.help_bottom_safe_indicator), 2000, 0.5f, 0.5f);
        GameUtils.animateScaleLoop(findViewById(R.id.help_top_home_indicator), 2000, 0.5f, 0.5f);
        GameUtils.animateScaleLoop(findViewById(R.id.help_bottom_home_indicator), 2000, 0.5f, 0.5f);
        GameUtils.animateScaleLoop(findViewById(R.id.help_win_indicator), 2000, 0.5f, 0.5f);

        TextView textView = findViewById(R.id.id_privacy_policy);
        textView.setClickable(true);
        // The Html.fromHtml overload with a flag exists only from API 24 (N); older versions use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml("<a href='https://app-site.example/website/post/privacy-policy'>Privacy Policy</a>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml("<a href='https://app-site.example/website/post/privacy-policy'>Privacy Policy</a>"));
        }
        // LinkMovementMethod makes the anchor respond to taps; without it the link text shows but
        // does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
