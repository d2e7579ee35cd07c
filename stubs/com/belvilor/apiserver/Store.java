// Part of the API server stand-in (com.belvilor.apiserver): the data set (data/seed.json) and what the app has
// sent since the server started (favourites, likes, follows, comments, history, uploads, settings, users made
// by phone log-in), with builders that turn records into the JSON shapes of the app's models (Video, Topic,
// PlayList, UserInfo/Anchor, Live, Comment, Snap, Article) as seen by the asking user.
package com.belvilor.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    final String base;
    final JsonObject seed;
    final List<JsonObject> users;
    final List<JsonObject> videos;
    final List<JsonObject> playlists;
    final List<JsonObject> snaps;
    final List<JsonObject> lives;
    final List<JsonObject> comments;
    final List<JsonObject> articles;
    final List<JsonObject> trends = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** Gifts given in live rooms: {id, lsid, from, to, name, num, wadiamond or wacoin, time}. */
    final List<JsonObject> donations = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    /** Named sets of ids per user: set("fav", who), set("follow", who), set("like", who) and so on. */
    private final Map<String, Set<String>> sets = new HashMap<>();
    /** When each id last went into a user's set, under name:who:id. */
    private final Map<String, Long> markedAt = new HashMap<>();
    /** Per-user play positions and times: history.get(who) maps wid to {playTime, time}. */
    final Map<String, Map<String, JsonObject>> history = new HashMap<>();
    /** Per-user settings and small records (push client id, mic setting, friend price ...). */
    final Map<String, JsonObject> settings = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(100);

    Store(String base) {
        this.base = base;
        seed = load();
        users = list("users");
        videos = list("videos");
        playlists = list("playlists");
        snaps = list("snaps");
        lives = list("lives");
        comments = list("comments");
        articles = list("articles");
        for (JsonObject l : lives) {
            for (JsonElement uid : l.has("audience") ? l.getAsJsonArray("audience") : new JsonArray()) {
                set("audience", Json.string(l, "lsid")).add(uid.getAsString());
            }
        }
    }

    /** The data set, for a test to change (e.g. publish a newer "release"). */
    public JsonObject seed() {
        return seed;
    }

    /** Users (the seed's and those made by log-in) and comments as kept now, for a test to read. */
    public List<JsonObject> users() {
        return users;
    }

    public List<JsonObject> comments() {
        return comments;
    }

    /** Snaps, videos and picture posts as kept now (seed plus what the app published). */
    public List<JsonObject> snaps() {
        return snaps;
    }

    public List<JsonObject> videos() {
        return videos;
    }

    public List<JsonObject> trends() {
        return trends;
    }

    /**
     * Money that reaches a user's purse outside the app's own flows (a purchase made elsewhere), for a test to give:
     * purse is payWadiamond, payWacoin, incomeWadiamond or incomeWacoin. No start, data or setting calls it.
     */
    public void credit(String uid, String purse, long amount) {
        JsonObject u = userRecord(uid);
        u.addProperty(purse, Json.number(u, purse) + amount);
    }

    /** What a user has marked (marks("follow", uid), marks("praise", uid) ...) and their settings (bank ...). */
    public Set<String> marks(String name, String who) {
        return set(name, who);
    }

    public JsonObject settings(String who) {
        return setting(who);
    }

    /** The analytics batches the app sent to the log address, each {path, params}. */
    public List<JsonObject> events() {
        return events;
    }

    private static JsonObject load() {
        try (InputStream in = open()) {
            return Json.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("API server data set not found", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Store.class.getResourceAsStream("data/seed.json");
        return in != null ? in : new FileInputStream("stubs/com/belvilor/apiserver/data/seed.json");
    }

    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.get(i).getAsJsonObject());
        }
        return out;
    }

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    Set<String> set(String name, String who) {
        return sets.computeIfAbsent(name + ":" + who, k -> new LinkedHashSet<>());
    }

    /** Users in whose set(name) this id is. */
    int count(String name, String id) {
        int n = 0;
        for (Map.Entry<String, Set<String>> e : sets.entrySet()) {
            if (e.getKey().startsWith(name + ":") && e.getValue().contains(id)) {
                n++;
            }
        }
        return n;
    }

    /** Toggles id in set(name, who) to on; true when that changed anything. */
    boolean mark(String name, String who, String id, boolean on) {
        boolean changed = on ? set(name, who).add(id) : set(name, who).remove(id);
        if (changed && on) {
            markedAt.put(name + ":" + who + ":" + id, System.currentTimeMillis());
        }
        return changed;
    }

    /** When mark put id into set(name, who), 0 if it did not. */
    long markedAt(String name, String who, String id) {
        return markedAt.getOrDefault(name + ":" + who + ":" + id, 0L);
    }

    JsonObject setting(String who) {
        return settings.computeIfAbsent(who, k -> new JsonObject());
    }

    static JsonObject find(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) {
            if (id != null && id.equals(Json.string(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** Newest first copy of records, by their "time". */
    static List<JsonObject> newest(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort((a, b) -> Long.compare(Json.number(b, "time"), Json.number(a, "time")));
        return out;
    }

    static boolean matches(JsonObject o, String word) {
        if (word == null) {
            return true;
        }
        String w = word.toLowerCase();
        for (String key : new String[]{"title", "name", "nickName", "tags", "content", "cid"}) {
            String v = Json.string(o, key);
            if (v != null && v.toLowerCase().contains(w)) {
                return true;
            }
        }
        return false;
    }

    String img(String name) {
        return base + "img/" + name + ".png";
    }

    String media(String wid) {
        return base + "media/" + wid + ".mp4";
    }

    JsonObject userRecord(String uid) {
        return find(users, "uid", uid);
    }

    /** A user, in the field names of both UserInfo and Anchor, as seen by who. */
    JsonObject user(String uid, String who) {
        JsonObject u = userRecord(uid);
        if (u == null) {
            return Json.object("uid", uid, "nickName", "User " + uid, "picAddress", img("face_" + uid));
        }
        String intro = Json.string(u, "introduce");
        boolean focus = who != null && set("follow", who).contains(uid);
        return Json.object("uid", uid, "nickName", Json.string(u, "nickName"),
                "picAddress", Json.string(u, "avatar") == null ? img("face_" + uid) : Json.string(u, "avatar"),
                "introduce", intro, "autograph", intro, "gender", Json.string(u, "gender"), "city", Json.string(u, "city"),
                "fansCount", count("follow", uid), "focusCount", set("follow", uid).size(),
                "level", Json.number(u, "level"), "starLevel", Json.number(u, "level"), "roomId", Json.number(u, "roomId"),
                "isAnchor", Json.bool(u, "anchor"), "isLiveCreater", Json.bool(u, "anchor"), "isFocus", focus,
                "isFriend", focus && set("follow", uid).contains(who), "bindMobile", Json.string(u, "phone"),
                "trendsCount", trendsOf(uid).size(), "pgc_status", 1);
    }

    JsonObject topicRecord(String cid) {
        return find(list("topics"), "cid", cid);
    }

    JsonObject topic(String cid, String who) {
        JsonObject t = topicRecord(cid);
        int videoCount = 0;
        for (JsonObject v : videos) {
            if (cid != null && cid.equals(Json.string(v, "cid"))) {
                videoCount++;
            }
        }
        return Json.object("cid", cid, "name", t == null ? cid : Json.string(t, "name"), "videoCount", videoCount,
                "likeCount", count("topic", cid), "totalLike", count("topic", cid),
                "liked", who != null && set("topic", who).contains(cid),
                "status", who != null && set("topic", who).contains(cid) ? 1 : 0, "type", 1,
                "hasChildren", t != null && Json.bool(t, "root"), "lastUpdate", System.currentTimeMillis());
    }

    JsonObject video(JsonObject v, String who) {
        String wid = Json.string(v, "wid");
        JsonObject url = Json.object("type", 1, "url", media(wid), "hasSelfMark", false);
        JsonArray urls = new JsonArray();
        urls.add(url);
        Map<String, JsonObject> his = who == null ? null : history.get(who);
        JsonObject seen = his == null ? null : his.get(wid);
        JsonObject o = Json.object("wid", wid, "title", Json.string(v, "title"), "url", media(wid), "imgUrl", img("video_" + wid),
                "bigImgUrl", img("video_big_" + wid), "duration", Json.number(v, "duration"),
                "watchCount", Json.number(v, "watchCount") + count("watched", wid), "createTime", String.valueOf(Json.number(v, "time")),
                "uploadTime", String.valueOf(Json.number(v, "time")), "tags", Json.string(v, "tags"), "type", 5,
                "cid", Json.string(v, "cid"), "topicids", new String[]{Json.string(v, "cid")}, "topic", topic(Json.string(v, "cid"), who),
                "downloadUrls", urls, "pgc", user(Json.string(v, "uid"), who),
                "favCount", count("fav", wid), "saved", who != null && set("fav", who).contains(wid),
                "isUpvoted", who != null && set("praise", who).contains(wid), "upvoteNum", count("praise", wid),
                "commentCount", commentsOn(wid).size(), "fileSize", 1024, "videoSize", "1KB",
                "playTime", seen == null ? 0 : Json.number(seen, "playTime"));
        if (Json.string(v, "qdid") != null) {
            o.addProperty("qdid", Json.string(v, "qdid"));
        }
        return o;
    }

    JsonObject videoById(String wid, String who) {
        JsonObject v = find(videos, "wid", wid);
        return v == null ? null : video(v, who);
    }

    List<JsonObject> videosOfPlaylist(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement w : q.getAsJsonArray("wids")) {
            JsonObject v = find(videos, "wid", w.getAsString());
            if (v != null) {
                out.add(v);
            }
        }
        return out;
    }

    JsonObject playlist(JsonObject q, String who) {
        String id = Json.string(q, "id");
        List<JsonObject> vs = videosOfPlaylist(q);
        String first = vs.isEmpty() ? "none" : Json.string(vs.get(0), "wid");
        boolean liked = who != null && set("qudan", who).contains(id);
        return Json.object("id", id, "name", Json.string(q, "name"), "image", img("video_" + first), "total", vs.size(),
                "cid", Json.string(q, "cid"), "topic", topic(Json.string(q, "cid"), who), "topicids", new String[]{Json.string(q, "cid")},
                "pgc", user(Json.string(q, "uid"), who), "type", Json.bool(q, "top") ? 2 : 3, "favCount", count("qudan", id), "watchCount", 100,
                "liked", liked, "status", Json.string(q, "uid").equals(who) ? 0 : liked ? 2 : -1, "hot", Json.bool(q, "top"),
                "lastVideoWid", first, "update", System.currentTimeMillis(), "renameStatus", 1,
                "commentCount", commentsOn(id).size());
    }

    JsonObject snap(JsonObject s, String who) {
        String id = Json.string(s, "qudianId");
        String pic = Json.string(s, "img") == null ? img("snap_" + id) : Json.string(s, "img");     // the cover and video that the app uploaded
        String video = Json.string(s, "video") == null ? media(id) : Json.string(s, "video");
        return Json.object("qudianId", id, "title", Json.string(s, "title"), "imgUrl", pic, "url", video, "musicId", Json.string(s, "musicId"),
                "playUrl", Json.object("type", 1, "url", video, "hasSelfMark", false), "uid", Json.string(s, "uid"), "userInfo", user(Json.string(s, "uid"), who),
                "duration", Json.number(s, "duration"), "width", 540, "height", 960, "cid", Json.string(s, "cid"),
                "topicids", new String[]{Json.string(s, "cid")}, "isUpvoted", who != null && set("praise", who).contains(id),
                "upvoteNum", count("praise", id), "commentCount", commentsOn(id).size(), "watchNum", count("watched", id),
                "created", Json.number(s, "time"), "sourceVideo", Json.string(s, "wid") == null ? null
                        : Json.object("ct", "v", "video", videoById(Json.string(s, "wid"), who)));
    }

    JsonObject live(JsonObject l, String who) {
        String lsid = Json.string(l, "lsid");
        JsonObject anchor = user(Json.string(l, "uid"), who);
        boolean on = !Json.bool(l, "ended");
        String cover = Json.string(l, "poster") == null ? img("live_" + lsid) : Json.string(l, "poster");   // the anchor's cover, as her app sent it
        return Json.object("lsid", lsid, "name", Json.string(l, "name"), "uid", Json.string(l, "uid"), "anchor", anchor,
                "roomId", anchor.get("roomId"), "chatroomId", Json.string(l, "chatroomId"), "liveStatus", on ? 100 : 200, "lastAliveTime", Json.number(l, "alive"),
                "onlineCount", set("audience", lsid).size(), "peopleAmount", set("audience", lsid).size(),
                "thumbnailUrl", cover, "imageUrl", cover, "cid", Json.string(l, "cid"),
                "topic", topic(Json.string(l, "cid"), who), "source", "tencent", "startTime", Json.number(l, "time"),
                "createTime", Json.number(l, "time"), "pullStream", Json.object("flv", media(lsid), "hls", media(lsid), "rtmp", media(lsid)),
                "wacoinAmount", given(lsid, "wacoin"), "wadiamondAmount", given(lsid, "wadiamond"),
                "wadiamondIncome", String.valueOf(given(lsid, "wadiamond")));
    }

    /** What was given in a live room, in wadiamond or wacoin. */
    long given(String lsid, String kind) {
        long sum = 0;
        for (JsonObject d : donations) {
            sum += lsid.equals(Json.string(d, "lsid")) ? Json.number(d, kind) : 0;
        }
        return sum;
    }

    JsonObject comment(JsonObject c, String who) {
        String id = Json.string(c, "id");
        JsonObject u = user(Json.string(c, "uid"), who);
        return Json.object("id", id, "cid", id, "sourceId", Json.string(c, "sourceId"), "type", Json.string(c, "type"),
                "uid", Json.string(c, "uid"), "nickName", u.get("nickName"), "pic", u.get("picAddress"),
                "content", Json.string(c, "content"), "createTime", String.valueOf(Json.number(c, "time")),
                "imgUrl", Json.string(c, "imgUrl"), "thumbImgUrl", Json.string(c, "imgUrl"), "isValid", true,
                "praiseCount", count("praise", id), "isPraise", who != null && set("praise", who).contains(id),
                "building", Json.string(c, "building") == null ? id : Json.string(c, "building"), "floor", Json.number(c, "floor"),
                "level", u.get("level"));
    }

    JsonObject article(JsonObject a, String who) {
        String id = Json.string(a, "articleId");
        return Json.object("articleId", id, "title", Json.string(a, "title"), "content", Json.string(a, "content"),
                "author", user(Json.string(a, "uid"), who).get("nickName"), "imageUrl", img("article_" + id),
                "pics", new String[]{img("article_" + id)}, "topicids", new String[]{Json.string(a, "cid")},
                "topic", topic(Json.string(a, "cid"), who), "isFav", who != null && set("favArticle", who).contains(id),
                "favCount", count("favArticle", id), "commentCount", commentsOn(id).size(),
                "watchCount", count("readArticle", id), "upvoteNum", count("praise", id),
                "isUpvoted", who != null && set("praise", who).contains(id), "createTime", 1700000000000L);
    }

    List<JsonObject> commentsOn(String sourceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) {
            if (sourceId.equals(Json.string(c, "sourceId")) && !Json.bool(c, "deleted")) {
                out.add(c);
            }
        }
        return out;
    }

    List<JsonObject> trendsOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : trends) {
            if (uid == null || uid.equals(Json.string(t, "uid"))) {
                out.add(t);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** A card of the app's CardContent.Card shape: ct, vdt and one payload under key. */
    static JsonObject card(String ct, String vdt, String key, JsonElement payload) {
        JsonObject c = Json.object("ct", ct, "vdt", vdt);
        c.add(key, payload);
        return c;
    }
}
