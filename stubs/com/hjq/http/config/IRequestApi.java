/*
 * Stand-in for EasyHttp's request type (the library is not served here): an object whose fields
 * EasyHttp posts as a form.
 */
package com.hjq.http.config;

public interface IRequestApi {
}
