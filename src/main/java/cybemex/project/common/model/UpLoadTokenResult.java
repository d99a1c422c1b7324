package cybemex.project.common.model;

/**
 * Answer of /image/token: the token an image upload to the storage service needs.
 */
public class UpLoadTokenResult {
    public String token;
}
