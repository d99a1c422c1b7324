/*
 * Turns raw rank strings into localized display text. Each function swaps a null or empty input
 * for a placeholder and passes the result as the format argument of one string resource through
 * MessageUtils.getString. familyRankValue, popularRankValue, totalPopularRankValue, roomLike and
 * roomRankValue fall back to "0", and every other text falls back to "-".
 */
package cybemex.project.common.share

import android.text.TextUtils

import com.R
import cybemex.project.common.utils.MessageUtils

class ShareHelper {
    companion object RankTextFormatter {
        fun familyRank(value: String?): String {
            // TextUtils.isEmpty is true for null as well as "", so the !! is reached only with a
            // non-empty value. For example, familyRank(null) formats string_rank_family with "-".
            val rank = if (TextUtils.isEmpty(value)) "-" else value!!
            return MessageUtils.getString(R.string.string_rank_family, rank)
        }

        fun familyRankValue(value: String?): String {
            // A missing value shows as "0" rather than "-", so familyRankValue("") formats
            // string_rank_family_value with "0".
            val ratio = if (TextUtils.isEmpty(value)) "0" else value!!
            return MessageUtils.getString(R.string.string_rank_family_value, ratio)
        }

        fun popularRank(value: String?): String {
            val rank = if (TextUtils.isEmpty(value)) "-" else value!!
            return MessageUtils.getString(R.string.string_rank_popular, rank)
        }

        fun popularRankValue(value: String?): String {
            val ratio = if (TextUtils.isEmpty(value)) "0" else value!!
            return MessageUtils.getString(R.string.string_rank_popular_value, ratio)
        }

        fun roomMasterYesterday(value: String?): String {
            // This text falls back to "-", as the rank texts do, not to "0".
            val ratio = if (TextUtils.isEmpty(value)) "-" else value!!
            return MessageUtils.getString(R.string.string_rank_room_master_yesterday, ratio)
        }

        fun roomMasterLastWeek(value: String?): String {
            val rank = if (TextUtils.isEmpty(value)) "-" else value!!
            return MessageUtils.getString(R.string.string_rank_room_master_lastweek, rank)
        }

        fun roomMasterTotal(value: String?): String {
            val rank = if (TextUtils.isEmpty(value)) "-" else value!!
            return MessageUtils.getString(R.string.string_rank_room_master_total, rank)
        }

        fun roomLike(value: String?): String {
            // Unlike the room master texts, an empty like count shows as "0".
            val rank = if (TextUtils.isEmpty(value)) "0" else value!!
            return MessageUtils.getString(R.string.string_rank_room_like, rank)
        }

        // The room rank value uses the same text as the family rank value.
        fun roomRankValue(value: String?): String {
            return familyRankValue(value)
        }

        fun totalPopularRank(value: String?): String {
            val rank = if (TextUtils.isEmpty(value)) "-" else value!!
            return MessageUtils.getString(R.string.string_rank_total_popular, rank)
        }

        fun totalPopularRankValue(value: String?): String {
            val ratio = if (TextUtils.isEmpty(value)) "0" else value!!
            return MessageUtils.getString(R.string.string_rank_total_popular_value, ratio)
        }
    }
}
