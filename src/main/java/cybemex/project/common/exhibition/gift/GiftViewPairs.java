/*
 * Groups four holder types, each pairing a GiftItem with a GiftSender. The four types have the
 * same layout and differ only in name. Both references are set in the constructor and never
 * reassigned afterwards.
 */
package cybemex.project.common.exhibition.gift;

import cybemex.project.common.exhibition.GiftSender;

public class GiftViewPairs {


    /**
     * first holds the gift item and second the sender; the getters return the stored references as
     * given, null included.
     */
    public static class ViewPairFirst {
        private GiftItem first;
        private GiftSender second;

        public ViewPairFirst(GiftItem first, GiftSender second) {
            this.first = first;
            this.second = second;
        }

        public GiftItem getFirst() {
            return first;
        }

        public GiftSender getSecond() {
            return second;
        }
    }

    public static class ViewPairSecond {
        private GiftItem first;
        private GiftSender second;

        public ViewPairSecond(GiftItem first, GiftSender second) {
            this.first = first;
            this.second = second;
        }

        public GiftItem getFirst() {
            return first;
        }

        public GiftSender getSecond() {
            return second;
        }
    }


    public static class ViewPairThird {
        private GiftItem first;
        private GiftSender second;

        public ViewPairThird(GiftItem first, GiftSender second) {
            this.first = first;
            this.second = second;
        }

        public GiftItem getFirst() {
            return first;
        }

        public GiftSender getSecond() {
            return second;
        }
    }

    public static class ViewPairFourth {
        private GiftItem first;
        private GiftSender second;

        public ViewPairFourth(GiftItem first, GiftSender second) {
            this.first = first;
            this.second = second;
        }

        public GiftItem getFirst() {
            return first;
        }

        public GiftSender getSecond() {
            return second;
        }
    }
}
