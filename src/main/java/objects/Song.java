/*
 * Holds one song's fixed fields, a mutable 432 Hz override flag and an album-art bitmap, and
 * travels between components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. The bitmap is not parcelled, so a copy that crossed a
 * Parcel has none. Equality and hashing use only the id, so lookups in lists and sets find a song
 * by id even after its flag has changed.
 */
package objects;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of the media store. Two songs are equal when their ids are.
 */
public class Song implements Parcelable {

    private final String id;
    private final String title;
    private final String artist;
    private final String album;
    private final String path;
    private final Uri albumArtUri;
    /**
     * When true the song is bypassed: ControlsTest expects pitch 1.0 and the label "440 Hz
     * (bypass)" after BYPASS sets it.
     */
    private boolean override432;
    /**
     * Never written to the Parcel, so it is null in a copy made by createFromParcel.
     */
    private Bitmap albumArtBitmap;

    public Song(String id, String title, String artist, String album, String path, Uri albumArtUri, boolean override432) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.albumArtUri = albumArtUri;
        this.override432 = override432;
    }

    protected Song(Parcel in) {
        // Java evaluates arguments left to right. The five strings therefore come back as id,
        // title, artist, album and path, matching writeToParcel, followed by the Uri and then the
        // flag byte.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.<Uri>readParcelable(Uri.class.getClassLoader()), in.readByte() != 0);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeParcelable(albumArtUri, flags);
        // The flag goes out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (override432 ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Calls equals on this song's id, so the id must not be null.
        return o instanceof Song && id.equals(((Song) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public Bitmap getAlbumArtBitmap() {
        return albumArtBitmap;
    }

    public boolean isOverride432() {
        return override432;
    }

    public void setOverride432(boolean override432) {
        this.override432 = override432;
    }
}
