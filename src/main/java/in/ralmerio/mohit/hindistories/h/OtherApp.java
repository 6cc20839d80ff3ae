package in.ralmerio.mohit.hindistories.h;

/**
 * One entry of the remote config list of other apps. Any field may be null when the entry does
 * not give it.
 */
public class OtherApp {
    /**
     * All fields are final, so an instance never changes once built.
     */
    private final String name;
    private final String title;
    private final String url;
    private final String playStoreId;
    private final String iconUrl;
    private final boolean customTab;
    private final boolean ownApp;

    /**
     * Nothing is checked here. Any string may be null, and each getter passes that on.
     */
    public OtherApp(String name, String title, String url, String playStoreId, String iconUrl, boolean customTab, boolean ownApp) {
        this.name = name;
        this.title = title;
        this.url = url;
        this.playStoreId = playStoreId;
        this.iconUrl = iconUrl;
        this.customTab = customTab;
        this.ownApp = ownApp;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPlayStoreId() {
        return playStoreId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Whether the url opens in a custom tab rather than through a view intent.
     */
    public boolean isCustomTab() {
        return customTab;
    }

    /**
     * Own apps are shown without the ad badge.
     */
    public boolean isOwnApp() {
        return ownApp;
    }
}
