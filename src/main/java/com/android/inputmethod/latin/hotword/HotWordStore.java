/*
 * Manages hot word files kept in two directories under a hotWord folder, one for downloaded files
 * and one for files already inserted, and parses their lines into unigram and bigram callbacks on
 * a HotWordListener. loadAll deletes files older than the expiry age, parsing expired inserted
 * files first; loadForLocale parses the locale's download files, copying each into the inserted
 * directory, and then parses the locale's inserted files. The expiry age comes from a preference
 * with a ten-day default.
 */
package com.android.inputmethod.latin.hotword;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotWordStore {

    interface HotWordListener {

        void onBigram(BigramEntry bigram);

        void onUnigram(UnigramEntry unigram);
    }

    /**
     * copy from download to inserted; if the copy fails, the file is parsed and deleted.
     */
    private void processFile(Context context, File file, HotWordListener listener) {

        File insertedDir = getInsertedDir(context);
        // Called after the file was already parsed to the main listener; on failure it is given to
        // the second listener and the download copy is deleted.
        boolean success = FileUtils.copyFile(file, new File(insertedDir, file.getName()), true);
        if (!success) {
            parseFileIfExists(listener, file);
            FileUtils.delete(file);
        }
    }

    /**
     * delete expired files, parsing them first if asked to.
     */
    private void processExpiredFiles(Context context, File[] files, HotWordListener listener, long outDate, boolean parse) {

        if (files == null || files.length == 0) {
            return;
        }

        for (File hotFile : files) {

            // Files that vanished meanwhile count as not expired and are left alone.
            if (isExpired(hotFile, outDate)) {

                if (parse) {
                    parseFileIfExists(listener, hotFile);
                }
                FileUtils.delete(hotFile);
            }
        }
    }

    // lines are "b>" or "u>" followed by comma separated fields
    private void parseStream(FileInputStream fis, HotWordListener listener) throws Exception {

        // Reading uses the platform default charset and stops at the first exception, which
        // propagates to parseFile; callbacks made before it stand. Lines with any other prefix are
        // skipped.
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        String data = null;
        while ((data = br.readLine()) != null) {

            // is bigram
            if (data.startsWith("b>")) {
                // split drops trailing empty fields, so "b>a,b,5," gives three fields and is
                // rejected; a bigram needs exactly four, the last two numeric, as in
                // "b>good,day,120,3600".
                String[] tmp = data.substring(2).split(",");
                if (isValidEntry(tmp)) {
                    listener.onBigram(
                            new BigramEntry(tmp[0],
                                    tmp[1],
                                    Integer.parseInt(tmp[2]),
                                    Long.parseLong(tmp[3]))
                    );
                }

            } else if (data.startsWith("u>")) {

                String[] tmp = data.substring(2).split(",");
                // A unigram needs five fields with numeric third and fourth; the fifth gives true
                // only when it is exactly "1", so "u>hi,hey,40,8,0" yields false.
                if (isValidUrlEntry(tmp)) {
                    listener.onUnigram(
                            new UnigramEntry(tmp[0],
                                    tmp[1],
                                    Integer.parseInt(tmp[2]),
                                    Integer.parseInt(tmp[3]),
                                    "1".equals(tmp[4]))
                    );
                }
            }
        }

    }

    public static boolean isExpired(File file, long outDate) {

        if (!file.exists()) {
            return false;
        }

        // Age in milliseconds must exceed outDate strictly; with the ten-day default of
        // 864,000,000 ms, a file exactly that old is kept.
        return System.currentTimeMillis() - file.lastModified() > outDate;
    }

    public static File getHotWordDir(Context context) {

        return FileUtils.getDir(context, "hotWord");
    }

    public static File getDownloadDir(Context context) {

        File dir = new File(getHotWordDir(context), "already_download");
        FileUtils.mkdirs(dir);
        return dir;
    }

    public static File getInsertedDir(Context context) {

        File dir = new File(getHotWordDir(context), "already_insert");
        FileUtils.mkdirs(dir);
        return dir;
    }

    public long getExpiryMillis() {
        return PrefUtils.getLong(AppContext.getContext(), "pre_out_date_key", 10 * 24 * 60 * 60 * 1000L);
    }

    public void loadAll(Context context, HotWordListener listener) {

        // expired files in the inserted dir are parsed to the listener, then deleted
        processExpiredFiles(context,
                getInsertedDir(context).listFiles(),
                listener,
                getExpiryMillis(),
                true);

        // expired files in the download dir are deleted without parsing
        processExpiredFiles(context,
                getDownloadDir(context).listFiles(),
                listener,
                getExpiryMillis(),
                false);
    }

    public void loadForLocale(Context context, Locale locale, HotWordListener listener, HotWordListener inListener) {

        loadFromDir(context,
                locale,
                getDownloadDir(context),
                listener,
                inListener,
                true);

        // Runs after the download pass, so a file copied into the inserted directory by the first
        // pass is found and parsed again here.
        loadFromDir(context,
                locale,
                getInsertedDir(context),
                listener,
                inListener,
                false);
    }

    public void loadFromDir(Context context, Locale locale, File dir, HotWordListener listener, HotWordListener inListener, boolean needProcessFile) {

        if (!dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        List<File> exactLangFiles = new ArrayList<>();
        List<File> validLangFiles = new ArrayList<>();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // Prefix match on the name: for locale en_US, "hot_word_en_US_1" is both exact and
            // valid, while "hot_word_en_1" is only valid; with an empty country the exact prefix
            // becomes "hot_word_en_".
            if (files[i].getName().startsWith("hot_word_" + locale.getLanguage())) {
                validLangFiles.add(files[i]);
                if (files[i].getName().startsWith("hot_word_" + locale.getLanguage() + "_" + locale.getCountry())) {
                    exactLangFiles.add(files[i]);
                }
            }
        }

        // files for language and country win over files for the language only
        if (exactLangFiles.isEmpty() && validLangFiles.isEmpty()) {
            return;
        }

        // If any exact file exists, language-only files in this directory are ignored entirely;
        // each file is parsed to the main listener before it is copied when needProcessFile is
        // set.
        if (!exactLangFiles.isEmpty()) {
            for (int i = 0; i < exactLangFiles.size(); i++) {
                parseFileIfExists(listener, exactLangFiles.get(i));

                if (needProcessFile) {
                    processFile(context,
                            exactLangFiles.get(i),
                            inListener);
                }
            }
        } else if (!validLangFiles.isEmpty()) {
            for (int i = 0; i < validLangFiles.size(); i++) {
                parseFileIfExists(listener, validLangFiles.get(i));

                if (needProcessFile) {
                    processFile(context,
                            validLangFiles.get(i),
                            inListener);
                }
            }
        }
    }

    protected void parseFileIfExists(HotWordListener listener, File file) {

        if (!file.exists()) {
            return;
        }

        parseFile(file, listener);
    }

    public void parseFile(File file, HotWordListener listener) {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            parseStream(fis, listener);
        } catch (Exception e) {
            // A bad file never throws to the caller, and the stream is closed in every case.
            LogUtil.logErrorSampled(e, 20);
        } finally {
            FileUtils.closeQuietly(fis);
        }
    }

    public boolean hasExpiredFiles(Context context) {

        // Only the inserted directory is checked, so expired download files alone do not make the
        // dictionary call loadAll.
        File[] files = getInsertedDir(context).listFiles();
        if (files == null || files.length == 0) {
            return false;
        }

        long outDate = getExpiryMillis();
        for (File hotFile : files) {
            if (isExpired(hotFile, outDate)) {
                return true;
            }
        }

        return false;
    }

    protected boolean isNumeric(String str) {

        // One to eight digits only, so parseInt and parseLong cannot overflow: the largest
        // accepted value, 99,999,999, fits in an int, and signs or blanks are rejected.
        return str != null && str.matches("^\\d{1,8}$");
    }

    protected boolean isValidUrlEntry(String[] entry) {

        if (entry.length != 5) {
            return false;
        }

        if (!isNumeric(entry[2])) {
            return false;
        }

        if (!isNumeric(entry[3])) {
            return false;
        }

        return true;
    }

    protected boolean isValidEntry(String[] entry) {

        if (entry.length != 4) {
            return false;
        }

        if (!isNumeric(entry[2])) {
            return false;
        }

        if (!isNumeric(entry[3])) {
            return false;
        }

        return true;
    }
}
