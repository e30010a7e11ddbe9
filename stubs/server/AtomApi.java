// Stand-in for the app's Atom/XML API host (PRISProtocolconstant.easyreadUrl, the legacy
// PrisHttpRequest stack): service addresses, book entries, a book's NCX catalogue and chapter
// downloads (by id, and the next section after one), book and cover files, buying (whole books,
// and chapters: /book/batchBuyInfo.json, /book/batchBuy.json), the session login (/sns/login/login.atom), the audio addresses asked for
// over this stack, short addresses, error reports, the daily check-in reminder (/checkin/remind.json).
// Formats follow PRISOPDSReader/PRISReader, ATOMEntry/ATOMLink, NCXReader, PRISTransactionDownloadBook,
// PRISTransactionBook, PSocialLoginTransaction, PRISGetAudioUrlTransaction, PRISGetBuyChapterItem/PRISBuyChapter,
// ShortUrlTransaction and PRISRequestReqControl.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import server.StandInServer.Handler;
import server.StandInServer.Req;
import server.StandInServer.Res;

import static server.Catalogue.escape;
import static server.Catalogue.n;
import static server.Catalogue.s;

class AtomApi {

    static final String FEED = "xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.publisher.example/ns/1.0\"";

    private final Catalogue c;
    private final BaoyueApi packages;
    /** The long addresses shortened so far; /s/<index> leads back to each. */
    private final List<String> longUrls = Collections.synchronizedList(new ArrayList<String>());

    AtomApi(Catalogue catalogue) {
        c = catalogue;
        packages = new BaoyueApi(catalogue);
    }

    void register(Map<String, Handler> r) {
        r.put("/getServiceUrl.atom", this::serviceUrl);
        r.put("/book/info.atom", this::bookInfo);
        r.put("/book/catalog.atom", this::catalog);
        r.put("/book/download2.atom", this::chapter);
        r.put("/bookdownload/getNextSection.atom", this::nextSection);
        r.put("/book/file/", this::bookFile);
        r.put("/cover/", this::cover);
        r.put("/buyBook.atom", this::buy);
        r.put("/sns/login/login.atom", this::login);
        r.put("/source/download.json", this::audioAddresses);
        r.put("/audio/", this::audioFile);
        r.put("/reportError.atom", this::errorReport);
        r.put("/book/batchBuyInfo.json", this::chapterOffers);
        r.put("/book/batchBuy.json", this::buyChapters);
        r.put("/shortUrl.atom", this::shortUrl);
        r.put("/s/", this::longUrl);
        r.put("/checkin/remind.json", this::checkinReminder);
    }

    /** The check-in reminder for the signed-in user, who has not checked in today (no check-in is kept here). */
    Res checkinReminder(Req q) {
        JsonObject o = JsonApi.ok();
        o.addProperty("title", "签到提醒");
        o.addProperty("content", s(c.user(c.me), "nickname") + "，今天还没有签到");
        return Res.json(o);
    }

    static Res error(int status, int reason, String desc) {
        return Res.atom(status, "<error><reason>" + reason + "</reason><desc>" + escape(desc) + "</desc></error>");
    }

    /**
     * The service configuration. It names no base: PRISProtocolconstant.setServerUrl would turn the
     * secure base into the https form of it, which this plain-HTTP server can't answer, so the bases
     * the runner set (this server) stay.
     */
    Res serviceUrl(Req q) {
        return Res.atom(200, "<feed " + FEED + "><title>service</title>"
                + "<link rel=\"pris_userGet\" href=\"/user/get.atom\"/>"
                // the books host (reading progress and highlights kept in the cloud): here, under /books
                + "<link rel=\"pris_book\" href=\"" + escape(c.base + "/books") + "\"/>"
                // the monthly packages' order page (BaoyueApi)
                + "<link rel=\"pris_baoyueBuy\" href=\"" + escape(c.base + "/baoyue/buy.do") + "\"/></feed>");
    }

    /** A book as an Atom entry: its links (file, catalogue, cover, comments) and pris:book facts. */
    String entry(JsonObject b) {
        String id = s(b, "id");
        String kind = s(b, "kind");
        StringBuilder x = new StringBuilder("<entry ").append(FEED).append("><id>").append(id).append("</id><title>")
                .append(escape(s(b, "title"))).append("</title><author><name>").append(escape(s(b, "author")))
                .append("</name></author><updated>").append(s(b, "updated")).append("</updated><content type=\"text\">")
                .append(escape(s(b, "info"))).append("</content><category term=\"").append(s(b, "category")).append("\"/>");
        if ("epub".equals(kind) || "comic".equals(kind)) {
            x.append(link("book_original", "/book/file/" + id + ".epub", "application/epub+zip"));
        } else if ("txt".equals(kind)) {
            x.append(link("book_original", "/book/file/" + id + ".txt", "text/plain"));
        }
        if (!"audio".equals(kind)) {
            x.append(link("toc_catalog", "/book/catalog.atom?tocId=" + id, "application/atom+xml"));
        }
        x.append(link("x-stanza-cover-image", "/cover/" + id + ".png", "image/png"))
                .append(link("comments", "/comment/getComments.json?bookId=" + id, "application/json"))
                .append("<pris:entry_status type=\"").append("audio".equals(kind) ? "audio" : "book").append("\"/>")
                .append("<pris:book><booktype>0</booktype><price>").append(n(b, "price")).append("</price><nprice>")
                .append(n(b, "nprice")).append("</nprice><payment>").append(c.bought.contains(id) ? 1 : 0)
                // a priced book is sold whole (vip 2: BookInfoActivity's buy and cart); payment 1: the account bought it
                .append("</payment><vip>").append(n(b, "price") > 0 ? 2 : 0).append("</vip><integrity>1</integrity><words>").append(words(b)).append("</words><totalarticlecount>")
                .append(c.chapters(b).size()).append("</totalarticlecount></pris:book>").append(packages.of(id)).append("</entry>");
        return x.toString();
    }

    /** A link; a book file's also says its mime (ATOMLink.getMime, which Mime.getMimeCategory sorts). */
    private String link(String rel, String path, String type) {
        return "<link rel=\"" + rel + "\" href=\"" + escape(c.base + path) + "\" type=\"" + type + "\""
                + (rel.equals("book_original") ? " mime=\"" + type + "\"" : "") + "/>";
    }

    private int words(JsonObject b) {
        int count = 0;
        for (String[] ch : c.chapters(b)) {
            count += ch[2].replaceAll("<[^>]*>", "").replaceAll("\\s", "").length();
        }
        return count;
    }

    Res bookInfo(Req q) {
        JsonObject b = c.book(q.param("id"));
        return b == null ? error(404, 404, "no such book") : Res.atom(200, entry(b));
    }

    /** The catalogue of a book with chapters, as the NCX that NcxNotifyTransaction stores and NCXReader reads. */
    Res catalog(Req q) {
        JsonObject b = c.book(q.param("tocId"));
        if (b == null || c.chapters(b).isEmpty()) {
            return error(404, 404, "no catalogue");
        }
        return Res.text(200, "application/x-dtbncx+xml", c.ncx(b));
    }

    /**
     * A chapter: a first line of JSON (nonce, cipher; empty: the page is not encrypted), then its container, a zip
     * holding the page under its href in the NCX (as PrisOfOnlineEpubParser reads a chapter's .prisbookcontainer).
     */
    Res chapter(Req q) throws IOException {
        JsonObject b = c.book(q.param("id"));
        if (b == null) {
            return error(404, 404, "no such book");
        }
        for (String[] ch : c.chapters(b)) {
            if (ch[0].equals(q.param("aid"))) {
                if (!c.canRead(b, ch[0])) {
                    return error(400, 679, "未购买");
                }
                return container(b, ch, "{\"nonce\":\"\",\"cipher\":\"\"}");
            }
        }
        return error(404, 404, "no such chapter");
    }

    /**
     * The section after currId, the first without it (PRISTransactionDownloadBook.requestNextSection): a chapter's
     * answer whose JSON line also names it (id) and its md5, under which onNextChapterResult files it.
     */
    Res nextSection(Req q) throws IOException {
        JsonObject b = c.book(q.param("bookId"));
        boolean next = q.param("currId").isEmpty();
        for (String[] ch : b == null ? new ArrayList<String[]>() : c.chapters(b)) {
            if (next) {
                if (!c.canRead(b, ch[0])) {
                    return error(400, 679, "未购买");
                }
                return container(b, ch, "{\"id\":\"" + ch[0] + "\",\"nonce\":\"\",\"cipher\":\"\",\"md5\":\""
                        + Catalogue.md5(ch[2].getBytes(StandardCharsets.UTF_8)) + "\"}");
            }
            next = ch[0].equals(q.param("currId"));
        }
        return error(404, 404, "no next section");
    }

    /** A chapter's answer: the JSON line head, then a zip holding the page under its href in the NCX. */
    private Res container(JsonObject b, String[] ch, String head) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write((head + "\n").getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(all)) {
            zip.putNextEntry(new ZipEntry(ch[0] + c.page(b)));
            zip.write(ch[2].getBytes(StandardCharsets.UTF_8));
        }
        return new Res(200, "application/octet-stream", all.toByteArray());
    }

    /** /book/file/<id>.epub or .txt: the whole book, for a reader who may read it. */
    Res bookFile(Req q) throws Exception {
        String name = q.path.substring("/book/file/".length());
        int dot = name.lastIndexOf('.');
        JsonObject b = dot < 0 ? null : c.book(name.substring(0, dot));
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        if (b == null || !ext.equals("comic".equals(s(b, "kind")) ? "epub" : s(b, "kind"))) {
            return null;
        }
        if (!c.canRead(b)) {
            return error(400, 679, "未购买");
        }
        return "epub".equals(ext) ? new Res(200, "application/epub+zip", c.epub(b))
                : Res.text(200, "text/plain", c.text(b));
    }

    Res cover(Req q) throws Exception {
        String name = q.path.substring("/cover/".length());
        JsonObject b = name.endsWith(".png") ? c.book(name.substring(0, name.length() - 4)) : null;
        return b == null ? null : new Res(200, "image/png", c.coverPng(b));
    }

    /**
     * A purchase: every catalogue book named in the request body is bought from the balance. The
     * answer is the pay result PRISTransactionBook reads: result, book (r = 0 bought, 679 balance too
     * low) and bonus (balance, needpay).
     */
    Res buy(Req q) {
        String body = q.text();
        StringBuilder x = new StringBuilder();
        int code = 0, need = 0;
        for (JsonObject b : c.books()) {
            if (body.contains(s(b, "id"))) {
                boolean paid = c.buy(b);
                need += paid ? 0 : Catalogue.price(b);
                code = paid ? code : 679;
                x.append("<book id=\"").append(s(b, "id")).append("\" r=\"").append(paid ? 0 : 679)
                        .append("\" desc=\"").append(paid ? "购买成功" : "余额不足").append("\"/>");
            }
        }
        if (x.length() == 0) {
            return error(404, 404, "no such book");
        }
        return Res.atom(200, "<pay><result r=\"" + code + "\" desc=\"" + (code == 0 ? "购买成功" : "余额不足") + "\"/>" + x
                + "<bonus hongbao=\"" + n(c.account, "hongbao") + "\" needpay=\"" + need + "\" balance=\"" + c.balance()
                + "\"/></pay>");
    }

    /**
     * The session login: an account (type 1) once the sign-in service has checked its password, or
     * a phone account whose auth (the MD5 of its password, as the phone login sends it) matches, or
     * a guest (type 0), or a WeChat (type 5) or Weibo (type 2) account with a token WeiXinApi or WeiboApi issued; anything else is refused as the social API refuses (HTTP 400, resCode 420 and its reason). The account signed in is "me" for the
     * social answers.
     */
    Res login(Req q) {
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        int type = n(in, "accountType");
        String name = s(in, "username");
        JsonObject user = null;
        synchronized (c.users) {
            for (JsonObject u : c.users) {
                if (!name.isEmpty() && (name.equals(s(u, "urs")) || name.equals(s(u, "mobile")))) {
                    user = u;
                }
            }
        }
        boolean account = type == 1 && user != null
                && (c.signedIn.contains(name) || !s(user, "auth").isEmpty() && s(user, "auth").equals(s(in, "auth"))
                    || !s(user, "password").isEmpty() && s(in, "auth").equals(
                        Catalogue.md5(s(user, "password").getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        // a WeChat (type 5) or Weibo (type 2) account: a token WeiXinApi or WeiboApi issued, with its openid or its
        // uid as username; its first login registers it
        boolean first = false;
        JsonObject linked = type == 5 || type == 2 ? c.thirdPartyTokens.get(s(in, "auth")) : null;
        String key = type == 5 ? "openid" : "uid";
        if (linked != null && !s(linked, key).isEmpty() && s(linked, key).equals(s(in, type == 5 ? "openid" : "username"))) {
            synchronized (c.users) {
                user = null;
                for (JsonObject u : c.users) {
                    user = s(u, key).equals(s(linked, key)) ? u : user;
                }
                if (user == null) {
                    first = true;
                    user = new JsonObject();
                    user.addProperty("userId", String.valueOf(30000 + c.users.size()));
                    user.addProperty(key, s(linked, key));
                    user.addProperty("accountType", type);
                    user.addProperty("nickname", s(linked, type == 5 ? "nickname" : "screen_name"));
                    user.addProperty("gender", n(linked, "sex") == 1 ? 1 : 0);
                    user.addProperty("level", 1);
                    c.users.add(user);
                }
            }
            account = true;
        }
        if (!account && type != 0) {
            return SocialApi.refuse(420, "用户名或密码错误");
        }
        JsonObject out = new JsonObject();
        if (account) {
            c.me = s(user, "userId");
        } else if (!name.isEmpty()) {
            c.guests.add(name);
        }
        out.addProperty("resCode", 0);
        out.add("userInfo", c.userInfo(account ? user : null, name));
        out.addProperty("firstRegister", first ? 1 : 0);
        out.addProperty("signState", 0);
        JsonObject sub = new JsonObject();
        sub.addProperty("book", type == 0 ? 0 : c.bought.size());
        sub.addProperty("news", 0);
        out.add("subcount", sub);
        return Res.json(out);
    }

    /** Addresses of audiobook tracks ({sourceUuid, articleUuids}), encrypted with the issued app key. */
    Res audioAddresses(Req q) throws Exception {
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        JsonArray urls = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("articleUuids")) {
            JsonObject[] t = c.track(e.getAsString());
            if (t != null && s(t[0], "id").equals(s(in, "sourceUuid"))) {
                JsonObject u = new JsonObject();
                u.addProperty("articleUuid", s(t[1], "id"));
                u.addProperty("downloadUrl", c.canRead(t[0])
                        ? encrypt(c.base + "/audio/" + s(t[1], "id") + ".wav", c.appKey) : "");
                urls.add(u);
            }
        }
        if (urls.size() == 0) {
            return Res.notFound(q.path);
        }
        JsonObject data = new JsonObject();
        data.add("urls", urls);
        JsonObject out = new JsonObject();
        out.addProperty("resCode", 0);
        out.add("data", data);
        return Res.json(out);
    }

    /** As the app's AesUtil decrypts: AES/ECB/PKCS5Padding, the key's UTF-8 bytes, Base64 without line breaks. */
    static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The app's report of a failed request (<errors><http code href>text</http></errors>): kept in errorReports. */
    Res errorReport(Req q) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<http\\b([^>]*)>([^<]*)").matcher(q.text());
        int before = c.errorReports.size();
        while (m.find()) {
            c.errorReports.add(m.group(1).trim() + " " + m.group(2).trim());
        }
        return c.errorReports.size() == before ? null : Res.atom(200, "<ok count=\"" + (c.errorReports.size() - before) + "\"/>");
    }

    /**
     * The ways to buy a book's unread chapters from sectionId on (BuyChapterItem): the next one, the
     * next ten when there are more, all of them; prices from the book's price spread over its chapters.
     */
    Res chapterOffers(Req q) {
        JsonObject b = c.book(q.param("bookId"));
        List<String> unread = b == null ? null : c.unreadFrom(b, q.param("sectionId"));
        if (unread == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        List<Integer> counts = new ArrayList<Integer>();
        for (int count : new int[] {1, 10}) {
            if (count < unread.size()) {
                counts.add(count);
            }
        }
        if (!unread.isEmpty()) {
            counts.add(unread.size());
        }
        for (int count : counts) {
            boolean all = count == unread.size();
            JsonObject o = new JsonObject();
            o.addProperty("title", all ? "剩余全部章节" : "后" + count + "章");
            o.addProperty("subtitle", "共" + count + "章");
            if (Catalogue.price(b) < n(b, "price")) {
                o.addProperty("discount", String.format("%.1f折", Catalogue.price(b) * 10.0 / n(b, "price")));
            }
            o.addProperty("count", count);
            o.addProperty("isAll", all ? 1 : 0);
            o.addProperty("oriPrice", count * c.chapterPrice(b, false));
            o.addProperty("nowPrice", count * c.chapterPrice(b, true));
            list.add(o);
        }
        JsonObject out = JsonApi.ok("list", list);
        return Res.json(out);
    }

    /** Buys count chapters from sectionId on (all the unread ones for isAll 1): resCode 679 when the balance is too low. */
    Res buyChapters(Req q) {
        JsonObject in = JsonParser.parseString(q.text()).getAsJsonObject();
        JsonObject b = c.book(s(in, "bookId"));
        List<String> unread = b == null ? null : c.unreadFrom(b, s(in, "sectionId"));
        if (unread == null || n(in, "isAll") != 1 && n(in, "count") < 1) {
            return null;
        }
        List<String> ids = n(in, "isAll") == 1 ? unread : unread.subList(0, Math.min(n(in, "count"), unread.size()));
        JsonObject out = JsonApi.ok();
        if (!c.buyChapters(b, ids)) {
            out.addProperty("resCode", 679);
            out.addProperty("resDesc", "余额不足");
        }
        out.addProperty("count", ids.size());
        out.addProperty("balance", c.balance());
        return Res.json(out);
    }

    /**
     * Short addresses for the posted JSON list of long ones (or one address as plain text, as the
     * picture upload's address is passed on), one a line; /s/<n> leads back.
     */
    Res shortUrl(Req q) {
        StringBuilder text = new StringBuilder();
        JsonArray urls = new JsonArray();
        if (q.text().trim().startsWith("[")) {
            urls = JsonParser.parseString(q.text()).getAsJsonArray();
        } else if (!q.text().trim().isEmpty()) {
            urls.add(q.text().trim());
        }
        for (JsonElement e : urls) {
            longUrls.add(e.getAsString());
            text.append(text.length() == 0 ? "" : "\n").append(c.base).append("/s/").append(longUrls.size() - 1);
        }
        return text.length() == 0 ? null : Res.text(200, "text/plain", text.toString());
    }

    Res longUrl(Req q) {
        String n = q.path.substring("/s/".length());
        if (!n.matches("\\d{1,9}") || Integer.parseInt(n) >= longUrls.size()) {
            return null;
        }
        Res res = Res.text(302, "text/plain", "");
        res.headers.put("Location", longUrls.get(Integer.parseInt(n)));
        return res;
    }

    Res audioFile(Req q) {
        String name = q.path.substring("/audio/".length());
        JsonObject[] t = name.endsWith(".wav") ? c.track(name.substring(0, name.length() - 4)) : null;
        if (t == null || !c.canRead(t[0])) {
            return null;
        }
        return new Res(200, "audio/wav", Catalogue.wav(n(t[1], "seconds")));
    }
}
