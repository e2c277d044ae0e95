// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
// A list of bullet comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {

	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void addItem(BaseDanmaku item) {
		items.add(item);
	}

	public List<BaseDanmaku> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}
}
