/*
 * Click handler for an ad view. A click plays a press-in, then a press-out animation on the view's
 * parent, and once both end it records a click for the ad and performs the ad's configured action.
 * Each action reads its inputs from the item's action-parameter map and starts an Android intent:
 * the dialer, a mail chooser, the SMS composer, or the SDK's AdActivity tagged for web, video,
 * audio or full-picture use. Intents are started from the context held by AdManager.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.netease.yq.common.adsdk.ad.AdActivity;
import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.tool.AppLog;

public class AdAction implements View.OnClickListener {
	/**
	 * Toggled on every download-action click, so it alternates false, true, false from its initial
	 * true.
	 */
	boolean enabled = true;
	private AdItem adItem;
	private Context context;
	/**
	 * Optional listener told on each download-action click; null means no notification.
	 */
	private FirstClickCallBack clickCallback;

	public AdAction(AdItem adItem) {
		this.adItem = adItem;
		// The context is read once here. dialPhone, openWeb, sendEmail and sendSms keep using this
		// one even if AdManager's context changes later.
		context = AdManager.getInstance().getContext();
	}

	private void dialPhone(String telNumber) {
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse("tel:" + telNumber));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
		dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialIntent);
	}

	private void openAudio(String url) {
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The action extra tags this launch as audio. openWeb, openVideo and openFullPic use the
		// same key with other values.
		intent.putExtra("com.netease.ad.action", "com.netease.ad.audio");
		intent.setClass(AdManager.getInstance().getContext(), AdActivity.class);
		intent.putExtra("url", url);
		AdManager.getInstance().getContext().startActivity(intent);
	}

	private void openWeb(String url) {
		try {

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.netease.ad.action", "com.netease.ad.web");
			intent.setClass(context, AdActivity.class).putExtra("url", url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openVideo(String url) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.netease.ad.action", "com.netease.ad.video");
		intent.setClass(AdManager.getInstance().getContext(), AdActivity.class);
		intent.putExtra("url", url);
		AdManager.getInstance().getContext().startActivity(intent);
	}

	private void sendEmail(String address, String text, String subject) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { address });
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// The chooser lets the user pick a mail app. A missing subject arrives here as an
			// empty string from performAction.
			context.startActivity(Intent.createChooser(intent, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sendSms(String smsNumber, String smsText) {
		try {
			Uri smsToUri = Uri.parse("smsto:" + smsNumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", smsText);
			context.startActivity(intent);
		} catch (Exception e) {

		}

	}

	private void openFullPic(String fullPic, String adId) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.netease.ad.action", "com.netease.ad.fullpic");
		intent.setClass(AdManager.getInstance().getContext(), AdActivity.class).putExtra("url",
				fullPic);
		intent.putExtra("url", fullPic);
		// The second setClass targets the same activity through the cached context. The intent
		// ends up carrying the image URL in "url" and the ad id in "id".
		intent.setClass(context, AdActivity.class).putExtra("id", adId);
		AdManager.getInstance().getContext().startActivity(intent);
	}

	/**
	 * Records a click before acting, as event type 1, which is "click" in AdCounter.AdEvent's
	 * eventTypes. The click is therefore counted even when the parameter checks below fail and
	 * nothing opens.
	 */
	public void performAction(View view) {
		AppLog.debug("AdAction", "adview action:" + adItem.getAction());
		AdCounter.getInstance().recordEvent(adItem.getId(), adItem.getFlightId(), 1);
		switch (adItem.getAction()) {
			case AdItem.ACTION_DOWNLOAD:
				if (clickCallback != null) {
					clickCallback.onFirstClick();
				}
				// Download clicks start no intent here; they only notify clickCallback and toggle
				// enabled.
				enabled = !enabled;
				break;
			case AdItem.ACTION_OPEN_URL:
				// Unlike the cases below, this one tolerates a null parameter map. The value may
				// be any object and is turned into text with toString().
				Object linkUrl = adItem.getActionParams() != null ? adItem.getActionParams().get("link_url") : null;
				if (adItem.getActionParams() != null && linkUrl != null) {
					Toast.makeText(context, "\u6b63\u5728\u52a0\u8f7d", Toast.LENGTH_SHORT).show();
					openWeb(linkUrl.toString());
				}
				break;
			case AdItem.ACTION_DIAL: {
				String session;
				// A null or empty tel_number skips dialing.
				if ((session = (String) adItem.getActionParams().get(
						"tel_number")) != null && session.length() > 0)
					dialPhone(session);
				break;
			}
			case AdItem.ACTION_SEND_EMAIL:
				String address = (String) adItem.getActionParams().get("address");
				String text = (String) adItem.getActionParams().get("body");
				String subject = (String) adItem.getActionParams().get("title");
				// Both the address and the body are required. The title is optional and defaults
				// to an empty subject.
				if (address != null && text != null)
					sendEmail(address, text, subject != null ? subject
							: "");
				break;
			case AdItem.ACTION_SEND_SMS:
				Object object = adItem.getActionParams().get("phone_number");
				Object object1 = adItem.getActionParams().get("message_content");
				String str = object != null ? (String) object : "";
				String str1 = object1 != null ? (String) object1 : "";
				// Sends when either the number or the text is present, so a body with no recipient
				// still calls sendSms with an empty number.
				if (str1.length() > 0 || str.length() > 0)
					sendSms(str, str1);
				break;
			case AdItem.ACTION_SHOW_IMAGE: {
				String s = (String) adItem.getActionParams().get("image_url");
				// A null or empty image_url opens nothing.
				if (s != null && s.length() > 0)
					openFullPic(s, adItem.getId());
				break;
			}
			case AdItem.ACTION_OPEN_VIDEO:
				String s1 = (String) adItem.getActionParams().get("media_url");
				if (s1 != null && s1.length() > 0) {
					openVideo(s1);
				}
				break;
			case AdItem.ACTION_OPEN_AUDIO:
				String s2 = (String) adItem.getActionParams().get("audio_url");
				if(s2 != null && s2.length() > 0)
				{
					openAudio(s2);
				}
				break;
		}
	}

	@Override
	public void onClick(final View view)
	{
		// ContentViewFactory supplies the press-in and press-out animations, which are chained
		// below rather than run together.
		Animation inAnim= ContentViewFactory.createInAnimation();
		final Animation outAnim = ContentViewFactory.createOutAnimation();
		// 动画点击用的父级容器布局
		final View parent = (View) view.getParent();
		// Without a parent there is nothing to animate, so the action runs at once.
		if (parent != null) {
			parent.startAnimation(inAnim);
			inAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The in animation's end starts the out animation on the same parent, so the
					// action waits for both.
					parent.startAnimation(outAnim);
				}
			});
			outAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (adItem != null) {
						try {
							// Pauses 200 ms after the out animation before acting. An interrupt
							// only cuts the pause short; the action still runs.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						performAction(view);
					}
				}
			});
		} else {
			performAction(view);
		}
	}

	interface FirstClickCallBack {
		void onFirstClick();
	}

	/**
	 * Replaces any earlier callback; pass null to stop notifications.
	 */
	public void setFirstClickCallBack(FirstClickCallBack clickCallback) {
		this.clickCallback = clickCallback;
	}
}
