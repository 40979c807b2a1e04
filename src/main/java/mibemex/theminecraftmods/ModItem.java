/*
 * Holds one mod's summary: name, preview image URL, publish and update dates, and an info URL.
 * Each field is set once by the constructor and read through getters, with no setters, so an
 * instance does not change after creation.
 */
package mibemex.theminecraftmods;

public class ModItem {
    private String mModName;
    private String mPreviewImageUrl;
    private String mPublishDate;
    private String mUpdateDate;
    private String mInfoUrl;

    public ModItem(String name, String previewUrl, String publishDate, String updateDate, String url) {
        this.mModName = name;
        this.mPreviewImageUrl = previewUrl;
        this.mPublishDate = publishDate;
        this.mUpdateDate = updateDate;
        this.mInfoUrl = url;
    }

    public String getModName() {
        return mModName;
    }

    public String getPreviewImageUrl() {
        return mPreviewImageUrl;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public String getInfoUrl() {
        return mInfoUrl;
    }
}
