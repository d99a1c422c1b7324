/*
 * Holds a host, an unmute_send flag and nested api and rtm strings.
 */
package cybemex.project.common.model;

public class LeanCloudConfig {
   public LeanCloudSeverConfig leancloud;
   public String host;
   public boolean unmute_send;
   public static class LeanCloudSeverConfig {
      public String api;
      public String rtm;
   }
}
