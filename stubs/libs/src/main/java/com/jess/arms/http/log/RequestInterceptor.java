// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.http.log;

import com.jess.arms.http.GlobalHttpHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The OkHttp interceptor that hands each request and response to the app's {@link GlobalHttpHandler}.
 */
public class RequestInterceptor implements Interceptor {

    private final GlobalHttpHandler mHandler;

    public RequestInterceptor(GlobalHttpHandler handler) {
        this.mHandler = handler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = mHandler.onHttpRequestBefore(chain, chain.request());
        Response response = chain.proceed(request);
        String bodyText = null;
        ResponseBody body = response.body();
        // Only JSON and text bodies reach the handler here; MVPArms also passes XML, HTML and form
        // bodies, unzips gzip-encoded ones, and logs each exchange.
        if (body != null && (isJson(body.contentType()) || isText(body.contentType()))) {
            // peekBody leaves the body unread for Retrofit's converter
            bodyText = response.peekBody(Long.MAX_VALUE).string();
        }
        return mHandler.onHttpResultResponse(bodyText, chain, response);
    }

    public static boolean isJson(MediaType mediaType) {
        return mediaType != null && mediaType.subtype().toLowerCase().contains("json");
    }

    private static boolean isText(MediaType mediaType) {
        return mediaType != null && "text".equals(mediaType.type());
    }
}
