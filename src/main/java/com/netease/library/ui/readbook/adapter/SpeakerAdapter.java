package com.netease.library.ui.readbook.adapter;

import android.content.Context;

import java.util.List;

/**
 * The read-aloud voices, with the current one selected.
 */
public class SpeakerAdapter extends OptionAdapter {
    public SpeakerAdapter(Context context, List<String> speakers, int selectedPosition) {
        super(context, speakers, selectedPosition);
    }
}
