/*
 * Holds one user action entry made of a resource id, text and an optional action; EmptyAction is a
 * shared instance with id -1 and no action.
 */
package cybemex.project.voice.privateroom.model

import com.toolkit.action.Action
import com.toolkit.action.ActionDismiss
import com.common.api.Keepable

class PrivateRoomUserActionItem(var actionResourceId: Int, var actionText: String, var actionRunnable: Action<ActionDismiss>?) : Keepable {
    companion object {
        val EmptyAction = PrivateRoomUserActionItem(-1, "", null)
    }
}
