// Stub server (stand-in for the app's backend): reads a multipart/form-data body into parameters and saved files.
package com.app.net.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

class Multipart {
	static void parse(byte[] body, String boundary, Req r, File dir) throws Exception {
		byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length) break;
			byte[] part = Arrays.copyOfRange(body, start, next - 2); // less the CRLF before the delimiter
			int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(part, headEnd + 4, part.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null) {
				dir.mkdirs();
				File f = new File(dir, Store.nextId() + "_" + new File(filename).getName());
				Files.write(f.toPath(), content);
				r.files.put(name, f);
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 2;
		return head.substring(s, head.indexOf('"', s));
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
