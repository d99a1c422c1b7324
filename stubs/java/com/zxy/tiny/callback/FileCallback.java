// Stand-in for Tiny's FileCallback: told whether compression succeeded and the output file path.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile);
}
