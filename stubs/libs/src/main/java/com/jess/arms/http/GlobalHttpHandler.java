// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sees every HTTP request before it is sent and every response before Retrofit reads it
 * (called by {@link com.jess.arms.http.log.RequestInterceptor}).
 */
public interface GlobalHttpHandler {

    /** @param httpResult the response body as text when it is JSON or text, else null */
    Response onHttpResultResponse(String httpResult, Interceptor.Chain chain, Response response);

    Request onHttpRequestBefore(Interceptor.Chain chain, Request request);
}
