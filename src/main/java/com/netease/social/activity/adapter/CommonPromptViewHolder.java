/*
 * Holds the views of a shared prompt layout: an empty-state image, a loading bar, prompt text, a
 * second text view and a button. createView inflates the layout once and looks the views up. The
 * setters then change visibility or text, and they do nothing if createView has not run yet.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pris.R;

public class CommonPromptViewHolder {

    private View rootView = null;

    private Context context;

    private final int layoutId = R.layout.social_prompt_layout;

    public ImageView emptyImage;

    public ProgressBar loadingBar;

    public TextView promptText;

    public TextView promptImage;

    public TextView promptButton;

    public CommonPromptViewHolder(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the cached view. The holder is stored as the view's tag so it can be
     * found from the view.
     */
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutId, null, false);

            emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);

            promptText = (TextView) rootView.findViewById(R.id.prompt_text);
            promptImage = (TextView) rootView.findViewById(R.id.prompt_image);
            promptButton = (TextView) rootView.findViewById(R.id.prompt_btn);

            rootView.setTag(this);
        }

        return rootView;
    }

    /**
     * Shows or hides the whole prompt, including every child view.
     */
    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }
    
    public void setLoadingVisibility(int visibility) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);
        }
    }

    public void setPromptTextResource(int strRes) {
        if (promptText != null) {
            promptText.setText(strRes);
        }
    }

    public void setPromptTextVisibility(int visibility) {
        if (promptText != null) {
            promptText.setVisibility(visibility);
        }
    }

    public void setButtonVisibility(int visibility) {
        if (promptButton != null) {
            promptButton.setVisibility(visibility);
        }
    }
}
