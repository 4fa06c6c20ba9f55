/*
 * Holds one promoted app's name, package name and icon string in public fields, filled through the
 * three setters; it has no getters.
 */
package two.factor.authenticator.generator.code.MitUtils.AdsGridServiceUtils;

/**
 * One cross-promotion app of the ad server's lists.
 */
public class AdsGridDataGetSet {

    public String app_name;
    public String package_name;
    public String app_icon;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }
}
