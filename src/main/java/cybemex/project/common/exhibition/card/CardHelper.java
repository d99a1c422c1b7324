/*
 * Static lookups keyed by card type string: icon drawable, display name, click behaviour, fixed
 * screen position, whether a type is recognised, and turning a server card list into GameCard
 * objects. GameCard calls the name and icon lookups once in its constructor, and
 * CardOverlayManager uses the icon, action and position lookups when it builds views. The lookups
 * other than isKnownCard switch directly on the string, so a null type throws NullPointerException
 * there, and unknown types fall through to a sentinel (-1 or null).
 */
package cybemex.project.common.exhibition.card;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.R;
import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.model.CardListResult;
import cybemex.project.common.utils.ActionRobot;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.util.WereWolfStringUtils;

public class CardHelper {

    private static final String TAG = "GameCardManager";

    /**
     * Returns -1 for unrecognised types; callers treat -1 as no icon and skip or hide the view.
     */
    public static int getCardIconRes(String cardName) {
        int iconRes = -1;
        switch (cardName) {
            case "append_time":
                iconRes = R.drawable.room_card_delay;
                break;
            case "check":
                iconRes = R.drawable.room_card_check;
                break;
            case "seer":
                iconRes = R.drawable.room_card_checker;
                break;
            case "cupid":
                iconRes = R.drawable.room_card_cupid;
                break;
            case "hunter":
                iconRes = R.drawable.room_card_hunter;
                break;
            case "people":
                iconRes = R.drawable.room_card_people;
                break;
            case "witch":
                iconRes = R.drawable.room_card_witch;
                break;
            case "werewolf":
                iconRes = R.drawable.room_card_wolf;
                break;
            case "werewolf_king":
                iconRes = R.drawable.room_card_werewolf_king;
                break;
            case "guard":
                iconRes = R.drawable.room_card_guard;
                break;
            case "demon":
                iconRes = R.drawable.room_card_demon2;
                break;
            case "magician":
                iconRes = R.drawable.room_card_magician2;
                break;
        }
        return iconRes;
    }



    /**
     * Only "append_time" and "check" get an action; every other type, listed or not, returns null,
     * and callers then attach no click listener. Both actions are created disabled.
     */
    public static CardClickAction createCardAction(String cardName){
        CardClickAction action = null;

        switch (cardName) {
            case "append_time":
                action = new CardClickAction() {
                    @Override
                    public void onClick(View v) {
                        // Runs ActionRobot.doAction before sending the bare "append_time" message
                        // over the room socket.
                        ActionRobot.doAction();
                        RoomSocketEngineHelper.sendEmptyType("append_time");
                    }
                };
                action.setEnabled(false);
                break;
            case "check":
                action = new CardClickAction() {
                    @Override
                    public void onClick(View v) {
                        // Passes a new CheckCardEvent to RxHelper.cancel, leaving what the check
                        // does to other handlers.
                        RxHelper.cancel(new CardEvents.CheckCardEvent());
                    }
                };
                action.setEnabled(false);
                break;
            case "seer":
                break;
            case "cupid":
                break;
            case "hunter":
                break;
            case "people":
                break;
            case "witch":
                break;
            case "werewolf":
                break;
        }
        return action;
    }

    /**
     * Unlike the other lookups this checks for null or empty first, so it returns false instead of
     * throwing. The accepted set matches the types getCardIconRes maps.
     */
    public static boolean isKnownCard(String cardName) {
        if (!TextUtils.isEmpty(cardName)) {
            switch (cardName) {
                case "append_time":
                case "check":
                case "seer":
                case "cupid":
                case "hunter":
                case "people":
                case "witch":
                case "werewolf":
                case "guard":
                case "werewolf_king":
                case "demon":
                case "magician":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Returns null for unknown types. demon and magician take their text from WereWolfStringUtils,
     * the rest from MessageUtils.
     */
    public static String getCardName(String cardName) {
        String text = null;
        switch (cardName) {
            case "append_time":
                text = MessageUtils.getString(R.string.card_delay_time);
                break;
            case "check":
                text = MessageUtils.getString(R.string.card_check);
                break;
            case "seer":
                text = MessageUtils.getString(R.string.card_checker);
                break;
            case "cupid":
                text = MessageUtils.getString(R.string.card_cupid);
                break;
            case "hunter":
                text = MessageUtils.getString(R.string.card_hunter);
                break;
            case "people":
                text = MessageUtils.getString(R.string.card_people);
                break;
            case "witch":
                text = MessageUtils.getString(R.string.card_witch);
                break;
            case "werewolf":
                text = MessageUtils.getString(R.string.card_wolf);
                break;
            case "guard":
                text = MessageUtils.getString(R.string.card_guard);
                break;
            case "werewolf_king":
                text = MessageUtils.getString(R.string.card_werewolf_king);
                break;
            case "demon":
                text = WereWolfStringUtils.getString(R.string.werewolf_role_card_demon);
                break;
            case "magician":
                text = WereWolfStringUtils.getString(R.string.werewolf_role_card_magican);
                break;
        }
        return text;
    }

    /**
     * Only "append_time" and "check" have a position; others return null. Both are centred
     * horizontally using integer division, then placed a margin above the bottom: with a short
     * side of 1080 px and CARD_WIDTH 120 px, x = 540 - 60 = 480. The check card sits 30dp above
     * the bottom, the delay card 115dp, so the delay card is higher.
     */
    public static PointF getCardPosition(String cardName) {
        PointF pointF = null;
        switch (cardName) {
            case "append_time":
                pointF = new PointF(ScreenUtils.getShortSide() / 2 - GameCard.CARD_WIDTH / 2,
                        ScreenUtils.getLongSide() - ScreenUtils.dpToPx(115) - GameCard.CARD_HEIGHT);
                break;
            case "check":
                pointF = new PointF(ScreenUtils.getShortSide() / 2 - GameCard.CARD_WIDTH / 2,
                        ScreenUtils.getLongSide() - ScreenUtils.dpToPx(30) - GameCard.CARD_HEIGHT);
                break;
        }
        return pointF;
    }

    public static void showCardIcon(ImageView iconView, String cardName) {
        int resId = getCardIconRes(cardName);
        // An unknown type hides the view entirely rather than leaving an old image shown.
        if (resId != -1) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns a list, empty when the result or its map is null or empty.
     */
    public static List<GameCard> buildCardList(CardListResult result) {
        List<GameCard> list = new ArrayList<>(0);
        if (result != null && result.cards != null && result.cards.size() > 0) {
            for (Map.Entry<String, CardListResult.CardListResultItem> entry : result.cards.entrySet()) {
                // Keeps only entries the user holds (count above zero) that GiftsSupervisor
                // supports; order follows the map's iteration order.
                if (entry.getValue().count > 0 && GiftsSupervisor.SupportThisCard(entry.getKey())) {
                    // Server cards carry no price, so price type "PRICE_TYPE_NONE" and price -1
                    // are used.
                    GameCard cardItem = new GameCard(entry.getKey(),
                            "PRICE_TYPE_NONE", -1, entry.getValue().count);
                    list.add(cardItem);
                }
            }
        }
        return list;
    }
}
