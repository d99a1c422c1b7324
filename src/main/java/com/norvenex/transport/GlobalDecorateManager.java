package com.norvenex.transport;

import java.util.Map;

import okhttp3.Request;

/**
 * The one place where a header decorator, which adds the same headers or parameters to every
 * request, web page and socket the app opens, is kept (the app sets AppParamsDecorate at start).
 * Without one (getHeaderDecorate() returns null) each caller sends its own only.
 */
public enum GlobalDecorateManager {
    INSTANCE;

    /** Adds headers (and query parameters, for pages) to what the app sends. */
    public interface HeaderDecorate {

        Request.Builder decorate(Request.Builder builder);

        /** Headers of a web page or a socket handshake, by name. */
        void decorate(Map<String, ?> headers);

        void addHeaders(Map<String, String> headers);

        String decorateUrl(String url);
    }

    private volatile HeaderDecorate headerDecorate;

    public HeaderDecorate getHeaderDecorate() {
        return headerDecorate;
    }

    public void setHeaderDecorate(HeaderDecorate decorate) {
        headerDecorate = decorate;
    }
}
