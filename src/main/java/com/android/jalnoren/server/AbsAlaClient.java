/*
 * Builds and sends a signed POST for a named server method. The public postRequest appends the
 * version and method name to the caller's list. When both stored credentials are non-empty and the
 * method is not exempt, it also appends the session credentials. It then signs the parameters into
 * an MD5 digest that goes in the URL, passes the URL and the same list to the subclass transport,
 * and logs the elapsed time and the parameters with credentials masked.
 */
package com.android.jalnoren.server;

import android.text.TextUtils;
import android.util.Log;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.utils.MD5;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class AbsAlaClient implements IAlaClient {

    /**
     * Milliseconds; subclasses cast it to int for both the connect and the read timeout.
     */
    public static final long TIME_OUT = 15000;

    /**
     * Transport hook: baseUrl already ends with the sign parameter, and params already hold v,
     * method and any session fields in the order they were added.
     */
    abstract String postRequest(String baseUrl, List<AlaParam> params);

    @Override
    public String postRequest(String version, String method,
            List<AlaParam> params) {
        long startTime = System.currentTimeMillis();
        // The caller's list is changed in place, so the same list then drives signing, the request
        // body and the log; passing one list to two calls would carry duplicate v and method
        // entries into the second.
        params.add(new AlaParam("v", version));
        params.add(new AlaParam("method", method));

        String sessionId = AlaApplication.getInstance().getSessionId();
        String appKey = AlaApplication.getInstance().getAppKey();
        // Without both values, or for an exempt method, the request goes out with no credentials
        // and they take no part in the signature.
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(appKey)
                && needSession(method)) {
            params.add(new AlaParam("sessionId", sessionId));
            params.add(new AlaParam("appKey", appKey));
        }
        // Signing has to come after every add, because the digest covers the list exactly as it
        // stands at this point.
        String sign = sign(params, createIgnoreKey(method));
        // baseUrl is joined directly to "sign=", so it must already end with the query separator.
        String postUrl = ServerProxy.baseUrl + "sign=" + sign;
        String result = postRequest(postUrl, params);

        long endTime = System.currentTimeMillis();
        Log.d("clientTime", "方法名: " + method + "    类名: "
                + this.getClass().getSimpleName() + "    时间: " + (endTime - startTime));
        StringBuilder sb = new StringBuilder();
        sb.append("=================================================================================\n");
        sb.append("url:" + ServerProxy.baseUrl ).append("\n");
        for (AlaParam param : params) {
            // session credentials are masked in the log
            String value = ("sessionId".equals(param.key) || "appKey".equals(param.key)) ? "***" : param.value;
            sb.append(param.key).append(" : ").append(value).append("    ");
        }
        sb.append("\n==================result======================\n");
        sb.append("result : ").append(result);
        Log.d("clientContent", sb.toString());
        return result;
    }

    protected boolean needSession(String method) {
        // Uses contains rather than equals, so any method name that includes one of these strings
        // is exempt as well.
        boolean isNeed = (!method.contains("ala.onion.authen.login")
                && !method.contains("ala.onion.user.add")
                && !method.contains("ala.onion.shop.query.goods")
                && !method.contains("ala.onion.query.mobile.ismember")
                && !method.contains("ala.onion.config.frontpage.links")
                && !method.contains("ala.onion.mobile.captcha.new") && !method.contains("ala.onion.emoticon.user.query"));
        return isNeed;
    }

    protected Set<String> createIgnoreKey(String method) {
        Set<String> ignoreStrings = new HashSet<String>();
        // Only avatar methods leave the photo field out of the signature; every other method signs
        // all keys.
        if (method.contains("ala.onion.user.avatar")) {
            ignoreStrings.add("photo");
        }
        return ignoreStrings;
    }

    protected String sign(List<AlaParam> params, Set<String> ignoreSign) {
        // Sorts a copy so the caller's order, which the request body keeps, is untouched; the
        // order comes from AlaParam's compareTo.
        List<AlaParam> tempParams = new LinkedList<AlaParam>(params);
        Collections.sort(tempParams);
        StringBuilder sb = new StringBuilder();
        sb.append("YOUR_SIGN_SECRET");
        // Each non-ignored param adds its key followed directly by its decoded value, with no
        // separator, between a fixed prefix and suffix; e.g. sorted a=1, b=2 give prefix + "a1b2"
        // + suffix, which is then MD5-hashed.
        for (AlaParam str : tempParams) {
            if (ignoreSign.contains(str.key)) {
                System.out.println("----------------ignore key is: ---------");
                continue;
            }
            try {
                // escape lone '%' so that URLDecoder does not fail on it
                String value = str.value.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                sb.append(str.key).append(URLDecoder.decode(value, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.append("YOUR_SIGN_SECRET");
        return MD5.convert32(sb.toString());
    }
}
