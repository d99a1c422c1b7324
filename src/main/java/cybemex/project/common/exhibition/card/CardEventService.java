/*
 * Contract for handling card remove, show and show-if-owned events, alongside what
 * BoardCountDownCalculator requires; SERVICE_NAME is its lookup key.
 */
package cybemex.project.common.exhibition.card;

import cybemex.project.game.BoardCountDownCalculator;

public interface CardEventService extends BoardCountDownCalculator {

    String SERVICE_NAME = "WEREWOLF_CARD_SERVICE";

    void onRemoveCard(CardEvents.CardRemoveEvent event);

    void onShowCard(CardEvents.CardShowEvent event);

    void onShowCardIfHas(CardEvents.CardPositionEvent event);

}
