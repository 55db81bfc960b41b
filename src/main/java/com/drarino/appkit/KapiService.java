package com.drarino.appkit;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Each absolute URL is filled in from the host's base URL (EmServerEnvironment.baseUrl), appId,
 * locale and kitVersion path values, and the given body is posted to it.
 */
public interface KapiService {

  @POST("{host}/v3/{appId}/{locale}/{kitVersion}/streams/kconf/_pull")
  Single<KconfStreamModel> getKconf(
      @Path(value = "host", encoded = true) String host,
      @Path("appId") String appId,
      @Path("locale") String locale,
      @Path("kitVersion") String kitVersion,
      @Body EmSerializableKapiRequest kapiRequest);

  @POST("{host}/v3/{appId}/{locale}/{kitVersion}/streams/plaset2b/_pull")
  Single<PlasetStreamModel> getPlaset(
      @Path(value = "host", encoded = true) String host,
      @Path("appId") String appId,
      @Path("locale") String locale,
      @Path("kitVersion") String kitVersion,
      @Body PlasetRequestBody plasetRequestBody);

  /**
   * Pulls several streams in one request. MultiStreamSyncApi adds the timeout and the error
   * mapping on top of this call.
   */
  @POST("{host}/v3/{appId}/{locale}/{kitVersion}/streams/sync/_pull")
  Single<MultiStreamSyncResponseModel> syncStreams(
      @Path(value = "host", encoded = true) String host,
      @Path("appId") String appId,
      @Path("locale") String locale,
      @Path("kitVersion") String kitVersion,
      @Body MultiStreamSyncRequestBody body);
}
