/*
 * Base activity that hides the action bar and the system status and navigation bars in two timed
 * stages, and brings them back in reverse order. onCreate captures the root content view that both
 * stages act on, and onPostCreate may schedule a first hide after autoHideDelayMillis. hideUI and
 * showUI each cancel the other's pending second stage on the shared Handler before posting their
 * own, so a quick toggle never leaves a stale stage to run later. The visible flag records the
 * last requested state, and toggleUI uses it to pick the direction.
 */
package br.com.cyrorel.isullib2.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Classe base para atividades com Fullscreen(remoção da navigationBar e da
 * statusBar)
 */
public abstract class ISulFullScreenActivity extends AppCompatActivity {
	private View contentView;
	/**
	 * Se a UI está visível
	 */
	private boolean visible = true;
	/**
	 * Se true, esconde a View após o delay
	 */
	private boolean autoHide = true;
	/**
	 * Delay de auto remoção da View em Milissegundos.
	 */
	private long autoHideDelayMillis = 2000;
	/**
	 * Quanto tempo, em ms, a UI demora para se alterar.
	 */
	private long UI_ANIMATION_DELAY = 300;
	/**
	 * All three runnables go through this one Handler, which lets each scheduling call remove a
	 * pending opposite runnable before posting its own.
	 */
	private final Handler hideHandler = new Handler();
	
	/**
	 * Second stage of hiding: sets the fullscreen, low-profile and hidden-navigation flags with
	 * immersive sticky mode, UI_ANIMATION_DELAY ms after the action bar was hidden.
	 */
	private final Runnable hidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			// Delayed removal of status and navigation bar
			contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	};
	/**
	 * Second stage of showing: restores only the action bar, after showUI has already revealed the
	 * system bars.
	 */
	private final Runnable showPart2Runnable = new Runnable() {
		@Override
		public void run() {
			// Delayed display of UI elements
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	};
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideUI();
		}
	};
	
	/**
	 * Define se as UI se escondem automaticamente após um delay
	 * @param autoHide
	 */
	protected void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}
	
	/**
	 * Define o delay do auto-hide (se estiver ativado)
	 * @param milis
	 */
	protected void setAutoHideDelay(long milis) {
		autoHideDelayMillis = milis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before hideUI or showUI, because both of their stages dereference contentView.
		contentView = findViewById(android.R.id.content);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// autoHide and the delay are read here, so setAutoHide and setAutoHideDelay only affect
		// the first hide when called before onPostCreate, for example in a subclass onCreate; with
		// the default of 2000 ms the bars go away two seconds after creation.
		if (autoHide) {
			// Trigger the initial hide() shortly after the activity has been
			// created.
			delayedHide(autoHideDelayMillis);
		}
	}

	/**
	 * Alterna entre os estados visual da aplicação
	 */
	protected void toggleUI() {
		if (visible) {
			hideUI();
		} else {
			showUI();
		}
	}

	/**
	 * Esconde a UI.
	 */
	protected void hideUI() {
		// Hide UI first
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		visible = false;

		// Schedule a runnable to remove the status and navigation bar after a
		// delay
		hideHandler.removeCallbacks(showPart2Runnable);
		// The system bars change 300 ms later, after the action bar has been hidden.
		hideHandler.postDelayed(hidePart2Runnable, UI_ANIMATION_DELAY);
	}

	/**
	 * Mostra a UI
	 */
	@SuppressLint("InlinedApi")
	protected void showUI() {
		// Show the system bar
		contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		visible = true;

		// Schedule a runnable to display UI elements after a delay
		hideHandler.removeCallbacks(hidePart2Runnable);
		hideHandler.postDelayed(showPart2Runnable, UI_ANIMATION_DELAY);
	}

	/**
	 * Agenda o removedor de UI
	 */
	private void delayedHide(long delayMillis) {
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, delayMillis);
	}
}
