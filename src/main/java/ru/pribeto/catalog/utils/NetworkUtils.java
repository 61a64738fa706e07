package ru.pribeto.catalog.utils;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.UILApplication;

/**
 * Server calls over UILApplication's OkHttp clients. The preference server.url (a base such as
 * http://127.0.0.1:8080, no trailing slash), when set, replaces every pool entry and the scheme
 * and host of an absolute URL.
 */
public class NetworkUtils {
    static final String LOG_TAG = "Catalog:NetworkUtils:";
    public static final String SERVER_URL = "server.url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static String[] getPool(String[] pool) {
        String server = PrefUtils.getString(SERVER_URL, "");
        return server.isEmpty() ? pool : new String[]{server};
    }

    /**
     * POSTs the body to base+path for each base of the subject's pool, starting with the last one
     * that answered, and returns the first 2xx body. Throws the last IOException when all fail.
     */
    public static String api_request_pool(String path, String body, String authorization) throws IOException {
        String[] pool = getPool(UILApplication.mSubjectId == 2 ? Config.CONNECTION_POOL_BN : Config.CONNECTION_POOL);
        int index = PrefUtils.getInt(PrefUtils.CURRENT_SERVER_INDEX, 0);
        IOException error = null;
        for (int i = 0; i < pool.length; i++) {
            int n = (index + i) % pool.length;
            try {
                String result = post(pool[n] + path, body, authorization);
                if (n != index) PrefUtils.putInt(PrefUtils.CURRENT_SERVER_INDEX, n);
                return result;
            } catch (IOException e) {
                MLog.w(LOG_TAG, "api_request_pool " + pool[n] + path, e);
                error = e;
            }
        }
        throw error;
    }

    public static String api_request_pool_with_metric(String path, String body, String authorization) throws IOException {
        Trace trace = FirebasePerformance.getInstance().newTrace("api_request_pool");
        trace.start();
        try {
            return api_request_pool(path, body, authorization);
        } finally {
            trace.stop();
        }
    }

    /**
     * POSTs to an absolute URL; an empty authorization sends no Authorization header.
     */
    public static String api_request(String url, String body, String authorization) throws IOException {
        String server = PrefUtils.getString(SERVER_URL, "");
        return post(server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server), body, authorization);
    }

    private static String post(String url, String body, String authorization) throws IOException {
        MLog.d(LOG_TAG, "post " + url);
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(body, JSON));
        if (authorization != null && !authorization.isEmpty()) builder.header("Authorization", authorization);
        try (Response response = UILApplication.getRestClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            return response.body().string();
        }
    }

    /**
     * GETs an image; the body is left open for the caller. A URL on a pool host is tried on each
     * host of its pool. Returns null when no host answers 2xx.
     */
    public static ResponseBody getResponseBodyPool(String url, int connectTimeout, int readTimeout) throws IOException {
        OkHttpClient client = UILApplication.getDownloadClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
        Response response = get(client, url, null);
        return response == null ? null : response.body();
    }

    /**
     * Saves the image into FileUtils.getDBDir() and returns the bare file name, or null on a
     * non-2xx reply.
     */
    public static String download_image(String url, long id, String authorization) throws IOException {
        Response response = get(UILApplication.getDownloadClient(), url, authorization);
        if (response == null) return null;
        File file = new File(FileUtils.getDBDir(), id + "_" + Long.toHexString(Double.doubleToLongBits(Math.random())) + ".jpg");
        try (Response r = response; BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(r.body().source());
        }
        return file.getName();
    }

    private static Response get(OkHttpClient client, String url, String authorization) throws IOException {
        String[] urls = {url};
        for (String[] pool : new String[][]{Config.CONNECTION_POOL, Config.CONNECTION_POOL_BN}) {
            for (String base : pool) {
                if (url.startsWith(base + "/")) {
                    urls = getPool(pool).clone();
                    for (int i = 0; i < urls.length; i++) urls[i] += url.substring(base.length());
                }
            }
        }
        IOException error = null;
        for (String u : urls) {
            MLog.d(LOG_TAG, "get " + u);
            Request.Builder builder = new Request.Builder().url(u);
            if (authorization != null && !authorization.isEmpty()) builder.header("Authorization", authorization);
            try {
                Response response = client.newCall(builder.build()).execute();
                if (response.isSuccessful()) return response;
                MLog.d(LOG_TAG, "get " + u + " code=" + response.code());
                response.close();
            } catch (IOException e) {
                MLog.w(LOG_TAG, "get " + u, e);
                error = e;
            }
        }
        if (error != null) throw error;
        return null;
    }
}
