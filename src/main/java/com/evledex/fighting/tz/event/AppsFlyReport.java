/*
 * Wraps the AppsFlyer SDK behind a lazily created singleton. initAppFly registers a conversion
 * listener and starts the SDK, and setUserId sets the customer user id. Each *Post method builds
 * an event-value map and sends a named event through eventTrack. eventTrack uses whatever Context
 * initSdk stored, and that Context stays null until initSdk receives a non-null one. Every public
 * post method catches and prints its own exceptions, so reporting errors do not propagate to the
 * caller.
 */
package com.evledex.fighting.tz.event;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evledex.fighting.tz.tool.MyLog;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyReport {

    private static final String LOG_TAG = "AppsFlyReport";
    private static AppsFlyReport instance = null;
    /**
     * Context passed to every logEvent call in eventTrack; only initSdk assigns it.
     */
    Context mContext;

    private AppsFlyReport() {}

    public static AppsFlyReport getInstance() {
        if (instance == null) {
            instance = new AppsFlyReport();
        }
        return instance;
    }

    public void initSdk(Context ctx) {
        try {
            MyLog.d(LOG_TAG,"initSdk");
            // A null context leaves any earlier stored context in place and only logs the failure.
            if (null != ctx) {
                this.mContext = ctx;
            } else {
                MyLog.d(LOG_TAG,"initSdk Fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAppFly(Context context,String appsFlyKey) {

        // The listener only logs what AppsFlyer returns; no attribution value is stored or passed
        // on to the rest of the app.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    MyLog.d(LOG_TAG,"attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                MyLog.d(LOG_TAG,"error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    MyLog.d(LOG_TAG,"attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                MyLog.d(LOG_TAG,"error onAttributionFailure : " + errorMessage);
            }
        };

        // The key and listener are registered by init before start begins the SDK session with the
        // same context.
        AppsFlyerLib.getInstance().init(appsFlyKey, conversionListener, context);
        AppsFlyerLib.getInstance().start(context);

    }

    public void setUserId(String uid){
        // Works on the AppsFlyer singleton directly and does not depend on the context stored by
        // initSdk.
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    public void loadAppPost(){
        try {
            // An empty map sends the event with no parameters.
            Map<String, Object> eventValue = new HashMap<>();
            eventTrack("loading_completed",eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void successTutorialPost(){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventTrack("af_tutorial_completion",eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void registerPost(String userName,String userId){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("userName",userName);//选传
            eventValue.put("userId",userId);
            // The mode value is fixed to "Google"; userName and userId are sent exactly as passed
            // in.
            eventValue.put("mode","Google");
            eventTrack("af_complete_registration",eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void keepPost(String keepEventName,String days){
        try {
            // The event name comes from the caller, so each retention milestone can be its own
            // event; the day count is sent as text under loginDays.
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("loginDays",days);//留存天数
            eventTrack(keepEventName,eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same amount goes into both price and revenue; the currency is passed in separately.
     * The amount is sent as text, e.g. "4.99".
     */
    public void purchasePost(String amount,String orderId,String currency){
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_price",amount);//收入
            eventValue.put("af_revenue",amount);//收入
            eventValue.put("af_currency",currency);//货币
            eventValue.put("af_order_id",orderId);//订单ID
            eventTrack("af_purchase",eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void customPost(String customEvent){
        try {
            // The caller's event name is sent as given, with no parameters.
            Map<String, Object> eventValue = new HashMap<>();
            eventTrack(customEvent,eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Central send point for all post methods. Its own try/catch prints any failure here, so the
     * callers' catch blocks only cover building the map.
     */
    private void eventTrack(String eventName,Map<String, Object> eventValue){
        try {
            AppsFlyerLib.getInstance().logEvent(mContext,eventName, eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
