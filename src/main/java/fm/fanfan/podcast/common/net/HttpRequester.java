/*
 * Performs blocking HTTP GET and POST calls over one OkHttpClient and reports each outcome in an
 * HttpResponse instead of throwing. The constructor builds the client with a trust manager that
 * first defers to the platform's default trust manager and then checks that the leaf certificate
 * is within its validity dates. Redirects are never followed. post encrypts the request body and
 * decrypts the reply through AppUtils, and get decrypts only when asked. Both choose the crypto
 * mode by whether the URL contains "?gzip".
 */
package fm.fanfan.podcast.common.net;

import fm.fanfan.podcast.common.util.AppUtils;
import fm.fanfan.podcast.common.util.Logger;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {
    private static final String TAG = HttpRequester.class.getSimpleName();

    public static HttpRequester instance = null;
    private final String userAgent = "FANFAN";
    /**
     * Content type given to every POST body.
     */
    private MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client = null;

    /**
     * timeoutSeconds applies to the connect, write and read phases separately. For example, 30
     * allows up to 30 seconds for each phase.
     */
    public HttpRequester(int timeoutSeconds) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CAs. The first
            // manager it returns is cast to X509TrustManager.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            TrustManager[] trustManagers = {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    // An empty chain or auth type is rejected with IllegalArgumentException, which
                    // is raised outside the try below and so is not turned into a
                    // CertificateException.
                    if (chain == null || chain.length == 0) {
                        throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                    }
                    if (authType == null || authType.length() == 0) {
                        throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                    }
                    // Any failure, whether an untrusted chain or an expired or not-yet-valid leaf,
                    // is rethrown as CertificateException, which fails the TLS handshake.
                    try {
                        // chain must lead to a CA trusted by the system
                        systemTrustManager.checkServerTrusted(chain, authType);
                        chain[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate\u00a0not\u00a0valid\u00a0or\u00a0trusted.");
                    }

                }

                // No issuers are advertised to the peer.
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // With redirects off, a 3xx reply comes back as a non-200 status for the caller to
            // handle.
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory)
                    .retryOnConnectionFailure(true)
                    .followSslRedirects(false)
                    .followRedirects(false)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            // A failure while setting up TLS is rethrown unchecked, so no instance is created
            // without a client.
            throw new RuntimeException(e);
        }

    }

    /**
     * Uses secret 1 as the default key selector for AppUtils.encrypt and decrypt.
     */
    public HttpResponse post(String strURL, String data) {
        return post(strURL, data, 1);
    }

    /**
     * success is -1 for a URL that does not start with "http", 0 for an exception, and 1 when a
     * status came back. Content is set only on status 200.
     */
    public HttpResponse post(String strURL, String data, int secret) {
        HttpResponse result = new HttpResponse();
        try {
            Request.Builder reBuilder;
            Logger.logError(TAG, "url = " + strURL);
            Logger.logError(TAG, "sendDataPost params==" + data);
            // Both "http" and "https" URLs pass this prefix check. Any other value returns before
            // a request is built.
            if (strURL == null || !strURL.startsWith("http")) {
                result.setSuccess(-1);
                return result;
            }

            boolean isEncrypt = strURL.contains("?gzip");
            // The User-Agent header is removed before it is added, so the request carries a single
            // User-Agent value.
            reBuilder = new Request.Builder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .url(strURL);

            // With null data no body is attached, and the builder's default GET method is used.
            if (data != null) {
                data = AppUtils.encrypt(data, isEncrypt, secret);
                RequestBody reqBody = RequestBody.create(jsonMediaType, data);
                reBuilder = reBuilder.post(reqBody);
            }
            Request request = reBuilder.build();
            // execute() blocks the calling thread until the response arrives or a timeout fires.
            Response httpResp = client.newCall(request).execute();
            if (httpResp != null) {
                int statusCode = httpResp.code();
                Logger.logError(TAG, "statusCode: " + statusCode + ",url:" + strURL);
                // A non-200 reply is still counted as communication (success 1). Only the status
                // is recorded, and the body is closed unread.
                if (statusCode != 200) {
                    httpResp.close();
                    result.setHttpStatus(statusCode);
                    result.setSuccess(1);
                } else {
                    // The body must be read in full before close(), because string() consumes the
                    // stream.
                    String resp = httpResp.body().string();
                    httpResp.close();
                    resp = AppUtils.decrypt(resp, isEncrypt, secret);
                    result.setHttpStatus(statusCode);
                    result.setSuccess(1);
                    result.setContent(resp);
                }
            } else {
                result.setHttpStatus(-1);
                result.setSuccess(0);
            }

        } catch (Exception e) {
            // IO, TLS or crypto errors all become status -1 and success 0.
            Logger.logError(TAG, "Exception = " + e.toString());
            result.setHttpStatus(-1);
            result.setSuccess(0);

        }
        return result;
    }

    /**
     * isNeedDecrypt chooses whether the 200 body goes through AppUtils.decrypt or is returned as
     * received.
     */
    public HttpResponse get(String strURL, boolean isNeedDecrypt) {
        HttpResponse result = new HttpResponse();
        try {
            Logger.logError(TAG, "get url = " + strURL);
            if (strURL == null || !strURL.startsWith("http")) {
                result.setSuccess(-1);
                return result;
            }

            Request request = new Request.Builder()
                    .url(strURL)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .build();
            Response httpResp = client.newCall(request).execute();
            if (httpResp != null) {
                int statusCode = httpResp.code();
                Logger.logError(TAG, "http resp code = " + statusCode);
                // The non-200 response stays open here and is closed after the if block.
                if (statusCode != 200) {
                    result.setHttpStatus(statusCode);
                    result.setSuccess(1);
                } else {
                    String resp = httpResp.body().string();
                    httpResp.close();
                    result.setHttpStatus(statusCode);
                    result.setSuccess(1);
                    // Uses the two-argument decrypt, with the mode again taken from "?gzip" in the
                    // URL.
                    resp = isNeedDecrypt ? AppUtils.decrypt(resp, strURL.contains("?gzip")) : resp;
                    result.setContent(resp);

                    return result;
                }
            }
            httpResp.close();
        } catch (Exception e) {
            Logger.logError(TAG, "Exception = " + e.toString());
        }
        // A status still at 0 means no response was recorded, for example after an exception. The
        // result is then marked -1 and 0, while a non-200 reply keeps its own status.
        if (result.getHttpStatus() == 0) {
            result.setHttpStatus(-1);
            result.setSuccess(0);
        }
        return result;
    }
}
