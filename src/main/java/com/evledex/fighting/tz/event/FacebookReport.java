/*
 * Static helpers that log registration, retention, purchase and custom events to Facebook App
 * Events. Each call creates a new AppEventsLogger from the context returned by
 * MyApplication.getContext(), so no logger state is kept between calls.
 */
package com.evledex.fighting.tz.event;

import android.os.Bundle;

import com.evledex.fighting.tz.app.MyApplication;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookReport {

    /**
     * 注册事件
     */
    public static void completeRegistration(String registrationMethod) {
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getContext());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }

    /**
     * 留存
     */
    public static void userLoginDays(String eventName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getContext());
        logger.logEvent(eventName);
    }

    /**
     * 留存
     */
    public static void otherUserLoginDays(String days) {
        // Unlike userLoginDays, the event name is fixed to user_life and the day count travels as
        // the LoginDays parameter.
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getContext());
        Bundle params = new Bundle();
        params.putString("LoginDays", days);
        logger.logEvent("user_life", params);
    }

    /**
     * 充值
     */
    public static void purchase(BigDecimal value, Currency currency) {
        // The value is logged as the purchase amount and is also put as text into the content
        // parameter; for example, 4.99 becomes "4.99".
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getContext());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, String.valueOf(value));
        logger.logPurchase(value, currency, params);
    }

    /**
     * 自定义
     */
    public static void customEvent(String eventName, String data) {
        // The data string travels as the content parameter of the named event.
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getContext());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, data);
        logger.logEvent(eventName, params);
    }

}
