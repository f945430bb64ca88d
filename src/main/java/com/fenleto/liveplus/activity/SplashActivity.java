package com.fenleto.liveplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppPreferences;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

/**
 * Shows the splash layout for one second, then routes by whether a user id is stored.
 */
public class SplashActivity extends AppCompatActivity {
    public Handler splashHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_splash);
        // Handler to delay the splash screen
        splashHandler = new Handler();
        // Delay in milliseconds before routing.
        splashHandler.postDelayed(launchRunnable,1000);
    }

    public Runnable launchRunnable  = new Runnable() {
        @Override
        public void run(){
            AppPreferences appPreferences = AppPreferences.getInstance(SplashActivity.this);
            // With no stored user id the user goes to login, otherwise to Home. The splash is
            // finished either way, so Back does not return to it.
            if (appPreferences.getUserId().equalsIgnoreCase("")) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class)); // new Intent for the activity to be launched
                finish(); // finish the splash screen activity
            } else{
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // remove the callback from the handler, this will stop the handler from executing the
        // runnable even if it has not executed
        splashHandler.removeCallbacks(launchRunnable);
    }

}
