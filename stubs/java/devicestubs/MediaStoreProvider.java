/*
 * Answers queries from the files on disk under the directory of the LIKE prefix; the uri,
 * selectionArgs and sortOrder are ignored, unlike Android's media provider, which runs the
 * selection as SQL on the table the uri names.
 */
package devicestubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the device's media store (authority "media"). It answers a selection of the form
 * {@code _data LIKE '<prefix>%'}, where '' stands for a quote, with the files on disk whose path
 * starts with the prefix, in _data order; _id and _data are filled, other columns are null.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String LIKE = "_data LIKE '";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (selection == null || !selection.startsWith(LIKE) || !selection.endsWith("%'"))
            return cursor;
        String prefix = selection.substring(LIKE.length(), selection.length() - 2).replace("''", "'");
        Path root = Paths.get(prefix.substring(0, prefix.lastIndexOf('/') + 1));
        if (!Files.isDirectory(root))
            return cursor;
        List<String> paths;
        try (Stream<Path> files = Files.walk(root)) {
            paths = files.filter(Files::isRegularFile).map(Path::toString)
                    .filter(path -> path.startsWith(prefix)).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return cursor;
        }
        for (int id = 0; id < paths.size(); id++) {
            Object[] row = new Object[projection.length];
            for (int column = 0; column < projection.length; column++) {
                if ("_id".equals(projection[column])) row[column] = id + 1;
                if ("_data".equals(projection[column])) row[column] = paths.get(id);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes throw here, whereas Android's media provider accepts inserts, deletes and updates.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
