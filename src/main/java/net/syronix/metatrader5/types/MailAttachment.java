/*
 * Holds one mail attachment's raw bytes, its file name, and a scaled-down bitmap preview when the
 * bytes decode as an image. The Uri constructor first looks up the display name, then reads the
 * whole file, up to 8 MiB. The byte-array constructor takes data and path directly. Both routes go
 * through setData, which stores the bytes and derives the preview; the getters then report size,
 * path and short name, and return a fresh stream over the bytes.
 */
package net.syronix.metatrader5.types;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import net.syronix.tools.Journal;
import net.syronix.tools.Keep;

import unnamed.DeviceUtils;
import unnamed.UriBytesReader;

@Keep
@SuppressWarnings("unused")
public class MailAttachment {
    /**
     * 8 MiB is 8388608 bytes. readData throws OutOfMemoryError for any larger file before
     * allocating a buffer.
     */
    public static final int MAX_FILE_SIZE = 1024 * 1024 * 8; //8M

    //--- images preview size
    private static final int MAX_PREVIEW_SIZE = 160;

    private byte[] _mRaw = null;
    private String _mPath = null;
    private Bitmap _mPreview = null;

    /**
     * A null context or uri leaves every field null, so getSize gives 0 and getPath gives an empty
     * string. An IOException from opening or reading is caught and only logged, leaving no data.
     * The OutOfMemoryError for oversized files is not caught and propagates to the caller.
     */
    public MailAttachment(Context context, Uri uri) throws RuntimeException {
        if (context == null || uri == null) {
            return;
        }

        // The name lookup runs before reading, so _mPath is set even when reading the data fails.
        dumpFileMetaData(context, uri);

        try {
            FileInputStream in = UriBytesReader.open(uri, context);
            if (in != null) {
                readData(in);
                in.close();
            }
        } catch (IOException e) {
            Journal.add("Mail", "Error closing file descriptor");
        }
    }

    private void dumpFileMetaData(Context context, Uri uri) {

        if (context == null || uri == null) {
            return;
        }

        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        if (!"content".equals(uri.getScheme())) {
            _mPath = getDisplayName(uri.toString());
            return;
        }
        // Content Uris ask the resolver and take DISPLAY_NAME from the first row, if there is one.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    _mPath = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Strips everything up to the last backslash, then everything up to the last slash. For
     * example, dir\sub/file.txt becomes sub/file.txt and then file.txt, and a path with neither
     * separator comes back unchanged.
     */
    private String getDisplayName(String path) {
        int idx = path.lastIndexOf('\\');
        if (idx >= 0)
            path = path.substring(idx + 1);

        idx = path.lastIndexOf('/');
        if (idx >= 0)
            path = path.substring(idx + 1);

        return path;
    }

    private void readData(FileInputStream in) throws IOException, OutOfMemoryError {
        FileChannel f = in.getChannel();
        // The channel reports the file length. The later int cast cannot overflow, because
        // anything above MAX_FILE_SIZE has already been rejected.
        long len = f.size();
        if (len > MAX_FILE_SIZE) {
            throw new OutOfMemoryError();
        }

        byte[] raw = new byte[(int)len];
        // A single read must return the full length; any shorter read falls through to the
        // IOException below.
        if (in.read(raw) == len) {
            setData(raw);
            return;
        }

        throw new IOException("error while reading file");
    }

    @Keep
    public MailAttachment(byte[] raw, String path) {
        // Sets the bytes first and the path second; setData does not touch the path.
        setData(raw);
        _mPath = path;
    }

    private void setData(byte[] raw) {
        //--- raw attachment data
        _mRaw = raw;
        //--- preview
        final float SCALE_TO = DeviceUtils.dpToPx(MAX_PREVIEW_SIZE);

        // decodeStream returns null for bytes that are not an image, and then no preview is kept.
        _mPreview = BitmapFactory.decodeStream(getStream());
        if (_mPreview == null)
            return;

        //--- scale down to fit the preview size
        float ratio = Math.min(1.0f, SCALE_TO / _mPreview.getWidth());
        ratio = Math.min(ratio, SCALE_TO / _mPreview.getHeight());
        int width = (int)(_mPreview.getWidth() * ratio);
        int height = (int)(_mPreview.getHeight() * ratio);
        _mPreview = Bitmap.createScaledBitmap(_mPreview, width, height, true);
    }

    public Bitmap getBitmap() {
        return _mPreview;
    }

    public long getSize() {
        return _mRaw == null ? 0 : _mRaw.length;
    }

    public String getPath() {
        return _mPath == null ? "" : _mPath;
    }

    public String getShortName() {
        // Applies the same separator stripping as the Uri path, so a directory path given to the
        // byte-array constructor is shortened to its last segment.
        return getDisplayName(getPath());
    }

    public InputStream getStream() {
        // Each call returns a new stream positioned at byte 0, so setData's decode and later
        // readers do not affect each other.
        return new ByteArrayInputStream(_mRaw);
    }
}
