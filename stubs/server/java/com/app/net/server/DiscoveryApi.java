// Stub server (stand-in for the app's backend): the discovery endpoints (home banner and category grid,
// the five kinds of search, singer and album pages, the taste-test playlist, Now-music time slots).
package com.app.net.server;

import static com.app.net.server.Api.intOf;
import static com.app.net.server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryApi {

	static void register() {
		Api.on("/api/findBanner", DiscoveryApi::findBanner);
		Api.on("/api/listScenario.html", DiscoveryApi::listScenario);
		Api.on("/api/search", DiscoveryApi::search);
		Api.on("/api/findMembers", DiscoveryApi::findSinger);
		Api.on("/api/findalbum", DiscoveryApi::findAlbum);
		Api.on("/api/flavor", DiscoveryApi::flavor);
		Api.on("/api/findPlayAll", DiscoveryApi::findPlayAllByLow);
		Api.on("/api/findLowAll", r -> {
			List<JsonObject> lows = new ArrayList<>(Store.where("lows", o -> true));
			lows.sort((a, b) -> intOf(a, "lowid") - intOf(b, "lowid"));
			JsonArray out = new JsonArray();
			for (JsonObject l : lows) {
				out.add(copy(l, "lowid", "lowname"));
			}
			return out;
		});
	}

	/** GET findBanner (home banner, ActivityDetailUI): {"activity":{id,photo,title,time,place,content},"playlist":[{name,photo,playlistid}]}, the most browsed lists. */
	static Object findBanner(Req r) {
		JsonObject out = new JsonObject();
		List<JsonObject> acts = Store.where("activities", o -> true);
		JsonObject activity = new JsonObject();
		if (!acts.isEmpty()) {
			activity = copy(acts.get(acts.size() - 1), "id", "title", "photo", "time", "place", "content");
		}
		out.add("activity", activity);
		List<JsonObject> lists = new ArrayList<>(Store.where("playlists", o -> true));
		lists.sort((a, b) -> intOf(b, "browse_num") - intOf(a, "browse_num"));
		JsonArray playlist = new JsonArray();
		for (JsonObject p : Api.page(lists, 1, 4)) {
			JsonObject o = copy(p, "playlistid", "name");
			o.addProperty("photo", str(p, "playlistphoto"));
			playlist.add(o);
		}
		out.add("playlist", playlist);
		return out;
	}

	/** GET listScenario.html?type=1: {"listMood":[{moodid,moodname,moodphoto}],"listScenario":[{scenarioid,scenarioname,scenariophoto}]}. */
	static Object listScenario(Req r) {
		JsonObject out = new JsonObject();
		JsonArray moods = new JsonArray();
		for (JsonObject m : Store.where("moods", o -> true)) {
			moods.add(copy(m, "moodid", "moodname", "moodphoto"));
		}
		JsonArray scenarios = new JsonArray();
		for (JsonObject s : Store.where("scenarios", o -> true)) {
			scenarios.add(copy(s, "scenarioid", "scenarioname", "scenariophoto"));
		}
		out.add("listMood", moods);
		out.add("listScenario", scenarios);
		return out;
	}

	/**
	 * GET search?keyword=&pagesize=&type=: the first pagesize matches. Types 1-4 answer an array (songs, singers,
	 * albums, playlists); type 5 answers {"membersList":[{id,nickname,photo,sex}]}.
	 */
	static Object search(Req r) {
		String type = r.p("type");
		if (type == null) {
			return null;
		}
		String kw = r.p("keyword") == null ? "" : r.p("keyword").trim();
		int size = r.i("pagesize", 10);
		JsonArray out = new JsonArray();
		switch (type) {
		case "1":
			for (JsonObject s : Store.where("songs", o -> has(o, kw, "songname", "singername", "albumname"))) {
				if (out.size() >= size) break;
				out.add(copy(s, "songid", "songname", "singerid", "singername", "albumid", "albumname", "album_pic", "music_url"));
			}
			return out;
		case "2":
			for (JsonObject s : Store.where("singers", o -> has(o, kw, "singername"))) {
				if (out.size() >= size) break;
				out.add(copy(s, "singerid", "singername", "singer_pic"));
			}
			return out;
		case "3":
			for (JsonObject a : Store.where("albums", o -> has(o, kw, "albumname", "singername"))) {
				if (out.size() >= size) break;
				out.add(copy(a, "albumid", "albumname", "singerid", "singername", "album_pic", "pub_time"));
			}
			return out;
		case "4":
			for (JsonObject p : Store.where("playlists", o -> has(o, kw, "name"))) {
				if (out.size() >= size) break;
				JsonObject o = copy(p, "playlistid", "browse_num");
				o.addProperty("scenario_id", str(p, "scenarioid"));
				o.addProperty("playlist_name", str(p, "name"));
				o.addProperty("photo", str(p, "playlistphoto"));
				out.add(o);
			}
			return out;
		case "5":
			for (JsonObject u : Store.where("users", o -> has(o, kw, "nickname"))) {
				if (out.size() >= size) break;
				JsonObject o = copy(u, "id", "nickname", "photo");
				o.addProperty("sex", intOf(u, "sex"));
				o.addProperty("isv", intOf(u, "isv"));
				out.add(o);
			}
			JsonObject members = new JsonObject();
			members.add("membersList", out);
			return members;
		}
		return null;
	}

	/** GET findMembers?singerid=: the singer page, {"songlist":[..],"albumlist":[..],"findSinger":{..}}. */
	static Object findSinger(Req r) {
		if (!r.has("singerid")) {
			return null;
		}
		JsonObject singer = Store.find("singers", "singerid", r.p("singerid"));
		if (singer == null) {
			return Api.fail("歌手不存在");
		}
		JsonObject out = new JsonObject();
		JsonArray songs = new JsonArray();
		for (JsonObject s : Store.where("songs", "singerid", r.p("singerid"))) {
			JsonObject o = copy(s, "songid", "songname", "singerid", "albumid", "music_url", "album_pic");
			o.addProperty("singer_name", str(s, "singername"));
			o.addProperty("album_name", str(s, "albumname"));
			songs.add(o);
		}
		JsonArray albums = new JsonArray();
		for (JsonObject a : Store.where("albums", "singerid", r.p("singerid"))) {
			albums.add(copy(a, "albumid", "albumname", "singername", "album_pic", "pub_time"));
		}
		out.add("songlist", songs);
		out.add("albumlist", albums);
		out.add("findSinger", copy(singer, "singerid", "singername", "singer_pic", "introduce"));
		return out;
	}

	/** GET findalbum?albumid=: {"albumlist":{album},"songlist":[songs of the album]}. */
	static Object findAlbum(Req r) {
		if (!r.has("albumid")) {
			return null;
		}
		JsonObject album = Store.find("albums", "albumid", r.p("albumid"));
		if (album == null) {
			return Api.fail("专辑不存在");
		}
		JsonObject out = new JsonObject();
		out.add("albumlist", copy(album, "albumid", "albumname", "singerid", "singername", "album_pic", "pub_time"));
		JsonArray songs = new JsonArray();
		for (JsonObject s : Store.where("songs", "albumid", r.p("albumid"))) {
			songs.add(copy(s, "songid", "songname", "singerid", "singername", "albumid", "albumname", "music_url", "album_pic"));
		}
		out.add("songlist", songs);
		return out;
	}

	/** GET flavor?title=: the playlist recommended for a taste-test result, {playlistid,name,browse_num,playlistphoto}. */
	static Object flavor(Req r) {
		JsonObject f = Store.find("flavors", "title", r.p("title"));
		JsonObject p = f == null ? null : Store.find("playlists", "playlistid", str(f, "playlistid"));
		if (p == null) {
			return Api.fail("没有找到推荐的歌单");
		}
		return copy(p, "playlistid", "name", "browse_num", "playlistphoto");
	}

	/** GET findPlayAll?lowid=&pagesize=: the lists of a time slot, [{playlistid,playlistphoto,name,browse_num}]. */
	static Object findPlayAllByLow(Req r) {
		if (!r.has("lowid")) {
			return null;
		}
		String lowid = r.p("lowid");
		int size = r.i("pagesize", 10);
		JsonArray out = new JsonArray();
		for (JsonObject p : Store.where("playlists", o -> o.has("lowids") && o.getAsJsonArray("lowids").contains(new JsonPrimitive(lowid)))) {
			if (out.size() >= size) break;
			out.add(copy(p, "playlistid", "playlistphoto", "name", "browse_num"));
		}
		return out;
	}

	/** True when one of the fields contains the keyword (an empty keyword matches every row). */
	static boolean has(JsonObject o, String kw, String... fields) {
		for (String f : fields) {
			String v = str(o, f);
			if (v != null && v.contains(kw)) {
				return true;
			}
		}
		return false;
	}

	static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			JsonElement v = from.get(k);
			if (v != null) {
				o.add(k, v.deepCopy());
			}
		}
		return o;
	}
}
