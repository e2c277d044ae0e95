// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
// A plain View: it keeps the comments it is given (parsed ones at prepare, then added ones) in a list,
// counts play time from start(), and draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends View {

	private DrawHandler.Callback callback;
	private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
	private final DanmakuTimer timer = new DanmakuTimer();
	private long startUptime;
	private boolean started;
	private boolean danmakuShown = true;
	private boolean zOrderOnTop;
	private boolean showFps;
	private boolean drawingCache;

	public DanmakuSurfaceView(Context context) {
		super(context);
	}

	public DanmakuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZOrderOnTop(boolean onTop) {
		zOrderOnTop = onTop;
	}

	public void setCallback(DrawHandler.Callback callback) {
		// updateTimer is never called here, unlike DanmakuFlameMaster, which calls it while the
		// comments play.
		this.callback = callback;
	}

	public void prepare(BaseDanmakuParser parser) {
		danmakus.clear();
		if (parser != null) {
			final float density = getResources().getDisplayMetrics().density;
			parser.setDisplayer(new BaseDanmakuParser.Displayer() {
				@Override
				public float getDensity() {
					return density;
				}
			});
			danmakus.addAll(parser.getDanmakus().getItems());
		}
		if (callback != null) {
			// This runs at once on the calling thread, while DanmakuFlameMaster prepares in the
			// background and calls prepared() later.
			callback.prepared();
		}
	}

	public void showFPS(boolean show) {
		showFps = show;
	}

	public void enableDanmakuDrawingCache(boolean enable) {
		drawingCache = enable;
	}

	public void start() {
		startUptime = SystemClock.uptimeMillis();
		started = true;
	}

	public void show() {
		danmakuShown = true;
	}

	public void hide() {
		danmakuShown = false;
	}

	public void release() {
		started = false;
		danmakus.clear();
	}

	/** Milliseconds since start(), 0 before it. */
	public long getCurrentTime() {
		timer.currMillisecond = started ? SystemClock.uptimeMillis() - startUptime : 0;
		return timer.currMillisecond;
	}

	public void addDanmaku(BaseDanmaku item) {
		danmakus.add(item);
	}

	/** Every comment it holds: the parsed ones and those added since. */
	public List<BaseDanmaku> getDanmakus() {
		return danmakus;
	}
}
