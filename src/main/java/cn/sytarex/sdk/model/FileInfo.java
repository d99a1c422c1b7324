/*
 * Public file record; status appears both as text and as the integer status_value, and png_count
 * is kept as a String.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class FileInfo implements Serializable {
    public String fid;
    public String base_url;
    public String filename;
    public String filelink;
    public String time;
    public String status;
    public int status_value;
    public String file_type;
    public String png_count;
}
