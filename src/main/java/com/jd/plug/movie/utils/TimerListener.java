package com.jd.plug.movie.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls the listener every period on a timer thread, from startTimer until stopTimer.
 */
public class TimerListener {

    public interface OnTimerListener {
        void run();
    }

    private int periodMillis;
    private OnTimerListener onTimerListener;
    private Timer timer;

    public TimerListener(int periodMillis) {
        this.periodMillis = periodMillis;
    }

    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    /**
     * The first call comes one period after the start. Does nothing while already running.
     */
    public void startTimer() {
        if (timer != null)
            return;
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (onTimerListener != null)
                    onTimerListener.run();
            }
        }, periodMillis, periodMillis);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
