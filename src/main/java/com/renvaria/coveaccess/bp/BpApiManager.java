/*
 * Sends blood-pressure readings to the server and fetches them back through Retrofit, reporting
 * each outcome asynchronously to a CoveApiListener. The two save entry points convert every BpData
 * into a BpDataBean with BpHelper, wrap the list in an SSaveBpDataReq and pass it to uploadBpData.
 * The two fetch entry points pass straight to fetchBpRateData. Within each pair the only
 * difference is the headers: one uses CoveApi's default custom headers, the other runs caller
 * attributes through CoveUtil.getRevisedHeaders. No state is kept between calls.
 */
package com.renvaria.coveaccess.bp;

import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.CoveApiListener;
import com.renvaria.coveaccess.bp.model.BpData;
import com.renvaria.coveaccess.constants.CoveApiConstants;
import com.renvaria.coveaccess.fitness.model.ActivityRes;
import com.renvaria.coveaccess.model.CoveApiErrorModel;
import com.renvaria.coveaccess.model.server.BpDataBean;
import com.renvaria.coveaccess.model.server.SGetBpHeartRateDataRes;
import com.renvaria.coveaccess.model.server.SSaveBpDataReq;
import com.renvaria.coveaccess.utils.CoveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BpApiManager {
    public static void uploadBpData(CoveApiListener<SaveBpDataRes, CoveApiErrorModel> callback, SSaveBpDataReq fitnessDataReq, Map<String, String> customHeaders) {

        Call<ActivityRes> call;


        // The default endpoint call is built first, and it is discarded without being enqueued
        // when isEgApp is true.
        call = CoveApi.getService().postBpDataToServer(customHeaders, fitnessDataReq);

        /*For the eg app the eg server API is used instead*/
        if (CoveApi.getInstance().isEgApp()) {
            call = CoveApi.getService().postEgBpDataToServer(customHeaders, fitnessDataReq);
        }

        // enqueue returns at once, so the listener is called later from Retrofit's callback.
        call.enqueue(new Callback<ActivityRes>() {
            @Override
            public void onFailure(Call<ActivityRes> call, Throwable t) {
                // Network or conversion failures never reach onResponse and are turned into an
                // error model here.
                callback.onError(CoveUtil.buildErrorObject(t));
            }

            @Override
            public void onResponse(Call<ActivityRes> call, Response<ActivityRes> response) {
                // Success needs HTTP 200, a body, and a status equal to "OK" ignoring case, so
                // "ok" also passes; a 201 or 204 falls to the generic error branch.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase(CoveApiConstants.RESPONSE_STATUS_VALUE_OK)) {
                            callback.onSuccess(new SaveBpDataRes(response.code()));
                        } else {
                            // The server's own message is passed on together with the HTTP code.
                            callback.onError(new CoveApiErrorModel(response.body().getMessage(), response.code()));
                        }
                    } else {
                        int errorCode = response.code();
                        callback.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(errorCode), errorCode));
                    }
                } else {
                    int errorCode = response.code();
                    callback.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(errorCode), errorCode));
                }
            }
        });
    }

    /**
     * Fetches the bp data kept at server side, using the default custom headers.
     *
     * @param start    Start date
     * @param end      End date
     * @param order    Sort order flag passed on to the server
     * @param callback Pass the listener here
     */
    public static void getBpDataFromServer(String start, String end, boolean order, CoveApiListener<GetBpRateDataRes, CoveApiErrorModel> callback) {
        fetchBpRateData(start, end, order, callback, CoveApi.getCustomHeaders());
    }

    /**
     * Uses the default custom headers; the variant that takes headerAttributes is otherwise
     * identical.
     */
    public static void saveBpHistoryData(SaveBpDataReq saveBpDataReq, CoveApiListener<SaveBpDataRes, CoveApiErrorModel> callback) {
        SSaveBpDataReq fitnessDataReq = new SSaveBpDataReq();

        ArrayList<BpDataBean> bpDataBeans = new ArrayList<>();

        // If there are no readings, the upload still goes out, carrying an empty fitness data
        // list.
        if (!CoveUtil.isEmpty(saveBpDataReq.getBpDataList())) {
            for (BpData bpData : saveBpDataReq.getBpDataList()) {
                bpDataBeans.add(BpHelper.getBpDataBeanFrom(bpData));
            }
        }

        fitnessDataReq.setFitnessData(bpDataBeans);

        uploadBpData(callback, fitnessDataReq, CoveApi.getCustomHeaders());
    }

    public static void getBpDataFromServer(HashMap<String, String> headerAttributes, String start, String end, boolean order, CoveApiListener<GetBpRateDataRes, CoveApiErrorModel> callback) {
        fetchBpRateData(start, end, order, callback, CoveUtil.getRevisedHeaders(headerAttributes));
    }

    public static void fetchBpRateData(String start, String end, boolean order, CoveApiListener<GetBpRateDataRes, CoveApiErrorModel> callback, Map<String, String> customHeaders) {
        // The data type is fixed to "BP", and order is passed through unchanged to the query.
        Call<SGetBpHeartRateDataRes> call = CoveApi.getService().getBpDataFromServer(customHeaders, start, end, "BP", order);
        call.enqueue(new Callback<SGetBpHeartRateDataRes>() {
            @Override
            public void onFailure(Call<SGetBpHeartRateDataRes> call, Throwable t) {
                callback.onError(CoveUtil.buildErrorObject(t));
            }

            @Override
            public void onResponse(Call<SGetBpHeartRateDataRes> call, Response<SGetBpHeartRateDataRes> response) {
                int responseCode = response.code();
                if (response.isSuccessful()) {
                    // isSuccessful already accepts any 2xx code, so this narrows it to 200 only,
                    // and a 204 is reported as an error.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            GetBpRateDataRes bpDataRes = new GetBpRateDataRes(response.code());

                            ArrayList<BpData> bpDataList = new ArrayList<>();

                            // Readings are returned only when data exists and its fitness list is
                            // non-empty, with each bean converted back to BpData.
                            if (response.body().getData() != null && !CoveUtil.isEmpty(response.body().getData().getFitnessData())) {
                                for (BpDataBean bpDataBean : response.body().getData().getFitnessData()) {
                                    bpDataList.add(BpHelper.getBpDataFrom(bpDataBean));
                                }
                                bpDataRes.setBpDataList(bpDataList);
                                callback.onSuccess(bpDataRes);
                            } else {
                                if (response.body().getStatus().equalsIgnoreCase(CoveApiConstants.RESPONSE_STATUS_VALUE_OK)) {
                                    // An OK status with no readings gives onSuccess(null), not an
                                    // empty result, so listeners must handle null.
                                    callback.onSuccess(null);
                                } else {
                                    // Unlike the other error paths, this one carries no HTTP code.
                                    callback.onError(new CoveApiErrorModel(response.body().getMessage()));
                                }
                            }
                        } else {
                            callback.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(responseCode), responseCode));
                        }
                    } else {
                        callback.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(responseCode), responseCode));
                    }
                } else {
                    callback.onError(new CoveApiErrorModel(CoveUtil.getErrorMessage(responseCode), responseCode));
                }
            }
        });
    }

    /**
     * Same conversion as the default-header variant, but headers come from the caller's attributes
     * after revision.
     */
    public static void saveBpHistoryData(HashMap<String, String> headerAttributes, SaveBpDataReq saveBpDataReq, CoveApiListener<SaveBpDataRes, CoveApiErrorModel> callback) {
        SSaveBpDataReq fitnessDataReq = new SSaveBpDataReq();

        ArrayList<BpDataBean> bpDataBeans = new ArrayList<>();

        if (!CoveUtil.isEmpty(saveBpDataReq.getBpDataList())) {
            for (BpData bpData : saveBpDataReq.getBpDataList()) {
                bpDataBeans.add(BpHelper.getBpDataBeanFrom(bpData));
            }
        }

        fitnessDataReq.setFitnessData(bpDataBeans);

        uploadBpData(callback, fitnessDataReq, CoveUtil.getRevisedHeaders(headerAttributes));
    }
}
