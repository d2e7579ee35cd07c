/*
 * Keeps the ordered recording segments and holds their total length, in milliseconds, under a cap.
 * startRecord appends an open segment whose length grows with the wall clock, and stopRecord must
 * follow to close it. getDuration sums every segment, counting the open one up to now, and both
 * the refusal in startRecord and the trim in stopRecord rely on that sum.
 */
package com.belvilor.android.vertical_streetdance.snap.model;

import java.util.LinkedList;
import java.util.List;

/**
 * The segments of one snap recording. Each segment remembers where in the source video it started
 * (cutStartTime) and how long it ran (cutEndTime, a length); the total never passes the maximum.
 * Times are in milliseconds.
 */
public class MediaRecordObject {

	private int mMaxDuration;
	private LinkedList<MediaPart> mMediaParts = new LinkedList<MediaPart>();

	public MediaRecordObject(int maxDuration) {
		this.mMaxDuration = maxDuration;
	}

	/**
	 * Opens a new segment; null when the maximum is already reached.
	 */
	public MediaPart startRecord() {
		if (getDuration() >= mMaxDuration) {
			return null;
		}
		MediaPart part = new MediaPart();
		// index is the list position at creation; removePart does not renumber, so after a removal
		// an index can differ from the position.
		part.index = mMediaParts.size();
		part.startTime = System.currentTimeMillis();
		part.recording = true;
		mMediaParts.add(part);
		return part;
	}

	/**
	 * Closes the open segment, cut so that the total stays within the maximum.
	 */
	public void stopRecord() {
		MediaPart part = getCurrentPart();
		if (part != null && part.recording) {
			// Example: max 15000, closed parts 10000, open part started 6000 ms ago: the total is
			// 16000 and over is 1000. endTime becomes now minus 1000, leaving the part at 5000 and
			// the total at exactly 15000. The outer max stops endTime from falling before
			// startTime.
			int over = Math.max(0, getDuration() - mMaxDuration);
			part.endTime = Math.max(part.startTime, System.currentTimeMillis() - over);
			part.recording = false;
			// Filled with the trimmed length, so it agrees with getDuration from here on.
			part.cutEndTime = part.getDuration();
		}
	}

	public MediaPart getCurrentPart() {
		return mMediaParts.isEmpty() ? null : mMediaParts.getLast();
	}

	public MediaPart getPart(int index) {
		return mMediaParts.get(index);
	}

	public List<MediaPart> getMediaParts() {
		// Returns the live list, not a copy, so changes made by callers alter the recording.
		return mMediaParts;
	}

	public void removePart(MediaPart part, boolean deleteFile) {
		mMediaParts.remove(part);
	}

	/**
	 * Recorded length of all segments, the open one included.
	 */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mMediaParts) {
			duration += part.getDuration();
		}
		return duration;
	}

	public void delete() {
		mMediaParts.clear();
	}

	public static class MediaPart {
		public int index;
		/** Position in the source video where this segment starts. */
		public long cutStartTime;
		/** Length of the segment, set when it is closed. */
		public long cutEndTime;
		/** Marked for deletion (first tap of the two-tap delete). */
		public boolean remove;
		public boolean recording;
		public long startTime;
		public long endTime;

		public int getDuration() {
			// An open part is measured against the current time, so repeated calls return growing
			// values until stopRecord fixes endTime.
			return (int) ((recording ? System.currentTimeMillis() : endTime) - startTime);
		}
	}
}
