package com.welnonor.smartalarm.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One shared timer. start(delay, listener) waits delay ms, calls onTimeout(delay) once, and
 * from then on calls onTick(n) every second with n = 0, 1, 2... until cancel()/stop() or the
 * next start(). Listeners run on the main thread.
 */
public class ProgressTimer {

    public interface TimerListener {
        default void onTick(long count) {
        }

        default void onTimeout(long ms) {
        }
    }

    private static Disposable disposable;

    public static void start(long delay, TimerListener listener) {
        start(AndroidSchedulers.mainThread(), delay, listener);
    }

    public static synchronized void start(Scheduler scheduler, final long delay, final TimerListener listener) {
        cancel();
        disposable = Observable.interval(delay, 1000, TimeUnit.MILLISECONDS, scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    if (count == 0) {
                        listener.onTimeout(delay);
                    }
                    listener.onTick(count);
                });
    }

    public static synchronized void cancel() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
