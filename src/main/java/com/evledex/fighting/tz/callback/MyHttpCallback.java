/*
 * Reports a request's outcome: a JSON string on success, a message on failure.
 */
package com.evledex.fighting.tz.callback;

public interface MyHttpCallback {

    /** 成功 **/
    void onSuccess(String json);

    /** 失败回调 **/
    void onFail(String msg);

}
