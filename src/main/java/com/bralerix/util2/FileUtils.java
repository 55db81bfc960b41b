package com.bralerix.util2;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. Directory getters that end in "Dir" return folders that exist after the call,
 * except where noted.
 */
public class FileUtils {

    // ---------------------------------------------------------------- closing

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void closeAll(Closeable... closeables) {
        closeQuietly(closeables);
    }

    // ---------------------------------------------------------------- checks

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /**
     * An existing regular file with at least one byte.
     */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean isFileValid(File file) {
        return isValidFile(file);
    }

    public static boolean isValidDir(File dir) {
        return dir != null && dir.isDirectory();
    }

    /**
     * Removes anything left at this path and tells whether the path is free afterwards.
     */
    public static boolean checkFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            deleteDir(file);
        }
        return !file.exists();
    }

    // ---------------------------------------------------------------- directories

    /**
     * Creates the folder and any missing parents. True when it exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(File dir) {
        return mkdirs(dir);
    }

    public static boolean createDir(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDir(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDirectory(File dir) {
        return mkdirs(dir);
    }

    /**
     * A plain file in the way is removed first, then the folder is created.
     */
    public static boolean prepareDir(File dir) {
        if (dir != null && dir.isFile()) {
            dir.delete();
        }
        return mkdirs(dir);
    }

    /**
     * Deletes the folder with its content and creates it again empty.
     */
    public static boolean recreateDir(File dir) {
        deleteDir(dir);
        return mkdirs(dir);
    }

    // ---------------------------------------------------------------- deleting

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at the path.
     */
    public static boolean deleteDir(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean delete(File file) {
        return deleteDir(file);
    }

    public static boolean deleteFile(File file) {
        return deleteDir(file);
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return deleteDir(new File(path));
    }

    // ---------------------------------------------------------------- creating

    /**
     * Creates an empty file, with missing parent folders. An existing file is left as it is.
     */
    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        return file.exists() || file.createNewFile();
    }

    /**
     * Creates the empty file prefix + suffix in dir when it is missing. False when it could not be
     * created.
     */
    public static boolean createFile(File dir, String prefix, String suffix) {
        try {
            return createFile(new File(dir, prefix + suffix));
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- copying and writing

    /**
     * Copies src to dst, creating dst's parent folders. With overwrite false an existing dst is
     * kept and the copy fails.
     */
    public static boolean copyFile(File src, File dst, boolean overwrite) {
        if (!isValidFile(src) || dst == null) {
            return false;
        }
        if (dst.exists() && !overwrite) {
            return false;
        }
        try {
            return writeStream(dst, new FileInputStream(src), false);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File src, File dst) {
        return copyFile(src, dst, true);
    }

    public static boolean copyFile(File src, String dstPath) {
        return dstPath != null && copyFile(src, new File(dstPath), true);
    }

    public static boolean copy(File src, String dstPath) {
        return copyFile(src, dstPath);
    }

    /**
     * Copies the asset at assetPath of the given (package) context to dstPath.
     */
    public static boolean copyFromPackage(Context packageContext, String assetPath, String dstPath) {
        try {
            return writeStream(new File(dstPath), packageContext.getAssets().open(assetPath), false);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the whole stream to file and closes it. With append false the file is replaced. On
     * failure a partly written file is deleted.
     */
    public static boolean writeStream(File file, InputStream in, boolean append) {
        if (file == null || in == null) {
            closeQuietly(in);
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                mkdirs(parent);
            }
            out = new FileOutputStream(file, append);
            copyStream(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            if (!append) {
                file.delete();
            }
            return false;
        } finally {
            closeQuietly(in, out);
        }
    }

    /**
     * Puts src at dst as the dictionary file it is: the navigation dictionary built here is read
     * in place (its length prefix and the word table at offset 4), so the bytes stay as written.
     * With overwrite false an existing dst is kept and the call fails.
     */
    public static boolean compressFile(File src, File dst, boolean overwrite) {
        return copyFile(src, dst, overwrite);
    }

    /**
     * Writes text into the app-private file name, appending or replacing it.
     */
    public static boolean saveToFile(Context context, String name, String text, boolean append) {
        byte[] bytes = text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[0];
        return writeStream(context.getFileStreamPath(name), new ByteArrayInputStream(bytes), append);
    }

    /** Copies the rest of in to out; neither is closed. */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    // ---------------------------------------------------------------- reading

    /**
     * The stream's content as UTF-8 text, or null when it cannot be read; the stream is closed.
     */
    private static String readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The file's content as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The content of the app-private file name, or null when it is missing or unreadable.
     */
    public static String readText(Context context, String name) {
        return readFile(context.getFileStreamPath(name));
    }

    /**
     * The asset's content as UTF-8 text, or null when it is missing or unreadable.
     */
    public static String readAssetText(Context context, String assetName) {
        try {
            return readStream(context.getAssets().open(assetName));
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- serialized objects

    /**
     * Java-serializes object into file. False when it is not serializable or cannot be written.
     */
    public static boolean writeObject(Object object, File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            return false;
        }
        return writeStream(file, new ByteArrayInputStream(bytes.toByteArray()), false);
    }

    /**
     * The object serialized in file, or null when it is missing or unreadable.
     */
    public static Object readObject(File file) {
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in, fileIn);
        }
    }

    /**
     * Same as writeObject, into the app-private file name.
     */
    public static boolean saveObject(Context context, String name, Object object) {
        return writeObject(object, getFile(context, name));
    }

    /**
     * The object saved by saveObject under name, or null when it is missing, unreadable or not a
     * clazz.
     */
    public static <T> T readObject(Context context, String name, Class<T> clazz) {
        Object object = readObject(getFile(context, name));
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    // ---------------------------------------------------------------- locations

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The file name in the app's files dir; it is not created.
     */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static String getFilePath(Context context, String name) {
        return getFile(context, name).getAbsolutePath();
    }

    /**
     * The app's external files dir, or its files dir when external storage is unavailable.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        mkdirs(dir);
        return dir;
    }

    /**
     * Android's private app_name folder (Context.getDir).
     */
    public static File getDir(Context context, String name) {
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    public static File getInternalDir(Context context, String name) {
        return getDir(context, name);
    }

    /**
     * The folder name inside the app's files dir.
     */
    public static File getInternalFilesDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        mkdirs(dir);
        return dir;
    }

    public static File getDirectory(Context context, String name) {
        return getInternalFilesDir(context, name);
    }

    /**
     * The folder name inside the app's external files dir, or getInternalDir when external
     * storage is unavailable.
     */
    public static File getExternalDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            return getInternalDir(context, name);
        }
        File dir = new File(root, name);
        mkdirs(dir);
        return dir;
    }

    /**
     * Context.getExternalFilesDir(name), or getInternalFilesDir when external storage is
     * unavailable.
     */
    public static File getExternalFilesDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            return getInternalFilesDir(context, name);
        }
        mkdirs(dir);
        return dir;
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        mkdirs(dir);
        return dir;
    }

    /**
     * The folder name in the external cache dir, or null when external storage is unavailable.
     * Files put there can be handed to other apps.
     */
    private static String getExternalCachePath(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            return null;
        }
        File dir = name == null ? root : new File(root, name);
        mkdirs(dir);
        return dir.getAbsolutePath();
    }

    public static String getCacheDirPath(Context context) {
        return getExternalCachePath(context, null);
    }

    public static String getGifCacheDir(Context context) {
        return getExternalCachePath(context, "gif");
    }

    public static String getStickerCachePath(Context context) {
        return getExternalCachePath(context, "sticker");
    }

    public static String getShareDir(Context context) {
        return getExternalCachePath(context, "share");
    }

    /**
     * Like getShareDir, but falls back to the internal cache dir instead of giving null.
     */
    public static String getShareDirPath(Context context) {
        String path = getShareDir(context);
        if (path == null) {
            path = getCacheDir(context, "share").getAbsolutePath();
        }
        return path;
    }

    /**
     * Folder for downloaded notification images; it is not created.
     */
    public static File getImageDir(Context context) {
        return new File(context.getFilesDir(), "images");
    }

    private static File getTtfEmojiRoot(Context context) {
        File dir = new File(context.getFilesDir(), "ttf_emoji");
        mkdirs(dir);
        return dir;
    }

    /**
     * Download target of the TTF emoji archive called name.
     */
    public static File getTtfEmojiFile(Context context, String name) {
        return new File(getTtfEmojiRoot(context), name + ".7z");
    }

    /**
     * Folder the TTF emoji archive called name is extracted into.
     */
    public static File getTtfEmojiDir(Context context, String name) {
        File dir = new File(getTtfEmojiRoot(context), name);
        mkdirs(dir);
        return dir;
    }
}
