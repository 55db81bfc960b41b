// Stand-in for Firebase JobDispatcher's JobParameters: what a running job is told about itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/** b() and e() are the names the app calls for getExtras() and getTag(). */
public interface JobParameters {

    /** The extras the job was scheduled with (getExtras()), or null. */
    Bundle b();

    /** The job's tag (getTag()). */
    String e();
}
