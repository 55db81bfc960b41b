/*
 * Serves bundled JSON assets as local HTTP responses. A static table links API paths to asset
 * files, and buildOfflineResponse picks the entry whose full URL prefixes the request URL. It
 * wraps the asset bytes, read by readStream, in a synthetic 200 response, or returns null when
 * nothing matches or reading fails.
 */
package com.bralerix.request.offline;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.request.RequestConfig;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OfflineDataLoader {

    /**
     * Maps a path under the API base address (RequestConfig) to an asset path under the app's
     * assets. It is filled once in the static block and only read afterwards.
     */
    private static HashMap<String, String> assetByUrl = new HashMap<>();

    // the build flavor picks which bundled fallback data serves each url
    static {
        if ("emojiPro".equals("emojiPro")) {
            assetByUrl.put("home/page",
                    "error/Pro/home.json");
            assetByUrl.put("home/theme/page",
                    "error/Pro/theme.json");
        } else if ("emojiPro".equals("clavier")) {
            assetByUrl.put("home/page",
                    "error/Kika2019/home.json");
            assetByUrl.put("home/theme/page",
                    "error/Kika2019/theme.json");
        }
    }

    public static Response buildOfflineResponse(Context context, Interceptor.Chain chain) {
        String path = null;
        // Each key is tried as the API base URL plus key against the whole request URL, query
        // included; if more than one key matched, the one visited last in HashMap order would win.
        // For example, <base>home/theme/page?p=1 matches only "home/theme/page".
        for (String key : assetByUrl.keySet()) {
            if (chain.request().url().toString().startsWith(RequestConfig.getInstance().getApiBaseUrl() + key)) {
                path = assetByUrl.get(key);
            }
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            byte[] body = readStream(is);
            // OkHttp's builder rejects a response without a request, protocol or message, so all
            // three are set alongside code 200 and the JSON body.
            return new Response.Builder()
                    .code(200)
                    .body(ResponseBody.create(MediaType.parse("application/json"), body))
                    .request(chain.request())
                    .message("local data")
                    .protocol(Protocol.HTTP_2)
                    .build();
        } catch (Exception e) {
            LogUtil.logError("open error strategy error", e);
        } finally {
            FileUtils.closeQuietly(is);
        }
        return null;
    }

    public static final byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int len;
        // Copies in 100-byte chunks until read returns -1 at the end of the stream; the caller
        // closes the stream.
        while ((len = inStream.read(buffer, 0, 100)) > 0) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        return data;
    }
}
