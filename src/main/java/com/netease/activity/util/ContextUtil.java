/*
 * Builds the text a user shares or forwards, and holds the process-wide Context and the native
 * library loader in one static holder. setContext must run first, since getShareText and
 * loadLibrary both read the stored Context. getShareText turns null inputs into empty strings,
 * then picks a string resource and an ordered list of placeholder names for the requested type. It
 * hands these to formatTemplate, which fills a ShareTemplate registered in templates or falls back
 * to the Android string resource, formatted with the same arguments in the same order. Nothing is
 * cached, so each call formats afresh from the current templates map and Context.
 */
package com.netease.activity.util;

import android.content.Context;
import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.netease.pris.base.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the context and templates fields are shared state that every caller
 * reads and writes.
 */
public class ContextUtil {

    /**
     * Holds a caller-supplied template for one share type. Its text may contain ${name}
     * placeholders whose names come from the list getShareText passes for that type, and a null
     * text makes formatTemplate use the string resource instead.
     */
    public static class ShareTemplate {
        public String text;
        public int resId;
    }

    /**
     * Read by every getString call in this class and by loadLibrary. Until setContext runs,
     * getContext returns null and each getString call here throws NullPointerException.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Must be called before getShareText or loadLibrary; the last value set is the one every later
     * caller sees.
     */
    public static void setContext(Context context) {
        ContextUtil.context = context;
    }

    /**
     * Loads a native library by name through ReLinker, using the stored Context. Both Error and
     * Exception are caught and only printed, so a failed load returns normally and gives the
     * caller no sign of failure.
     */
    public static void loadLibrary(String libName) {
        try {
            ReLinker.loadLibrary(getContext(), libName);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] placeholderNames = null;

    /**
     * Matches ${name} where name is one or more word characters (letters, digits, underscore), and
     * group 1 holds the bare name. A form such as ${my-name} or ${} does not match and is left in
     * the output unchanged.
     */
    private static Pattern placeholderPattern = Pattern.compile("\\$\\{(\\w+)\\}");

    // Fills the template's ${name} placeholders; falls back to the string resource when
    // there is no template, no names, or a placeholder has no value.
    private static String formatTemplate(ShareTemplate template, int resId, String[] names, String... args) {
        String text = null;
        Object[] formatArgs;
        // A null args array yields null format arguments for the resource fallback.
        if (args == null) {
            formatArgs = null;
        }
        else {
        try {
            // The copy becomes the positional arguments of the resource string, so %1$s receives
            // args[0], %2$s receives args[1], and so on, in the order each case passes them.
            formatArgs = Arrays.copyOf(args, args.length);
        }
        catch (Exception e) {
            e.printStackTrace();
            // If the bulk copy throws, the elements are copied one by one into a fresh Object
            // array of the same length.
            formatArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                formatArgs[i] = args[i];
            }
        }
        }
        // With no registered template, or one without text, the result is the resource string
        // formatted with the copied arguments, and names are not consulted.
        if (template == null || template.text == null) {
            return getContext().getString(resId, formatArgs);
        }
        text = template.text;
        // A null names list, as in both cover-image platform cases, also selects the resource
        // string even when a template text is set.
        if (names == null) {
            return getContext().getString(resId, formatArgs);
        }
        // Pairs names and args by index, so names[i] maps to args[i] and names must be no longer
        // than args. Every call in getShareText passes lists of equal length.
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            vars.put(names[i], args[i]);
        }
        // The matcher is built once on the unmodified template, so values inserted by earlier
        // replacements are never scanned for further placeholders.
        Matcher m = placeholderPattern.matcher(text);
        while (m.find()) {
            // The matcher scans the original template, while text.replace swaps every copy of a
            // name at once. The value stays in the map, so a second ${name} with the same name
            // finds it again. A placeholder missing from names finds nothing, and the whole
            // template is dropped for the resource string, so a template may use only listed names.
            String value = vars.get(m.group(1));
            if (value == null) {
                return getContext().getString(resId, formatArgs);
            }
            // String.replace works literally, so a value containing $ or a backslash goes in as
            // written, unlike replaceAll. Example: text "Read ${title} from ${source}", names
            // {title, source} and args {"Intro", "Lib"}. The first match swaps ${title} for Intro
            // and the second swaps ${source} for Lib, giving "Read Intro from Lib".
            text = text.replace("${" + m.group(1) + "}", value);
        }
        // Reached only when every placeholder found a value. A template with no placeholders comes
        // back unchanged.
        return text;
    }

    // share templates by text type, used in place of the default string resources
    public static Map<ShareFowardTextType, ShareTemplate> templates = new HashMap<>();

    /**
     * The three string parameters fill placeholders by position, not by their names. ${source} and
     * ${count} always take title, and ${selected}, ${comments}, ${summary} and ${money} take
     * author. ${title} takes category, except in the three TOPIC cases, where it takes title.
     */
    public static String getShareText(ShareFowardTextType type, String category, String title,
            String author) {
        // After these checks no argument is null, so the emptiness tests and the value map never
        // see null. A null type is different: the switch then throws NullPointerException.
        if (category == null) {
            category = "";
        }
        if (title == null) {
            title = "";
        }
        if (author == null) {
            author = "";
        }
        // May be null, in which case formatTemplate falls back to the resource string.
        ShareTemplate template = templates.get(type);
        String shareText = null;
        // Every constant of ShareFowardTextType has a case here. A constant without a case would
        // leave shareText null.
        switch (type) {
            case GET_COVER_IMAGE_SHARE_TEXT:
                // Only when both category and author are non-empty are the template or
                // cover_image_share_text used, and the template is ignored in the three other
                // branches. Example: an empty category with author "Lu" gives "Lu" plus the
                // ideographic full stop, then the no-title resource text. Both empty gives that
                // resource text alone.
                if (TextUtils.isEmpty(category) && TextUtils.isEmpty(author)) {
                    shareText = getContext().getString(R.string.cover_image_no_title_content_text);
                } else if (TextUtils.isEmpty(category) && !TextUtils.isEmpty(author)) {
                    shareText = author + "。" + getContext().getString(
                            R.string.cover_image_no_title_content_text);
                } else if (!TextUtils.isEmpty(category) && TextUtils.isEmpty(author)) {
                    // A non-empty category with an empty author is prefixed the same way, with
                    // category in place of author.
                    shareText = category + "。" + getContext().getString(
                            R.string.cover_image_no_title_content_text);
                } else {
                    // ${summary} takes author here, the only case that uses that name.
                    shareText = formatTemplate(template, R.string.cover_image_share_text,
                            new String[]{"title", "summary"}, category, author);
                }
                break;
            case GET_COVER_IMAGE_SHARE_WEIXIN_TEXT:
                // Passing null names with no arguments means a registered template is never
                // applied. The resource string is read with an empty argument list.
                shareText = formatTemplate(template, R.string.cover_image_share_weixin_text, null);
                break;
            case GET_COVER_IMAGE_SHARE_WEIBO_TEXT:
                shareText = formatTemplate(template, R.string.cover_image_share_weibo_text, null);
                break;
            case GET_WHOLE_ARITICAL_SHARE_TEXT:
                // ${title} takes category and ${source} takes title, and the resource fallback
                // sees category first and title second.
                shareText = formatTemplate(template, R.string.whole_article_share_text_format,
                        new String[]{"title", "source"}, category, title);
                break;
            case GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT:
                shareText = formatTemplate(template, R.string.whole_article_share_weixin_text_format,
                        new String[]{"title", "source"}, category, title);
                break;
            case GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT:
                shareText = formatTemplate(template, R.string.whole_article_share_weibo_text_format,
                        new String[]{"title", "source"}, category, title);
                break;
            case GET_COMSTOMIZE_ARITICAL_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.customize_article_share_text_format,
                        new String[]{"title"},
                        category);
                break;
            case GET_ARITICAL_TEXT_SEL_FORWARD_TEXT:
                // In three-name cases the args must follow the same order as names, since the two
                // arrays are paired by index.
                shareText = formatTemplate(template,
                        R.string.article_body_sel_forward_text_format,
                        new String[]{"selected", "title", "source"},
                        author, category, title);
                break;
            case GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT:
                shareText = formatTemplate(template,
                        R.string.customize_article_body_sel_forward_text_format,
                        new String[]{"selected", "title"},
                        author,
                        category);
                break;
            case GET_ARITICAL_COMMENT_SHARE_TEXT:
                // Comment cases pass the comment text through author into ${comments}, placed
                // first in both the template map and the resource arguments.
                shareText = formatTemplate(template,
                        R.string.article_comment_forward_text_format,
                        new String[]{"comments", "title", "source"},
                        author, category, title);
                break;
            case GET_ARITICAL_IMAGE_FORWARD_TEXT:
                shareText = formatTemplate(template,
                        R.string.article_image_forward_text_format,
                        new String[]{"title", "source"},
                        category, title);
                break;
            case GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT:
                shareText = formatTemplate(template,
                        R.string.custom_article_image_forward_text_format,
                        new String[]{"title", "source"},
                        category, title);
                break;
            case GET_WEIBO_ARTICAL_SHARE_TEXT:
                // The WEIBO article cases fill only ${source}, so category and author are dropped,
                // whatever their values.
                shareText = formatTemplate(template,
                        R.string.weibo_article_share_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.weibo_customize_article_share_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.weibo_sel_forword_share_text_format,
                        new String[]{"selected", "source"},
                        author, title);
                break;
            case GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.weibo_customize_sel_forword_share_text_format,
                        new String[]{"selected", "source"},
                        author, title);
                break;
            case GET_WEIBO_ARITICAL_COMMENT_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.weibo_comment_forward_text_format,
                        new String[]{"comments", "source"},
                        author, title);
                break;
            case GET_WEIBO_IMAGE_FORWARD_TEXT:
                shareText = formatTemplate(template,
                        R.string.weibo_article_image_forward_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT:
                shareText = formatTemplate(template,
                        R.string.custom_weibo_article_image_forward_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_SPECIAL_ARTICLE_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.special_topic_article_share_text_format,
                        new String[]{"title", "source"},
                        category, title);
                break;
            case GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT:
                // Names list source before title here, so args are title then category to keep
                // each pairing. The resource fallback therefore receives title as its second
                // argument and category as its third.
                shareText = formatTemplate(template,
                        R.string.special_topic_article_body_sel_forward_text_format,
                        new String[]{"selected", "source", "title"},
                        author, title, category);
                break;
            case GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT:
                shareText = formatTemplate(template,
                        R.string.special_topic_article_image_forward_text_format,
                        new String[]{"title", "source"},
                        category, title);
                break;
            case GET_SPECIAL_ARTICLE_COMMENT_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.special_topic_article_comment_forward_text_format,
                        new String[]{"comments", "title", "source"},
                        author, category, title);
                break;
            case GET_SHARE_SINGLE_SOURCE_SHARE_TEXT:
                // From here to the WONDERFUL cases, the single-name cases each put title into
                // ${source} and differ only in the resource used.
                shareText = formatTemplate(template,
                        R.string.share_single_source_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_CARTOON_PAGE_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.cartoon_page_share_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_FREE_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_free_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_free_weixin_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_free_weibo_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_BOOK_SHARE_HANDSEL_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_handsel_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_handsel_weixin_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_handsel_weibo_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_BOOK_BODY_SEL_SHARE_TEXT:
                // Selection cases carry the selected text in author, so an empty selection yields
                // an empty ${selected} rather than a fallback.
                shareText = formatTemplate(template,
                        R.string.book_body_sel_share_text_format,
                        new String[]{"selected", "source"},
                        author, title);
                break;
            case GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.local_book_body_sel_share_text_format,
                        new String[]{"selected", "source"},
                        author, title);
                break;
            case GET_LIMITED_FREE_BOOK_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.limited_free_whole_book_share_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT:
                shareText = formatTemplate(template,
                        R.string.limited_free_whole_book_share_weixin_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT:
                shareText = formatTemplate(template,
                        R.string.limited_free_whole_book_share_weibo_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.wonderful_book_comment_share_text_format,
                        new String[]{"title", "source"},
                        category, title);
                break;
            case GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT:
                // Same three-name layout as the article selection case: author, category, title in
                // name order.
                shareText = formatTemplate(template,
                        R.string.wonderful_book_comment_sel_text_format,
                        new String[]{"selected", "title", "source"},
                        author, category, title);
                break;
            case GET_WONDERFUL_BOOK_COMMENT_COMMENT_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.wonderful_book_comment_comment_text_format,
                        new String[]{"comments", "title", "source"},
                        author, category, title);
                break;
            case GET_INVITE_FRIEND_SHARE_TEXT:
                shareText = formatTemplate(template,
                        R.string.invite_friend_share_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_TOPIC_SHARE_TEXT:
                // The three TOPIC cases are the only ones where ${title} takes the title parameter
                // rather than category.
                shareText = formatTemplate(template,
                        R.string.book_topic_share_text_format,
                        new String[]{"title"},
                        title);
                break;
            case GET_TOPIC_SHARE_WEIXIN_TEXT:
                shareText = formatTemplate(template,
                        R.string.book_topic_share_weixin_text_format,
                        new String[]{"title"},
                        title);
                break;
            case GET_TOPIC_SHARE_WEIBO_TEXT:
                shareText = formatTemplate(template,
                        R.string.book_topic_share_weibo_text_format,
                        new String[]{"title"},
                        title);
                break;
            case GET_BAOYE_SHARE_TEXT:
                // The BAOYE cases order names differently. The plain text lists title, count,
                // money, while the WEIXIN and WEIBO variants list money, title, count. The
                // pairings stay the same, but the resource fallback receives category first here
                // and author first in the other two, so each resource string's positional
                // specifiers must match its own order.
                shareText = formatTemplate(template,
                        R.string.book_baoyue_share_text_format,
                        new String[]{"title", "count", "money"},
                        category, title, author);
                break;
            case GET_BAOYE_SHARE_WEIXIN_TEXT:
                // Same pairing as the plain BAOYE case, with author first among the resource
                // arguments.
                shareText = formatTemplate(template,
                        R.string.book_baoyue_share_weixin_text_format,
                        new String[]{"money", "title", "count"},
                        author, category, title);
                break;
            case GET_BAOYE_SHARE_WEIBO_TEXT:
                shareText = formatTemplate(template,
                        R.string.book_baoyue_share_weibo_text_format,
                        new String[]{"money", "title", "count"},
                        author, category, title);
                break;
            case GET_WHOLE_BOOK_SHARE_WEIXIN_CIRCLE_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_weixin_circle_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_TITLE_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_weixin_private_title_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_weixin_private_content_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_WHOLE_BOOK_SHARE_WEIBO_TEXT:
                shareText = formatTemplate(template,
                        R.string.whole_book_share_weibo_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_AUDIO_SHARE_WEIBO_TEXT:
                // The four audio cases follow the whole-book platform cases, each with its own
                // resource and title in ${source}.
                shareText = formatTemplate(template,
                        R.string.book_audio_share_weibo_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_AUDIO_SHARE_WEIXIN_CIRCLE_TEXT:
                shareText = formatTemplate(template,
                        R.string.book_audio_share_weixin_circle_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_AUDIO_SHARE_WEIXIN_PRIVATE_TITLE_TEXT:
                shareText = formatTemplate(template,
                        R.string.book_audio_share_weixin_private_title_text_format,
                        new String[]{"source"},
                        title);
                break;
            case GET_AUDIO_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT:
                shareText = formatTemplate(template,
                        R.string.book_audio_share_weixin_private_content_text_format,
                        new String[]{"source"},
                        title);
                break;

        }
        // Either the filled template or a resource string, since each case assigns shareText
        // before breaking.
        return shareText;
    }

    /**
     * Each constant selects one string resource and placeholder list in getShareText, and it is
     * also the key a template is registered under in templates.
     */
    public enum ShareFowardTextType {
        GET_COVER_IMAGE_SHARE_TEXT,
        GET_COVER_IMAGE_SHARE_WEIXIN_TEXT,
        GET_COVER_IMAGE_SHARE_WEIBO_TEXT,
        GET_WHOLE_ARITICAL_SHARE_TEXT,
        GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT,
        GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT,
        GET_COMSTOMIZE_ARITICAL_SHARE_TEXT,
        GET_ARITICAL_TEXT_SEL_FORWARD_TEXT,
        GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT,
        GET_ARITICAL_COMMENT_SHARE_TEXT,
        GET_SPECIAL_ARTICLE_SHARE_TEXT,
        GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT,
        GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT,
        GET_SPECIAL_ARTICLE_COMMENT_SHARE_TEXT,
        GET_WEIBO_ARTICAL_SHARE_TEXT,
        GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT,
        GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT,
        GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT,
        GET_WEIBO_ARITICAL_COMMENT_SHARE_TEXT,
        GET_ARITICAL_IMAGE_FORWARD_TEXT,
        GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT,
        GET_WEIBO_IMAGE_FORWARD_TEXT,
        GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT,
        GET_SHARE_SINGLE_SOURCE_SHARE_TEXT,
        GET_CARTOON_PAGE_SHARE_TEXT,
        GET_WHOLE_BOOK_SHARE_TEXT,
        GET_BOOK_BODY_SEL_SHARE_TEXT,
        GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT,
        GET_LIMITED_FREE_BOOK_SHARE_TEXT,
        GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT,
        GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT,
        GET_WHOLE_BOOK_SHARE_FREE_TEXT,
        GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT,
        GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT,
        GET_BOOK_SHARE_HANDSEL_TEXT,
        GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT,
        GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT,
        GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT,
        GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT,
        GET_WONDERFUL_BOOK_COMMENT_COMMENT_SHARE_TEXT,
        GET_INVITE_FRIEND_SHARE_TEXT,
        GET_TOPIC_SHARE_TEXT,
        GET_TOPIC_SHARE_WEIXIN_TEXT,
        GET_TOPIC_SHARE_WEIBO_TEXT,
        GET_BAOYE_SHARE_TEXT,
        GET_BAOYE_SHARE_WEIXIN_TEXT,
        GET_BAOYE_SHARE_WEIBO_TEXT,
        GET_WHOLE_BOOK_SHARE_WEIBO_TEXT,
        GET_WHOLE_BOOK_SHARE_WEIXIN_CIRCLE_TEXT,
        GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_TITLE_TEXT,
        GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT,
        GET_AUDIO_SHARE_WEIBO_TEXT,
        GET_AUDIO_SHARE_WEIXIN_CIRCLE_TEXT,
        GET_AUDIO_SHARE_WEIXIN_PRIVATE_TITLE_TEXT,
        GET_AUDIO_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT

    }
}
