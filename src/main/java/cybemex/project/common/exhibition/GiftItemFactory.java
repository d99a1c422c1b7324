/*
 * Builds a GiftSender for a gift id and a user, either with a value and count or with a message;
 * attachSender stores it on a GiftItem through setSender. The value-and-count overload passes
 * count before value, matching the order of GiftSender's constructor parameters.
 */
package cybemex.project.common.exhibition;

import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

public class GiftItemFactory {

    public static void attachSender(String id, GiftItem model, int value, int count, UserData user) {
        model.setSender(createSender(id, value, count, user));
    }

    public static void attachSender(String id, GiftItem model, String message, UserData user) {
        model.setSender(createSender(id, message, user));
    }

    public static GiftSender createSender(String id, int value, int count, UserData user) {
        return new GiftSender(id, count, value, user);
    }

    public static GiftSender createSender(String id, String message, UserData user) {
        return new GiftSender(id, message, user);
    }
}
