package cn.sytarex.multipart;

/**
 * Receives transfer progress from ProgressHttpEntity and its streams. Totals are byte lengths
 * (negative when unknown), progress calls carry the bytes moved since the last call, and reset
 * calls carry the running count after a stream reset.
 */
public interface DownloadCallback {
	void onUploadTotal(long total);

	void onUploaded(long length);

	void onUploadReset(long count);

	void onDownloadTotal(long total);

	void onDownloaded(long length);

	void onDownloadReset(long count);
}
