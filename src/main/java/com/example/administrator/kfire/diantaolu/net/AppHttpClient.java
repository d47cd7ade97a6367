/*
 * Sends GET and form-style POST requests through a pooled Apache client held by each instance, and
 * uploads a file as multipart form data over HttpURLConnection. Every GET and POST sends the
 * stored cookie string. A 200 reply replaces that string with the reply's first set-cookie header,
 * if it has one, and its body is returned as text. Any other status or failure returns null. The
 * upload parses a JSON reply and returns its "url" field, or an empty string. Static helpers build
 * the client and join name/value pairs into an encoded query string.
 */
package com.example.administrator.kfire.diantaolu.net;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;
import com.example.administrator.kfire.diantaolu.util.Utils;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppHttpClient {

    /**
     * Five seconds, in milliseconds, used for both the connect timeout and the socket read
     * timeout.
     */
    private static final int TIMEOUT = 1000 * 5;

    /**
     * Built once per instance; the thread-safe connection manager lets the same client serve
     * repeated requests from a pool of connections.
     */
    private final DefaultHttpClient mHttpClient = createHttpClient();
    /**
     * Collects each GET request URL, with its encoded content, in call order.
     */
    private ArrayList<String> mGetUrlList = new ArrayList<String>();

    /**
     * Session cookie shared by all three request methods; while it is empty, no Cookie header is
     * sent.
     */
    private String cookies = "";

    public String httpGetFromNetOne(String url, String pContent) throws Exception {
        String requestUrl = url;
        if (!Utils.IsEmptyString(pContent)) {
            requestUrl = requestUrl + URLEncoder.encode(pContent);
        }
        String mResult = null;
        mGetUrlList.add(requestUrl);
        HttpGet httpRequest = new HttpGet(requestUrl);
        if (!Utils.IsEmptyString(cookies)) {
            httpRequest.setHeader("Cookie", cookies);
        }
        // Every request carries this header with an empty value.
        httpRequest.addHeader("MsddHead", "");
        try {
            try {
                HttpResponse httpResponse = mHttpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Header setCookieHeader = httpResponse.getFirstHeader("set-cookie");
                    if (setCookieHeader != null) {
                        // Header.toString gives "Set-Cookie: value"; stripping the name and
                        // trimming leaves everything after it as the cookie to send next time.
                        cookies = setCookieHeader.toString().replace("Set-Cookie:", "").trim();
                    }
                    // Reads the whole body as one string using the charset from the reply's
                    // Content-Type, or ISO-8859-1 when none is given.
                    mResult = EntityUtils.toString(httpResponse.getEntity());
                }
                // Any other status still has a body to read, or the pooled connection stays taken.
                EntityUtils.consume(httpResponse.getEntity());
            } catch (Exception e) {
                throw new Exception("处理异常");
            }
        } catch (Throwable e) {
            // failures are swallowed; the caller gets null
        }
        return mResult;
    }

    /**
     * The body goes out exactly as passed, as UTF-8 bytes, with no encoding of its own; the URL
     * and body are logged before sending.
     */
    public String httpPostFromNetOne(String url, String jsonContent) throws Exception {
        String mResult = null;
        HttpPost httpRequest = new HttpPost(url);
        ReleaseManager.printLog("youshi发：" + url + ":" + jsonContent);
        StringEntity byteEntity = new StringEntity(jsonContent, "UTF-8");
        byteEntity.setContentType("application/x-www-form-urlencoded");
        httpRequest.setEntity(byteEntity);
        if (!Utils.IsEmptyString(cookies)) {
            httpRequest.setHeader("Cookie", cookies);
        }
        httpRequest.addHeader("MsddHead", "");
        try {
            try {
                HttpResponse httpResponse = mHttpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Header setCookieHeader = httpResponse.getFirstHeader("set-cookie");
                    if (setCookieHeader != null) {
                        cookies = setCookieHeader.toString().replace("Set-Cookie:", "").trim();
                    }
                    mResult = EntityUtils.toString(httpResponse.getEntity());
                }
                // Any other status still has a body to read, or the pooled connection stays taken.
                EntityUtils.consume(httpResponse.getEntity());
            } catch (Exception e) {
                throw new Exception("处理异常");
            }
        } catch (Throwable e) {
            // failures are swallowed; the caller gets null
        }
        return mResult;
    }

    /**
     * The pairs are joined by parameterInUrl, so a null or empty list sends an empty body.
     */
    public String httpPostFromNetOne(String url, List<NameValuePair> params) throws Exception {
        String mResult = null;
        HttpPost httpRequest = new HttpPost(url);
        String pContent = parameterInUrl(params);
        ReleaseManager.printLog("电陶炉发：" + url + ":" + pContent);
        // Values are already percent-encoded and so are ASCII; this constructor's default
        // ISO-8859-1 charset only affects the names, which are sent unencoded.
        StringEntity byteEntity = new StringEntity(pContent);
        byteEntity.setContentType("application/x-www-form-urlencoded");
        httpRequest.setEntity(byteEntity);
        if (!Utils.IsEmptyString(cookies)) {
            httpRequest.setHeader("Cookie", cookies);
        }
        httpRequest.addHeader("MsddHead", "");
        try {
            try {
                HttpResponse httpResponse = mHttpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Header setCookieHeader = httpResponse.getFirstHeader("set-cookie");
                    if (setCookieHeader != null) {
                        cookies = setCookieHeader.toString().replace("Set-Cookie:", "").trim();
                    }
                    mResult = EntityUtils.toString(httpResponse.getEntity());
                }
                // Any other status still has a body to read, or the pooled connection stays taken.
                EntityUtils.consume(httpResponse.getEntity());
            } catch (Exception e) {
                throw new Exception("处理异常");
            }
        } catch (Throwable e) {
            // failures are swallowed; the caller gets null
        }
        return mResult;
    }

    /**
     * Unlike the other methods, this does not use the shared client or the cookie. It returns ""
     * when the reply has no "url" field, and also on any failure, after showing the error text as
     * a notification.
     */
    public  String httpPostFile(String pUrl, File pFile) {
        String end = "\r\n";
        String twoHyphens = "--";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        InputStream is = null;
        try
        {
            // Opens the single part here, prefixed by two hyphens, and closes the body with two
            // hyphens on each side; it must match the value declared in the Content-Type header.
            String boundary =  "****";
            con = (HttpURLConnection)new URL(pUrl).openConnection();
            con.setDoOutput(true);

            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // The form field is named mypic1 and carries the file's own name; the empty line
            // written next ends the part headers.
            ds.writeBytes("Content-Disposition: form-data; " +
                    "name=\"mypic1\";" +
                    "filename=\"" + pFile.getName() +"\"" + end);
            ds.writeBytes(end);
            fStream = new FileInputStream(pFile);
            int bufferSize = 8192;
            byte[] buffer =new byte[bufferSize];
            int length = -1;
            // Copies the file in 8 KB chunks, writing only the bytes each read actually returned.
            while((length = fStream.read(buffer)) != -1)
            {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.close();
            is = con.getInputStream();
            StringBuffer replyText = new StringBuffer();
            int ch;
            // The reply is UTF-8 text.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            // Reads one character at a time until the end of the stream.
            while((ch = reader.read()) != -1)
            {
                replyText.append((char)ch);
            }
            ReleaseManager.printLog("httpPostFile",replyText.toString());
            JSONTokener tokener = new JSONTokener(replyText.toString());
            // A reply that is not a JSON object makes this cast throw; the catch below turns that
            // into a notification and an empty result.
            JSONObject reply = (JSONObject) tokener.nextValue();
            if(reply.has("url")) {
                ReleaseManager.printLog("yes",reply.getString("url"));
                return reply.getString("url");
            }
            return "";

        }catch(Exception e)
        {
            // This also covers error statuses, because HttpURLConnection.getInputStream throws an
            // IOException for replies of 400 and above.
            NotificationUtil.showNotification(e.toString());
        }
        finally
        {
            // Closing twice after a normal run does no harm.
            for (Closeable c : new Closeable[] {fStream, ds, is}) {
                try { if (c != null) c.close(); } catch (Exception ignored) { }
            }
            if (con != null) con.disconnect();
        }
        return "";
    }

    /**
     * Registers plain http on port 80 and https on port 443. Redirects are turned off, so a 3xx
     * reply reaches the callers as a non-200 status and they return null.
     */
    public static final DefaultHttpClient createHttpClient(){
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams httpParams = createHttpParams();
        HttpClientParams.setRedirecting(httpParams, false);

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }

    private static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Skips the check of pooled connections before each request; the connect and read timeouts
        // are both TIMEOUT.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }

    /**
     * A null or empty list gives "", so nothing is appended or sent.
     */
    public static String parameterInUrl(List<NameValuePair> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        return NameValuePairToString(params);
    }

    /**
     * Null pairs are skipped, and a null or empty name or value becomes "". Only values are
     * encoded. Example: [("a","1 2"), ("b",null)] builds "&a=1+2&b=", which becomes "a=1+2&b=".
     */
    private static String NameValuePairToString(List<NameValuePair> params) {
        String result = "";
        for (int i = 0; i < params.size(); i++) {
            NameValuePair pair = params.get(i);
            if (pair != null) {
                String name = "";
                if (!Utils.IsEmptyString(pair.getName())) {
                    name = pair.getName();
                }
                String value = "";
                if (!Utils.IsEmptyString(pair.getValue())) {
                    value = pair.getValue();
                }
                result = result + "&" + name + "=" + URLEncoder.encode(value);
            }
        }
        // Drops the leading "&"; if every pair was null, result is still "" and stays unchanged.
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }
}
