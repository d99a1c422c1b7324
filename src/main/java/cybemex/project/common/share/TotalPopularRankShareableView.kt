/*
 * Builds a fixed-size card for sharing a total popularity rank. The constructor inflates the total
 * popular layout into the view itself, and initData then writes a RankSharePayload's name, head
 * image, rank and score into its children.
 */
package cybemex.project.common.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.R
import com.garteria.ImageLoader

class TotalPopularRankShareableView(context: Context) : ShareableView(context) {
    init {
        fillView()
    }

    private fun fillView() {
        View.inflate(context, R.layout.layout_share_total_popular_picture, this)
        // ViewGroup.LayoutParams is measured in raw pixels, so the card is 776 by 432 on every
        // screen density.
        this.layoutParams = ViewGroup.LayoutParams(776, 432)
    }

    fun initData(rankSharePayload: RankSharePayload) {
        val userName = findViewById<View>(R.id.id_user_name) as TextView
        val userHead = findViewById<View>(R.id.id_user_head) as ImageView
        val rankList = findViewById<View>(R.id.id_rank_list) as TextView
        val popular = findViewById<View>(R.id.id_popular) as TextView
        // The payload image and R.drawable.default_head are handed to ImageLoader together with
        // the head view found above.
        ImageLoader.load(context, rankSharePayload.image, userHead, R.drawable.default_head)
        userName.text = rankSharePayload.name
        rankList.text = rankSharePayload.rankIndex
        popular.text = rankSharePayload.rankScore
    }
}
