/*
 * Passes each listener callback to every registered MiniGameListener in registration order, so
 * MiniGameContext talks to a single object. Each method wraps its whole loop in one try: an
 * exception from a listener is printed and ends that loop, so later listeners miss that call. A
 * listener that adds or removes a listener during a callback can make the list iterator throw
 * ConcurrentModificationException, which ends the loop the same way. Every method returns false
 * whatever the listeners return, and destroy empties the list.
 */
package cybemex.project.minigame;

import com.common.lifecycle.Destroyable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.minigame.model.MiniGameNotify;
import cybemex.project.minigame.model.MiniGameReplay;

/**
 * 游戏监听者代理
 */

public class MiniGameProcessManager extends MiniGameListener implements Destroyable {

    /**
     * The list allows duplicates: a listener added twice gets each callback twice, and remove
     * drops only the first copy.
     */
    private List<MiniGameListener> mMiniGameProcesses = new ArrayList<>();

    public void add(MiniGameListener miniGameProcess) {
        mMiniGameProcesses.add(miniGameProcess);
    }

    public void remove(MiniGameListener miniGameProcess) {
        mMiniGameProcesses.remove(miniGameProcess);
    }

    /**
     * Reached from two paths in MiniGameContext: a full room on entry, and the join_server that
     * brings the second player.
     */
    @Override
    public boolean onMiniGameMatched() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameMatched();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onMiniGameLoading() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameLoading();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * url and progress go to each listener unchanged; the manager keeps no progress of its own.
     */
    @Override
    public boolean onLoadUrlProgress(String url, int progress) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onLoadUrlProgress(url, progress);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * By the time this runs, the context phase is already LOADING_RESOURCE_SUCCESS.
     */
    @Override
    public boolean onLoadUrlFinish() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onLoadUrlFinish();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onLoadUrlError(String error) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onLoadUrlError(error);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Listeners get the raw enter-room result before the context picks MATCHED, MATCHING or
     * LOADING.
     */
    @Override
    public boolean onMiniGameEnterRoom(EnterRoomResult enterRoomResult) {

        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameEnterRoom(enterRoomResult);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * For start_game_server the context phase is already GAMING here, and no onServerMessage comes
     * before it.
     */
    @Override
    public boolean onMiniGameStart(String event, String payLoad) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameStart(event, payLoad);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onMiniGameStartReady() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameStartReady();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onMiniGameForceIntoGame() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameForceIntoGame();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onMiniGameOver(String event, String payLoad) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameOver(event, payLoad);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onMiniGameOverReady(String message) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameOverReady(message);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * For leave_server, listeners have already had onServerMessage with the same event.
     */
    @Override
    public boolean onMiniGameUserLeave() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameUserLeave();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onMiniGameUserReturn() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameUserReturn();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Phase and engine are untouched; listeners only receive the reason.
     */
    @Override
    public boolean onForceDestroy(String reason) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onForceDestroy(reason);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onServerMessage(String type, String payload) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onServerMessage(type, payload);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Sent only when the kicked seat equals the context's own position.
     */
    @Override
    public boolean onMiniGameKickOut() {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameKickOut();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * The payload arrives already parsed into MiniGameReplay.
     */
    @Override
    public boolean onMiniGameReplay(MiniGameReplay payload) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameReplay(payload);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * serverType is already set to notify_server or friend_require_server before this call.
     */
    @Override
    public boolean onMiniGameNotify(MiniGameNotify notify) {
        try {
            for (MiniGameListener miniGameProcess : mMiniGameProcesses) {
                miniGameProcess.onMiniGameNotify(notify);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Clears the registrations only; the listeners themselves are not destroyed, and
     * MiniGameContext drops its reference right after.
     */
    @Override
    public void destroy() {
        mMiniGameProcesses.clear();
    }
}
