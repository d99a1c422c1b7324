/*
 * Models a selectable room background keyed only by its path, with an optional title and a
 * clickable flag that play no part in identity.
 */
package cybemex.project.voice.model

import android.text.TextUtils
import com.common.api.Keepable
import java.io.Serializable

data class VoiceCustomBgBean(var path: String = "") : Keepable, Serializable {

    var title: String? = ""
    var clickable: Boolean = false

    constructor(title: String, path: String) : this(path) {
        this.title = title
        this.path = path
    }

    constructor(title: String, path: String, clickable: Boolean) : this(title, path) {
        this.clickable = clickable
    }

    /**
     * An empty path marks the bean as empty, as a default-constructed bean is.
     */
    fun isEmpty(): Boolean {
        return TextUtils.isEmpty(path)
    }

    override fun toString(): String {
        return "VoiceCustomBgBean(path='$path', title=$title, clickable=$clickable"
    }

    /**
     * Only path decides equality, matching hashCode, so beans differing only in title or clickable
     * are treated as duplicates in sets and map keys.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is VoiceCustomBgBean && this.path == other.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
