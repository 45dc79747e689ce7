// Stand-in for Google Play Licensing's (LVL) AESObfuscator: the key of the cached licence answer for this device.
package licensing;

public class DeviceObfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public DeviceObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
