package com.lanmerex.wosbblibrary.app.config;

/**
 * Error codes of the app. None is 1 (success), 3 or 4 (account no longer valid) or -1 (HTTP
 * error), because they travel beside those codes.
 */
public class ResultCodes {
    /** No reply or an empty reply from the server. */
    public static final int NETWORK_ERROR = 1000;
    /** Flag sent by the server when the organisation has no resource (FTP) server. */
    public static final int SERVER_NOT_BOUND = 1001;
    /** Sent with the "partly released" message. */
    public static final int RELEASE_SUCCESS = 1002;
    /** The FTP server could not be reached or logged in to. */
    public static final int FTP_CONNECT_FAILED = 1003;
    /** The remote FTP folder could not be made or entered. */
    public static final int FTP_LIMIT_FAILED = 1004;
    /**
     * Alias of FTP_CONNECT_FAILED (1003). Either name matches the same code.
     */
    public static final int ftpConnectFail = FTP_CONNECT_FAILED;
    /**
     * Alias of FTP_LIMIT_FAILED (1004).
     */
    public static final int ftpDirFail = FTP_LIMIT_FAILED;
    /** A head picture upload failed. */
    public static final int UPLOAD_FAILED = 1005;
}
