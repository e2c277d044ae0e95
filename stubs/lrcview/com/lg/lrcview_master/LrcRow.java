// Stand-in for the lrcview_master library: a small working replacement written from the app's calls.
// One timed line of lyrics.
package com.lg.lrcview_master;

public class LrcRow implements Comparable<LrcRow> {

	private final long time;
	private final String content;

	public LrcRow(long time, String content) {
		this.time = time;
		this.content = content;
	}

	/** Start of the line in milliseconds. */
	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int compareTo(LrcRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}
}
