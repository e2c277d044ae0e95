// Stub server (stand-in for the app's backend): topics (list, new topic, picture upload) and feedback.
package com.app.net.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.app.net.server.Api.intOf;
import static com.app.net.server.Api.str;
import static com.app.net.server.FriendsApi.longOf;
import static com.app.net.server.FriendsApi.user;

public class TopicApi {

	static void register() {
		Api.on("/api/listTopic", TopicApi::listTopic);
		Api.on("/api/sendtopic", TopicApi::sendTopic);
		Api.on("/api/uploadPicture", TopicApi::uploadPicture);
		Api.on("/api/addFeedback", TopicApi::addFeedback);
	}

	/**
	 * GET listTopic (id, pagesize, type): type 1 the user's own topics, type 2 his and those of the users he
	 * follows; the newest pagesize, {"list": [{topic_id, user_id, nickname, photo, isv, content, images,
	 * sendtime, love}], "result": [{"topic_id"}] the ones he praised}.
	 */
	static Object listTopic(Req r) {
		String uid = r.p("id");
		if (user(uid) == null) {
			return Api.fail("用户不存在");
		}
		List<String> authors = new ArrayList<>();
		authors.add(uid);
		if ("2".equals(r.p("type"))) {
			authors.addAll(FriendsApi.followed(uid));
		}
		List<JsonObject> rows = new ArrayList<>(Store.where("topics", t -> authors.contains(str(t, "user_id"))));
		rows.sort((a, b) -> Long.compare(longOf(b, "sendtime"), longOf(a, "sendtime")));
		JsonArray list = new JsonArray();
		for (JsonObject t : Api.page(rows, 1, r.i("pagesize", 10))) {
			JsonObject u = user(str(t, "user_id"));
			JsonObject o = new JsonObject();
			o.addProperty("topic_id", str(t, "topic_id"));
			o.addProperty("user_id", str(t, "user_id"));
			o.addProperty("nickname", u == null ? "匿名用户" : str(u, "nickname"));
			o.addProperty("photo", u == null ? "" : str(u, "photo"));
			o.addProperty("isv", u == null ? "0" : String.valueOf(intOf(u, "isv")));
			o.addProperty("content", str(t, "content"));
			if (str(t, "images").isEmpty()) {
				o.add("images", JsonNull.INSTANCE);
			} else {
				o.addProperty("images", str(t, "images"));
			}
			o.addProperty("sendtime", longOf(t, "sendtime"));
			o.addProperty("love", intOf(t, "love"));
			list.add(o);
		}
		JsonArray result = new JsonArray();
		for (JsonObject l : Store.where("loves", l -> uid.equals(str(l, "id")) && !str(l, "topic_id").isEmpty())) {
			JsonObject o = new JsonObject();
			o.addProperty("topic_id", str(l, "topic_id"));
			result.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("list", list);
		out.add("result", result);
		return out;
	}

	/** POST sendtopic (id, content, photo = an uploaded picture's path): a new topic of the user. */
	static Object sendTopic(Req r) {
		if (user(r.p("id")) == null) {
			return Api.fail("您还未登陆");
		}
		if (!r.has("content") || r.p("content").trim().isEmpty()) {
			return Api.fail("话题内容不能为空");
		}
		JsonObject row = new JsonObject();
		row.addProperty("topic_id", String.valueOf(Store.nextId()));
		row.addProperty("user_id", r.p("id"));
		row.addProperty("content", r.p("content").trim());
		if (r.has("photo")) {
			row.addProperty("images", r.p("photo"));
		}
		row.addProperty("sendtime", System.currentTimeMillis() / 1000);
		row.addProperty("love", 0);
		Store.add("topics", row);
		JsonObject o = Api.ok();
		o.addProperty("message", "话题发布成功");
		return o;
	}

	/**
	 * POST uploadPicture (multipart, field "file"): the saved picture, {"info": {"file": {path, name, size,
	 * ext, type, savepath, savename}}}; path is "/media/" + the saved name, which the server then serves.
	 */
	static Object uploadPicture(Req r) {
		File f = r.files.get("file");
		if (f == null) {
			return Api.fail("请选择图片");
		}
		String name = f.getName();
		JsonObject file = new JsonObject();
		file.addProperty("path", "/media/" + name);
		file.addProperty("name", name);
		file.addProperty("size", f.length());
		file.addProperty("ext", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
		file.addProperty("type", "image/jpeg");
		file.addProperty("savepath", "/media/");
		file.addProperty("savename", name);
		JsonObject info = new JsonObject();
		info.add("file", file);
		JsonObject o = Api.ok();
		o.addProperty("message", "上传成功");
		o.add("info", info);
		return o;
	}

	/** POST addFeedback (id when logged in, content, type 1 suggestion / 2 bug / 3 music, contact). */
	static Object addFeedback(Req r) {
		if (!r.has("content") || !r.has("contact")) {
			return Api.fail("请您输入反馈建议及联系方式");
		}
		if (!"1".equals(r.p("type")) && !"2".equals(r.p("type")) && !"3".equals(r.p("type"))) {
			return Api.fail("请选择反馈原因");
		}
		JsonObject row = new JsonObject();
		row.addProperty("feedbackid", String.valueOf(Store.nextId()));
		if (r.has("id")) {
			row.addProperty("id", r.p("id"));
		}
		row.addProperty("type", r.p("type"));
		row.addProperty("content", r.p("content"));
		row.addProperty("contact", r.p("contact"));
		row.addProperty("time", Api.now());
		Store.add("feedbacks", row);
		JsonObject o = Api.ok();
		o.addProperty("message", "感谢您的反馈");
		return o;
	}
}
