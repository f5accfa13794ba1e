/*
 * Holds a Bundle of string parameters built with its Builder; FireBaseReport.logEvent reads it
 * through getBundleParams.
 */
package com.evledex.fighting.tz.event;

import android.os.Bundle;

public class FireBaseParams {

    private final Bundle mParams;

    /**
     * The Builder's Bundle is taken by reference, so later param calls on the same Builder also
     * change this object's parameters.
     */
    private FireBaseParams(Builder builder){
        mParams = builder.params;
    }

    public Bundle getBundleParams(){
        return mParams;
    }

    public static class Builder{
        //朝Bundle里put数据
        private final Bundle params = new Bundle();

        public Builder param(String key, String value) {
            params.putString(key, value);
            return this;
        }

        public FireBaseParams build(){
            return new FireBaseParams(this);
        }
    }
}
