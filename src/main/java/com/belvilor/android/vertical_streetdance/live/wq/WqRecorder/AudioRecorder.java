/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz on a background thread and pushes each
 * 2048-byte read to WqavSDK as a live audio buffer. The constructor only builds the AudioRecord.
 * startRecorder spawns a RecordTask whose loop runs while the volatile isRecording flag stays set.
 * release clears that flag, waits for the thread and frees the recorder. The static send counters
 * are shared by every instance and are reset each time a task starts.
 */
package com.belvilor.android.vertical_streetdance.live.wq.WqRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.libwqav.WqavSDK;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioRecorder {
	private final static int sampleRateInHz = 44100;
	private final static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private final static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private final static int audioSource = MediaRecorder.AudioSource.MIC;

	public static long audioBufSendCount = 0L;
	public static double audioBufSendPerSec = 0.0D;
	private AudioRecord mAudioRecord;
	private int mAudioBufSize = 0;
	private volatile boolean isRecording;
	private boolean audioSendSuccess;
	private int audioSampleRate = 44100;
	private volatile boolean mStarted;
	private Thread mRecordThread;

	private ByteBuffer liveABuf = ByteBuffer.allocateDirect(307200);

	public AudioRecorder() {
		initRecorder();
	}

	private void initRecorder() {
		// This is the platform minimum buffer size. An error code here is negative, which also
		// makes RecordTask return at once, since that is below 2048.
		mAudioBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

		try {
			mAudioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, mAudioBufSize);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	protected OnRoomActionListener onRoomActionListener;

	public void setOnRoomActionListener(OnRoomActionListener onRoomActionListener) {
		this.onRoomActionListener = onRoomActionListener;
	}

	private class RecordTask implements Runnable {
		private final int MAX_BYTES_PER_FRAME = 2048;

		@Override
		public void run() {
			// Returns without recording if startRecorder has not flagged a start, or if the
			// recorder's buffer is smaller than one 2048-byte frame.
			if (!mStarted || MAX_BYTES_PER_FRAME > mAudioBufSize) {
				return;
			}

			try {
				AudioRecorder.audioBufSendCount = 0L;
				// This is the expected frames per second: 44100 samples × 2 bytes / 2048 bytes ≈
				// 43.07.
				AudioRecorder.audioBufSendPerSec = (audioSampleRate * 2 / (double) MAX_BYTES_PER_FRAME);

				byte[] buffer = new byte[MAX_BYTES_PER_FRAME];
				mAudioRecord.startRecording();
				while (isRecording) {
					int readSize = mAudioRecord.read(buffer, 0, buffer.length);

					// Failed reads are skipped, so they are neither sent nor counted.
					if ((readSize == AudioRecord.ERROR_INVALID_OPERATION) || (readSize == AudioRecord.ERROR_BAD_VALUE)) {
						continue;
					}

					((Buffer) liveABuf).clear();
					liveABuf.put(buffer, 0, buffer.length);
					// readSize / 2 turns bytes into 16-bit samples, so a full 2048-byte read sends
					// 1024 samples. The running count goes along as the frame index.
					int sendResult = WqavSDK.wqavSendLiveBuffer(liveABuf, readSize / 2, 0,
							AudioRecorder.audioBufSendCount, 2, true);

					if (sendResult == 0) {
						// The listener fires only on a change from not-sent to sent, so a run of
						// successful sends gives one callback.
						if (!audioSendSuccess && onRoomActionListener != null) {
							onRoomActionListener.onEndpointsUpdateInfo(5, null);
						}
						audioSendSuccess = true;
					} else {
						audioSendSuccess = false;
					}

					// The frame index advances after every send except those returning 4 or -1.
					if ((sendResult != 4) && (sendResult != -1)) {
						AudioRecorder.audioBufSendCount += 1L;
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	public void startRecorder() {
		if (!isRecording) {
			isRecording = true;
			mStarted = true;
			mRecordThread = new Thread(new RecordTask());
			mRecordThread.start();
		}
	}

	public void release() {
		if (isRecording) {
			mStarted = false;
			// Clearing the flags first lets the loop end after its current read. The recorder is
			// released only after join returns, once the thread has finished with it.
			isRecording = false;
			if (mAudioRecord != null) {
				mAudioRecord.stop();
				if (mRecordThread != null) {
					try {
						mRecordThread.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				mAudioRecord.release();
			}
		}
	}
}
