// Stub server (stand-in for the app's backend): the playback endpoints (playlist screen, player screen,
// song and playlist comments, praise and step-on of songs and playlists, play records and hits) and the
// lyrics service that utils/DownLRCUtils asks at box.zhangmen.baidu.com.
package com.app.net.server;

import static com.app.net.server.Api.intOf;
import static com.app.net.server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PlaybackApi {

	static void register() {
		Api.on("/api/findPlay", PlaybackApi::findPlay);
		Api.on("/api/findMusic", PlaybackApi::findMusic);
		Api.on("/api/addRecord", PlaybackApi::addRecord);
		Api.on("/api/countHits", PlaybackApi::countHits);
		Api.on("/api/listComment", PlaybackApi::listComment);
		Api.on("/api/comment", PlaybackApi::comment);
		Api.on("/api/love", r -> judge(r, "loveUsers", "点赞成功", "您已经赞过了"));
		Api.on("/api/complaints", r -> judge(r, "complaintUsers", "吐槽成功", "您已经吐槽过了"));
		// lyrics service: the search answers XML with the lyrics id, the file is GB2312 LRC text
		Api.on("/x", PlaybackApi::searchLrc);
		for (JsonObject row : Store.where("lyrics", o -> true)) {
			int lrcid = row.get("lrcid").getAsInt();
			byte[] lrc = row.get("lrc").getAsString().getBytes(Charset.forName("GB2312"));
			Api.on("/bdlrc/" + lrcid / 100 + "/" + lrcid + ".lrc", r -> lrc);
		}
	}

	/** GET findPlay?[moodid=|scenarioid=]&playlistid=: {"list":{playlist}}; each look counts as a play. */
	static Object findPlay(Req r) {
		JsonObject out = new JsonObject();
		JsonObject p = Store.find("playlists", "playlistid", r.p("playlistid"));
		if (p == null) {
			out.add("list", JsonNull.INSTANCE);
			return out;
		}
		JsonObject list = new JsonObject();
		synchronized (Store.class) {
			p.addProperty("browse_num", intOf(p, "browse_num") + 1);
			JsonObject user = Store.find("users", "id", str(p, "userid"));
			list.addProperty("playlistid", str(p, "playlistid"));
			list.addProperty("name", str(p, "name"));
			list.addProperty("userid", str(p, "userid"));
			list.addProperty("nickname", user == null ? null : str(user, "nickname"));
			list.addProperty("usephoto", user == null ? null : str(user, "photo"));
			list.addProperty("playlistphoto", str(p, "playlistphoto"));
			list.addProperty("describe", str(p, "describe"));
			list.addProperty("browse_num", String.valueOf(intOf(p, "browse_num")));
			list.addProperty("love", String.valueOf(count(p, "loveUsers")));
			list.addProperty("complaints", String.valueOf(count(p, "complaintUsers")));
			list.addProperty("scenarioid", str(p, "scenarioid"));
		}
		out.add("list", list);
		return out;
	}

	/** GET findMusic?playlistid=: the playlist's songs, an array. */
	static Object findMusic(Req r) {
		JsonArray out = new JsonArray();
		JsonObject p = Store.find("playlists", "playlistid", r.p("playlistid"));
		if (p != null && p.has("songs")) {
			for (JsonElement id : p.getAsJsonArray("songs")) {
				JsonObject song = Store.find("songs", "songid", id.getAsString());
				if (song != null) {
					out.add(song(song));
				}
			}
		}
		return out;
	}

	/** POST addRecord: song_id, song_name, music_url, singer_name, album_pic, id (user). */
	static Object addRecord(Req r) {
		if (!r.has("song_id")) {
			return Api.fail("没有歌曲信息");
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", r.p("id"));
		row.addProperty("song_id", r.p("song_id"));
		row.addProperty("song_name", r.p("song_name"));
		row.addProperty("music_url", r.p("music_url"));
		row.addProperty("singer_name", r.p("singer_name"));
		row.addProperty("album_pic", r.p("album_pic"));
		row.addProperty("time", Api.now());
		Store.add("records", row);
		return Api.ok();
	}

	/** GET countHits?song_id= counts a play of the song; countHits?type=2 lists the most played songs. */
	static Object countHits(Req r) {
		if (r.has("song_id")) {
			JsonObject song = Store.find("songs", "songid", r.p("song_id"));
			if (song == null) {
				return Api.fail("歌曲不存在");
			}
			synchronized (Store.class) {
				song.addProperty("hits", intOf(song, "hits") + 1);
			}
			return Api.ok();
		}
		if ("2".equals(r.p("type"))) {
			List<JsonObject> songs = new ArrayList<>(Store.where("songs", o -> true));
			songs.sort((a, b) -> intOf(b, "hits") - intOf(a, "hits"));
			JsonArray out = new JsonArray();
			for (JsonObject song : Api.page(songs, 1, 10)) {
				out.add(song(song));
			}
			return out;
		}
		return null;
	}

	/** GET listComment?song_id= (the player's bullet comments) or ?playid= (a playlist's comments): newest first, "false" when none. */
	static Object listComment(Req r) {
		String key = r.has("song_id") ? "song_id" : r.has("playid") ? "playid" : null;
		if (key == null) {
			return null;
		}
		List<JsonObject> rows = new ArrayList<>(Store.where("comments", key, r.p(key)));
		if (rows.isEmpty()) {
			return "false";
		}
		rows.sort((a, b) -> intOf(b, "pldate") - intOf(a, "pldate"));
		JsonArray out = new JsonArray();
		synchronized (Store.class) {
			for (JsonObject c : Api.page(rows, 1, r.i("pagesize", 0))) {
				JsonObject user = Store.find("users", "id", str(c, "id"));
				JsonObject o = new JsonObject();
				o.addProperty("commentid", str(c, "commentid"));
				o.addProperty("id", str(c, "id"));
				o.addProperty("nickname", user == null ? "匿名用户" : str(user, "nickname"));
				o.addProperty("photo", user == null ? null : str(user, "photo"));
				o.addProperty("plconn", str(c, "plconn"));
				o.addProperty("pldate", str(c, "pldate"));
				o.addProperty("love", String.valueOf(count(c, "loveUsers")));
				out.add(o);
			}
		}
		return out;
	}

	/** POST comment with song_id (player) or playid (playlist screen), id (user) and plconn. */
	static Object comment(Req r) {
		String key = r.has("song_id") ? "song_id" : r.has("playid") ? "playid" : null;
		if (key == null) {
			return null;
		}
		if (Store.find("users", "id", r.p("id")) == null) {
			return Api.fail("请先登录");
		}
		if (!r.has("plconn") || r.p("plconn").trim().isEmpty()) {
			return Api.fail("评论内容不能为空");
		}
		JsonObject row = new JsonObject();
		row.addProperty("commentid", String.valueOf(Store.nextId()));
		row.addProperty(key, r.p(key));
		row.addProperty("id", r.p("id"));
		row.addProperty("plconn", r.p("plconn").trim());
		row.addProperty("pldate", String.valueOf(System.currentTimeMillis() / 1000));
		Store.add("comments", row);
		JsonObject o = Api.ok();
		o.addProperty("message", "评论成功");
		return o;
	}

	/** GET love|complaints?songid=&&id= or ?playid=&&id=: the user is added once to the song's or playlist's list. */
	static Object judge(Req r, String field, String done, String again) {
		JsonObject target;
		if (r.has("songid")) {
			target = Store.find("songs", "songid", r.p("songid"));
		} else if (r.has("playid")) {
			target = Store.find("playlists", "playlistid", r.p("playid"));
		} else {
			return null;
		}
		if (target == null) {
			return Api.fail(r.has("songid") ? "歌曲不存在" : "歌单不存在");
		}
		String user = r.p("id");
		if (Store.find("users", "id", user) == null) {
			return Api.fail("请先登录");
		}
		synchronized (Store.class) {
			if (!target.has(field)) {
				target.add(field, new JsonArray());
			}
			JsonArray users = target.getAsJsonArray(field);
			for (JsonElement e : users) {
				if (user.equals(e.getAsString())) {
					return Api.fail(again);
				}
			}
			users.add(user);
		}
		JsonObject o = Api.ok();
		o.addProperty("message", done);
		return o;
	}

	/** GET /x?op=12&count=1&title=<title>$$<artist>$$$$: the lyrics id of the song, 0 results when unknown. */
	static Object searchLrc(Req r) {
		if (!"12".equals(r.p("op")) || !r.has("title")) {
			return null;
		}
		String[] parts = r.p("title").split("\\$\\$", -1);
		String title = parts[0].trim();
		String artist = parts.length > 1 ? parts[1].trim() : "";
		List<JsonObject> songs = Store.where("songs", "songname", title);
		JsonObject song = null;
		for (JsonObject s : songs) {
			if (song == null || artist.equals(str(s, "singername"))) {
				song = s;
			}
		}
		JsonObject lrc = song == null ? null : Store.find("lyrics", "songid", str(song, "songid"));
		if (lrc == null) {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><count>0</count></result>";
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><count>1</count><lrcid>" + lrc.get("lrcid").getAsInt() + "</lrcid></result>";
	}

	/** The song fields the lists read. */
	static JsonObject song(JsonObject s) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "songid", "songname", "singerid", "singername", "albumid", "albumname", "album_pic", "music_url" }) {
			o.add(k, s.has(k) ? s.get(k) : JsonNull.INSTANCE);
		}
		return o;
	}

	static int count(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key).size() : 0;
	}
}
