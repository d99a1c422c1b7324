package cn.sytarex.sdk;

/**
 * An API client that SytarexService creates by name, through a public constructor taking a
 * Context, and hands out with getSubApi.
 */
public interface SubApi {
}
