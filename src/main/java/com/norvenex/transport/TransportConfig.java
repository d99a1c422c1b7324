package com.norvenex.transport;

/**
 * The base URL of the backend's configuration files (emoticons and the like): the REST API's
 * server, BaseUrls.defaultUrl, which BaseUrls.load keeps it equal to.
 */
public class TransportConfig {

    public static String baseUrl = BaseUrls.defaultUrl;
}
