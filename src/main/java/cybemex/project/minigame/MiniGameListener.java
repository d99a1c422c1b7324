/*
 * Base class for receiving mini-game lifecycle callbacks: page loading, room entry and matching,
 * start, server messages, game over, user leave and return, notifications, forced destruction and
 * replay. Every method has a default body that ignores its arguments and returns true, so a
 * subclass overrides only the events it handles.
 */
package cybemex.project.minigame;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.minigame.model.MiniGameNotify;
import cybemex.project.minigame.model.MiniGameReplay;

/**
 * Declared abstract although no method is abstract, so it can only be used through a subclass;
 * even an empty anonymous subclass will do.
 */
public abstract class MiniGameListener {
    public boolean onLoadUrlFinish() {
        return true;
    }

    public boolean onLoadUrlError(String message) {
        return true;
    }

    public boolean onLoadUrlProgress(String url, int count) {
        return true;
    }

    public boolean onMiniGameLoading() {
        return true;
    }

    public boolean onMiniGameKickOut() {
        return true;
    }

    public boolean onMiniGameEnterRoom(EnterRoomResult data) {
        return true;
    }

    public boolean onMiniGameMatched() {
        return true;
    }

    public boolean onMiniGameStart(String url, String paramStr) {
        return true;
    }

    public boolean onMiniGameStartReady() {
        return true;
    }

    public boolean onMiniGameForceIntoGame() {
        return true;
    }

    /**
     * The second parameter keeps the name haha; this default ignores both strings.
     */
    public boolean onServerMessage(String paramsString, String haha) {
        return true;
    }

    public boolean onMiniGameOver(String str, String haha) {
        return true;
    }

    public boolean onMiniGameOverReady(String str) {
        return true;
    }

    public boolean onMiniGameUserLeave() {
        return true;
    }


    public boolean onMiniGameUserReturn() {
        return true;
    }

    public boolean onMiniGameNotify(MiniGameNotify notify) {
        return true;

    }

    public boolean onForceDestroy(String reason) {
        return true;
    }

    public boolean onMiniGameReplay(MiniGameReplay replay) {
        return true;
    }
}
