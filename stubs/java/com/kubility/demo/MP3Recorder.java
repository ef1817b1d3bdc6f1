// Stand-in for the kubility MP3 recorder (microphone and MP3 encoder): writes the microphone's raw 16-bit PCM to the file.
package com.kubility.demo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	private final String path;
	private final int sampleRate;
	/** Kept; no messages are sent to it. */
	private Handler handle;
	private volatile boolean recording;
	private Thread thread;

	public MP3Recorder(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handle) {
		this.handle = handle;
	}

	/** Creates the file at path, then records into it on a background thread until stop(). */
	public void start() {
		if (recording) {
			return;
		}
		final FileOutputStream out;
		try {
			out = new FileOutputStream(path);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioRecord record = null;
				try {
					int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
					record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, size);
					record.startRecording();
					byte[] buf = new byte[size];
					long begin = System.currentTimeMillis(), written = 0;
					while (recording) {
						// Like a microphone, gives no more than sampleRate frames (2 bytes each) a second.
						if (written * 1000 > (System.currentTimeMillis() - begin) * sampleRate * 2L) {
							Thread.sleep(10);
							continue;
						}
						int n = record.read(buf, 0, buf.length);
						if (n <= 0) {
							break;
						}
						out.write(buf, 0, n);
						written += n;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (record != null) {
						record.release();
					}
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, "MP3Recorder");
		thread.start();
	}

	/** Ends the recording and returns once the file is closed. */
	public void stop() {
		recording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}
}
