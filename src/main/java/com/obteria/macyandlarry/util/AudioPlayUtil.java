/*
 * Wraps one MediaPlayer at a time for playing a local path or a url. playMusic toggles: the same
 * url while playing stops it, and anything else stops the current player and prepares a new one in
 * the background. Playback starts, after an optional seek, once that player is prepared. Each
 * listener first checks that its player is still the current one, so callbacks from a replaced
 * player are ignored. Pause, resume, seek and position queries act only once prepared.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import com.obteria.macyandlarry.util.cache.BaseStatusListener;

/**
 * 播放语音/音频(本地路径或网络地址). 设置了 configResource 时, 播放中的按钮显示动画, 停止后恢复
 */
public class AudioPlayUtil {

    /**
     * The current player, or null when stopped; listeners compare against it to drop late
     * callbacks.
     */
    private MediaPlayer player;
    /**
     * Kept after stop, so getPlayUrl still reports the last url until reset.
     */
    private String playUrl;
    /**
     * Set only in onPrepared. Calls that need a ready player check it, since MediaPlayer rejects
     * most calls before preparation.
     */
    private boolean prepared;
    private ImageButton playButton;
    /**
     * animRes 0 turns off all button changes in showPlaying.
     */
    private int stopRes, animRes;
    private BaseStatusListener statusListener;

    public AudioPlayUtil(Context context) {
    }

    /** @param stopRes 未播放时的按钮图片; animRes 播放中的动画 */
    public void configResource(int stopRes, int animRes) {
        this.stopRes = stopRes;
        this.animRes = animRes;
    }

    /** 播放完成时 onSuccess, 出错时 onError(播放器错误码) */
    public void setStatusListener(BaseStatusListener listener) {
        this.statusListener = listener;
    }

    /** 正在播放同一地址时停止, 否则停止当前的并从头播放 url */
    public void playMusic(String url, ImageButton button) {
        playMusic(url, button, 0);
    }

    /** 同上, 从 startMillis 处开始 */
    public void playMusic(String url, ImageButton button, final int startMillis) {
        // Toggles only while actually playing; a paused or still-preparing player with the same
        // url is restarted from the beginning instead.
        if (isPlaying() && url != null && url.equals(playUrl)) {
            stopMusic();
            return;
        }
        stopMusic();
        playUrl = url;
        playButton = button;
        player = new MediaPlayer();
        final MediaPlayer mp = player;
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    // If playMusic or stopMusic ran before preparation finished, player no longer
                    // equals p and this callback does nothing; that player was already released.
                    if (p != player) {
                        return;
                    }
                    prepared = true;
                    // A startMillis of 0 or less starts from the beginning.
                    if (startMillis > 0) {
                        p.seekTo(startMillis);
                    }
                    p.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    // Stops before notifying, so the listener can start new playback without it
                    // being torn down afterwards.
                    stopMusic();
                    if (statusListener != null) {
                        statusListener.onSuccess();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == player) {
                        stopMusic();
                        if (statusListener != null) {
                            statusListener.onError(what);
                        }
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mp.prepareAsync();
            // The button animates from the moment preparation starts, not when sound begins.
            showPlaying(true);
        } catch (Exception e) {
            // Failures raised here, such as from setDataSource, are reported as
            // MEDIA_ERROR_UNKNOWN.
            LogUtil.e("playMusic " + url + ": " + e.getMessage());
            stopMusic();
            if (statusListener != null) {
                statusListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    private void showPlaying(boolean playing) {
        // With no button or no configured animation, the button is left untouched.
        if (playButton == null || animRes == 0) {
            return;
        }
        if (playing) {
            playButton.setImageResource(animRes);
            Drawable drawable = playButton.getDrawable();
            // Only an animation-list drawable is started; any other drawable is simply shown.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            playButton.setImageResource(stopRes);
        }
    }

    /** 停止并释放播放器, 按钮恢复 */
    public void stopMusic() {
        if (player != null) {
            MediaPlayer mp = player;
            // The field is cleared before stop and release, so any later callback from this player
            // fails its player check.
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // 还未准备好时不能 stop
            }
            mp.release();
        }
        prepared = false;
        showPlaying(false);
        // The button is forgotten so a later showPlaying cannot change the button of an earlier
        // call.
        playButton = null;
    }

    public void pauseMusic() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void resumeMusic() {
        // Resumes after pauseMusic. Before preparation it does nothing, and onPrepared starts
        // playback anyway.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    /** 停止并忘记上次的地址 */
    public void reset() {
        stopMusic();
        // Clears the url that getPlayUrl reports.
        playUrl = null;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isPrepared() {
        return player != null && prepared;
    }

    /** 当前位置(毫秒) */
    public int getCurrentTime() {
        // Returns 0 before preparation or after stop, rather than querying a player that is not
        // ready.
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    /** 总时长(毫秒) */
    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public void seekTo(int millis) {
        if (isPrepared()) {
            player.seekTo(millis);
        }
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
