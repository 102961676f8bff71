package com.calrira.android.server;

import com.calrira.android.eventbus.ApiLoadingEnd;
import com.calrira.android.eventbus.NoNetwork;
import com.calrira.android.eventbus.SomethingWentWrong;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of every request to the server, run on the main thread. A 2xx answer goes to
 * onSuccess with its body, any other answer to onApiError with the error the server sent, and a
 * request that got no readable answer to onGeneralError. Each end posts ApiLoadingEnd, which closes
 * the loading indicator opened by API.getApi(true) or by the caller.
 */
public abstract class NetCallback<T> implements Callback<T> {

    private boolean noNetwork;

    public abstract void onSuccess(T result);

    public abstract void onApiError(ApiErrorResult error);

    /**
     * Tells the open screens why the request failed: NoNetwork when the server could not be
     * reached, SomethingWentWrong otherwise. Overrides call super and add their own handling.
     */
    public void onGeneralError() {
        EventBus.getDefault().post(noNetwork ? new NoNetwork() : new SomethingWentWrong());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        EventBus.getDefault().post(new ApiLoadingEnd());
        if (response.isSuccessful()) {
            onSuccess(response.body());
            return;
        }
        ApiErrorResult error = null;
        try {
            error = new Gson().fromJson(response.errorBody().charStream(), ApiErrorResult.class);
        } catch (JsonParseException ignored) {
            // not a JSON error body: handled as an error without a message
        }
        onApiError(error != null ? error : new ApiErrorResult());
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        EventBus.getDefault().post(new ApiLoadingEnd());
        noNetwork = t instanceof IOException;
        onGeneralError();
    }
}
