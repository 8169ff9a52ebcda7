/*
 * Read-only holder for an app release: numeric version code, version name, APK path, release notes
 * text and a forced-update flag, exposed through getters only.
 */
package cn.bralavia.stepearn.model;

public class AppVersionBean {
    private int versionCode;
    private String version;
    private String androidApkPath;
    private String content;
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getAndroidApkPath() {
        return androidApkPath;
    }

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
