// Stand-in for DanmakuFlameMaster (bullet comments): a plain stand-in written from the app's calls; no renderer.
// Reads the Bilibili comment XML kept by the loader: <d p="seconds,type,size,color,...">text</d>.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null || !(mDataSource.data() instanceof byte[])) {
			return result;
		}
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(new ByteArrayInputStream((byte[]) mDataSource.data()), "UTF-8");
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG || !"d".equals(xml.getName())) {
					continue;
				}
				String p = xml.getAttributeValue(null, "p");
				String text = xml.nextText();
				if (p == null) {
					continue;
				}
				String[] values = p.split(",");
				try {
					BaseDanmaku item = DanmakuFactory.createDanmaku(values.length > 1 ? Integer.parseInt(values[1]) : BaseDanmaku.TYPE_SCROLL_RL);
					item.time = (long) (Float.parseFloat(values[0]) * 1000);
					if (values.length > 2) {
						// The size is kept as written in the XML, unlike DanmakuFlameMaster, which
						// scales it by the displayer's density.
						item.textSize = Float.parseFloat(values[2]);
					}
					if (values.length > 3) {
						item.textColor = (int) (0xFF000000L | Long.parseLong(values[3]));
					}
					item.text = text;
					result.addItem(item);
				} catch (NumberFormatException e) {
					// a comment with broken attributes is left out
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
