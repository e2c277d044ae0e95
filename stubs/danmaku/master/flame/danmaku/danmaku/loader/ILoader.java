// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

	void load(InputStream in) throws IllegalDataException;

	IDataSource<?> getDataSource();
}
