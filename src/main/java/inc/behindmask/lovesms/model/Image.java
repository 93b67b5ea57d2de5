/*
 * Holds the two URLs of one wallpaper and flattens them into a Parcel so an Image can travel in an
 * Intent or Bundle. createFromParcel rebuilds it by reading the strings back in the order
 * writeToParcel wrote them, small then large.
 */
package inc.behindmask.lovesms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper: the URL of its thumbnail (small) and of the full image (large).
 */
public class Image implements Parcelable {
    private String small;
    private String large;

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null URL survives the trip, since Parcel strings may be null.
        dest.writeString(small);
        dest.writeString(large);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            Image image = new Image();
            image.small = in.readString();
            image.large = in.readString();
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
