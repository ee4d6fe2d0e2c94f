/*
 * Plays one audio URL at a time, with a fresh MediaPlayer for each call. startPlay first stops any
 * current playback, then prepares asynchronously and starts the clip in onPrepared. Completion and
 * errors both go to stop, which releases the player and posts PLAY_STOP with the key of the clip
 * that ended.
 */
package com.lanrevik.sp.module.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.ui.pub.entity.PlayEntity;

import org.greenrobot.eventbus.EventBus;

import me.logg.Logg;

/**
 * 播放网络音频，同一时间只播一个；播完、失败或被下一个替换时发出 PlayEntity(PLAY_STOP, key)
 */
public class MediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static MediaManager instance;
    private MediaPlayer player;
    /**
     * Key of the clip in progress; stop posts it, so it is replaced only after the previous clip's
     * stop has posted its own key.
     */
    private String key;

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public void startPlay(Context context, String url, String key) {
        // The stop event posted here carries the old key, because key is overwritten on the next
        // line.
        stop();
        this.key = key;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (Exception e) {
            Logg.e("播放失败：" + url + " " + e);
            // A bad URL ends here: the new key is posted as stopped, so listeners reset that item
            // too.
            stop();
        }
    }

    private void stop() {
        // stop posts only when a player exists, so repeated calls post a single event.
        if (player != null) {
            player.release();
            player = null;
            EventBus.getDefault().post(new PlayEntity(Signal.PLAY_STOP, key));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }
}
