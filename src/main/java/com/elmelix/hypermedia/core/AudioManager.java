/*
 * Manages audio as static, process-wide state. Clips started by caller id live in audioInfoMap,
 * and clips started from a plain path live in the audioInfos list. A separate MediaPlayer plays
 * background music, and one MediaRecorder records to files under the content dir. Each start,
 * pause, resume and stop is reported to CoreLib, and completion listeners unregister and release
 * players. playStatus and BACKGROUND_STATUS hold the last operation performed, not the live player
 * state, and failures go to MTopLayout.mOnErrorListener as code 2303.
 */
package com.elmelix.hypermedia.core;

import android.Manifest;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;

import com.elmelix.hypermedia.data.AudioInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AudioManager {
    /**
     * Id-keyed registry used by the id-based playAudio and by every per-id query and control
     * method; an entry stays until it is stopped, replaced or completes.
     */
    static Map<Integer, AudioInfo> audioInfoMap = new HashMap<>();
    /**
     * Entries from the path-only playAudio, keyed by the player's hash code; the all-clip pause,
     * resume and stop methods reach them, but the per-id methods do not.
     */
    static ArrayList<AudioInfo> audioInfos = new ArrayList<>();

    private static MediaPlayer mediaPlayer;
    private static MediaRecorder mediaRecorder;

    /**
     * Suffix that getRecordPath appends to the caller's recording name.
     */
    private static String RECORD_FILE = "record.3gp";
    private static boolean isRecording = false;

    private static final int STATE_STOP = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_RESUME = 3;

    /**
     * Shared by every clip in both registries, so it reflects whichever call ran last; isPlaying,
     * isPause and isStop read it.
     */
    private static int playStatus = STATE_STOP;

    private static final int STATE_BACKGROUND_STOP = 0;
    private static final int STATE_BACKGROUND_PLAYING = 1;
    private static final int STATE_BACKGROUND_PAUSE = 2;
    private static final int STATE_BACKGROUND_RESUME = 3;

    /**
     * Background music state, kept apart from clip state; the background pause and resume methods
     * use it to guard their transitions.
     */
    private static int BACKGROUND_STATUS = STATE_BACKGROUND_STOP;

    private static OnAudioListener mOnAudioListener;

    public interface OnAudioListener {
        void onAudioAdded(int id);
    }

    /**
     * Returning false makes MediaPlayer call the completion listener after an error, so the
     * id-based completion cleanup also runs on failure.
     */
    public static MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            return false;
        }
    };

    /**
     * Plays a file under the content dir once, with no looping and no caller id; list entries
     * flagged as playing are first stopped, released and dropped, so a new call replaces the
     * current clip.
     */
    public static void playAudio(String audioPath, float startTime) {
        try {
            MAudioMediaPlayer audioMediaPlayer = new MAudioMediaPlayer();
            // The hash code serves as the id, so CoreLib notifications and list matching use a
            // value the caller never sees.
            audioMediaPlayer.setId(audioMediaPlayer.hashCode());

            for (int i = 0; i < audioInfos.size(); i++) {
                if (audioInfos.get(i).isPlaying) {
                    audioInfos.get(i).player.stop();
                    audioInfos.get(i).player.release();
                    audioInfos.remove(audioInfos.get(i));
                }
            }

            File file = new File(MTopLayout.getContentDir() + "/" + audioPath);
            // A missing file releases the fresh player and returns with no error report and no
            // notification.
            if (!file.exists()) {
                audioMediaPlayer.release();
                return;
            }
            // Closing in finally keeps the stream from leaking whether or not setDataSource
            // throws.
            FileInputStream fileInputStream = new FileInputStream(MTopLayout.getContentDir() + "/" + audioPath);
            try {
                audioMediaPlayer.setDataSource(fileInputStream.getFD());
            } finally {
                fileInputStream.close();
            }
            audioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion CoreLib is told first; then the matching list entry is flagged
                    // stopped, released and removed.
                    if (mp instanceof MAudioMediaPlayer) {
                        MAudioMediaPlayer player = (MAudioMediaPlayer) mp;
                        CoreLib.notifyAudioStopped(player.getId());

                        if (audioInfos.size() > 0) {
                            for (int i = 0; i < audioInfos.size(); i++) {
                                if (audioInfos.get(i).id == player.getId()) {
                                    if (audioInfos.get(i) != null) {
                                        audioInfos.get(i).setPlaying(false);
                                        audioInfos.get(i).player.release();
                                        audioInfos.remove(audioInfos.get(i));
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // prepare blocks until the file is ready, so start can follow directly.
            audioMediaPlayer.prepare();
            playStatus = STATE_PLAYING;
            audioMediaPlayer.start();

            if (startTime != 0) {
                // startTime is in seconds and seekTo takes milliseconds, so 2.5 becomes 2500.
                audioMediaPlayer.seekTo((int) (startTime * 1000));
            }

            AudioInfo audioInfo = new AudioInfo();
            audioInfo.path = audioPath;
            audioInfo.setId(audioMediaPlayer.getId());
            audioInfo.player = audioMediaPlayer;
            audioInfo.setPlaying(true);
            // The clip is registered only after a successful start, so a failure above leaves
            // nothing in the list.
            audioInfos.add(audioInfo);

        } catch (IllegalArgumentException e) {
            // All three failure kinds report the same code 2303 when a listener is set.
            if (MTopLayout.mOnErrorListener != null) {
                MTopLayout.mOnErrorListener.onError(2303);
            }
            e.printStackTrace();
        } catch (IllegalStateException e) {
            if (MTopLayout.mOnErrorListener != null) {
                MTopLayout.mOnErrorListener.onError(2303);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (MTopLayout.mOnErrorListener != null) {
                MTopLayout.mOnErrorListener.onError(2303);
            }
            e.printStackTrace();
        }
    }

    /**
     * Plays audio for a caller id from a recording, a web URL or a file under the content dir. An
     * existing map entry for the id is removed first and released, and is stopped only if it is
     * playing.
     */
    public static void playAudio(final int id, String audioPath, boolean isRepeat, float startTime, boolean isRecode, String recodeName) {
        MAudioMediaPlayer audioMediaPlayer = new MAudioMediaPlayer();
        // The player id is the caller's id, which the completion listener and every notification
        // use.
        audioMediaPlayer.setId(id);

        AudioInfo cur = audioInfoMap.get(id);
        if (cur != null) {
            if (cur.getPlayer().isPlaying()) {
                cur.getPlayer().stop();
            }
            cur.getPlayer().release();
            audioInfoMap.remove(id);
        }

        AudioInfo audioInfo = new AudioInfo();
        audioInfo.setId(id);
        audioInfo.setPath(audioPath);
        audioInfo.setPlayer(audioMediaPlayer);
        audioInfo.setRepeat(isRepeat);

        audioMediaPlayer.setOnErrorListener(errorListener);
        audioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp instanceof MAudioMediaPlayer) {
                    MAudioMediaPlayer player = (MAudioMediaPlayer) mp;
                    CoreLib.notifyAudioStopped(player.getId());
                    // Looks the entry up by the captured id, which matches player.getId() because
                    // setId was given the same value.
                    AudioInfo audioInfo = audioInfoMap.get(id);
                    if (audioInfo != null) {
                        audioInfo.setPlaying(false);
                    }
                    player.release();
                    audioInfoMap.remove(new Integer(player.getId()));
                }
            }
        });
        // A recording wins over audioPath, so playRecorded can pass a null path; otherwise the
        // path is tested as a web URL and, failing that, treated as relative to the content dir.
        if (isRecode) {
            try {
                String recordPath = getRecordPath(recodeName);
                audioMediaPlayer.setDataSource(recordPath);
                audioMediaPlayer.prepare();

                // Volume comes from CoreLib per id and is applied after prepare and before start.
                float audioVolume = CoreLib.getAudioVolume(id);
                audioMediaPlayer.setVolume(audioVolume, audioVolume);
                playStatus = STATE_PLAYING;
                audioMediaPlayer.start();
                audioInfo.setPlaying(true);
                CoreLib.notifyAudioPlayed(id);
                // The recording branch neither loops nor seeks, and it does not call the
                // OnAudioListener.
                audioInfoMap.put(id, audioInfo);
            } catch (IOException e) {
                e.printStackTrace();
                audioMediaPlayer.release();
                CoreLib.notifyAudioStopped(id);
                if (MTopLayout.mOnErrorListener != null) {
                    MTopLayout.mOnErrorListener.onError(2303);
                }
            }
        } else if (Patterns.WEB_URL.matcher(audioPath).matches()) {
            // A URL is prepared off the main thread by the task below, which registers the entry
            // only when preparation succeeds.
            new ExtractAudioPreparingTaskIn(audioMediaPlayer, audioPath, audioInfo, isRepeat, id, startTime).execute();
        } else {
            File file = new File(MTopLayout.getContentDir() + "/" + audioPath);
            // A missing file returns silently, but any earlier entry for this id has already been
            // released and removed above.
            if (!file.exists()) {
                audioMediaPlayer.release();
                return;
            }
            try {
                audioMediaPlayer.setDataSource(file.getPath());
                // Looping must be set from isRepeat here because the completion listener only
                // fires when a non-looping clip ends.
                audioMediaPlayer.setLooping(isRepeat);
                audioMediaPlayer.prepare();
                float audioVolume = CoreLib.getAudioVolume(id);
                audioMediaPlayer.setVolume(audioVolume, audioVolume);
                audioMediaPlayer.start();
                playStatus = STATE_PLAYING;
                audioInfo.setPlaying(true);
                audioInfoMap.put(id, audioInfo);

                if (startTime != 0) {
                    audioMediaPlayer.seekTo((int) (startTime * 1000));
                }

                CoreLib.notifyAudioPlayed(id);
                // Only this local-file branch calls the OnAudioListener.
                if (mOnAudioListener != null) {
                    mOnAudioListener.onAudioAdded(id);
                }
            } catch (IOException e) {
                e.printStackTrace();
                audioMediaPlayer.release();
                if (MTopLayout.mOnErrorListener != null) {
                    MTopLayout.mOnErrorListener.onError(2303);
                }
            }
        }
    }

    /**
     * Prepares and starts a streamed clip on a worker thread while a spinner dialog shows on the
     * main thread, then finishes setup or tears down in onPostExecute.
     */
    public static class ExtractAudioPreparingTaskIn extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        MAudioMediaPlayer mp;
        String url;
        AudioInfo audioObject;
        boolean repeat;
        int id;
        float startTime;

        public ExtractAudioPreparingTaskIn(MAudioMediaPlayer mp, String url, AudioInfo audioObject, boolean isRepeat, int id, float startTime) {
            this.mp = mp;
            this.url = url;
            this.audioObject = audioObject;
            this.repeat = isRepeat;
            this.id = id;
            this.startTime = startTime;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                mp.reset();
                mp.setDataSource(audioObject.getPath());
                mp.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
                mp.prepare();
                mp.start();
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Fail";
            }
        }

        /**
         * Runs on the main thread before the worker; MTopLayout.mActivity must be a live Activity
         * for the dialog to show.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MTopLayout.mActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // == works because doInBackground returns one of two literals, and identical string
            // literals are the same interned object.
            if (result == "Success") {
                progressDialog.dismiss();
                // Looping, seek and volume are applied only after the worker has already started
                // playback.
                mp.setLooping(repeat);

                if (startTime != 0) {
                    mp.seekTo((int) (startTime * 1000));
                }

                float audioVolume = CoreLib.getAudioVolume(id);
                mp.setVolume(audioVolume, audioVolume);
                // Registration happens here rather than in playAudio, so isPlaying(id) returns
                // false while the clip is still preparing.
                audioInfoMap.put(id, audioObject);

                CoreLib.notifyAudioPlayed(id);
                if (audioObject != null) {
                    audioObject.setPlaying(true);
                }
            } else {
                // Cleanup and the error report run only while the dialog is still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    CoreLib.notifyAudioStopped(mp.getId());

                    if (audioObject != null) {
                        audioObject.setPlaying(false);
                    }
                    mp.release();
                    if (audioInfoMap.containsKey(id)) {
                        AudioManager.audioInfoMap.remove(id);
                    }
                    if (MTopLayout.mOnErrorListener != null) {
                        MTopLayout.mOnErrorListener.onError(2303);
                    }
                }
            }
        }
    }

    /**
     * Stops only a clip that is currently playing; a paused entry is skipped and stays in the map.
     * CoreLib is notified before the stop.
     */
    public static void stopAudio(int id) {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (audioInfo.id != id) {
                continue;
            }
            MediaPlayer player = audioInfoMap.get(id).getPlayer();
            if (!(player.isPlaying())) {
                continue;
            }

            CoreLib.notifyAudioStopped(id);

            try {
                player.stop();
                player.release();
                audioInfoMap.get(id).setPlaying(false);
                audioInfoMap.remove(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playStatus = STATE_STOP;
            // Leaving the loop right after the removal avoids continuing over a values view that
            // the removal just changed.
            break;
        }
    }

    public static void stopAllAudio() {
        // values is a live view of the map, so the map is cleared only after the loop finishes.
        Collection<AudioInfo> audioInfos = audioInfoMap.values();

        try {
            for (AudioInfo info : audioInfos) {
                MediaPlayer player = audioInfoMap.get(info.id).getPlayer();
                try {
                    player.stop();
                    player.release();
                    audioInfoMap.get(info.id).setPlaying(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playStatus = STATE_STOP;
            }
            audioInfoMap.clear();
            // Path-only clips are then stopped regardless of their flag; an exception here skips
            // the remaining entries and the list clear.
            for (AudioInfo audioInfo : AudioManager.audioInfos) {
                audioInfo.getPlayer().stop();
                audioInfo.getPlayer().release();
                playStatus = STATE_STOP;
                audioInfo.setPlaying(false);
            }
            AudioManager.audioInfos.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeAllAudio() {
        // List clips restart without checking their flag, while map clips below resume only when
        // flagged as not playing.
        for (AudioInfo audioInfo : audioInfos) {
            audioInfo.player.start();
            playStatus = STATE_RESUME;
            CoreLib.notifyAudioResumed(audioInfo.id);
            audioInfo.setPlaying(true);
        }

        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (!audioInfo.isPlaying) {
                playStatus = STATE_RESUME;
                audioInfo.getPlayer().start();
                CoreLib.notifyAudioResumed(audioInfo.id);
                audioInfo.setPlaying(true);
            }
        }
    }

    public static void pauseAllAudio() {
        // List clips are paused without clearing their flag or notifying CoreLib, unlike the map
        // clips below.
        for (AudioInfo audioInfo : audioInfos) {
            if (audioInfo.isPlaying) {
                audioInfo.getPlayer().pause();
                playStatus = STATE_PAUSE;
            }
        }
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (audioInfo.isPlaying) {
                audioInfo.player.pause();
                CoreLib.notifyAudioPaused(audioInfo.id);
                playStatus = STATE_PAUSE;
                audioInfo.setPlaying(false);
            }
        }
    }

    /**
     * The notification comes before the pause; an entry that is already paused is left alone.
     */
    public static void pauseAudio(int id) {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (id != audioInfo.id) {
                continue;
            }
            if (audioInfoMap.get(id).isPlaying) {
                CoreLib.notifyAudioPaused(id);
                audioInfoMap.get(id).getPlayer().pause();
                audioInfoMap.get(id).setPlaying(false);
                playStatus = STATE_PAUSE;

            }
        }
    }

    /**
     * Mirrors pauseAudio(int): only a paused entry restarts, and CoreLib hears of it before start.
     */
    public static void resumeAudio(int id) {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (id != audioInfo.id) {
                continue;
            }
            if (!audioInfoMap.get(id).isPlaying) {
                CoreLib.notifyAudioResumed(id);
                audioInfoMap.get(id).getPlayer().start();
                audioInfoMap.get(id).setPlaying(true);
                playStatus = STATE_RESUME;
            }
        }
    }

    /**
     * Quiet counterparts of resumeAllAudio and pauseAllAudio for map clips: they send no CoreLib
     * notifications and leave playStatus unchanged.
     */
    public static void resumeAudio() {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            MAudioMediaPlayer player = audioInfoMap.get(audioInfo.id).getPlayer();
            if (!audioInfoMap.get(audioInfo.id).isPlaying) {
                if (player != null) {
                    player.start();
                    audioInfoMap.get(audioInfo.id).setPlaying(true);
                }
            }
        }
    }

    public static void pauseAudio() {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            MAudioMediaPlayer player = audioInfoMap.get(audioInfo.id).getPlayer();
            if (audioInfoMap.get(audioInfo.id).isPlaying) {
                if (player != null) {
                    player.pause();
                    audioInfoMap.get(audioInfo.id).setPlaying(false);
                }
            }
        }
    }

    /**
     * These three read the last recorded operation across all clips, not the state of any one
     * player.
     */
    public static boolean isPause() {
        return playStatus == STATE_PAUSE;
    }

    public static boolean isStop() {
        return playStatus == STATE_STOP;
    }

    public static boolean isPlaying() {
        return playStatus == STATE_RESUME || playStatus == STATE_PLAYING;
    }

    /**
     * Returns the stored flag, or false when no entry matches the id.
     */
    public static boolean isPlaying(int id) {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (id == audioInfo.id) {
                MediaPlayer player = audioInfoMap.get(id).getPlayer();
                return audioInfoMap.get(id).isPlaying;
            }
        }

        return false;
    }

    /**
     * Position in milliseconds as reported by MediaPlayer; 0 when the id is absent.
     */
    public static int currentTime(int id) {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (id == audioInfo.id) {
                MediaPlayer player = audioInfoMap.get(id).getPlayer();
                return player.getCurrentPosition();
            }
        }

        return 0;
    }

    /**
     * Milliseconds are converted to seconds, so 83500 gives 83.5; an absent id or a throwing
     * getDuration gives 0.
     */
    public static float duration(int id) {
        for (AudioInfo audioInfo : audioInfoMap.values()) {
            if (id == audioInfo.id) {
                MAudioMediaPlayer player = audioInfoMap.get(id).getPlayer();
                try {
                    return player.getDuration() / 1000.0f;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Returns quietly without RECORD_AUDIO permission or while already recording. isRecording is
     * set before the recorder is built, and a failed prepare releases the recorder and clears it.
     */
    public static void startRecord(String recordName) {
        if(!MTopLayout.checkPermission(Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        if (isRecording) {
            return;
        }
        isRecording = true;

        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            String recordPath = getRecordPath(recordName);
            mediaRecorder.setOutputFile(recordPath);

            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException ex) {
            ex.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }
    }

    /**
     * stop can throw, for instance right after start; reset and release still run in finally, and
     * isRecording is cleared in every case, so curRecordVolume ignores the released recorder.
     */
    public static void endRecord() {
        if (isRecording) {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                }
            }
        }
        isRecording = false;
    }

    private static String getRecordPath(String recordName) {
        // Creates the record folder under the content dir on first use; for example, name "a"
        // gives contentDir/record/arecord.3gp.
        File file = new File(MTopLayout.getContentDir() + "/" + "record");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getPath().toString() + "/" + recordName + RECORD_FILE;
    }

    public static void playRecorded(int id, boolean isRepeat, String recordName) {
        // The null path is acceptable because playAudio checks isRecode before it uses the path.
        playAudio(id, null, isRepeat, 0, true, recordName);
    }

    public static void setVolume(int id, float volume) {
        // Applies the same value to both channels; only map entries are affected, and an unknown
        // id changes nothing.
        for (Integer i : audioInfoMap.keySet()) {
            if (id == i) {
                audioInfoMap.get(id).getPlayer().setVolume(volume, volume);
            }
        }
    }

    public static void setAllVolume(float volume) {
        // Path-only clips in audioInfos are not touched.
        for (Integer id : audioInfoMap.keySet()) {
            audioInfoMap.get(id).getPlayer().setVolume(volume, volume);
        }
    }

    public static float curRecordVolume() {
        float volume = 0;
        if (isRecording) {
            if (mediaRecorder != null) {
                // getMaxAmplitude gives the peak since the last call on a 16-bit scale, so
                // dividing by 32767 maps it to about 0..1 (16384 gives about 0.5); the result is 0
                // when not recording.
                volume = (float) mediaRecorder.getMaxAmplitude() / 32767.0f;
            }
        }
        return volume;
    }

    public static void startBackGroundMusic() {
        // Skips when the music is already playing or a video plays; a paused or resumed track does
        // not skip and is rebuilt from the start below.
        if (BACKGROUND_STATUS == STATE_BACKGROUND_PLAYING || VideoManager.isPlaying()) {
            return;
        }

        // The configured value is only tested for emptiness; the file played is always
        // BackGround.mp3 in the DBR File folder.
        if (TextUtils.isEmpty(CoreLib.getBKGround())) {
            return;
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            String path = MTopLayout.getContentDir() + "/DBR File/BackGround.mp3";
            File file = new File(path);
            if (!file.exists()) {
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();

            BACKGROUND_STATUS = STATE_BACKGROUND_PLAYING;
        } catch (IOException e) {
            // On IOException BACKGROUND_STATUS keeps its previous value.
            e.printStackTrace();
        }
    }

    public static void stopBackGroundMusic() {
        // Does nothing when no player exists.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            BACKGROUND_STATUS = STATE_BACKGROUND_STOP;
        }
    }

    public static void resumeBackGroundMusic() {
        // Only a paused track resumes, and not while a video plays.
        if (BACKGROUND_STATUS == STATE_BACKGROUND_PAUSE && !VideoManager.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                BACKGROUND_STATUS = STATE_BACKGROUND_RESUME;
            }
        }
    }

    public static void pauseBackGroundMusic() {
        if (BACKGROUND_STATUS == STATE_BACKGROUND_RESUME || BACKGROUND_STATUS == STATE_BACKGROUND_PLAYING) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                BACKGROUND_STATUS = STATE_BACKGROUND_PAUSE;
            }
        }
    }

    public static boolean isBackgroundPause() {
        return BACKGROUND_STATUS == STATE_BACKGROUND_PAUSE;
    }

    public static void setAudioLisener(OnAudioListener lisener) {
        // Holds one listener at a time: a new one replaces the old, and null removes it; it fires
        // only when a local file starts in the id-based playAudio.
        mOnAudioListener = lisener;
    }
}
