// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which is not served:
// what a running job is told about itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    Bundle getExtras();
}
