/*
 * Retrofit interface describing the backend's HTTP endpoints; Retrofit.create turns it into a
 * proxy whose methods return Call objects that do nothing until executed. Relative paths resolve
 * against the base URL given to the Retrofit builder. @Path values fill the braces in the path,
 * and @Query values become query-string parameters, which Retrofit leaves out when null. Bodies
 * are encoded and responses decoded by whatever converter the builder adds.
 */
package com.qualatra.android.player.music2.services;

import com.qualatra.player.model.integration.AddLogEventResponse;
import com.qualatra.player.model.integration.AppUpdateInfo;
import com.qualatra.player.model.integration.AudioVotedContainer;
import com.qualatra.player.model.integration.DeviceInfo;
import com.qualatra.player.model.integration.FileUploadResultTo;
import com.qualatra.player.model.integration.PlayerInfo;
import com.qualatra.player.model.integration.ScreenshotTo;
import com.qualatra.player.model.integration.Stat;
import com.qualatra.player.model.integration.StringResponse;
import com.qualatra.player.model.integration.UpdateInfo;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface QualatraService {

    /**
     * A null deviceCode makes Retrofit throw when the request is built, because path parameters
     * can't be null.
     */
    @POST("api/v2/devices/update-info/{deviceCode}")
    Call<UpdateInfo> getDeviceUpdateInfo(@Path("deviceCode") Long deviceCode, @Query("serviceKey") String serviceKey, @Query("user_key") String userKey);

    @POST("api/v2/publications/markAsDownloaded")
    Call<Void> markAsDownloaded(@Query("deviceId") Long deviceId, @Query("adId") Long adId, @Query("serviceKey") String serviceKey);

    @POST("api/v2/publications/group/markAsDownloaded")
    Call<Void> markGroupAsDownloaded(@Query("key") String key, @Query("serviceKey") String serviceKey);

    @GET("api/v2/files/create-url")
    Call<StringResponse> createUploadUrl();

    /**
     * Multipart with a bare POST: the full target URL is supplied per call (in the screenshot
     * flow, the one createUploadUrl returned), and the single part carries the file.
     */
    @Multipart
    @POST
    Call<FileUploadResultTo> uploadFile(@Url String url, @Part MultipartBody.Part file);

    @PUT("api/v2/screenshots")
    Call<Void> uploadScreenshot(@Body ScreenshotTo screenshot);


    /**
     * Fetches device info through POST; the third value goes on the wire as user_key, whatever the
     * Java parameter is named.
     */
    @POST("api/v2/devices/{deviceCode}")
    Call<DeviceInfo> getDeviceInfo(@Path("deviceCode") Long deviceCode, @Query("serviceKey") String serviceKey, @Query("user_key") String apkVersionFullName);

    /**
     * No fixed path, so the caller supplies the URL; a relative one resolves against the base URL,
     * which is why ServiceFacadeImpl prefixes api/v2.
     */
    @POST
    Call<DeviceInfo> getAdsByPublication(@Url String url);

    @POST("api/v2/devices/sync")
    Call<Void> markSync(@Query("serviceKey") String serviceKey, @Query("deviceId") Long deviceId, @Query("user_key") String userKey);

    /**
     * All six values travel as query parameters, including the free-text description, which
     * Retrofit URL-encodes.
     */
    @POST("api/v2/devices/log")
    Call<Void> addLog(@Query("description") String description, @Query("serviceKey") String serviceKey, @Query("date") String date, @Query("deviceId") Long deviceId, @Query("type") String type, @Query("user_key") String userKey);

    /**
     * Overload of sendStat that reports one event as fifteen query parameters, while the overload
     * below sends a whole Stat as the request body.
     */
    @POST("api/v2/devices/event/hourly/log")
    Call<AddLogEventResponse> sendStat(@Query("adDate") String adDate, @Query("adId") String adId, @Query("description") String description, @Query("deviceDate") String deviceDate, @Query("deviceId") String deviceId, @Query("eventName") String eventName, @Query("eventType") String eventType, @Query("info") String info, @Query("repetitions") Integer repetitions, @Query("sourceId") String sourceId, @Query("latitude") Integer latitude, @Query("longitude") Integer longitude, @Query("sourceType") String sourceType, @Query("user_key") String apkVersionFullName, @Query("serviceKey") String serviceKey);

    @PUT("api/v2/stats")
    Call<Stat> sendStat(@Body Stat stat);

    /**
     * Declared as Call<Void>, so only the status matters and any response body is discarded.
     */
    @PUT("api/v2/player-info")
    Call<Void> sendPlayerInfo(@Body PlayerInfo playerInfo);

    /**
     * The caller gives the update host's absolute URL, so the request goes to that host whatever
     * the base URL is.
     */
    @GET
    Call<AppUpdateInfo> findAppUpdateInfo(@Url String url);

    @POST("api/v2/devices/music/{deviceCode}/voted")
    Call<AudioVotedContainer> findVotedMusic(@Path("deviceCode") Long deviceId, @Query("serviceKey") String serviceKey);

    /**
     * Both path segments are required; playlist is optional and dropped from the query when null.
     */
    @POST("api/v2/devices/reset-votes/{deviceCode}/{audioId}")
    Call<Void> resetAudioVotes(@Path("deviceCode") Long deviceID, @Path("audioId") Long audioId, @Query("playlist") String playlist, @Query("serviceKey") String serviceKey);




}
