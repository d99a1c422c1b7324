/*
 * Response wrapper for a page of files; outside this package only last_page and lists are
 * reachable.
 */
package cn.sytarex.sdk.model;

import java.util.ArrayList;

public class FileListResult extends ResponseResult {
    public FileDetail data;

    public class FileDetail {
        int total;
        public int last_page;
        int current_page;

        public ArrayList<FileInfo> lists;
    }
}
