/*
 * Plays game sound cues from a started service on a background HandlerThread. Each start intent
 * carries a media type and a duration, read through IntentDataHelper. The work is posted to the
 * thread, where any current player is released, the type is mapped to a raw resource, and a new
 * MediaPlayer plays it. The types STOP_MEDIA and leave stop playback, and leave also quits the
 * thread, so a later start creates a new one. The player and media-type fields are touched only
 * inside posted tasks, while the thread and handler fields are set and cleared from
 * onStartCommand, onDestroy and a main-looper post.
 */
package cybemex.project.game.service;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sytarex.service.Service;

import com.R;
import com.garteria.Logger;

import cybemex.project.common.LanguageUtils;
import cybemex.project.common.utils.IntentDataHelper;

public class BackGroundMediaService extends Service {

    private final static String logTag = "BackGroundMediaService";

    private MediaPlayer mediaPlayer = null;

    private String mediaType = null;

    private HandlerThread handlerThread = null;

    private Handler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Release is posted rather than run here, so it happens on the worker thread after any
        // requests already queued. The quitHandlerThread call that follows still lets this task
        // run.
        if (handler != null) {
            handler.post(this::stopForegroundCompat);
        }
        quitHandlerThread();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored and creates no thread.
        if (intent != null) {
            // The thread is made lazily and reused across starts until quitHandlerThread clears
            // the fields.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("BackGroundMediaService");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
                Logger.debug("BackGroundMediaService", "onStartCommand: create HandlerThread");
            }
            // Read on the calling thread, whereas the media type is read inside the posted task.
            int mediaDurTime = IntentDataHelper.getMediaDurTime(intent);
            if (handler != null) {
                handler.post(() -> {
                    Logger.debug("BackGroundMediaService", "run: post Runnable");
                    mediaType = IntentDataHelper.getMediaType(intent);
                    // STOP_MEDIA and leave also reach the non-empty check below. playMediaByType
                    // finds no resource for them (id 0), so nothing plays.
                    if (TextUtils.equals(mediaType, "STOP_MEDIA")) {
                        Logger.debug("BackGroundMediaService", "run: stop media");
                        stopForegroundCompat();
                    }
                    if (TextUtils.equals(mediaType, "leave")) {
                        Logger.debug("BackGroundMediaService", "run: Leaving room");
                        stopForegroundCompat();
                        // Quitting is posted to the main looper, so the handlerThread and handler
                        // fields are cleared on the thread that creates them in onStartCommand.
                        new Handler(Looper.getMainLooper()).post(this::quitHandlerThread);
                    }
                    if (!TextUtils.isEmpty(mediaType)) {
                        Logger.debug("BackGroundMediaService", "run: play media");
                        playMediaByType(mediaType, mediaDurTime);
                    }
                });
            }
        }
        return START_STICKY;
    }

    /**
     * Releasing the current player first is what lets a new cue play, because playMediaResource
     * creates a player only when the field is null. A new cue therefore cuts off the old one.
     */
    private void playMediaByType(String mediaType, int mediaDurTime) {
        if (mediaPlayer != null) {
            stopForegroundCompat();
        }
        int resId = getMediaResourceId(mediaType);
        playMediaResource(resId, mediaDurTime);
    }

    // 0 when the media type is unknown
    private int getMediaResourceId(String mediaType) {
        // Some types resolve through LanguageUtils and others map to fixed raw resources. Matching
        // is exact and case-sensitive. A null type would throw here, which the caller's isEmpty
        // check prevents.
        return mediaType.equals("sunup") ? LanguageUtils.getSunupMedia()
                : mediaType.equals("sunup_sheriff") ? R.raw.media_sunup_with_sheriff
                : mediaType.equals("SUNSET_WITH_SEER") ? LanguageUtils.getSunsetWithSeerMedia()
                : mediaType.equals("SUNSET_WITHOUT_SEER") ? LanguageUtils.getSunsetWithoutSeerMedia()
                : mediaType.equals("SUNSET_NORMAL_PEOPLE") ? LanguageUtils.getSunsetNormalPeopleMedia()
                : mediaType.equals("GAMEOVER_PEOPLE_WIN") ? LanguageUtils.getGameOverPeopleWinMedia()
                : mediaType.equals("GAMEOVER_CUPID_WIN") ? LanguageUtils.getGameOverCupidWinMedia()
                : mediaType.equals("GAMEOVER_WOLF_WIN") ? LanguageUtils.getGameOverWolfWinMedia()
                : mediaType.equals("link") ? LanguageUtils.getLinkMedia()
                : mediaType.equals("start") ? LanguageUtils.getStartMedia()
                : mediaType.equals("vote") ? LanguageUtils.getVoteMedia()
                : mediaType.equals("assigned_role") ? LanguageUtils.getAssignedRoleMedia()
                : mediaType.equals("SUNSET_ONLY_SEER") ? LanguageUtils.getSunsetOnlySeerMedia()
                : mediaType.equals("SPEECH_DANGER_TIME") ? R.raw.media_speech_danger_time
                : mediaType.equals("media_receive_gold") ? R.raw.media_receive_gold
                : mediaType.equals("boom") ? LanguageUtils.getBoomMedia()
                : mediaType.equals("MEDIA_SEER_WOLF") ? LanguageUtils.getSeerWolfMedia()
                : mediaType.equals("MEDIA_SEER_WITCH_WOLF") ? LanguageUtils.getSeerWitchWolfMedia()
                : mediaType.equals("MEDIA_SEER_GUARD_WOLF") ? LanguageUtils.getSeerGuardWolfMedia()
                : mediaType.equals("MEDIA_SEER_GUARD_WITCH_WOLF") ? LanguageUtils.getSeerGuardWitchWolfMedia()
                : mediaType.equals("play_applause") ? R.raw.voice_game_applause : 0;
    }

    /**
     * Does nothing when there is no player; otherwise stops it, releases it and nulls the field so
     * the next cue builds a fresh one.
     */
    private void stopForegroundCompat() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Logger.debug("BackGroundMediaService", "release: MediaPlayer release");
        }
    }

    /**
     * Looper.quitSafely still runs messages already queued; requests posted afterwards are discarded.
     */
    private void quitHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
    }

    private void playMediaResource(int resourceId, int durTime) {
        // Id 0, returned for an unknown type, skips playback entirely.
        if (resourceId > 0) {
            try {
                Logger.debug("BackGroundMediaService", "playMedia: " + hashCode());
                if (resourceId != 0) {
                    try {
                        if (mediaPlayer == null) {
                            Logger.debug("BackGroundMediaService", "playMedia: mediaPlayer ==null create one");
                            // MediaPlayer.create returns an already prepared player, which is why
                            // start is called straight away below.
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer = mp;
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mediaPlayer.start();
                                }
                            });
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopForegroundCompat();
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only by starting it; binding returns null.
        return null;
    }
}
