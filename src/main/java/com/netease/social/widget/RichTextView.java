/*
 * Renders comment lines in which user names and content are separate clickable regions built from
 * spans, shaped as "name: content" or "name reply other: content". A shared ClickMovementMethod
 * maps each touch to a text offset and fires the span under it. It also records in clickHandled
 * whether a span was hit, and onTouchEvent returns that flag, so touches outside spans are not
 * consumed. Name spans report a "category,id,name" string to one listener, while content spans
 * report the text to another. Focus and click flags are cleared after each setup so the view
 * itself does not take focus.
 */
package com.netease.social.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.KeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class RichTextView extends TextView {

	private Context context;
	private RichTextClickListener nameClickListener;
	private RichTextClickListener contentClickListener;

	private boolean clickResponseEnabled = true;
	/**
	 * Set by ClickMovementMethod on each down or up: true when the touch lands on any span, false
	 * otherwise.
	 */
	public boolean clickHandled = false;

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RichTextView(Context context) {
		super(context);
		this.context = context;
	}

	public void setClickResponse(boolean enable) {
		// With enable false the movement method is removed, so spans stop reacting and
		// clickHandled keeps its last value.
		clickResponseEnabled = enable;
		if (clickResponseEnabled) {
			setMovementMethod(ClickMovementMethod.getInstance());
		} else {
			setMovementMethod(null);
		}
		setFocusable(false);
		setClickable(false);
		setLongClickable(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 设置content文案, 用户名部分点击时回传 "用户类别,用户ID,用户名"
	 *
	 * @param name
	 *            用户名
	 * @param id
	 *            用户ID
	 * @param category
	 *            用户类别
	 * @param content
	 *            content内容
	 */
	public void setNameAndComment(String name, String id, String category,
			CharSequence content) {
		// Nothing changes when name or content is null.
		if (name != null && content != null) {
			SpannableStringBuilder str = new SpannableStringBuilder();
			str.append(name);
			str.append(": ");
			str.append(content);
			str.setSpan(new NameClickableSpan(category + "," + id + "," + name),
					0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The content span starts one past the name, so it also covers the space after the
			// colon; for the name "Ann" it runs from index 4 to the end.
			int start = name.length() + 1;
			int end = str.length();
			str.setSpan(new CommentClickableSpan(content.toString()), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setHighlightColor(context.getResources().getColor(
					R.color.action_comment_item_press));
			setLinkTextColor(context.getResources().getColorStateList(
					R.color.social_user_name_text_selector));
			super.setText(str, TextView.BufferType.SPANNABLE);
			setMovementMethod(ClickMovementMethod.getInstance());
			setFocusable(false);
			setClickable(false);
			setLongClickable(false);
		}
	}

	/**
	 * 设置回复content，文案形如 "用户名 回复 被回复用户名: 内容"
	 * @param name
	 *            子回复名字
	 * @param id
	 *            子回复用户Id
	 * @param category
	 *            子回复用户类别
	 * @param replyName
	 *            回复用户名
	 * @param replyId
	 *            回复用户ID
	 * @param replyCategroy
	 *            回复用户类别
	 * @param content
	 *            内容
	 * @param replyAnonymous
	 *            回复用户是否是匿名用户
	 */
	public void setReplyComment(String name, String id, String category,
			String replyName, String replyId, String replyCategroy,
			CharSequence content, boolean replyAnonymous) {
		if (name != null && replyName != null && content != null) {
			SpannableStringBuilder str = new SpannableStringBuilder();
			str.append(name);
			str.append(" ");
			str.append(context.getString(R.string.comment_popu_reply));
			str.append(" ");
			str.append(replyName);
			str.append(": ");
			str.append(content);
			// Offsets assume the " reply-word " separator is 4 characters long, which means a
			// 2-character reply string. For the name "Ann" the reply name then starts at 7.
			int nameLen = name.length();
			int replyNameLen = replyName.length();
			str.setSpan(new NameClickableSpan(category + "," + id + "," + name),
					0, nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The connector gets a span that does nothing, so touches on it still count as
			// handled.
			str.setSpan(new EmptyClickableSpan(), nameLen, nameLen + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// An anonymous replied-to user gets a span that reports nothing instead of a name
			// span.
			if (replyAnonymous) {
				str.setSpan(new AnonymousEmptyClickableSpan(), nameLen + 4,
						nameLen + 4 + replyNameLen,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				str.setSpan(new NameClickableSpan(replyCategroy + "," + replyId
						+ "," + replyName), nameLen + 4, nameLen + 4
						+ replyNameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			int len = nameLen + 4 + replyNameLen;
			// Skips the ": " separator to reach the content.
			int start = len + 2;
			int end = start + content.length();
			str.setSpan(new CommentClickableSpan(content.toString()), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setHighlightColor(context.getResources().getColor(
					R.color.action_comment_item_press));
			setLinkTextColor(context.getResources().getColorStateList(
					R.color.social_user_name_text_selector));
			super.setText(str, TextView.BufferType.SPANNABLE);
			setMovementMethod(ClickMovementMethod.getInstance());
			setFocusable(false);
			setClickable(false);
			setLongClickable(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass runs the movement method first, and that sets clickHandled for this
		// event.
		super.onTouchEvent(event);
		return clickHandled;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public void setKeyListener(KeyListener input) {
		super.setKeyListener(input);
		setFocusable(false);
		setClickable(false);
		setLongClickable(false);
	}

	/**
	 * Sets the listener that CommentClickableSpan calls with the content text.
	 */
	public void setCommentContentClick(RichTextClickListener nameClickListener) {
		this.contentClickListener = nameClickListener;
	}

	public void setCommentNameClick(RichTextClickListener nameClickListener) {
		this.nameClickListener = nameClickListener;
	}

	public static class ClickMovementMethod extends LinkMovementMethod {

		private static ClickMovementMethod instance;

		/**
		 * Created lazily on first use and then shared by every view that installs it.
		 */
		public static ClickMovementMethod getInstance() {
			if (instance == null) {
				instance = new ClickMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			// Only down and up are handled; other actions return false and leave clickHandled
			// unchanged.
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch point to layout coordinates by removing padding and adding
				// scroll, then finds the character offset under it.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Finds the spans covering that offset; only the first is used.
				ClickableSpan[] link = buffer.getSpans(off, off,
						ClickableSpan.class);

				if (link.length != 0) {
					if (widget instanceof RichTextView) {
						RichTextView richTextView = (RichTextView) widget;
						richTextView.clickHandled = true;
					}
					// Down selects the span's range so the highlight color shows. Up fires the
					// span's click and then clears the selection.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(
								buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					if (action == MotionEvent.ACTION_UP) {
						Selection.removeSelection(buffer);
					}
					return true;
				} else {
					if (widget instanceof RichTextView) {
						RichTextView richTextView = (RichTextView) widget;
						richTextView.clickHandled = false;
					}
				}
			}
			return false;
		}
	}

	public interface RichTextClickListener {
		boolean onSpanClick(View view, String itemId);
	}

	/**
	 * Passes its "category,id,name" string to nameClickListener. The link color comes from the
	 * superclass draw state, with the underline removed.
	 */
	private class NameClickableSpan extends ClickableSpan {

		private String target;

		public NameClickableSpan(String target) {
			this.target = target;
		}

		@Override
		public void onClick(View view) {
			if (nameClickListener != null) {
				nameClickListener.onSpanClick(view, target);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}

	}

	private class CommentClickableSpan extends ClickableSpan {

		private String content;

		public CommentClickableSpan(String content) {
			this.content = content;
		}

		@Override
		public void onClick(View view) {
			if (contentClickListener != null) {
				contentClickListener.onSpanClick(view, content);
			}
		}

		/**
		 * Skips the superclass, so no link color or underline is applied and the text takes the
		 * skin's comment color.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(
					SkinManager.getInstance(context).getColor(R.color.action_comment_content));
		}

	}

	/**
	 * Its click does nothing; it exists so touches on the reply connector hit a span and are
	 * marked handled, and to color that text.
	 */
	private class EmptyClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(
					SkinManager.getInstance(context).getColor(R.color.action_comment_content));
		}

	}

	/**
	 * Like the empty span, but colored as a reply name; used for anonymous replied-to users.
	 */
	private class AnonymousEmptyClickableSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(
					SkinManager.getInstance(context).getColor(R.color.comment_reply_name_text));
		}

	}
}
