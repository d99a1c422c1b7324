/*
 * Contract for a frame animation that can be started, stopped and released.
 */
package cybemex.project.common.anim;

public interface FrameAnimation {

    void start();

    void stop();

    void release();
}
