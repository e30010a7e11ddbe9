/*
 * Serializes request bodies for the server protocol. Most builders create a ByteArrayOutputStream,
 * wrap it in an XMLWriteAdapter, build an XMLTag tree, set the root, flush and return the bytes; a
 * few emit small JSON objects as UTF-8 instead. Atom-style requests share private helpers:
 * buildEntryTag makes an entry with id, optional title, author and ar, plus a pris:devinfo holding
 * the device id; buildAtomEntry adds namespaces and an updated time; buildFeedTag wraps entries in
 * a feed with namespaces, optional body, title, device info, author and self link. Several
 * builders attach children after setRoot, always before flush.
 */
package com.netease.pris.protocol;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.ATOMUpdated;
import com.netease.pris.atom.PRISMBlogReq;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.Base64;
import com.netease.xml.IXMLWriter;
import com.netease.xml.XMLTag;
import com.netease.xml.XMLWriteAdapter;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ATOMXMLCreator {
    
    static String TAG = "ATOMXMLCreator";

    /**
     * Supplies the id written into every pris:devinfo element this class builds.
     */
    private static String getDeviceId() {
        return PhoneUtil.getDeviceId2(ContextUtil.getContext());
    }

    /**
     * Returns null for a null or empty list. Otherwise each account becomes an account element
     * with a type name and ver state, followed by info children for each non-empty field. The
     * user-name info carries an id attribute rather than the k key the other info tags use.
     */
    public static byte[] buildAccountsXml(List<LoginResult> accounts) {
        if (accounts == null || accounts.size() == 0)
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag accountsRoot = new XMLTag("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            LoginResult account = accounts.get(i);
            XMLTag accountTag = new XMLTag("account");
            accountTag.addAttribute("type",
                    TableClassColumns.WeiboAccountColumn.nameForType(account.getType()));
            accountTag.addAttribute("ver",
                    String.valueOf(account.getState()));
            //用户ID
            if (!Util.isNullOrEmpty(account.getUserName())){
                XMLTag idInfoTag = new XMLTag("info");
                idInfoTag.addAttribute("id", "id");
                idInfoTag.addAttribute("v", account.getUserName());
                accountTag.addChild(idInfoTag);
            }
            //Account
            if (!Util.isNullOrEmpty(account.getAccount())) {
                XMLTag tokenInfoTag = new XMLTag("info");
                // Accounts of type -3 get the keys urs and password instead of token and
                // token_secret; the values come from the same getters.
                if(account.getType() == -3){
                    tokenInfoTag.addAttribute("k", "urs");
                }else{
                    tokenInfoTag.addAttribute("k", "token");
                }
                tokenInfoTag.addAttribute("v", account.getAccount());
                accountTag.addChild(tokenInfoTag);
            }
            //TokenSecret
            if (!Util.isNullOrEmpty(account.getAlias())) {
                XMLTag tokenSecretInfoTag = new XMLTag("info");
                if(account.getType() == -3){
                    tokenSecretInfoTag.addAttribute("k", "password");
                }else{
                    tokenSecretInfoTag.addAttribute("k", "token_secret");
                }
                tokenSecretInfoTag.addAttribute("v", account.getAlias());
                accountTag.addChild(tokenSecretInfoTag);
            }
            // The getter-to-key mapping does not follow the getter names: getToken fills nickname,
            // getRefreshToken fills profile_url and getDisplayName fills image_url.
            if (!Util.isNullOrEmpty(account.getToken())) {
                XMLTag userIdInfoTag = new XMLTag("info");
                userIdInfoTag.addAttribute("k", "nickname");
                userIdInfoTag.addAttribute("v", account.getToken());
                accountTag.addChild(userIdInfoTag);
            }
            if (!Util.isNullOrEmpty(account.getRefreshToken())) {
                XMLTag refreshTokenInfoTag = new XMLTag("info");
                refreshTokenInfoTag.addAttribute("k", "profile_url");
                refreshTokenInfoTag.addAttribute("v", account.getRefreshToken());
                accountTag.addChild(refreshTokenInfoTag);
            }
            if (!Util.isNullOrEmpty(account.getDisplayName())) {
                XMLTag displayNameInfoTag = new XMLTag("info");
                displayNameInfoTag.addAttribute("k", "image_url");
                displayNameInfoTag
                        .addAttribute("v", account.getDisplayName());
                accountTag.addChild(displayNameInfoTag);
            }
            accountsRoot.addChild(accountTag);
        }
        xmlWriter.setRoot(accountsRoot);
        xmlWriter.flush();
        return out.toByteArray();
    }

    // /////////////////////////////////////////////////////////////////
    // Book相关
    public static byte[] buildBooksXml(String[] ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag booksRoot = new XMLTag("books");
        if (ids != null && ids.length > 0) {
            for (int i = 0, length = ids.length; i < length; i++) {
                XMLTag book = booksRoot.addChild("book");
                book.addAttribute("id", ids[i]);
            }
        }
        xmlWriter.setRoot(booksRoot);
        xmlWriter.flush();
        return out.toByteArray();
    }
    
    /**
     * org.json drops a key whose value is put as null, so a null bookId produces "{}". Any JSON or
     * encoding failure returns null.
     */
    public static byte[] buildIdJson(String bookId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JSONObject json = new JSONObject();
        try {
            json.put("id", bookId);
            out.write(json.toString().getBytes("utf-8"));
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static byte[] buildTokenJson(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            return json.toString().getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The single string becomes a one-element array and is not split, so "1,2" gives
     * {"ids":["1,2"]}.
     */
    public static byte[] buildIdsJson(String bookIds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JSONObject json = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            ids.put(bookIds);
            json.put("ids", ids);
            
            out.write(json.toString().getBytes("utf-8"));
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * booklist must be non-null because its iterator is taken directly; an empty list gives an
     * empty books root.
     */
    public static byte[] buildBookListXml(List<String> booklist) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag booksRoot = new XMLTag("books");

        for (Iterator<String> it = booklist.iterator(); it.hasNext();) {
            XMLTag book = booksRoot.addChild("book");
            book.addAttribute("id", it.next());
        }

        xmlWriter.setRoot(booksRoot);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * Writes one book whose chapter ids become child elements named "s"; a null or empty ids array
     * leaves the book with no children.
     */
    public static byte[] buildBookXml(String id, String[] ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag booksRoot = new XMLTag("books");
        XMLTag book = booksRoot.addChild("book");
        book.addAttribute("id", id);
        if (ids != null && ids.length > 0) {
            for (int i = 0, length = ids.length; i < length; i++) {
                XMLTag chapter = book.addChild("s");
                chapter.addAttribute("id", ids[i]);
            }
        }
        xmlWriter.setRoot(booksRoot);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * The quan element is added only for a non-empty quan and comes before the book; document ids
     * become "d" children of that book.
     */
    public static byte[] buildBookQuanXml(String id, String[] ids, String quan) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag booksRoot = new XMLTag("books");
        if (quan != null && quan.length() > 0) {
            XMLTag quanTag = booksRoot.addChild("quan");
            quanTag.setText(quan);
        }
        XMLTag book = booksRoot.addChild("book");
        book.addAttribute("id", id);
        if (ids != null && ids.length > 0) {
            for (int i = 0, length = ids.length; i < length; i++) {
                XMLTag d = book.addChild("d");
                d.addAttribute("id", ids[i]);
            }
        }
        xmlWriter.setRoot(booksRoot);
        xmlWriter.flush();
        return out.toByteArray();
    }
    
    /**
     * The root declares only the pris namespace, not the Atom default namespace used by the feed
     * and entry helpers; the token sits at pris:sinaiaskReq/auth/token.
     */
    public static byte[] buildSinaiaskXml(String token) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);

        XMLTag root = new XMLTag("feed");
        root.addAttribute("xmlns:pris", "http://www.portal.example/ns/1.0");

        // 增加body标签
        XMLTag sinaReqTag = root.addChild("pris:sinaiaskReq");
        XMLTag authTag = sinaReqTag.addChild("auth");
        XMLTag tokenTag = authTag.addChild("token");
        tokenTag.setText(token);

        xmlWriter.setRoot(root);
        xmlWriter.flush();
        return out.toByteArray();
    }
    
    /**
     * Same shape as buildSinaiaskXml, with pris:baiduwenkuReq as the body element.
     */
    public static byte[] buildBaiduwenkuXml(String token) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);

        XMLTag root = new XMLTag("feed");
        root.addAttribute("xmlns:pris", "http://www.portal.example/ns/1.0");

        // 增加body标签
        XMLTag sinaReqTag = root.addChild("pris:baiduwenkuReq");
        XMLTag authTag = sinaReqTag.addChild("auth");
        XMLTag tokenTag = authTag.addChild("token");
        tokenTag.setText(token);

        xmlWriter.setRoot(root);
        xmlWriter.flush();
        return out.toByteArray();
    }
    
    /**
     * The updated child is stamped with the current time when the entry is built, so two calls
     * give different output.
     */
    private static XMLTag buildAtomEntry(String id, String name, String name2, String ar) {
        XMLTag entry = buildEntryTag(id, name, name2, ar);
        entry.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        entry.addAttribute("xmlns:pris", "http://www.portal.example/ns/1.0");

        entry.addTextChild("updated", ATOMUpdated.formatDate(Calendar.getInstance().getTime()));

        return entry;
    }

    private static XMLTag buildAtomEntryWithReq(String id, PRISMBlogReq req,
            String name, String name2, String ar) {
        // The request element is appended last, after updated.
        XMLTag entry = buildAtomEntry(id, name, name2, ar);
        entry.addChild(req);
        return entry;
    }

    /**
     * Title, author and ar appear only when their arguments are non-null. The pris:devinfo child
     * is added on every call, so every entry carries the device id.
     */
    private static XMLTag buildEntryTag(String id, String name, String name2, String ar) {
        XMLTag entry = new XMLTag("entry");

        entry.addTextChild("id", id);

        if (name != null) {
            entry.addTextChild("title", name);
        }

        if (name2 != null) {
            XMLTag author = entry.addChild("author");
            author.addTextChild("name", name2);
        }

        if(ar != null){
            entry.addTextChild("ar", ar);
        }

        XMLTag devinfo = entry.addChild("pris:devinfo");
        devinfo.addAttribute("id", getDeviceId());
        return entry;
    }

    /**
     * The title is added even when name is null, and the author element is always present, empty
     * if name2 is null. The body tag is added first, so it precedes the id and title.
     */
    private static XMLTag buildFeedTag(XMLTag pris_body, String id, String name,
            String name2, String href, String deviceid) {
        XMLTag feed = new XMLTag("feed");
        feed.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        feed.addAttribute("xmlns:pris", "http://www.portal.example/ns/1.0");

        if (pris_body != null) {
            feed.addChild(pris_body);
        }

        if (id != null) {
            feed.addTextChild("id", id);
        }

        feed.addTextChild("title", name);

        if (deviceid != null) {
            XMLTag deviceTag = feed.addChild("pris:devinfo");
            deviceTag.addAttribute("id", deviceid);
        }

        // author
        XMLTag authorTag = feed.addChild("author");
        if (name2 != null) {
            authorTag.addTextChild("name", name2);
        }

        // link
        if (href != null) {
            XMLTag linkTag = feed.addChild("link");
            linkTag.addAttribute("rel", "self");
            linkTag.addAttribute("type", "application/atom+xml");
            linkTag.addAttribute("href", href);
        }

        return feed;
    }

    /**
     * Wraps a single caller-built tag in an ATOMFeedMetadata root.
     */
    static byte[] buildMetadataXml(XMLTag tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        ATOMFeedMetadata metadata = new ATOMFeedMetadata();
        metadata.addChild(tag);
        xmlWriter.setRoot(metadata);
        xmlWriter.flush();
        return out.toByteArray();
    }

    static byte[] buildBlogReqXml(PRISMBlogReq req) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        // The entry holds only pris:devinfo, updated and the request, since id, title, author and
        // ar are null.
        XMLTag entry = buildAtomEntryWithReq((String) null, req,
                (String) null, (String) null, (String) null);
        xmlWriter.setRoot(entry);
        xmlWriter.flush();
        return out.toByteArray();
    }

    static byte[] buildBlogContentXml(String id,
            String name_in_entry_tail, String content, String cid, PRISMBlogReq req) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        // The title is the fixed string passed here, and name_in_entry_tail becomes the author
        // name. cid is added before content, so content is always the last child.
        XMLTag entry = buildAtomEntryWithReq(id, req, "Atom-Powered Robots Run Amok",
                name_in_entry_tail, null);
        if (null != cid) {
            entry.addTextChild("cid", cid);
        }
        xmlWriter.setRoot(entry);
        entry.addTextChild("content", content);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * The request tag is the feed body. The entry's id, content (typed text) and is_comment
     * children each appear only when their argument is non-null, and the entry is appended after
     * the feed's own children.
     */
    static byte[] buildCommentXml(String cid, String comment_content, String isComment, PRISMBlogReq req) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag feed = buildFeedTag(req, null, null, null, null, getDeviceId());
        xmlWriter.setRoot(feed);
        XMLTag entry = new XMLTag("entry");
        if (null != cid) {
            XMLTag cidTag = new XMLTag("id", cid);
            entry.addChild(cidTag);
        }

        if (null != comment_content) {
            XMLTag contentTag = new XMLTag("content", comment_content);
            contentTag.addAttribute("type", "text");
            entry.addChild(contentTag);
        }
        if (null != isComment) {
            XMLTag isCommentTag = new XMLTag("is_comment", isComment);
            entry.addChild(isCommentTag);
        }
        feed.addChild(entry);

        xmlWriter.flush();
        return out.toByteArray();
    }

    static byte[] buildAtomContentXml(String id, String name_in_entry_tail,
            String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag entry = buildAtomEntry(id, "Atom-Powered Robots Run Amok", name_in_entry_tail, (String) null);
        xmlWriter.setRoot(entry);
        entry.addTextChild("content", content);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * Builds the same tree as buildAtomContentXml from the same arguments.
     */
    static byte[] buildAtomContentXmlCopy(String id,
            String name_in_entry_tail, String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag entry = buildAtomEntry(id, "Atom-Powered Robots Run Amok", name_in_entry_tail, (String) null);
        xmlWriter.setRoot(entry);
        entry.addTextChild("content", content);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * Creates an element named by root holding realm, nonce and a computed response, then optional
     * requestUrl and one text child per params entry. The params children follow HashMap iteration
     * order, not insertion order.
     */
    static byte[] buildDigestAuthXml(String root, String userName, String password, String url, HashMap<String,String> params){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag tag = new XMLTag(root);
        xmlWriter.setRoot(tag);
        
        String realm = "books.example";
        // The nonce includes the current time in milliseconds, so it changes on every call and the
        // response changes with it.
        String nonce = EnctryUtil.encrypt(System.currentTimeMillis()+"&"+userName);
        String response = "";
        String code =  userName + ":" + realm + ":" + nonce;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MessageDigest.digest resets the digest, so the second call hashes only the password.
            // Both results are 16-byte MD5 values, and their byte-wise XOR is Base64-encoded. If
            // anything throws, for example a null password, the response stays "".
            byte[] codeBytes = md.digest(code.getBytes());
            byte[] pswBytes = md.digest(password.getBytes());
            
            byte[] resultBytes = new byte[codeBytes.length];
            for(int i=0;i<codeBytes.length;i++){
                resultBytes[i] = (byte) (codeBytes[i]^pswBytes[i]);
            }
            response = new String(Base64.encode(resultBytes));
        } catch (Exception e) {
        }
        
        tag.addTextChild("realm", realm);
        tag.addTextChild("nonce", nonce);
        tag.addTextChild("response", response);
        if(url != null){
            tag.addTextChild("requestUrl", url);
        }
        if(params != null){
            for(String key:params.keySet()){
                tag.addTextChild(key, params.get(key));
            }
        }
        xmlWriter.flush();
        return out.toByteArray();
    }
    
    public static byte[] buildSubscribeXml(Subscribe subscribe, String name,
            String customizationType, String customizationId, XMLTag pris_body, String name2, String ar) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        // The feed gets a fixed title and self link and the device id. The count child is added
        // before the entry, so the entry comes last.
        XMLTag feed = buildFeedTag(pris_body, null, "我的订阅", name2, "/customNode/subscribe.atom", getDeviceId());
        xmlWriter.setRoot(feed);
        XMLTag entry = buildEntryTag(subscribe.getId(), name, name2, ar);
        if (null != customizationType) {
            XMLTag customizationTag = entry.addChild("pris:customization");
            customizationTag.addAttribute("type", customizationType);
            if (null != customizationId) {
                customizationTag.addAttribute("id", customizationId);
            }
        }
        feed.addTextChild("count", getSubscribeCount(subscribe));
        feed.addChild(entry);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * subscribes must be non-empty, because count is read from element 0 after the loop.
     * Customization is added only when its type string is non-empty, and its id only when that is
     * non-empty.
     */
    public static byte[] buildSubscribeListXml(List<Subscribe> subscribes, XMLTag pris_body, String name2){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag feed = buildFeedTag(pris_body, null, "我的订阅", name2, "/customNode/subscribe.atom", getDeviceId());
        xmlWriter.setRoot(feed);
        for (Subscribe subscribe : subscribes) {
            XMLTag entry = buildEntryTag(subscribe.getId(), subscribe.getTitle(), name2, subscribe.getAR());
            String customizationType = subscribe.getCustomization_TypeString();
            if (!TextUtils.isEmpty(customizationType)) {
                XMLTag customizationTag = entry.addChild("pris:customization");
                customizationTag.addAttribute("type", subscribe.getCustomization_TypeString());
                String customizationId = subscribe.getCustomization_Id();
                if (!TextUtils.isEmpty(customizationId)) {
                    customizationTag.addAttribute("id", customizationId);
                }
            }
            feed.addChild(entry);
        }
        feed.addTextChild("count", getSubscribeCount(subscribes.get(0)));
        xmlWriter.flush();
        return out.toByteArray();
    }
    
    private static String getSubscribeCount(Subscribe subscribe){
        DataCategory category = DataCategory.Subscribe;
        if (subscribe.isBookStatus()) {
            category = DataCategory.Book;
        }
        if (category == DataCategory.Subscribe) {
            // 所有订阅卡片消息都是0
            return String.valueOf(0);
        }
        return String.valueOf(0);
    }
    
    /**
     * The ids of doc's entries as a feed of the user's list (deletions).
     */
    public static byte[] buildDeleteXml(PRISDocument doc, XMLTag pris_body, String name2) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag feed = buildFeedTag(pris_body, null, "我的订阅", name2, "/sub/list.atom", getDeviceId());
        xmlWriter.setRoot(feed);
        // Each entry carries only the document entry's id, the author name2 and device info; no
        // title or ar.
        for (ATOMEntry entry : doc.entries) {
            feed.addChild(buildEntryTag(entry.getId(), null, name2, null));
        }
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * The author is passed as null, so no entry in the list has an author.
     */
    static byte[] buildSubListXml(List<Subscribe> subscribes, XMLTag pris_body, String name2) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag feed = buildSubscribeFeedTag(subscribes, pris_body, "我的订阅", null, "/sub/list.atom");
        xmlWriter.setRoot(feed);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * isAll decides whether each entry gets its updated value.
     */
    static byte[] buildSubListXmlWithUpdated(List<Subscribe> subscribes, XMLTag pris_body, String name2, boolean isAll) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXMLWriter xmlWriter = new XMLWriteAdapter(out);
        XMLTag feed = buildSubscribeFeedTagWithUpdated(subscribes, pris_body, "我的订阅", null, "/sub/list.atom", isAll);
        xmlWriter.setRoot(feed);
        xmlWriter.flush();
        return out.toByteArray();
    }

    /**
     * Subscriptions with id "-1" are skipped. A group child is added only for a groupId above 0,
     * and String.valueOf turns a null group name into the text "null". Customization is added when
     * hasCustomization is true, with its id only if non-null.
     */
    private static XMLTag buildSubscribeFeedTag(List<Subscribe> subscribes, XMLTag pris_body,
            String name, String name2, String href) {
        XMLTag feed = buildFeedTag(pris_body, null, name, null, href, getDeviceId());

        Iterator<Subscribe> it = subscribes.iterator();
        while (it.hasNext()) {
            Subscribe subscribe = it.next();
            // fake订阅过滤
            if (subscribe.getId().equals("-1")) {
                continue;
            }

            XMLTag entry = buildEntryTag(subscribe.getId(), subscribe.getTitle(), name2, subscribe.getAR());

            long groupId = subscribe.getGroupId();
            if (groupId > 0) {
                XMLTag group = entry.addChild("group");
                group.addAttribute("id", String.valueOf(subscribe.getGroupId()));
                group.addAttribute("name", String.valueOf(subscribe.getGroupName()));
            }

            if (subscribe.hasCustomization()) {
                XMLTag customizationTag = entry.addChild("pris:customization");
                customizationTag.addAttribute("type", subscribe.getCustomization_TypeString());
                if (subscribe.getCustomization_Id() != null)
                    customizationTag.addAttribute("id", subscribe.getCustomization_Id());
            }

            feed.addChild(entry);
        }
        return feed;
    }

    private static XMLTag buildSubscribeFeedTagWithUpdated(List<Subscribe> subscribes, XMLTag pris_body,
                                                   String name, String name2, String href, boolean needDataUpdate) {
        XMLTag feed = buildFeedTag(pris_body, null, name, null, href, getDeviceId());

        Iterator<Subscribe> it = subscribes.iterator();
        while (it.hasNext()) {
            Subscribe subscribe = it.next();
            // fake订阅过滤
            if (subscribe.getId().equals("-1")) {
                continue;
            }

            XMLTag entry = buildEntryTag(subscribe.getId(), subscribe.getTitle(), name2, subscribe.getAR());

            // Here updated is the raw number from getUpdated, not the formatted date
            // buildAtomEntry writes, and it is added only when that number is positive.
            if (needDataUpdate &&  subscribe.getUpdated() > 0 ) {
                entry.addTextChild("updated", String.valueOf(subscribe.getUpdated()));
            }

            long groupId = subscribe.getGroupId();
            if (groupId > 0) {
                XMLTag group = entry.addChild("group");
                group.addAttribute("id", String.valueOf(subscribe.getGroupId()));
                group.addAttribute("name", String.valueOf(subscribe.getGroupName()));
            }

            if (subscribe.hasCustomization()) {
                XMLTag customizationTag = entry.addChild("pris:customization");
                customizationTag.addAttribute("type", subscribe.getCustomization_TypeString());
                if (subscribe.getCustomization_Id() != null)
                    customizationTag.addAttribute("id", subscribe.getCustomization_Id());
            }

            feed.addChild(entry);
        }
        return feed;
    }
}
