/*
 * Keeps a cached list of the user's unused cards, fetched from "/wealth/unusedCards", and places
 * card icon ImageViews over a container, at most one per card type. Show and remove requests
 * arrive either as RxHelper subscriptions set up in the constructor or through the
 * CardEventService methods; both paths reach the same private handlers. A fetch parses on its
 * callback thread, then posts to the main looper to replace the cached list and run an optional
 * follow-up, which is how the deferred show methods act on fresh data. release drops pending posts
 * and the in-flight request and clears the cached state.
 */
package cybemex.project.common.exhibition.card;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.R;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sytarex.support.JsonUtils;
import cybemex.project.common.api.AppInfo;
import cybemex.project.common.model.CardListResult;

import org.json.JSONObject;

public class CardOverlayManager implements CardEventService {

    private static final String TAG = "GameCardManager";
    /**
     * Cached owned cards, replaced wholesale on each successful fetch and searched linearly by
     * type.
     */
    private List<GameCard> cards;
    /**
     * Only the latest fetch is held; starting another releases this one first.
     */
    private RequestTask request;
    private Context context;
    private ViewGroup container;
    /**
     * Bound to the main looper; set to null by release, after which posts are silently dropped.
     */
    private Handler handler;
    /**
     * Shown icon per card type key; every add first removes the previous view for that key so
     * views never stack.
     */
    private Map<String, View> cardViews;

    /**
     * The list is empty until the first fetch answers, so a show request handled before then
     * removes the view instead of adding one.
     */
    public CardOverlayManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.handler = new Handler(Looper.getMainLooper());
        this.cards = new ArrayList<>();
        this.cardViews = new HashMap<>();
        registerEvents();
        refreshCards();
    }

    private void removeCardsByEvent(CardEvents.CardRemoveEvent event) {
        if (TextUtils.equals(event.getCardType(), "ALL_CARD")) {
            removeAllCardViews();
        } else {
            removeCardView(event.getCardType());
        }
    }

    /**
     * Refetches first so the show uses current counts, then shows only when isShow() is false.
     */
    private void showCardWhenReady(CardEvents.CardShowEvent event) {
        this.fetchCards(() -> {
            if (!event.isShow()) {
                showCardIfHas(event.getEvent());
            }
        });
    }

    private void registerEvents() {
        RxHelper.create(this, CardEvents.CardPositionEvent.class)
                .setCallback(this::showCardIfHas)
                .execute();
        RxHelper.create(this, CardEvents.CardShowEvent.class)
                .setCallback(this::showCardWhenReady)
                .execute();
        RxHelper.create(this, CardEvents.CardRemoveEvent.class)
                .setCallback(this::removeCardsByEvent)
                .execute();
    }

    private void updateCards(CardListResult result) {
        // A missing result leaves the previous list untouched. A server answer with no cards
        // clears the list.
        if (result != null && result.cards != null) {
            this.cards.clear();
            this.cards.addAll(CardHelper.buildCardList(result));
        }
    }

    public void refreshCards() {
        this.fetchCards(null);
    }

    /**
     * Failures and errors are ignored, so then runs only after a successful response; a null then
     * just refreshes the list.
     */
    public void fetchCards(Runnable then) {
        if (request != null) {
            request.release();
        }
        request = RequestTask.newRequest(false, "/wealth/unusedCards",
                GlobalUserState.getGlobalState().getToken(), new JSONObject(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        CardListResult model = JsonUtils.getGson().fromJson(json, CardListResult.class);
                        // Posting moves the list update and follow-up onto the main thread, where
                        // the views are also changed.
                        post(() -> {
                            CardOverlayManager.this.updateCards(model);
                            if (then != null) {
                                then.run();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String err) {
                        // IGNORED
                    }

                    @Override
                    public void onError(Exception e) {
                        // IGNORED
                    }
                });
        request.execute();
    }


    private void postDelayed(Runnable r, long time) {
        if (handler != null) {
            handler.postDelayed(r, time);
        }
    }

    private void post(Runnable r) {
        postDelayed(r, 0);
    }

    /**
     * Removing callbacks and nulling the handler keeps a late fetch result from touching the list
     * after release.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (request != null) {
            request.release();
        }
        this.cardViews.clear();
        this.cards.clear();
        RxHelper.register(this);
    }

    /**
     * Matches on getImage, which returns the card type; returns the first match or null.
     */
    private GameCard findCard(String cardType) {
        for (GameCard card : cards) {
            if (TextUtils.equals(cardType, card.getImage())) {
                return card;
            }
        }
        return null;
    }

    /**
     * A found card with a count of zero or less counts as not owned.
     */
    public boolean hasCard(String cardName) {
        GameCard card = findCard(cardName);
        return card != null && card.getCount() > 0;
    }

    /**
     * After the refetch the card is shown only if exist is false; exist true gives just a refresh.
     */
    public void showCardIfHasDeferred(CardEvents.CardPositionEvent event, boolean exist) {
        this.fetchCards(() -> {
            if (!exist) {
                showCardIfHas(event);
            }
        });
    }

    public void showCardByNameDeferred(String cardType, boolean exist) {
        this.fetchCards(() -> {
            if (!exist) {
                showCardByName(cardType);
            }
        });
    }


    /**
     * A missing or used-up card removes any existing view; an unknown icon returns and leaves an
     * existing view as it was.
     */
    public void showCardIfHas(CardEvents.CardPositionEvent event) {
        Logger.log(TAG, "requestShowCardIfHas: " + event.getCardType());
        GameCard gameCard = findCard(event.getCardType());
        if (gameCard == null || gameCard.getCount() <= 0) {
            removeCardView(event.getCardType());
            return;
        }
        int resId = CardHelper.getCardIconRes(gameCard.getImage());
        if (resId == -1) {
            return;
        }
        // Icons are three quarters of the card size; append_time is made square from the height.
        // With CARD_WIDTH 120 px and CARD_HEIGHT 168 px this gives 90x126, or 126x126 for
        // append_time.
        int width = GameCard.CARD_WIDTH * 3 / 4;
        int height = GameCard.CARD_HEIGHT * 3 / 4;

        if (TextUtils.equals(gameCard.getImage(), "append_time")) {
            width = GameCard.CARD_HEIGHT * 3 / 4;
            height = GameCard.CARD_HEIGHT * 3 / 4;
        }

        ImageView iconView = new ImageView(this.context);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Right-aligned with a 20dp margin, 14dp for append_time.
        int x = ScreenUtils.getScreenWidth() - width - ScreenUtils.dpToPx(20);
        if (TextUtils.equals(gameCard.getImage(), "append_time")) {
            x = ScreenUtils.getScreenWidth() - width - ScreenUtils.dpToPx(14);
        }

        // Placed above the anchor by its own height plus 25dp; the compact layout drops the 25dp.
        // Anchor y 1000, height 126 and 25dp = 75 px give y = 799.
        int y = (int) event.getPosition().y - height - ScreenUtils.dpToPx(25);
        if (AppInfo.isCompactLayout()) {
            y = (int) event.getPosition().y - height;
        }
        iconView.setX(x);
        iconView.setY(y);

        // append_time shows a background drawable instead of the icon from getCardIconRes.
        if (TextUtils.equals(gameCard.getImage(), "append_time")) {
           iconView.setBackgroundResource(R.drawable.drawable_werewolf_delay_time);
        } else {
           iconView.setImageResource(resId);
        }

        CardClickAction action = CardHelper.createCardAction(gameCard.getImage());
        if (action != null) {
            // Runs the action, then removes the view whether or not the action is enabled.
            iconView.setOnClickListener(v -> {
                if (action != null) {
                    action.onClick(v);
                    if (action.isEnabled()) {
                        removeCardView(event.getCardType());
                    } else {
                        removeCardView(event.getCardType());
                    }
                }
            });
        }

        // Clears any view already shown for this type before adding, keeping one view per key.
        removeCardView(event.getCardType());
        this.container.addView(iconView);
        this.cardViews.put(event.getCardType(), iconView);
        Logger.log(TAG, "requestShowCardIfHas: " + this.cardViews);
    }

    /**
     * Full-size icon at the fixed spot CardHelper.getCardPosition gives, which exists only for
     * append_time and check.
     */
    public void showCardByName(String cardType) {
        Logger.log(TAG, "requestShowCardIfHas: " + cardType);
        GameCard gameCard = findCard(cardType);
        if (gameCard == null || gameCard.getCount() <= 0) {
            removeCardView(cardType);
            return;
        }
        int resId = CardHelper.getCardIconRes(gameCard.getImage());
        if (resId == -1) {
            return;
        }
        ImageView iconView = new ImageView(this.context);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(GameCard.CARD_WIDTH, GameCard.CARD_HEIGHT));
        PointF pointF = CardHelper.getCardPosition(gameCard.getImage());
        iconView.setX(pointF.x);
        iconView.setY(pointF.y);
        iconView.setImageResource(resId);

        CardClickAction action = CardHelper.createCardAction(gameCard.getImage());
        if (action != null) {
            // Runs the action, then removes the view whether or not the action is enabled.
            iconView.setOnClickListener(v -> {
                if (action != null) {
                    action.onClick(v);
                    if (action.isEnabled()) {
                        removeCardView(cardType);
                    } else {
                        removeCardView(cardType);
                    }
                }
            });
        }

        removeCardView(cardType);
        this.container.addView(iconView);
        this.cardViews.put(cardType, iconView);
        Logger.log(TAG, "requestShowCardIfHas: " + this.cardViews);
    }

    /**
     * Detaches every tracked view from the container, then empties the map.
     */
    public void removeAllCardViews() {
        for (Map.Entry<String, View> pair : this.cardViews.entrySet()) {
            this.container.removeView(pair.getValue());
        }
        this.cardViews.clear();
    }

    public void removeCardView(String cardType) {
        // Removing from the map and the container together keeps the two in step; an untracked
        // type does nothing.
        View v = this.cardViews.remove(cardType);
        if (v != null) {
            this.container.removeView(v);
        }
    }

    /**
     *
     *
     * 移动验人卡牌的位置
     *
     * status  MOVE_CARD 移动卡牌
     *         REDUCTION_CARD  还原卡牌
     */

    public void updateCheckCardPosition(String status) {
        // "MOVE_CARD" puts the check card 85dp above the bottom, between its normal 30dp and the
        // delay card's 115dp; "REDUCTION_CARD" restores the getCardPosition spot; any other status
        // changes nothing.
        try {
            ImageView cardView = (ImageView) this.cardViews.get("check");
            if (cardView != null) {
                if (TextUtils.equals(status, "MOVE_CARD")) {
                    cardView.setX(ScreenUtils.getShortSide() / 2 - GameCard.CARD_WIDTH / 2);
                    cardView.setY(ScreenUtils.getLongSide() - ScreenUtils.dpToPx(85) - GameCard.CARD_HEIGHT);
                } else if (TextUtils.equals(status, "REDUCTION_CARD")) {
                    PointF pointF = CardHelper.getCardPosition("check");
                    cardView.setX(pointF.x);
                    cardView.setY(pointF.y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each service method delegates to the same handler its RxHelper subscription uses.
     */
    @Override
    public void onShowCardIfHas(CardEvents.CardPositionEvent event) {
        showCardIfHas(event);
    }

    @Override
    public void onRemoveCard(CardEvents.CardRemoveEvent event) {
        removeCardsByEvent(event);
    }

    @Override
    public void onShowCard(CardEvents.CardShowEvent event) {
        showCardWhenReady(event);
    }
}
