/*
 * Adds nothing to Destroyable; it only gives surfaces a common supertype.
 */
package cybemex.project.common.anim;

import com.common.lifecycle.Destroyable;

public interface IBaseAnimationSurface extends Destroyable {
}
