package com.renvaria.coveaccess.utils;

import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.constants.CoveApiConstants;
import com.renvaria.coveaccess.model.CoveApiErrorModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit reply to a CoveApiListener with the rule BpApiManager uses: HTTP 200 with a
 * body whose status is "OK" (any case) succeeds; a body with another status fails with the
 * server's message; anything else fails with the message for the code. Replies that carry no
 * status (statusOf returns null for them) succeed on 200 with a body.
 */
public class CoveCallback<T> implements Callback<T> {
    public interface StatusReader<T> {
        String[] statusAndMessage(T body);
    }

    private final CoveApiListener<T, CoveApiErrorModel> listener;
    private final StatusReader<T> statusReader;

    public CoveCallback(CoveApiListener<T, CoveApiErrorModel> listener, StatusReader<T> statusReader) {
        this.listener = listener;
        this.statusReader = statusReader;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();
        T body = response.body();
        if (code != 200 || body == null) {
            listener.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(code), code));
            return;
        }
        String[] status = statusReader != null ? statusReader.statusAndMessage(body) : null;
        if (status == null || CoveApiConstants.RESPONSE_STATUS_VALUE_OK.equalsIgnoreCase(status[0])) {
            listener.onSuccess(body);
        } else {
            listener.onError(new CoveApiErrorModel(status[1], code));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        listener.onError(CoveUtil.buildErrorObject(t));
    }
}
