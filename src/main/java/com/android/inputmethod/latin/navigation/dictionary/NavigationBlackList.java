/*
 * Holds the set of blocked navigation words in memory and mirrors it in a file with one word per
 * line. load must run before save: loadBlackList is what sets blackListFile, which saveAsync then
 * writes to on a new thread.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.util2.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class NavigationBlackList implements BlackListStore {
    protected Set<String> blackList = new HashSet<>();
    protected File blackListFile;


    protected boolean dirty = false;

    @Override
    public void save() {
        saveAsync();
    }

    @Override
    public void load(Context context) {
        loadBlackList(context);
    }

    @Override
    public boolean contains(String word) {
        return blackList.contains(word);
    }

    protected File getFile(Context context) {
        // The file name is "navigation_black_list_1", matching the prefix and suffix that
        // loadBlackList hands to FileUtils.createFile.
        return new File(FileUtils.getFilesDir(context), "navigation_black_list_" + "1");
    }

    public void saveAsync() {
        dirty = false;
        // The background thread writes this copy. Words added on the caller's thread after this
        // point therefore do not change what it iterates, and are left for the next save.
        final Set<String> snapshot = new HashSet<>();
        snapshot.addAll(blackList);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                System.currentTimeMillis();
                BufferedOutputStream output = null;
                try {

                    // Each save overwrites the whole file with the snapshot, one word per line,
                    // skipping null or empty words. String.getBytes uses the platform default
                    // charset, the same one the InputStreamReader in loadBlackList decodes with.
                    output = new BufferedOutputStream(new FileOutputStream(
                            blackListFile));
                    for (String word : snapshot) {
                        if (!TextUtils.isEmpty(word)) {
                            String line = word + "\n";
                            output.write(line.getBytes());
                        }
                    }
                    output.flush();

                } catch (Exception e) {
                } finally {
                    FileUtils.closeAll(output);
                }

            }
        };
        thread.start();
    }

    @Override
    public void add(String word) {
        dirty = true;
        blackList.add(word);
    }


    public void loadBlackList(Context context) {
        FileUtils.createFile(FileUtils.getFilesDir(context), "navigation_black_list_", String.valueOf(1));

        System.currentTimeMillis();

        blackListFile = getFile(context);
        if (FileUtils.exists(blackListFile)) {
            Set<String> tmp = new HashSet<String>();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(blackListFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(isr);
                String line = null;
                // Every line read becomes an entry, an empty one included.
                while ((line = reader.readLine()) != null) {
                    tmp.add(line);
                    blackList.add(line);
                }
            } catch (Exception e) {
            } finally {
                FileUtils.closeAll(fis);
            }

            // Replace the in-memory list only when the file yielded entries
            if (tmp.size() > 0) {
                blackList.clear();
                blackList.addAll(tmp);
            }

        }

    }
}
