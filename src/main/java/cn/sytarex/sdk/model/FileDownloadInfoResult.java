/*
 * Response wrapper whose data payload is a FileDownloadInfo record.
 */
package cn.sytarex.sdk.model;

public class FileDownloadInfoResult extends ResponseResult {
    public FileDownloadInfo data;
}
