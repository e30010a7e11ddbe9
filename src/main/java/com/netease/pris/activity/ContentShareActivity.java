/*
 * Handles an incoming view intent with no UI of its own: onCreate sends the data URI either to
 * handleShareUri or to ActionUrlUtil, depending on its prefix, and then finishes. handleShareUri
 * removes the scheme prefix, parses the rest as a query and switches on the numeric type
 * parameter. The cases open a book detail page, a category or browser page, a package detail page,
 * a special page, one of two main tabs, or the Duiba page. A missing or non-numeric type, an
 * unknown type, or a missing required parameter does nothing.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.activity.util.ActivityUtil;
import com.netease.framework.ActivityEx;
import com.netease.library.util.ActionUrlUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import java.util.Map;

import org.json.JSONObject;

public class ContentShareActivity extends ActivityEx
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            // getDataString is null when the intent carries no data; data with any other prefix is
            // ignored.
            String data = intent.getDataString();
            if (data != null)
            {
                if (data.startsWith("samplereaderuri://"))
                {
                    ContentShareActivity.handleShareUri(this, data);
                }
                else if (data.startsWith("nereader://reader.example/v1?"))
                {
                    ActionUrlUtil.handleActionUrl(this, data);
                }
            }
        }
        // finish runs on every path, so this activity never stays on the back stack.
        finish();
    }

    /**
     * The caller must pass a string that starts with the share prefix, as onCreate checks, because
     * the prefix is cut off by its length.
     */
    public static void handleShareUri(Context context, String sharedUri)
    {
        String uri = sharedUri.substring("samplereaderuri://".length());
        if (uri.length() > 0)
        {
            // The keys read below are type, entryid, autodl, action and url.
            Map<String, String> param = Util.parseQuery(uri);
            String type = param.get("type");
            String entryId = param.get("entryid");
            try
            {
                if (type != null)
                {
                    // A non-numeric type throws NumberFormatException, which the outer catch
                    // ignores; a number with no case falls to default.
                    switch (Integer.parseInt(type))
                    {
                        case 2:
                        {
                            if (!TextUtils.isEmpty(entryId))
                            {
                                // A Subscribe is built from the entry id and resolved against the
                                // temporary store for the current account. Auto-download is on
                                // only when autodl is exactly "1".
                                Subscribe subscribe = new Subscribe(entryId, null, 8);
                                subscribe = ManagerTmpSubscribe.resolveSubscribe(context,
                                        PRISService.getInstance().getAccountId(), subscribe);
                                ActivityUtil.openBookDetail(context, subscribe, "1".equals(param.get("autodl")),
                                        "sns");
                            }
                        }
                            break;
                        case 3:
                        {
                            // An action JSON takes precedence over url. A malformed JSON, or a
                            // context that cannot be cast to Activity, is caught and ignored.
                            String actionUri = param.get("action");
                            String h5content = param.get("url");
                            if (!TextUtils.isEmpty(actionUri))
                            {
                                try
                                {
                                    JSONObject json = new JSONObject(actionUri);
                                    SubCenterCategory category = new SubCenterCategory(json);
                                    SubActionUtils.openCategory((Activity) context, category);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (!TextUtils.isEmpty(h5content))
                            {
                                BrowserActivity.startBrowser(context, h5content, 0, 40);
                            }
                        }
                            break;
                        case 4:
                        {
                            if (!TextUtils.isEmpty(entryId))
                            {
                                BaoyuePackageDetailActivity.open(context, entryId);
                            }
                        }
                            break;
                        case 5:
                        {
                            BaoyueSpecialActivity.start(context, "");
                        }
                            break;
                        case 6:
                        {
                            MainGridActivity.startWithTab(context, 1001);
                        }
                            break;
                        case 7:
                        {
                            MainGridActivity.startWithTab(context, 1000);
                        }
                            break;
                        case 10:
                        {
                            // Receives the whole query string after the prefix, not a single
                            // parsed parameter.
                            DuibaActivity.startWithCurrentUrl(context, uri);
                        }
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (NumberFormatException e)
            {
            }
        }
    }
}
