/*
 * Turns a finished dictionary download into an installed dictionary off the main thread.
 * doInBackground extracts the 7z archive into a fresh directory and checks the first extracted
 * file's size. It copies that file to the dictionary path, checks the copy's size and part MD5
 * against the server's checkValue, and then registers it. The result pair carries a step code and
 * the extractor's return code to onPostExecute, where reportResult either calls onSuccess or
 * counts a failure with DictDownloader and logs the diagnostic fields that unzipAndVerify filled
 * in.
 */
package com.bralerix.dictdownload;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.inputmethod.core.dictionary.DictionaryFileHelper;
import com.android.inputmethod.core.dictionary.DictionaryPathResolver;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;

import im.amomo.andun7z.AndUn7z;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;

public class DictUnzipTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {
    protected final DownloadInfo download;
    private final DictDownloadData dictData;
    private final DictDownloadInfo dictInfo;
    /**
     * The expected uncompressed dictionary size from the server; both the extracted file and its
     * copy must match it exactly.
     */
    private long expectedSize;
    private String zipPartMd5;  // 下载得到的 zip 文件的 part md5
    private String partMd5;     // 解压后字典文件的 part md5，用来和服务端比对
    private String partBase64;  // zip 文件前 20 字节的 base64，用于失败统计
    private File unzippedFile; 
    
    public DictUnzipTask(DownloadInfo download, DictDownloadData data) {
        this.download = download;
        this.dictData = data;
        this.dictInfo = data.dictInfo;
        expectedSize = dictInfo.size;
    }
    
    
    /**
     * Returns "" when the file is missing or is 20 bytes or shorter; otherwise returns the Base64
     * of its first 20 bytes. A read error is printed and also yields "".
     */
    private String readPartBase64(String zipPath){
        File file = new File(zipPath);
        if (!FileUtils.exists(file)) {
            return "";
        }
        String base64Str = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            if (file.length() > 20) {
                final byte[] dictPartBytes = new byte[20];
                fis.read(dictPartBytes);
                base64Str = Base64.encodeToString(dictPartBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fis);
        }
        return base64Str;
    }

    // 结果码：0 成功，1 解压失败，2 校验失败，3 复制失败，4 解压后大小不符，5 复制后大小不符
    protected Pair<Integer, Integer> unzipAndVerify(Void...param) {
        final String savePath = download.getSavePath();
        // Hashed before extraction, so the archive's fingerprint is still available for reporting
        // after the failure paths delete it.
        zipPartMd5 = CryptoUtil.quickFileMd5(new File(savePath));

        final File targetDir = new File(
                DictionaryFileHelper.getServerDictFilePath(AppContext.getContext(), dictData));
        FileUtils.recreateDir(targetDir);
        partBase64 = readPartBase64(savePath);
        int result = AndUn7z.extract7z(savePath, targetDir.getAbsolutePath());

        // Every failure path deletes both the downloaded archive and the extraction directory, so
        // a retry has to download the file again.
        if (result != 0) {// 文件解压缩失败

            FileUtils.deleteFile(savePath);
            FileUtils.deleteDir(targetDir);

            return new Pair<Integer, Integer>(1, result);
        } else {// 文件解压缩成功
            // An archive that extracts to nothing is reported as code 1 even though the extractor
            // returned 0; when several files are present, only files[0] is used.
            File[] files = targetDir.listFiles();
            if (files == null || files.length == 0) {
                FileUtils.deleteFile(savePath);
                FileUtils.deleteDir(targetDir);
                return new Pair<Integer, Integer>(1, result);
            }
            unzippedFile = files[0];
            // For example, an expectedSize of 1048576 and an extracted file of 1048000 bytes gives
            // code 4.
            if (unzippedFile.length() != expectedSize) {
                FileUtils.deleteFile(savePath);
                FileUtils.deleteDir(targetDir);
                return new Pair<Integer, Integer>(4, result);
            }
            String destFilePath = DictionaryFileHelper.getServerDictPath(AppContext.getContext(),
                    dictData);
            boolean fail = false;
            // errorCode starts at 3 for a failed copy; it is overwritten with 5 for a size
            // mismatch of the copy or with 2 for a checkValue mismatch.
            Integer errorCode = 3;
            if (FileUtils.copyFile(unzippedFile, destFilePath)) {
                File dest = new File(destFilePath);
                if (dest.length() != expectedSize) {
                    fail = true;
                    errorCode = 5;
                } else {
                    partMd5 = CryptoUtil.quickFileMd5(dest);
                    // The part MD5 of the copied file must equal the server's checkValue string
                    // exactly; partMd5 is kept for the code 2 report.
                    if (!TextUtils.equals(partMd5, dictInfo.checkValue)) {
                        fail = true;
                        errorCode = 2;
                    }
                }
            }else {
                fail = true;
                errorCode = 3;
            }

            // A failed copy or check also removes whatever was written at destFilePath.
            if (fail) {
                FileUtils.deleteFile(destFilePath);
                FileUtils.deleteFile(savePath);
                FileUtils.deleteDir(targetDir);
                return new Pair<Integer, Integer>(errorCode, result);
            }

            // Registration happens only after both size checks and the checksum pass; the archive
            // and extraction directory are then removed, leaving just the copy at destFilePath.
            DictionaryPathResolver.getInstance(AppContext.getContext()).registerDownloaded(dictData);

            // delete final downloaded file
            FileUtils.deleteFile(savePath);
            FileUtils.deleteDir(targetDir);

            return new Pair<Integer, Integer>(0, result);
        }
    }

    /**
     * An empty hook that runs on the main thread after a code 0 result; subclasses override it.
     */
    protected void onSuccess() {

    }

    protected void reportResult(Pair<Integer, Integer> result) {
        super.onPostExecute(result);
        // Codes 1 to 5 each count a failure for enqueueDownload's throttle and send one check_fail
        // event; the message text goes to the error log only for codes 1, 2, 4 and 5.
        if (result.first == 0) {
            onSuccess();
        } else if (result.first == 1 || result.first == 2
                 || result.first == 3 || result.first == 4
                 || result.first == 5) {
            // 失败统计打点
            DictDownloader.getInstance().recordFailure();
            StringBuilder stringBuilder = new StringBuilder();
            EventTracker.EventExtras extras = EventTracker.newExtra();
            if (dictInfo != null) {
                extras.put("dict_url", dictInfo.downloadUrl);
                extras.put("check_value", dictInfo.checkValue);
                stringBuilder.append(", dict_url: ");
                stringBuilder.append(dictInfo.downloadUrl);
                stringBuilder.append(", check_value: ");
                stringBuilder.append(dictInfo.checkValue);
            }
            if (download != null) {
                extras.put("file_path", download.getSavePath());
                extras.put("file_size", String.valueOf(download.getFileSize()));
                stringBuilder.append(", file_path: ");
                stringBuilder.append(download.getSavePath());
                stringBuilder.append(", file_size: ");
                stringBuilder.append(String.valueOf(download.getFileSize()));
                // Records whether the archive still exists at report time, since the failure paths
                // in unzipAndVerify delete it.
                stringBuilder.append(", zipfile_exist: " + FileUtils.exists(new File(download.getSavePath())));
                stringBuilder.append(", zipfile_part_md5: "+ zipPartMd5);
            }
            // partBase64 and the extractor's return code are attached whichever step failed.
            extras.put("part_base64", partBase64);
            stringBuilder.append(", part_base64: ");
            stringBuilder.append(partBase64);
            stringBuilder.append(", unzip_result: ");
            stringBuilder.append(result.second);

            String failReason = "";
            if (result.first == 1) {
                failReason = "unzip";
                stringBuilder.append(", fail_reason: ").append(failReason);
                LogUtil.logError(new IllegalStateException(stringBuilder.toString()));
            } else if (result.first == 2) {
                failReason = "verify";
                stringBuilder.append(", part_md5: ");
                stringBuilder.append(partMd5);
                stringBuilder.append(", fail_reason: ");
                stringBuilder.append(failReason);
                if (unzippedFile != null) {
                    stringBuilder.append(", unzip_dict_exists: ");
                    stringBuilder.append(FileUtils.exists(unzippedFile));
                    stringBuilder.append(", unzip_dict_size: ");
                    stringBuilder.append(unzippedFile.length());
                }
                LogUtil.logError(new NoSuchElementException(stringBuilder.toString()));
            } else if (result.first == 3) {
                failReason = "copy";
                stringBuilder.append(", fail_reason: ").append(failReason);
            } else if (result.first == 4) {
                failReason = "unzip_size";
                stringBuilder.append(", fail_reason: ").append(failReason);
                LogUtil.logError(new IOException(stringBuilder.toString()));
            } else if (result.first == 5) {
                failReason = "copy_size";
                stringBuilder.append(", fail_reason: ").append(failReason);
                LogUtil.logError(new IOException(stringBuilder.toString()));
            }
            extras.put("fail_reason", failReason);
            extras.put("unzip_result", String.valueOf(result.second));

            TraceLogger.logTrackEvent(AppContext.getContext(), "dict_downloaded", "check_fail", "tech", extras);
        }

    }

    @Override
    protected Pair<Integer, Integer> doInBackground(Void... params) {
        return unzipAndVerify(params);
    }

    @Override
    protected void onPostExecute(Pair<Integer, Integer> results) {
        // onPostExecute runs on the main thread, so failure counting and event logging happen
        // there.
        reportResult(results);
    }
}
