/*
 * Holds the full details of one mod page and converts them to and from JSON for caching. toJSON
 * writes each field under its JSON_ key and the JSONObject constructor reads the same keys back,
 * so both must change together.
 */
package mibemex.theminecraftmods;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ModPage {
    /**
     * These key strings are the stored format; renaming one makes JSON saved under the old name
     * fail to load.
     */
    private static final String JSON_TITLE = "mTitle";
    private static final String JSON_DATE = "mPublishDate";
    private static final String JSON_IMAGE_URL = "mImageUrl";
    private static final String JSON_RATING = "mRating";
    private static final String JSON_TEXT = "mText";
    private static final String JSON_INSTALL_URL = "mInstallUrl";

    private String mTitle;
    private String mPublishDate;
    private String mImageUrl;
    private float mRating;
    private String mText;
    private String mInstallUrl;

    public ModPage(String title, String publishDate, String imageUrl, float rating, String text, String installUrl) {
        mTitle = title;
        mPublishDate = publishDate;
        mImageUrl = imageUrl;
        mRating = rating;
        mText = text;
        mInstallUrl = installUrl;
    }

    /**
     * Throws JSONException when any key is missing or the rating cannot be read as a number, so a
     * partial entry yields no object.
     */
    public ModPage(JSONObject cachedPage) throws JSONException {
        mTitle = cachedPage.getString(JSON_TITLE);
        mPublishDate = cachedPage.getString(JSON_DATE);
        mImageUrl = cachedPage.getString(JSON_IMAGE_URL);
        // toJSON stores the float widened to double; valueOf goes through the double's shortest
        // decimal text, so 4.3f read back as 4.300000190734863 narrows to 4.3f again.
        mRating = BigDecimal.valueOf(cachedPage.getDouble(JSON_RATING)).floatValue();
        mText = cachedPage.getString(JSON_TEXT);
        mInstallUrl = cachedPage.getString(JSON_INSTALL_URL);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public float getRating() {
        return mRating;
    }

    public String getText() {
        return mText;
    }

    public String getInstallUrl() {
        return mInstallUrl;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_TITLE, mTitle);
        json.put(JSON_DATE, mPublishDate);
        json.put(JSON_IMAGE_URL, mImageUrl);
        json.put(JSON_RATING, mRating);
        json.put(JSON_TEXT, mText);
        json.put(JSON_INSTALL_URL, mInstallUrl);
        return json;
    }
}
