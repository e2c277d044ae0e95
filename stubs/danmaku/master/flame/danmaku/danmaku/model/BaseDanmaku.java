// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
// One bullet comment: the fields the app fills in.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

	public static final int TYPE_SCROLL_RL = 1;

	public final int type;
	public String text;
	public int padding;
	public int priority;
	/** Time the comment appears, in milliseconds. */
	public long time;
	public float textSize;
	public int textColor;
	public int borderColor;
	public float paintHeight;
	public boolean isLive;
	public float rotationY;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
