/*
 * Callbacks through which a PayHandler reports start, success, cancel and failures.
 */
package cybemex.project.common.pay;

public interface PayListener {

    void onServerError(int error, String reason);

    void onGoogleError(String reason);

    void onCancel();

    void onSuccess();

    void onStart();

}
