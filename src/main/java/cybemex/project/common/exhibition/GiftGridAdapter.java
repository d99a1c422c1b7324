/*
 * Grid adapter that shows one page of a shared gift list; page pageIndex covers the list from
 * pageIndex*pageSize up to the next page or the end of the list. getView inflates or reuses a row,
 * then sets the name, price, image, a signed popularity line, the price-type icon and colour, and
 * a discount line with an inline icon. For card-type gifts it shows a remaining count in place of
 * the price. Each new view holder is kept in holders and bound to its gift; decrementCount on a
 * holder lowers both the shown count and the gift's own count through useOne.
 */
package cybemex.project.common.exhibition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.utils.MessageUtils;

public class GiftGridAdapter extends BaseAdapter {

    /**
     * Resolves the img src written by GIFT_IMAGE_HTML. The src is a drawable resource id as a
     * decimal string, parsed back and sized to 10dp square so it sits inline with the text; a
     * non-numeric src would throw NumberFormatException.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            int id = Integer.parseInt(s);
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, ScreenUtils.dpToPx(10.0F), ScreenUtils.dpToPx(10.0F));
            return drawable;
        }
    };

    private List<GiftItem> gifts;
    private Context context;
    private List<GiftViewHolder> holders;
    private int pageIndex;
    private int pageSize;
    /**
     * Puts the icon's resource id in the img src so imageGetter can load it from resources.
     */
    private static final String GIFT_IMAGE_HTML = "<img src=\"" + R.mipmap.icon_dim + "\"/>";

    public GiftGridAdapter(Context context, List<GiftItem> gifts, int pageIndex, int pageSize) {
        this.context = context;
        this.gifts = gifts;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        holders = new ArrayList<>();
    }

    /**
     * Index in gifts of this page's first position.
     */
    private int pageOffset() {
        return pageIndex * pageSize;
    }

    @Override
    public int getCount() {
        // Returns a full page while the list extends past this page, otherwise the remainder.
        // Example: with 11 gifts and pageSize 8, page 0 gives 8 (since 11 > 8) and page 1 gives 11
        // - 8 = 3.
        return gifts.size() > (pageIndex + 1) * pageSize ? pageSize : gifts.size() - pageOffset();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public GiftItem getGift(int i) {
        // The in-page position is shifted by the page offset; position 2 on page 1 with pageSize 8
        // reads gifts index 10.
        return gifts.get(pageOffset() + i);
    }

    @Override
    public long getItemId(int position) {
        // Same as the index into gifts, so ids are unique across pages.
        return pageIndex * pageSize + position;
    }

    public void release() {

    }

    @Override
    public View getView(int position, View view2, ViewGroup viewGroup) {
        GiftItem gift = getGift(position);
        GiftViewHolder holder;
        // A recycled view carries its holder as the tag; a new holder is also added to holders.
        if (view2 == null) {
            holder = new GiftViewHolder();
            view2 = View.inflate(context, R.layout.fragment_gift_viewpage_item_item, null);
            holder.image = (ImageView) view2.findViewById(R.id.gift_image);
            holder.nameView = (TextView) view2.findViewById(R.id.gift_name);
            holder.priceView = (TextView) view2.findViewById(R.id.gift_price);
            holder.priceTypeIcon = (ImageView) view2.findViewById(R.id.gift_price_type);
            holder.popularView = (TextView) view2.findViewById(R.id.gift_popular);
            holder.discountView = (TextView) view2.findViewById(R.id.gift_discount);
            holder.background = view2.findViewById(R.id.backgroud);
            holders.add(holder);
            view2.setTag(holder);
        } else {
            holder = (GiftViewHolder) view2.getTag();
        }
        // A recycled row keeps whatever the previous gift set, so every field set below is set in
        // each branch.
        holder.bind(gift);
        holder.nameView.setText(gift.getName());
        holder.priceView.setText("" + gift.getPrice());
        GiftsSupervisor.FillGiftImageView(gift.getImage(), holder.image);
        // Positive popularity uses the add string with the value; negative uses the dec string
        // with the absolute value, so -5 shows 5. Zero hides the line but keeps its space.
        if (gift.getPopularity() != 0) {
            holder.popularView.setVisibility(View.VISIBLE);
            if (gift.getPopularity() > 0) {
                // The flags overload of Html.fromHtml exists only from API 24 (N); older versions
                // use the form without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_popular_add, "" + gift.getPopularity()), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_popular_add, "" + gift.getPopularity())));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_popular_dec, "" + Math.abs(gift.getPopularity())), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_popular_dec, "" + Math.abs(gift.getPopularity()))));
                }
            }
        } else {
            holder.popularView.setVisibility(View.INVISIBLE);
        }
        // Positions 0 to 3 of each page get one background and later positions another.
        if (position > 3) {
            holder.background.setBackgroundResource(R.drawable.drawable_gift_list_2_item);
        } else {
            holder.background.setBackgroundResource(R.drawable.drawable_gift_list_item);
        }
        // Price types that are neither coin nor diamond set no icon or colour here.
        if (GiftPriceTypes.isCoin(gift.getPriceType())) {
            holder.priceTypeIcon.setImageResource(R.mipmap.room_gift_icon_coin);
            holder.priceView.setTextColor(context.getResources().getColor(R.color.exhibition_price_text_color_coin));
        }
        if (GiftPriceTypes.isDiamond(gift.getPriceType())) {
            holder.priceTypeIcon.setImageResource(R.mipmap.room_gift_icon_diamond);
            holder.priceView.setTextColor(context.getResources().getColor(R.color.exhibition_price_text_color_diamond));
        }
        // An empty or null discount hides the line. Otherwise the discount text is built with the
        // inline icon HTML and rendered through imageGetter.
        if (TextUtils.isEmpty(gift.getDiscount())) {
            holder.discountView.setVisibility(View.INVISIBLE);
        } else {
            holder.discountView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.discountView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_discount, GIFT_IMAGE_HTML, gift.getDiscount()), Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
            } else {
                holder.discountView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_discount, GIFT_IMAGE_HTML, gift.getDiscount()), imageGetter, null));
            }
        }
        if (TextUtils.equals(gift.getType(), ExhibitionConstants.GIFT_TYPE_CARD)) {
            // Cards hide the price and show how many are left instead
            holder.priceTypeIcon.setVisibility(View.INVISIBLE);
            holder.priceView.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.popularView.setVisibility(View.INVISIBLE);
            // A card with count 0 shows no count. Otherwise the holder records the count so
            // decrementCount can update the line in place.
            if (gift.getCount() == 0) {
                holder.popularView.setVisibility(View.INVISIBLE);
            } else {
                holder.popularView.setVisibility(View.VISIBLE);
                int count = gift.getCount();
                holder.setCount(count);
                String countText;
                // Counts of 999 and above show a fixed resource string instead of the number; 998
                // shows 998, while 999 shows the max string.
                if (count < 999) {
                    countText = Integer.toString(gift.getCount());
                } else {
                    countText = MessageUtils.getString(R.string.gifts_record_item_number_max_string);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_card_count, countText), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_card_count, countText)));
                }
            }
        } else {
            // Non-card rows make the price visible again, because the view may have shown a card
            // before.
            holder.priceTypeIcon.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
        }
        return view2;
    }

    /**
     * Holds a row's views and the gift bound to it; count mirrors the card count shown in
     * popularView.
     */
    public static class GiftViewHolder {
        public ImageView image;
        public TextView nameView;
        public TextView priceView;
        public ImageView priceTypeIcon;
        public TextView popularView;
        public TextView discountView;
        public View background;
        private GiftItem gift;
        public int count;

        public void bind(GiftItem gift) {
            this.gift = gift;
        }

        public void setCount(int v) {
            this.count = v;
        }

        public int getCount() {
            return this.count;
        }

        /**
         * Lowers the local count, calls useOne on the bound gift when there is one, and rewrites
         * the count line with the plain number.
         */
        public void decrementCount() {
            this.count--;
            if (this.gift != null) {
                this.gift.useOne();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_card_count, Integer.toString(count)), Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.popularView.setText(Html.fromHtml(MessageUtils.getString(R.string.string_gift_item_card_count, Integer.toString(count))));
            }
        }
    }
}
