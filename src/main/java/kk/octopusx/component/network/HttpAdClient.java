/*
 * Sends ad requests and plain downloads over HTTP and reports each result through a
 * ResponseCallback. requestAd signs an OXRequest, posts it as JSON, then reads a reply envelope of
 * code, msg and data and builds a BannerAd, NativeAd or VideoAd from data according to adType.
 * getText and loadBitmap fetch a string body or a decoded image with GET, and httpGet is a
 * blocking static GET that runs on the caller's thread. The asynchronous methods share a lazily
 * created thread pool and the userAgent field, which UserAgentLoader fills in. Callbacks run on
 * the pool thread that did the request, not on the caller's thread.
 */
package kk.octopusx.component.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.HttpsURLConnection;

import kk.octopusx.OXRequest;
import kk.octopusx.component.ErrorCode;
import kk.octopusx.model.Ad;
import kk.octopusx.model.BannerAd;
import kk.octopusx.model.NativeAd;
import kk.octopusx.model.VideoAd;
import kk.octopusx.protocol.json.RequestEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAdClient {
    /**
     * UserAgentLoader also logs its failures under this tag.
     */
    public static final String TAG = "kk.octopusx.component.a.a";

    /**
     * Created on the first call to getInstance and then returned by every later call.
     */
    private static HttpAdClient instance;

    public Context context;

    /**
     * Sent as the User-Agent header by requestAd, getText and loadBitmap; UserAgentLoader.run is
     * the only shown writer.
     */
    public String userAgent;

    /**
     * Built on first use by getExecutor and shared by all asynchronous requests of this client.
     */
    private ScheduledExecutorService executor;

    /**
     * Blocks the calling thread for up to 5 s to connect and 5 s per read, returns the whole body
     * as text, or null when the connection yields no input stream; any status but 200 throws, so a
     * 404 becomes IOException "HTTP error code: 404".
     */
    public static String httpGet(URL url) throws IOException {
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        String data = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = urlConnection.getInputStream();
                if (null != in) {
                    data = readStream(in);
                }
            } else {
                throw new IOException("HTTP error code: " + responseCode);
            }
        } finally {
            if (null != in) {
                in.close();
            }
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }

        return data;
    }

    public static HttpAdClient getInstance() {
        if (null == instance) {
            instance = new HttpAdClient();
        }
        return instance;
    }

    /**
     * Reads to end of stream in chunks of up to 1024 chars using the platform default charset, and
     * leaves closing the stream to the caller; 2500 chars arrive, for example, as reads of 1024,
     * 1024 and 452, then -1.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();

        InputStreamReader inputStreamReader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        char[] buffer = new char[1024];
        while (true) {
            int charRead = bufferedReader.read(buffer);
            if (-1 == charRead) {
                break;
            }
            // Only the first charRead chars are appended, so leftovers from a longer earlier read
            // never reach the result.
            sb.append(buffer, 0, charRead);
        }

        return sb.toString();
    }

    private ScheduledExecutorService getExecutor() {
        if (null == executor) {
            // Ten core threads; work is handed over with submit, so nothing here is delayed or
            // repeated.
            executor = Executors.newScheduledThreadPool(10);
        }
        return executor;
    }

    /**
     * Signs on the caller's thread, then does the network work and reports the outcome on a pool
     * thread.
     */
    public final void requestAd(final String url, final OXRequest request,
        final ResponseCallback<Ad> callback) {
        // Done before the task is queued, so the request is already signed when RequestEncoder
        // encodes it on the pool thread.
        request.createSign();

        getExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                HttpURLConnection connection = null;
                try {
                    // An empty or null url becomes a MalformedURLException, which is an
                    // IOException, so it is reported as NETWORK_ERROR by the outer catch.
                    if (TextUtils.isEmpty(url)) {
                        throw new MalformedURLException("url is null");
                    }

                    URL u = new URL(url);
                    connection = (HttpURLConnection) u.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoInput(true);
                    // Output must be enabled before getOutputStream so the JSON body can be
                    // written.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    // userAgent stays null until UserAgentLoader has run.
                    connection.setRequestProperty("User-Agent", userAgent);

                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    String body = RequestEncoder.encode(request);
                    Log.i("OX.adRequest", body);
                    // The body is sent as UTF-8 bytes to match the JSON content type.
                    out.write(body.getBytes("UTF-8"));
                    out.flush();
                    out.close();

                    int responseCode = connection.getResponseCode();
                    // The status text is read here so that a non-200 reply can be passed on with
                    // it in the else branch.
                    String error = connection.getResponseMessage();

                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        InputStream is = connection.getInputStream();
                        try {
                            body = readStream(is);
                        } catch (IOException e) {
                            callback.onError(ErrorCode.NETWORK_ERROR,
                                    "network error");
                            return;
                        }

                        // Envelope rule: a nonzero code is the server's own error and goes to the
                        // callback with msg unchanged, and only code 0 moves on to data; a missing
                        // code or msg throws JSONException and ends as INVALID_RESPONSE.
                        try {
                            JSONObject responseBody = new JSONObject(body);
                            int code = responseBody.getInt("code");
                            String msg = responseBody.getString("msg");
                            if (0 != code) {
                                callback.onError(code, msg);
                                return;
                            }

                            JSONObject data = responseBody.getJSONObject("data");
                            if (null == data) {
                                callback.onError(ErrorCode.INVALID_RESPONSE,
                                        "response is null");
                                return;
                            }

                            // creativeId is optional and is only logged.
                            if (data.has("creativeId")) {
                                String s = data.getString("creativeId");
                                Log.i("OX.adCreativeId", s);
                            }

                            // Mandatory
                            // banner / native / video
                            String type = data.getString("adType");

                            // Type matching is exact and case sensitive, so "Banner" falls through
                            // to the unknown-type error.
                            if (type.equals("banner")) {
                                // Width and height stay 0 when absent, while bannerAd and its
                                // content are required and throw JSONException if missing.
                                int width = 0;
                                int height = 0;
                                if (data.has("width")) {
                                    width = data.getInt("width");
                                }
                                if (data.has("height")) {
                                    height = data.getInt("height");
                                }
                                JSONObject bannerObject = data.getJSONObject("bannerAd");
                                BannerAd ad = new BannerAd();
                                ad.width = width;
                                ad.height = height;
                                ad.content = bannerObject.getString("content");
                                callback.onSuccess(ad);
                            } else if (type.equals("native")) {
                                // nativeAd.native is required; assets, imptrackers and link are
                                // each optional, but once link is present its url is required.
                                JSONObject nativeAdObject = data.getJSONObject("nativeAd");
                                JSONObject nativeObject = nativeAdObject.getJSONObject("native");

                                NativeAd ad = new NativeAd();
                                if (nativeObject.has("assets")) {
                                    ad.parseAssets(nativeObject.getJSONArray("assets"));
                                }
                                if (nativeObject.has("imptrackers")) {
                                    ad.parseImpressionTrackers(nativeObject.getJSONArray("imptrackers"));
                                }

                                if (nativeObject.has("link")) {
                                    JSONObject linkObject = nativeObject.getJSONObject("link");
                                    ad.clickUrl = linkObject.getString("url");
                                    if (linkObject.has("clicktrackers")) {
                                        ad.parseClickTrackers(linkObject.getJSONArray("clicktrackers"));
                                    }
                                }
                                callback.onSuccess(ad);
                            } else if (type.equals("video")) {
                                // content is the only field read from videoAd.
                                JSONObject videoObject = data.getJSONObject("videoAd");
                                VideoAd ad = new VideoAd();
                                ad.content = videoObject.getString("content");
                                callback.onSuccess(ad);
                            } else {
                                callback.onError(ErrorCode.INVALID_RESPONSE,
                                        "unknown ad type: " + type);
                            }

                        } catch (JSONException e) {
                            // Any missing or mistyped field above ends here as a single generic
                            // parse error, with no partial ad delivered.
                            callback.onError(ErrorCode.INVALID_RESPONSE, "content parse error");
                        }
                    } else {
                        // The HTTP status itself becomes the error code, e.g. 500 with the
                        // server's status text.
                        callback.onError(responseCode, error);
                    }
                } catch (IOException e) {
                    // Covers the bad-url case and failures while connecting, writing the body or
                    // reading the status.
                    if (null != callback) {
                        callback.onError(ErrorCode.NETWORK_ERROR, "network error");
                    }
                } finally {
                    // Runs on every path, including the early returns inside the parse.
                    if (null != connection) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Succeeds only on a 200 reply with a non-empty body; an empty body gives SERVER_ERROR
     * "response data null", and any other status gives SERVER_ERROR rather than the HTTP code.
     */
    public final void getText(final String url,
                              final ResponseCallback<String> callback) {
        getExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                HttpURLConnection connection = null;
                try {
                    if (TextUtils.isEmpty(url)) {
                        throw new MalformedURLException("url is null");
                    }
                    URL u = new URL(url.toString());
                    connection = (HttpURLConnection) u.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.addRequestProperty("User-Agent", userAgent);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // With a null callback the request still goes out but its body is never read.
                    if (null != callback) {
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream is = connection.getInputStream();
                            if (null != is) {
                                String s = readStream(is);
                                if (!TextUtils.isEmpty(s)) {
                                    callback.onSuccess(s);
                                    return;
                                }
                            }
                            callback.onError(ErrorCode.SERVER_ERROR, "response data null");
                        } else {
                            callback.onError(ErrorCode.SERVER_ERROR, "server response error");
                        }
                    }
                } catch (IOException e) {
                    if (null != callback) {
                        callback.onError(ErrorCode.NETWORK_ERROR, "network error");
                    }
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The url must be https because the connection is cast to HttpsURLConnection; the callback
     * hears of success or an IOException only, and a non-200 status or undecodable image ends with
     * no call.
     */
    public final void loadBitmap(final String url,
                                 final ResponseCallback<Bitmap> callback) {
        getExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                HttpsURLConnection connection = null;
                try {
                    URL u = new URL(url);
                    connection = (HttpsURLConnection) u.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.addRequestProperty("User-Agent", userAgent);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null when the bytes cannot be decoded as an image.
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        if (null != bitmap) {
                            callback.onSuccess(bitmap);
                        }
                    }
                } catch (IOException e) {
                    callback.onError(ErrorCode.NETWORK_ERROR, "network error");
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
