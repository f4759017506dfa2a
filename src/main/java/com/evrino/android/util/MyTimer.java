/*
 * A TextView that shows the elapsed time as HH:MM:SS. Counting starts at construction: a daemon
 * Timer fires every second after the first second and posts a message, and the Handler increments
 * the seconds counter and renders it. start() resets the counter and sends one tick at once, so
 * the text shows 00:00:01 right away. The Handler binds to the constructing thread's Looper, so
 * the view must be built on a thread that has one, normally the UI thread.
 */
package com.evrino.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimer extends TextView {
    TimerTask mTask;
    Timer mTimer;
    Calendar mCalendar;
    private Handler mHandler;
    private long onLine = 0;

    public MyTimer(Context context) {
        super(context);
        initClock();
    }

    public MyTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

    private void initClock() {
        if (mCalendar == null)
            mCalendar = Calendar.getInstance();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch( msg.what ) {
                    case 1:
                        ++onLine;
                        // For example, 3725 seconds gives 01:02:05. Hours do not wrap, so 100
                        // hours shows 100:00:00.
                        long hour = onLine/60/60;
                        long mm = onLine % 3600 /60;
                        long ss = onLine % 60;
                        String text = String.format("%02d:%02d:%02d", hour, mm, ss);
                        setText(text);
                        postInvalidate();
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            }
        };

        mTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };

        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        mTimer = new Timer(true);
        // The first tick comes after 1000 ms, then one every 1000 ms with fixed delay, so the
        // display can drift behind wall-clock time.
        mTimer.schedule(mTask, 1000, 1000);
    }

    public void start() {
        onLine = 0;
        // Runs the task body on the calling thread to queue one tick; it does not restart or
        // reschedule the timer.
        mTask.run();
    }

    public void stop() {
        // A cancelled TimerTask cannot be scheduled again, so after stop() start() only sends a
        // single tick. The timer's thread ends too.
        mTask.cancel();
        mTimer.cancel();
    }
}
