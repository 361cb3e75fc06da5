/*
 * Records microphone audio as AMR narrow-band into one fixed file and returns it as Base64 text
 * for upload. Callers run scanOldFile to clear the previous recording, then start, later stop, and
 * only after stop call encodeBase64File, because the recorder finishes the file when it stops.
 */
package com.lanronor.safewomen.utils;

import android.media.MediaRecorder;
import android.util.Base64;

import com.lanronor.safewomen.base.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 求助录音：AMR格式，保存在应用目录下folder文件夹的voice.amr。
 */
public class AudioRecorderUtils {
    private File file;
    private MediaRecorder mediaRecorder;

    public AudioRecorderUtils(String folder) {
        // Needs BaseApplication's instance to be set already; creates the folder if it is missing.
        File dir = new File(BaseApplication.getInstance().getFilesDir(), folder);
        dir.mkdirs();
        file = new File(dir, "voice.amr");
    }

    // 删除上一次的录音
    public void scanOldFile() {
        if (file.exists()) {
            file.delete();
        }
    }

    public void start() throws IOException {
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then format, then encoder and output file,
        // then prepare and start; any other order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    public void stop() throws IOException {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录音太短时没有有效数据
                throw new IOException(e);
            } finally {
                // Runs even when stop fails, so the recorder is always released and a later stop
                // call does nothing.
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    // 录音文件转为base64
    public String encodeBase64File() throws IOException {
        // A missing file throws FileNotFoundException here, which is an IOException.
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        try {
            int off = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the
            // file-sized buffer is full or the stream ends.
            while (off < buffer.length) {
                int n = in.read(buffer, off, buffer.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        // NO_WRAP leaves out line breaks, so the text can sit inside a JSON string as it is.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
}
