/*
 * Server address with a username and credential; toString joins the three with single spaces and
 * prints null for any missing part.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class AudioServerInfo implements Serializable {
    public String url;
    public String username;
    public String credential;


    @Override
    public String toString(){
        return url + " " + username + " " + credential;
    }
}
