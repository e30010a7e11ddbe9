/*
 * Indeterminate ProgressBar whose spinner is a CircularProgressDrawable configured from XML
 * attributes. The three-argument constructor reads the color, sweep and rotation speeds, stroke
 * ratio, a color array and the sweep-angle bounds, each falling back to library resources. It then
 * builds the drawable and installs it as the indeterminate drawable.
 */
package com.netease.audioplayer.playerview.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.audioplayer.audioplayer.R;

public class CircularProgressBar extends ProgressBar {

  private CircularProgressDrawable progressDrawable;

  public CircularProgressBar(Context context) {
    this(context, null);
  }

  public CircularProgressBar(Context context, AttributeSet attrs) {
    // Falls back to the sdk_cpbStyle theme attribute, so a theme can style every instance.
    this(context, attrs, R.attr.sdk_cpbStyle);
  }

  public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Layout previews skip attribute reading and get a drawable with the builder's defaults.
    if (isInEditMode()) {
      setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).build());
      return;
    }

    Resources res = context.getResources();
    TypedArray array = context.obtainStyledAttributes(attrs,
        R.styleable.CircularProgressBarSDK, defStyle, 0);
    // Color attrs
    int color =
        array.getColor(R.styleable.CircularProgressBarSDK_cpb_sdk_color, res.getColor(R.color.cpb_sdk_default_color));
    // Animation attrs
    float sweepSpeed = array.getFloat(R.styleable.CircularProgressBarSDK_cpb_sdk_sweep_speed,
        Float.parseFloat(res.getString(R.string.cpb_sdk_default_sweep_speed)));
    // Speed and stroke defaults are stored as string resources and parsed with Float.parseFloat,
    // which throws on a non-numeric value.
    float rotationSpeed =
        array.getFloat(R.styleable.CircularProgressBarSDK_cpb_sdk_rotation_speed,
            Float.parseFloat(res.getString(R.string.cpb_sdk_default_rotation_speed)));
    float strokeWidth = array.getFloat(R.styleable.CircularProgressBarSDK_cpb_sdk_stroke_ratio,
        Float.parseFloat(res.getString(R.string.cpb_sdk_default_stroke_width_ratio)));
    // Arc attrs
    int colorsId = array.getResourceId(R.styleable.CircularProgressBarSDK_cpb_sdk_colors, 0);
    int minSweepAngle =
        array.getInteger(R.styleable.CircularProgressBarSDK_cpb_sdk_min_sweep_angle,
            res.getInteger(R.integer.cpb_sdk_default_min_sweep_angle));
    int maxSweepAngle = array.getInteger(R.styleable.CircularProgressBarSDK_cpb_sdk_max_sweep_angle,
        res.getInteger(R.integer.cpb_sdk_default_max_sweep_angle));
    // Recycled once every value has been read, and the array must not be used after this.
    array.recycle();

    int[] colors = null;
    // A colors id of 0 means the attribute was absent, leaving colors null.
    if (colorsId != 0) colors = res.getIntArray(colorsId);
    CircularProgressDrawable.Builder builder =
        new CircularProgressDrawable.Builder(context).sweepSpeed(sweepSpeed)
            .rotationSpeed(rotationSpeed)
            .strokeWidth(strokeWidth)
            .minSweepAngle(minSweepAngle)
            .maxSweepAngle(maxSweepAngle);
    // A non-empty color array takes precedence over the single color, and an empty or missing
    // array falls back to that color.
    if (colors != null && colors.length > 0) {
      builder.colors(colors);
    } else {
      builder.color(color);
    }

    progressDrawable = builder.build();
    setIndeterminateDrawable(progressDrawable);
  }


  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }


}
