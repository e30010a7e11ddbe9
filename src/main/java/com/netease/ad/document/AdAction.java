package com.netease.ad.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AppLog;

import java.util.Hashtable;

/**
 * What a click on an ad does, by the item's action and its action parameters: open the link,
 * download, write an SMS or email, dial, or show the image, video or audio. Each call counts a
 * click.
 */
public class AdAction {

    private final AdItem adItem;

    public AdAction(AdItem adItem) {
        this.adItem = adItem;
    }

    public void doAction(Object view) {
        AdCounter.getInstance().AddEvent(adItem.getId(), adItem.getFlightId(), AdCounter.CLICK_INDEX);
        Hashtable<String, Object> params = adItem.getActionParams();
        Intent intent = null;
        switch (adItem.getAction()) {
            case AdItem.ACTION_OPEN_URL:
                intent = view(param(params, "link_url"));
                break;
            case AdItem.ACTION_DOWNLOAD:
                intent = view(adItem.getDownloadUrl());
                break;
            case AdItem.ACTION_SEND_SMS: {
                String number = param(params, "phone_number");
                String text = param(params, "message_content");
                if (number.length() > 0 || text.length() > 0) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                    intent.putExtra("sms_body", text);
                }
                break;
            }
            case AdItem.ACTION_SEND_EMAIL: {
                String address = param(params, "address");
                String body = param(params, "body");
                if (address.length() > 0 || body.length() > 0) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
                    intent.putExtra(Intent.EXTRA_SUBJECT, param(params, "title"));
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                }
                break;
            }
            case AdItem.ACTION_DIAL: {
                String number = param(params, "tel_number");
                if (number.length() > 0) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                }
                break;
            }
            case AdItem.ACTION_SHOW_IMAGE:
                intent = view(param(params, "image_url"));
                break;
            case AdItem.ACTION_OPEN_VIDEO:
                intent = view(param(params, "media_url"));
                break;
            case AdItem.ACTION_OPEN_AUDIO:
                intent = view(param(params, "audio_url"));
                break;
            default:
                break;
        }
        Context context = AdManager.getInstance().getContent();
        if (intent != null && context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                AppLog.e("AdAction " + adItem.getAction(), e);
            }
        }
    }

    private static String param(Hashtable<String, Object> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? "" : value.toString();
    }

    private static Intent view(String url) {
        return url == null || url.length() == 0 ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
