/*
 * Callbacks through which FtpUploader and ProgressInputStream report an upload: progress per
 * chunk, each file's success or failure, one batch summary, and the final disconnect result.
 */
package com.lanmerex.wosbblibrary.app.upload;

import java.util.List;
import java.util.Map;

public interface UploadListener {

    void onProgress(int status, int percent, String speed,
                     String taskId,int work,int index,int total);

    void onTaskFinished(int status,String taskid);

    void onBatchFinished(int status,String taskid,List<String> alls, List<String> sucs, List<String> fs, Map<String,String> sucMap,int code);
    void onFileUploaded(String taskId,String localFile, int work, int index, int total);
    void onFileFailed(String taskId,String localFile, int work, int index, int total);
}
