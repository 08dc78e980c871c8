package com.renvaria.coveaccess;

import com.renvaria.coveaccess.fitness.model.ActivityRes;
import com.renvaria.coveaccess.model.server.SGetBpHeartRateDataRes;
import com.renvaria.coveaccess.model.server.SSaveBpDataReq;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The Cove REST endpoints (paths relative to the base URL CoveApi was set up with). */
public interface CoveApiService {
    @POST("v1/fitness/bp")
    Call<ActivityRes> postBpDataToServer(@HeaderMap Map<String, String> headers, @Body SSaveBpDataReq request);

    @POST("eg/v1/fitness/bp")
    Call<ActivityRes> postEgBpDataToServer(@HeaderMap Map<String, String> headers, @Body SSaveBpDataReq request);

    @GET("v1/fitness/data")
    Call<SGetBpHeartRateDataRes> getBpDataFromServer(@HeaderMap Map<String, String> headers,
                                                     @Query("startDate") String start,
                                                     @Query("endDate") String end,
                                                     @Query("type") String type,
                                                     @Query("order") boolean order);
}
