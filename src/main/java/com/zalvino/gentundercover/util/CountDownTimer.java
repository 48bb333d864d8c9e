/*
 * Counts down to an end time and pushes the whole seconds left to registered listeners on each
 * tick. startCountDownTimer sets endTime from a number of seconds and schedules ticks only when no
 * timer exists yet. pauseCountDownTimer clears endTime so ticks do nothing, and a later
 * startCountDownTimer() resumes from the stored remainingSeconds on the same timer.
 * stopCountDownTimer cancels the timer and drops all listeners, so they must be added again after
 * a later start.
 */
package com.zalvino.gentundercover.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TimerTask that recomputes the remaining whole seconds from endTime once per second and hands
 * itself to each listener. It runs on its own Timer.
 */
public class CountDownTimer extends TimerTask {

	private static String TAG = CountDownTimer.class.getSimpleName();

	protected Calendar endTime;
	protected Double remainingSeconds;
	protected Timer gameTimer;
	protected boolean paused;

	protected ArrayList<CountDownTimerListener> listenerList;
	/**
	 * Static, so one lock guards the listener lists of every instance.
	 */
	private static final Object listenerSyncObj = new Object();

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public Double getRemainingSeconds() {
		if (remainingSeconds == null) {
			// 60 * 90 = 5400 seconds is the fallback when no count has been set;
			// formatRemainingTime shows it as 1:30.
			remainingSeconds = new Double(60 * 90);
		}

		return remainingSeconds;
	}

	public void setRemainingSeconds(Double remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
	}

	public Timer getGameTimer() {
		return gameTimer;
	}

	public void setGameTimer(Timer gameTimer) {
		this.gameTimer = gameTimer;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public ArrayList<CountDownTimerListener> getListenerList() {
		return listenerList;
	}

	public static String formatRemainingTime(double secondsRemaining) {
		// The cast binds before the division, so the fraction is dropped first. For example,
		// 3725.9 gives 3725 / 3600 = 1 hour and 3725 / 60 % 60 = 2 minutes, formatted as 1:02;
		// seconds are never shown.
		int hours = (int) secondsRemaining / 3600;
		int minutes = (int) secondsRemaining / 60 % 60;
		String minutesString = minutes < 10 ? "0" : "";
		minutesString += minutes;

		return hours + ":" + minutesString;
	}
	
	public boolean addListener(CountDownTimerListener listener) {
		Logger.logDebug(TAG, 1, "Adding delegate");

		if (listenerList == null) {
			listenerList = new ArrayList<CountDownTimerListener>();
		}

		if (!listenerList.contains(listener)) {
			synchronized (listenerSyncObj) {
				listenerList.add(listener);
			}
		}

		// Always true, also when the listener was already in the list and nothing was added.
		return true;
	}
	
	public boolean removeListener(CountDownTimerListener listener) {
		Logger.logDebug(TAG, 1, "Removing delegate");

		synchronized (listenerSyncObj) {
			if (listenerList != null) {
				listenerList.remove(listener);
			}
		}
		
		return true;
	}
	
	public void startCountDownTimer() {
		startCountDownTimer(getRemainingSeconds().doubleValue());
	}

	public void startCountDownTimer(double timerSeconds) {
	
		Logger.logDebug(TAG, 1, "Starting timer for " + timerSeconds + " seconds");

		remainingSeconds = new Double(timerSeconds);

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, (int) (1000.0 * timerSeconds));
		endTime = calendar;
		paused = false;

		// After a pause gameTimer is still set, so a restart only moves endTime and clears paused
		// while the existing ticks carry on.
		if (gameTimer == null) {
			gameTimer = new Timer();
			// The first tick comes after 1 s, then one every 1 s. A new task each time, as a
			// cancelled TimerTask can't be scheduled again.
			gameTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					CountDownTimer.this.run();
				}
			}, 1000, 1000);
		} else {
			Logger.logDebug(TAG, 1, "timer was already started");
		}
	}

	public double pauseCountDownTimer() {
	
		Logger.logDebug(TAG, 1, "Pausing timer , remaining seconds = " + remainingSeconds.doubleValue());

		paused = true;
		// With endTime null, run skips its update, and remainingSeconds keeps the value from the
		// last tick.
		endTime = null;

		return remainingSeconds;

	}

	public double stopCountDownTimer() {

		Logger.logDebug(TAG, 1, "Stopping timer , remaining seconds = " + remainingSeconds.doubleValue());

		double secs;

		paused = true;
		secs = remainingSeconds;
		remainingSeconds = new Double(0);
		endTime = null;

		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}

		if (listenerList != null) {
			listenerList = null;
		}

		return secs;

	}
	
	public void substractTimeFromTimer(double secondsToSubtract) {

		// endTime must be set, so this works only while the timer runs, not after a pause or stop;
		// a negative amount adds time.
		Calendar newDate = (Calendar) endTime.clone();
		newDate.add(Calendar.MILLISECOND, (int) (-1000 * secondsToSubtract));
		endTime = newDate;

		Calendar now = Calendar.getInstance();
		remainingSeconds = new Double((endTime.getTimeInMillis() - now
				.getTimeInMillis()) / 1000);

		// Listeners hear of the change at once on the caller's thread instead of waiting for the
		// next tick on the timer thread.
		run();
	}

	@Override
	public void run() {

		// Local copies, as pause and stop may clear the fields from another thread.
		Calendar end = endTime;
		ArrayList<CountDownTimerListener> listeners = listenerList;
		if (!paused && end != null) {
			Calendar before = Calendar.getInstance();
			// Whole seconds by long division, truncated toward zero: 2500 ms left gives 2. Once
			// the end passes the value goes negative, e.g. -1500 ms gives -1, and ticks keep
			// coming until the timer is stopped.
			remainingSeconds = new Double((end.getTimeInMillis() - before
					.getTimeInMillis()) / 1000);

			if (listeners != null) {
				synchronized (listenerSyncObj) {
					for (CountDownTimerListener listener : listeners) {
						listener.updateTimerValue(this);
					}
				}
			}
		}
	}

}
