/*
 * Sends HTTP requests through HttpURLConnection and returns an HttpResponse carrying the status,
 * body and connection instead of throwing. Callers build an HttpRequest or use the getWithTimeout,
 * getWithOptions, getWithParams and downloadTo shortcuts. get and post append the request params
 * as a query string, which buildQuery timestamps and signs with md5Sign. All three transfer
 * methods open the connection through openConnection2. The signing key is shared static state that
 * setDefaultSignKey can replace.
 */
package com.cylara.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HTTP 工具类
 */
public final class  HttpHelper {

    private static String logTag = HttpHelper.class.getSimpleName();
    /**
     * When true, request and response logging is on for every call, as if each request had
     * logEnabled set.
     */
    private static boolean DEBUG = false;

    /**
     * Used whenever buildQuery receives an empty key, which is every get and post call, since both
     * pass null.
     */
    private static String defaultSignKey = StringUtils.scramble(new byte[] {28,68,30,69,73,24,73,16,75,23,24,68,28,67,29,20,73,16,27,65,75,66,76,65,25,24,26,67,27,18,24,16});

    /**
     * 从指定地址获取公网IP地址，地址为空时使用系统属性 myip.url
     */
    public static String fetchPublicIp(String url) {
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("myip.url");
        }

        if (!TextUtils.isEmpty(url)) {
            HttpResponse response = HttpHelper.getWithTimeout(url, 6 * 1000);
            if (response.statusCode == 200 && !TextUtils.isEmpty(response.body)) {
                return response.body.replace("\r", "").replace("\n", "").trim();
            }
        }

        return "0.0.0.0";
    }

    /**
     * 设置 签名 Key
     */
    public static void setDefaultSignKey(String signKey) {
        // An empty or null key keeps the current one, so the default can be replaced but never
        // cleared.
        defaultSignKey = TextUtils.isEmpty(signKey) ? defaultSignKey : signKey;
    }

    /**
     * 使用 POST 方式发送 HTTP 请求
     */
    public static HttpResponse post(HttpRequest request) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            response.url = request.url;

            // The payload travels in request.body, while the params, plus the time stamp and
            // signature, travel in the URL query.
            if (request.params != null) {
                response.url += "?" + HttpHelper.buildQuery(request.params, null);
            }

            urlConnection = HttpHelper.openConnection2("POST", response.url, request);

            if (request.logEnabled || DEBUG) {
                LogFacade.logInfo(logTag, connectionTag(urlConnection) + " " + new String(request.body));
            }

            urlConnection.connect();
            response.connection = urlConnection;

            os = urlConnection.getOutputStream();
            os.write(request.body);

            // The body bytes are written before getResponseCode, which completes the request and
            // reads the status line.
            response.statusCode = urlConnection.getResponseCode();

            is = responseStream(response);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                // Lines are rejoined with "\n", so the body always ends with a newline and CRLF
                // line ends become LF.
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line);
                    sb.append("\n");
                }
                response.body = sb.toString();

                if (request.logEnabled || DEBUG) {
                    LogFacade.logInfo(logTag, connectionTag(urlConnection) + response.toString());
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and the partly filled response is still returned; statusCode
            // stays -1 when no status was read.
            LogFacade.logError(logTag, connectionTag(urlConnection) + "[" + response.url + "] " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(os);
        }

        return response;
    }

    /**
     * Uses the connection's hash code so that the log lines of one request can be matched; it
     * gives "[?]" before a connection exists.
     */
    private static String connectionTag(HttpURLConnection connection) {
        return connection != null ? ("[" + connection.hashCode() + "]") : "[?]";
    }

    /**
     * Builds "k1=v1&k2=v2&t=<ms>&sign=<hex>" in map iteration order. Only the URL-encoded values
     * and the time stamp feed the signature, not the keys, and any caller-supplied "sign" entry is
     * dropped. A null value is sent as empty, and a value that fails to encode is left out of both
     * the query and the signature. E.g. {a=x y} gives "a=x+y&t=<ms>&sign=" followed by md5Sign
     * over ["x+y", "<ms>"].
     */
    public static String buildQuery(Map<String, String> params, String signKey) {
        List<String> paramList = new ArrayList<String>();
        StringBuilder query = new StringBuilder();
        String sign = "";

        if (params != null && !params.isEmpty()) {
            for(Map.Entry<String, String> entry: params.entrySet()) {
                String field = entry.getKey();
                String value = entry.getValue();
                value = (value == null) ? "" : entry.getValue();
                if (!field.equals("sign")) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                        paramList.add(value);
                        query.append(field).append("=").append(value).append("&");
                    } catch (Exception e) {
                        LogFacade.logError(field, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }

        // The time stamp is always added, so the list passed to md5Sign is never empty, even for
        // null params.
        String time = String.valueOf(System.currentTimeMillis());
        query.append("t=").append(time).append("&");
        paramList.add(time);

        signKey = TextUtils.isEmpty(signKey) ? defaultSignKey : signKey;
        sign = HttpHelper.md5Sign(paramList, signKey);
        // A digest failure yields an empty sign value rather than the text "null".
        sign = (sign != null) ? sign : "";
        query.append("sign=").append(sign);

        return query.toString();
    }

    /**
     * Sorts params in place with StringComparator, joins them with "&", appends "&" and the key,
     * and returns the MD5 of that string as hex, or null on failure. E.g. sorted ["a", "b"] with
     * key k hashes "a&b&k". At least one element is required, because params.get(0) is read
     * unconditionally.
     */
    public static String md5Sign(List<String> params, String signKey) {
        if (params.size() > 1) {
            Collections.sort(params, new StringComparator());
        }
        StringBuilder sb = new StringBuilder();
        sb.append(params.get(0));
        for (int i = 1; i < params.size(); i++) {
            sb.append("&").append(params.get(i));
        }
        sb.append("&").append(signKey);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sb.toString().getBytes());
            String hex = StringUtils.toHex(md.digest());
            return hex;
        } catch (Exception e) {
            LogFacade.logError(logTag, e.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 使用 GET 方式发送 HTTP 请求
     */
    public static HttpResponse get(HttpRequest request) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection urlConnection = null;
        InputStream is = null;

        try {
            response.url = request.url;

            if (request.params != null) {
                response.url += "?" + HttpHelper.buildQuery(request.params, null);
            }

            urlConnection = HttpHelper.openConnection2("GET", response.url, request);
            response.connection = urlConnection;

            // There is no explicit connect here: getResponseCode opens the connection and sends
            // the GET.
            response.statusCode = urlConnection.getResponseCode();
            is = responseStream(response);
            if (is != null) {
                // Decodes the response as UTF-8, whereas post's reader uses the platform default
                // charset.
                InputStreamReader isr = new InputStreamReader(is, "utf-8");

                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line);
                    sb.append("\n");
                }
                response.body = sb.toString();

                if (request.logEnabled || DEBUG) {
                    LogFacade.logInfo(logTag, connectionTag(urlConnection) + response.toString());
                }
            }
        } catch (Exception ex) {
            LogFacade.logError(logTag, connectionTag(urlConnection) + "[" + response.url + "] " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            FileUtils.closeQuietly(is);
        }

        return response;
    }

    /**
     * 将 HTTP 响应内容写入目标文件
     */
    public static HttpResponse openResponseStream(HttpRequest request) {
        // Streams a GET response into request.targetFile and returns only status metadata; body
        // stays null unless the download is cancelled. request.targetFile must be set, and
        // request.params are not appended to the URL here.
        HttpResponse response = new HttpResponse();
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            response.url = request.url;

            urlConnection = HttpHelper.openConnection2("GET", response.url, request);
            // Asks the server to close the connection after this transfer instead of keeping it
            // alive.
            urlConnection.setRequestProperty("Connection", "Close");
            urlConnection.connect();

            response.connection = urlConnection;
            response.statusCode = urlConnection.getResponseCode();

            // Only a 200 touches the file; any other status leaves an existing target file in
            // place.
            if (response.statusCode == 200) {
                if (request.logEnabled || DEBUG) {
                    LogFacade.logInfo(logTag, connectionTag(urlConnection) + " Content-Length: " + response.connection.getHeaderFieldInt("Content-Length", -1));
                }

                // The existing file is deleted first, so createNewFile reports whether a fresh
                // file was made; a false result becomes an IOException and takes the error path.
                if (request.targetFile.exists()) {
                    request.targetFile.delete();
                }

                boolean created = request.targetFile.createNewFile();

                if (created) {
                    is = urlConnection.getInputStream();
                    fos = new FileOutputStream(request.targetFile);

                    int length;
                    byte[] buffer = new byte[64*1024];

                    // cancelled is checked before each 64 KiB read, so when another thread sets it
                    // the copy stops after at most the current read and leaves a partial file.
                    while (!request.cancelled) {
                        length = is.read(buffer);
                        if (length > 0) {
                            fos.write(buffer, 0, length);
                        } else {
                            break;
                        }
                    }
                } else {
                    throw new IOException("fail to create " + request.targetFile.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            LogFacade.logError(logTag, connectionTag(urlConnection) + "[" + response.url + "] " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(fos);
            // Whenever cancelled is set by this point, a 200 is reported as 403 "Interrupted", so
            // callers must check the status before trusting the file.
            if (request.cancelled && response.statusCode == 200) {
                response.statusCode = 403;
                response.body = "Interrupted";
            }

            if (request.logEnabled || DEBUG) {
                LogFacade.logInfo(logTag, connectionTag(urlConnection) + " file.length: " + request.targetFile.length());
            }
        }

        return response;
    }

    /**
     * 使用 GET 方式发送不带参数的 HTTP 请求(不记录日志)
     * @param url HTTP请求地址
     * @param timeout 等待超时限制的毫秒数
     */
    public static HttpResponse getWithTimeout(String url, int timeout) {
        return HttpHelper.getWithOptions(url, timeout, null, false);
    }

    /**
     * Applies the same timeout to connecting and to each read, enables output only for POST,
     * disables caches, and copies the headers, skipping any with an empty key or value.
     */
    private static HttpURLConnection openConnection2(String method, String urlEntity, HttpRequest request) throws IOException {
        URL url = new URL(urlEntity);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(method.equals("POST"));
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(request.timeoutMillis);
        urlConnection.setReadTimeout(request.timeoutMillis);

        if (request.headers != null) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    urlConnection.setRequestProperty(key, value);
                }
            }
        }

        if (request.logEnabled || DEBUG) {
            LogFacade.logInfo(logTag, connectionTag(urlConnection) + "[" + method + "] " + urlEntity);
        }

        return urlConnection;
    }

    /**
     * getInputStream throws for error statuses, in which case the error body is read instead; that
     * may be null, which callers check.
     */
    private static InputStream responseStream(HttpResponse response) {
        try {
            return response.connection.getInputStream();
        } catch (IOException e) {
            return response.connection.getErrorStream();
        }
    }

    /**
     * 使用 GET 方式发送 HTTP 请求(可带参数，可选择是否记录日志)
     * @param url HTTP请求地址
     * @param timeout 等待超时限制的毫秒数
     */
    public static HttpResponse getWithOptions(String url, int timeout, Map<String, String> params, boolean logEnabled) {
        HttpRequest request = new HttpRequest(url, timeout);
        request.logEnabled = logEnabled;
        request.params = params;

        return HttpHelper.get(request);
    }

    /**
     * 下载指定 HTTP 地址内容
     * @param url HTTP请求地址
     * @param timeout 等待超时限制的毫秒数
     * @param targetFile 下载文件存放位置
     */
    public static HttpResponse downloadTo(String url, int timeout, File targetFile, Map<String, String> headers) {
        HttpRequest request = new HttpRequest(url, timeout);
        request.targetFile = targetFile;
        request.headers = headers;

        return HttpHelper.openResponseStream(request);
    }

    public static HttpResponse getWithParams(String url, int timeout, Map<String, String> params) {
        return HttpHelper.getWithOptions(url, timeout, params, false);
    }

    public static final class HttpRequest {

        // 请求地址
        public final String url;

        // 超时间隔
        public final int timeoutMillis;

        // 请求参数
        public Map<String, String> params;

        // 请求头部
        public Map<String, String> headers;

        // 提交数据
        public byte[] body;

        // 是否记录日志
        public boolean logEnabled;

        // 输出文件
        public File targetFile;

        // 取消标志
        public volatile boolean cancelled;

        public HttpRequest(String url, int timeoutMillis) {
            this.url = url;
            // Timeouts below 1000 ms are raised to 1000, so 0 or 500 become 1000 while 6000 stays
            // 6000.
            this.timeoutMillis = (timeoutMillis < 1000) ? 1000 : timeoutMillis;
        }
    }

    public static final class HttpResponse {
        // 请求地址
        public String url;

        // 返回的连接对象
        public HttpURLConnection connection;

        // 响应代码
        public int statusCode = -1;

        // 响应数据
        public String body;

        /**
         * Formats as "[status] body" for the request logs; a call that failed before reading
         * anything prints "[-1] null".
         */
        @Override
        public String toString() {
            return "[" + statusCode + "] " + body;
        }
    }
}
