package com.renvaria.coveaccess;

import com.renvaria.coveaccess.activitysession.PostActivitySessionDataRequest;
import com.renvaria.coveaccess.activitysession.PostActivitySessionHeaderResponse;
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceReq;
import com.renvaria.coveaccess.contacttracing.model.NearByDeviceRes;
import com.renvaria.coveaccess.device.model.IOTUserDeviceReq;
import com.renvaria.coveaccess.device.model.IOTUserDeviceRes;
import com.renvaria.coveaccess.fitness.model.ActivityRes;
import com.renvaria.coveaccess.healthbuddies.HealthBuddiesRes;
import com.renvaria.coveaccess.model.server.DeviceConfigurationRes;
import com.renvaria.coveaccess.model.server.SGetHealthStatusRes;
import com.renvaria.coveaccess.model.server.SGetBpHeartRateDataRes;
import com.renvaria.coveaccess.model.server.SSaveBpDataReq;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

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

    @GET("v1/user/health-status")
    Call<SGetHealthStatusRes> getHealthStatus(@HeaderMap Map<String, String> headers);

    /** The band's configuration file at an absolute URL named by the firmware entry. */
    @GET
    Call<DeviceConfigurationRes> getDeviceConfiguration(@Url String url);

    @POST("v1/user/devices")
    Call<IOTUserDeviceRes> saveUserDevice(@HeaderMap Map<String, String> headers, @Body IOTUserDeviceReq request);

    @POST("v1/contact-tracing/nearby")
    Call<NearByDeviceRes> saveNearbyDevices(@HeaderMap Map<String, String> headers, @Body NearByDeviceReq request);

    /** Uploads one workout session (activity modes); the reply echoes the session as stored. */
    @POST("v1/fitness/activity/session")
    Call<PostActivitySessionHeaderResponse> postActivitySessionData(@HeaderMap Map<String, String> headers, @Body PostActivitySessionDataRequest request);

    /** App and firmware update check for this app version and the paired band type. */
    @GET("v1/user/software-update")
    Call<com.renvaria.coveaccess.userappsetting.SoftwareUpdateRes> checkSoftwareUpdate(@HeaderMap Map<String, String> headers,
                                                     @Query("appVersion") String appVersion,
                                                     @Query("deviceType") String deviceType);

    /** The user's pending buddy invitations and accepted health buddies. */
    @GET("v1/health-buddies")
    Call<HealthBuddiesRes> getHealthBuddies(@HeaderMap Map<String, String> headers);

    /** Invites the contacts (name and mobile number) to become health buddies. */
    @POST("v1/health-buddies/requests")
    Call<HealthBuddiesRes> inviteHealthBuddies(@HeaderMap Map<String, String> headers, @Body java.util.List<com.renvaria.utils.model.CoveContact> contacts);

    @POST("v1/health-buddies/requests/{requestId}/resend")
    Call<HealthBuddiesRes> resendHealthBuddyRequest(@HeaderMap Map<String, String> headers, @Path("requestId") int requestId);

    @DELETE("v1/health-buddies/requests/{requestId}")
    Call<HealthBuddiesRes> cancelHealthBuddyRequest(@HeaderMap Map<String, String> headers, @Path("requestId") int requestId);

    /** Revokes an accepted buddy's access. */
    @DELETE("v1/health-buddies/{userId}")
    Call<HealthBuddiesRes> deleteHealthBuddy(@HeaderMap Map<String, String> headers, @Path("userId") int userId);

    /** An ECG measurement: "data" holds its values and samples as JSON, "report" its PNG report. */
    @Multipart
    @POST("v1/fitness/ecg")
    Call<com.renvaria.coveaccess.ecg.EcgUploadRes> postEcgData(@HeaderMap Map<String, String> headers,
                                                              @Part("data") RequestBody data,
                                                              @Part MultipartBody.Part report);
    /** Gyms or spas near the request's position. */
    @POST("v1/ecosystem/nearby")
    Call<com.renvaria.coveaccess.ecosystem.GetNearByGymSpaRes> getNearByGymSpa(@HeaderMap Map<String, String> headers, @Body com.renvaria.coveaccess.ecosystem.GetNearByGymSpaReq request);

    /** The user's current preparation plan (no data when the user has none). */
    @GET("v1/fitness/preparation-plan/current")
    Call<com.renvaria.coveaccess.model.server.SCurrentPreparationPlanRes> getCurrentPreparationPlan(@HeaderMap Map<String, String> headers);

    /** Every workout session the user uploaded, each as it was sent. */
    @GET("v1/fitness/activity/sessions")
    Call<com.renvaria.coveaccess.activitysession.GetActivitySessionsRes> getActivitySessions(@HeaderMap Map<String, String> headers);

    /** The user's configuration: plan web pages and telemedicine credentials. */
    @GET("v1/user/configuration")
    Call<com.renvaria.coveaccess.model.server.SUserConfigRes> getUserConfiguration(@HeaderMap Map<String, String> headers);

    /** Registers this phone and its paired band; the reply holds the user device and app tracker ids. */
    @POST("v1/user/registration")
    Call<com.renvaria.coveaccess.model.server.SRegistrationRes> updateRegistration(@HeaderMap Map<String, String> headers, @Body com.renvaria.coveaccess.model.server.SRegistrationReq request);

    @POST("v1/fitness/spo2")
    Call<ActivityRes> postSpo2DataToServer(@HeaderMap Map<String, String> headers, @Body com.renvaria.coveaccess.model.server.SSaveSpo2DataReq request);
}
