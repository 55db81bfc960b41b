// Stand-in for the AndUn7z native 7z extractor: extracts with Apache Commons Compress (needs commons-compress and org.tukaani:xz on the class path).
package im.amomo.andun7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extracts 7z archives. extract7z answers 0 on success and a non-zero code on failure, like the native
 * library.
 */
public final class AndUn7z {
    /** The archive is missing or the output folder cannot be made. */
    private static final int ERROR_ARGS = 1;
    /** The archive is damaged, unsupported, or a file cannot be written. */
    private static final int ERROR_EXTRACT = 2;
    /** An entry would land outside the output folder. */
    private static final int ERROR_UNSAFE_PATH = 3;

    private AndUn7z() {
    }

    /** Extracts every entry of archivePath under outDir, keeping the archive's folders. */
    public static int extract7z(String archivePath, String outDir) {
        if (archivePath == null || outDir == null || !new File(archivePath).isFile()) {
            return ERROR_ARGS;
        }
        File out = new File(outDir);
        if (!out.isDirectory() && !out.mkdirs()) {
            return ERROR_ARGS;
        }
        try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
            String outRoot = out.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                if (!target.getCanonicalPath().startsWith(outRoot)) {
                    return ERROR_UNSAFE_PATH;
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return ERROR_EXTRACT;
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    return ERROR_EXTRACT;
                }
                try (OutputStream os = new FileOutputStream(target)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return ERROR_EXTRACT;
        }
    }
}
