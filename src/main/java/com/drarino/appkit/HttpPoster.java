/*
 * Posts a JSON string synchronously with one shared OkHttp client and returns the response body as
 * text. Any status outside 200–299 raises HttpErrorException instead.
 */
package com.drarino.appkit;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a JSON body over HTTP and returns the response text.
 */
class HttpPoster {
  private static final MediaType mediaType
      = MediaType.parse("application/json; charset=utf-8");
  private static final OkHttpClient httpClient = HttpModule.defaultHttpClient();

  static String postJson(String url, String data) throws HttpErrorException, IOException {
    RequestBody body = RequestBody.create(mediaType, data);
    Request request = new Request.Builder()
        .url(url)
        .post(body)
        .build();
    // execute blocks the calling thread until the response arrives, so this belongs off Android's
    // main thread.
    Response response = httpClient.newCall(request).execute();
    // The body is read before the status check, so error responses are consumed too; string() also
    // closes the body.
    String responseString = response.body().string();
    if (!response.isSuccessful()) {
      throw new HttpErrorException(url, data, response.code(), response.message());
    }
    return responseString;
  }
}
