// Stub server (stand-in for the app's backend): the "my music" endpoints. A user's playlists live in the
// shared "playlists" list (playlistid, name, userid, songs = ids into "songs"); who praised or stepped on
// a playlist is kept in its "loveUsers" and "complaintUsers" (user ids, oldest first).
package com.app.net.server;

import static com.app.net.server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class MyMusicApi {

	static void register() {
		// MineCenterFragment: the lists of a user, {"list":[{"id","name"}]}.
		Api.on("/api/listPalyList", r -> {
			if (!r.has("id") || r.has("playlistid")) return null;
			int size = r.i("pagesize", Integer.MAX_VALUE);
			JsonArray list = new JsonArray();
			for (JsonObject p : Store.where("playlists", "userid", r.p("id"))) {
				if (list.size() >= size) break;
				JsonObject o = new JsonObject();
				o.addProperty("id", playlistId(p));
				o.addProperty("name", str(p, "name"));
				list.add(o);
			}
			JsonObject out = Api.ok();
			out.add("list", list);
			return out;
		});
		// MusicListUI: the songs of one list, {"songlist":[{"music_url","singername","songid","songname"}]}.
		Api.on("/api/listPalyList", r -> {
			if (!r.has("playlistid")) return null;
			JsonObject p = playlist(r.p("playlistid"));
			if (p == null) return Api.fail("歌单不存在");
			JsonArray songlist = new JsonArray();
			for (String sid : songIds(p)) {
				JsonObject s = song(sid);
				if (s == null) continue;
				JsonObject o = new JsonObject();
				o.addProperty("songid", sid);
				o.addProperty("songname", str(s, "songname"));
				o.addProperty("singername", str(s, "singername"));
				o.addProperty("albumname", str(s, "albumname"));
				o.addProperty("album_pic", str(s, "album_pic"));
				o.addProperty("music_url", str(s, "music_url"));
				songlist.add(o);
			}
			JsonObject out = Api.ok();
			out.add("songlist", songlist);
			return out;
		});
		// MineCenterFragment: POST name and id (the user) create an empty list.
		Api.on("/api/addPlayList", r -> {
			String name = r.p("name");
			String user = r.p("id");
			if (name == null || name.trim().isEmpty()) return Api.fail("请输入歌单名");
			if (user == null || Store.find("users", "id", user) == null) return Api.fail("请先登录");
			JsonObject p = new JsonObject();
			p.addProperty("playlistid", String.valueOf(Store.nextId()));
			p.addProperty("name", name.trim());
			p.addProperty("userid", user);
			p.addProperty("playlistphoto", "");
			p.addProperty("describe", "");
			p.addProperty("browse_num", 0);
			p.addProperty("time", Api.now());
			p.add("songs", new JsonArray());
			p.add("loveUsers", new JsonArray());
			p.add("complaintUsers", new JsonArray());
			Store.add("playlists", p);
			return Api.ok();
		});
		// ManageMusicListUI: GET palylistid deletes a user's list.
		Api.on("/api/delPlayList", r -> {
			String id = r.p("palylistid");
			JsonObject p = playlist(id);
			if (p == null || str(p, "userid").isEmpty()) return Api.fail("歌单不存在");
			Store.remove("playlists", o -> o == p);
			return Api.ok();
		});
		// CollectMusicUI, DeleteMusicUI, MusicListUI: POST palylistid and song_id, the whole new set of song
		// ids joined by commas (empty after deleting every song); it replaces the list's songs.
		Api.on("/api/playListAddSongs", r -> {
			JsonObject p = playlist(r.p("palylistid"));
			if (p == null || str(p, "userid").isEmpty()) return Api.fail("歌单不存在");
			String ids = r.params.get("song_id");
			LinkedHashSet<String> set = new LinkedHashSet<>();
			if (ids != null) {
				for (String s : ids.split(",")) {
					if (!s.trim().isEmpty()) set.add(s.trim());
				}
			}
			JsonArray songs = new JsonArray();
			for (String s : set) songs.add(s);
			synchronized (Store.class) {
				p.add("songs", songs);
			}
			return Api.ok();
		});
		// MyMusicListUI: the lists of a mood or a scenario, a top-level array of
		// {"playid","playname","playphoto","time"}, at most pagesize rows. The lowid form belongs to DiscoveryApi.
		Api.on("/api/findPlayAll", r -> {
			String field = r.has("moodid") ? "moodid" : r.has("scenarioid") ? "scenarioid" : null;
			if (field == null) return null;
			int size = r.i("pagesize", 10);
			JsonArray out = new JsonArray();
			for (JsonObject p : Store.where("playlists", field, r.p(field))) {
				if (out.size() >= size) break;
				JsonObject o = new JsonObject();
				o.addProperty("playid", playlistId(p));
				o.addProperty("playname", str(p, "name"));
				o.addProperty("playphoto", str(p, "playlistphoto"));
				o.addProperty("time", str(p, "time"));
				out.add(o);
			}
			return out;
		});
		// MusicPraiseUI, MusicStepOnUI, MusicFragment: who praised and who stepped on a list, newest first,
		// at most pagesize of each ("love"/"spitslot" are null when there are none), with the totals.
		Api.on("/api/listPraiseAndSpitslot", r -> {
			String playid = r.p("playid");
			if (playid == null) return null;
			int size = r.i("pagesize", 10);
			JsonObject p = playlist(playid);
			if (p == null) return Api.fail("歌单不存在");
			List<String> love = ids(p, "loveUsers");
			List<String> spit = ids(p, "complaintUsers");
			JsonObject out = Api.ok();
			out.add("love", users(love, size));
			out.add("spitslot", users(spit, size));
			out.addProperty("lovecount", String.valueOf(love.size()));
			out.addProperty("spitslotCount", String.valueOf(spit.size()));
			return out;
		});
	}

	/** The users, newest first, as {"id","nickname","photo","isv"}; JSON null when there are none. */
	static JsonElement users(List<String> userIds, int size) {
		if (userIds.isEmpty()) return JsonNull.INSTANCE;
		List<String> rows = new ArrayList<>(userIds);
		Collections.reverse(rows);
		JsonArray a = new JsonArray();
		for (String uid : rows) {
			if (a.size() >= size) break;
			JsonObject u = Store.find("users", "id", uid);
			JsonObject o = new JsonObject();
			o.addProperty("id", uid);
			o.addProperty("nickname", u == null ? "" : str(u, "nickname"));
			o.addProperty("photo", u == null ? "" : str(u, "photo"));
			o.addProperty("isv", u == null || str(u, "isv").isEmpty() ? "0" : str(u, "isv"));
			a.add(o);
		}
		return a;
	}

	static String playlistId(JsonObject p) {
		return p.has("playlistid") ? str(p, "playlistid") : str(p, "id");
	}

	static JsonObject playlist(String id) {
		if (id == null) return null;
		JsonObject p = Store.find("playlists", "playlistid", id);
		return p != null ? p : Store.find("playlists", "id", id);
	}

	static JsonObject song(String id) {
		JsonObject s = Store.find("songs", "songid", id);
		return s != null ? s : Store.find("songs", "id", id);
	}

	static List<String> songIds(JsonObject p) {
		return ids(p, "songs");
	}

	/** The ids held in an array field of a row. */
	static List<String> ids(JsonObject p, String field) {
		List<String> ids = new ArrayList<>();
		synchronized (Store.class) {
			if (p.has(field) && p.get(field).isJsonArray()) {
				for (JsonElement e : p.getAsJsonArray(field)) ids.add(e.getAsString());
			}
		}
		return ids;
	}
}
