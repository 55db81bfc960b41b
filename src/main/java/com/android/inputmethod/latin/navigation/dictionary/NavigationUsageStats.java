/*
 * Counts how many times each navigation key was used and persists the counts to the domain click
 * file as "key\tcount" lines. reload reads the file into the map, merging into it rather than
 * clearing it. recordUsage adds one use, and saveToFile rewrites the whole file from the map.
 * NavigationDictionaryManager calls these on setup, on each navigation entry and on save.
 */
package com.android.inputmethod.latin.navigation.dictionary;

import android.text.TextUtils;

import com.android.inputmethod.latin.navigation.NavigationManager;
import com.bralerix.application.AppContext;
import com.bralerix.util2.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class NavigationUsageStats implements NavigationCallback {

    protected Map<String, Integer> usageCounts = new HashMap<>();
    protected int totalCount = 0;

    public int getCount(String key) {
        Integer count = usageCounts.get(key);
        if (count == null) {
            return 0;
        }

        return count;

    }

    public void reload() {
        loadFromFile();
        totalCount = sumCounts();
    }

    protected void loadFromFile() {
        File statsFile = NavigationManager.getDomainClickFile(AppContext.getContext());
        if (!FileUtils.exists(statsFile)) {
            return;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statsFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is "<key>\t<count>"
                String[] items = line.split("\t");
                // Lines that do not split into exactly two fields, or whose count has a non-digit,
                // are skipped. "maps\t3" stores 3, "maps\t-1" is dropped because '-' is not a
                // digit, and "maps\t" splits into one field.
                if (items.length == 2) {
                    if (!TextUtils.isEmpty(items[0]) && TextUtils.isDigitsOnly(items[1])) {
                        // A digit string too large for an int makes Integer.valueOf throw. That
                        // ends reading through the catch, and the lines read before it are kept.
                        usageCounts.put(items[0], Integer.valueOf(items[1]));
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            FileUtils.closeAll(reader);
        }

    }

    public void recordUsage(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Counting stops for every key, existing ones too, once the map holds more than 2000
            // keys.
            if (size() <= 2000) {
                if (usageCounts.containsKey(key)) {
                    usageCounts.put(key, usageCounts.get(key) + 1);
                } else {
                    usageCounts.put(key, 1);
                }
                totalCount++;
            }
        }
    }

    public void saveToFile() {
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(NavigationManager.getDomainClickFile(AppContext.getContext())));
            for (Map.Entry<String, Integer> entry : usageCounts.entrySet()) {
                String line = entry.getKey() + "\t" + entry.getValue() + "\n";
                output.write(line.getBytes());
            }
            output.flush();
        } catch (Exception e) {
        } finally {
            FileUtils.closeAll(output);
        }
    }

    protected int sumCounts() {
        for (Integer c : usageCounts.values()) {
            c.intValue();
        }

        return 0;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int size() {
        return usageCounts.size();
    }
}
