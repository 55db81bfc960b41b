/*
 * Finds the name of the running process and classifies it by substring markers. The name comes
 * first from the first line of /proc/self/cmdline. If that fails, it comes from the
 * ActivityManager entry whose pid matches this process, and finally from the application's default
 * process name. The three checks take that name, and because they call contains on it, they throw
 * on null.
 */
package com.bralerix.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtil {
    /**
     * Markers are matched anywhere in the name, not only at the end. The fields are public and
     * non-final, so any caller can reassign them.
     */
    public static String webActivitySuffix = ":webActivity";
    public static String yoloSuffix = ":yolo";
    public static String searchSuffix = ":Search";

    // Reads the name from /proc/self/cmdline, falling back to ActivityManager and then ApplicationInfo
    public static String getCurrentProcessName(Context context) {
        File cmdLineFile = new File("/proc/self/cmdline");
        if (cmdLineFile.exists() && !cmdLineFile.isDirectory()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdLineFile)));
                // cmdline separates arguments with NUL bytes rather than newlines, so readLine
                // returns the whole content. trim then strips the trailing NUL, since NUL sorts
                // below space.
                String line = bufferedReader.readLine();
                if (!TextUtils.isEmpty(line)){
                    return line.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                FileUtils.closeQuietly(bufferedReader);
            }
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. In that case, or when no pid matches, the result
        // is the application's default process name, which carries none of the suffixes used by
        // the checks below.
        if (processInfos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    public static boolean isWebActivityProcess(String currentProcessName) {
        return  currentProcessName.contains(webActivitySuffix) ;
    }
    public static boolean isYoloProcess(String currentProcessName) {
        return  currentProcessName.contains(yoloSuffix) ;
    }

    public static boolean isSearchProcess(String currentProcessName) {
        return  currentProcessName.contains(searchSuffix) ;
    }
}
