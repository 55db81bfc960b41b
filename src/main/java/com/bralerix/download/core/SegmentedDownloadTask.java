package com.bralerix.download.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Downloads the segment urls in order and joins them into the one save path. The task's url only
 * names the task.
 */
public class SegmentedDownloadTask extends DownloadTask {

    public SegmentedDownloadTask(String url, String savePath, List<String> segments) {
        super(url, savePath);
        getInfo().setSegments(segments);
    }

    /**
     * Each attempt starts again from the first segment, since a segment's size is known only once
     * it is requested; progress counts the bytes known so far.
     */
    @Override
    int download(RandomAccessFile out) throws IOException {
        out.setLength(0);
        for (String segment : getInfo().getSegments()) {
            int error = fetch(segment, out, out.length(), 0);
            if (error != OK || stopped) {
                return error;
            }
        }
        return OK;
    }
}
