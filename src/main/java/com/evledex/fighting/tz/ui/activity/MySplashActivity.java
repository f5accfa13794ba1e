package com.evledex.fighting.tz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evledex.fighting.tz.MyProxy;
import com.evledex.fighting.tz.R;

public class MySplashActivity extends BaseActivity {

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_splash);

        MyProxy.getInstance().getFcmToken(this);

        // The game screen opens after a 2000 ms delay. onStop then finishes the splash, so
        // pressing back cannot return to it; a splash left before the delay opens nothing.
        mHandler.postDelayed(() -> {
            startActivity(new Intent(MySplashActivity.this, MyGameActivity.class));
            overridePendingTransition(R.anim.sg_anim_fade_in, R.anim.sg_anim_fade_out);
        }, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
