package jp.melrovio.logica.media.player;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Used to post executable after fixed time intervals.
 */
public class PeriodicTicker implements Runnable {

    private static final String TAG = PeriodicTicker.class.getSimpleName();

    public interface TickListener {

        void onTick();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
                if ( listener != null ) {
                    listener.onTick();
                }
            }
    };

    private Handler handler;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private TickListener listener;

    public PeriodicTicker() {
        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a Looper thread, and ticks arrive there.
        handler = new Handler();
    }

    public void setListener( TickListener state ) {
        listener = state;
    }

    public void start() {
        stop();

        if ( executor == null ) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        // Restarts cleanly: the first tick comes after 200 ms, then one every 200 ms. stop shuts
        // the executor down, so a new one is created here when needed.
        future = executor.scheduleAtFixedRate( this, 200, 200, TimeUnit.MILLISECONDS );
    }

    public void stop() {
        if ( future != null ) {
            future.cancel( true );
            future = null;
        }
        if ( executor != null ) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void run() {
        // Moves each tick from the executor thread onto the handler's thread.
        handler.post( tickRunnable );
    }
}
