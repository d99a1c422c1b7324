/*
 * Shared integer constants: two negative error codes, a default limit and a status value.
 */
package cn.sytarex.sdk;

public interface ResultCodes {
	int ERROR_UNKNOWN = -1;
	int ERROR_FAILED = -2;
    int DEFAULT_LIMIT = 1000;
    int STATUS_ONE = 1;
}
