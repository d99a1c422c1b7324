/*
 * Response wrapper whose data payload holds a single code string.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class RegisteCodeResult extends ResponseResult {
	public Code data;

	public class Code implements Serializable{
		public String code;
	}
}
