// Stand-in for a native library loader: extracts a library from the app's APK and loads it.
package com.nativelib.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library that System.loadLibrary could not find: the library is copied out of the
 * APK (lib/&lt;abi&gt;/lib&lt;name&gt;.so, trying the device's ABIs in order of preference) into
 * the app's private "lib" directory and loaded from there.
 */
public final class NativeLibraryLoader {

    private NativeLibraryLoader() {
    }

    /** @throws UnsatisfiedLinkError if no APK holds the library or it cannot be loaded */
    public static synchronized void loadLibrary(Context context, String name) {
        String fileName = System.mapLibraryName(name);
        File target = new File(context.getDir("lib", Context.MODE_PRIVATE), fileName);
        IOException lastError = null;
        for (String apk : apkPaths(context.getApplicationInfo())) {
            try {
                if (extract(apk, fileName, target)) {
                    System.load(target.getAbsolutePath());
                    return;
                }
            } catch (IOException e) {
                lastError = e;
            }
        }
        UnsatisfiedLinkError error = new UnsatisfiedLinkError("Could not find " + fileName
                + " in the APK for ABIs " + Arrays.toString(Build.SUPPORTED_ABIS));
        if (lastError != null) {
            error.initCause(lastError);
        }
        throw error;
    }

    private static List<String> apkPaths(ApplicationInfo info) {
        List<String> paths = new ArrayList<>();
        if (info.sourceDir != null) {
            paths.add(info.sourceDir);
        }
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                paths.add(split);
            }
        }
        return paths;
    }

    /** Copies the first matching lib entry of apk to target; false if the APK has none. */
    private static boolean extract(String apk, String fileName, File target) throws IOException {
        ZipFile zip = new ZipFile(apk);
        try {
            for (String abi : Build.SUPPORTED_ABIS) {
                ZipEntry entry = zip.getEntry("lib/" + abi + "/" + fileName);
                if (entry == null) {
                    continue;
                }
                File tmp = new File(target.getPath() + ".tmp");
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                if (!tmp.renameTo(target)) {
                    tmp.delete();
                    throw new IOException("Could not write " + target);
                }
                return true;
            }
            return false;
        } finally {
            zip.close();
        }
    }
}
