/*
 * A plain holder for an app's display name and package name.
 */
package fm.fanfan.podcast.entity;

public class AppInfo {
    private String AppName;
    private String PackageName;

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }
}
