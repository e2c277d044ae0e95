// Stand-in for the lrcview_master library: a small working replacement written from the app's calls.
// Parses LRC text: each line may carry several [mm:ss.xx] tags; other tags ([ti:..], [offset:..]) are skipped.
package com.lg.lrcview_master;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultLrcParser {

	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?");
	private static DefaultLrcParser instance;

	public static synchronized DefaultLrcParser getIstance() {
		if (instance == null) {
			instance = new DefaultLrcParser();
		}
		return instance;
	}

	/** Rows sorted by time; never null, and the list may be changed by the caller. */
	public List<LrcRow> getLrcRows(String text) {
		List<LrcRow> rows = new ArrayList<LrcRow>();
		if (text == null) {
			return rows;
		}
		for (String line : text.split("\r?\n|\r")) {
			List<Long> times = new ArrayList<Long>();
			String rest = line.trim();
			while (rest.startsWith("[")) {
				int end = rest.indexOf(']');
				if (end < 0) {
					break;
				}
				Matcher m = TIME.matcher(rest.substring(1, end).trim());
				if (m.matches()) {
					times.add(toMillis(m));
				}
				rest = rest.substring(end + 1).trim();
			}
			for (Long time : times) {
				rows.add(new LrcRow(time, rest));
			}
		}
		Collections.sort(rows);
		return rows;
	}

	private static long toMillis(Matcher m) {
		long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
		String fraction = m.group(3);
		if (fraction != null) {
			// ".5" is 500 ms, ".05" is 50 ms, ".005" is 5 ms
			ms += Long.parseLong((fraction + "00").substring(0, 3));
		}
		return ms;
	}
}
