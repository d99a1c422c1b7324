/*
 * Passes the card contents and the chosen platform to ShareTools.shareGameOverImage, which does
 * the sharing; the Builder only holds the values.
 */
package cybemex.project.common.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares the game-over card: the Builder holds what the card shows (GameShareView draws it).
 */
public class GameShareFactory {

    /**
     * Nothing is checked here, so the builder and media go to ShareTools exactly as given.
     */
    public static void shareGameOver(Activity activity, Builder builder, SHARE_MEDIA media) {
        ShareTools.shareGameOverImage(activity, builder, media);
    }

    /**
     * A plain mutable holder with no checks: unset strings stay null and win stays false. Each
     * setter returns the builder, so calls chain.
     */
    public static class Builder {
        private String imageUrl;
        private String userName;
        private String gameType;
        private String gameMessage;
        private boolean win;

        public Builder() {
        }

        public String getImageUrl() { return imageUrl; }
        public Builder setImageUrl(String imageUrl) { this.imageUrl = imageUrl; return this; }
        public String getUserName() { return userName; }
        public Builder setUserName(String userName) { this.userName = userName; return this; }
        public String getGameType() { return gameType; }
        public Builder setGameType(String gameType) { this.gameType = gameType; return this; }
        public String getGameMessage() { return gameMessage; }
        public Builder setGameMessage(String gameMessage) { this.gameMessage = gameMessage; return this; }
        public boolean isWin() { return win; }
        public Builder setWin(boolean win) { this.win = win; return this; }
    }
}
