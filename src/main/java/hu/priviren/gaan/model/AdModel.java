/*
 * Holds one audio ad and carries it between Android components as a Parcelable. The two
 * constructors give two ways to build it: from a uid and stream URL, with the other fields filled
 * in later through setters, or rebuilt field by field from a Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order. CREATOR is how Android reaches that
 * constructor when unparcelling.
 */
package hu.priviren.gaan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio ad: where to stream it, when it first plays (firstSound) and how often after that
 * (frequency), and the panel shown while it plays.
 */
public class AdModel implements Parcelable {

    /**
     * Set only by a constructor; neither uid nor adUrl has a setter, so both are fixed once the
     * object exists.
     */
    private String uid;
    private String adUrl;
    private long audioLength;
    private int firstSound;
    private int frequency;
    private String title;
    private String subTitle;
    private String imageUrl;
    private String targetUrl;

    /**
     * Leaves audioLength, firstSound and frequency at 0 and every other string null until their
     * setters are called.
     */
    public AdModel(String uid, String adUrl) {
        this.uid = uid;
        this.adUrl = adUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, a long, two ints, four
     * strings. Reordering one side without the other shifts every later value into the wrong
     * field.
     */
    public AdModel(Parcel in) {
        uid = in.readString();
        adUrl = in.readString();
        audioLength = in.readLong();
        firstSound = in.readInt();
        frequency = in.readInt();
        title = in.readString();
        subTitle = in.readString();
        imageUrl = in.readString();
        targetUrl = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public int getFirstSound() {
        return firstSound;
    }

    public void setFirstSound(int firstSound) {
        this.firstSound = firstSound;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(adUrl);
        dest.writeLong(audioLength);
        dest.writeInt(firstSound);
        dest.writeInt(frequency);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(imageUrl);
        dest.writeString(targetUrl);
    }

    /**
     * Android looks this static field up by name when unparcelling an AdModel; createFromParcel
     * hands straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<AdModel> CREATOR = new Parcelable.Creator<AdModel>() {

        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };
}
