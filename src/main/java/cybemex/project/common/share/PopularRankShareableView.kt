/*
 * Builds a fixed-size card for sharing a popularity rank. Its wiring matches the other rank cards,
 * and only the inflated popular layout differs. initData fills the name, head image, rank and
 * score from a RankSharePayload.
 */
package cybemex.project.common.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.R
import com.garteria.ImageLoader

class PopularRankShareableView(context: Context) : ShareableView(context) {
    init {
        fillView()
    }

    private fun fillView() {
        View.inflate(context, R.layout.layout_share_popular_picture, this)
        // The size is in raw pixels, so the shared image keeps 776 by 432 on every device.
        this.layoutParams = ViewGroup.LayoutParams(776, 432)
    }

    fun initData(rankSharePayload: RankSharePayload) {
        // The non-null casts throw if the inflated layout lacks one of these ids or holds a
        // different view type there.
        val userName = findViewById<View>(R.id.id_user_name) as TextView
        val userHead = findViewById<View>(R.id.id_user_head) as ImageView
        val rankList = findViewById<View>(R.id.id_rank_list) as TextView
        val popular = findViewById<View>(R.id.id_popular) as TextView
        ImageLoader.load(context, rankSharePayload.image, userHead, R.drawable.default_head)
        userName.text = rankSharePayload.name
        rankList.text = rankSharePayload.rankIndex
        popular.text = rankSharePayload.rankScore
    }
}
