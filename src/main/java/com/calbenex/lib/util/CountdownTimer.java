/*
 * Counts down on a Handler. start fixes a deadline on the elapsed-realtime clock and posts a
 * message. Each handled message reports the time left through onTick and schedules the next one,
 * until the deadline passes and onFinish is called. cancel drops the pending messages. The
 * no-argument Handler is bound to the looper of the thread that builds the timer.
 */
package com.calbenex.lib.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class CountdownTimer {
    private CountdownTimer.TickListener listener;
    private final long millisInFuture;
    private final long countdownInterval;
    private long deadline;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                // The elapsed-realtime clock is used, so changes to the wall clock do not shift
                // the countdown.
                long millisLeft = deadline - SystemClock.elapsedRealtime();
                long lastTickStart;
                if (millisLeft <= 0L) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                } else {
                    // When less than one interval remains, no tick is reported. The next message
                    // is timed for the deadline, so it lands in the finish branch.
                    if (millisLeft < countdownInterval) {
                        sendMessageDelayed(obtainMessage(1), millisLeft);
                    } else {
                        lastTickStart = SystemClock.elapsedRealtime();
                        if (listener != null) {
                            listener.onTick(millisLeft);
                        }

                        // Subtracts the time onTick took. For example, with an interval of 1000
                        // and an onTick taking 2300, delay starts at -1300. The loop raises it to
                        // -300 and then to 700, so ticks stay on the original phase.
                        long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                        while(delay < 0L) {
                            delay += countdownInterval;
                        }

                        sendMessageDelayed(obtainMessage(1), delay);
                    }

                }
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final void cancel() {
        handler.removeMessages(MSG);
    }

    public void setListener(CountdownTimer.TickListener tickListener) {
        listener = tickListener;
    }


    public final synchronized CountdownTimer start() {
        // A zero or negative duration finishes at once, without posting any message.
        if (millisInFuture <= 0L) {
            if (listener != null)
                listener.onFinish();

            return this;
        }
        deadline = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public interface TickListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    private static final int MSG = 1;


}
