/*
 * A hold-to-talk button that records mono AMR audio to a new file while pressed and shows a dialog
 * with the seconds left. Pressing starts the recorder and a 60 s countdown. Releasing sends the
 * file path and tick count to the listener, unless the hold was under a second or the finger slid
 * above the button; in that case, cancelRecord deletes the file. The countdown's end also stops
 * and sends. The touch handler, timer and recording methods share the recorder, path and counters.
 */
package com.lanrevik.sp.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.Const;
import com.lanrevik.sp.ui.chat.OnFinishedRecordListener;
import com.lanrevik.sp.ui.pub.AlertPeopleDialog;
import com.lanrevik.sp.ui.pub.AudioDialog;
import com.ruffian.library.RTextView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.logg.Logg;

public class VideoButton extends RTextView {

    /**
     * Incremented once per timer tick, zeroed in startRecording, and passed to the listener as the
     * duration.
     */
    private int nowTime = 0;//录音时长
    private int reTime;//倒数时长
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long time;
    private OnFinishedRecordListener recordListener;
    private AudioDialog audioDialog;
    //滑动上滑取消发送的Y
    private float y;
    /**
     * Touch y is relative to this view's top, so a finger more than 20 px above the button is in
     * the cancel zone.
     */
    private int flagPx = -20;
    private final long MIN_TIME = 1000L;
    private final long MAX_TIME = 60 * 1000;
    /**
     * Ticks once per second for up to 60 s. With millisUntilFinished = 45000, reTime shows 45
     * seconds left, and nowTime counts the elapsed ticks.
     */
    private CountDownTimer startTimer = new CountDownTimer(MAX_TIME, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            nowTime++;
            Logg.e("录音中..." + nowTime);
            reTime = (int) (millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            Logg.e("时间到结束录音：" + nowTime);
            // At the 60 s limit, the recording is sent as if the finger had been lifted.
            stopRecording(false);
        }
    };

    public VideoButton(Context context) {
        super(context);
        init(context);
    }

    public VideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        audioDialog = new AudioDialog(context, R.style.popuDialog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Saved on every event so ACTION_UP decides between send and cancel from where the finger
        // was released.
        y = event.getY();
        if(audioDialog != null && y<flagPx){
            audioDialog.stopAnim();
            audioDialog.setTitle("取消发送");
        }else if(audioDialog != null && y>flagPx){
            audioDialog.startAnim();
            audioDialog.setTitle("向上滑动 取消发送 "+reTime);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                time = System.currentTimeMillis();
                setText("松  开  发  送");
                audioDialog.show();
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                setText("按  住  说  话");
                startTimer.cancel();
                // Released after 600 ms, the recording is cancelled and a notice shown. The send
                // branch below still runs, but mRecorder is null by then, so the listener gets
                // nothing.
                if (System.currentTimeMillis() - time < MIN_TIME) {
                    cancelRecord();
                    new AlertPeopleDialog(getContext(),R.style.popuDialog,"说话时间太短").show();
                }
                // Sent only when released at or below the cancel line within 60 s; above the line,
                // the recording is discarded.
                if (y>=flagPx && (System.currentTimeMillis()-time)<=MAX_TIME) {
                    stopRecording(false);
                }else if(y<flagPx){
                    cancelRecord();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRecord();
                break;
        }
        return true;
    }

    /**
     * Stopping with isCancel true skips the listener before the file is deleted. If no recording
     * ever started, mFilePath is null, the File constructor throws, and the catch absorbs it.
     */
    public void cancelRecord(){
        stopRecording(true);
        audioDialog.dismiss();
        try {
            File file = new File(mFilePath);
            if(file.exists()){
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logg.e("取消发送");
    }

    public synchronized void startRecording() {
        // A random UUID name gives each press its own file.
        mFilePath = Const.getAudioDir() + UUID.randomUUID().toString() + ".amr";
        mRecorder = new MediaRecorder();
        //这句顺序不能乱
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        try {
            mRecorder.prepare();
            mRecorder.start();
            startTimer.start();
            nowTime = 0;
            Logg.e("开始录音：" + nowTime);
        } catch (IOException e) {
            Logg.e("开始录音异常-------");
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }

    }

    public void stopRecording(boolean isCancel) {
        audioDialog.dismiss();
        try {
            if (mRecorder != null) {
                // stop() throws when no audio was captured. The recorder is released all the same,
                // the catch keeps touch handling going, and the listener is not notified then.
                try {
                    mRecorder.stop();
                } finally {
                    mRecorder.release();
                    startTimer.cancel();
                    mRecorder = null;
                }
                if (!isCancel) {//正常发送
                    if (recordListener != null) {
                        Logg.e("录音结束" + nowTime);
                        recordListener.onFinishedRecord(mFilePath, nowTime);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRecordListener(OnFinishedRecordListener recordListener) {
        this.recordListener = recordListener;
    }


}
