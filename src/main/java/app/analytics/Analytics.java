/*
 * Wraps one measurement object and passes each instance call on to a single method of it, handing
 * back that method's result. All the behaviour lives in the held a3_2 instance. An instance comes
 * from create, which builds the measurement object through a3_2.w with the context, the ids and
 * the startup bundle and then asks it for the Analytics through t. It can also come from the
 * constructor, given an existing object. The field is final, so each Analytics stays bound to the
 * one measurement object it was built with.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.a3_2;

import java.util.List;
import java.util.Map;

import app.measurement.AnalyticsCallbackBase;

public class Analytics {

    private final a3_2 measurement;

    /**
     * The static factory does not keep the object that w returns; only the Analytics that t yields
     * from it reaches the caller.
     */
    public static Analytics create(Context context, String appId,
                                   String appInstanceId, String gmpAppId, Bundle startupArgs) {
        return a3_2.w(context, appId, appInstanceId, gmpAppId, startupArgs).t();
    }

    public Analytics(a3_2 measurement) {
        this.measurement = measurement;
    }

    public void beginSession(String appId) {
        measurement.I(appId);
    }

    public void endSession(String appId) {
        measurement.K(appId);
    }

    public void logEvent(String eventName, String type, Bundle params) {
        measurement.J(eventName, type, params);
    }

    public long getTimestamp() {
        return measurement.r();
    }

    public String getAppInstanceId() {
        return measurement.y();
    }

    public String getGmpAppId() {
        return measurement.z();
    }

    public List<Bundle> getConditionalUserProperties(String origin, String propertyName) {
        return measurement.D(origin, propertyName);
    }

    public String getCurrentScreenName() {
        return measurement.A();
    }

    public String getCurrentScreenClass() {
        return measurement.B();
    }

    public String getAppIdOrigin() {
        return measurement.C();
    }

    public int getMaxUserProperties(String origin) {
        return measurement.q(origin);
    }

    public Map<String, Object> getUserProperties(String type, String name, boolean includePii) {
        return measurement.E(type, name, includePii);
    }

    public void setUserPropertyInternal(String eventName, String eventValue, Bundle defaultParams) {
        measurement.M(eventName, eventValue, defaultParams);
    }

    /**
     * The setter and getDefaultParameters below share the single method s and differ only in its
     * boolean flag, false here and true there; only the getter returns what s gives back.
     */
    public void setDefaultParameters(Bundle defaultParams) {
        measurement.s(defaultParams, false);
    }

    public Bundle getDefaultParameters(Bundle defaultParams) {
        return measurement.s(defaultParams, true);
    }

    public void addEventListener(AnalyticsCallback callback) {
        measurement.b(callback);
    }

    public void setConditionalUserProperty(Bundle params) {
        measurement.c(params);
    }

    public void clearConditionalUserProperty(Bundle params) {
        measurement.d(params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        measurement.e(activity, screenName, screenClass);
    }

    /**
     * The caller's three arguments go through unchanged, and a fixed true is added as a fourth
     * argument.
     */
    public void setUserProperty(String name, String value, Object userProperty) {
        measurement.i(name, value, userProperty, true);
    }

    /**
     * The flag goes to f as given, with no inversion, so the caller must use the meaning that f
     * expects.
     */
    public final void setMeasurementEnabled(boolean disabled) {
        measurement.f(disabled);
    }

    /**
     * Adds no members to AnalyticsCallbackBase; it exists as the type that addEventListener
     * accepts.
     */
    public interface AnalyticsCallback extends AnalyticsCallbackBase {}
}
