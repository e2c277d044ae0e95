// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	public IllegalDataException(Throwable cause) {
		super(cause);
	}
}
