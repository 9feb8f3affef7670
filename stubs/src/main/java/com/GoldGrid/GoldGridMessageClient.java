/*
 * Stand-in written for this build of an unavailable outside library (the client of a remote
 * HTML-to-picture rendering server). The renderer is not rebuilt: this client opens no connection,
 * so OpenSocket and SaveAsPicture answer false, the callers' "could not render" result.
 */
package com.GoldGrid;

public class GoldGridMessageClient {
    public boolean OpenSocket(String host, int port) {
        return false;
    }

    public boolean SaveAsPicture(String htmlUrl, String pictureName, String savePath) {
        return false;
    }

    public void CloseSocket() {
    }
}
