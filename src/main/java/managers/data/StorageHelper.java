package managers.data;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import objects.Constants;
import objects.Song;

public class StorageHelper {

    public static void createFolders(Context context) {
        Constants.folder432File = new java.io.File(context.getExternalFilesDir(null), "432");
        Constants.folder432File.mkdirs();
    }

    /**
     * Decodes the image at the uri, at half size when saving data; null when there is none.
     */
    public static Bitmap getBitmap(Context context, ContentResolver resolver, Uri uri, boolean dataSaving) throws Exception {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = dataSaving ? 2 : 1;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Records the song as the last played one in the media store.
     */
    public static void putRecentMusicTrack(Context context, Song song) {
        MusicManagerHelper.updateSongDate(context, song.getPath());
    }

    public static void addSongPlays() {
        Constants.localDataBase.putInt("song_plays", Constants.localDataBase.getInt("song_plays") + 1);
    }
}
