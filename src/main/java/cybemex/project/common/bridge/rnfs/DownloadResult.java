/*
 * Holds a download's status code, bytes written and any raised exception.
 */
package cybemex.project.common.bridge.rnfs;

public class DownloadResult {
    public int statusCode;
    public int bytesWritten;
    public Exception exception;
}
