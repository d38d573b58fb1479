/*
 * Holds one folder path and makes it Parcelable so it can travel in an intent or broadcast extra.
 * The path is the only state that crosses the Parcel.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of the device's files, sent with the files scan broadcast.
 */
public class MediaFolder implements Parcelable {

    private final String path;

    public MediaFolder(String path) {
        this.path = path;
    }

    /**
     * Reads back the single string that writeToParcel wrote. Any new field must be written and
     * read in the same position.
     */
    protected MediaFolder(Parcel in) {
        path = in.readString();
    }

    public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>() {
        @Override
        public MediaFolder createFromParcel(Parcel in) {
            return new MediaFolder(in);
        }

        @Override
        public MediaFolder[] newArray(int size) {
            return new MediaFolder[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
