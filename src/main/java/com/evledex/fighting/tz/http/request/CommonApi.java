package com.evledex.fighting.tz.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * The one request of the game server: its fields are posted as a form.
 */
public class CommonApi implements IRequestApi {

    private String data;
    private String service;
    private String appId;

    /**
     * Each setter returns this, so a request is built in one chain.
     */
    public CommonApi setData(String data) {
        this.data = data;
        return this;
    }

    public CommonApi setService(String service) {
        this.service = service;
        return this;
    }

    public CommonApi setAppId(String appId) {
        this.appId = appId;
        return this;
    }
}
