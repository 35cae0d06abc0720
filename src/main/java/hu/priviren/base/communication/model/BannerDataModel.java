package hu.priviren.base.communication.model;

import android.graphics.Bitmap;

/**
 * Contains data of banner information
 */
public class BannerDataModel {

    /**
     * Url of the banner image
     */
    private String imageUrl;

    /**
     * UID of a mood (for connect banner image to mood)
     */
    private String moodUID;

    /**
     * Mood of a banner
     */
    private MoodItemModel moodItem;

    /**
     * Link url
     */
    private String linkUrl;

    /**
     * Downloaded image
     */
    private Bitmap image;

    /**
     * Gets the image url of the banner.
     *
     * @return image url of the banner.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets the image url
     *
     * @param imageUrl image url of the banner.
     */
    public void setImageUrl(final String imageUrl) {
        // Changing the url leaves any previously stored image in place.
        this.imageUrl = imageUrl;
    }

    /**
     * Gets the mood uid
     *
     * @return mood uid
     */
    public String getMoodUID() {
        return moodUID;
    }

    /**
     * Sets the mood uid
     *
     * @param moodUID mood uid
     */
    public void setMoodUID(final String moodUID) {
        // The uid and moodItem are set independently; nothing here keeps them pointing at the same
        // mood.
        this.moodUID = moodUID;
    }

    /**
     * Gets the mood item
     *
     * @return the mood item
     */
    public MoodItemModel getMoodItem() {
        return moodItem;
    }

    /**
     * Set the mood item
     *
     * @param moodItem the mood item
     */
    public void setMoodItem(final MoodItemModel moodItem) {
        this.moodItem = moodItem;
    }

    /**
     * Gets the image
     *
     * @return the image
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Sets the image
     *
     * @param image the image
     */
    public void setImage(final Bitmap image) {
        // Null until a caller stores a downloaded bitmap.
        this.image = image;
    }

    /**
     * Gets the link url
     *
     * @return the link url
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Sets the link url
     *
     * @param linkUrl the link url
     */
    public void setLinkUrl(final String linkUrl) {
        // Independent of imageUrl; either may be null.
        this.linkUrl = linkUrl;
    }
}
