// Stand-in back end's data: the catalogue files under stubs/server/catalogue (books.json, store.json,
// account.json, users.json, comments.json, books/...) and what is computed from them: a book's chapters, its
// EPUB (built from the chapter files), chapter pages, cover PNGs, audio tracks, the account's
// balance and purchases, the reading time reported, the users (the account, users.json's, those
// registered by phone) and who follows whom.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Catalogue {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final File dir;
    final JsonArray books;
    /** Comics (a picture a chapter): found by id like the books, not listed in the store's lists. */
    final JsonArray comics;
    /** audiobooks.json: audiobooks that only their own pages name (not in the store's lists). */
    final JsonArray audiobooks;
    final JsonObject store;
    final JsonObject account;
    final JsonObject comments;
    /** The account first, then users.json's users and those registered by phone. */
    final List<JsonObject> users = new ArrayList<JsonObject>();
    /** "follower>followed" pairs. */
    final Set<String> follows = ConcurrentHashMap.newKeySet();
    /** The signed-in user's id (the account unless a phone account signed in). */
    volatile String me;
    /** The SMS codes "sent": phone -> "code@time sent" (SocialApi). */
    final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Access tokens that the outside services' stand-ins issued (WeiXinApi, WeiboApi): token -> that service's user. */
    final Map<String, JsonObject> thirdPartyTokens = new ConcurrentHashMap<String, JsonObject>();
    /** The statuses posted to Weibo (WeiboApi): uid -> texts in order. */
    final Map<String, List<String>> weiboStatuses = new HashMap<String, List<String>>();
    /** The pictures posted with Weibo statuses (WeiboApi): status text -> the picture's bytes. */
    final Map<String, byte[]> weiboPictures = new ConcurrentHashMap<String, byte[]>();
    /** The third-party accounts bound to each user (AccountSyncApi): user id -> account type name -> its account element. */
    final Map<String, Map<String, String>> boundAccounts = new ConcurrentHashMap<String, Map<String, String>>();
    /** The picture code drawn last by /captcha/image.atom. */
    volatile String captcha = "";
    /** This server's base URL, for the absolute links it hands out. */
    volatile String base = "";
    /** The key /app/key.json hands out; audio addresses are encrypted with it (AesUtil). */
    final String appKey;
    /** Account names that passed the sign-in service's password check. */
    final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    /** The names guests signed in under (AtomApi.login, type 0): each has its record "guest-" + name. */
    final Set<String> guests = ConcurrentHashMap.newKeySet();
    final Set<String> bought = ConcurrentHashMap.newKeySet();
    /** Chapters bought one by one: "bookId/chapterId". */
    final Set<String> boughtChapters = ConcurrentHashMap.newKeySet();
    final Map<String, Long> readSeconds = new ConcurrentHashMap<String, Long>();
    /** The store's behaviour upload: how often each book was shown, and tapped. */
    final Map<String, Integer> exposures = new ConcurrentHashMap<String, Integer>();
    final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();
    /** The ad SDK's counts per ad id (/ad/stat): {shows, clicks}. */
    final Map<String, int[]> adCounts = new ConcurrentHashMap<String, int[]>();
    /** The app's reports of failed requests (/reportError.atom): "code=.. href=.. text". */
    final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());
    /** The events of the app's own statistics (StatApi /analytics/log) and of the event tracker (its upload). */
    final List<String> statLog = Collections.synchronizedList(new ArrayList<String>());
    final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    /** The push IM link servers ("host#port") that PushApi hands out. */
    final List<String> linkServers = Collections.synchronizedList(new ArrayList<String>());
    /** The devices registered with the push host (PushApi /pns/service/register): reg id -> channel. */
    final Map<String, String> pushDevices = new ConcurrentHashMap<String, String>();
    /** The pushed messages that PushApi /getMessage2.atom answers: id -> {title, page, time pushed (ms)}. */
    final Map<String, String[]> messages = new ConcurrentHashMap<String, String[]>();
    private int balance;

    public Catalogue(File dir) {
        this.dir = dir;
        books = read("books.json").getAsJsonArray();
        comics = read("comics.json").getAsJsonArray();
        audiobooks = read("audiobooks.json").getAsJsonArray();
        store = read("store.json").getAsJsonObject();
        account = read("account.json").getAsJsonObject();
        comments = read("comments.json").getAsJsonObject();
        balance = account.get("balance").getAsInt();
        users.add(account);
        for (JsonElement u : read("users.json").getAsJsonArray()) {
            users.add(u.getAsJsonObject());
        }
        for (JsonObject u : users) {
            for (JsonElement f : u.getAsJsonArray("follows")) {
                follows.add(s(u, "userId") + ">" + f.getAsString());
            }
        }
        me = s(account, "userId");
        for (JsonElement id : account.getAsJsonArray("bought")) {
            bought.add(id.getAsString());
        }
        StringBuilder key = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            key.append((char) ('a' + random.nextInt(26)));
        }
        appKey = key.toString();
    }

    private JsonElement read(String name) {
        return JsonParser.parseString(new String(bytes(new File(dir, name)), StandardCharsets.UTF_8));
    }

    static byte[] bytes(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The shows and clicks of an ad that the app has reported so far: {shows, clicks}. */
    public int[] adCounts(String adId) {
        int[] counts = adCounts.get(adId);
        return counts == null ? new int[2] : counts.clone();
    }

    /** The statistics events the app has uploaded so far (StatApi): its own (/analytics/log), the tracker's. */
    public List<String> statLog() {
        return new ArrayList<String>(statLog);
    }

    public List<String> tracked() {
        return new ArrayList<String>(tracked);
    }

    /** A push IM link server ("host#port", e.g. a test's loopback one) for PushApi to hand out. */
    public void addLinkServer(String hostAndPort) {
        linkServers.add(hostAndPort);
    }

    /** A message pushed under its id (a test's push): its title and its page (XHTML) for /getMessage2.atom. */
    public void addMessage(String id, String title, String page) {
        messages.put(id, new String[] {title, page, String.valueOf(System.currentTimeMillis())});
    }

    /** The channel ("gcm", "xiaomi") a device registered with the push host under its reg id; null: none. */
    public String pushChannel(String regId) {
        return pushDevices.get(regId);
    }

    /** The statuses a Weibo user posted (WeiboApi), what a test reads off that service. */
    public List<String> weiboStatuses(String uid) {
        synchronized (weiboStatuses) {
            return new ArrayList<String>(weiboStatuses.getOrDefault(uid, new ArrayList<String>()));
        }
    }

    /** The picture posted with a Weibo status (WeiboApi), or null: none. */
    public byte[] weiboPicture(String status) {
        return weiboPictures.get(status);
    }

    /** The accounts the app keeps bound to a user at the back end (AccountSyncApi): type name -> its account element. */
    public Map<String, String> boundAccounts(String userId) {
        return new HashMap<String, String>(boundAccounts.getOrDefault(userId, new HashMap<String, String>()));
    }

    /** The SMS code last sent to a phone and not used yet, or null (what a test reads off the "phone"). */
    public String smsCode(String phone) {
        String sent = smsCodes.get(phone);
        return sent == null ? null : sent.substring(0, sent.indexOf('@'));
    }

    /** The reading seconds counted for a book so far (0 before any), what a test reads off the "server". */
    public long readSeconds(String bookId) {
        return readSeconds.getOrDefault(bookId, 0L);
    }

    /** The picture code shown last ("" before the first picture). */
    public String captcha() {
        return captcha;
    }

    // ---- books ----

    JsonObject book(String id) {
        JsonArray all = new JsonArray();
        all.addAll(books);
        all.addAll(comics);
        all.addAll(audiobooks);
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    List<JsonObject> books() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : books) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    List<JsonObject> inCategory(String catId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : books()) {
            if (catId == null || catId.isEmpty() || s(b, "category").equals(catId)) {
                list.add(b);
            }
        }
        return list;
    }

    /** Books in descending order of a number field (clickCount) or of a text field (updated). */
    List<JsonObject> ranked(final String by, List<JsonObject> list) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonElement x = a.get(by), y = b.get(by);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                return x.getAsJsonPrimitive().isNumber() ? Double.compare(y.getAsDouble(), x.getAsDouble())
                        : y.getAsString().compareTo(x.getAsString());
            }
        });
        return sorted;
    }

    JsonObject category(String id) {
        for (JsonElement e : store.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** What a book costs now: the reduced price when there is one. */
    static int price(JsonObject b) {
        return n(b, "nprice") > 0 ? n(b, "nprice") : n(b, "price");
    }

    boolean canRead(JsonObject b) {
        return price(b) == 0 || bought.contains(s(b, "id"));
    }

    String cover(JsonObject b) {
        return base + "/cover/" + s(b, "id") + ".png";
    }

    /** A book in the store's JSON form (the keys Subscribe(JSONObject) and Subscribe(JSONObject, 2) read). */
    JsonObject item(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(b, "id"));
        o.addProperty("title", s(b, "title"));
        o.addProperty("author", s(b, "author"));
        o.addProperty("anchor", s(b, "anchor"));
        o.addProperty("content", s(b, "info"));
        o.addProperty("recomContent", s(b, "info"));
        o.addProperty("cover", cover(b));
        JsonObject cat = category(s(b, "category"));
        o.addProperty("category", cat == null ? "" : s(cat, "name"));
        o.addProperty("bookType", 0);
        if ("audio".equals(s(b, "kind"))) {
            o.addProperty("sourceType", 0x15);
        }
        o.addProperty("price", n(b, "price"));
        o.addProperty("nprice", n(b, "nprice"));
        o.addProperty("clickCount", n(b, "clickCount"));
        o.addProperty("integrity", 1);
        o.addProperty("payment", bought.contains(s(b, "id")) ? 1 : 0); // 1: the account bought it (Subscribe.isPayment)
        o.addProperty("cartFlag", bought.contains(s(b, "id")) ? 2 : 0);
        return o;
    }

    JsonArray items(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject b : list) {
            a.add(item(b));
        }
        return a;
    }

    // ---- book contents ----

    /** The text of a TXT book ("text" names another book's file when it shares one). */
    String text(JsonObject b) {
        String file = b.has("text") ? s(b, "text") : s(b, "id");
        return new String(bytes(new File(dir, "books/" + file + ".txt")), StandardCharsets.UTF_8);
    }

    /** Chapters as {id, title, body}: an EPUB's from books.json and its files, a TXT book's split at "第...章" lines. */
    List<String[]> chapters(JsonObject b) {
        List<String[]> list = new ArrayList<String[]>();
        if ("epub".equals(s(b, "kind"))) {
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                String page = new String(bytes(new File(dir, "books/" + s(b, "id") + "/" + s(c, "id") + ".xhtml")),
                        StandardCharsets.UTF_8);
                list.add(new String[] {s(c, "id"), s(c, "title"), page});
            }
        } else if ("comic".equals(s(b, "kind"))) {
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                list.add(new String[] {s(e.getAsJsonObject(), "id"), s(e.getAsJsonObject(), "title"), ""});
            }
        } else if ("txt".equals(s(b, "kind"))) {
            StringBuilder body = null;
            String title = null;
            for (String line : text(b).split("\r?\n")) {
                if (line.matches("\\s*第.{1,8}[章回节].*")) {
                    if (title != null) {
                        list.add(txtPage(list.size() + 1, title, body));
                    }
                    title = line.trim();
                    body = new StringBuilder();
                } else if (title != null && !line.trim().isEmpty()) {
                    body.append("<p>").append(escape(line.trim())).append("</p>\n");
                }
            }
            if (title != null) {
                list.add(txtPage(list.size() + 1, title, body));
            }
        }
        return list;
    }

    private static String[] txtPage(int no, String title, StringBuilder body) {
        return new String[] {"s" + no, title, xhtml(title, "<h2>" + escape(title) + "</h2>\n" + body)};
    }

    static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + escape(title) + "</title></head>\n<body>" + body + "</body></html>\n";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The token the sign-in service issues to a name that passed its password check. */
    String issuedToken(String name) {
        return UUID.nameUUIDFromBytes((name + appKey).getBytes()).toString().replace("-", "");
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An NCX table of contents of the chapters (page file, md5 of the page, vip, place from 0); chapters download from /book/download2.atom. */
    String ncx(JsonObject b) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n<head><meta name=\"dtb:uid\" content=\"")
                .append(s(b, "id")).append("\"/></head>\n<docTitle><text>").append(escape(s(b, "title")))
                .append("</text></docTitle>\n<navMap>\n");
        int order = 1;
        for (String[] c : chapters(b)) {
            x.append("<navPoint id=\"").append(c[0]).append("\" playOrder=\"").append(order++).append("\"><navLabel><text>")
                    .append(escape(c[1])).append("</text></navLabel><content src=\"").append(c[0]).append(page(b)).append("\"/>")
                    .append("<md5>").append(md5(c[2].getBytes(StandardCharsets.UTF_8))).append("</md5>")
                    .append("<vip>").append(price(b) > 0 ? 1 : 0).append("</vip><index>").append(order - 2)
                    .append("</index></navPoint>\n");
        }
        return x.append("</navMap>\n</ncx>\n").toString();
    }

    /** The EPUB of a book: mimetype, container, package and NCX written from the catalogue, one page a chapter. */
    byte[] epub(JsonObject b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
        ZipEntry first = new ZipEntry("mimetype");
        first.setMethod(ZipEntry.STORED);
        first.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        first.setCrc(crc.getValue());
        zip.putNextEntry(first);
        zip.write(mimetype);
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" "
                + "media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
        for (String[] c : chapters(b)) {
            if ("comic".equals(s(b, "kind"))) {
                zip.putNextEntry(new ZipEntry("OEBPS/" + c[0] + ".png"));
                zip.write(comicPage(b, c[0]));
            } else {
                put(zip, "OEBPS/" + c[0] + ".xhtml", c[2]);
            }
            manifest.append("<item id=\"").append(c[0]).append("\" href=\"").append(c[0]).append(page(b))
                    .append("comic".equals(s(b, "kind")) ? "\" media-type=\"image/png\"/>" : "\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(c[0]).append("\"/>");
        }
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier id=\"uid\">" + s(b, "id") + "</dc:identifier><dc:title>" + escape(s(b, "title"))
                + "</dc:title><dc:creator>" + escape(s(b, "author")) + "</dc:creator><dc:language>zh</dc:language></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>\n");
        put(zip, "OEBPS/toc.ncx", ncx(b));
        zip.close();
        return out.toByteArray();
    }

    /** A chapter's file: a comic's is its picture, any other book's its page. */
    String page(JsonObject b) {
        return "comic".equals(s(b, "kind")) ? ".png" : ".xhtml";
    }

    /** A comic's page: a picture of the chapter's size and colour, as books.json gives them. */
    byte[] comicPage(JsonObject b, String chapterId) throws IOException {
        for (JsonElement e : b.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "id").equals(chapterId)) {
                BufferedImage img = new BufferedImage(n(c, "w"), n(c, "h"), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(Integer.parseInt(s(c, "color"), 16)));
                g.fillRect(0, 0, n(c, "w"), n(c, "h"));
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
        }
        return null;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A cover: a plain PNG in the book's colour. */
    byte[] coverPng(JsonObject b) throws IOException {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(s(b, "color"), 16)));
        g.fillRect(0, 0, 90, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The audiobook track with this id, with its book, or null. */
    JsonObject[] track(String trackId) {
        List<JsonObject> all = new ArrayList<JsonObject>(books());
        for (JsonElement e : audiobooks) {
            all.add(e.getAsJsonObject());
        }
        for (JsonObject b : all) {
            if (b.has("tracks")) {
                for (JsonElement t : b.getAsJsonArray("tracks")) {
                    if (s(t.getAsJsonObject(), "id").equals(trackId)) {
                        return new JsonObject[] {b, t.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** A track's sound: that many seconds of silence as 8 kHz 8-bit mono WAV. */
    static byte[] wav(int seconds) {
        int n = seconds * 8000;
        byte[] w = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(w).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        java.util.Arrays.fill(w, 44, w.length, (byte) 0x80);
        return w;
    }

    // ---- account ----

    synchronized int balance() {
        return balance;
    }

    /** Buys a book from the balance; false (and nothing bought) when the balance is too low. */
    synchronized boolean buy(JsonObject b) {
        if (canRead(b)) {
            return true;
        }
        if (balance < price(b)) {
            return false;
        }
        balance -= price(b);
        bought.add(s(b, "id"));
        return true;
    }

    /** Pays an amount from the balance (a reward); false (and nothing paid) when the balance is too low. */
    synchronized boolean spend(int amount) {
        if (amount <= 0 || balance < amount) {
            return false;
        }
        balance -= amount;
        return true;
    }

    boolean canRead(JsonObject b, String chapterId) {
        return canRead(b) || boughtChapters.contains(s(b, "id") + "/" + chapterId);
    }

    /** A chapter's price: the book's price (now, or before its reduction) spread over its chapters, rounded up. */
    int chapterPrice(JsonObject b, boolean now) {
        int k = chapters(b).size();
        return k == 0 ? 0 : ((now ? price(b) : n(b, "price")) + k - 1) / k;
    }

    /** The ids of the chapters from this one on (all when it is empty) that can't be read yet; null for no such chapter. */
    List<String> unreadFrom(JsonObject b, String chapterId) {
        List<String> ids = new ArrayList<String>();
        boolean from = chapterId.isEmpty();
        for (String[] ch : chapters(b)) {
            from = from || ch[0].equals(chapterId);
            if (from && !canRead(b, ch[0])) {
                ids.add(ch[0]);
            }
        }
        return from ? ids : null;
    }

    /** Buys chapters from the balance; false (and nothing bought) when the balance is too low. */
    synchronized boolean buyChapters(JsonObject b, List<String> ids) {
        int cost = ids.size() * chapterPrice(b, true);
        if (balance < cost) {
            return false;
        }
        balance -= cost;
        for (String id : ids) {
            boughtChapters.add(s(b, "id") + "/" + id);
        }
        return true;
    }

    /** A user: the account, the other users of users.json, or one registered by phone during this run. */
    JsonObject user(String id) {
        synchronized (users) {
            for (JsonObject u : users) {
                if (s(u, "userId").equals(id)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** Whether one user follows another (the follows of the catalogue, changed by follow/unfollow). */
    boolean follows(String from, String to) {
        return follows.contains(from + ">" + to);
    }

    /**
     * A user's record in the form AppUserInfo(JSONObject) reads, as the signed-in user sees it
     * (socialRelInfo.followType: bit 1 following, bit 2 followed by); a guest (null) gets its own id.
     */
    JsonObject userInfo(JsonObject user, String guestName) {
        boolean guest = user == null;
        String id = guest ? "guest-" + guestName : s(user, "userId");
        JsonObject u = new JsonObject();
        u.addProperty("userId", id);
        u.addProperty("accountType", guest ? 0 : user.has("accountType") ? n(user, "accountType") : 1);
        u.addProperty("urs", guest ? (guestName.isEmpty() ? id : guestName) : s(user, "urs"));
        JsonObject profile = new JsonObject();
        profile.addProperty("nickname", guest ? "游客" : s(user, "nickname"));
        profile.addProperty("avatar", "");
        profile.addProperty("gender", guest ? 0 : n(user, "gender"));
        profile.addProperty("intro", guest ? "" : s(user, "intro"));
        u.add("profileInfo", profile);
        JsonObject common = new JsonObject();
        common.addProperty("level", guest ? 0 : n(user, "level"));
        common.addProperty("levelName", "Lv" + (guest ? 0 : n(user, "level")));
        common.addProperty("levelDesc", guest ? "" : s(user, "levelDesc"));
        common.addProperty("exp", (guest ? 0 : n(user, "level")) * 100);
        if (!guest && id.equals(s(account, "userId"))) {
            // the account's own money, as the "me" page shows it (AppUserLevelInfo.Common)
            common.addProperty("virtualMoney", balance());
            common.addProperty("hongbao", n(account, "hongbao"));
        }
        JsonObject level = new JsonObject();
        level.add("common", common);
        u.add("levelInfo", level);
        JsonObject social = new JsonObject();
        int count = 0, friends = 0, followers = 0;
        for (Map.Entry<String, JsonElement> e : comments.entrySet()) {
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                count += s(c.getAsJsonObject(), "userId").equals(id) ? 1 : 0;
            }
        }
        for (String f : follows) {
            friends += f.startsWith(id + ">") ? 1 : 0;
            followers += f.endsWith(">" + id) ? 1 : 0;
        }
        social.addProperty("commentCount", count);
        social.addProperty("actionCount", count);
        social.addProperty("friendCount", friends);
        social.addProperty("followerCount", followers);
        u.add("socialInfo", social);
        JsonObject rel = new JsonObject();
        rel.addProperty("followType", (follows(me, id) ? 1 : 0) | (follows(id, me) ? 2 : 0));
        u.add("socialRelInfo", rel);
        u.addProperty("allBooks", String.valueOf(guest || !id.equals(s(account, "userId")) ? 0 : bought.size()));
        return u;
    }
}
