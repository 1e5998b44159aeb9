/*
 * Speaks a string of digits one digit at a time using ten preloaded sound clips. Before the
 * background work starts, onPreExecute loads the clips into a static SoundPool shared by all
 * Player instances, only the first time. doInBackground then walks each digit-only argument and
 * publishes each digit, and onProgressUpdate plays the matching clip on the main thread. Calls
 * must go through execute so that this order holds.
 */
package com.hk.alsalia.comm;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;

import com.hk.alsalia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Player extends AsyncTask<String, Integer, Boolean> {
    private static SoundPool soundPool;
    private static SparseIntArray soundMap;
    private Context mContext;
    public Player(Context context) {
        this.mContext = context;
    }
    @Override
    protected Boolean doInBackground(String... text) {
        // Matches one or more ASCII digits and nothing else, so "305" passes while "30a" or an
        // empty string does not.
        Pattern pattern = Pattern.compile("^\\d*[0-9]\\d*$");
        try
        {
            // With no arguments, text[0] throws before the loop; the catch absorbs it and nothing
            // is played.
            Log.e("voice2:", text[0]);
            for (int i = 0; i < text.length; i++) {
                // Each argument is tested on its own and spoken only when it is all digits.
                Matcher match = pattern.matcher(text[i]);
                if (match.matches() == true) {
                    for (int j = 0; j < text[i].length(); j++) {
                        switch (text[i].charAt(j)) {
                            case '0':
                                publishProgress(0);
                                // The 300 ms sleep after each digit spaces the clips; for "305",
                                // digits 3, 0 and 5 are published about 300 ms apart, taking
                                // roughly 900 ms in all.
                                Thread.sleep(300);
                                break;
                            case '1':
                                publishProgress(1);
                                Thread.sleep(300);
                                break;
                            case '2':
                                publishProgress(2);
                                Log.e("2:", "222");
                                Thread.sleep(300);
                                break;
                            case '3':
                                publishProgress(3);
                                Thread.sleep(300);
                                break;
                            case '4':
                                // Digit 4 is played through onProgressUpdate.
                                publishProgress(4);
                                Thread.sleep(300);
                                break;
                            case '5':
                                publishProgress(5);
                                Thread.sleep(300);
                                break;
                            case '6':
                                publishProgress(6);
                                Thread.sleep(300);
                                break;
                            case '7':
                                publishProgress(7);
                                Thread.sleep(300);
                                break;
                            case '8':
                                publishProgress(8);
                                Thread.sleep(300);
                                break;
                            case '9':
                                publishProgress(9);
                                Thread.sleep(300);
                                break;
                        }
                    }
                }
            }
        }catch (Exception e){}
        // This is the only return, so onPostExecute receives null whatever happened.
        return null;
    }
    @Override
    protected void onPreExecute() {
        readySound();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used, because publishProgress is called with a single digit.
        playSound(values[0]);
        super.onProgressUpdate(values);
    }
    private void readySound() {
        // Runs only while the static pool or map is unset, so later Player objects reuse the clips
        // loaded by the first.
        if (soundPool == null || soundMap == null) {
            // 把当前音量调到媒体的最大音量
            AudioManager am = (AudioManager) mContext
                    .getSystemService(mContext.AUDIO_SERVICE);
            // Raises the media stream to its maximum volume whenever the pool is built; flag 0
            // shows no volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // 1.初始化声音池，第一个参数表示最多处理10个声音的并发播放
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            // soundMap用来存放音频文件
            soundMap = new SparseIntArray();
            // 2.把资源中的声音文件找到，并装入声音池
            soundMap.put(0, soundPool.load(mContext, R.raw.m0, 1));
            // Each key from 0 to 9 maps to the sound ID that SoundPool.load returns for that
            // digit's clip, and playSound looks it up here.
            soundMap.put(1, soundPool.load(mContext, R.raw.m1, 1));
            soundMap.put(2, soundPool.load(mContext, R.raw.m2, 1));
            soundMap.put(3, soundPool.load(mContext, R.raw.m3, 1));
            soundMap.put(4, soundPool.load(mContext, R.raw.m4, 1));
            soundMap.put(5, soundPool.load(mContext, R.raw.m5, 1));
            soundMap.put(6, soundPool.load(mContext, R.raw.m6, 1));
            soundMap.put(7, soundPool.load(mContext, R.raw.m7, 1));
            soundMap.put(8, soundPool.load(mContext, R.raw.m8, 1));
            soundMap.put(9, soundPool.load(mContext, R.raw.m9, 1));
        }

    }
    private static void playSound(int sound) {
        float leftVolumn = 1;
        float rightVolumn = 1;
        // Plays at full left and right volume, priority 1, no loop and normal rate; it depends on
        // readySound having run first.
        soundPool.play(soundMap.get(sound), leftVolumn, rightVolumn, 1, 0, 1);
    }

}
