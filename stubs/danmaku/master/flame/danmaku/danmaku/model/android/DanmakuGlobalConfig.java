// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public int danmakuStyle;
	public float[] danmakuStyleValues = new float[0];

	public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
		danmakuStyle = style;
		danmakuStyleValues = values;
		return this;
	}
}
