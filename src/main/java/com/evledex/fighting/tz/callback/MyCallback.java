/*
 * Single callback carrying an integer tag and a JSON string payload.
 */
package com.evledex.fighting.tz.callback;

public interface MyCallback {

    void onCallBack(int where,String json);

}
