package ru.pribeto.catalog.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import ru.pribeto.catalog.UILApplication;

/**
 * The app's file places: temp files under the cache dir, coin images under files/images (only
 * images live there, so clearDBImages may delete whatever it does not keep).
 */
public class FileUtils {
    static final String LOG_TAG = "Catalog:FileUtils:";

    public static String getTempDir() {
        return getDir(new File(UILApplication.getContext().getCacheDir(), "temp"));
    }

    public static String getDBDir() {
        return getDir(new File(UILApplication.getContext().getFilesDir(), "images"));
    }

    private static String getDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void clearTempFiles() {
        File[] files = new File(getTempDir()).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Deletes every image in the DB dir whose name is not a key of keep.
     */
    public static void clearDBImages(HashMap<String, Boolean> keep) {
        File[] files = new File(getDBDir()).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!keep.containsKey(file.getName())) {
                MLog.d(LOG_TAG, "clearDBImages delete " + file.getName());
                file.delete();
            }
        }
    }

    public static void copyFileUsingChannel(File source, File dest) throws IOException {
        try (FileChannel sourceChannel = new FileInputStream(source).getChannel();
             FileChannel destChannel = new FileOutputStream(dest).getChannel()) {
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        }
    }

    /**
     * Returns "" when the file cannot be read.
     */
    public static String file2base64(String path) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            return Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            MLog.e(LOG_TAG, "file2base64 " + path, e);
            return "";
        }
    }

    /**
     * Copies the stream into a new temp file and closes it; returns the file's path.
     */
    public static String saveStreamToTempFile(InputStream is, int side) throws IOException {
        File file = new File(getTempDir(), "g" + side + "_" + System.currentTimeMillis() + ".jpg");
        try (BufferedSink sink = Okio.buffer(Okio.sink(file)); InputStream in = is) {
            sink.writeAll(Okio.source(in));
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns null when the asset cannot be read.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        try (BufferedSource source = Okio.buffer(Okio.source(context.getAssets().open(name)))) {
            return source.readUtf8();
        } catch (IOException e) {
            MLog.e(LOG_TAG, "loadAssetTextAsString " + name, e);
            return null;
        }
    }
}
