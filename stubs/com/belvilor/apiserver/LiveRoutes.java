// Part of the API server stand-in (com.belvilor.apiserver): live rooms (watch, host, members, mic seats, gifts,
// guards, kicks and silences; gifts, kicks and silences told to the room's chat group through the IM stand-in), picture posts (trends) and
// the messages on them, friends for private chat, badges, and the wallet. Money is account data: every purse starts
// empty; gifts and paid room actions move diamonds or coins from the giver's purse to the anchor's income, which the
// anchor exchanges or cashes out within its balance; nothing is bought: orders are not created and payments stay
// unpaid.
package com.belvilor.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.IMServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.belvilor.apiserver.Routes.fail;
import static com.belvilor.apiserver.Routes.ok;
import static com.belvilor.apiserver.Routes.page;

final class LiveRoutes {
    private final Routes rt;
    private final Store st;

    LiveRoutes(Routes rt) {
        this.rt = rt;
        this.st = rt.st;
    }

    static JsonObject trend(Store st, JsonObject t, String who) {
        String id = Json.string(t, "trId");
        JsonObject pic = Json.object("did", id, "uid", Json.string(t, "uid"), "desc", Json.string(t, "desc"), "picUrls", t.get("picUrls"),
                "width", Json.number(t, "width"), "height", Json.number(t, "height"), "ratio", t.get("ratio"), "createTime", Json.number(t, "time"),
                "publishStatus", 1, "anchor", st.user(Json.string(t, "uid"), who), "commentCount", st.commentsOn(id).size(),
                "likeCount", st.count("praise", id), "liked", who != null && st.set("praise", who).contains(id),
                "scanCount", st.count("watched", id));
        return Json.object("trId", id, "type", "trend_tuwen", "createTime", Json.number(t, "time"), "tuwen", pic);
    }

    /** Comments and praises by others on who's picture posts, newest first, as the app's message list shows them. */
    static List<JsonObject> trendMessages(Store st, String who) {
        List<JsonObject> msgs = new ArrayList<>();
        for (JsonObject t : st.trendsOf(who)) {
            String id = Json.string(t, "trId");
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject c : st.commentsOn(id)) {
                acts.add(Json.object("uid", Json.string(c, "uid"), "type", "comment", "context", Json.string(c, "content"), "createTime", Json.number(c, "time")));
            }
            for (JsonObject u : st.users) {
                String uid = Json.string(u, "uid");
                if (st.set("praise", uid).contains(id)) {
                    acts.add(Json.object("uid", uid, "type", "praise", "context", "", "createTime", st.markedAt("praise", uid, id)));
                }
            }
            JsonArray pics = t.getAsJsonArray("picUrls");
            for (JsonObject m : acts) {
                JsonObject u = st.user(Json.string(m, "uid"), who);
                if (!who.equals(Json.string(m, "uid"))) {
                    m.add("pic", pics != null && pics.size() > 0 ? pics.get(0) : null);
                    m.add("picAddress", u.get("picAddress"));
                    m.add("nickName", u.get("nickName"));
                    m.addProperty("rid", id);
                    m.addProperty("trendType", "trend_tuwen");
                    msgs.add(m);
                }
            }
        }
        msgs.sort((a, b) -> Long.compare(Json.number(b, "createTime"), Json.number(a, "createTime")));
        return msgs;
    }

    private JsonObject room(ApiServer.Req r) {
        JsonObject l = Store.find(st.lives, r.param("lsid") == null ? "chatroomId" : "lsid", r.param("lsid", r.param("groupId")));
        if (l == null && r.param("anchor") != null) {
            for (JsonObject o : st.lives) {
                l = r.param("anchor").equals(Json.string(o, "uid")) && !Json.bool(o, "ended") ? o : l;
            }
        }
        return l;
    }

    private JsonObject roomInfo(JsonObject l, ApiServer.Req r) {
        String who = r.who();
        String lsid = Json.string(l, "lsid");
        if (r.boolParam("isEnterLive")) {
            st.mark("audience", lsid, who, true);
        }
        return ok("zuanzuanle", zuanzuanle(who), "yingbf", yingbf(), "giftPackMoney", st.seed.getAsJsonObject("giftPack").get("giftPackMoney"),
                "wacoinPk", who.equals(Json.string(l, "uid")) ? pk(who) : null,   // the PK button is the anchor's own
                "live", st.live(l, who), "anchor", st.user(Json.string(l, "uid"), who),
                "isForbid", st.set("silent", lsid).contains(who), "isKicked", st.set("kicked", lsid).contains(who) || st.set("kickedForever", lsid).contains(who),
                "kickMsg", Json.string(st.seed.getAsJsonObject("roomNotices"), "kickMsg"), "mic", mic(lsid), "isHaveMic", true, "cdn", 1,
                "loopInterval", 60, "wacoinSendInterval", 0, "xiu", st.seed.getAsJsonObject("xiu").get("default"));
    }

    /**
     * The diamond game of the data (one round: no winner is drawn here): a join's price and the limits, the jackpot of
     * everyone's joins so far, the user's joins, and what is left to him for "join all", at most the data's.
     */
    private JsonObject zuanzuanle(String who) {
        JsonObject join = prices().getAsJsonObject("join");
        JsonObject game = st.seed.getAsJsonObject("roomGames").getAsJsonObject("zuanzuanle").deepCopy();
        long jackpot = 0;
        long mine = 0;
        for (JsonObject d : st.donations) {
            if (Json.string(join, "name").equals(Json.string(d, "name"))) {
                jackpot += Json.number(d, "wadiamond");
                mine += Json.string(d, "from").equals(who) ? Json.number(d, "wadiamond") / Json.number(join, "floor") : 0;
            }
        }
        game.add("singleJoinWadiamond", join.get("floor"));
        game.addProperty("jackpotWadiamond", jackpot);
        game.addProperty("hasJoinTimes", mine);
        game.addProperty("maxDynamicJoinTimes", Math.min(Json.number(game, "maxDynamicJoinTimes"), Json.number(game, "maxJoinTimes") - mine));
        return game;
    }

    /** The room's other game, from the data, with its page here. */
    private JsonObject yingbf() {
        JsonObject game = st.seed.getAsJsonObject("roomGames").getAsJsonObject("yingbf").deepCopy();
        game.addProperty("html5Url", st.base + "static/live/yingbf.html");
        return game;
    }

    private JsonObject mic(String lsid) {
        JsonObject m = Json.object("minWadiamond", 0, "isBannedByAnchor", false);
        for (String seat : st.set("mic", lsid)) {
            String[] f = seat.split("\\|");
            m.add(f[0], Json.object("sitType", f[0], "uid", f[1], "nickName", st.user(f[1], null).get("nickName"),
                    "picAddress", st.user(f[1], null).get("picAddress"), "isForbid", st.set("micBan", lsid).contains(f[1])));
        }
        return m;
    }

    private List<JsonObject> members(String lsid, ApiServer.Req r) {
        List<JsonObject> faces = new ArrayList<>();
        for (String uid : st.set("audience", lsid)) {
            if (!st.set("kicked", lsid).contains(uid) && !st.set("kickedForever", lsid).contains(uid)) {
                faces.add(st.user(uid, r.who()));
            }
        }
        return faces;
    }

    void register() {
        rt.on(r -> {
            JsonObject l = room(r);
            return l == null ? fail("live room not found") : roomInfo(l, r);
        }, "live/session/live_info.json", "live/session/live_forenotice.json");
        rt.on(r -> {
            String uid = r.param("anchor", r.who());
            JsonObject l = room(r);
            return ok("anchor", st.user(uid, r.who()), "live", l == null ? null : st.live(l, r.who()));
        }, "live/user/info.json");
        rt.on(r -> {
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject l : Store.newest(st.lives)) {
                if (!Json.bool(l, "ended") && !Json.string(l, "lsid").equals(r.param("lsid"))) {
                    lives.add(st.live(l, r.who()));
                }
            }
            return page(ok("topics", rt.topics(r.who())), "lives", lives, r);
        }, "v4/recommv5/postlive_recomm.json");
        rt.on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject l : Store.newest(st.lives)) {
                cards.add(Store.card("live", "small", "live", st.live(l, r.who())));
            }
            return page(Json.object("anchor", null), "cards", cards, r);
        }, "v4/nav/playbackRecomm.json");
        rt.on(r -> {
            boolean anchor = Json.bool(st.userRecord(r.who()), "anchor");
            return ok("msg", anchor ? "" : "apply to be an anchor first", "level", anchor ? 1 : 0, "before", anchor ? "false" : "true");
        }, "live/register/need2Register.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null) {
                return fail("please log in first");
            }
            u.addProperty("anchor", true);
            u.addProperty("realName", r.param("realName"));
            u.addProperty("cardId", r.param("cardId"));
            if (Json.number(u, "roomId") == 0) {
                u.addProperty("roomId", 2000 + st.users.indexOf(u));
            }
            return ok("msg", "");
        }, "live/register/live.json");
        rt.on(r -> Json.object("success", false, "msg", "no earlier anchor record", "cause", "none"), "live/register/old_info.json");
        rt.on(r -> Json.object("words", st.seed.get("sensitiveWords"), "nicknames", st.seed.get("staffNicknames")), "live/sensitive_word.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u != null && !Json.bool(u, "anchor")) {
                return fail("105");   // the app's code for "not an anchor yet": it opens the anchor application
            }
            JsonArray posters = st.setting(r.who()).has("posters") ? st.setting(r.who()).getAsJsonArray("posters") : new JsonArray();
            return ok("poster", posters.size() == 0 ? null : posters.get(posters.size() - 1), "topics", rt.topics(r.who()),
                    "receiceWacoin", true, "activateMic", true, "msg", u == null ? "please log in first" : "",
                    "publish", Json.object("publishUrl", "rtmp://127.0.0.1/live/" + r.who(), "publishSource", "tencent", "bitRate", 800, "fps", 15));
        }, "live/session/before_live.json");
        rt.on(r -> {
            JsonArray posters = st.setting(r.who()).has("posters") ? st.setting(r.who()).getAsJsonArray("posters") : new JsonArray();
            return ok("posters", posters, "datas", posters);
        }, "live/poster/available.json");
        rt.on(r -> {
            JsonArray posters = st.setting(r.who()).getAsJsonArray(r.path.contains("photo") ? "album" : "posters");
            for (int i = 0; posters != null && i < posters.size(); i++) {
                if (String.valueOf(r.param("id")).contains(Json.string(posters.get(i).getAsJsonObject(), "id"))) {
                    posters.remove(i--);
                }
            }
            return ok();
        }, "live/poster/deletePoster.json", "live/photoAlbum/deletePhoto.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null || !Json.bool(u, "anchor")) {
                return fail("only anchors may go live");
            }
            long start = Math.max(System.currentTimeMillis(), Routes.num(r.param("startTime", "0")));   // "0": now
            JsonObject l = Json.object("lsid", st.newId("l"), "uid", r.who(), "name", r.param("name", "My live"), "cid", r.param("topic", "hiphop"),
                    "chatroomId", r.param("chatRoomId"), "poster", r.param("posterUrl"), "onlineCount", 0, "time", start, "ended", start > System.currentTimeMillis());
            st.lives.add(l);
            return roomInfo(l, r);
        }, "live/session/create_session.json");
        rt.on(r -> {
            JsonObject l = room(r);
            if (l == null || !r.who().equals(Json.string(l, "uid"))) {
                return fail("not your live room");
            }
            boolean start = r.path.endsWith("forenotice_start_live.json");
            l.addProperty("ended", !start);
            if (start && r.param("chatRoomId") != null) {
                l.addProperty("chatroomId", r.param("chatRoomId"));
            }
            if (r.path.endsWith("revoke_live.json")) {
                st.lives.remove(l);
            }
            return roomInfo(l, r);
        }, "live/session/forenotice_start_live.json", "live/session/end_live.json", "live/session/revoke_live.json");
        rt.on(r -> {
            JsonObject l = room(r);
            if (l != null) {
                l.addProperty("alive", System.currentTimeMillis());
            }
            return ok("msg", l == null ? "" : "ch_" + Json.string(l, "lsid"));
        }, "live/session/alive_report.json", "live/session/reported_live_channel.json");
        rt.on(r -> {
            JsonObject l = room(r);
            String lsid = l == null ? "" : Json.string(l, "lsid");
            List<JsonObject> faces = members(lsid, r);
            if (r.path.contains("Forbid")) {
                faces.clear();
                for (String uid : st.set("silent", lsid)) {
                    faces.add(st.user(uid, r.who()));
                }
            }
            return page(new JsonObject(), "userFaces", faces, r);
        }, "live/callbackclient/getGroupUserInfos.json", "live/callbackclient/getForbidUserInfos.json");
        rt.on(r -> {
            List<JsonObject> faces = new ArrayList<>();
            for (String uid : st.set("forever".equals(r.param("type")) ? "kickedForever" : "kicked", r.param("lsid", ""))) {
                faces.add(st.user(uid, r.who()));
            }
            return page(new JsonObject(), "userFaces", faces, r);
        }, "live/user/getKickedList.json");
        rt.on(r -> owner(r, "forever".equals(r.param("type")) ? "kickedForever" : "kicked", r.param("fanUid", r.param("fanId", r.param("targetUid"))),
                !r.path.endsWith("unBan.json")),
                "live/user/kickUser.json", "live/user/unBan.json");
        rt.on(r -> owner(r, "silent", r.param("fanUid", r.param("targetUid")), r.path.endsWith("silentInLive.json")),
                "live/user/silentInLive.json", "live/user/unsilent.json");
        rt.on(r -> {
            String lsid = r.param("lsid", "");
            String seat = r.param("sitType", "single") + "|" + r.who();
            if (r.path.endsWith("onMic.json")) {
                long price = Math.max(r.intParam("wadiamond", 0), Json.number(st.setting("mic:" + lsid), "minWadiamond"));
                JsonObject refused = price > 0 ? pay(r, room(r), price, false, Json.string(prices().getAsJsonObject("onMic"), "name"), 1) : null;
                if (refused != null) {
                    return refused;
                }
                st.mark("mic", lsid, seat, true);
            } else if (r.path.endsWith("offMic.json")) {
                st.mark("mic", lsid, seat, false);
            } else if (r.path.endsWith("banMic.json") || r.path.endsWith("unbanMic.json")) {
                st.mark("micBan", lsid, r.param("targetUid", ""), r.path.endsWith("banMic.json") && !r.path.contains("unban"));
            }
            return ok("msg", "", "minWadiamond", 0, "imMsg", Json.object("mic", mic(lsid), "lsid", lsid, "uid", r.who()));
        }, "live/mic/onMic.json", "live/mic/offMic.json", "live/mic/banMic.json", "live/mic/unbanMic.json", "live/mic/recordSpeak.json");
        rt.on(r -> {
            JsonObject set = st.setting("mic:" + r.param("lsid", ""));
            if (r.param("setMin") != null) {
                set.addProperty("minWadiamond", r.intParam("setMin", 0));
            }
            JsonObject single = prices().getAsJsonObject("onMic").deepCopy();
            single.addProperty("minWadiamond", Json.number(set, "minWadiamond"));
            single.addProperty("currentWadiamond", 0);
            return ok("single", single);
        }, "live/mic/getAnchorMicSetting.json", "live/mic/setAnchorMicSetting.json");
        rt.on(r -> {
            JsonObject seat = mic(r.param("lsid", "")).getAsJsonObject(r.param("sitType", "single"));
            return ok("info", seat, "showType", seat == null ? "empty" : "member");
        }, "live/mic/getMicInfo.json");
        rt.on(r -> {
            List<JsonObject> tabs = new ArrayList<>();
            List<JsonObject> gifts = new ArrayList<>();
            for (JsonObject g : st.list("gifts")) {
                JsonObject gift = g.deepCopy();
                gift.addProperty("pic", st.img("gift_" + Json.string(g, "giftId")));
                gift.addProperty("num", 1);
                gift.addProperty("maxNum", 99);
                gifts.add(gift);
            }
            tabs.add(Json.object("tabName", "Gifts", "tabId", "t1", "productList", gifts));
            return ok("typeList", tabs, "tickets", new JsonArray(), "pack", Json.object("tabName", "Pack", "tabId", "pack",
                    "productList", new JsonArray()), "isPackNew", false);
        }, "live/session/listGiftTabs.json");
        rt.on(r -> {
            List<JsonObject> faces = new ArrayList<>();
            for (JsonObject e : st.list("micExpressions")) {
                JsonObject f = e.deepCopy();
                faces.add(f);
                f.addProperty("pic", st.img("face_" + Json.string(f, "id")));
                f.addProperty("gif", st.img("face_" + Json.string(f, "id")));
            }
            return ok("productList", faces);
        }, "live/session/listExpressionOnMic.json");
        rt.on(r -> ok("productList", st.seed.get("drawGifts")), "live/session/listDrawGift.json");
        rt.on(this::donate, "live/session/donate_wadiamond.json", "live/session/donate.json", "live/session/donate_top_comment.json");
        rt.on(this::paidAction, "live/session/donate_draw.json", "live/session/donate_voice.json", "live/guardianship/becomeOrPK.json",
                "live/zuanzuanle/join.json", "live/zuanzuanle/joinOneOff.json", "live/broker/bidding.json");
        rt.on(r -> ok("msg", ""), "live/session/endGiftCombo.json", "live/session/endVoiceGift.json", "live/session/recordChat.json",
                "live/session/changeLiveMod.json", "live/guardianship/offline.json");
        rt.on(r -> {
            if (!Json.bool(st.userRecord(r.who()), "anchor")) {
                return fail("only the anchor may do this");
            }
            st.setting("room:" + r.param("lsid", "")).addProperty(r.path.contains("announcement") ? "notice" : "minTopComment",
                    r.param("text", r.param("minWadiamond", "")));
            return ok("msg", "");
        }, "live/guardianship/announcement.json", "live/session/set_top_comment_min.json");
        rt.on(r -> Json.object("isGrabSuccess", false, "firstMsg", "No red packet left", "secondMsg", "", "num", 0, "giftPackMoney", 0),
                "live/session/grabRedpack.json");
        rt.on(r -> {
            JsonObject pack = st.seed.getAsJsonObject("giftPack");
            JsonArray gifts = pack.getAsJsonArray("gifts").deepCopy();
            for (JsonElement g : gifts) {
                g.getAsJsonObject().addProperty("pic", st.img("gift_" + Json.string(g.getAsJsonObject(), "giftId")));
            }
            JsonObject out = pack.getAsJsonObject(r.loggedIn() ? "grabbed" : "guest").deepCopy();
            out.addProperty("isGrabbed", r.loggedIn());   // a guest logs in to grab it
            out.add("giftPackMoney", pack.get("giftPackMoney"));
            out.add("btnMessage", pack.get("btnMessage"));
            out.add("giftList", gifts);
            return out;
        }, "live/session/getNochargePack.json");
        rt.on(r -> ok("zuanzuanle", zuanzuanle(r.who()), "zzlJoinStatus", 0), "live/zuanzuanle/status.json");
        rt.on(r -> {
            JsonObject game = st.seed.getAsJsonObject("roomGames").getAsJsonObject("yingbf");
            return new ApiServer.Html(Json.string(game, "name"), Json.string(game, "page"));
        }, "static/live/yingbf.html");
        rt.on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            String lsid = r.param("lsid", "");
            for (String uid : st.set("guard", lsid)) {
                cards.add(Json.object("ct", "guardianship", "guardianship", Json.object("uid", uid, "lsid", lsid, "nickName", st.user(uid, null).get("nickName"))));
            }
            return page(ok("notCards", new JsonArray(), "first_pos", 0), "cards", cards, r);
        }, "live/guardianship/topList.json");
        rt.on(r -> {
            JsonObject guard = prices().getAsJsonObject("becomeOrPK");
            return Json.object("success", true, "bottomPrice", guard.get("floor"), "markup", guard.get("markup"));
        }, "live/guardianship/before.json");
        rt.on(r -> {
            List<JsonObject> brokers = brokers(r);
            JsonObject mine = Store.find(brokers, "uid", r.who());
            return Json.object("success", true, "brokerCount", brokers.size(), "consume", mine == null ? 0 : Json.number(mine, "wadiamond"),
                    "exchange", prices().getAsJsonObject("bidding").get("exchange"), "min", prices().getAsJsonObject("bidding").get("floor"),
                    "brokers", brokers, "surplus", 0, "renewals", mine != null, "last_pos", -1);
        }, "live/broker/before.json", "live/broker/getLiveTenBrokers.json");
        rt.on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject b : brokers(r)) {
                cards.add(Store.card("broker", "small", "broker", b));
            }
            return page(new JsonObject(), "cards", cards, r);
        }, "live/broker/list.json");
        rt.on(r -> ok("timeStr", Json.string(st.seed.getAsJsonObject("pk"), "timeStr"), "remark", Json.string(st.seed.getAsJsonObject("pk"), "remark")),
                "live/pk/beforeJoinPk.json");
        rt.on(r -> {
            if (!Json.bool(st.userRecord(r.who()), "anchor")) {
                return fail("only the anchor may do this");
            }
            st.mark("pk", r.who(), "signed", r.path.endsWith("anchorJoinPk.json"));
            return ok("msg", "", "nextStatus", Json.number(pk(r.who()), "nextStatus"));
        }, "live/pk/anchorJoinPk.json", "live/pk/anchorCancelPk.json");
        rt.on(r -> {
            JsonObject l = room(r);
            if (l == null) {
                return fail("live room not found");
            }
            List<JsonObject> bills = new ArrayList<>();
            for (JsonObject u : givers(Json.string(l, "lsid"), null, r.who(), null)) {
                bills.add(Json.object("ct", "anchor", "anchor", u));
            }
            return page(ok("live", st.live(l, r.who())), "anchors", bills, r);
        }, "live/session/live_bill.json");
        rt.on(r -> {
            boolean coin = r.path.contains("Coin");
            String kind = coin ? "outWacoin" : "outWadiamond";
            List<JsonObject> ranked = givers(r.param("lsid", ""), null, r.who(), null);
            ranked.removeIf(u -> Json.number(u, kind) == 0);
            ranked.sort((a, b) -> Long.compare(Json.number(b, kind), Json.number(a, kind)));
            StringBuilder list = new StringBuilder();
            for (JsonObject u : ranked) {
                list.append("<li>").append(Json.string(u, "nickName")).append(": ").append(Json.number(u, kind)).append(coin ? " 蛙币" : " 蛙钻").append("</li>");
            }
            return new ApiServer.Html(coin ? "蛙币榜" : "蛙钻榜", list.length() == 0 ? "No gifts yet" : "<ol>" + list + "</ol>");
        }, "static/live/liveCoinContribution.html", "static/live/liveDiamondContribution.html");
        rt.on(r -> {
            int n = r.loggedIn() ? st.setting(r.who()).has("shares") ? st.setting(r.who()).get("shares").getAsInt() + 1 : 1 : 0;
            st.setting(r.who()).addProperty("shares", n);
            return ok("ownShareNum", n, "title", "Watch my live", "url", st.base + "share/live/" + r.param("lsid", ""));
        }, "live/session/share_live.json");
        xiu();
        trends();
        friends();
        wallet();
    }

    /**
     * A gift (type: a gift id, or "wabi" for wacoin; a top comment: its wadiamond): the giver's purse pays it, the anchor's income
     * gets it, the room keeps it, and a gift's message goes to the giver and the room; refused when the giver's purse is short.
     */
    private JsonObject donate(ApiServer.Req r) {
        JsonObject l = room(r);
        JsonObject giver = st.userRecord(r.who());
        JsonObject g = Store.find(st.list("gifts"), "giftId", r.param("type"));
        boolean coin = "wabi".equals(r.param("type"));
        int num = Math.max(1, r.intParam("num", 1));
        if (l == null || giver == null || g == null && !coin && !r.path.endsWith("donate_top_comment.json")) {
            return fail(l == null ? "live room not found" : giver == null ? "please log in first" : "no such gift");
        }
        long price = coin ? num : g != null ? Json.number(g, "wadiamond") * num : Math.max(0, r.intParam("wadiamond", 0));
        JsonObject refused = pay(r, l, price, coin, g != null ? Json.string(g, "name") : coin ? "Wacoin" : "Top comment", num);
        if (refused != null || g == null) {
            return refused != null ? refused : ok("msg", "", "level", Json.number(giver, "level"));
        }
        JsonObject msg = gift(r, l, g, num);   // the giver's room plays it from the answer, the room's others from its chat group
        IMServer.sendToGroup(r.who(), Json.string(l, "chatroomId"), msg.toString().getBytes(StandardCharsets.UTF_8));
        return ok("msg", "", "level", Json.number(giver, "level"), "imMsg", msg);
    }

    /** A gift's "donate" message as LiveMsgPresenter reads it: the gift, its giver and the room; a dance gift's action danced by the giver's role. */
    private JsonObject gift(ApiServer.Req r, JsonObject l, JsonObject g, int num) {
        JsonObject u = st.user(r.who(), null);
        JsonObject msg = Json.object("type", "donate", "donate_type", g.has("imType") ? Json.string(g, "imType") : "gift", "uid", r.who(),
                "nickName", u.get("nickName"), "pic", u.get("picAddress"), "level", u.get("level"), "giftName", Json.string(g, "name"),
                "giftPic", st.img("gift_" + Json.string(g, "giftId")), "num", num, "seq", r.intParam("seq", 0), "comboTime", r.intParam("comboTime", 0),
                "lsid", Json.string(l, "lsid"), "wadiamondTotalCount", st.given(Json.string(l, "lsid"), "wadiamond"),
                "data", Json.string(u, "nickName") + Json.string(st.seed.getAsJsonObject("roomNotices"), "donate") + Json.string(g, "name") + " x" + num);
        if (g.has("actionId")) {
            JsonObject role = st.seed.getAsJsonObject("xiu").getAsJsonObject("default").getAsJsonObject("myRole").deepCopy();
            role.addProperty("uid", r.who());
            role.add("nickName", u.get("nickName"));
            msg.add("waquXiu", Json.object("actionId", Json.string(g, "actionId"), "donateRole", role));
        }
        return msg;
    }

    /**
     * The giver's purse (wacoin or wadiamond) pays price to the income of the anchor (targetUid, else the room's), and the
     * room keeps the gift; null when paid, else the refusal.
     */
    private JsonObject pay(ApiServer.Req r, JsonObject l, long price, boolean coin, String name, int num) {
        JsonObject giver = st.userRecord(r.who());
        String purse = coin ? "payWacoin" : "payWadiamond";
        if (l == null || giver == null) {
            return fail(l == null ? "live room not found" : "please log in first");
        }
        if (Json.number(giver, purse) < price) {
            return fail(coin ? "not enough wacoin" : "not enough diamonds");
        }
        JsonObject anchor = st.userRecord(r.param("targetUid", r.param("anchor", Json.string(l, "uid"))));
        giver.addProperty(purse, Json.number(giver, purse) - price);
        String income = coin ? "incomeWacoin" : "incomeWadiamond";
        anchor.addProperty(income, Json.number(anchor, income) + price);
        st.donations.add(Json.object("id", st.newId("d"), "lsid", Json.string(l, "lsid"), "from", r.who(), "to", Json.string(anchor, "uid"),
                "name", name, "num", num, coin ? "wacoin" : "wadiamond", price, "time", System.currentTimeMillis()));
        return null;
    }

    private JsonObject prices() {
        return st.seed.getAsJsonObject("roomPrices");
    }

    /**
     * A paid room action at its price: a lucky draw (its draw gift's price a point), a voice gift (a price a second), a
     * guardianship or an agent's bid (the offer, at least the floor of the data), a diamond game's joins (as many at the floor as the offer pays).
     */
    private JsonObject paidAction(ApiServer.Req r) {
        JsonObject l = room(r);
        String action = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".json", "").replace("joinOneOff", "join");
        JsonObject p = action.equals("donate_draw") ? Store.find(st.list("drawGifts"), "drawType", r.param("drawType", "1")) : prices().getAsJsonObject(action);
        if (p == null) {
            return fail("no such gift");
        }
        int num = Math.max(1, r.intParam("num", 1));
        long offer = r.intParam("wadiamond", r.intParam("applyTotal", 0));
        long joins = Math.max(1, offer / Math.max(1, Json.number(p, "floor")));   // a diamond game's joins, each at the data's price
        long price = action.equals("donate_draw") ? Json.number(p, "wadiamond") * num : p.has("perSecond")
                ? Json.number(p, "perSecond") * Math.max(1, r.intParam("voiceSeconds", 1)) : action.equals("join") ? joins * Json.number(p, "floor")
                : Math.max(offer, Json.number(p, "floor"));
        String name = Json.string(p, "name");
        JsonObject refused = pay(r, l, price, false, name, num);
        if (refused != null) {
            return refused;
        }
        if (action.equals("becomeOrPK")) {
            st.mark("guard", Json.string(l, "lsid"), r.who(), true);
        }
        JsonObject game = zuanzuanle(r.who());
        game.addProperty("successJoinTimes", joins);
        game.addProperty("leftWadiamond", Math.max(0, offer - price));
        return ok("msg", "", "voiceId", st.newId("voice"), "zzlJoinStatus", 0, "zuanzuanle", game,
                "wadiamond", Json.number(st.userRecord(r.who()), "payWadiamond"));
    }

    /** An anchor's PK: none going on (pkStatus -1), and signed up (nextStatus 2) or open to sign up (1), as LiveWaCoinPk names them. */
    private JsonObject pk(String anchor) {
        return Json.object("pkStatus", -1, "nextStatus", st.set("pk", anchor).contains("signed") ? 2 : 1);
    }

    /**
     * The agents of the anchor (anchor, else the room's), the most paid first: the bidders' user cards with what their bids
     * paid (wadiamond), from the bids kept as paid room actions under the data's bid name.
     */
    private List<JsonObject> brokers(ApiServer.Req r) {
        JsonObject l = room(r);
        List<JsonObject> out = givers(null, r.param("anchor", l == null ? "" : Json.string(l, "uid")), r.who(), Json.string(prices().getAsJsonObject("bidding"), "name"));
        for (JsonObject u : out) {
            u.add("wadiamond", u.get("outWadiamond"));
        }
        return out;
    }

    /**
     * Who gave in a room (or to an anchor, when lsid is null), the most first: user cards with outWadiamond and outWacoin;
     * only the gifts or paid actions of that name, unless it is null.
     */
    private List<JsonObject> givers(String lsid, String to, String who, String name) {
        java.util.Map<String, JsonObject> by = new java.util.LinkedHashMap<>();
        for (JsonObject d : st.donations) {
            if ((lsid != null ? lsid.equals(Json.string(d, "lsid")) : Json.string(d, "to").equals(to)) && (name == null || name.equals(Json.string(d, "name")))) {
                JsonObject u = by.computeIfAbsent(Json.string(d, "from"), uid -> st.user(uid, who));
                u.addProperty("outWadiamond", Json.number(u, "outWadiamond") + Json.number(d, "wadiamond"));
                u.addProperty("outWacoin", Json.number(u, "outWacoin") + Json.number(d, "wacoin"));
            }
        }
        List<JsonObject> out = new ArrayList<>(by.values());
        out.sort((a, b) -> Long.compare(Json.number(b, "outWadiamond") + Json.number(b, "outWacoin"), Json.number(a, "outWadiamond") + Json.number(a, "outWacoin")));
        return out;
    }

    /** The user's bills of a type (all when null), newest first: gifts received, and the cash-outs and exchanges kept, less those deleted. */
    private List<JsonObject> bills(String who, String type) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject d : st.donations) {
            if (who.equals(Json.string(d, "to"))) {
                bills.add(Json.object("id", Json.string(d, "id"), "billType", "income", "billTime", Json.number(d, "time"), "billCount", Json.number(d, "wadiamond") + Json.number(d, "wacoin"),
                        "incomeType", Json.string(d, "name") + " x" + Json.number(d, "num"), "incomeName", st.user(Json.string(d, "from"), null).get("nickName").getAsString()));
            }
        }
        JsonArray kept = st.setting(who).getAsJsonArray("bills");
        for (int i = 0; kept != null && i < kept.size(); i++) {
            bills.add(kept.get(i).getAsJsonObject());
        }
        bills.removeIf(b -> type != null && !type.equals(Json.string(b, "billType")) || st.set("billDeleted", who).contains(Json.string(b, "id")));
        bills.sort((a, b) -> Long.compare(Json.number(b, "billTime"), Json.number(a, "billTime")));
        return bills;
    }

    /** Keeps a bill of the user's (cash-out, exchange) for myBill. */
    private void bill(String who, Object... kv) {
        if (!st.setting(who).has("bills")) {
            st.setting(who).add("bills", new JsonArray());
        }
        JsonObject bill = Json.object(kv);
        bill.addProperty("id", st.newId("bill"));
        bill.addProperty("billTime", System.currentTimeMillis());
        st.setting(who).getAsJsonArray("bills").add(bill);
    }

    private JsonObject owner(ApiServer.Req r, String set, String target, boolean on) {
        JsonObject l = room(r);
        if (l == null || !r.who().equals(Json.string(l, "uid"))) {
            return fail("only the anchor may do this");
        }
        st.mark(set, Json.string(l, "lsid"), String.valueOf(target), on);
        if (on && set.startsWith("kicked")) {
            st.mark("audience", Json.string(l, "lsid"), String.valueOf(target), false);
        }
        if (on || set.equals("silent")) {   // the room's chat group hears of a silence, its end and a kick, in the anchor's name
            String text = st.user(String.valueOf(target), null).get("nickName").getAsString()
                    + Json.string(st.seed.getAsJsonObject("roomNotices"), on ? set : "unsilent");
            IMServer.sendToGroup(Json.string(l, "uid"), Json.string(l, "chatroomId"), Json.object("type", on ? "forbid" : "unforbid", "uid", target,
                    "nickName", st.user(Json.string(l, "uid"), null).get("nickName"), "isKicked", set.startsWith("kicked"), "data", text)
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        return ok("msg", "");
    }

    private void trends() {
        rt.on(r -> {
            if (!r.loggedIn()) {
                return fail("please log in first");
            }
            JsonElement pics = Json.GSON.fromJson(r.param("picUrls", "[]"), JsonElement.class);
            JsonObject t = Json.object("trId", r.param("trid", st.newId("tr")), "uid", r.who(), "desc", r.param("desc", ""), "picUrls", pics,
                    "width", Routes.num(r.param("width", "0")), "height", Routes.num(r.param("height", "0")), "ratio", r.param("ratio", "1"),
                    "time", System.currentTimeMillis());
            st.trends.add(t);
            return ok("msg", "");
        }, "v4/user/tuwen.json");
        rt.on(r -> {
            JsonObject t = Store.find(st.trends, "trId", r.param("trid"));
            if (t == null || !r.who().equals(Json.string(t, "uid"))) {
                return fail("no post of yours");
            }
            st.trends.remove(t);
            return ok();
        }, "v4/user/trendsDel.json");
        rt.on(r -> {
            String uid = r.param("suid");
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject t : st.trendsOf(uid)) {
                if (!r.boolParam("onlyAnchor") || Json.bool(st.userRecord(Json.string(t, "uid")), "anchor")) {
                    cards.add(Store.card("trend", "small", "trend", trend(st, t, r.who())));
                }
            }
            return Routes.cards(cards, r);
        }, "v4/user/trends.json", "v4/user/selectUsertrends.json");
        rt.on(r -> {
            JsonObject t = Store.find(st.trends, "trId", r.param("trid"));
            if (t == null) {
                return fail("post not found");
            }
            st.mark("watched", r.who(), Json.string(t, "trId"), true);
            List<JsonObject> normal = new ArrayList<>();
            for (JsonObject c : Store.newest(st.commentsOn(Json.string(t, "trId")))) {
                normal.add(rt.commentCard(c, r.who()));
            }
            JsonObject out = page(ok("trend", trend(st, t, r.who())), "commentInfoList", normal, r);
            out.add("normal", out.get("commentInfoList"));
            out.add("hot", new JsonArray());
            return out;
        }, "v4/user/v5TuwenDetail.json");
        rt.on(r -> {
            if (r.intParam("start", 0) == 0) { // the newest page seen: the messages so far are read
                st.setting(r.who()).addProperty("trendMsgsReadAt", System.currentTimeMillis());
            }
            JsonObject out = page(ok(), "dynamics", trendMessages(st, r.who()), r);
            out.add("lastpos", out.get("last_pos"));
            return out;
        }, "v4/dynamic/list.json");
        rt.on(r -> {
            if (r.path.endsWith("changeBadgeDis.json")) {   // dis 1 wears the badge, 0 takes it off
                st.mark("badgeWorn", r.who(), r.param("badgeId", ""), r.boolParam("dis"));
            }
            JsonArray badges = new JsonArray();
            JsonArray worn = new JsonArray();
            JsonObject u = st.userRecord(r.param("targetUid", r.who()));
            for (JsonObject b : st.list("badges")) {
                if (u == null || !u.has("badges") || !u.getAsJsonArray("badges").contains(b.get("badgeId"))) {
                    continue;
                }
                JsonObject badge = b.deepCopy();
                badge.addProperty("pic", st.img("badge_" + Json.string(b, "badgeId")));
                badge.addProperty("bigPic", st.img("badge_big_" + Json.string(b, "badgeId")));
                badge.addProperty("isCurrentOn", st.set("badgeWorn", Json.string(u, "uid")).contains(Json.string(b, "badgeId")));
                badges.add(badge);
                if (Json.bool(badge, "isCurrentOn")) {
                    worn.add(badge);
                }
            }
            return ok("allBigBadges", badges, "disBigBadges", worn);
        }, "live/user/myBadge.json", "live/user/getUserBadge.json", "live/user/changeBadgeDis.json");
    }

    private void friends() {
        rt.on(r -> {
            String to = r.param("fuid");
            if (!r.loggedIn() || st.userRecord(to) == null) {
                return fail(r.loggedIn() ? "no such user" : "please log in first");
            }
            st.setting("apply:" + to).add(r.who(), Json.object("uid", r.who(), "remarks", r.param("remarks", ""), "time", System.currentTimeMillis()));
            return ok("msg", "request sent");
        }, "v4/user/addApplyFriend.json");
        rt.on(r -> {
            List<JsonObject> list = new ArrayList<>();
            for (java.util.Map.Entry<String, JsonElement> e : st.setting("apply:" + r.who()).entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject().deepCopy();
                JsonObject u = st.user(e.getKey(), r.who());
                a.add("nickName", u.get("nickName"));
                a.add("picAddress", u.get("picAddress"));
                list.add(a);
            }
            return page(new JsonObject(), "friends", list, r);
        }, "v4/user/myFriendApply.json");
        rt.on(r -> {
            String from = r.param("fuid", "");
            if (st.setting("apply:" + r.who()).remove(from) == null) {
                return fail("no such request");
            }
            if (r.boolParam("pass")) {
                st.mark("follow", r.who(), from, true);
                st.mark("follow", from, r.who(), true);
            }
            return ok("msg", "");
        }, "v4/user/passOrIgnoreAddFriend.json");
        rt.on(r -> {
            st.settings.remove("apply:" + r.who());
            return ok();
        }, "v4/user/cleanFriendApplyList.json");
        rt.on(r -> {
            List<JsonObject> friends = new ArrayList<>();
            for (String uid : st.set("follow", r.who())) {
                if (st.set("follow", uid).contains(r.who())) {
                    JsonObject u = st.user(uid, r.who());
                    String name = u.get("nickName").getAsString();
                    friends.add(Json.object("uid", uid, "nickName", name, "picAddress", u.get("picAddress"), "pinyin", name.toLowerCase(),
                            "firstLetter", name.substring(0, 1).toUpperCase()));
                }
            }
            return ok("friends", friends);
        }, "v4/user/myFriends.json");
        rt.on(r -> {
            st.setting(r.who()).addProperty("friendWadiamond", r.intParam("wadiamond", 0));
            return ok("msg", "");
        }, "v4/user/friendSetting.json");
        rt.on(r -> ok("wadiamond", Json.number(st.setting(r.param("fuid", r.who())), "friendWadiamond"),
                "applyCount", st.setting("apply:" + r.who()).size()), "v4/user/privateLetterPaged.json");
        rt.on(r -> ok("wadiamond", Json.number(st.setting(r.param("fuid", r.who())), "friendWadiamond")), "v4/user/getFriendSettingWadiamond.json");
        rt.on(r -> {
            // type 1: the asker keeps a lottery shop (an anchor); 2: bound to none yet; 3: bound to the anchor given
            if (Json.bool(st.userRecord(r.who()), "anchor")) {
                return ok("type", 1, "msg", "", "anchor", st.user(r.who(), r.who()));
            }
            if (r.param("roomId") != null) {
                JsonObject anchor = null;
                for (JsonObject u : st.users) {
                    anchor = Json.bool(u, "anchor") && String.valueOf(Json.number(u, "roomId")).equals(r.param("roomId")) ? u : anchor;
                }
                if (anchor == null || !r.loggedIn()) {
                    return Json.object("success", false, "msg", anchor == null ? "no such room" : "please log in first", "type", 0);
                }
                st.setting(r.who()).addProperty("lotteryShop", Json.string(anchor, "uid"));
            }
            String shop = Json.string(st.setting(r.who()), "lotteryShop");
            return shop == null ? ok("type", 2, "msg", "") : ok("type", 3, "msg", "", "anchor", st.user(shop, r.who()));
        }, "v4/lottery/followLotteryShopkeeper.json");
        rt.on(r -> {
            String code = r.param("code", "");
            if (Store.find(st.list("invitationCodes"), "code", code) == null) {
                return fail("invitation code not valid");
            }
            return st.mark("invitationUsed", "all", code, true) ? ok("msg", "") : fail("invitation code already used");
        }, "v4/invitation/useInvitationCode.json");
    }

    private void wallet() {
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            return u == null ? fail("please log in first") : ok("incomeWacoin", Json.number(u, "incomeWacoin"), "payWacoin", Json.number(u, "payWacoin"),
                    "payWadiamond", Json.number(u, "payWadiamond"), "incomeWadiamond", Json.number(u, "incomeWadiamond"),
                    "exchange", st.seed.get("cashExchange"), "ticketNum", 0, "incomeExchangePay", st.seed.get("exchangeTiers"));
        }, "live/user/myPurse.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null || Json.string(u, "realName") == null) {
                return fail(u == null ? "please log in first" : "Cash-out needs the real name of an anchor application");
            }
            List<JsonObject> configs = new ArrayList<>();
            for (JsonObject c : st.list("cashConfigs")) {
                JsonObject config = c.deepCopy();
                config.addProperty("availableWadiamond", Math.min(Json.number(u, "incomeWadiamond"), Json.number(c, "maxDrawAmount")));
                configs.add(config);
            }
            JsonObject banks = st.setting(r.who()).has("banks") ? st.setting(r.who()).getAsJsonObject("banks") : new JsonObject();
            return ok("availableAmount", Json.number(u, "incomeWadiamond"), "exchange", st.seed.get("cashExchange"), "realName", Json.string(u, "realName"),
                    "tips", "", "configs", configs, "bankAccounts", new ArrayList<>(banks.asMap().values()));
        }, "live/cashdraw/newBefore.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            JsonObject banks = st.setting(r.who()).getAsJsonObject("banks");
            JsonObject bank = null;
            for (java.util.Map.Entry<String, JsonElement> e : banks == null ? new JsonObject().entrySet() : banks.entrySet()) {
                bank = Json.string(e.getValue().getAsJsonObject(), "id").equals(r.param("bankId")) ? e.getValue().getAsJsonObject() : bank;
            }
            JsonObject config = bank == null ? null : Store.find(st.list("cashConfigs"), "bankType", Json.string(bank, "bankType"));
            int n = r.intParam("applyWadiamond", 0);
            if (u == null || config == null) {
                return fail(u == null ? "please log in first" : "bind an account first");
            }
            if (n < Json.number(config, "minDrawAmount") || n > Json.number(config, "maxDrawAmount") || n > Json.number(u, "incomeWadiamond")) {
                return fail("You can cash out " + Json.number(config, "minDrawAmount") + " to " + Math.min(Json.number(config, "maxDrawAmount"),
                        Json.number(u, "incomeWadiamond")) + " diamonds of your income");
            }
            int taxes = Math.max(0, r.intParam("taxes", 0));
            long amount = n * st.seed.get("cashExchange").getAsLong() - taxes;
            u.addProperty("incomeWadiamond", Json.number(u, "incomeWadiamond") - n);
            bill(r.who(), "billType", "cash", "billMoney", amount, "billStatus", "审核中", "billCount", n);
            return ok("amount", amount, "applyWadiamond", n, "availableAmount", Json.number(u, "incomeWadiamond"), "taxes", taxes,
                    "bankName", Json.string(bank, "bankName"), "cardNo", Json.string(bank, "cardNo"), "tips", "The money arrives within 3 working days.");
        }, "live/cashdraw/apply.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            int n = r.intParam("incomeWadiamond", 0);
            if (u == null || n <= 0 || n > Json.number(u, "incomeWadiamond")) {
                return fail(u == null ? "please log in first" : "You can exchange up to " + Json.number(u, "incomeWadiamond") + " diamonds of your income");
            }
            double ratio = 0;
            for (JsonObject tier : st.list("exchangeTiers")) {
                ratio = n >= Json.number(tier, "min") && n <= Json.number(tier, "max") ? tier.get("ratio").getAsDouble() : ratio;
            }
            long pay = (long) Math.floor(n * ratio);
            u.addProperty("incomeWadiamond", Json.number(u, "incomeWadiamond") - n);
            u.addProperty("payWadiamond", Json.number(u, "payWadiamond") + pay);
            bill(r.who(), "billType", "recharge", "rechargeType", "wadiamond", "incomeType", "收益蛙钻兑换", "sales", "-" + n + " 收益蛙钻",
                    "showInfo", "+" + pay + " 蛙钻", "billCount", pay);
            return ok("msg", "", "level", Json.number(u, "level"), "availableAmount", Json.number(u, "incomeWadiamond"));
        }, "live/user/applyIncomeTransferPay.json");
        rt.on(r -> page(ok(), "bills", bills(r.who(), r.param("billType")), r), "live/user/myBill.json");
        rt.on(r -> {
            for (JsonObject b : bills(r.who(), r.param("billType"))) {
                if ("all".equals(r.param("delType")) || Json.string(b, "id").equals(r.param("delId"))) {
                    st.mark("billDeleted", r.who(), Json.string(b, "id"), true);
                }
            }
            return ok("msg", "");
        }, "live/user/delMyBill.json");
        rt.on(r -> ok("bankArray", st.seed.get("banks")), "pay/bank/getBankCardInfo.json");
        rt.on(r -> {
            String card = r.param("cardNo");
            boolean alipay = "alipay".equals(r.param("bankName"));
            String bankName = alipay ? "alipay" : Json.string(st.seed.getAsJsonObject("banks"), String.valueOf(r.param("bankName")));
            if (!r.loggedIn() || card == null || !card.matches(alipay ? "[^@\\s]+@[^@\\s]+|[0-9]{11}" : "[0-9]{8,24}") || r.param("realName") == null
                    || bankName == null) {
                return fail(r.loggedIn() ? "check the card number and name" : "please log in first");
            }
            JsonObject bank = Json.object("id", r.param("bankId", st.newId("bank")), "bankType", alipay ? "alipay" : "union", "bankName", bankName,
                    "cardNo", "****" + card.substring(card.length() - 4), "realName", r.param("realName"), "success", true);
            st.setting(r.who()).add("bank", bank);
            if (!st.setting(r.who()).has("banks")) {
                st.setting(r.who()).add("banks", new JsonObject());
            }
            st.setting(r.who()).getAsJsonObject("banks").add(Json.string(bank, "bankType"), bank);
            return bank;
        }, "pay/bank/addCard.json");
        rt.on(r -> {
            List<JsonObject> products = st.list("products");
            return Json.object("productList", products, "activityMsg", "");
        }, "live/product/list.json", "live/product/liveRedPack.json");
        rt.on(r -> fail("payment is not available"), "live/buy/wacoin.json", "live/buy/wadiamond.json", "live/buy/wechatMwebBuyOne.json");
        rt.on(r -> Json.object("paySuccess", false, "orderId", r.param("orderId"), "wadiamond", 0, "waCoinCount", 0), "live/buy/orderPaymentStatus.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            return Json.object("payWadiamond", Json.number(u, "payWadiamond"), "wabiCount", Json.number(u, "payWacoin"), "diff", 0, "nextPollInterval", 0);
        }, "live/user/general_wabi.json");
    }

    /**
     * The dance show packages: every one (getAllXiuResources), or those that data names ("role:r1;action:a1;dress:1,2,"),
     * each with the version of its config.json and the URL of its zip.
     */
    private void xiu() {
        JsonArray packages = st.seed.getAsJsonObject("xiu").getAsJsonArray("packages");
        for (JsonElement e : packages) {
            JsonObject p = e.getAsJsonObject();
            rt.on(r -> Media.zip(Json.string(p, "xiuId"), p.getAsJsonObject("files")), "xiu/" + Json.string(p, "kind") + "/" + Json.string(p, "xiuId") + ".zip");
        }
        rt.on(r -> {
            List<String> asked = new ArrayList<>();
            for (String kind : r.param("data", "").split(";")) {
                for (String id : kind.substring(kind.indexOf(':') + 1).split(",")) {
                    asked.add(kind.substring(0, Math.max(0, kind.indexOf(':'))) + ":" + id);
                }
            }
            JsonObject out = ok("xiuList", new JsonArray(), "ar", new JsonArray(), "action", new JsonArray(), "dress", new JsonArray(),
                    "role", new JsonArray(), "version", "1");
            for (JsonElement e : packages) {
                JsonObject p = e.getAsJsonObject();
                String kind = Json.string(p, "kind");
                String id = Json.string(p, "xiuId");
                if (r.path.endsWith("getAllXiuResources.json") || asked.contains(kind + ":" + id)) {
                    out.getAsJsonArray(kind).add(Json.object("xiuId", id, "version", Json.string(p.getAsJsonObject("files").getAsJsonObject("config.json"), "version"),
                            "downloadUrl", st.base + "xiu/" + kind + "/" + id + ".zip"));
                }
            }
            return out;
        }, "live/xiu/getAllXiuResources.json", "live/xiu/getSpecXiuResources.json");
    }
}
