package com.brivovia.gamecenter.download;

/**
 * Progress sink of a DownloadTask. type 1 is the APK file, any other type an OBB part, which
 * obbSignature then names. Byte counts are for the current file and for the whole task.
 */
public interface DownloadStateChangeNotifier {

    void onPrepare(int type, long fileDownloadedBytes, long totalDownloadedBytes, long fileLength, long totalFileLength);

    void onResume(int type, long fileDownloadedBytes, long totalDownloadedBytes, long fileLength, long totalFileLength);

    void onReceiveFileLength(int type, long fileDownloadedBytes, long totalDownloadedBytes, long fileLength, long totalFileLength, String obbSignature);

    void onProgressUpdate(int type, long fileDownloadedBytes, long totalDownloadedBytes, long fileLength, long totalFileLength, String obbSignature);

    void onComplete(int type, long fileDownloadedBytes, long totalDownloadedBytes, long fileLength, long totalFileLength, String obbSignature);

    void onError(int type, long fileDownloadedBytes, long totalDownloadedBytes, long fileLength, long totalFileLength, Exception e, String obbSignature);
}
