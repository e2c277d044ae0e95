// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
// Holds the data source and parses it once into a list of comments; the view gives it a displayer.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

	/** What the comments are shown on. */
	public interface Displayer {
		float getDensity();
	}

	protected IDataSource<?> mDataSource;
	private Displayer displayer;
	private Danmakus danmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public void setDisplayer(Displayer displayer) {
		this.displayer = displayer;
	}

	public Displayer getDisplayer() {
		return displayer;
	}

	public Danmakus getDanmakus() {
		if (danmakus == null) {
			danmakus = parse();
			if (danmakus == null) {
				danmakus = new Danmakus();
			}
		}
		return danmakus;
	}

	protected abstract Danmakus parse();
}
