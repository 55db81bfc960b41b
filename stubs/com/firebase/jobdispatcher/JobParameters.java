// Stand-in for Firebase JobDispatcher's JobParameters: what a running job is told about itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** What a running job was scheduled with. */
public interface JobParameters {

    /** The extras the job was scheduled with, or null. */
    Bundle getExtras();

    /** The job's tag. */
    String getTag();
}
