/*
 * Sends HTTP POSTs on a shared thread pool and reports each outcome to an AjaxCallBack on the main
 * thread through a Handler. Each post builds its own DefaultHttpClient with this object's timeout
 * and retry count. When the wicity.host system property is set, the URL's host is replaced first.
 * The reply is read as UTF-8 text. A status of 300 or more, or any exception, goes to onFailure;
 * every other reply goes to onSuccess with the body text.
 */
package com.cylalix.wicity.core.afinal;

import android.os.Handler;
import android.os.Looper;

import com.cylalix.wicity.core.afinal.http.AjaxCallBack;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts requests off the main thread and reports the reply on it.
 */
public class FinalHttp {

    /**
     * When set, this host replaces the host of every request URL; port and path are kept.
     */
    private static final String HOST_PROPERTY = "wicity.host";

    /**
     * One pool shared by every instance; its threads are created on demand and reused, so several
     * posts can run at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built this
     * object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds; the same value serves as both the connect timeout and the socket read timeout.
     */
    private int timeout = 10 * 1000;
    private int retryCount = 3;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Only the host changes: scheme, user info, port, path, query and fragment are carried over. A
     * malformed URL throws URISyntaxException, which post catches and passes to onFailure.
     */
    private static String resolve(String url) throws Exception {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null) {
            return url;
        }
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getUserInfo(), host, uri.getPort(), uri.getPath(),
                uri.getQuery(), uri.getFragment()).toString();
    }

    /**
     * @param contentType the Content-Type header, or null to keep the entity's own
     */
    public void post(final String url, final HttpEntity entity, final String contentType,
            final AjaxCallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                // A fresh client for each request; its connection manager is shut down in finally,
                // so no connection outlives the request.
                DefaultHttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
                // The false argument means a request that was already sent is not retried, only
                // one that failed before sending.
                client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false));
                try {
                    HttpPost post = new HttpPost(resolve(url));
                    post.setEntity(entity);
                    if (contentType != null) {
                        post.setHeader("Content-Type", contentType);
                    }
                    HttpResponse response = client.execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    // The body is read for every status, but only a success passes it on; a reply
                    // without an entity gives null text.
                    final String text = response.getEntity() == null ? null
                            : EntityUtils.toString(response.getEntity(), "UTF-8");
                    // Redirects and errors alike become an HttpResponseException carrying the
                    // status code and reason phrase.
                    if (status >= 300) {
                        fail(callBack, new HttpResponseException(status,
                                response.getStatusLine().getReasonPhrase()));
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(text);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Connection failures, timeouts, bad URIs and read errors all end up here.
                    fail(callBack, e);
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }

    /**
     * Runs the callback on the main thread; the message passed is the Throwable's own message,
     * which can be null.
     */
    private void fail(final AjaxCallBack callBack, final Throwable error) {
        handler.post(new Runnable() {
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
