/*
 * Uploads event pools to the events endpoint. sendEvents wraps the pools with the kit identity,
 * config parameters and kit and stream descriptors into one request. post turns the request into
 * JSON with Gson and sends it with a blocking OkHttp call. Both methods are static synchronized,
 * so uploads from different threads run one at a time on the class lock.
 */
package com.drarino.appkit;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts event pools as JSON to the events endpoint.
 */
class EventsUploader {
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static final LegacyApiUrlMaker urlMaker = LegacyApiUrlMaker.create();
    private static final OkHttpClient httpClient = HttpModule.defaultHttpClient();
    private static final Gson gson = ApiModule.eventsRequestGson();

    EventsUploader() {
    }

    static synchronized void sendEvents(Identity kitIdentity, ConfigRepository config, EventPools eventPools) throws HttpErrorException, IOException {
        String url = urlMaker.eventsUrl();
        EmSerializableKapiRequest request = new EmSerializableKapiRequest(kitIdentity, KapiInternalParams.create(config), KitDescriptor.create(),
                new StreamDescriptor(null, "devapp", ConfigModule.getKapiMetadataRepository().getPlasetExtraData()), eventPools);
        post(url, request);
    }

    private static synchronized void post(String url, EmSerializableKapiRequest request) throws HttpErrorException, IOException {
        String json = gson.toJson(request);
        RequestBody body = RequestBody.create(jsonMediaType, json);
        Request httpRequest = new Request.Builder().url(url).post(body).build();
        Response response = null;
        try {
            // execute blocks until the response arrives, so callers must run this off the main
            // thread.
            response = httpClient.newCall(httpRequest).execute();
            if (!response.isSuccessful()) {
                // Any status outside 200-299 becomes an HttpErrorException carrying the URL, the
                // JSON body, the code and the message.
                throw new HttpErrorException(url, json, response.code(), response.message());
            }
        } finally {
            if (response != null) {
                // The response is closed on both the success path and the error path, which
                // releases its connection.
                response.close();
            }
        }
    }
}
