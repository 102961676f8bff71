/*
 * Runs as a Firebase JobDispatcher job that sends a reservation completion, marked late, built
 * from the job's extras to the server. onStartJob builds a JSON body from the extras, enqueues the
 * setComplete request, and keeps the job open until a callback ends it. A success also clears the
 * pending completion kept in SavedData. Each outcome calls jobFinished with false, so the
 * dispatcher does not retry a failed send.
 */
package com.calrira.android.core;

import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.NetCallback;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

public class NetworkChangeService extends JobService {

    public static final String USER_ID = "user_id";
    public static final String COMPLETION_RESERVATIONID = "completion_reservation_id";
    public static final String COMPLETION_COMPLETIONTIME = "completion_completiontime";
    public static final String COMPLETION_CANREDEEM = "completion_canredeem";
    public static final String COMPLETION_CURDISTANCE = "completion_curdistance";

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Must run before any SavedData call, since SavedData reads and writes through the
        // preferences this sets up; clearPendingCompletion below depends on it.
        SavedData.initialise(getApplicationContext());

        Bundle extras = job.getExtras();
        String userId = extras.getString(USER_ID);

        API.setFbId(userId);

        JsonObject completionJO = new JsonObject();
        String reservationID = extras.getString(COMPLETION_RESERVATIONID);

        completionJO.addProperty("reservationid", reservationID);
        completionJO.addProperty("completionTime", extras.getString(COMPLETION_COMPLETIONTIME));
        // Bundle getters fall back to false and 0.0 when a key is missing, so these two fields are
        // always sent with some value.
        completionJO.addProperty("canRedeem", extras.getBoolean(COMPLETION_CANREDEEM));
        completionJO.addProperty("curDistance", extras.getDouble(COMPLETION_CURDISTANCE));
        completionJO.addProperty("late", true);

        if(completionJO.has("reservationid") && completionJO.has("completionTime"))
        {
            // The request runs asynchronously; one of the three callbacks below ends the job when
            // it completes.
            API.getApi(false).setComplete(reservationID, completionJO).enqueue(new NetCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    onCompletionAcknowledged(responseBody);
                    jobFinished(job, false);
                }

                @Override
                public void onApiError(ApiErrorResult apiErrorResult) {
                    jobFinished(job, false);
                }

                @Override
                public void onGeneralError() {
                    // Runs the base error handling first, then releases the job.
                    super.onGeneralError();
                    jobFinished(job, false);
                }

                public void onCompletionAcknowledged(ResponseBody body)
                {
                    Log.e("com.calrira.android", " All good ");
                    SavedData.clearPendingCompletion();


                }
            });
            // True: the job goes on until the request's callback calls jobFinished.
            return true;
        }

        // False tells the dispatcher this job is already finished: there was nothing to send.
        return false;
}

    @Override
    public boolean onStopJob(final JobParameters job) {
        // False: if the dispatcher stops the job before a callback arrives, the job is dropped
        // rather than rescheduled.
        return false;
    }
}
