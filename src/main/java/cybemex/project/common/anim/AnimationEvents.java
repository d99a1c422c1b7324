/*
 * Event that carries one AnimationManager.AnimationTask. AnimationViewGroup subscribes to it and
 * passes the task on to its AnimationManager.
 */
package cybemex.project.common.anim;

public class AnimationEvents {

    public static class AddAnimationEvent {

        private AnimationManager.AnimationTask task;

        public AddAnimationEvent(AnimationManager.AnimationTask task) {
            this.task = task;
        }

        public AnimationManager.AnimationTask getTask() {
            return task;
        }
    }
}
