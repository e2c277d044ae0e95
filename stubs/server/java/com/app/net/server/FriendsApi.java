// Stub server (stand-in for the app's backend): the friend circle (shares, forwards, praise, comments and
// replies on shares and topics), people nearby, the user lists to follow, fans and follows, and private letters.
package com.app.net.server;

import static com.app.net.server.Api.intOf;
import static com.app.net.server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendsApi {

	static void register() {
		Api.on("/api/share", FriendsApi::share);
		Api.on("/api/love", FriendsApi::love);
		Api.on("/api/listDynamic", FriendsApi::listDynamic);
		Api.on("/api/findAccessory", FriendsApi::findAccessory);
		Api.on("/api/playSongs", FriendsApi::playSongs);
		Api.on("/api/listComment", FriendsApi::listComment);
		Api.on("/api/comment", FriendsApi::comment);
		Api.on("/api/listCelebrity", FriendsApi::listCelebrity);
		Api.on("/api/listFollow", FriendsApi::listFollow);
		Api.on("/api/listMessage", FriendsApi::listMessage);
		Api.on("/api/sendMessage", FriendsApi::sendMessage);
		Api.on("/api/addMessage", FriendsApi::addMessage);
		Api.on("/api/readflag", FriendsApi::readflag);
	}

	/** The keys of a share as the feed reads them; missing ones are sent as JSON null. */
	static final String[] SHARE_KEYS = {"id", "shareid", "user_id", "nickname", "photo", "isv", "content", "parentid",
			"transpond_id", "song_id", "songname", "singer_name", "music_url", "song_photo", "playlist_id", "playlistname",
			"playlistphoto", "member_name", "scenarioid", "sdate"};

	/**
	 * POST share (id, songid or playlistid, content): a new share of a song or playlist. With parentid (and
	 * transpond_id) it is a forward of that share, whose forward count goes up.
	 */
	static Object share(Req r) {
		JsonObject user = user(r.p("id"));
		if (user == null) {
			return Api.fail("您还未登陆");
		}
		JsonObject row = new JsonObject();
		if (r.has("songid")) {
			JsonObject song = Store.find("songs", "songid", r.p("songid"));
			if (song == null) {
				return Api.fail("歌曲不存在");
			}
			row.addProperty("song_id", str(song, "songid"));
			row.addProperty("songname", str(song, "songname"));
			row.addProperty("singer_name", str(song, "singername"));
			row.addProperty("music_url", str(song, "music_url"));
			row.addProperty("song_photo", str(song, "album_pic"));
		} else if (r.has("playlistid")) {
			JsonObject list = Store.find("playlists", "playlistid", r.p("playlistid"));
			if (list == null) {
				return Api.fail("歌单不存在");
			}
			JsonObject owner = user(str(list, "userid"));
			row.addProperty("playlist_id", str(list, "playlistid"));
			row.addProperty("playlistname", str(list, "name"));
			row.addProperty("playlistphoto", str(list, "playlistphoto"));
			row.addProperty("member_name", owner == null ? "" : str(owner, "nickname"));
			row.addProperty("scenarioid", str(list, "scenarioid"));
		} else {
			return Api.fail("请选择要分享的歌曲或歌单");
		}
		JsonObject parent = null;
		if (r.has("parentid")) {
			parent = Store.find("shares", "id", r.p("parentid"));
			if (parent == null) {
				return Api.fail("该动态已不存在");
			}
			row.addProperty("parentid", str(parent, "id"));
			row.addProperty("transpond_id", r.has("transpond_id") ? r.p("transpond_id") : str(parent, "user_id"));
		}
		String id = String.valueOf(Store.nextId());
		row.addProperty("id", id);
		row.addProperty("shareid", id);
		row.addProperty("user_id", str(user, "id"));
		row.addProperty("nickname", str(user, "nickname"));
		row.addProperty("photo", str(user, "photo"));
		row.addProperty("isv", str(user, "isv"));
		if (r.has("content")) {
			row.addProperty("content", r.p("content"));
		}
		row.addProperty("sdate", String.valueOf(System.currentTimeMillis() / 1000));
		row.addProperty("love", 0);
		row.addProperty("comments", 0);
		row.addProperty("tran", 0);
		synchronized (Store.class) {
			if (parent != null) {
				parent.addProperty("tran", intOf(parent, "tran") + 1);
			}
			Store.add("shares", row);
		}
		JsonObject o = Api.ok();
		o.addProperty("message", parent != null ? "转发成功" : "分享成功");
		return o;
	}

	/**
	 * GET love (id) with dynamic_id (a share, by shareid), topic_id (a topic) or commentid (a comment): the
	 * user praises it once. The songid and playid forms belong to PlaybackApi.
	 */
	static Object love(Req r) {
		if (!r.has("dynamic_id") && !r.has("topic_id") && !r.has("commentid")) {
			return null;
		}
		String uid = r.p("id");
		if (user(uid) == null) {
			return Api.fail("您还未登陆");
		}
		synchronized (Store.class) {
			if (r.has("commentid")) {
				JsonObject c = Store.find("comments", "commentid", r.p("commentid"));
				if (c == null) {
					return Api.fail("评论不存在");
				}
				if (!c.has("loveUsers")) {
					c.add("loveUsers", new JsonArray());
				}
				JsonArray users = c.getAsJsonArray("loveUsers");
				for (JsonElement e : users) {
					if (uid.equals(e.getAsString())) {
						return Api.fail("您已经点过赞了");
					}
				}
				users.add(uid);
			} else {
				String key = r.has("dynamic_id") ? "dynamic_id" : "topic_id";
				String target = r.p(key);
				JsonObject row = key.equals("dynamic_id") ? Store.find("shares", "shareid", target) : Store.find("topics", "topic_id", target);
				if (row == null) {
					return Api.fail(key.equals("dynamic_id") ? "该动态已不存在" : "该话题已不存在");
				}
				if (!Store.where("loves", l -> uid.equals(str(l, "id")) && target.equals(str(l, key))).isEmpty()) {
					return Api.fail("您已经点过赞了");
				}
				JsonObject l = new JsonObject();
				l.addProperty("id", uid);
				l.addProperty(key, target);
				Store.add("loves", l);
				row.addProperty("love", intOf(row, "love") + 1);
			}
		}
		JsonObject o = Api.ok();
		o.addProperty("message", "点赞成功");
		return o;
	}

	/**
	 * GET listDynamic (id, pagesize): the newest pagesize shares of the user and of the users he follows,
	 * split into {"mySharList","myTranList","floowSharList","myfloowTranList"} (a forward has a parentid),
	 * and "result": [{"dynamic_id"}] the shares he has praised.
	 */
	static Object listDynamic(Req r) {
		String uid = r.p("id");
		if (user(uid) == null) {
			return Api.fail("用户不存在");
		}
		List<String> followed = followed(uid);
		List<JsonObject> rows = new ArrayList<>(Store.where("shares", s -> uid.equals(str(s, "user_id")) || followed.contains(str(s, "user_id"))));
		rows.sort((a, b) -> Long.compare(longOf(b, "sdate"), longOf(a, "sdate")));
		JsonArray mine = new JsonArray(), myTran = new JsonArray(), theirs = new JsonArray(), theirTran = new JsonArray();
		for (JsonObject s : Api.page(rows, 1, r.i("pagesize", 10))) {
			boolean own = uid.equals(str(s, "user_id"));
			boolean tran = !str(s, "parentid").isEmpty();
			(own ? (tran ? myTran : mine) : (tran ? theirTran : theirs)).add(shareOut(s));
		}
		JsonObject out = new JsonObject();
		out.add("floowSharList", theirs);
		out.add("mySharList", mine);
		out.add("myTranList", myTran);
		out.add("myfloowTranList", theirTran);
		JsonArray result = new JsonArray();
		for (JsonObject l : Store.where("loves", l -> uid.equals(str(l, "id")) && !str(l, "dynamic_id").isEmpty())) {
			JsonObject p = new JsonObject();
			p.addProperty("dynamic_id", str(l, "dynamic_id"));
			result.add(p);
		}
		out.add("result", result);
		return out;
	}

	/** A share with every key the feed reads, its author's current name and picture, and the counts as numbers. */
	static JsonObject shareOut(JsonObject s) {
		JsonObject o = new JsonObject();
		JsonObject author = user(str(s, "user_id"));
		for (String k : SHARE_KEYS) {
			String v = str(s, k);
			if (author != null && (k.equals("nickname") || k.equals("photo") || k.equals("isv"))) {
				v = str(author, k);
			}
			if (v.isEmpty()) {
				o.add(k, JsonNull.INSTANCE);
			} else {
				o.addProperty(k, v);
			}
		}
		o.addProperty("love", intOf(s, "love"));
		o.addProperty("comments", intOf(s, "comments"));
		o.addProperty("tran", intOf(s, "tran"));
		return o;
	}

	/**
	 * GET findAccessory (x = longitude, y = latitude, pagesize): the users within 50 km of that place who
	 * have a position and a played song, nearest first, each with the last song he played.
	 */
	static Object findAccessory(Req r) {
		double x, y;
		try {
			x = Double.parseDouble(r.p("x"));
			y = Double.parseDouble(r.p("y"));
		} catch (Exception e) {
			return Api.fail("没有位置信息");
		}
		List<JsonObject> near = new ArrayList<>();
		Map<JsonObject, Double> distance = new LinkedHashMap<>();
		for (JsonObject u : Store.where("users", u -> !str(u, "x").isEmpty() && !str(u, "y").isEmpty())) {
			double d;
			try {
				d = km(y, x, Double.parseDouble(str(u, "y")), Double.parseDouble(str(u, "x")));
			} catch (NumberFormatException e) {
				continue;
			}
			if (d <= 50 && lastRecord(str(u, "id")) != null) {
				near.add(u);
				distance.put(u, d);
			}
		}
		near.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
		JsonArray out = new JsonArray();
		for (JsonObject u : Api.page(near, 1, r.i("pagesize", 10))) {
			JsonObject rec = lastRecord(str(u, "id"));
			JsonObject o = new JsonObject();
			o.addProperty("memberid", str(u, "id"));
			o.addProperty("nickname", str(u, "nickname"));
			if (str(u, "photo").isEmpty()) {
				o.add("photo", JsonNull.INSTANCE);
			} else {
				o.addProperty("photo", str(u, "photo"));
			}
			o.addProperty("isv", String.valueOf(intOf(u, "isv")));
			o.addProperty("song_id", str(rec, "song_id"));
			o.addProperty("song_name", str(rec, "song_name"));
			o.addProperty("singer_name", str(rec, "singer_name"));
			o.addProperty("album_pic", str(rec, "album_pic"));
			o.addProperty("music_url", str(rec, "music_url"));
			o.addProperty("add_time", seconds(str(rec, "time")));
			o.addProperty("x", Double.parseDouble(str(u, "x")));
			o.addProperty("y", Double.parseDouble(str(u, "y")));
			out.add(o);
		}
		return out;
	}

	/** The user's newest play record ("records", written by addRecord), or null. */
	static JsonObject lastRecord(String uid) {
		JsonObject last = null;
		for (JsonObject rec : Store.where("records", "id", uid)) {
			if (last == null || str(rec, "time").compareTo(str(last, "time")) >= 0) {
				last = rec;
			}
		}
		return last;
	}

	/** GET playSongs (songid): {"list": {songid, songname, singer_name, music_url, album_pic}}, or {"list": false}. */
	static Object playSongs(Req r) {
		JsonObject song = r.has("songid") ? Store.find("songs", "songid", r.p("songid")) : null;
		JsonObject out = new JsonObject();
		if (song == null) {
			out.addProperty("list", false);
			return out;
		}
		JsonObject o = new JsonObject();
		o.addProperty("songid", str(song, "songid"));
		o.addProperty("songname", str(song, "songname"));
		o.addProperty("singer_name", str(song, "singername"));
		o.addProperty("music_url", str(song, "music_url"));
		o.addProperty("album_pic", str(song, "album_pic"));
		out.add("list", o);
		return out;
	}

	/**
	 * GET listComment (dynamic_id = a share's id or a topic's id, pagesize, id = viewer): {"count": all its
	 * comments and replies, "pinlun": the newest pagesize comments, "huifu": the replies (with parentid),
	 * "result": [{"id": commentid}] the ones the viewer praised, or null}. The song_id and playid forms
	 * belong to PlaybackApi.
	 */
	static Object listComment(Req r) {
		if (!r.has("dynamic_id")) {
			return null;
		}
		String target = r.p("dynamic_id");
		List<JsonObject> all = Store.where("comments", "dynamic_id", target);
		List<JsonObject> top = new ArrayList<>(), replies = new ArrayList<>();
		for (JsonObject c : all) {
			(str(c, "parentid").isEmpty() ? top : replies).add(c);
		}
		top.sort((a, b) -> Long.compare(longOf(b, "pldate"), longOf(a, "pldate")));
		replies.sort((a, b) -> Long.compare(longOf(b, "pldate"), longOf(a, "pldate")));
		JsonArray pinlun = new JsonArray(), huifu = new JsonArray();
		for (JsonObject c : Api.page(top, 1, r.i("pagesize", 10))) {
			pinlun.add(commentOut(c));
		}
		for (JsonObject c : replies) {
			huifu.add(commentOut(c));
		}
		JsonObject out = new JsonObject();
		out.addProperty("count", all.size());
		out.add("pinlun", pinlun);
		out.add("huifu", huifu);
		String viewer = r.p("id");
		if (user(viewer) == null) {
			out.add("result", JsonNull.INSTANCE);
		} else {
			JsonArray result = new JsonArray();
			for (JsonObject c : all) {
				if (c.has("loveUsers") && c.getAsJsonArray("loveUsers").contains(new JsonPrimitive(viewer))) {
					JsonObject p = new JsonObject();
					p.addProperty("id", str(c, "commentid"));
					result.add(p);
				}
			}
			out.add("result", result);
		}
		return out;
	}

	/** A comment with its author (id and form_userid), the author's name, picture and badge, and its praise count. */
	static JsonObject commentOut(JsonObject c) {
		JsonObject author = user(str(c, "id"));
		JsonObject o = new JsonObject();
		o.addProperty("commentid", str(c, "commentid"));
		o.addProperty("id", str(c, "id"));
		o.addProperty("form_userid", str(c, "id"));
		o.addProperty("nickname", author == null ? "匿名用户" : str(author, "nickname"));
		o.addProperty("photo", author == null ? "" : str(author, "photo"));
		o.addProperty("isv", author == null ? "0" : String.valueOf(intOf(author, "isv")));
		o.addProperty("plconn", str(c, "plconn"));
		o.addProperty("pldate", str(c, "pldate"));
		o.addProperty("love", String.valueOf(c.has("loveUsers") ? c.getAsJsonArray("loveUsers").size() : 0));
		if (!str(c, "parentid").isEmpty()) {
			o.addProperty("parentid", str(c, "parentid"));
		}
		return o;
	}

	/**
	 * POST comment (dynamic_id, id, plconn; parentid and form_userid = the answered comment and its author for
	 * a reply): a comment on a share or a topic. A share's comment count goes up. The song_id and playid forms
	 * belong to PlaybackApi.
	 */
	static Object comment(Req r) {
		if (!r.has("dynamic_id") || r.has("song_id") || r.has("playid")) {
			return null;
		}
		String target = r.p("dynamic_id");
		JsonObject share = Store.find("shares", "id", target);
		if (share == null && Store.find("topics", "topic_id", target) == null) {
			return Api.fail("该动态已不存在");
		}
		if (user(r.p("id")) == null) {
			return Api.fail("您还未登陆");
		}
		if (!r.has("plconn") || r.p("plconn").trim().isEmpty()) {
			return Api.fail("评论内容不能为空");
		}
		JsonObject row = new JsonObject();
		row.addProperty("commentid", String.valueOf(Store.nextId()));
		row.addProperty("dynamic_id", target);
		row.addProperty("id", r.p("id"));
		row.addProperty("plconn", r.p("plconn").trim());
		row.addProperty("pldate", String.valueOf(System.currentTimeMillis() / 1000));
		if (r.has("parentid")) {
			if (Store.find("comments", "commentid", r.p("parentid")) == null) {
				return Api.fail("该评论已不存在");
			}
			row.addProperty("parentid", r.p("parentid"));
			if (r.has("form_userid")) {
				row.addProperty("to_userid", r.p("form_userid"));
			}
		}
		row.add("loveUsers", new JsonArray());
		synchronized (Store.class) {
			Store.add("comments", row);
			if (share != null) {
				share.addProperty("comments", intOf(share, "comments") + 1);
			}
		}
		JsonObject o = Api.ok();
		o.addProperty("message", r.has("parentid") ? "回复成功" : "评论成功");
		return o;
	}

	/**
	 * GET listCelebrity (type 1 = verified users, 2 = the others; pagesize; id = viewer, when logged in):
	 * {"list": [{id, isv, nickname, photo, tname}], "isuserfloww": [{"follow_user_id"}] the ones the viewer
	 * follows, or "false"}.
	 */
	static Object listCelebrity(Req r) {
		boolean star = "1".equals(r.p("type"));
		String viewer = r.p("id");
		List<JsonObject> users = Store.where("users", u -> (intOf(u, "isv") != 0) == star && !str(u, "id").equals(viewer));
		JsonArray list = new JsonArray();
		for (JsonObject u : Api.page(users, 1, r.i("pagesize", 20))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", str(u, "id"));
			o.addProperty("isv", String.valueOf(intOf(u, "isv")));
			o.addProperty("nickname", str(u, "nickname"));
			o.addProperty("photo", str(u, "photo"));
			o.addProperty("tname", str(u, "tname").isEmpty() ? (star ? "明星用户" : "普通用户") : str(u, "tname"));
			list.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("list", list);
		List<String> followed = user(viewer) == null ? new ArrayList<>() : followed(viewer);
		if (followed.isEmpty()) {
			out.addProperty("isuserfloww", "false");
		} else {
			JsonArray f = new JsonArray();
			for (String id : followed) {
				JsonObject o = new JsonObject();
				o.addProperty("follow_user_id", id);
				f.add(o);
			}
			out.add("isuserfloww", f);
		}
		return out;
	}

	/**
	 * GET listFollow (members_id, pagesize, status): status 0 gives the user's fans, {"fans": [{fansid, fid,
	 * nickname, photo, isv}]}; status 1 the users he follows, {"follow": [{follow_user_id, followid, nickname,
	 * photo, isv}]}. Newest first.
	 */
	static Object listFollow(Req r) {
		String member = r.p("members_id");
		boolean fans = !"1".equals(r.p("status"));
		List<JsonObject> rows = new ArrayList<>(Store.where("follows", f -> "1".equals(str(f, "status"))
				&& str(f, fans ? "memberid" : "userid").equals(member == null ? "" : member)));
		rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
		JsonArray list = new JsonArray();
		for (JsonObject f : Api.page(rows, 1, r.i("pagesize", 10))) {
			String other = str(f, fans ? "userid" : "memberid");
			JsonObject u = user(other);
			if (u == null) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty(fans ? "fansid" : "follow_user_id", other);
			o.addProperty(fans ? "fid" : "followid", str(f, "followid"));
			o.addProperty("nickname", str(u, "nickname"));
			o.addProperty("photo", str(u, "photo"));
			o.addProperty("isv", intOf(u, "isv"));
			list.add(o);
		}
		JsonObject out = new JsonObject();
		out.add(fans ? "fans" : "follow", list);
		return out;
	}

	/**
	 * GET listMessage (id, pagesize): the user's conversations, newest first, each with the other user and the
	 * last letter, {"list": [{receiverid, isv, photo, nickname, sendtime, content}], "count": [{"count",
	 * "receiverid"}] the unread letters from each user who sent some}.
	 */
	static Object listMessage(Req r) {
		String uid = r.p("id") == null ? "" : r.p("id");
		Map<String, JsonObject> last = new LinkedHashMap<>();
		Map<String, Integer> unread = new LinkedHashMap<>();
		for (JsonObject m : Store.where("messages", m -> uid.equals(str(m, "sendid")) || uid.equals(str(m, "receiverid")))) {
			boolean mine = uid.equals(str(m, "sendid"));
			String other = mine ? str(m, "receiverid") : str(m, "sendid");
			JsonObject prev = last.get(other);
			if (prev == null || longOf(m, "sendtime") >= longOf(prev, "sendtime")) {
				last.put(other, m);
			}
			if (!mine && !"1".equals(str(m, "readflag"))) {
				unread.merge(other, 1, Integer::sum);
			}
		}
		List<String> others = new ArrayList<>(last.keySet());
		others.sort((a, b) -> Long.compare(longOf(last.get(b), "sendtime"), longOf(last.get(a), "sendtime")));
		JsonArray list = new JsonArray();
		int size = Math.max(r.i("pagesize", 10), 0);
		for (String other : others.subList(0, Math.min(size, others.size()))) {
			JsonObject u = user(other);
			JsonObject m = last.get(other);
			JsonObject o = new JsonObject();
			o.addProperty("receiverid", other);
			o.addProperty("isv", u == null ? "0" : String.valueOf(intOf(u, "isv")));
			o.addProperty("photo", u == null ? "" : str(u, "photo"));
			o.addProperty("nickname", u == null ? "匿名用户" : str(u, "nickname"));
			o.addProperty("sendtime", str(m, "sendtime"));
			o.addProperty("content", str(m, "content"));
			list.add(o);
		}
		JsonArray count = new JsonArray();
		for (Map.Entry<String, Integer> e : unread.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("count", String.valueOf(e.getValue()));
			o.addProperty("receiverid", e.getKey());
			count.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("list", list);
		out.add("count", count);
		return out;
	}

	/**
	 * GET sendMessage (receiverid = the other user, id, pagesize): the newest pagesize letters between the two,
	 * {"receiver": the ones the other user sent, "send": the ones the user sent}, each {content, isv, nickname,
	 * photo, sendid, sendtime} of its sender.
	 */
	static Object sendMessage(Req r) {
		String uid = r.p("id") == null ? "" : r.p("id");
		String other = r.p("receiverid") == null ? "" : r.p("receiverid");
		List<JsonObject> rows = new ArrayList<>(Store.where("messages", m -> uid.equals(str(m, "sendid")) && other.equals(str(m, "receiverid"))
				|| other.equals(str(m, "sendid")) && uid.equals(str(m, "receiverid"))));
		rows.sort((a, b) -> Long.compare(longOf(b, "sendtime"), longOf(a, "sendtime")));
		JsonArray receiver = new JsonArray(), send = new JsonArray();
		for (JsonObject m : Api.page(rows, 1, r.i("pagesize", 10))) {
			JsonObject u = user(str(m, "sendid"));
			JsonObject o = new JsonObject();
			o.addProperty("content", str(m, "content"));
			o.addProperty("isv", u == null ? "0" : String.valueOf(intOf(u, "isv")));
			o.addProperty("nickname", u == null ? "匿名用户" : str(u, "nickname"));
			o.addProperty("photo", u == null ? "" : str(u, "photo"));
			o.addProperty("sendid", str(m, "sendid"));
			o.addProperty("sendtime", str(m, "sendtime"));
			(uid.equals(str(m, "sendid")) ? send : receiver).add(o);
		}
		JsonObject out = new JsonObject();
		out.add("receiver", receiver);
		out.add("send", send);
		return out;
	}

	/** POST addMessage (id, receiverid, content): a private letter, unread until the receiver opens it. */
	static Object addMessage(Req r) {
		if (user(r.p("id")) == null) {
			return Api.fail("您还未登陆");
		}
		if (user(r.p("receiverid")) == null) {
			return Api.fail("该用户不存在");
		}
		if (r.p("id").equals(r.p("receiverid"))) {
			return Api.fail("不能给自己发私信");
		}
		if (!r.has("content") || r.p("content").trim().isEmpty()) {
			return Api.fail("私信内容不能为空");
		}
		JsonObject row = new JsonObject();
		row.addProperty("messageid", String.valueOf(Store.nextId()));
		row.addProperty("sendid", r.p("id"));
		row.addProperty("receiverid", r.p("receiverid"));
		row.addProperty("content", r.p("content").trim());
		row.addProperty("sendtime", String.valueOf(System.currentTimeMillis() / 1000));
		row.addProperty("readflag", "0");
		Store.add("messages", row);
		JsonObject o = Api.ok();
		o.addProperty("message", "发送成功");
		return o;
	}

	/** GET readflag (id, sendid, type=2): the letters sendid sent to id are now read. */
	static Object readflag(Req r) {
		String uid = r.p("id");
		String other = r.p("sendid");
		if (uid == null || other == null) {
			return Api.fail("参数错误");
		}
		synchronized (Store.class) {
			for (JsonObject m : Store.where("messages", m -> other.equals(str(m, "sendid")) && uid.equals(str(m, "receiverid")))) {
				m.addProperty("readflag", "1");
			}
		}
		return Api.ok();
	}

	/** The ids of the users uid follows now. */
	static List<String> followed(String uid) {
		List<String> ids = new ArrayList<>();
		for (JsonObject f : Store.where("follows", f -> uid.equals(str(f, "userid")) && "1".equals(str(f, "status")))) {
			ids.add(str(f, "memberid"));
		}
		return ids;
	}

	/** The user of that id, or null (also for a missing id or the text "null"). */
	static JsonObject user(String id) {
		return id == null || id.equals("null") ? null : Store.find("users", "id", id);
	}

	/** Kilometres between two points given as latitude, longitude. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	static long seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (Exception e) {
			return System.currentTimeMillis() / 1000;
		}
	}

	static long longOf(JsonObject o, String key) {
		try {
			return Long.parseLong(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
