/*
 * Download record whose only outside accessor returns url; filename and fid stay package-private.
 */
package cn.sytarex.sdk.model;

public class FileDownloadInfo {
	String url;
	String filename;
	String fid;
	
	public String getDownloadUrl(){
		return url;
	}
}
