/*
 * A plain value holder: the constructor sets all three strings, and the class has no setters.
 */
package dj.name.mixer.djnamemixer.SplashPackage;

/**
 * One app of the more-apps list: its name, the address of its icon and the link that a tap opens.
 */
public class AppInfo {
    private String name, icon, link;

    public AppInfo(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
