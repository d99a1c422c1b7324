/*
 * Plain payload classes for card events passed through RxHelper. CardPositionEvent, CardShowEvent
 * and CardRemoveEvent drive CardOverlayManager, which adds or removes card icon views.
 * GameCardEvent, ChatCardEvent, MainPageCardEvent and OutsiderCardEvent are built by
 * GameCard.setSender, one per sender source, each pairing the card with its GiftSender.
 * CheckCardEvent is emitted when the check card is clicked. The events are mutable holders with no
 * validation, so null fields pass straight through to the handlers.
 */
package cybemex.project.common.exhibition.card;

import android.graphics.PointF;

import cybemex.project.common.exhibition.GiftSender;

public class CardEvents {


    public static class CardTypeEvent {
        private String cardType;

        public CardTypeEvent(String cardType) {
            this.cardType = cardType;
        }

        public String getCardType() {
            return cardType;
        }
    }

    /**
     * The overlay reads only the y coordinate of the point, as the vertical anchor the icon is
     * placed above; x comes from the screen width instead.
     */
    public static class CardPositionEvent {
        private PointF point;
        /**
         * Card type key, for example "check" or "append_time", used to find the owned card and as
         * the key of the shown view.
         */
        private String cardType;

        public CardPositionEvent(String cardType, PointF point) {
            this.cardType = cardType;
            this.point = point;
        }

        public PointF getPosition() {
            return point;
        }

        public String getCardType() {
            return cardType;
        }

    }

    /**
     * Wraps a position event for a show that first refetches the card list.
     */
    public static class CardShowEvent {
        private CardPositionEvent event;
        /**
         * CardOverlayManager shows the card only when this is false; a true value makes the
         * refetch happen without a show.
         */
        private boolean show;

        public CardShowEvent(CardPositionEvent event, boolean show) {
            this.event = event;
            this.show = show;
        }

        public CardPositionEvent getEvent() {
            return event;
        }

        public void setEvent(CardPositionEvent event) {
            this.event = event;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }

    public static class CardNameEvent {
        private String cardName;

        public CardNameEvent(String cardName) {
            this.cardName = cardName;
        }

        public String getCardName() {
            return cardName;
        }
    }

    /**
     * A card type of "ALL_CARD" makes the overlay remove every card view instead of one.
     */
    public static class CardRemoveEvent {
        private String cardType;

        public CardRemoveEvent(String cardType) {
            this.cardType = cardType;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }
    }

    /**
     * Carries no data; the type alone is the signal.
     */
    public static class CardRefreshEvent {

    }

    /**
     * Carries no data; CardHelper posts one when the check card icon is clicked.
     */
    public static class CheckCardEvent {

    }

    public static class GameCardEvent {
        private GameCard mGameCardItem;
        private GiftSender card;

        public GameCardEvent(GameCard gameCard, GiftSender card) {
            this.mGameCardItem = gameCard;
            this.card = card;
        }

        public GameCard getGameCard() {
            return mGameCardItem;
        }

        public GiftSender getCard() {
            return card;
        }
    }

    /**
     * Card chosen from the chat source, built by GameCard.setSender when the sender's gift id is
     * "FROM_CHAT".
     */
    public static class ChatCardEvent {
        private GameCard gameCard;
        private GiftSender card;

        public ChatCardEvent(GameCard gameCard, GiftSender giftSender) {
            this.gameCard = gameCard;
            this.card = giftSender;
        }

        public GameCard getGameCard() {
            return gameCard;
        }

        /**
         * Despite the name this replaces the game card, not the sender; the overload taking a
         * GiftSender replaces the sender, and Java picks between them by argument type.
         */
        public void setCard(GameCard gameCard) {
            this.gameCard = gameCard;
        }

        public GiftSender getCard() {
            return card;
        }

        public void setCard(GiftSender card) {
            this.card = card;
        }
    }

    /**
     * Same shape as ChatCardEvent, built for the "FROM_MAIN_PAGE" sender source.
     */
    public static class MainPageCardEvent {
        private GameCard gameCard;
        private GiftSender card;

        public MainPageCardEvent(GameCard gameCard, GiftSender giftSender) {
            this.gameCard = gameCard;
            this.card = giftSender;
        }

        public GameCard getGameCard() {
            return gameCard;
        }

        public void setCard(GameCard gameCard) {
            this.gameCard = gameCard;
        }

        public GiftSender getCard() {
            return card;
        }

        public void setCard(GiftSender card) {
            this.card = card;
        }
    }

    /**
     * Same shape as ChatCardEvent, built for the "FROM_OUT_SIDER" sender source.
     */
    public static class OutsiderCardEvent {
        private GameCard gameCard;
        private GiftSender card;

        public OutsiderCardEvent(GameCard gameCard, GiftSender giftSender) {
            this.gameCard = gameCard;
            this.card = giftSender;
        }

        public GameCard getGameCard() {
            return gameCard;
        }

        public void setCard(GameCard gameCard) {
            this.gameCard = gameCard;
        }

        public GiftSender getCard() {
            return card;
        }

        public void setCard(GiftSender card) {
            this.card = card;
        }
    }

    public static class CardLabelEvent {
        private String text;

        public CardLabelEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

    }
}
