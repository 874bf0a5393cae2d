package com.android.jalnoren.server;

import com.android.jalnoren.utils.ClientToServerTools;

import java.util.List;

/**
 * Posts one call of the server's method-routed API and returns the raw response.
 */
public interface IAlaClient {

    /**
     * version and method select the server call; params are its named arguments.
     */
    String postRequest(String version, String method, List<AlaParam> params);

    class AlaParam extends ClientToServerTools.AlaParam {

        public AlaParam(String key, String value) {
            super(key, value);
        }
    }
}
