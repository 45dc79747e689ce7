// Stand-in for Google Play services' measurement event listener interface
// (AppMeasurementSdk.OnEventListener's obfuscated base, here app.measurement.AnalyticsCallbackBase); it has no members the app uses.
package app.measurement;

public interface AnalyticsCallbackBase {}
