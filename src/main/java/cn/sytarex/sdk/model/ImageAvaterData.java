/*
 * Image record with a url plus a separate image url and image name.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class ImageAvaterData implements Serializable {
    public String url;
    public String image_url;
    public String image_name;
}
