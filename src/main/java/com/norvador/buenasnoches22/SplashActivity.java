package com.norvador.buenasnoches22;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the splash layout with the action bar hidden, then opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		Thread timerThread = new Thread() {
			public void run() {
				try {
					int counter = 0;
					// Sleeps in 100 ms steps up to 2000 ms, so the splash lasts about 2 seconds.
					while(counter < 2000) {
						sleep(100);
						counter += 100;
					}

				} catch (InterruptedException e) {
				} finally {

					// Placed in finally so the main screen still opens if the wait is interrupted,
					// unless back has already closed the splash.
					if (isFinishing()) return;
					Intent homeAct = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(homeAct);
					finish();
				}
			}
		};
		timerThread.start();

	}
}
