// Stand-in for Google Play services' obfuscated measurement client (zzef behind AppMeasurementSdk,
// com.google.android.gms.internal.measurement.a3_2). It keeps the measurement state in memory; nothing is sent.
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.Analytics;
import app.measurement.AnalyticsCallbackBase;

public class a3_2 {
    private static a3_2 instance;

    private final String appId;
    private final String appInstanceId;
    private final String gmpAppId;
    private final Bundle defaultParameters = new Bundle();
    private final List<Bundle> events = new ArrayList<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private final List<AnalyticsCallbackBase> listeners = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private String screenName;
    private String screenClass;
    private boolean enabled = true;
    private long lastEventId;

    private a3_2(String appId, String appInstanceId, String gmpAppId, Bundle startupArgs) {
        this.appId = appId;
        this.appInstanceId = appInstanceId;
        this.gmpAppId = gmpAppId;
        if (startupArgs != null) {
            defaultParameters.putAll(startupArgs);
        }
    }

    public static synchronized a3_2 w(Context context, String appId, String appInstanceId, String gmpAppId,
            Bundle startupArgs) {
        if (instance == null) {
            instance = new a3_2(appId, appInstanceId, gmpAppId, startupArgs);
        }
        return instance;
    }

    public Analytics t() {
        return new Analytics(this);
    }

    public void I(String unit) {
        sessions.put(unit, System.currentTimeMillis());
    }

    public void K(String unit) {
        sessions.remove(unit);
    }

    public void J(String origin, String name, Bundle params) {
        if (!enabled) {
            return;
        }
        Bundle event = new Bundle(defaultParameters);
        if (params != null) {
            event.putAll(params);
        }
        event.putString("origin", origin);
        event.putString("name", name);
        events.add(event);
    }

    public void M(String origin, String name, Bundle params) {
        J(origin, name, params);
    }

    public synchronized long r() {
        lastEventId = Math.max(lastEventId + 1, System.currentTimeMillis());
        return lastEventId;
    }

    public String y() {
        return appInstanceId;
    }

    public String z() {
        return gmpAppId;
    }

    public String A() {
        return screenName;
    }

    public String B() {
        return screenClass;
    }

    public String C() {
        return appId;
    }

    public List<Bundle> D(String origin, String propertyName) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalProperties) {
            if (propertyName == null || propertyName.equals(property.getString("name"))) {
                found.add(property);
            }
        }
        return found;
    }

    public int q(String origin) {
        return 25;
    }

    public Map<String, Object> E(String origin, String propertyName, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            if (propertyName == null || entry.getKey().startsWith(propertyName)) {
                found.put(entry.getKey(), entry.getValue());
            }
        }
        return found;
    }

    public Bundle s(Bundle parameters, boolean reply) {
        if (parameters != null) {
            defaultParameters.putAll(parameters);
        }
        return reply ? new Bundle(defaultParameters) : null;
    }

    public void b(AnalyticsCallbackBase listener) {
        listeners.add(listener);
    }

    public void c(Bundle property) {
        conditionalProperties.add(new Bundle(property));
    }

    public void d(Bundle property) {
        String name = property.getString("name");
        conditionalProperties.removeIf(p -> name != null && name.equals(p.getString("name")));
    }

    public void e(Activity activity, String screenName, String screenClass) {
        this.screenName = screenName;
        this.screenClass = screenClass != null ? screenClass : activity.getClass().getSimpleName();
    }

    public void i(String origin, String name, Object value, boolean setTimestamp) {
        userProperties.put(name, value);
    }

    public void f(boolean enabled) {
        this.enabled = enabled;
    }
}
