// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

/** Colours, sizes and avatars of the service screen. */
public class UICustomization {
    public int buttonTextColor;
    public int buttonBackgroundColorList;
    public int inputTextColor;
    public float inputTextSize;
    public int textMsgColorLeft;
    public int msgItemBackgroundLeft;
    public int textMsgColorRight;
    public int msgItemBackgroundRight;
    public float textMsgSize;
    public int topTipBarBackgroundColor;
    public int topTipBarTextColor;
    public float topTipBarTextSize;
    public int tipsTextColor;
    public float tipsTextSize;
    public int msgBackgroundColor;
    public String rightAvatar;
    public String leftAvatar;
    public boolean hideAudio;
    public boolean hideAudioWithRobot;
}
