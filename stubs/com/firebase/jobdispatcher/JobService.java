// Stand-in for Firebase JobDispatcher's JobService: the Service base class that scheduled jobs run in.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service that runs dispatched jobs. Each callback answers whether the job still has
 * work left.
 */
public abstract class JobService extends Service {

    /** Starts the job; true while work continues on another thread. */
    public abstract boolean onStartJob(JobParameters job);

    /** Stops the job early; true if it should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
