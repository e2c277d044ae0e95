// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}
}
