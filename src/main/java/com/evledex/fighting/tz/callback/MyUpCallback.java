/*
 * Callback with a single failure notification that carries no details.
 */
package com.evledex.fighting.tz.callback;

public interface MyUpCallback {

    /**
     * 失败
     */
    void onFail();

}
