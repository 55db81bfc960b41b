package com.bralerix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** Builds another package's APK with aapt and installs it, as theme and sound packs come. */
public final class PackApkSupport {
    private PackApkSupport() {
    }

    /**
     * An APK of the package as aapt packs it: res files given as path, content pairs, where a
     * ".png" path gets a 3x2 image.
     */
    public static File build(String pkg, String name, String... files) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        File res = new File(dir, "res");
        new File(res, "drawable").mkdirs();
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\"/>");
        for (int i = 0; i < files.length; i += 2) {
            write(new File(res, files[i]), files[i + 1]);
        }
        File apk = new File(dir, "pack.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(dir, "AndroidManifest.xml").getPath(), "-S", res.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        if (file.getName().endsWith(".png")) {
            BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, 0xff336699);
            ImageIO.write(image, "png", file);
        } else {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Installs the APK as the package. createPackageContext reads it from sourceDir, but
     * Robolectric's getResourcesForApplication answers a blank Resources for other packages, so
     * it is handed the package context's resources, as a device would give.
     */
    public static void install(String pkg, File apk) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(pkg,
                app.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY).getResources());
    }
}
