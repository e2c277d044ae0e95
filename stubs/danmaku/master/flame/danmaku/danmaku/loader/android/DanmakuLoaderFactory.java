// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
// The loader reads the whole stream it is given and keeps the bytes as its data source.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

	public static final String TAG_BILI = "bili";

	public static ILoader create(String tag) {
		// The tag is ignored, so every tag gets this byte loader; DanmakuFlameMaster picks a
		// loader by tag and gives null for a tag it does not know.
		return new StreamLoader();
	}

	private static class StreamLoader implements ILoader {

		private IDataSource<byte[]> dataSource;

		@Override
		public void load(InputStream in) throws IllegalDataException {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				final byte[] bytes = out.toByteArray();
				dataSource = new IDataSource<byte[]>() {
					@Override
					public byte[] data() {
						return bytes;
					}
				};
			} catch (IOException e) {
				throw new IllegalDataException(e);
			}
		}

		@Override
		public IDataSource<?> getDataSource() {
			return dataSource;
		}
	}
}
