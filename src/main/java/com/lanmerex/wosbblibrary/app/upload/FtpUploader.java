/*
 * Uploads a batch of local files into one directory on an FTP server with Apache Commons Net, and
 * reports each stage to an UploadListener. uploadFiles connects and logs in, creates and enters
 * the remote directory, then stores each file through a ProgressInputStream that reports progress.
 * It then sends one batch summary, and finally logs out and disconnects. A failed setup also goes
 * through the same disconnect step. Each instance owns one FTPClient, so calls on the same
 * instance share its connection and working directory.
 */
package com.lanmerex.wosbblibrary.app.upload;

import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUploader {

    /**
     * Top-level remote folders. The path helpers below add the current year and month to them.
     */
    public static String headImgsDir = "headImgs/";
    public static String circleDir = "circle/";
    public static String recipeDir = "recipe/";

    /**
     * Status codes given to the listener: START after login, PROGRESS from the stream, COMPLETE
     * with the batch summary, ERROR when setup fails, and SUCCESS or FAILURE for the disconnect.
     */
    public static int STATUS_START = 1000;
    public static int STATUS_PREPARED = 1001;
    public static int STATUS_SUCCESS = 1002;
    public static int STATUS_PROGRESS = 1003;
    public static int STATUS_PAUSED = 1004;
    public static int STATUS_ERROR = 1005;
    public static int STATUS_FAILURE = 1006;
    public static int STATUS_COMPLETE = 1007;


    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * connect, the directory change and every store all use this one client.
     */
    private FTPClient ftpClient;

    public FtpUploader() {
        host = "192.168.0.144";
        port = 21;
        username = "ftpuser";
        password = "<password>";

        ftpClient = new FTPClient();
    }

    public FtpUploader(String hostName, int serverPort, String userName, String password) {

        this.host = hostName;
        this.port = serverPort;
        this.username = userName;
        this.password = password;

        Logger.logInfo("hostName:"+hostName);
        Logger.logInfo("serverPort:"+serverPort);
        Logger.logInfo("userName:"+userName);
        Logger.logInfo("password:******");

        ftpClient = new FTPClient();
    }


    public void uploadFiles(List<File> files, String remotePath,String taskId,int work,
                       UploadListener l) {

        // On failure, uploadBeforeOperate has already sent an ERROR batch result with its reason
        // code.
        boolean result = uploadBeforeOperate("Mutils",remotePath,taskId, work, l);

        Logger.logDebug("uploadBeforeOperate :result:"+result);
        //建立失败
        if(!result){
             // Even after a failed setup, the client is disconnected and onTaskFinished is sent.
             uploadAfterOperate("Mutils",remotePath, taskId, work, l);
             return;
        }

        //上传
        boolean rs = false;
        // allList holds every path, sucs the stored ones, fs the failed ones, and sucMap maps each
        // stored local path to its remote relative path.
        List<String> allList = new ArrayList<String>();
        List<String> sucs = new ArrayList<String>();
        List<String> fs = new ArrayList<String>();
        Map<String,String> sucMap = new HashMap<String, String>();
        // Zero-based position in files. It is passed with files.size() to every per-file callback,
        // for example index 2 of 5 for the third file.
        int index = 0;
        for (File file : files) {

            allList.add(file.getPath());
            try {
                rs = uploadFile(file,remotePath,taskId, work, index, files.size(), l);

            } catch (IOException e) {
                e.printStackTrace();
                rs = false;
            }

            if (rs) {
                sucs.add(file.getPath());
                //处理文件路径
                String relativeUrl = remotePath + "/" + StorageManager.getFileName(file.getPath());
                sucMap.put(file.getPath(),relativeUrl);
                l.onFileUploaded(taskId,file.getPath(),work, index, files.size());

            } else {
                fs.add(file.getPath());
                l.onFileFailed(taskId,file.getPath(),work, index, files.size());
            }
            index++;
        }

        // The summary always carries STATUS_COMPLETE and code 0, whether or not any file was
        // stored.
        l.onBatchFinished(FtpUploader.STATUS_COMPLETE,taskId,allList, sucs, fs,sucMap,0);
        Logger.logDebug("uploadAfterOperate index:"+index+",sucs.size:"+sucs.size());

        //上传完毕之后的操作
        uploadAfterOperate("Mutils",remotePath, taskId, work, l);
    }


    private boolean uploadFile(File file, String remotePath,String taskId,int work, int index, int total,
                               UploadListener l) throws IOException {


        BufferedInputStream buffIn = null;
        // Opened outside the try, so a missing file throws FileNotFoundException straight to the
        // catch in uploadFiles.
        buffIn = new BufferedInputStream(new FileInputStream(file));
        int size = 0;
        try {
           // For a file stream that has not been read yet, available() gives the whole file
           // length. This is the 100% mark for progress, and it stays 0 if the call throws.
           size =  buffIn.available();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Wrapping the stream means each read that storeFile makes drives the progress callbacks.
        ProgressInputStream progressInputStream = new ProgressInputStream(buffIn, file,remotePath,
                                       taskId, work, index, total,size, l);

        try {
            // Stored under the local file name in the working directory that uploadBeforeOperate
            // entered. The result is storeFile's true or false.
            return ftpClient.storeFile(file.getName(), progressInputStream);
        } finally {
            // Closes the buffered stream, and through it the file, whether or not the store
            // worked.
            buffIn.close();
        }
    }

    private boolean uploadBeforeOperate(String from,String remotePath, String taskId, int work,
                              UploadListener l) {

        try {
            // connect throws on any failed step, so START is reported only after a successful
            // login.
            connect();
            l.onProgress(STATUS_START, 0, "",taskId, work,0,0);
        } catch (IOException e1) {
            e1.printStackTrace();
            l.onBatchFinished(STATUS_ERROR,taskId,null,null,null,null,ResultCodes.ftpConnectFail);
            return false;
        }
        try {

            boolean isModeSet = ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            // The makeDirectory result does not affect the outcome, because it is false when the
            // directory already exists. Success depends only on the transfer mode and on entering
            // the directory.
            boolean isDirMade = ftpClient.makeDirectory(remotePath);
            boolean result = ftpClient.changeWorkingDirectory(remotePath);
            Logger.logDebug("makeDirectory remotePath:" + remotePath);
            Logger.logDebug("makeDirectory remotePath:" + isModeSet);
            Logger.logDebug("makeDirectory remotePath:" + isDirMade);
            Logger.logDebug("makeDirectory remotePath:" + result);
            if(isModeSet && result){    //重新定义正确性
                return true;
            }else{
                l.onBatchFinished(STATUS_ERROR,taskId,null,null,null,null,ResultCodes.ftpDirFail);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            l.onBatchFinished(STATUS_ERROR,taskId,null,null,null,null,ResultCodes.ftpDirFail);
            return false;
        }
    }

    /**
     * If logout or disconnect throws, the listener gets FAILURE instead of SUCCESS.
     */
    private void uploadAfterOperate(String from,String remotePath, String taskId, int work,
                                    UploadListener listener) {

        try {
            disconnect();
            listener.onTaskFinished(STATUS_SUCCESS,taskId);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onTaskFinished(STATUS_FAILURE,taskId);
        }
    }

    /**
     * 连接
     */
    public void connect() throws IOException {

        //设置编码
        ftpClient.setControlEncoding("UTF-8");

        //利用hostname连接服务器
        ftpClient.connect(host, port);
        // Reply to the connect. Positive completion means a 2xx code.
        int reply = ftpClient.getReplyCode();
        if (FTPReply.isPositiveCompletion(reply)) {
            //利用用户名和密码登录
            ftpClient.login(username, password);
            //再次判断畅通
            reply = ftpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                //配置服务器语言
                FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                conf.setServerLanguageCode("zh");
                ftpClient.configure(conf);
                // In passive mode the server opens a data port and the client connects to it.
                ftpClient.enterLocalPassiveMode();//设置被动模式
                // Binary, so files are not changed by line-ending conversion.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                return;
            }
        }
        // Any reply that is not positive closes the socket, and the IOException carries the last
        // code. uploadBeforeOperate turns it into ftpConnectFail.
        ftpClient.disconnect();
        throw new IOException("connect fail: " + reply);
    }

    /**
     * 关闭连接
     *
     * @throws IOException IOException
     */
    public void disconnect() throws IOException {
        // disconnect sits in finally, so the socket is closed even if logout throws. The logout
        // exception still reaches the caller.
        if (ftpClient != null) {
            try {
                ftpClient.logout();
            } finally {
                ftpClient.disconnect();
            }
        }
    }

    /**
     * Returns "headImgs/" followed by the current year and month in yyyy-MM form. The circle and
     * recipe helpers below work the same way.
     */
    public static String getHeadImgPath(){
        StringBuffer headPath = new StringBuffer();
        headPath.append(FtpUploader.headImgsDir).append(TimeUtils.formatNow("yyyy-MM"));
        return headPath.toString();
    }

    public static String getCirclePath(){
        StringBuffer circlePath = new StringBuffer();
        circlePath.append(FtpUploader.circleDir).append(TimeUtils.formatNow("yyyy-MM"));
        return circlePath.toString();
    }

    public static String getRecipePath(){
        StringBuffer recipePath = new StringBuffer();
        recipePath.append(FtpUploader.recipeDir).append(TimeUtils.formatNow("yyyy-MM"));
        return recipePath.toString();
    }


}
