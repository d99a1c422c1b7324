/*
 * Response wrapper carrying upgrade details: version name and code, description, download url, md5
 * and an integer update level, each as a public field of the nested payload.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class AppUpgradeInfo extends ResponseResult {
    public AppUpgradeDetail data;

    /**
     * Prints the payload through AppUpgradeDetail.toString, or prints null when data is absent.
     */
    @Override
    public String toString() {
        return "AppUpgradeInfo{" +
                "data=" + data +
                '}';
    }

    public class AppUpgradeDetail implements Serializable {
        public String version_name;
        public String description;
        public String url;
        public String version_code;
        public String md5;
        /**
         * The only numeric field here; version_code stays a String, so comparing versions needs
         * parsing first.
         */
        public int update_level;

        @Override
        public String toString() {
            return "AppUpgradeDetail{" +
                    ", url='" + url + '\'' +
                    ", description='" + description + '\'' +
                    ", version_code='" + version_code + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", update_level='" + update_level + '\'' +
                    '}';
        }
    }
}
