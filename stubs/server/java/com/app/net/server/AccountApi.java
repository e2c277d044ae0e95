// Stub server (stand-in for the app's backend): the account endpoints (login, register, member info,
// password, nickname check, profile edit), the user page (findMembers with members_id) and following.
// Lists: "users" {id, mobile, password, nickname, uuid, photo, backdrop, intro, sex:int, isv:int};
// "follows" {followid, userid (the follower), memberid (the followed), status "1" following / "0" ended, date};
// the user page reads "shares" (rows by "user_id", ShareFriendFocus fields) and "loves" {id, dynamic_id}.
package com.app.net.server;

import static com.app.net.server.Api.intOf;
import static com.app.net.server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AccountApi {

	static void register() {
		Api.on("/api/login", AccountApi::login);
		Api.on("/api/register", AccountApi::registerUser);
		Api.on("/api/getMemberInfo", AccountApi::getMemberInfo);
		Api.on("/api/updatePwd", AccountApi::updatePwd);
		Api.on("/api/checkNickName", AccountApi::checkNickName);
		Api.on("/api/editUserInfo", AccountApi::editUserInfo);
		Api.on("/api/findMembers", AccountApi::findMembers);
		Api.on("/api/addFollow", AccountApi::addFollow);
		Api.on("/api/cancelFollow", AccountApi::cancelFollow);
	}

	/** POST login (mobile, password, x, y): checks the stored password; {"code","message"}. */
	static Object login(Req r) {
		if (!r.has("mobile")) {
			return Api.fail("请输入用户名");
		}
		JsonObject user = Store.find("users", "mobile", r.p("mobile"));
		if (user == null) {
			return Api.fail("该账号还没有注册");
		}
		if (!str(user, "password").equals(r.p("password"))) {
			return Api.fail("密码错误");
		}
		setIf(user, "x", r.p("x"));
		setIf(user, "y", r.p("y"));
		JsonObject o = Api.ok();
		o.addProperty("message", "登录成功");
		return o;
	}

	/**
	 * POST register. Two forms: a third-party sign-in (nickname, uuid, x, y), which creates the user
	 * once and otherwise succeeds; or a phone account (mobile, nickname, password).
	 */
	static Object registerUser(Req r) {
		if (r.has("uuid")) {
			JsonObject user = Store.find("users", "uuid", r.p("uuid"));
			if (user == null) {
				user = newUser(r.p("nickname"));
				user.addProperty("uuid", r.p("uuid"));
				Store.add("users", user);
			}
			setIf(user, "x", r.p("x"));
			setIf(user, "y", r.p("y"));
			JsonObject o = Api.ok();
			o.addProperty("message", "注册成功");
			return o;
		}
		if (!r.has("mobile") || !r.has("password") || !r.has("nickname")) {
			return Api.fail("手机号、昵称和密码不能为空");
		}
		if (Store.find("users", "mobile", r.p("mobile")) != null) {
			return Api.fail("此用户已存在");
		}
		if (Store.find("users", "nickname", r.p("nickname")) != null) {
			return Api.fail("该昵称已被使用");
		}
		JsonObject user = newUser(r.p("nickname"));
		user.addProperty("mobile", r.p("mobile"));
		user.addProperty("password", r.p("password"));
		Store.add("users", user);
		JsonObject o = Api.ok();
		o.addProperty("message", "注册成功");
		return o;
	}

	static JsonObject newUser(String nickname) {
		JsonObject user = new JsonObject();
		user.addProperty("id", String.valueOf(Store.nextId()));
		user.addProperty("nickname", nickname == null ? "音乐爱好者" : nickname);
		user.addProperty("sex", 1);
		user.addProperty("isv", 0);
		return user;
	}

	/** GET getMemberInfo (uuid or mobile): the user as a top-level object (UserInfo), or a failure. */
	static Object getMemberInfo(Req r) {
		JsonObject user = null;
		if (r.has("uuid")) {
			user = Store.find("users", "uuid", r.p("uuid"));
		} else if (r.has("mobile")) {
			user = Store.find("users", "mobile", r.p("mobile"));
		}
		if (user == null) {
			return Api.fail("用户不存在");
		}
		return userInfo(user);
	}

	/** The public fields of a user, with follow and fans counted from "follows" (as strings). */
	static JsonObject userInfo(JsonObject user) {
		JsonObject o = new JsonObject();
		String id = str(user, "id");
		o.addProperty("id", id);
		o.addProperty("nickname", str(user, "nickname"));
		// An unset picture or intro is left out (null in the app), so no image is asked for it.
		for (String key : new String[] { "photo", "backdrop", "intro" }) {
			if (!str(user, key).isEmpty()) {
				o.addProperty(key, str(user, key));
			}
		}
		o.addProperty("sex", intOf(user, "sex"));
		o.addProperty("isv", intOf(user, "isv"));
		o.addProperty("follow", String.valueOf(Store.where("follows", f -> id.equals(str(f, "userid")) && "1".equals(str(f, "status"))).size()));
		o.addProperty("fans", String.valueOf(Store.where("follows", f -> id.equals(str(f, "memberid")) && "1".equals(str(f, "status"))).size()));
		return o;
	}

	/** POST updatePwd (mobile, password). */
	static Object updatePwd(Req r) {
		JsonObject user = r.has("mobile") ? Store.find("users", "mobile", r.p("mobile")) : null;
		if (user == null) {
			return Api.fail("该账号还没有注册");
		}
		if (!r.has("password")) {
			return Api.fail("密码不能为空");
		}
		user.addProperty("password", r.p("password"));
		JsonObject o = Api.ok();
		o.addProperty("message", "修改成功");
		return o;
	}

	/** GET checkNickName (nickname): 1000 when nobody uses it. */
	static Object checkNickName(Req r) {
		if (!r.has("nickname")) {
			return Api.fail("昵称不能为空");
		}
		if (Store.find("users", "nickname", r.p("nickname")) != null) {
			return Api.fail("该昵称已被使用");
		}
		JsonObject o = Api.ok();
		o.addProperty("message", "昵称可用");
		return o;
	}

	/** POST editUserInfo (id, photo, backdrop, nickname, sex, intro): stores the fields that are given. */
	static Object editUserInfo(Req r) {
		JsonObject user = r.has("id") ? Store.find("users", "id", r.p("id")) : null;
		if (user == null) {
			return Api.fail("用户不存在");
		}
		setIf(user, "photo", r.p("photo"));
		setIf(user, "backdrop", r.p("backdrop"));
		setIf(user, "nickname", r.p("nickname"));
		setIf(user, "intro", r.p("intro"));
		String sex = given(r.p("sex"));
		if (sex != null) {
			try {
				user.addProperty("sex", Integer.parseInt(sex.trim()));
			} catch (NumberFormatException e) {
				return Api.fail("性别有误");
			}
		}
		JsonObject o = Api.ok();
		o.addProperty("message", "修改成功");
		return o;
	}

	/**
	 * GET findMembers (id = viewer, members_id, pagesize): the user page, {"userinfo":{..},
	 * "shar":[..], "sharCount":n, "isfollow":0|1, "result":[{"dynamic_id"}]}. The singer form
	 * (singerid) belongs to DiscoveryApi.
	 */
	static Object findMembers(Req r) {
		if (!r.has("members_id")) {
			return null;
		}
		String memberId = r.p("members_id");
		JsonObject member = Store.find("users", "id", memberId);
		if (member == null) {
			return Api.fail("用户不存在");
		}
		String viewer = given(r.p("id"));
		List<JsonObject> shares = new ArrayList<>(Store.where("shares", "user_id", memberId));
		shares.sort((a, b) -> str(b, "sdate").compareTo(str(a, "sdate")));
		JsonArray shar = new JsonArray();
		for (JsonObject s : Api.page(shares, 1, r.i("pagesize", 5))) {
			// The sharer's name, picture and badge come from the user when the row does not hold them.
			JsonObject row = s.deepCopy();
			for (String key : new String[] { "nickname", "photo", "isv" }) {
				if (!row.has(key) && member.has(key)) {
					row.add(key, member.get(key));
				}
			}
			shar.add(row);
		}
		JsonObject out = new JsonObject();
		out.add("userinfo", userInfo(member));
		out.add("shar", shar);
		out.addProperty("sharCount", shares.size());
		out.addProperty("isfollow", viewer != null && findFollow(viewer, memberId, "1") != null ? 1 : 0);
		JsonArray result = new JsonArray();
		if (viewer != null) {
			for (JsonObject s : shares) {
				String shareId = str(s, "shareid");
				if (!Store.where("loves", l -> viewer.equals(str(l, "id")) && shareId.equals(str(l, "dynamic_id"))).isEmpty()) {
					JsonObject p = new JsonObject();
					p.addProperty("dynamic_id", shareId);
					result.add(p);
				}
			}
		}
		out.add("result", result);
		return out;
	}

	/** POST addFollow (id, memberid): id now follows memberid. */
	static Object addFollow(Req r) {
		String id = r.p("id");
		String memberId = r.p("memberid");
		if (id == null || memberId == null || Store.find("users", "id", id) == null || Store.find("users", "id", memberId) == null) {
			return Api.fail("关注失败");
		}
		if (id.equals(memberId)) {
			return Api.fail("不能关注自己");
		}
		JsonObject follow = findFollow(id, memberId, null);
		if (follow == null) {
			follow = new JsonObject();
			follow.addProperty("followid", String.valueOf(Store.nextId()));
			follow.addProperty("userid", id);
			follow.addProperty("memberid", memberId);
			follow.addProperty("status", "1");
			follow.addProperty("date", Api.now());
			Store.add("follows", follow);
		} else {
			follow.addProperty("status", "1");
			follow.addProperty("date", Api.now());
		}
		JsonObject o = Api.ok();
		o.addProperty("message", "关注成功");
		return o;
	}

	/**
	 * GET cancelFollow (id, memberid, status): status 0 ends a follow; status 1 takes up again a
	 * follow that exists (a failure when there is none, so that the app falls back to addFollow).
	 */
	static Object cancelFollow(Req r) {
		String id = r.p("id");
		String memberId = r.p("memberid");
		String status = r.has("status") ? r.p("status") : "0";
		if (id == null || memberId == null) {
			return Api.fail("请先登录");
		}
		JsonObject follow = findFollow(id, memberId, null);
		if ("1".equals(status)) {
			if (follow == null) {
				return Api.fail("您还没有关注过该用户");
			}
			follow.addProperty("status", "1");
			follow.addProperty("date", Api.now());
			JsonObject o = Api.ok();
			o.addProperty("message", "关注成功");
			return o;
		}
		if (follow == null || !"1".equals(str(follow, "status"))) {
			return Api.fail("您还没有关注该用户");
		}
		follow.addProperty("status", "0");
		JsonObject o = Api.ok();
		o.addProperty("message", "取消关注成功");
		return o;
	}

	/** The follows row of id following memberId (with that status, or any when status is null). */
	static JsonObject findFollow(String id, String memberId, String status) {
		List<JsonObject> rows = Store.where("follows", f -> id.equals(str(f, "userid")) && memberId.equals(str(f, "memberid"))
				&& (status == null || status.equals(str(f, "status"))));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A parameter value, or null when it is missing or the text "null" the app sends for an unset id. */
	static String given(String v) {
		return v == null || v.equals("null") ? null : v;
	}

	static void setIf(JsonObject o, String key, String v) {
		if (given(v) != null) {
			o.addProperty(key, v);
		}
	}
}
