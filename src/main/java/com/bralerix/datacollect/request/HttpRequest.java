/*
 * Sends simple HTTP requests with HttpURLConnection. RequestParams collects query parameters and
 * encodes them. post appends them to the URL, sends a raw byte body and returns the status code,
 * while get appends them and returns the response text. Both methods report failures as -1 or null
 * rather than throwing, and close what they opened in finally blocks.
 */
package com.bralerix.datacollect.request;

import android.util.Log;

import com.bralerix.datacollect.sdk.common.DeviceInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    /**
     * Backed by a HashMap, so a repeated key keeps only its last value and the encoded order is
     * not the insertion order.
     */
    public static class RequestParams {
        private Map<String, String> params = new HashMap<>();

        public int size() {
            return params.size();
        }

        public RequestParams add(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * URL-encodes each key and value as UTF-8 and joins the pairs with "&": "q" with "a b"
         * gives "q=a+b". No entries give an empty string. An encoding exception is logged and the
         * loop moves on to the next pair.
         */
        public String encode() {
            StringBuilder buffer = new StringBuilder();

            int cur = 0;
            for (Map.Entry<String, String> param: params.entrySet()) {
                if (cur > 0) {
                    buffer.append("&");
                }
                try {
                    buffer.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                } catch (Exception e) {
                    if (DeviceInfo.isLoggable("AgentService")) {
                        Log.e("AgentService", "url encode failed!", e);
                    }
                }
                cur++;
            }

            return buffer.toString();
        }
    }

    /**
     * Returns -1 for a null or empty URL, a null body, or any exception. params is dereferenced
     * without a check, so it must be non-null.
     */
    public static int post(String urlstr, RequestParams params, byte[] post) {
        HttpURLConnection conn = null;
        DataOutputStream ds = null;
        BufferedReader reader = null;

        if (urlstr == null || post == null || urlstr.isEmpty()) {
            return -1;
        }

        if (params.size() > 0) {
            // "/collect" with k=v becomes "/collect?k=v", and "/collect?a=1" becomes
            // "/collect?a=1&k=v".
            urlstr += (urlstr.contains("?") ? "&" : "?") + params.encode();
        }
        if (DeviceInfo.isLoggable("Koala.Request")) {
            Log.v("Koala.Request", String.format("Request->post url[%1$s]", urlstr));
        }
        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);//超时时间设置为15秒
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);//post方式不能使用缓存
            conn.setRequestMethod("POST");//此处为用Post请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");//传输格式为字节格式

            ds = new DataOutputStream(conn.getOutputStream());

            ds.write(post);
            ds.flush();

            // The response body is read only for logging; the status code is the result.
            // getInputStream throws for statuses of 400 and above, and the catch then makes the
            // method return -1.
            int resultCode = conn.getResponseCode();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String temp;
            StringBuilder sb = new StringBuilder();
            while((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            if (DeviceInfo.isLoggable("Koala.Request")) {
                Log.v("Koala.Request", String.format("Request->Post url[%1$s]%n\tresponse[%2$s]", urlstr, sb.toString()));
            }

            return resultCode;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader, then the stream, then the connection, ignoring close errors so
            // that cleanup cannot replace the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch(Exception e) {
                }
            }
        }

        return -1;
    }

    /**
     * Returns null on any exception and "" when the body has no lines. Each line is prefixed with
     * a newline, so lines "a" and "b" give "\na\nb". params must be non-null. Connecting may take
     * up to 30 seconds and reading up to 50 seconds.
     */
    public static String get(String urlstr, RequestParams params) {

        if (params.size() > 0) {
            urlstr += (urlstr.contains("?") ? "&" : "?") + params.encode();
        }
        if (DeviceInfo.isLoggable("Koala.Request")) {
            Log.v("Koala.Request", String.format("Request->get url[%1$s]", urlstr));
        }

        URL url = null;
        BufferedReader in = null;
        try {
            url = new URL(urlstr);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(50000);
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append("\n");
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            if (DeviceInfo.isLoggable("Koala.Request")) {
                Log.e("Koala.Request", String.format("Request->get exception url[%1$s]", urlstr), e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
