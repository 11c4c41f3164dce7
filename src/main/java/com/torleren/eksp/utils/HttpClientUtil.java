/*
 * Runs HTTP GET or POST requests on a new background thread per call and reports the outcome to an
 * Android Handler as one Message. asyncRequest starts a RequestThread, whose run calls
 * syncRequest. That method builds the request with getRequest, executes it on the shared static
 * client, and maps the result to the caller's what code with the body or to one of four error
 * codes with a message text. The JSESSIONID cookie found after each executed request is kept in a
 * static field and sent as a Cookie header on later POSTs.
 */
package com.torleren.eksp.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * Written by the request threads after each executed request and read when POSTs are built;
     * all callers in the process share it.
     */
    public static String mJSESSIONID = null;
    public enum HttpMethod {
        GET, POST
    }
    /**
     * These failure codes replace the caller's code in Message.what: 10000 for a server error,
     * 10001 for the network, 10002 for a timeout and 10003 for a bad address.
     */
    public static final int APP_HTTP_ERRO = 10000;
    public static final int APP_HTTP_NET = 10001;
    public static final int APP_HTTP_TIMEOUT = 10002;
    public static final int APP_HTTP_NO_ADDRESS = 10003;

    private final static String CHARSET = "UTF-8";

    private static HttpClientUtil mInstance = null;

    LogUtil logger = LogUtil.getInstance();
    private static HttpClient mHttpclient = null;

    private HttpClientUtil()
    {
    }

    public static HttpClientUtil getInstance()
    {
        if (mInstance == null) {
            mInstance = new HttpClientUtil();
        }

        return mInstance;
    }

    /**
     * Shares mHttpclient with getSyncHttpClient, so whichever runs first fixes the client; a
     * client made here lacks the timeouts and schemes set there.
     */
    public static HttpClient getHttpClient()
    {
        if (mHttpclient == null) {
            mHttpclient = new DefaultHttpClient();
        }
        return mHttpclient;
    }

    /**
     * Returns at once; the result arrives later on handler, so the caller does not get it from
     * this call.
     */
    public void asyncRequest (int what,String url, Map<String, String> params, HttpMethod method, Handler handler)
    {
        RequestThread requestThread = new RequestThread (what,url, params, method, handler);
        requestThread.start();
    }


    /**
     * Synchronized, so request threads calling it at the same moment create one client between
     * them. The thread-safe connection manager lets them share it, and each pool wait, connect and
     * read is limited to 15 seconds.
     */
    private synchronized static HttpClient getSyncHttpClient() {
        if (mHttpclient == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
            ConnManagerParams.setTimeout(params, 15000);
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(
                    params, schemeRegistry);
            // The client is built on the thread-safe manager and then routed through the system
            // default ProxySelector, so the device's proxy settings apply.
            mHttpclient = new DefaultHttpClient(manager, params);
            ((DefaultHttpClient) mHttpclient).setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
        }
        return mHttpclient;
    }

    private void syncRequest(int what, String url, Map<String, String> params, HttpMethod method, Handler handler)
    {
        String resultString = "error";
        try {

            // Called for its side effect of filling mHttpclient, which execute uses below.
            getSyncHttpClient();
            HttpUriRequest request = getRequest (url, params, method);

            if (request != null) {
                try {
                    HttpResponse response = mHttpclient.execute(request);
                    // The first JSESSIONID in the client's cookie store is copied for later POSTs,
                    // whatever the response status.
                    List<Cookie> listCookie = ((AbstractHttpClient)mHttpclient).getCookieStore().getCookies();
                    for (int i=0;i<listCookie.size();i++) {
                        String name = "JSESSIONID";
                        Cookie cookie = listCookie.get(i);
                        if(name.equals(cookie.getName())){
                            mJSESSIONID = cookie.getValue();
                            break;
                        }
                    }
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                        resultString = EntityUtils.toString(response.getEntity());
                    else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
                        resultString = "ip地址不正确";
                    }else{
                        resultString = "src_error";
                    }
                    // The bodies of non-200 responses are consumed so that the connection goes
                    // back to the manager.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK && response.getEntity() != null)
                        response.getEntity().consumeContent();
                } catch (IllegalArgumentException e) {
                    // Argument or state errors from execute are reported as a bad address, the
                    // same as a 404 or a null request.
                    resultString = "ip地址不正确";
                } catch (IllegalStateException e1) {
                    resultString = "ip地址不正确";
                }

            } else {
                resultString = "ip地址不正确";
            }

        } catch (ClientProtocolException e) {
            // Specific IOException subclasses are caught before IOException itself, as Java
            // requires, so connect failures and unknown hosts map to the network message and read
            // timeouts to the timeout message.
            resultString = "error";
        }catch ( ConnectTimeoutException e){
            resultString = "网络不稳定";
        }catch (SocketTimeoutException e2){
            resultString = "访问超时";
        }catch (UnknownHostException e3){
            resultString = "网络不稳定";
        }catch (HttpHostConnectException e4){
            resultString = "网络不稳定";
        }catch (IOException e) {
            resultString = "error";
        }

        Message msg = new Message();
        // The sentinel strings set above choose the Message code; any other string is the response
        // body and goes out under the caller's what.
        if (resultString.equals("error")|| resultString.equals("src_error")) {
            msg.what = APP_HTTP_ERRO;
            msg.obj = "服务器异常";
        }else if(resultString.equals("网络不稳定")){
            msg.what = APP_HTTP_NET;
            msg.obj = resultString;
        }else if(resultString.equals("访问超时")){
            msg.what = APP_HTTP_TIMEOUT;
            msg.obj = resultString;
        }else if(resultString.equals("ip地址不正确")){
            msg.what = APP_HTTP_NO_ADDRESS;
            msg.obj = resultString;
        } else {
            msg.what = what;
            msg.obj = resultString;
        }

        // Sent from the request thread; the Handler runs handleMessage on its own Looper's thread.
        handler.sendMessage(msg);
    }

    /**
     * Carries one request's arguments into a fresh thread; as an inner class it calls syncRequest
     * on the enclosing instance.
     */
    class RequestThread extends Thread {
        private String url = null;
        private HttpMethod method = null;
        private Map <String, String> params =  null;
        private Handler handler;
        private int what=0;

        public RequestThread (int what,String url, Map <String, String> params, HttpMethod method, Handler handler) {
            this.url = url;
            this.params = params;
            this.method = method;
            this.what = what;
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            syncRequest(this.what,url, params, method, handler);
        }
    }

    private HttpUriRequest getRequest(String url, Map <String, String> params, HttpMethod method)
    {
        HttpUriRequest request = null;
        // Any method other than POST builds a GET.
        if (method.equals(HttpMethod.POST))
        {
            // 请求方式为POST
            HttpPost post = null;

            try
            {
                // A malformed URL makes HttpPost throw IllegalArgumentException, so null is
                // returned and syncRequest reports a bad address.
                post = new HttpPost(url);
            }
            catch(IllegalArgumentException e)
            {
                return request;
            }

            if (mJSESSIONID != null) {
                post.setHeader("Cookie", "JSESSIONID=" + mJSESSIONID);
            }
            // 添加参数
            List <NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            if (params != null ) {
                // Parameters are sent form-encoded in UTF-8, in the map's iteration order.
                for (String key:params.keySet()) {
                    nameValuePairList.add(new BasicNameValuePair(key, params.get(key)));
                }
            }

            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairList, CHARSET));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
                request = post;
        }
        else
        {
            // 请求方式为GET
            if (url.indexOf("?") < 0)
                url += "?";

            // 添加参数
            if (params != null ) {
                // Each pair is appended as &key=value with only the value URL-encoded in the
                // default charset, so "/p" with a = "1 2" becomes "/p?&a=1+2". No Cookie header is
                // added to GETs.
                for (String key:params.keySet()) {
                    url += ("&" + key + "=" + URLEncoder.encode(params.get(key)));
                }
            }

            // Logs the full URL, parameters included.
            logger.log(url);
            try
            {
                request = new HttpGet(url);
            }
            catch(IllegalArgumentException e)
            {
                return null;
            }
        }

        return request;
    }

}
