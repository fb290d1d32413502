// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.device;

/** What SODeviceUtils read off the device. */
public class SODeviceEntity {
    String manufacturer, model, serial, macAddress, imei1, imei2, network, osVersionCode, osVersionName,
            screen, androidID, phone, kid, versionName, packageName, location;
    int versionCode;

    public String getManufacturer() { return manufacturer; }
    public String getModel() { return model; }
    public String getSerial() { return serial; }
    public String getMacAddress() { return macAddress; }
    public String getImei1() { return imei1; }
    public String getImei2() { return imei2; }
    public String getNetwork() { return network; }
    public String getOSVersionCode() { return osVersionCode; }
    public String getOSVersionName() { return osVersionName; }
    public String getScreen() { return screen; }
    public String getAndroidID() { return androidID; }
    public String getPhone() { return phone; }
    public String getKid() { return kid; }
    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getPackageName() { return packageName; }
    public String getLocation() { return location; }
}
