// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

	/** Play time of the comments in milliseconds. */
	public long currMillisecond;
}
