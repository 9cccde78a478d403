/*
 * Splash screen shown in immersive mode for 2000 ms. A delayed handler message then opens
 * GameActivity and finishes the splash, so back does not return to it.
 */
package com.rr.ashtachamma.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.board.GameUtils;

@SuppressWarnings("deprecation")
public class SplashScreenActivity extends Activity {

    @SuppressLint("HandlerLeak")
    private final Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startActivity(new Intent(activity, GameActivity.class));
            finish();
        }
    };

    private View rootLayout;
    /**
     * Used inside the handler, where this would refer to the Handler.
     */
    private final SplashScreenActivity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);
        rootLayout = findViewById(R.id.id_splashScreenRootLayout);
        GameUtils.setImmersiveMode(rootLayout);
        delayHandler.sendMessageDelayed(new Message(), 2000);

    }

    @Override
    protected void onDestroy() {
        // A splash left before its 2 s opens nothing.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            GameUtils.setImmersiveMode(rootLayout);
        }
    }


}
