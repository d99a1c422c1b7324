/*
 * Builds a fixed-size card for sharing a family rank. The constructor inflates the family layout
 * into the view itself, and initData then copies a RankSharePayload's name, head image, rank and
 * score into the child views.
 */
package cybemex.project.common.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.R
import com.garteria.ImageLoader

class FamilyRankShareableView(context: Context) : ShareableView(context) {
    init {
        fillView()
    }

    private fun fillView() {
        View.inflate(context, R.layout.layout_share_family_picture, this)
        // ViewGroup.LayoutParams takes raw pixels, so the card is 776 by 432 pixels whatever the
        // screen density.
        this.layoutParams = ViewGroup.LayoutParams(776, 432)
    }

    fun initData(rankSharePayload: RankSharePayload) {
        // Each lookup uses a non-null cast, so a missing id or a view of another type throws
        // instead of being skipped.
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
