// Stand-in for the xinmei cpufeatures native library: judges the CPU from the core count and the top clock the kernel reports.
package com.xinmei.cpufeatures;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts read once, when the class loads. hasFastCpu holds when the device has at least four
 * cores and, where the kernel tells it, a core that runs at 1.5 GHz or more.
 */
public final class CpuFeatures {
    private static final int MIN_CORES = 4;
    private static final long MIN_MAX_FREQ_KHZ = 1500000L;

    public static final boolean hasFastCpu = detectFastCpu();

    private CpuFeatures() {
    }

    private static boolean detectFastCpu() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores < MIN_CORES) {
            return false;
        }
        long maxFreq = -1;
        for (int i = 0; i < cores; i++) {
            maxFreq = Math.max(maxFreq, readMaxFreqKhz(i));
        }
        // Without cpufreq information the core count decides alone.
        return maxFreq < 0 || maxFreq >= MIN_MAX_FREQ_KHZ;
    }

    private static long readMaxFreqKhz(int cpu) {
        File file = new File("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
        if (!file.canRead()) {
            return -1;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? -1 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
