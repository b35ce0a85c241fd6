/*
 * Holds one server entry's name, URL and client secret as public mutable fields that callers edit
 * in place.
 */
package com.app.iTrackFMS.api.endpoint;

public class ServerBean {
    public String serverName,
            serverURL,
            serverClientSecret;


    public ServerBean(String serverName, String serverURL, String serverClientSecret) {
        this.serverName = serverName;
        this.serverURL = serverURL;
        this.serverClientSecret = serverClientSecret;
    }

    @Override
    public String toString() {
        return serverName;
    }
}
