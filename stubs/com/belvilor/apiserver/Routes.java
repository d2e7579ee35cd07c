// Part of the API server stand-in (com.belvilor.apiserver): the addresses the app calls (WaquAPI fields, the
// play-address "au/" and log "m/" paths of Config, the OSS upload callback), each answered from Store in the
// JSON shape of the content class its request parses. Feeds, topics, play, playlists, search, favourites,
// history, comments, log-in, user centre, messages and feedback are here; live, wallet and chat in LiveRoutes. The
// "files/" addresses answer what the app uploaded there: the OSS stand-in's copy in the app's files dir.
package com.belvilor.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Maps request paths to handlers that the constructor's groups register, and answer() looks each
 * path up under a lock. An unmapped path falls back, in order, to the uploaded copy under files/,
 * a fake video for media/ or video extensions, a drawn PNG for image extensions, and a site page
 * or placeholder HTML for anything not ending in .json; an unknown .json gets null. Handlers read
 * and change the shared Store, keyed per user by r.who(). Most lists go out through page(), which
 * slices by start or offset and size and sets last_pos to -1 on the last page.
 */
final class Routes {

    interface Handler {
        Object on(ApiServer.Req r);
    }

    final Store st;
    private final Map<String, Handler> map = new HashMap<>();
    private final Random random = new Random();
    /** Where the OSS stand-in keeps the bucket's objects (set by ApiServer.pointAppAt). */
    File files;

    Routes(Store st) {
        this.st = st;
        feeds();
        play();
        mine();
        comments();
        account();
        messages();
        uploads();
        new LiveRoutes(this).register();
    }

    synchronized Object answer(ApiServer.Req r) {
        Handler h = map.get(r.path);
        if (h != null) {
            return h.on(r);
        }
        if (r.path.startsWith("files/")) {   // with the "&videoId=" that the app's video cache appends
            File f = new File(files, r.path.substring(6).replaceFirst("&videoId=.*", ""));
            try {
                return new Media.File(Files.readAllBytes(f.toPath()), Objects.toString(URLConnection.guessContentTypeFromName(f.getName()), "application/octet-stream"));
            } catch (IOException e) {
                return null;
            }
        }
        String p = r.path.toLowerCase();
        if (p.startsWith("media/") || p.matches(".*\\.(mp4|mov|3gp)$")) {
            return Media.video();
        }
        if (p.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return Media.png(p);
        }
        if (!p.endsWith(".json")) {
            Object page = sitePage(r);
            return page != null ? page : new ApiServer.Html(r.path, "This page is served by the local API stand-in.");
        }
        return null;
    }

    void on(Handler h, String... paths) {
        for (String path : paths) {
            map.put(path, h);
        }
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = Json.object(kv);
        o.addProperty("success", true);
        return o;
    }

    static JsonObject fail(String msg) {
        return Json.object("success", false, "msg", msg);
    }

    /** Puts the page of items that start/offset and size ask for under key, with last_pos (-1 at the end). */
    static JsonObject page(JsonObject out, String key, List<?> items, ApiServer.Req r) {
        int start = Math.max(0, r.intParam("start", r.intParam("offset", 0)));
        int size = Math.max(1, r.intParam("size", 20));
        int from = Math.min(start, items.size());
        int to = Math.min(items.size(), from + size);
        out.add(key, Json.array(items.subList(from, to)));
        out.addProperty("last_pos", to < items.size() ? to : -1);
        out.addProperty("total", items.size());
        out.addProperty("totalNum", items.size());
        if (!out.has("success")) {
            out.addProperty("success", true);
        }
        return out;
    }

    static JsonObject cards(List<JsonObject> cards, ApiServer.Req r) {
        return page(new JsonObject(), "cards", cards, r);
    }

    List<JsonObject> videoCards(List<JsonObject> videos, String who) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) {
            out.add(Store.card("v", "small", "video", st.video(v, who)));
        }
        return out;
    }

    List<JsonObject> snapCards(List<JsonObject> snaps, String who) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : snaps) {
            out.add(Store.card("qudian", "small", "qudian", st.snap(s, who)));
        }
        return out;
    }

    List<JsonObject> byIds(List<JsonObject> from, String key, Iterable<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject o = Store.find(from, key, id);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    /** Records of a list whose cid is the asked one (any when cid is null), ordered as orderType says. */
    static List<JsonObject> inTopic(List<JsonObject> from, String cid, String order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : from) {
            if (cid == null || cid.equals(Json.string(o, "cid")) || String.valueOf(Json.string(o, "tags")).contains(cid)) {
                out.add(o);
            }
        }
        if ("hot".equals(order) || "1".equals(order)) {
            out.sort((a, b) -> Long.compare(Json.number(b, "watchCount"), Json.number(a, "watchCount")));
        } else if (order != null && !"all".equals(order)) {
            out = Store.newest(out);
        }
        return out;
    }

    static List<JsonObject> search(List<JsonObject> from, String q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : from) {
            if (Store.matches(o, q)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonArray topics(String who) {
        JsonArray a = new JsonArray();
        for (JsonObject t : st.list("topics")) {
            a.add(st.topic(Json.string(t, "cid"), who));
        }
        return a;
    }

    /** Uploaded (pgc) videos and the seed ones by a user. */
    List<JsonObject> videosBy(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : Store.newest(st.videos)) {
            if (uid.equals(Json.string(v, "uid")) && !Json.bool(v, "offline")) {
                out.add(v);
            }
        }
        return out;
    }

    List<JsonObject> snapsBy(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.snaps) {
            if ((uid == null || uid.equals(Json.string(s, "uid"))) && !Json.bool(s, "deleted")) {
                out.add(s);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private void feeds() {
        on(r -> Json.object("api", st.base, "feedback", st.base, "picstat", st.base, "stat", st.base, "appupdate", st.base,
                "op", st.base, "img", st.base, "static", st.base, "m", st.base), "hosts.json");
        on(r -> ok("actions", new JsonArray(), "conf_op", ""), "v4/bootstrap/general.json");
        on(r -> {
            // the data's config (fallPage: the landing page), the share address on this server, the root topics and the user's counts
            JsonObject out = st.seed.getAsJsonObject("appConfig").deepCopy();
            out.addProperty("share_url", st.base + Json.string(out, "share_url"));
            List<String> roots = new ArrayList<>();
            for (JsonObject t : st.list("topics")) {
                if (Json.bool(t, "root")) {
                    roots.add(Json.string(t, "cid"));
                }
            }
            out.add("rootTopics", Json.array(roots));
            // the messages on the user's picture posts since the user last opened their list, with the newest one's sender
            List<JsonObject> unread = new ArrayList<>();
            for (JsonObject m : LiveRoutes.trendMessages(st, r.who())) {
                if (Json.number(m, "createTime") > Json.number(st.setting(r.who()), "trendMsgsReadAt")) {
                    unread.add(m);
                }
            }
            out.add("cnts", Json.object("trendsCnt", st.trendsOf(null).size(), "likeTopicCnt", st.set("topic", r.who()).size(),
                    "likedQudanCnt", st.set("qudan", r.who()).size(), "trendsMsgCnt", unread.size(),
                    "picAddress", unread.isEmpty() ? null : unread.get(0).get("picAddress")));
            out.addProperty("success", true);
            return out;
        }, "v4/config/appconfig.json");
        on(r -> {
            // The data's tabs. For a user who follows topics, the topic tabs are those topics in the user's order, where the
            // data's first topic tab is, and the data's other topic tabs are offered (fav 0).
            List<String> liked = new ArrayList<>(st.set("topic", r.who()));
            List<JsonObject> data = st.list("categories");
            data.sort((a, b) -> Long.compare(Json.number(b, "seq"), Json.number(a, "seq")));
            List<JsonObject> cats = new ArrayList<>();
            List<JsonObject> offered = new ArrayList<>();
            int at = -1;
            for (JsonObject c : data) {
                String cid = Json.string(c, "cid");
                if (liked.isEmpty() || st.topicRecord(cid) == null) {
                    cats.add(c.deepCopy());
                } else {
                    at = at < 0 ? cats.size() : at;
                    if (!liked.contains(cid)) {
                        JsonObject o = c.deepCopy();
                        o.addProperty("fav", 0);
                        offered.add(o);
                    }
                }
            }
            at = at < 0 ? cats.size() : at;
            for (String t : liked) {
                cats.add(at++, Json.object("cid", t, "name", Json.string(st.topic(t, r.who()), "name"), "fav", 1));
            }
            cats.addAll(offered);
            for (int i = 0; i < cats.size(); i++) {
                cats.get(i).addProperty("seq", 10 * (cats.size() - i));
            }
            return Json.object("res", true, "userCateList", cats);
        }, "v4/nav/recommTopicNav.json");
        on(this::home, "v4/recommv5/recommHome.json");
        on(r -> {
            JsonObject out = cards(followCards(r.who()), r);
            out.add("topics", topics(r.who()));
            return out;
        }, "v4/user/qudanSubCards.json");
        on(r -> {
            String cid = r.param("refer", r.param("cid"));
            List<JsonObject> cards = new ArrayList<>();
            if (!r.path.endsWith("topicQudan.json") && !r.path.endsWith("topicQudian.json") && !r.path.endsWith("topicArticle.json")) {
                cards.addAll(videoCards(inTopic(st.videos, cid, r.param("orderType")), r.who()));
            }
            if (r.path.endsWith("topicHome.json") || r.path.endsWith("topicQudan.json")) {
                for (JsonObject q : inTopic(st.playlists, cid, null)) {
                    cards.add(Store.card("q", "small", "qudan", st.playlist(q, r.who())));
                }
            }
            if (r.path.endsWith("topicQudian.json")) {
                cards.addAll(snapCards(inTopic(st.snaps, cid, null), r.who()));
            }
            if (r.path.endsWith("topicArticle.json")) {
                for (JsonObject a : inTopic(st.articles, cid, null)) {
                    cards.add(Store.card("article", "zero", "article", st.article(a, r.who())));
                }
            }
            JsonObject out = cards(cards, r);
            out.add("topics", topics(r.who()));
            out.add("adContent", smallAd(null, null, cid));
            return out;
        }, "v4/recommv5/topicHome.json", "v4/recommv5/topicVideo.json", "v4/recommv5/topicQudan.json",
                "v4/recommv5/topicQudian.json", "v4/recommv5/topicArticle.json");
        on(r -> {
            String parent = r.param("parent");
            boolean roots = parent == null && r.path.endsWith("navigation.json");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : st.list("topics")) {
                if (roots ? Json.bool(t, "root") : parent == null ? !Json.bool(t, "root") : parent.equals(Json.string(t, "parent"))) {
                    list.add(st.topic(Json.string(t, "cid"), r.who()));
                }
            }
            return Json.object("topics", list, "childrenTopics", list, "dataList", list, "last_pos", -1);
        }, "v4/topic/navigation.json", "v4/topic/topicRootPGC.json", "qudian/creation/optionalTopic.json", "live/session/live_topics.json");
        on(r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement t : topics(r.who())) {
                if (!st.set("topic", r.who()).contains(Json.string(t.getAsJsonObject(), "cid"))) {
                    list.add(t.getAsJsonObject());
                }
            }
            // group n (from 1) of topicSize topics, and one card with the data's label and those topics' cids
            int size = Math.max(1, r.intParam("topicSize", list.size()));
            int group = Math.max(1, r.intParam("group", 1));
            int from = Math.min(list.size(), (group - 1) * size);
            boolean more = from + size < list.size();
            list = list.subList(from, Math.min(list.size(), from + size));
            List<JsonObject> ctags = new ArrayList<>();
            for (JsonObject t : list) {
                ctags.add(Json.object("cid", Json.string(t, "cid"), "ctag", "recomm"));
            }
            JsonObject card = Json.object("ct", "ptc", "title", Json.string(st.seed, "recommTopicsTitle"), "topics", ctags);
            return Json.object("topics", list, "dataList", list, "cards", list.isEmpty() ? new JsonArray() : Json.array(Arrays.asList(card)),
                    "last_pos", more ? group + 1 : 1);
        }, "v4/recommv5/topics.json");
        on(r -> {
            String cid = r.param("cid", "");
            st.mark("topic", r.who(), cid, false);
            if ("1".equals(r.param("action"))) { // a newly followed topic comes first, as the app lists it
                List<String> rest = new ArrayList<>(st.set("topic", r.who()));
                st.set("topic", r.who()).clear();
                st.set("topic", r.who()).add(cid);
                st.set("topic", r.who()).addAll(rest);
            }
            List<JsonObject> recomm = new ArrayList<>();
            for (JsonElement t : topics(r.who())) {
                if (recomm.size() < r.intParam("recommtopicsize", 0) && !st.set("topic", r.who()).contains(Json.string(t.getAsJsonObject(), "cid"))) {
                    recomm.add(t.getAsJsonObject());
                }
            }
            return Json.object("result", true, "recomm_topics", recomm);
        }, "v4/user/like.json");
        on(r -> {
            // list holds cid:status:ver:seq; per topic (status 1 liked, 0 not); liked ones are kept in seq order
            List<String[]> liked = new ArrayList<>();
            for (String entry : r.param("list", "").split(";")) {
                String[] f = entry.split(":");
                if (f.length == 4) {
                    st.mark("topic", r.who(), f[0], false);
                    if ("1".equals(f[1])) {
                        liked.add(f);
                    }
                }
            }
            liked.sort((a, b) -> Integer.compare(Integer.parseInt(a[3]), Integer.parseInt(b[3])));
            Map<String, String> vers = new HashMap<>();
            for (String[] f : liked) {
                st.mark("topic", r.who(), f[0], true);
                vers.put(f[0], f[2]);
            }
            List<JsonObject> topics = new ArrayList<>();
            for (String cid : st.set("topic", r.who())) {
                JsonObject t = st.topic(cid, r.who());
                t.addProperty("seq", topics.size());
                t.addProperty("ver", Integer.parseInt(vers.getOrDefault(cid, "0")));
                topics.add(t);
            }
            return ok("topics", topics);
        }, "v4/user/v5synclike.json");
        on(r -> {
            String list = r.param("list", r.param("tag", r.param("cid", "")));
            for (String cid : list.split(",")) {
                if (!cid.isEmpty()) {
                    st.mark(r.path.contains("Tag") ? "tag" : "topic", r.who(), cid, !r.path.contains("unfocus"));
                }
            }
            return ok("msg", "");
        }, "v4/user/uploadliketopic.json", "qudian/user/focusTag.json",
                "qudian/user/unfocusTag.json", "qudian/user/checkAndLikeTag.json");
        on(r -> {
            List<JsonObject> tags = new ArrayList<>();
            for (String tag : allTags()) {
                if (Store.matches(Json.object("name", tag), r.param("q"))) {
                    tags.add(Json.object("ct", "rec_tag", "recTag", Json.object("tag", tag, "videoCount",
                            inTopic(st.videos, tag, null).size(), "qudianCount", inTopic(st.snaps, tag, null).size())));
                }
            }
            JsonObject out = cards(tags, r);
            List<String> names = new ArrayList<>();
            for (JsonObject t : tags) {
                names.add(Json.string(t.getAsJsonObject("recTag"), "tag"));
            }
            out.add("tags", Json.array(names));
            out.add("topics", topics(r.who()));
            return out;
        }, "qdrec/tag/recAllTags.json");
        on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (JsonElement t : topics(r.who())) {
                if (Store.matches(t.getAsJsonObject(), r.param("q"))) {
                    cards.add(Store.card("topic", "small", "topic", t));
                    names.add(Json.string(t.getAsJsonObject(), "name"));
                }
            }
            JsonObject out = cards(cards, r);
            out.add("tags", Json.array(names));
            return out;
        }, "v4/search/srchTopics.json");
        on(r -> cards(videoCards(inTopic(st.videos, r.param("tag"), r.param("ordertype")), r.who()), r),
                "qdrec/tag/getVideos.json", "qdrec/material/getTagVideos.json");
        on(r -> cards(videoCards(guess(r.who()), r.who()), r), "qdrec/material/getRecomVideos.json", "qdrec/home/video.json");
        on(r -> {
            JsonObject out = cards(snapCards(inTopic(st.snaps, r.param("tag", r.param("cid")), null), r.who()), r);
            out.addProperty("isFocus", st.set("tag", r.who()).contains(r.param("tag", "")));
            return out;
        }, "qdrec/topic/getQudians.json");
        on(r -> ok("topicTabs", topics(r.who())), "qdrec/home/topicTabs.json");
        on(r -> cards(snapCards(snapsBy(null), r.who()), r), "qdrec/home/recom.json", "v4/qudian/hot.json");
        on(r -> cards(snapCards(followed(st.snaps, r.who()), r.who()), r), "qdrec/home/follow.json", "v4/qudian/followed.json");
        on(r -> cards(snapCards(inTopic(st.snaps, r.param("cid"), null), r.who()), r), "qdrec/home/topicDetail.json");
        on(r -> cards(snapCards(snapsBy(r.param("targetUid", r.who())), r.who()), r), "qudian/user/getUserQudians.json",
                "qudian/creation/myQudians.json");
        on(r -> {
            List<JsonObject> rel = new ArrayList<>();
            for (JsonObject s : snapsBy(null)) {
                if (r.param("wid", "").equals(Json.string(s, "wid"))) {
                    rel.add(s);
                }
            }
            return cards(snapCards(rel, r.who()), r);
        }, "qudian/play/relQudian.json");
        on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject m : st.list("musics")) {
                if (r.param("cateId") == null || r.param("cateId").equals(Json.string(m, "cateId"))) {
                    JsonObject music = m.deepCopy();
                    music.addProperty("pic", st.img("music_" + Json.string(m, "musicId")));
                    cards.add(Store.card("music", "small", "music", music));
                }
            }
            JsonObject out = cards(cards, r);
            out.add("cateTabs", Json.array(st.list("musicTabs")));
            return out;
        }, "qudian/creation/listMusics.json");
        on(r -> {
            JsonObject res = st.seed.getAsJsonObject("snapResources").getAsJsonObject(r.path.replaceAll(".*/|\\.json$", "")).deepCopy();
            for (JsonElement e : res.getAsJsonArray("dataList")) {
                String id = Json.string(e.getAsJsonObject(), "id");
                e.getAsJsonObject().addProperty("pic", st.img("res_" + id));
                e.getAsJsonObject().addProperty("downloadUrl", st.base + "res/" + id + ".zip");
            }
            res.addProperty("success", true);
            return res;
        }, "qudian/creation/listImageMaterials.json", "qudian/creation/listImageExpresses.json", "qudian/creation/listArResources.json");
        on(r -> {
            List<JsonObject> sites = st.list("sites");
            for (JsonObject site : sites) {
                site.addProperty("pic", st.img("site_" + Json.string(site, "name").hashCode()));
            }
            return ok("dataList", sites);
        }, "qudian/creation/listVideoStations.json");
        on(r -> new Media.File(("var sites = " + sites() + ";\n" + PARSER).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "application/javascript; charset=utf-8"), "tool/script2.js");
    }

    /**
     * The site parser script (SyncParserScriptTask, run by VideoSiteParser in Rhino after "var sites = [...]"): sniff reads a
     * page of a listed site and names the video of its first video tag; a link of another site or a page without one names none.
     */
    static final String PARSER = "function sniff(uri, os) {\n"
            + "  var u = String(uri), page = null, v = '', t = '';\n"
            + "  for (var i = 0; i < sites.length; i++) {\n"
            + "    if (u.indexOf(sites[i].page) == 0) page = getHtmlUrl(u, new java.util.HashMap());\n"
            + "  }\n"
            + "  var m = page == null ? null : String(page).match(/<video[^>]*src=\"([^\"]+)\"/);\n"
            + "  var n = page == null ? null : String(page).match(/<title>([^<]*)<\\/title>/);\n"
            + "  if (m != null) v = m[1];\n"
            + "  if (n != null) t = n[1];\n"
            + "  return JSON.stringify({title: t, uri: u, video_uri: v, video_uri_sd: v, video_uri_ed: v, video_uri_hd720: v, video_uri_hd1080: v});\n"
            + "}\n";

    /** The listed sites with the full address of their pages. */
    private JsonArray sites() {
        JsonArray out = new JsonArray();
        for (JsonObject site : st.list("sites")) {
            out.add(Json.object("name", Json.string(site, "name"), "page", st.base + Json.string(site, "page")));
        }
        return out;
    }

    /** A page of a listed site ("page" path plus a video id): the video's title and its video tag. */
    private Object sitePage(ApiServer.Req r) {
        for (JsonObject site : st.list("sites")) {
            String page = Json.string(site, "page");
            JsonObject v = page != null && r.path.startsWith(page) ? Store.find(st.videos, "wid", r.path.substring(page.length())) : null;
            if (v != null) {
                return new ApiServer.Html(Json.string(v, "title"), "<video src=\"" + st.media(Json.string(v, "wid")) + "\" controls></video>");
            }
        }
        return null;
    }

    /** The home feed: for category "3" the followed playlists, "snap" snaps, "5"/"livedraft" live rooms, else videos. */
    private Object home(ApiServer.Req r) {
        String refer = r.param("refer", "2");
        String who = r.who();
        List<JsonObject> cards = new ArrayList<>();
        if ("3".equals(refer)) {
            cards = followCards(who);
        } else if ("snap".equals(refer)) {
            for (JsonObject c : snapCards(snapsBy(null), who)) {
                c.addProperty("vdt", "fall");
                cards.add(c);
            }
        } else if ("5".equals(refer) || "livedraft".equals(refer) || refer.startsWith("plive")) {
            for (JsonObject l : Store.newest(st.lives)) {
                if (!Json.bool(l, "ended")) {
                    cards.add(Store.card("live", "big", "live", st.live(l, who)));
                }
            }
        } else {
            boolean topic = st.topicRecord(refer) != null;
            List<JsonObject> videos = topic ? inTopic(st.videos, refer, "new") : guess(who);
            cards = videoCards(videos, who);
            if (!cards.isEmpty()) {
                cards.get(0).addProperty("vdt", "big");
            }
            int at = Math.min(3, cards.size());
            for (JsonObject q : inTopic(st.playlists, topic ? refer : null, null)) {
                cards.add(at, Store.card("q", "small", "qudan", st.playlist(q, who)));
                at = Math.min(at + 4, cards.size());
            }
            for (JsonObject ad : st.list("ads")) {
                if ("card".equals(Json.string(ad, "kind")) && refer.equals(Json.string(ad, "refer"))) {
                    JsonObject a = advert(ad);
                    cards.add((int) Math.min(Json.number(ad, "pos"), cards.size()), "h5_ad".equals(Json.string(ad, "ct"))
                            ? Store.card("h5_ad", Json.string(ad, "vdt"), "h5Ad", Json.object("adid", Json.string(a, "adid"), "desc", Json.string(a, "desc"),
                                    "h5Url", Json.string(a, "url"), "bigImg", Json.string(a, "imageUrl"), "userImg", Json.string(a, "imageUrl"),
                                    "userName", Json.string(a, "title"), "tag", Json.string(a, "tag"), "refer", refer))
                            : Store.card(Json.string(ad, "ct"), Json.string(ad, "vdt"), "waquAdvert", a));
                }
            }
        }
        JsonObject out = cards(cards, r);
        out.add("topics", topics(who));
        if (r.param("start") == null && r.param("withOp") != null && !"3".equals(refer)) {
            List<JsonObject> op = new ArrayList<>();
            for (JsonObject v : inTopic(st.videos, null, "hot").subList(0, Math.min(2, st.videos.size()))) {
                op.add(Json.object("id", "op_" + Json.string(v, "wid"), "type", "video", "showTitle", Json.string(v, "title"),
                        "picUrl", st.img("banner_" + Json.string(v, "wid")), "heightRatio", 0.5, "video", st.video(v, who)));
            }
            for (JsonObject ad : st.list("ads")) {
                if ("banner".equals(Json.string(ad, "kind")) && refer.equals(Json.string(ad, "refer"))) {
                    JsonObject a = advert(ad);
                    op.add(Json.object("id", Json.string(a, "adid"), "type", "ad", "showTitle", Json.string(a, "title"), "desc", Json.string(a, "desc"),
                            "picUrl", Json.string(a, "imageUrl"), "heightRatio", 0.5, "adUrl", Json.string(a, "url")));
                }
            }
            out.add("op", Json.array(op));
        }
        out.addProperty("suggestQuery", st.seed.getAsJsonArray("hotWords").get(0).getAsString());
        return out;
    }

    /** Videos a user has not seen yet first, then the rest, each group by hotness. */
    List<JsonObject> guess(String who) {
        List<JsonObject> fresh = new ArrayList<>();
        List<JsonObject> seen = new ArrayList<>();
        Map<String, JsonObject> his = st.history.get(who);
        for (JsonObject v : inTopic(st.videos, null, "hot")) {
            (his != null && his.containsKey(Json.string(v, "wid")) ? seen : fresh).add(v);
        }
        fresh.addAll(seen);
        return fresh;
    }

    /** An own ad of the data in the app's WaquAdvertisement shape, its addresses on this server. */
    JsonObject advert(JsonObject ad) {
        JsonObject a = ad.deepCopy();
        for (String key : new String[]{"url", "imageUrl", "videoUrl"}) {
            if (Json.string(a, key) != null) {
                a.addProperty(key, st.base + Json.string(a, key));
            }
        }
        return a;
    }

    /** The data's own ads of a kind that target this video, playlist or topic (their wids, qdids or cids). */
    List<JsonObject> ads(String kind, String wid, String qdid, String cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : st.list("ads")) {
            boolean target = false;
            for (String[] k : new String[][]{{"wids", wid}, {"qdids", qdid}, {"cids", cid}}) {
                target |= k[1] != null && ad.has(k[0]) && ad.getAsJsonArray(k[0]).contains(Json.tree(k[1]));
            }
            if (kind.equals(Json.string(ad, "kind")) && target) {
                out.add(ad);
            }
        }
        return out;
    }

    /** The small-window ad (the app's WaquPreAd) for what the small_window ads target, or null. */
    JsonObject smallAd(String wid, String qdid, String cid) {
        List<JsonObject> ads = ads("small_window", wid, qdid, cid);
        if (ads.isEmpty()) {
            return null;
        }
        JsonObject first = ads.get(0);
        List<JsonObject> adverts = new ArrayList<>();
        for (JsonObject ad : ads) {
            adverts.add(advert(ad));
        }
        return Json.object("adType", "small_window", "adid", Json.string(first, "adid"), "smallWindowAd", Json.object("detailId", Json.string(first, "adid"),
                "ruleId", Json.string(first, "adid"), "showClose", Json.bool(first, "showClose"), "cycle", Json.number(first, "cycle"),
                "ads", adverts, "cids", first.get("cids")));
    }

    List<JsonObject> followed(List<JsonObject> from, String who) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : from) {
            if (st.set("follow", who).contains(Json.string(o, "uid"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Cards of the playlists a user subscribed to, then the videos of the people it follows. */
    List<JsonObject> followCards(String who) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject q : byIds(st.playlists, "id", st.set("qudan", who))) {
            cards.add(Store.card("q", "small", "qudan", st.playlist(q, who)));
        }
        cards.addAll(videoCards(followed(Store.newest(st.videos), who), who));
        return cards;
    }

    List<String> allTags() {
        List<String> tags = new ArrayList<>();
        for (JsonObject v : st.videos) {
            for (String t : String.valueOf(Json.string(v, "tags")).split(",")) {
                if (!t.isEmpty() && !"null".equals(t) && !tags.contains(t)) {
                    tags.add(t);
                }
            }
        }
        return tags;
    }

    private void play() {
        on(r -> {
            List<JsonObject> vs = new ArrayList<>();
            for (String wid : r.param("video", "").split("[,;]")) {
                JsonObject v = st.videoById(wid, r.who());
                if (v != null) {
                    if (r.param("qdid") != null) {
                        v.addProperty("qdid", r.param("qdid"));
                    }
                    vs.add(v);
                }
            }
            return Json.object("videos", vs, "topics", topics(r.who()));
        }, "v4/video/getVideoInfo.json");
        on(r -> {
            String id = r.param("wid");
            JsonObject v = Store.find(st.videos, "wid", id);
            JsonObject s = Store.find(st.snaps, "qudianId", id);
            if (v == null && s == null) {
                return fail("not found");
            }
            String who = r.who();
            JsonObject out = ok("topics", topics(who), "isUpvoted", st.set("praise", who).contains(id), "isInActivity", false);
            if (v != null) {
                out.add("videoInfo", st.video(v, who));
                out.add("pgc", st.user(Json.string(v, "uid"), who));
                out.add("qudianList", Json.array(snapsOfVideo(id, who)));
            } else {
                out.add("qudianInfo", st.snap(s, who));
                out.add("pgc", st.user(Json.string(s, "uid"), who));
                out.add("sourceVideo", st.snap(s, who).get("sourceVideo"));
            }
            return out;
        }, "qudian/play/getPlayInfo.json");
        on(r -> {
            JsonObject v = Store.find(st.videos, "wid", r.param("wid"));
            List<JsonObject> rel = new ArrayList<>(inTopic(st.videos, r.param("cid", v == null ? null : Json.string(v, "cid")), null));
            for (JsonObject o : guess(r.who())) {
                if (!rel.contains(o)) {
                    rel.add(o);
                }
            }
            rel.remove(v);
            JsonObject out = cards(videoCards(rel, r.who()), r);
            out.add("topics", topics(r.who()));
            return out;
        }, "v4/recommv5/vrvCards.json");
        on(r -> {
            JsonObject q = Store.find(st.playlists, "id", r.param("qdid"));
            if (q == null) {
                return fail("playlist not found");
            }
            List<JsonObject> vs = new ArrayList<>();
            for (JsonObject v : st.videosOfPlaylist(q)) {
                JsonObject video = st.video(v, r.who());
                video.addProperty("qdid", Json.string(q, "id"));
                vs.add(video);
            }
            JsonObject out = page(new JsonObject(), "videos", vs, r);
            List<JsonObject> cards = new ArrayList<>();
            for (JsonElement v : out.getAsJsonArray("videos")) {
                cards.add(Store.card("v", "small", "video", v));
            }
            out.add("cards", Json.array(cards));
            out.add("qudan", st.playlist(q, r.who()));
            out.add("adContent", smallAd(null, Json.string(q, "id"), Json.string(q, "cid")));
            // The playlist's own topics: those of its videos.
            Map<String, JsonObject> topics = new LinkedHashMap<>();
            for (JsonObject v : st.videosOfPlaylist(q)) {
                topics.put(Json.string(v, "cid"), st.topic(Json.string(v, "cid"), r.who()));
            }
            out.add("topics", Json.array(topics.values()));
            out.addProperty("start_pos", r.intParam("start", 0));
            out.addProperty("isLike", st.set("qudan", r.who()).contains(Json.string(q, "id")));
            out.addProperty("isLikeAble", true);
            return out;
        }, "v4/qudan/videos.json", "v4/qudan/cpVideoCards.json", "v4/qudan/videoCards.json", "v4/qudan/bangdanVideoCards.json");
        on(r -> {
            st.mark("watched", r.who(), r.param("wid", ""), true);
            return ok();
        }, "v4/qudan/recordWatchWid.json");
        on(r -> {
            for (JsonObject q : st.playlists) {
                if (q.getAsJsonArray("wids").contains(Json.tree(r.param("wid", "")))) {
                    return st.playlist(q, r.who());
                }
            }
            return new JsonObject();
        }, "v4/video/recommQudanByVideo.json");
        on(r -> ok("qudan", Store.find(st.playlists, "id", r.param("qdid")) == null ? null
                : st.playlist(Store.find(st.playlists, "id", r.param("qdid")), r.who())), "v4/user/qudanFlag.json");
        on(r -> {
            String q = r.param("q");
            String type = r.param("type", "video");
            String who = r.who();
            List<JsonObject> cards = new ArrayList<>();
            if ("all".equals(type) || "user".equals(type)) {
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject u : search(st.users, q)) {
                    users.add(st.user(Json.string(u, "uid"), who));
                }
                if (!users.isEmpty()) {
                    cards.add(Json.object("ct", "tr_user", "users", users));
                }
            }
            if ("all".equals(type) || "qz".equals(type)) {
                for (JsonObject p : search(st.playlists, q)) {
                    cards.add(Store.card("q", "small", "qudan", st.playlist(p, who)));
                }
            }
            if ("all".equals(type) || "video".equals(type)) {
                cards.addAll(videoCards(search(st.videos, q), who));
            }
            if ("short_video".equals(type) || "material_video".equals(type)) {
                cards.addAll(snapCards(search(st.snaps, q), who));
            }
            if ("article".equals(type)) {
                for (JsonObject a : search(st.articles, q)) {
                    cards.add(Store.card("article", "zero", "article", st.article(a, who)));
                }
            }
            JsonObject out = cards(cards, r);
            out.add("topics", topics(who));
            return out;
        }, "v5/search/clip/srchn.json", "v5/search/srchn.json", "v5/search/srchhomec.json");
        on(r -> {
            List<JsonObject> vs = new ArrayList<>();
            for (JsonObject v : search(st.videos, r.param("q"))) {
                vs.add(st.video(v, r.who()));
            }
            return page(Json.object("query", r.param("q")), "videos", vs, r);
        }, "v5/search/srchv2.json");
        on(r -> {
            List<String> words = new ArrayList<>();
            for (JsonObject o : search(st.videos, r.param("q"))) {
                words.add(Json.string(o, "title"));
            }
            for (JsonElement w : st.seed.getAsJsonArray("hotWords")) {
                if (Store.matches(Json.object("name", w.getAsString()), r.param("q")) && !words.contains(w.getAsString())) {
                    words.add(w.getAsString());
                }
            }
            return Json.object("suggestion", words.subList(0, Math.min(words.size(), r.intParam("size", 10))));
        }, "v4/search/ssv5.json", "v5/search/sjjTip.json");
        on(r -> {
            List<String> words = new ArrayList<>();
            for (JsonElement w : st.seed.getAsJsonArray("hotWords")) {
                words.add(w.getAsString());
            }
            int start = r.intParam("start", 0) % words.size();
            List<String> turn = new ArrayList<>(words.subList(start, words.size()));
            turn.addAll(words.subList(0, start));
            JsonObject guess = Json.object("name", "Guess", "results", turn, "last_pos", (start + 1) % words.size());
            return Json.object("hotSearch", guess, "guessSearch", guess, "tip", "Try these", "last_pos", -1,
                    "queries", Arrays.asList(Json.object("name", "Hot", "data", words)));
        }, "v4/search/guess.json", "v5/search/sjjGuess.json", "v4/search/pguess.json");
        on(r -> ok(), "v4/recommv5/dislike.json", "v4/recommv5/preVideoAdSkip.json", "qudian/user/clickTagReport.json");
        on(r -> {
            // the own pre-roll and small-window ads that target this video, its playlist or its topic
            JsonObject v = Store.find(st.videos, "wid", r.param("wid"));
            String cid = r.param("cid", v == null ? null : Json.string(v, "cid"));
            JsonObject out = ok("disPauseAd", false, "small", smallAd(r.param("wid"), r.param("qdid"), cid));
            for (JsonObject ad : ads("pre", r.param("wid"), r.param("qdid"), cid)) {
                out.add("pre", Json.object("adType", "waqu_ad", "adid", Json.string(ad, "adid"), "preurl", st.base + Json.string(ad, "videoUrl"),
                        "duration", Json.number(ad, "duration"), "skipType", Json.number(ad, "skipType"), "waquAdvert", advert(ad)));
            }
            return out;
        }, "adv4/play/ad503.json");
        on(r -> Json.object("adGet", true, "adConfig", st.seed.get("adConfig")), "adv4/material/getAdInfos.json");
        on(r -> {
            for (JsonObject ad : st.list("ads")) {
                if ("splash".equals(Json.string(ad, "kind"))) {
                    JsonObject advert = ad.deepCopy();
                    advert.addProperty("url", st.base + Json.string(ad, "url"));
                    advert.addProperty("imageUrl", st.base + Json.string(ad, "imageUrl"));
                    return ok("adid", Json.string(ad, "adid"), "waquAdvert", advert);
                }
            }
            return fail("no ad");
        }, "v4/recommv5/waquBootAd.json");
        on(r -> {
            // A video's play address in the asked resolution, when its record offers it, else in normal.
            String id = r.param("id", "none");
            JsonObject v = Store.find(st.videos, "wid", id);
            JsonArray resolus = v != null && v.has("resolus") ? v.getAsJsonArray("resolus") : Json.array(Arrays.asList("normal"));
            String resolu = resolus.contains(Json.tree(r.param("resolu", ""))) ? r.param("resolu") : "normal";
            List<JsonObject> urls = new ArrayList<>();
            urls.add(Json.object("type", 1, "url", st.media("normal".equals(resolu) ? id : id + "_" + resolu), "hasSelfMark", false));
            return Json.object("urls", urls, "resolus", resolus, "msg", "");
        }, "au/app", "au/app/", "au/music", "au/music/");
        on(r -> {
            st.events.add(Json.object("path", r.path, "params", r.params));
            return ok();
        }, "m/log", "m/");
        on(r -> {
            JsonObject release = st.seed.getAsJsonObject("release").deepCopy();
            release.addProperty("url", st.base + Json.string(release, "url"));
            return release;
        }, "m/and");
    }

    List<JsonObject> snapsOfVideo(String wid, String who) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : snapsBy(null)) {
            if (wid.equals(Json.string(s, "wid"))) {
                out.add(st.snap(s, who));
            }
        }
        return out;
    }

    private void mine() {
        on(r -> {
            boolean add = r.path.endsWith("mutiSaveVideo2Qudan.json") || r.path.endsWith("saveSrchQudan.json");
            List<String> ids = new ArrayList<>();
            for (String item : r.param("videoArray", r.param("wids", r.param("wid", ""))).split("[;,]")) {
                String wid = item.split(":")[0];
                if (!wid.isEmpty() && Store.find(st.videos, "wid", wid) != null) {
                    st.mark("fav", r.who(), wid, add);
                    ids.add(wid);
                }
            }
            return ids.isEmpty() ? fail("no such video") : ok("msg", "", "qudan", null);
        }, "v4/user/mutiSaveVideo2Qudan.json", "v4/user/delMakeQudanVideo.json", "v4/user/saveSrchQudan.json",
                "v4/user/cancelSrchQudan.json");
        on(r -> {
            List<JsonObject> vs = inTopic(byIds(st.videos, "wid", reversed(st.set("fav", r.who()))), r.param("cid"), null);
            JsonObject out = cards(videoCards(vs, r.who()), r);
            out.add("topics", topics(r.who()));
            out.add("rootTopics", topics(r.who()));
            return out;
        }, "v4/user/getCollect.json");
        on(r -> {
            List<JsonObject> cards = videoCards(byIds(st.videos, "wid", reversed(st.set("praise", r.who()))), r.who());
            return cards(cards, r);
        }, "v4/user/getUserPraiseVideo.json");
        on(r -> cards(snapCards(byIds(st.snaps, "qudianId", reversed(st.set("praise", r.who()))), r.who()), r),
                "qudian/creation/myUpvotedQudians.json");
        on(r -> {
            boolean up = !r.path.contains("cancel");
            String id = r.param("qudianId");
            return Store.find(st.snaps, "qudianId", id) == null ? fail("no such snap") : ok("msg", st.mark("praise", r.who(), id, up) ? "" : "unchanged");
        }, "qudian/play/upvotedQudian.json", "qudian/play/cancelVotedQudian.json");
        on(r -> {
            Map<String, JsonObject> his = st.history.computeIfAbsent(r.who(), k -> new LinkedHashMap<>());
            for (String item : r.param("deleteVideoArray", "").split("[;,]")) {
                his.remove(item);
            }
            for (String item : r.param("videoArray", "").split(";")) {
                String[] f = (item + ":::::").split(":", -1);
                if (!f[0].isEmpty() && Store.find(st.videos, "wid", f[0]) != null) {
                    his.remove(f[0]);
                    his.put(f[0], Json.object("playTime", num(f[3]), "time", f[4].isEmpty() ? System.currentTimeMillis() : num(f[4])));
                    st.mark("watched", r.who(), f[0], true);
                }
            }
            return ok("msg", "");
        }, "v4/user/syncPlayHistory.json");
        on(r -> {
            Map<String, JsonObject> his = st.history.getOrDefault(r.who(), Collections.emptyMap());
            List<JsonObject> cards = new ArrayList<>();
            List<String> wids = reversed(his.keySet());
            wids.sort((a, b) -> Long.compare(Json.number(his.get(b), "time"), Json.number(his.get(a), "time")));
            for (String wid : wids) {
                JsonObject v = st.videoById(wid, r.who());
                if (v != null && (r.param("cid") == null || r.param("cid").equals(Json.string(v, "cid")))) {
                    // newest watched first; the watch time is the video's updateTime, where the app reads it
                    v.addProperty("updateTime", Json.number(his.get(wid), "time"));
                    JsonObject c = Store.card("v", "small", "video", v);
                    c.addProperty("date", String.valueOf(Json.number(his.get(wid), "time")));
                    cards.add(c);
                }
            }
            JsonObject out = cards(cards, r);
            out.add("topics", topics(r.who()));
            out.add("rootTopics", topics(r.who()));
            return out;
        }, "v4/user/getPlayHistory.json");
        on(r -> {
            st.history.remove(r.who());
            return ok();
        }, "v4/user/cleanPlayHistory.json");
        on(r -> {
            List<String> skip = Arrays.asList(r.param("excludedQdids", "").split(","));
            List<JsonObject> vs = new ArrayList<>();
            for (JsonObject v : guess(r.who())) {
                boolean excluded = false;
                for (JsonObject q : st.playlists) {
                    excluded |= skip.contains(Json.string(q, "id")) && q.getAsJsonArray("wids").contains(Json.tree(Json.string(v, "wid")));
                }
                if (!excluded && !st.set("zerom", r.who()).contains(Json.string(v, "wid")) && vs.size() < r.intParam("size", 5)) {
                    vs.add(st.video(v, r.who()));
                }
            }
            return Json.object("data", vs, "topics", topics(r.who()));
        }, "v4/user/0dataflowList.json");
        on(r -> {
            for (String wid : r.param("wids", "").split(",")) {
                st.mark("zerom", r.who(), wid, true);
            }
            return ok("msg", "");
        }, "v4/user/0dataflowSucc.json");
        on(r -> {
            st.mark("snapHis", r.who(), r.param("qudianId", ""), true);
            st.mark("watched", r.who(), r.param("qudianId", ""), true);
            return ok();
        }, "qudian/play/recordQudianHis.json");
        on(r -> cards(snapCards(byIds(st.snaps, "qudianId", reversed(st.set("snapHis", r.who()))), r.who()), r),
                "qudian/user/myQudianHis.json");
        on(r -> {
            if (r.path.contains("clean")) {
                st.set("snapHis", r.who()).clear();
            }
            for (String id : r.param("qudianIds", "").split(",")) {
                st.mark("snapHis", r.who(), id, false);
            }
            return ok();
        }, "qudian/user/mutiDelQudianHis.json", "qudian/user/cleanQudianHis.json");
        on(r -> {
            String wid = r.param("wid");
            return Store.find(st.videos, "wid", wid) == null ? fail("no such video")
                    : ok("msg", st.mark("later", r.who(), wid, true) ? "" : "already added");
        }, "v4/user/addPlayLater.json");
        on(r -> {
            for (String wid : r.param("wids", "").split("[,;]")) {
                st.mark("later", r.who(), wid, false);
            }
            return ok();
        }, "v4/user/mutiDelPlayLater.json");
        on(r -> {
            JsonObject out = cards(videoCards(byIds(st.videos, "wid", reversed(st.set("later", r.who()))), r.who()), r);
            out.add("topics", topics(r.who()));
            return out;
        }, "v4/user/getPlayLater.json");
        on(r -> {
            boolean add = r.path.endsWith("addQD.json");
            List<String> done = new ArrayList<>();
            for (String id : r.param(add ? "pidArray" : "pid", "").split(",")) {
                if (Store.find(st.playlists, "id", id) != null) {
                    st.mark("qudan", r.who(), id, add);
                    done.add(id);
                }
            }
            return done.isEmpty() ? fail("no such playlist") : ok("msg", "");
        }, "v4/user/addQD.json", "v4/user/delQD.json");
        on(r -> {
            JsonObject q = Store.find(st.playlists, "id", r.param("qdid", r.param("pid")));
            if (q == null || !r.who().equals(Json.string(q, "uid"))) {
                return fail("only the author may rename this playlist");
            }
            q.addProperty("name", r.param("name", Json.string(q, "name")));
            return ok("msg", "");
        }, "v4/v5pgc/qudan/rename.json");
        on(r -> {
            List<JsonObject> favs = new ArrayList<>();
            for (JsonObject a : byIds(st.articles, "articleId", reversed(st.set(r.path.contains("Fav") ? "favArticle" : "readArticle", r.who())))) {
                favs.add(Store.card("article", "zero", "article", st.article(a, r.who())));
            }
            return cards(favs, r);
        }, "v4/article/getFavArticles.json", "v4/article/getWatchHistory.json");
        on(r -> {
            String set = r.path.contains("Fav") || r.path.contains("fav") ? "favArticle" : "readArticle";
            boolean add = r.path.endsWith("favArticle.json") || r.path.endsWith("recordWatch.json");
            if (r.path.endsWith("delAllWatch.json")) {
                st.set(set, r.who()).clear();
            }
            for (String id : r.param("articleId", r.param("articleIds", "")).split(",")) {
                if (Store.find(st.articles, "articleId", id) != null) {
                    st.mark(set, r.who(), id, add);
                }
            }
            return ok();
        }, "v4/article/favArticle.json", "v4/article/recordWatch.json", "v4/article/mutiDelWatch.json",
                "v4/article/delAllWatch.json", "v4/article/mutiDelFavArticle.json");
        on(r -> {
            JsonObject a = Store.find(st.articles, "articleId", r.param("articleId"));
            return a == null ? fail("not found") : ok("article", st.article(a, r.who()), "topics", topics(r.who()));
        }, "v4/article/getArticleInfo.json");
        on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject a : st.articles) {
                if (!Json.string(a, "articleId").equals(r.param("artid"))) {
                    cards.add(Store.card("article", "zero", "article", st.article(a, r.who())));
                }
            }
            return cards(cards, r);
        }, "v4/recommv5/vrvArticles.json");
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> reversed(Iterable<T> items) {
        List<T> out = new ArrayList<>();
        for (T t : items) {
            out.add(0, t);
        }
        return out;
    }

    private void comments() {
        on(r -> {
            String type = r.param("type", "video");
            String rid = r.param("rid");
            if (rid == null || r.param("context") == null) {
                return fail("empty comment");
            }
            if (!r.loggedIn()) {
                return fail("please log in first");
            }
            JsonObject parent = Store.find(st.comments, "id", r.param("mid"));
            JsonObject c = Json.object("id", st.newId("c"), "sourceId", rid, "type", type, "uid", r.who(), "content", r.param("context"),
                    "imgUrl", r.param("imgUrl"), "time", System.currentTimeMillis(), "parent", r.param("mid"),
                    "building", parent == null ? null : Json.string(parent, "building") == null ? Json.string(parent, "id") : Json.string(parent, "building"),
                    "floor", parent == null ? 0 : Json.number(parent, "floor") + 1);
            st.comments.add(c);
            return ok("msg", "", "comment", st.comment(c, r.who()));
        }, "comment/opinion.json", "comment/opinion/respond.json");
        on(r -> {
            JsonObject c = Store.find(st.comments, "id", r.param("mid"));
            if (c == null || !r.who().equals(Json.string(c, "uid"))) {
                return fail("only the author may delete this comment");
            }
            c.addProperty("deleted", true);
            return ok();
        }, "comment/del/opinion.json");
        on(r -> {
            String id = r.param("mid", r.param("rid"));
            if (id == null) {
                return fail("nothing to praise");
            }
            st.mark("praise", r.who(), id, !st.set("praise", r.who()).contains(id));
            return ok("msg", "");
        }, "comment/opinion/praise.json", "comment/praise.json");
        on(r -> {
            String rid = r.param("rid", "");
            List<JsonObject> hot = new ArrayList<>();
            List<JsonObject> normal = new ArrayList<>();
            for (JsonObject c : Store.newest(st.commentsOn(rid))) {
                (st.count("praise", Json.string(c, "id")) >= 2 ? hot : normal).add(commentCard(c, r.who()));
            }
            JsonObject out = page(ok(), "normal", normal, r);
            out.add("hot", Json.array(r.intParam("start", 0) == 0 ? hot : Collections.emptyList()));
            return out;
        }, "comment/new/opinion.json");
        on(r -> {
            JsonObject c = Store.find(st.comments, "id", r.param("mid", r.param("rid")));
            if (c == null) {
                return fail("comment not found");
            }
            String building = r.param("building", Json.string(st.comment(c, null), "building"));
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject o : st.comments) {
                if (o != c && building.equals(Json.string(st.comment(o, null), "building")) && !Json.bool(o, "deleted")) {
                    JsonObject floor = commentCard(o, r.who());
                    floor.getAsJsonObject("comment").remove("parents");
                    replies.add(floor);
                }
            }
            JsonObject out = page(ok(), "commentInfoList", replies, r);
            out.add("commentInfo", commentCard(c, r.who()));
            return out;
        }, "comment/new/opinion/information.json");
        on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            String who = r.who();
            for (JsonObject c : Store.newest(st.comments)) {
                boolean mine = who.equals(Json.string(c, "uid"));
                if (!Json.bool(c, "deleted") && (r.path.endsWith("getSendComment.json") ? mine : toMe(c, who))) {
                    cards.add(commentCard(c, who));
                }
            }
            if (r.path.endsWith("getReceivedComment.json")) {
                st.setting(who).addProperty("commentsSeen", cards.size());
            }
            if (r.path.endsWith("getReceivedPraise.json")) {
                cards = praiseCards(who);
                st.setting(who).addProperty("praiseSeen", praisesOf(who));
            }
            JsonObject out = page(ok(), "commentInfoList", cards, r);
            out.add("normal", out.get("commentInfoList"));
            return out;
        }, "v4/message/getReceivedComment.json", "v4/message/getReceivedPraise.json", "v4/message/getSendComment.json");
        on(r -> {
            JsonObject c = Store.find(st.comments, "id", r.param("commentId"));
            st.feedback.add(Json.object("kind", "report", "who", r.who(), "params", r.params));
            return ok("msg", c == null && r.path.contains("comment") ? "comment not found" : "reported");
        }, "comment/report", "video/report", "live/report");
    }

    /** The uid that owns a video, snap, article or trend. */
    String ownerOf(String id) {
        String[] keys = {"wid", "qudianId", "articleId", "trId"};
        List<List<JsonObject>> lists = Arrays.asList(st.videos, st.snaps, st.articles, st.trends);
        for (int i = 0; i < keys.length; i++) {
            JsonObject o = Store.find(lists.get(i), keys[i], id);
            if (o != null) {
                return Json.string(o, "uid");
            }
        }
        return null;
    }

    int praisesOf(String uid) {
        int n = 0;
        for (JsonObject v : videosBy(uid)) {
            n += st.count("praise", Json.string(v, "wid"));
        }
        for (JsonObject c : st.comments) {
            n += praisesOf(c, uid);
        }
        return n;
    }

    /** How many others praised this comment of uid's (0 when it is not uid's). */
    int praisesOf(JsonObject c, String uid) {
        String id = Json.string(c, "id");
        return uid.equals(Json.string(c, "uid")) ? st.count("praise", id) - (st.set("praise", uid).contains(id) ? 1 : 0) : 0;
    }

    /** One card per praise of a comment of who's by another user: that user as the current comment, the comment as the last parent. */
    List<JsonObject> praiseCards(String who) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject c : Store.newest(st.comments)) {
            for (JsonObject u : st.users) {
                String uid = Json.string(u, "uid");
                if (who.equals(Json.string(c, "uid")) && !Json.bool(c, "deleted") && !uid.equals(who) && st.set("praise", uid).contains(Json.string(c, "id"))) {
                    JsonObject card = commentCard(c, who);
                    JsonObject inner = card.getAsJsonObject("comment");
                    inner.getAsJsonArray("parents").add(inner.get("currentComment"));
                    inner.add("currentComment", Json.object("uid", uid, "nickName", Json.string(u, "nickName"), "pic", st.user(uid, who).get("picAddress"), "content", ""));
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    /** A comment by someone else on what uid owns, or a reply to uid's comment. */
    boolean toMe(JsonObject c, String uid) {
        JsonObject parent = Store.find(st.comments, "id", Json.string(c, "parent"));
        return !uid.equals(Json.string(c, "uid")) && (uid.equals(ownerOf(Json.string(c, "sourceId"))) || parent != null && uid.equals(Json.string(parent, "uid")));
    }

    JsonObject commentCard(JsonObject c, String who) {
        String src = Json.string(c, "sourceId");
        JsonObject source;
        JsonObject v = Store.find(st.videos, "wid", src);
        JsonObject s = Store.find(st.snaps, "qudianId", src);
        JsonObject a = Store.find(st.articles, "articleId", src);
        if (v != null) {
            source = Store.card("v", "small", "video", st.video(v, who));
        } else if (s != null) {
            source = Store.card("qudian", "small", "qudian", st.snap(s, who));
        } else if (a != null) {
            source = Store.card("article", "zero", "article", st.article(a, who));
        } else {
            JsonObject t = Store.find(st.trends, "trId", src);
            source = t == null ? Json.object("ct", "none") : Store.card("trend", "small", "trend", LiveRoutes.trend(st, t, who));
        }
        List<JsonObject> parents = new ArrayList<>();
        for (JsonObject p = Store.find(st.comments, "id", Json.string(c, "parent")); p != null; p = Store.find(st.comments, "id", Json.string(p, "parent"))) {
            parents.add(0, st.comment(p, who));
        }
        int floors = parents.size() + 1;
        if (parents.size() > 2) {
            parents.subList(1, parents.size() - 1).clear();
        }
        return Json.object("ct", "comment", "comment", Json.object("source", source, "currentComment", st.comment(c, who),
                "parents", parents, "total", floors));
    }

    private void account() {
        on(r -> {
            String phone = r.param("phone", r.param("phoneNumber"));
            if (phone == null || !phone.matches("\\+?[0-9]{5,15}")) {
                return fail("invalid phone number");
            }
            String code = String.format("%04d", random.nextInt(10000));
            st.codes.put(phone, code);
            System.out.println("[ApiServer] SMS code for " + phone + ": " + code);
            return ok("msg", "code sent");
        }, "v4/user/sendUserPhoneLogin.json", "v4/sms/send_code.json", "v4/v5register/sms_verify.json");
        on(r -> {
            String phone = r.param("phone", r.param("phoneNumber"));
            String code = r.param("code");
            if (phone == null || code == null || !code.equals(st.codes.get(phone))) {
                return fail("wrong verification code");
            }
            st.codes.remove(phone);
            JsonObject u = Store.find(st.users, "phone", phone);
            boolean fresh = u == null;
            if (r.path.endsWith("check_code.json") || r.path.endsWith("post.json")) {
                u = st.userRecord(r.who());
                if (u == null) {
                    return fail("please log in first");
                }
                u.addProperty("phone", phone);
                if (r.param("nickname") != null) {
                    u.addProperty("nickName", r.param("nickname"));
                }
                return ok("msg", "", "bindMobile", phone);
            }
            if (fresh) {
                u = Json.object("uid", st.newId("u"), "nickName", "Dancer " + phone.substring(Math.max(0, phone.length() - 4)),
                        "phone", phone, "gender", "", "introduce", "", "level", 1, "roomId", 0, "badges", st.seed.get("newUserBadges"));
                st.users.add(u);
            }
            return ok("msg", "", "isRegister", fresh, "user", account(u, fresh));
        }, "v4/user/userPhoneLogin.json", "v4/sms/check_code.json", "v4/v5register/post.json");
        on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null || st.topicRecord(r.param("topic")) == null) {
                return fail(u == null ? "please log in first" : "no such topic");
            }
            u.addProperty("pgcTopic", r.param("topic"));
            return ok("msg", "");
        }, "v4/v5register/updatePgcTopic.json");
        on(r -> fail("third-party log-in is not available"), "v4/user/login.json", "v4/user/updateprofile.json",
                "v4/user/getSyncLiveAble.json", "v4/user/syncLiveToGeneral.json");
        on(r -> ok(), "v4/user/logout.json", "v4/login/syncUserData.json");
        on(r -> Json.object("guest", Json.object("id", r.who(), "nickName", "Guest", "picAddress", st.img("face_guest"),
                "wacoin", 0, "wadiamond", 0, "payAmount", 0, "tlsSig", com.tencent.IMServer.userSig(r.who()))), "v4/user/guest_info.json");
        on(r -> {
            st.setting(r.who()).addProperty("pushClientId", r.param("clientId"));
            return ok();
        }, "v4/user/uploadPushInfo.json");
        on(r -> {
            JsonObject u = st.userRecord(r.who());
            if (u == null) {
                return fail("please log in first");
            }
            for (String[] k : new String[][]{{"nickName", "nickName"}, {"autograph", "introduce"}, {"gender", "gender"}, {"avatar", "avatar"}}) {
                if (r.param(k[0]) != null) {
                    u.addProperty(k[1], r.param(k[0]));
                }
            }
            return ok("msg", "");
        }, "v4/user/updateInfo.json");
        on(r -> {
            String uid = r.param("showUid", r.who());
            List<JsonObject> qudans = new ArrayList<>();
            for (JsonObject q : st.playlists) {
                if (uid.equals(Json.string(q, "uid"))) {
                    qudans.add(st.playlist(q, r.who()));
                }
            }
            return Json.object("userInfo", st.user(uid, r.who()), "qudans", qudans, "topics", topics(r.who()), "last_pos", -1);
        }, "v4/user/getUserOrPgcInfo.json");
        on(this::person, "qudian/user/getPersonInfo.json", "live/user/getNewPersonInfo.json");
        on(r -> {
            String target = r.param("anchorId", r.param("anchor", r.param("fuid")));
            if (!r.loggedIn()) {
                return fail("please log in first");
            }
            if (st.userRecord(target) == null || target.equals(r.who())) {
                return fail("no such user");
            }
            st.mark("follow", r.who(), target, r.path.endsWith("followUser.json") && !r.path.contains("cancel"));
            return ok("msg", "", "isFriend", st.set("follow", target).contains(r.who()) && st.set("follow", r.who()).contains(target));
        }, "live/user/followUser.json", "live/user/cancelFollowUser.json");
        on(r -> {
            String uid = r.param("anchor", r.who());
            List<JsonObject> list = new ArrayList<>();
            if (r.path.endsWith("follows.json")) {
                for (String f : st.set("follow", uid)) {
                    list.add(Json.object("ct", "user", "anchor", st.user(f, r.who())));
                }
            } else {
                for (JsonObject u : st.users) {
                    if (st.set("follow", Json.string(u, "uid")).contains(uid)) {
                        list.add(Json.object("ct", "user", "anchor", st.user(Json.string(u, "uid"), r.who())));
                    }
                }
            }
            return page(Json.object("anchor", st.user(uid, r.who())), "anchors", list, r);
        }, "live/user/follows.json", "live/user/fans.json");
        on(r -> ok("mustLogin", false, "result", new JsonArray()), "v4/user/getFriendSettingWadiamond.json");
    }

    JsonObject account(JsonObject u, boolean fresh) {
        JsonObject user = st.user(Json.string(u, "uid"), Json.string(u, "uid"));
        user.addProperty("token", "t-" + Json.string(u, "uid") + "-" + Integer.toHexString(random.nextInt()));
        user.addProperty("profile", "general_and");
        user.addProperty("source", "04");
        user.addProperty("firstAccess", fresh);
        user.addProperty("createTime", System.currentTimeMillis());
        user.addProperty("tlsSig", com.tencent.IMServer.userSig(Json.string(u, "uid")));
        user.addProperty("payWadiamond", Json.number(u, "payWadiamond"));
        return user;
    }

    private Object person(ApiServer.Req r) {
        String uid = r.param("showUid", r.who());
        if (st.userRecord(uid) == null) {
            return fail("user not found");
        }
        String who = r.who();
        List<JsonObject> cards = videoCards(videosBy(uid), who);
        cards.addAll(snapCards(snapsBy(uid), who));
        JsonObject out = cards(cards, r);
        List<JsonObject> dyn = new ArrayList<>();
        for (JsonObject t : st.trendsOf(uid)) {
            dyn.add(Store.card("trend", "small", "trend", LiveRoutes.trend(st, t, who)));
        }
        JsonArray album = new JsonArray();
        for (JsonElement e : st.setting(uid).has("album") ? st.setting(uid).getAsJsonArray("album") : new JsonArray()) {
            album.add(e);
        }
        JsonObject live = null;
        for (JsonObject l : st.lives) {
            if (uid.equals(Json.string(l, "uid")) && !Json.bool(l, "ended")) {
                live = st.live(l, who);
            }
        }
        out.add("user", st.user(uid, who));
        out.add("dynamics", Json.array(dyn));
        out.addProperty("dynamicTotal", dyn.size());
        out.add("photoAlbum", album);
        out.addProperty("pgcVideoCount", videosBy(uid).size());
        out.addProperty("sendImAble", !uid.equals(who));
        out.add("live", live);
        out.add("topUsers", new JsonArray());
        return out;
    }

    private void messages() {
        on(r -> {
            String who = r.who();
            int comments = 0;
            for (JsonObject c : st.comments) {
                comments += !Json.bool(c, "deleted") && toMe(c, who) ? 1 : 0;
            }
            return Json.object("commentCount", Math.max(0, comments - Json.number(st.setting(who), "commentsSeen")),
                    "praiseCount", Math.max(0, praisesOf(who) - Json.number(st.setting(who), "praiseSeen")), "nextPollInterval", 60000);
        }, "v4/user/subIndicatorRT.json");
        on(r -> {
            List<JsonObject> msgs = new ArrayList<>();
            for (JsonObject m : Store.newest(st.list("messages"))) {
                msgs.add(Json.object("id", Json.string(m, "id"), "title", Json.string(m, "title"), "content", Json.string(m, "content"),
                        "created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Json.number(m, "time"))), "action", Json.string(m, "url") != null ? "redirect" : Json.string(m, "wid") == null ? "none" : "video",
                        "sId", Json.string(m, "wid"), "sType", "v", "cid", Json.string(m, "url") == null ? null : st.base + Json.string(m, "url")));
            }
            JsonObject out = page(new JsonObject(), "data", msgs, r);
            out.add("lastPos", out.get("last_pos"));
            return out;
        }, "notice/notice/list.json");
        on(r -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject m : Store.newest(st.list("messages"))) {
                JsonObject v = st.videoById(Json.string(m, "wid"), r.who());
                if (v != null) {
                    cards.add(Store.card("v", "small", "video", v));
                }
            }
            return cards(cards, r);
        }, "v4/message/getPushVideos.json");
        on(r -> {
            List<JsonObject> vs = new ArrayList<>();
            for (JsonObject v : Store.newest(st.videos).subList(0, Math.min(r.intParam("size", 3), st.videos.size()))) {
                vs.add(st.video(v, r.who()));
            }
            return Json.object("data", vs, "topics", topics(r.who()));
        }, "v4/user/subNoticeList.json");
        on(r -> {
            String who = r.who();
            String info = r.param("info");
            if (info == null && r.files.isEmpty()) {
                return fail("empty feedback");
            }
            JsonObject session = Store.find(st.feedback, "sessId", r.param("sessId"));
            long now = System.currentTimeMillis();
            if (session == null) {
                session = Json.object("sessId", st.newId("fb"), "who", who, "messageId", 0, "message", info, "createTime", now,
                        "selectedPresets", r.param("preInfoIds", ""), "type", r.intParam("type", 0), "messages", new JsonArray(), "newCount", 0);
                st.feedback.add(session);
            }
            JsonArray msgs = session.getAsJsonArray("messages");
            msgs.add(Json.object("message", info, "owner", 1, "createTime", now, "pictures", r.files.size(), "contact", r.param("contact")));
            msgs.add(Json.object("message", "Thanks, we have your message and will reply soon.", "owner", 0, "createTime", now));
            session.addProperty("messageId", msgs.size());
            session.addProperty("newCount", Json.number(session, "newCount") + 1);
            return ok("msg", "", "sessId", Json.string(session, "sessId"));
        }, "send.json");
        on(r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : st.feedback) {
                if (r.who().equals(Json.string(s, "who")) && s.has("sessId")) {
                    JsonObject copy = s.deepCopy();
                    copy.remove("messages");
                    list.add(copy);
                }
            }
            return Json.object("datas", reversed(list), "currentPage", 1, "totalPage", 1, "hasMore", 0);
        }, "lm.json");
        on(r -> {
            JsonObject s = Store.find(st.feedback, "sessId", r.param("sessId"));
            if (s == null || !r.who().equals(Json.string(s, "who"))) {
                return Json.object("datas", new JsonArray(), "currentPage", 1, "totalPage", 1, "hasMore", 0);
            }
            s.addProperty("newCount", 0);
            return Json.object("datas", s.getAsJsonArray("messages"), "currentPage", 1, "totalPage", 1, "hasMore", 0);
        }, "user_msg.json");
        on(r -> {
            long n = 0;
            for (JsonObject s : st.feedback) {
                n += r.who().equals(Json.string(s, "who")) ? Json.number(s, "newCount") : 0;
            }
            return Json.object("count", n);
        }, "fetch_new_count.json");
    }

    private void uploads() {
        on(r -> {
            String kind = r.path.startsWith("pgc/") ? "video" : r.param("type", r.path.startsWith("upload") ? "picture" : "video");
            if (!r.loggedIn()) {
                return Json.object("code", 1, "data", null);
            }
            String wid = r.param("wid", st.newId("w"));
            String object = kind + "/" + wid + "/" + r.param("filename", "file");
            JsonObject cb = Json.object("callbackUrl", st.base + "oss/callback", "callbackBody",
                    "kind=" + kind + "&uid=" + r.who() + "&wid=" + wid + "&object=${object}&size=${size}&name=" + r.param("filename", ""),
                    "callbackBodyType", "application/x-www-form-urlencoded");
            String b64 = java.util.Base64.getEncoder().encodeToString(cb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return Json.object("code", 0, "data", Json.object("signature", "local", "key", object, "wid", wid, "host", "bucket.127.0.0.1",
                    "accessid", "local", "secret", "local", "callback", b64, "expire", System.currentTimeMillis() / 1000 + st.seed.get("stsSeconds").getAsLong()));
        }, "pgc/upload/init.json", "pgc/upload/resume.json", "upload/create.json");
        on(r -> {
            String kind = r.param("kind", "");
            String uid = r.param("uid", "");
            String object = r.param("object", "file");
            String url = st.base + "files/" + object + (object.contains(".") ? "" : "video".equals(kind) ? ".mp4" : ".png");
            if ("video".equals(kind)) {
                JsonObject v = Store.find(st.videos, "wid", r.param("wid"));
                if (v == null) {
                    JsonObject u = st.userRecord(uid);
                    String cid = u != null && u.has("pgcTopic") ? Json.string(u, "pgcTopic") : "hiphop";
                    v = Json.object("wid", r.param("wid"), "title", r.param("name", "My video"), "cid", cid, "uid", uid,
                            "duration", 0, "tags", "upload", "watchCount", 0, "time", System.currentTimeMillis(), "uploaded", true);
                    st.videos.add(v);
                }
            } else if ("album".equals(kind) || "live_poster".equals(kind)) {
                JsonObject s = st.setting(uid);
                String key = "album".equals(kind) ? "album" : "posters";
                if (!s.has(key)) {
                    s.add(key, new JsonArray());
                }
                s.getAsJsonArray(key).add(Json.object("id", st.newId("p"), "url", url, "bigUrl", url, "smallUrl", url,
                        "type", kind, "status", 1, "createTime", System.currentTimeMillis()));
            }
            return ok("url", url, "path", url, "bigUrl", url, "smallUrl", url, "msg", url);
        }, "oss/callback");
        on(r -> {
            String uid = r.param("showUid", r.who());
            List<JsonObject> vs = new ArrayList<>();
            for (JsonObject v : videosBy(uid)) {
                JsonObject o = st.video(v, r.who());
                o.addProperty("status", 1);
                o.addProperty("isHaveUploaded", true);
                vs.add(o);
            }
            JsonObject out = page(new JsonObject(), "videos", vs, r);
            out.add("topics", topics(uid));
            return out;
        }, "v4/user/video/list.json");
        on(r -> {
            JsonObject out = (JsonObject) map.get("v4/user/video/list.json").on(r);
            List<JsonObject> cards = new ArrayList<>();
            for (JsonElement v : out.getAsJsonArray("videos")) {
                cards.add(Store.card("v", "small", "video", v));
            }
            out.add("cards", Json.array(cards));
            return out;
        }, "qudian/user/getPgcVideos.json");
        on(r -> {
            int n = 0;
            for (String wid : r.param("wids", r.param("wid", "")).split(",")) {
                JsonObject v = Store.find(st.videos, "wid", wid);
                if (v != null && r.who().equals(Json.string(v, "uid"))) {
                    if (r.path.endsWith("ajaxModify.json")) {
                        v.addProperty("title", r.param("name", Json.string(v, "title")));
                    } else {
                        v.addProperty("offline", true);
                    }
                    n++;
                }
            }
            return n == 0 ? fail("no video of yours") : ok("msg", "");
        }, "pgc/video/ajaxOffline.json", "pgc/video/ajaxModify.json");
        on(r -> {
            if (!r.loggedIn()) {
                return fail("please log in first");
            }
            String id = st.newId("s");
            String topics = r.param("topics", "hiphop");
            JsonObject s = Json.object("qudianId", id, "title", r.param("title", "My snap"), "cid", topics.split(",")[0], "uid", r.who(),
                    "wid", r.param("source"), "duration", num(r.param("duration", "0")), "time", System.currentTimeMillis(),
                    "img", r.param("kssFrame"), "video", r.param("kssVideoId"), "musicId", r.param("musicId"));
            st.snaps.add(s);
            return ok("msg", "", "qudian", st.snap(s, r.who()));
        }, "qudian/creation/create.json");
        on(r -> {
            JsonObject s = Store.find(st.snaps, "qudianId", r.param("qudianId"));
            if (s == null || !r.who().equals(Json.string(s, "uid"))) {
                return fail("no snap of yours");
            }
            s.addProperty("deleted", true);
            return ok();
        }, "qudian/creation/delMyQudian.json");
    }
}
