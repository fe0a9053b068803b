/*
 * Stand-in for the app's content (cms) and account (umc) servers, keeping state in memory.
 * It starts from the classpath resource stubserver/seed.json, answers the app's posts with JSON
 * shaped as BaseResp and serves stored files (source icon, uploaded user icons) under /files/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All state lives in this instance's maps, and handle is synchronized, so requests run one at a
 * time and the maps need no other locking. New sources, users, sentences and comments get the
 * largest existing key plus one, which is why those maps are TreeMaps.
 */
public class StubServer {
    /**
     * Every endpoint under these two prefixes needs a non-blank authToken field, except
     * spd!addArticle.do.
     */
    private static final String CMS = "/cms/services-ssl/";
    private static final String UMC = "/umc/services-ssl/";
    /**
     * In findArticle a catId equal to this skips the category filter, so sentences of every
     * category are listed.
     */
    private static final long ALL_CATEGORIES = 2001;
    /**
     * Applies only to findArticle; findComment takes its page size from the request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Sent as respCode: OK is merged with the payload, UNKNOWN is for an id missing from its map,
     * and BAD_VALUE is for an empty required field or an unparsable number.
     */
    private static final int OK = 1000000, UNKNOWN = 1000004, NO_TOKEN = 1000005, BAD_VALUE = 1000006;
    /**
     * The leading semicolon or space stops this from matching the name=" inside filename=", which
     * is preceded by an e.
     */
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Every list must be present in seed.json, because the constructor iterates each one directly.
     */
    static class Seed { List<Category> categories; List<Source> sources; List<User> users; List<Sentence> sentences; }

    /**
     * parentId links categories into the tree that findChild walks one level at a time.
     */
    static class Category { long catId, parentId; String catName; }

    /**
     * sourceIntroduce starts as an empty string, so sources created by addArticle still send the
     * field; Gson leaves out null fields by default.
     */
    static class Source { long sourceId; String sourceName, sourceIntroduce = ""; }

    /** Serialized as it is: its fields are the app's UserBean. */
    static class User { long uid; String nick = "", iconUrl = "", iconThumbUrl = "", mobile = ""; }

    /** The articleId doubles as the sortId; ages in the seed are seconds before server start. */
    static class Sentence {
        long articleId, cat, sourceId, readCount, age, publishTime;
        String title;
        /**
         * A set, so a second nice from the same uid does not raise the count.
         */
        Set<Long> likedBy = new HashSet<>();
        /**
         * Read only while loading the seed; comments added later go into the comments map alone.
         */
        List<Comment> comments = new ArrayList<>();
    }

    /** The id doubles as the sortId. */
    static class Comment { long id, articleId, uid, age, createTime; Long parentId; String content; }

    /**
     * Thrown by the lookup and validation helpers and turned by answer into an error reply that is
     * still sent with HTTP 200.
     */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    /**
     * Insertion order follows the seed, so the first key is the first seeded category, which
     * addArticle gives to new sentences.
     */
    private final Map<Long, Category> categories = new LinkedHashMap<>();
    private final TreeMap<Long, Source> sources = new TreeMap<>();
    private final TreeMap<Long, User> users = new TreeMap<>();
    /**
     * Keyed by the login type, a newline and the account. Only users created by bindLogin are
     * entered here, so a login never matches a seeded user.
     */
    private final Map<String, User> usersByAccount = new HashMap<>();
    private final TreeMap<Long, Sentence> sentences = new TreeMap<>();
    private final TreeMap<Long, Comment> comments = new TreeMap<>();
    /**
     * Maps a bare file name to its bytes; handle serves each entry at /files/ plus that name.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    private StubServer(HttpServer server) throws IOException {
        this.server = server;
        Seed seed;
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"), UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        }
        // Read once, so every seeded time is relative to the same instant. For example, an age of
        // 3600 gives a publishTime of now minus 3,600,000 ms, one hour before start.
        long now = System.currentTimeMillis();
        seed.categories.forEach(category -> categories.put(category.catId, category));
        seed.sources.forEach(source -> sources.put(source.sourceId, source));
        seed.users.forEach(user -> users.put(user.uid, user));
        for (Sentence sentence : seed.sentences) {
            sentence.publishTime = now - sentence.age * 1000;
            sentences.put(sentence.articleId, sentence);
            for (Comment comment : sentence.comments) {
                // Comments nested in the seed carry no articleId of their own; it is taken from
                // the enclosing sentence.
                comment.articleId = sentence.articleId;
                comment.createTime = now - comment.age * 1000;
                comments.put(comment.id, comment);
            }
        }
        try (InputStream icon = StubServer.class.getResourceAsStream("/stubserver/source.png")) {
            // The key must match the /files/source.png link that sentenceBean sends for every
            // sentence.
            files.put("source.png", icon.readAllBytes());
        }
        // A single context on / receives every path, and handle and payload do the routing
        // themselves.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 only; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        // Uses the bound address, so a server started on port 0 reports the port it actually got.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // Seven is the length of /files/. A name with no stored file falls through to answer,
            // which gives 404 because no endpoint matches.
            byte[] file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
            if (file != null) {
                // Guessed from the extension: icon3.png gives image/png, while a name without a
                // known extension gives null and is sent as octet-stream.
                String type = URLConnection.guessContentTypeFromName(path);
                send(exchange, type == null ? "application/octet-stream" : type, file);
                return;
            }
            Map<String, Object> answer = answer(path, exchange);
            if (answer == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
            }
        } finally {
            // Closed in finally, so the exchange is released even if answering or sending throws.
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Returns null for a path no endpoint has. */
    private Map<String, Object> answer(String path, HttpExchange exchange) throws IOException {
        // The body is read in full first, because both the multipart and the form parser need all
        // of it.
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> uploads = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, fields, uploads);
        } else {
            // Form pairs without an equals sign, or with an empty name, are dropped, and a
            // repeated name keeps its last value; for a=1&b only a is kept.
            for (String pair : new String(body, UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
                }
            }
        }
        try {
            // Checked before dispatch, so even an unknown path under either prefix gets NO_TOKEN
            // instead of a 404 when the token is missing.
            if (!path.equals(CMS + "spd!addArticle.do") && blank(fields.get("authToken")) && (path.startsWith(CMS) || path.startsWith(UMC))) {
                throw new Failure(NO_TOKEN, "authToken is empty");
            }
            Map<String, Object> payload = payload(path, fields, uploads);
            if (payload != null) {
                // Built first, so respCode and respMsg lead the JSON; a payload key of the same
                // name would overwrite them.
                Map<String, Object> answer = object("respCode", OK, "respMsg", "ok");
                answer.putAll(payload);
                return answer;
            }
            return null;
        } catch (Failure failure) {
            return object("respCode", failure.code, "respMsg", failure.getMessage());
        } catch (IllegalArgumentException e) {
            return object("respCode", BAD_VALUE, "respMsg", "bad number: " + e.getMessage());
        }
    }

    private Map<String, Object> payload(String path, Map<String, String> fields, Map<String, byte[]> uploads) {
        switch (path) {
            case CMS + "article!findChild.do":
                long parentId = Long.parseLong(fields.get("parentId"));
                return object("result", categories.values().stream().filter(category -> category.parentId == parentId)
                        .map(category -> object("catId", category.catId, "catName", category.catName)).collect(Collectors.toList()));
            case CMS + "article!findArticle.do":
                long catId = Long.parseLong(fields.get("catId"));
                Long sourceId = number(fields.get("sourceId")), base = number(fields.get("moreBaseId"));
                boolean newer = "1".equals(fields.get("moreType"));
                // Newest first by articleId. With moreType 1 and a base, every newer sentence is
                // returned with no limit; otherwise up to ten older ones. For ids 1 to 30 and base
                // 20, moreType 1 gives 30 down to 21, any other moreType gives 19 down to 10, and
                // no base gives 30 down to 21.
                Stream<Sentence> found = sentences.descendingMap().values().stream().filter(sentence ->
                        (catId == ALL_CATEGORIES || sentence.cat == catId) && (sourceId == null || sentence.sourceId == sourceId)
                                && (base == null || (newer ? sentence.articleId > base : sentence.articleId < base)));
                return object("result", (base != null && newer ? found : found.limit(PAGE_SIZE)).map(this::sentenceBean).collect(Collectors.toList()));
            case CMS + "articleComm!findComment.do":
                Sentence commented = find(sentences, fields.get("articleId"), "article");
                // Required: a blank value fails as a bad number, and a negative one makes limit
                // throw, which also ends up as BAD_VALUE.
                int pageSize = Integer.parseInt(fields.get("pageSize"));
                Long before = number(fields.get("moreBaseId"));
                return object("result", comments.descendingMap().values().stream()
                                .filter(comment -> comment.articleId == commented.articleId && (before == null || comment.id < before))
                                .limit(pageSize).map(comment -> commentBean(comment, true)).collect(Collectors.toList()),
                        "countBean", object("commentCount", commentCount(commented), "niceCount", (long) commented.likedBy.size(),
                                "readCount", commented.readCount));
            case CMS + "articleComm!addComment.do":
                Comment comment = new Comment();
                comment.articleId = find(sentences, fields.get("articleId"), "article").articleId;
                comment.uid = find(users, fields.get("uid"), "uid").uid;
                comment.content = required(fields, "content");
                // A blank replyId gives a top-level comment; any other value must name an existing
                // comment.
                comment.parentId = blank(fields.get("replyId")) ? null : find(comments, fields.get("replyId"), "replyId").id;
                // lastKey throws on an empty map, so the seed must hold at least one comment; the
                // same applies to sources, sentences and users for the other new ids below.
                comment.id = comments.lastKey() + 1;
                comment.createTime = System.currentTimeMillis();
                comments.put(comment.id, comment);
                return object("result", String.valueOf(comment.id));
            case CMS + "articleComm!nice.do":
                User liker = find(users, fields.get("uid"), "uid");
                Sentence liked = find(sentences, fields.get("articleId"), "article");
                liked.likedBy.add(liker.uid);
                // The whole like count is returned as a string, so a repeated like returns the
                // same number.
                return object("result", String.valueOf(liked.likedBy.size()));
            case CMS + "spd!addArticle.do":
                Sentence sentence = new Sentence();
                sentence.title = required(fields, "title");
                String sourceName = required(fields, "sourceName");
                // Matched by exact name, the lowest id first; an unknown name creates a source
                // with the next id and an empty introduction.
                Source source = sources.values().stream().filter(known -> known.sourceName.equals(sourceName)).findFirst().orElseGet(() -> {
                    Source added = new Source();
                    added.sourceId = sources.lastKey() + 1;
                    added.sourceName = sourceName;
                    sources.put(added.sourceId, added);
                    return added;
                });
                sentence.articleId = sentences.lastKey() + 1;
                // New sentences always go into the first seeded category; iterator().next() needs
                // at least one category.
                sentence.cat = categories.keySet().iterator().next();
                sentence.sourceId = source.sourceId;
                sentence.publishTime = System.currentTimeMillis();
                sentences.put(sentence.articleId, sentence);
                return object("result", String.valueOf(sentence.articleId));
            case UMC + "bind!bindLogin.do":
                // The newline keeps type and account apart: type qq with account 1 gives the key
                // qq, newline, 1.
                String type = fields.get("type"), account = type + "\n" + fields.get("account");
                User user = usersByAccount.get(account);
                if (user == null) {
                    user = new User();
                    user.uid = users.lastKey() + 1;
                    user.nick = type + "用户" + user.uid;
                    users.put(user.uid, user);
                    usersByAccount.put(account, user);
                }
                // nick and iconUrl are applied on every login, to new and existing users alike,
                // whenever they are not blank.
                return object("user", modify(user, fields.get("nick"), fields.get("iconUrl")));
            case UMC + "u!modUser.do":
                User modified = find(users, fields.get("uid"), "uid");
                String iconName = null;
                if (uploads.containsKey("iconFile")) {
                    String fileName = fields.get("iconFile");
                    // Named from the count of stored files, which only grows, so names do not
                    // repeat. With source.png and one icon stored, an upload of me.png becomes
                    // icon3.png; a file name without a dot gets no extension.
                    iconName = "icon" + (files.size() + 1) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
                    files.put(iconName, uploads.get("iconFile"));
                }
                return object("user", modify(modified, fields.get("nick"), iconName == null ? null : url() + "/files/" + iconName));
            default:
                return null;
        }
    }

    /** Text parts go to fields; a part with a filename puts its filename in fields and its bytes in uploads. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> uploads) {
        // The boundary may be quoted and ends at a quote or a semicolon.
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return;
        }
        // ISO-8859-1 maps each byte to one char and back unchanged, so binary uploads survive the
        // string split. The leading CRLF lets the first delimiter match like the rest, and each
        // delimiter takes the CRLF that ends the part before it.
        for (String part : ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            String headers = split < 0 ? "" : part.substring(0, split);
            Matcher name = NAME.matcher(headers), fileName = FILE_NAME.matcher(headers);
            // Skips the empty preamble, the closing -- part and any part without a name; a part
            // with no blank line also lands here, so split + 4 below is never taken from -1.
            if (!name.find()) {
                continue;
            }
            byte[] value = part.substring(split + 4).getBytes(ISO_8859_1);
            boolean upload = fileName.find();
            // Text parts are decoded from the raw bytes again as UTF-8, because the ISO-8859-1
            // view would garble multibyte characters.
            fields.put(name.group(1), upload ? fileName.group(1) : new String(value, UTF_8));
            if (upload) {
                uploads.put(name.group(1), value);
            }
        }
    }

    /** Sets the nick and both icon urls to the values given, leaving them as they are for a blank value. */
    private static User modify(User user, String nick, String iconUrl) {
        if (!blank(nick)) {
            user.nick = nick;
        }
        if (!blank(iconUrl)) {
            user.iconUrl = user.iconThumbUrl = iconUrl;
        }
        return user;
    }

    private Map<String, Object> sentenceBean(Sentence sentence) {
        Source source = sources.get(sentence.sourceId);
        // Every sentence is sent with nice false and intlId 0, and sortId is its articleId as a
        // string; its cat and sourceId must both exist in their maps.
        return object("articleId", sentence.articleId, "cat", sentence.cat, "catName", categories.get(sentence.cat).catName,
                "commentCount", commentCount(sentence), "niceCount", (long) sentence.likedBy.size(), "readCount", sentence.readCount,
                "publishTime", sentence.publishTime, "sortId", String.valueOf(sentence.articleId), "intlId", 0,
                "sourceIcon", url() + "/files/source.png", "sourceIntroduce", source.sourceIntroduce, "sourceId", source.sourceId,
                "nice", false, "sourceName", source.sourceName, "title", sentence.title);
    }

    /** The parent is given one level deep, without its own parent. */
    private Map<String, Object> commentBean(Comment comment, boolean withParent) {
        User user = users.get(comment.uid);
        // Only the nick and iconUrl of the author are sent, and the uid must exist in users.
        Map<String, Object> bean = object("id", comment.id, "articleId", comment.articleId, "sortId", String.valueOf(comment.id),
                "content", comment.content, "createTime", comment.createTime, "user", object("nick", user.nick, "iconUrl", user.iconUrl));
        if (withParent && comment.parentId != null) {
            // Passing false means the parent comes without its own parent, so replies nest one
            // level at most.
            bean.put("parent", commentBean(comments.get(comment.parentId), false));
        }
        return bean;
    }

    private long commentCount(Sentence sentence) {
        // Scans every comment for each call, so listing n sentences costs n passes over all
        // comments.
        return comments.values().stream().filter(comment -> comment.articleId == sentence.articleId).count();
    }

    private static <T> T find(Map<Long, T> map, String id, String what) {
        // A null or non-numeric id throws NumberFormatException here, which answer reports as
        // BAD_VALUE rather than UNKNOWN.
        T found = map.get(Long.parseLong(id));
        if (found == null) {
            throw new Failure(UNKNOWN, "unknown " + what + " " + id);
        }
        return found;
    }

    private static String required(Map<String, String> fields, String name) {
        // Whitespace-only counts as empty, just as null does.
        if (blank(fields.get(name))) {
            throw new Failure(BAD_VALUE, name + " is empty");
        }
        return fields.get(name);
    }

    private static Long number(String value) {
        return blank(value) ? null : Long.valueOf(value);
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        // Takes alternating names and values, so callers must pass an even count; a repeated name
        // keeps its last value, and LinkedHashMap keeps the JSON in argument order.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }
}
