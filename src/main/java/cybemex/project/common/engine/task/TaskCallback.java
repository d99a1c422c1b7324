/*
 * Single-method callback that receives one string, either result or failure text.
 */
package cybemex.project.common.engine.task;

public interface TaskCallback {

    void invoke(String data);

}
