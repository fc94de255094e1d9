/*
 * Stand-in for the WeBank OCR SDK's HTTP library, wehttp2 (not served). It hands on to OkHttp,
 * which does the real HTTP. The system property "wehttp.server" (scheme, host and port) points every
 * request at another server, such as one on this machine; the original host goes in the Host header.
 */
package com.webank.mbank.wehttp2;

/** The default client: the one made last. */
public class WeHttp {

    static WeOkHttp current = new WeOkHttp();

    public static WeOkHttp.Config config() {
        return current.config();
    }
}
