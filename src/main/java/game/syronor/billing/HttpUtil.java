package game.syronor.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP helpers for the billing packages: form encoding and a GET whose reply comes back on the
 * main thread.
 */
public class HttpUtil {

    public interface HttpCallback {
        void callback(HttpResult httpResult);
    }

    public static class HttpResult {
        /** The reply text; "" when the request failed or answered 400 or above. */
        public String body = "";
    }

    /** "k1=v1&k2=v2", each part URL-encoded as UTF-8. */
    public static String encodePostParam(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * GETs url with params as its query string on a background thread, then calls back on the
     * main thread. headers, when given, are sent as request properties.
     */
    public static void getAsync(Context context, final HttpCallback callback, final String url,
                                final HashMap<String, String> headers, final HashMap<String, String> params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = new HttpResult();
                try {
                    String query = params == null || params.isEmpty() ? "" : "?" + encodePostParam(params);
                    HttpURLConnection con = (HttpURLConnection) new URL(url + query).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    if (headers != null) {
                        for (Map.Entry<String, String> e : headers.entrySet()) con.setRequestProperty(e.getKey(), e.getValue());
                    }
                    if (con.getResponseCode() < 400) {
                        InputStream in = con.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        in.close();
                        result.body = out.toString("UTF-8");
                    }
                    con.disconnect();
                } catch (IOException e) {
                    result.body = "";
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        }).start();
    }
}
