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
        String id = Json.s(t, "trId");
        JsonObject pic = Json.o("did", id, "uid", Json.s(t, "uid"), "desc", Json.s(t, "desc"), "picUrls", t.get("picUrls"),
                "width", Json.n(t, "width"), "height", Json.n(t, "height"), "ratio", t.get("ratio"), "createTime", Json.n(t, "time"),
                "publishStatus", 1, "anchor", st.user(Json.s(t, "uid"), who), "commentCount", st.commentsOn(id).size(),
                "likeCount", st.count("praise", id), "liked", who != null && st.set("praise", who).contains(id),
                "scanCount", st.count("watched", id));
        return Json.o("trId", id, "type", "trend_tuwen", "createTime", Json.n(t, "time"), "tuwen", pic);
    }

    /** Comments and praises by others on who's picture posts, newest first, as the app's message list shows them. */
    static List<JsonObject> trendMessages(Store st, String who) {
        List<JsonObject> msgs = new ArrayList<>();
        for (JsonObject t : st.trendsOf(who)) {
            String id = Json.s(t, "trId");
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject c : st.commentsOn(id)) {
                acts.add(Json.o("uid", Json.s(c, "uid"), "type", "comment", "context", Json.s(c, "content"), "createTime", Json.n(c, "time")));
            }
            for (JsonObject u : st.users) {
                String uid = Json.s(u, "uid");
                if (st.set("praise", uid).contains(id)) {
                    acts.add(Json.o("uid", uid, "type", "praise", "context", "", "createTime", st.markedAt("praise", uid, id)));
                }
            }
            JsonArray pics = t.getAsJsonArray("picUrls");
            for (JsonObject m : acts) {
                JsonObject u = st.user(Json.s(m, "uid"), who);
                if (!who.equals(Json.s(m, "uid"))) {
                    m.add("pic", pics != null && pics.size() > 0 ? pics.get(0) : null);
                    m.add("picAddress", u.get("picAddress"));
                    m.add("nickName", u.get("nickName"));
                    m.addProperty("rid", id);
                    m.addProperty("trendType", "trend_tuwen");
                    msgs.add(m);
                }
            }
        }
        msgs.sort((a, b) -> Long.compare(Json.n(b, "createTime"), Json.n(a, "createTime")));
        return msgs;
    }

    private JsonObject room(ApiServer.Req r) {
        JsonObject l = Store.find(st.lives, r.s("lsid") == null ? "chatroomId" : "lsid", r.s("lsid", r.s("groupId")));
        if (l == null && r.s("anchor") != null) {
            for (JsonObject o : st.lives) {
                l = r.s("anchor").equals(Json.s(o, "uid")) && !Json.b(o, "ended") ? o : l;
            }
        }
        return l;
    }

    private JsonObject roomInfo(JsonObject l, ApiServer.Req r) {
        String who = r.who();
        String lsid = Json.s(l, "lsid");
        if (r.b("isEnterLive")) {
            st.mark("audience", lsid, who, true);
        }
        return ok("zuanzuanle", zuanzuanle(who), "yingbf", yingbf(), "giftPackMoney", st.seed.getAsJsonObject("giftPack").get("giftPackMoney"),
                "wacoinPk", who.equals(Json.s(l, "uid")) ? pk(who) : null,   // the PK button is the anchor's own
                "live", st.live(l, who), "anchor", st.user(Json.s(l, "uid"), who),
                "isForbid", st.set("silent", lsid).contains(who), "isKicked", st.set("kicked", lsid).contains(who) || st.set("kickedForever", lsid).contains(who),
                "kickMsg", Json.s(st.seed.getAsJsonObject("roomNotices"), "kickMsg"), "mic", mic(lsid), "isHaveMic", true, "cdn", 1,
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
            if (Json.s(join, "name").equals(Json.s(d, "name"))) {
                jackpot += Json.n(d, "wadiamond");
                mine += Json.s(d, "from").equals(who) ? Json.n(d, "wadiamond") / Json.n(join, "floor") : 0;
            }
        }
        game.add("singleJoinWadiamond", join.get("floor"));
        game.addProperty("jackpotWadiamond", jackpot);
        game.addProperty("hasJoinTimes", mine);
        game.addProperty("maxDynamicJoinTimes", Math.min(Json.n(game, "maxDynamicJoinTimes"), Json.n(game, "maxJoinTimes") - mine));
        return game;
    }

    /** The room's other game, from the data, with its page here. */
    private JsonObject yingbf() {
        JsonObject game = st.seed.getAsJsonObject("roomGames").getAsJsonObject("yingbf").deepCopy();
        game.addProperty("html5Url", st.base + "static/live/yingbf.html");
        return game;
    }

    private JsonObject mic(String lsid) {
        JsonObject m = Json.o("minWadiamond", 0, "isBannedByAnchor", false);
        for (String seat : st.set("mic", lsid)) {
            String[] f = seat.split("\\|");
            m.add(f[0], Json.o("sitType", f[0], "uid", f[1], "nickName", st.user(f[1], null).get("nickName"),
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
            String uid = r.s("anchor", r.who());
            JsonObject l = room(r);
            return ok("anchor", st.user(uid, r.who()), "live", l == null ? null : st.live(l, r.who()));
        }, "live/user/info.json");
        rt.on(r -> {
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject l : Store.newest(st.lives)) {
                if (!Json.b(l, "ended") && !Json.s(l, "lsid").equals(r.s("lsid"))) {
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
            return page(Json.o("anchor", null), "cards", cards, r);
        }, "v4/nav/playbackRecomm.json");
        rt.on(r -> {
            boolean anchor = Json.b(st.userRecord(r.who()), "anchor");
            return ok("msg", anchor ? "" : "apply to be an anchor first", "level", anchor ? 1 : 0, "before", anchor ? "false" : "true");
        }, "live/register/need2Register.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null) {
                return fail("please log in first");
            }
            u.addProperty("anchor", true);
            u.addProperty("realName", r.s("realName"));
            u.addProperty("cardId", r.s("cardId"));
            if (Json.n(u, "roomId") == 0) {
                u.addProperty("roomId", 2000 + st.users.indexOf(u));
            }
            return ok("msg", "");
        }, "live/register/live.json");
        rt.on(r -> Json.o("success", false, "msg", "no earlier anchor record", "cause", "none"), "live/register/old_info.json");
        rt.on(r -> Json.o("words", st.seed.get("sensitiveWords"), "nicknames", st.seed.get("staffNicknames")), "live/sensitive_word.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u != null && !Json.b(u, "anchor")) {
                return fail("105");   // the app's code for "not an anchor yet": it opens the anchor application
            }
            JsonArray posters = st.setting(r.who()).has("posters") ? st.setting(r.who()).getAsJsonArray("posters") : new JsonArray();
            return ok("poster", posters.size() == 0 ? null : posters.get(posters.size() - 1), "topics", rt.topics(r.who()),
                    "receiceWacoin", true, "activateMic", true, "msg", u == null ? "please log in first" : "",
                    "publish", Json.o("publishUrl", "rtmp://127.0.0.1/live/" + r.who(), "publishSource", "tencent", "bitRate", 800, "fps", 15));
        }, "live/session/before_live.json");
        rt.on(r -> {
            JsonArray posters = st.setting(r.who()).has("posters") ? st.setting(r.who()).getAsJsonArray("posters") : new JsonArray();
            return ok("posters", posters, "datas", posters);
        }, "live/poster/available.json");
        rt.on(r -> {
            JsonArray posters = st.setting(r.who()).getAsJsonArray(r.path.contains("photo") ? "album" : "posters");
            for (int i = 0; posters != null && i < posters.size(); i++) {
                if (String.valueOf(r.s("id")).contains(Json.s(posters.get(i).getAsJsonObject(), "id"))) {
                    posters.remove(i--);
                }
            }
            return ok();
        }, "live/poster/deletePoster.json", "live/photoAlbum/deletePhoto.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null || !Json.b(u, "anchor")) {
                return fail("only anchors may go live");
            }
            long start = Math.max(System.currentTimeMillis(), Routes.num(r.s("startTime", "0")));   // "0": now
            JsonObject l = Json.o("lsid", st.newId("l"), "uid", r.who(), "name", r.s("name", "My live"), "cid", r.s("topic", "hiphop"),
                    "chatroomId", r.s("chatRoomId"), "poster", r.s("posterUrl"), "onlineCount", 0, "time", start, "ended", start > System.currentTimeMillis());
            st.lives.add(l);
            return roomInfo(l, r);
        }, "live/session/create_session.json");
        rt.on(r -> {
            JsonObject l = room(r);
            if (l == null || !r.who().equals(Json.s(l, "uid"))) {
                return fail("not your live room");
            }
            boolean start = r.path.endsWith("forenotice_start_live.json");
            l.addProperty("ended", !start);
            if (start && r.s("chatRoomId") != null) {
                l.addProperty("chatroomId", r.s("chatRoomId"));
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
            return ok("msg", l == null ? "" : "ch_" + Json.s(l, "lsid"));
        }, "live/session/alive_report.json", "live/session/reported_live_channel.json");
        rt.on(r -> {
            JsonObject l = room(r);
            String lsid = l == null ? "" : Json.s(l, "lsid");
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
            for (String uid : st.set("forever".equals(r.s("type")) ? "kickedForever" : "kicked", r.s("lsid", ""))) {
                faces.add(st.user(uid, r.who()));
            }
            return page(new JsonObject(), "userFaces", faces, r);
        }, "live/user/getKickedList.json");
        rt.on(r -> owner(r, "forever".equals(r.s("type")) ? "kickedForever" : "kicked", r.s("fanUid", r.s("fanId", r.s("targetUid"))),
                !r.path.endsWith("unBan.json")),
                "live/user/kickUser.json", "live/user/unBan.json");
        rt.on(r -> owner(r, "silent", r.s("fanUid", r.s("targetUid")), r.path.endsWith("silentInLive.json")),
                "live/user/silentInLive.json", "live/user/unsilent.json");
        rt.on(r -> {
            String lsid = r.s("lsid", "");
            String seat = r.s("sitType", "single") + "|" + r.who();
            if (r.path.endsWith("onMic.json")) {
                long price = Math.max(r.i("wadiamond", 0), Json.n(st.setting("mic:" + lsid), "minWadiamond"));
                JsonObject refused = price > 0 ? pay(r, room(r), price, false, Json.s(prices().getAsJsonObject("onMic"), "name"), 1) : null;
                if (refused != null) {
                    return refused;
                }
                st.mark("mic", lsid, seat, true);
            } else if (r.path.endsWith("offMic.json")) {
                st.mark("mic", lsid, seat, false);
            } else if (r.path.endsWith("banMic.json") || r.path.endsWith("unbanMic.json")) {
                st.mark("micBan", lsid, r.s("targetUid", ""), r.path.endsWith("banMic.json") && !r.path.contains("unban"));
            }
            return ok("msg", "", "minWadiamond", 0, "imMsg", Json.o("mic", mic(lsid), "lsid", lsid, "uid", r.who()));
        }, "live/mic/onMic.json", "live/mic/offMic.json", "live/mic/banMic.json", "live/mic/unbanMic.json", "live/mic/recordSpeak.json");
        rt.on(r -> {
            JsonObject set = st.setting("mic:" + r.s("lsid", ""));
            if (r.s("setMin") != null) {
                set.addProperty("minWadiamond", r.i("setMin", 0));
            }
            JsonObject single = prices().getAsJsonObject("onMic").deepCopy();
            single.addProperty("minWadiamond", Json.n(set, "minWadiamond"));
            single.addProperty("currentWadiamond", 0);
            return ok("single", single);
        }, "live/mic/getAnchorMicSetting.json", "live/mic/setAnchorMicSetting.json");
        rt.on(r -> {
            JsonObject seat = mic(r.s("lsid", "")).getAsJsonObject(r.s("sitType", "single"));
            return ok("info", seat, "showType", seat == null ? "empty" : "member");
        }, "live/mic/getMicInfo.json");
        rt.on(r -> {
            List<JsonObject> tabs = new ArrayList<>();
            List<JsonObject> gifts = new ArrayList<>();
            for (JsonObject g : st.list("gifts")) {
                JsonObject gift = g.deepCopy();
                gift.addProperty("pic", st.img("gift_" + Json.s(g, "giftId")));
                gift.addProperty("num", 1);
                gift.addProperty("maxNum", 99);
                gifts.add(gift);
            }
            tabs.add(Json.o("tabName", "Gifts", "tabId", "t1", "productList", gifts));
            return ok("typeList", tabs, "tickets", new JsonArray(), "pack", Json.o("tabName", "Pack", "tabId", "pack",
                    "productList", new JsonArray()), "isPackNew", false);
        }, "live/session/listGiftTabs.json");
        rt.on(r -> {
            List<JsonObject> faces = new ArrayList<>();
            for (JsonObject e : st.list("micExpressions")) {
                JsonObject f = e.deepCopy();
                faces.add(f);
                f.addProperty("pic", st.img("face_" + Json.s(f, "id")));
                f.addProperty("gif", st.img("face_" + Json.s(f, "id")));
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
            if (!Json.b(st.userRecord(r.who()), "anchor")) {
                return fail("only the anchor may do this");
            }
            st.setting("room:" + r.s("lsid", "")).addProperty(r.path.contains("announcement") ? "notice" : "minTopComment",
                    r.s("text", r.s("minWadiamond", "")));
            return ok("msg", "");
        }, "live/guardianship/announcement.json", "live/session/set_top_comment_min.json");
        rt.on(r -> Json.o("isGrabSuccess", false, "firstMsg", "No red packet left", "secondMsg", "", "num", 0, "giftPackMoney", 0),
                "live/session/grabRedpack.json");
        rt.on(r -> {
            JsonObject pack = st.seed.getAsJsonObject("giftPack");
            JsonArray gifts = pack.getAsJsonArray("gifts").deepCopy();
            for (JsonElement g : gifts) {
                g.getAsJsonObject().addProperty("pic", st.img("gift_" + Json.s(g.getAsJsonObject(), "giftId")));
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
            return new ApiServer.Html(Json.s(game, "name"), Json.s(game, "page"));
        }, "static/live/yingbf.html");
        rt.on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            String lsid = r.s("lsid", "");
            for (String uid : st.set("guard", lsid)) {
                cards.add(Json.o("ct", "guardianship", "guardianship", Json.o("uid", uid, "lsid", lsid, "nickName", st.user(uid, null).get("nickName"))));
            }
            return page(ok("notCards", new JsonArray(), "first_pos", 0), "cards", cards, r);
        }, "live/guardianship/topList.json");
        rt.on(r -> {
            JsonObject guard = prices().getAsJsonObject("becomeOrPK");
            return Json.o("success", true, "bottomPrice", guard.get("floor"), "markup", guard.get("markup"));
        }, "live/guardianship/before.json");
        rt.on(r -> {
            List<JsonObject> brokers = brokers(r);
            JsonObject mine = Store.find(brokers, "uid", r.who());
            return Json.o("success", true, "brokerCount", brokers.size(), "consume", mine == null ? 0 : Json.n(mine, "wadiamond"),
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
        rt.on(r -> ok("timeStr", Json.s(st.seed.getAsJsonObject("pk"), "timeStr"), "remark", Json.s(st.seed.getAsJsonObject("pk"), "remark")),
                "live/pk/beforeJoinPk.json");
        rt.on(r -> {
            if (!Json.b(st.userRecord(r.who()), "anchor")) {
                return fail("only the anchor may do this");
            }
            st.mark("pk", r.who(), "signed", r.path.endsWith("anchorJoinPk.json"));
            return ok("msg", "", "nextStatus", Json.n(pk(r.who()), "nextStatus"));
        }, "live/pk/anchorJoinPk.json", "live/pk/anchorCancelPk.json");
        rt.on(r -> {
            JsonObject l = room(r);
            if (l == null) {
                return fail("live room not found");
            }
            List<JsonObject> bills = new ArrayList<>();
            for (JsonObject u : givers(Json.s(l, "lsid"), null, r.who(), null)) {
                bills.add(Json.o("ct", "anchor", "anchor", u));
            }
            return page(ok("live", st.live(l, r.who())), "anchors", bills, r);
        }, "live/session/live_bill.json");
        rt.on(r -> {
            boolean coin = r.path.contains("Coin");
            String kind = coin ? "outWacoin" : "outWadiamond";
            List<JsonObject> ranked = givers(r.s("lsid", ""), null, r.who(), null);
            ranked.removeIf(u -> Json.n(u, kind) == 0);
            ranked.sort((a, b) -> Long.compare(Json.n(b, kind), Json.n(a, kind)));
            StringBuilder list = new StringBuilder();
            for (JsonObject u : ranked) {
                list.append("<li>").append(Json.s(u, "nickName")).append(": ").append(Json.n(u, kind)).append(coin ? " 蛙币" : " 蛙钻").append("</li>");
            }
            return new ApiServer.Html(coin ? "蛙币榜" : "蛙钻榜", list.length() == 0 ? "No gifts yet" : "<ol>" + list + "</ol>");
        }, "static/live/liveCoinContribution.html", "static/live/liveDiamondContribution.html");
        rt.on(r -> {
            int n = r.loggedIn() ? st.setting(r.who()).has("shares") ? st.setting(r.who()).get("shares").getAsInt() + 1 : 1 : 0;
            st.setting(r.who()).addProperty("shares", n);
            return ok("ownShareNum", n, "title", "Watch my live", "url", st.base + "share/live/" + r.s("lsid", ""));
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
        JsonObject g = Store.find(st.list("gifts"), "giftId", r.s("type"));
        boolean coin = "wabi".equals(r.s("type"));
        int num = Math.max(1, r.i("num", 1));
        if (l == null || giver == null || g == null && !coin && !r.path.endsWith("donate_top_comment.json")) {
            return fail(l == null ? "live room not found" : giver == null ? "please log in first" : "no such gift");
        }
        long price = coin ? num : g != null ? Json.n(g, "wadiamond") * num : Math.max(0, r.i("wadiamond", 0));
        JsonObject refused = pay(r, l, price, coin, g != null ? Json.s(g, "name") : coin ? "Wacoin" : "Top comment", num);
        if (refused != null || g == null) {
            return refused != null ? refused : ok("msg", "", "level", Json.n(giver, "level"));
        }
        JsonObject msg = gift(r, l, g, num);   // the giver's room plays it from the answer, the room's others from its chat group
        IMServer.sendToGroup(r.who(), Json.s(l, "chatroomId"), msg.toString().getBytes(StandardCharsets.UTF_8));
        return ok("msg", "", "level", Json.n(giver, "level"), "imMsg", msg);
    }

    /** A gift's "donate" message as LiveMsgPresenter reads it: the gift, its giver and the room; a dance gift's action danced by the giver's role. */
    private JsonObject gift(ApiServer.Req r, JsonObject l, JsonObject g, int num) {
        JsonObject u = st.user(r.who(), null);
        JsonObject msg = Json.o("type", "donate", "donate_type", g.has("imType") ? Json.s(g, "imType") : "gift", "uid", r.who(),
                "nickName", u.get("nickName"), "pic", u.get("picAddress"), "level", u.get("level"), "giftName", Json.s(g, "name"),
                "giftPic", st.img("gift_" + Json.s(g, "giftId")), "num", num, "seq", r.i("seq", 0), "comboTime", r.i("comboTime", 0),
                "lsid", Json.s(l, "lsid"), "wadiamondTotalCount", st.given(Json.s(l, "lsid"), "wadiamond"),
                "data", Json.s(u, "nickName") + Json.s(st.seed.getAsJsonObject("roomNotices"), "donate") + Json.s(g, "name") + " x" + num);
        if (g.has("actionId")) {
            JsonObject role = st.seed.getAsJsonObject("xiu").getAsJsonObject("default").getAsJsonObject("myRole").deepCopy();
            role.addProperty("uid", r.who());
            role.add("nickName", u.get("nickName"));
            msg.add("waquXiu", Json.o("actionId", Json.s(g, "actionId"), "donateRole", role));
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
        if (Json.n(giver, purse) < price) {
            return fail(coin ? "not enough wacoin" : "not enough diamonds");
        }
        JsonObject anchor = st.userRecord(r.s("targetUid", r.s("anchor", Json.s(l, "uid"))));
        giver.addProperty(purse, Json.n(giver, purse) - price);
        String income = coin ? "incomeWacoin" : "incomeWadiamond";
        anchor.addProperty(income, Json.n(anchor, income) + price);
        st.donations.add(Json.o("id", st.newId("d"), "lsid", Json.s(l, "lsid"), "from", r.who(), "to", Json.s(anchor, "uid"),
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
        JsonObject p = action.equals("donate_draw") ? Store.find(st.list("drawGifts"), "drawType", r.s("drawType", "1")) : prices().getAsJsonObject(action);
        if (p == null) {
            return fail("no such gift");
        }
        int num = Math.max(1, r.i("num", 1));
        long offer = r.i("wadiamond", r.i("applyTotal", 0));
        long joins = Math.max(1, offer / Math.max(1, Json.n(p, "floor")));   // a diamond game's joins, each at the data's price
        long price = action.equals("donate_draw") ? Json.n(p, "wadiamond") * num : p.has("perSecond")
                ? Json.n(p, "perSecond") * Math.max(1, r.i("voiceSeconds", 1)) : action.equals("join") ? joins * Json.n(p, "floor")
                : Math.max(offer, Json.n(p, "floor"));
        String name = Json.s(p, "name");
        JsonObject refused = pay(r, l, price, false, name, num);
        if (refused != null) {
            return refused;
        }
        if (action.equals("becomeOrPK")) {
            st.mark("guard", Json.s(l, "lsid"), r.who(), true);
        }
        JsonObject game = zuanzuanle(r.who());
        game.addProperty("successJoinTimes", joins);
        game.addProperty("leftWadiamond", Math.max(0, offer - price));
        return ok("msg", "", "voiceId", st.newId("voice"), "zzlJoinStatus", 0, "zuanzuanle", game,
                "wadiamond", Json.n(st.userRecord(r.who()), "payWadiamond"));
    }

    /** An anchor's PK: none going on (pkStatus -1), and signed up (nextStatus 2) or open to sign up (1), as LiveWaCoinPk names them. */
    private JsonObject pk(String anchor) {
        return Json.o("pkStatus", -1, "nextStatus", st.set("pk", anchor).contains("signed") ? 2 : 1);
    }

    /**
     * The agents of the anchor (anchor, else the room's), the most paid first: the bidders' user cards with what their bids
     * paid (wadiamond), from the bids kept as paid room actions under the data's bid name.
     */
    private List<JsonObject> brokers(ApiServer.Req r) {
        JsonObject l = room(r);
        List<JsonObject> out = givers(null, r.s("anchor", l == null ? "" : Json.s(l, "uid")), r.who(), Json.s(prices().getAsJsonObject("bidding"), "name"));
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
            if ((lsid != null ? lsid.equals(Json.s(d, "lsid")) : Json.s(d, "to").equals(to)) && (name == null || name.equals(Json.s(d, "name")))) {
                JsonObject u = by.computeIfAbsent(Json.s(d, "from"), uid -> st.user(uid, who));
                u.addProperty("outWadiamond", Json.n(u, "outWadiamond") + Json.n(d, "wadiamond"));
                u.addProperty("outWacoin", Json.n(u, "outWacoin") + Json.n(d, "wacoin"));
            }
        }
        List<JsonObject> out = new ArrayList<>(by.values());
        out.sort((a, b) -> Long.compare(Json.n(b, "outWadiamond") + Json.n(b, "outWacoin"), Json.n(a, "outWadiamond") + Json.n(a, "outWacoin")));
        return out;
    }

    /** The user's bills of a type (all when null), newest first: gifts received, and the cash-outs and exchanges kept, less those deleted. */
    private List<JsonObject> bills(String who, String type) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject d : st.donations) {
            if (who.equals(Json.s(d, "to"))) {
                bills.add(Json.o("id", Json.s(d, "id"), "billType", "income", "billTime", Json.n(d, "time"), "billCount", Json.n(d, "wadiamond") + Json.n(d, "wacoin"),
                        "incomeType", Json.s(d, "name") + " x" + Json.n(d, "num"), "incomeName", st.user(Json.s(d, "from"), null).get("nickName").getAsString()));
            }
        }
        JsonArray kept = st.setting(who).getAsJsonArray("bills");
        for (int i = 0; kept != null && i < kept.size(); i++) {
            bills.add(kept.get(i).getAsJsonObject());
        }
        bills.removeIf(b -> type != null && !type.equals(Json.s(b, "billType")) || st.set("billDeleted", who).contains(Json.s(b, "id")));
        bills.sort((a, b) -> Long.compare(Json.n(b, "billTime"), Json.n(a, "billTime")));
        return bills;
    }

    /** Keeps a bill of the user's (cash-out, exchange) for myBill. */
    private void bill(String who, Object... kv) {
        if (!st.setting(who).has("bills")) {
            st.setting(who).add("bills", new JsonArray());
        }
        JsonObject bill = Json.o(kv);
        bill.addProperty("id", st.newId("bill"));
        bill.addProperty("billTime", System.currentTimeMillis());
        st.setting(who).getAsJsonArray("bills").add(bill);
    }

    private JsonObject owner(ApiServer.Req r, String set, String target, boolean on) {
        JsonObject l = room(r);
        if (l == null || !r.who().equals(Json.s(l, "uid"))) {
            return fail("only the anchor may do this");
        }
        st.mark(set, Json.s(l, "lsid"), String.valueOf(target), on);
        if (on && set.startsWith("kicked")) {
            st.mark("audience", Json.s(l, "lsid"), String.valueOf(target), false);
        }
        if (on || set.equals("silent")) {   // the room's chat group hears of a silence, its end and a kick, in the anchor's name
            String text = st.user(String.valueOf(target), null).get("nickName").getAsString()
                    + Json.s(st.seed.getAsJsonObject("roomNotices"), on ? set : "unsilent");
            IMServer.sendToGroup(Json.s(l, "uid"), Json.s(l, "chatroomId"), Json.o("type", on ? "forbid" : "unforbid", "uid", target,
                    "nickName", st.user(Json.s(l, "uid"), null).get("nickName"), "isKicked", set.startsWith("kicked"), "data", text)
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        return ok("msg", "");
    }

    private void trends() {
        rt.on(r -> {
            if (!r.loggedIn()) {
                return fail("please log in first");
            }
            JsonElement pics = Json.GSON.fromJson(r.s("picUrls", "[]"), JsonElement.class);
            JsonObject t = Json.o("trId", r.s("trid", st.newId("tr")), "uid", r.who(), "desc", r.s("desc", ""), "picUrls", pics,
                    "width", Routes.num(r.s("width", "0")), "height", Routes.num(r.s("height", "0")), "ratio", r.s("ratio", "1"),
                    "time", System.currentTimeMillis());
            st.trends.add(t);
            return ok("msg", "");
        }, "v4/user/tuwen.json");
        rt.on(r -> {
            JsonObject t = Store.find(st.trends, "trId", r.s("trid"));
            if (t == null || !r.who().equals(Json.s(t, "uid"))) {
                return fail("no post of yours");
            }
            st.trends.remove(t);
            return ok();
        }, "v4/user/trendsDel.json");
        rt.on(r -> {
            String uid = r.s("suid");
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject t : st.trendsOf(uid)) {
                if (!r.b("onlyAnchor") || Json.b(st.userRecord(Json.s(t, "uid")), "anchor")) {
                    cards.add(Store.card("trend", "small", "trend", trend(st, t, r.who())));
                }
            }
            return Routes.cards(cards, r);
        }, "v4/user/trends.json", "v4/user/selectUsertrends.json");
        rt.on(r -> {
            JsonObject t = Store.find(st.trends, "trId", r.s("trid"));
            if (t == null) {
                return fail("post not found");
            }
            st.mark("watched", r.who(), Json.s(t, "trId"), true);
            List<JsonObject> normal = new ArrayList<>();
            for (JsonObject c : Store.newest(st.commentsOn(Json.s(t, "trId")))) {
                normal.add(rt.commentCard(c, r.who()));
            }
            JsonObject out = page(ok("trend", trend(st, t, r.who())), "commentInfoList", normal, r);
            out.add("normal", out.get("commentInfoList"));
            out.add("hot", new JsonArray());
            return out;
        }, "v4/user/v5TuwenDetail.json");
        rt.on(r -> {
            if (r.i("start", 0) == 0) { // the newest page seen: the messages so far are read
                st.setting(r.who()).addProperty("trendMsgsReadAt", System.currentTimeMillis());
            }
            JsonObject out = page(ok(), "dynamics", trendMessages(st, r.who()), r);
            out.add("lastpos", out.get("last_pos"));
            return out;
        }, "v4/dynamic/list.json");
        rt.on(r -> {
            if (r.path.endsWith("changeBadgeDis.json")) {   // dis 1 wears the badge, 0 takes it off
                st.mark("badgeWorn", r.who(), r.s("badgeId", ""), r.b("dis"));
            }
            JsonArray badges = new JsonArray();
            JsonArray worn = new JsonArray();
            JsonObject u = st.userRecord(r.s("targetUid", r.who()));
            for (JsonObject b : st.list("badges")) {
                if (u == null || !u.has("badges") || !u.getAsJsonArray("badges").contains(b.get("badgeId"))) {
                    continue;
                }
                JsonObject badge = b.deepCopy();
                badge.addProperty("pic", st.img("badge_" + Json.s(b, "badgeId")));
                badge.addProperty("bigPic", st.img("badge_big_" + Json.s(b, "badgeId")));
                badge.addProperty("isCurrentOn", st.set("badgeWorn", Json.s(u, "uid")).contains(Json.s(b, "badgeId")));
                badges.add(badge);
                if (Json.b(badge, "isCurrentOn")) {
                    worn.add(badge);
                }
            }
            return ok("allBigBadges", badges, "disBigBadges", worn);
        }, "live/user/myBadge.json", "live/user/getUserBadge.json", "live/user/changeBadgeDis.json");
    }

    private void friends() {
        rt.on(r -> {
            String to = r.s("fuid");
            if (!r.loggedIn() || st.userRecord(to) == null) {
                return fail(r.loggedIn() ? "no such user" : "please log in first");
            }
            st.setting("apply:" + to).add(r.who(), Json.o("uid", r.who(), "remarks", r.s("remarks", ""), "time", System.currentTimeMillis()));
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
            String from = r.s("fuid", "");
            if (st.setting("apply:" + r.who()).remove(from) == null) {
                return fail("no such request");
            }
            if (r.b("pass")) {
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
                    friends.add(Json.o("uid", uid, "nickName", name, "picAddress", u.get("picAddress"), "pinyin", name.toLowerCase(),
                            "firstLetter", name.substring(0, 1).toUpperCase()));
                }
            }
            return ok("friends", friends);
        }, "v4/user/myFriends.json");
        rt.on(r -> {
            st.setting(r.who()).addProperty("friendWadiamond", r.i("wadiamond", 0));
            return ok("msg", "");
        }, "v4/user/friendSetting.json");
        rt.on(r -> ok("wadiamond", Json.n(st.setting(r.s("fuid", r.who())), "friendWadiamond"),
                "applyCount", st.setting("apply:" + r.who()).size()), "v4/user/privateLetterPaged.json");
        rt.on(r -> ok("wadiamond", Json.n(st.setting(r.s("fuid", r.who())), "friendWadiamond")), "v4/user/getFriendSettingWadiamond.json");
        rt.on(r -> {
            // type 1: the asker keeps a lottery shop (an anchor); 2: bound to none yet; 3: bound to the anchor given
            if (Json.b(st.userRecord(r.who()), "anchor")) {
                return ok("type", 1, "msg", "", "anchor", st.user(r.who(), r.who()));
            }
            if (r.s("roomId") != null) {
                JsonObject anchor = null;
                for (JsonObject u : st.users) {
                    anchor = Json.b(u, "anchor") && String.valueOf(Json.n(u, "roomId")).equals(r.s("roomId")) ? u : anchor;
                }
                if (anchor == null || !r.loggedIn()) {
                    return Json.o("success", false, "msg", anchor == null ? "no such room" : "please log in first", "type", 0);
                }
                st.setting(r.who()).addProperty("lotteryShop", Json.s(anchor, "uid"));
            }
            String shop = Json.s(st.setting(r.who()), "lotteryShop");
            return shop == null ? ok("type", 2, "msg", "") : ok("type", 3, "msg", "", "anchor", st.user(shop, r.who()));
        }, "v4/lottery/followLotteryShopkeeper.json");
        rt.on(r -> {
            String code = r.s("code", "");
            if (Store.find(st.list("invitationCodes"), "code", code) == null) {
                return fail("invitation code not valid");
            }
            return st.mark("invitationUsed", "all", code, true) ? ok("msg", "") : fail("invitation code already used");
        }, "v4/invitation/useInvitationCode.json");
    }

    private void wallet() {
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            return u == null ? fail("please log in first") : ok("incomeWacoin", Json.n(u, "incomeWacoin"), "payWacoin", Json.n(u, "payWacoin"),
                    "payWadiamond", Json.n(u, "payWadiamond"), "incomeWadiamond", Json.n(u, "incomeWadiamond"),
                    "exchange", st.seed.get("cashExchange"), "ticketNum", 0, "incomeExchangePay", st.seed.get("exchangeTiers"));
        }, "live/user/myPurse.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null || Json.s(u, "realName") == null) {
                return fail(u == null ? "please log in first" : "Cash-out needs the real name of an anchor application");
            }
            List<JsonObject> configs = new ArrayList<>();
            for (JsonObject c : st.list("cashConfigs")) {
                JsonObject config = c.deepCopy();
                config.addProperty("availableWadiamond", Math.min(Json.n(u, "incomeWadiamond"), Json.n(c, "maxDrawAmount")));
                configs.add(config);
            }
            JsonObject banks = st.setting(r.who()).has("banks") ? st.setting(r.who()).getAsJsonObject("banks") : new JsonObject();
            return ok("availableAmount", Json.n(u, "incomeWadiamond"), "exchange", st.seed.get("cashExchange"), "realName", Json.s(u, "realName"),
                    "tips", "", "configs", configs, "bankAccounts", new ArrayList<>(banks.asMap().values()));
        }, "live/cashdraw/newBefore.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            JsonObject banks = st.setting(r.who()).getAsJsonObject("banks");
            JsonObject bank = null;
            for (java.util.Map.Entry<String, JsonElement> e : banks == null ? new JsonObject().entrySet() : banks.entrySet()) {
                bank = Json.s(e.getValue().getAsJsonObject(), "id").equals(r.s("bankId")) ? e.getValue().getAsJsonObject() : bank;
            }
            JsonObject config = bank == null ? null : Store.find(st.list("cashConfigs"), "bankType", Json.s(bank, "bankType"));
            int n = r.i("applyWadiamond", 0);
            if (u == null || config == null) {
                return fail(u == null ? "please log in first" : "bind an account first");
            }
            if (n < Json.n(config, "minDrawAmount") || n > Json.n(config, "maxDrawAmount") || n > Json.n(u, "incomeWadiamond")) {
                return fail("You can cash out " + Json.n(config, "minDrawAmount") + " to " + Math.min(Json.n(config, "maxDrawAmount"),
                        Json.n(u, "incomeWadiamond")) + " diamonds of your income");
            }
            int taxes = Math.max(0, r.i("taxes", 0));
            long amount = n * st.seed.get("cashExchange").getAsLong() - taxes;
            u.addProperty("incomeWadiamond", Json.n(u, "incomeWadiamond") - n);
            bill(r.who(), "billType", "cash", "billMoney", amount, "billStatus", "审核中", "billCount", n);
            return ok("amount", amount, "applyWadiamond", n, "availableAmount", Json.n(u, "incomeWadiamond"), "taxes", taxes,
                    "bankName", Json.s(bank, "bankName"), "cardNo", Json.s(bank, "cardNo"), "tips", "The money arrives within 3 working days.");
        }, "live/cashdraw/apply.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            int n = r.i("incomeWadiamond", 0);
            if (u == null || n <= 0 || n > Json.n(u, "incomeWadiamond")) {
                return fail(u == null ? "please log in first" : "You can exchange up to " + Json.n(u, "incomeWadiamond") + " diamonds of your income");
            }
            double ratio = 0;
            for (JsonObject tier : st.list("exchangeTiers")) {
                ratio = n >= Json.n(tier, "min") && n <= Json.n(tier, "max") ? tier.get("ratio").getAsDouble() : ratio;
            }
            long pay = (long) Math.floor(n * ratio);
            u.addProperty("incomeWadiamond", Json.n(u, "incomeWadiamond") - n);
            u.addProperty("payWadiamond", Json.n(u, "payWadiamond") + pay);
            bill(r.who(), "billType", "recharge", "rechargeType", "wadiamond", "incomeType", "收益蛙钻兑换", "sales", "-" + n + " 收益蛙钻",
                    "showInfo", "+" + pay + " 蛙钻", "billCount", pay);
            return ok("msg", "", "level", Json.n(u, "level"), "availableAmount", Json.n(u, "incomeWadiamond"));
        }, "live/user/applyIncomeTransferPay.json");
        rt.on(r -> page(ok(), "bills", bills(r.who(), r.s("billType")), r), "live/user/myBill.json");
        rt.on(r -> {
            for (JsonObject b : bills(r.who(), r.s("billType"))) {
                if ("all".equals(r.s("delType")) || Json.s(b, "id").equals(r.s("delId"))) {
                    st.mark("billDeleted", r.who(), Json.s(b, "id"), true);
                }
            }
            return ok("msg", "");
        }, "live/user/delMyBill.json");
        rt.on(r -> ok("bankArray", st.seed.get("banks")), "pay/bank/getBankCardInfo.json");
        rt.on(r -> {
            String card = r.s("cardNo");
            boolean alipay = "alipay".equals(r.s("bankName"));
            String bankName = alipay ? "alipay" : Json.s(st.seed.getAsJsonObject("banks"), String.valueOf(r.s("bankName")));
            if (!r.loggedIn() || card == null || !card.matches(alipay ? "[^@\\s]+@[^@\\s]+|[0-9]{11}" : "[0-9]{8,24}") || r.s("realName") == null
                    || bankName == null) {
                return fail(r.loggedIn() ? "check the card number and name" : "please log in first");
            }
            JsonObject bank = Json.o("id", r.s("bankId", st.newId("bank")), "bankType", alipay ? "alipay" : "union", "bankName", bankName,
                    "cardNo", "****" + card.substring(card.length() - 4), "realName", r.s("realName"), "success", true);
            st.setting(r.who()).add("bank", bank);
            if (!st.setting(r.who()).has("banks")) {
                st.setting(r.who()).add("banks", new JsonObject());
            }
            st.setting(r.who()).getAsJsonObject("banks").add(Json.s(bank, "bankType"), bank);
            return bank;
        }, "pay/bank/addCard.json");
        rt.on(r -> {
            List<JsonObject> products = st.list("products");
            return Json.o("productList", products, "activityMsg", "");
        }, "live/product/list.json", "live/product/liveRedPack.json");
        rt.on(r -> fail("payment is not available"), "live/buy/wacoin.json", "live/buy/wadiamond.json", "live/buy/wechatMwebBuyOne.json");
        rt.on(r -> Json.o("paySuccess", false, "orderId", r.s("orderId"), "wadiamond", 0, "waCoinCount", 0), "live/buy/orderPaymentStatus.json");
        rt.on(r -> {
            JsonObject u = st.userRecord(r.who());
            return Json.o("payWadiamond", Json.n(u, "payWadiamond"), "wabiCount", Json.n(u, "payWacoin"), "diff", 0, "nextPollInterval", 0);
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
            rt.on(r -> Media.zip(Json.s(p, "xiuId"), p.getAsJsonObject("files")), "xiu/" + Json.s(p, "kind") + "/" + Json.s(p, "xiuId") + ".zip");
        }
        rt.on(r -> {
            List<String> asked = new ArrayList<>();
            for (String kind : r.s("data", "").split(";")) {
                for (String id : kind.substring(kind.indexOf(':') + 1).split(",")) {
                    asked.add(kind.substring(0, Math.max(0, kind.indexOf(':'))) + ":" + id);
                }
            }
            JsonObject out = ok("xiuList", new JsonArray(), "ar", new JsonArray(), "action", new JsonArray(), "dress", new JsonArray(),
                    "role", new JsonArray(), "version", "1");
            for (JsonElement e : packages) {
                JsonObject p = e.getAsJsonObject();
                String kind = Json.s(p, "kind");
                String id = Json.s(p, "xiuId");
                if (r.path.endsWith("getAllXiuResources.json") || asked.contains(kind + ":" + id)) {
                    out.getAsJsonArray(kind).add(Json.o("xiuId", id, "version", Json.s(p.getAsJsonObject("files").getAsJsonObject("config.json"), "version"),
                            "downloadUrl", st.base + "xiu/" + kind + "/" + id + ".zip"));
                }
            }
            return out;
        }, "live/xiu/getAllXiuResources.json", "live/xiu/getSpecXiuResources.json");
    }
}
