/*
 * Response wrapper for a file upload's status, file type, file count and base url, with constants
 * for the status values.
 */
package cn.sytarex.sdk.model;

public class UploadStatusResult extends ResponseResult {

    // 文件上传目前的状态
    public static final String COMPLETED = "COMPLETE";
    public static final String FAILED = "FAILED";
    public static final String UPLOADED = "UPLOADED";


    public UpdateStatus data;

    public class UpdateStatus {
        /**
         * Compare with the constants above; COMPLETED holds the string COMPLETE.
         */
        public String status;
        public String file_type;
        public int file_count;
        public String base_url;
    }
}
