/*
 * Response wrapper for an uploaded file: filename, base url, png_count, file type and document id,
 * all as text.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class UploadPhotoResult extends ResponseResult {
    public UpdateResult data;

    public class UpdateResult implements Serializable{
        public String filename;
        public String base_url;
        public String png_count;
        public String file_type;
        public String document_id;
    }
}
