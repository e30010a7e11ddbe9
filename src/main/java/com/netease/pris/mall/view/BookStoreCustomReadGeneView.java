/*
 * Shows a card of reading genes taken from the module's SubCenterCategory, either as up to three
 * named items or as a description line when no genes are set. onFinishInflate finds the text views
 * and makes the whole card clickable. bindModule parses the category's gene string as a JSON array
 * and fills the items. onClick passes the category to itemClickListener. The module is stored only
 * when it has a category, and exposure reporting uses that stored module.
 */
package com.netease.pris.mall.view;

import com.netease.pris.statistic.MAStatistic;
import com.netease.library.util.ViewUtil;
import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreCustomReadGeneView extends BookStoreModuleView implements View.OnClickListener {

    private TextView titleText;
    private TextView descText;

    private TextView firstItemText;
    private TextView secondItemText;
    private TextView thirdItemText;

    /**
     * Set only by a bind whose module has a category. Until then, clicks and exposure reports do
     * nothing.
     */
    private CenterModule module;

    public BookStoreCustomReadGeneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreCustomReadGeneView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        descText = (TextView) findViewById(R.id.desc);
        titleText = (TextView ) findViewById(R.id.title_text);

        firstItemText = (TextView) findViewById(R.id.item_1);
        secondItemText = (TextView) findViewById(R.id.item_2);
        thirdItemText = (TextView) findViewById(R.id.item_3);
        // The listener sits on the card itself, so a tap anywhere opens the category, not a single
        // gene.
        setOnClickListener(this);
    }

    @Override
    public void bindModule(@NonNull CenterModule module, int position) {

        // There is no null check: the @NonNull module is dereferenced straight away.
        SubCenterCategory category = module.getSubCenterCategory();

        // Without a category, the view keeps its earlier contents and its earlier module.
        if (category != null) {

            this.module = module;

            String geneTag = category.getReadGenes();
            // All three items are hidden first, so a rebind with fewer genes leaves none of the
            // earlier items showing.
            firstItemText.setVisibility(View.GONE);
            secondItemText.setVisibility(View.GONE);
            thirdItemText.setVisibility(View.GONE);
            // A non-empty gene string switches the card to item mode. An empty or null one shows
            // the category title in the description line instead.
            if (!TextUtils.isEmpty(geneTag)) {
                try {
                    JSONArray genes = new JSONArray(geneTag);
                    descText.setVisibility(View.GONE);
                    // With fewer than three genes, the title shows the category description. With
                    // three or more, the title keeps its current text.
                    if (genes.length() < 3) {
                        titleText.setText(category.getDesc());
                        titleText.setVisibility(View.VISIBLE);
                    }
                    // each case falls through so that all items up to the gene count are shown
                    switch (Math.min(genes.length(), 3)) {
                        // More than three genes fills the first three items. For example,
                        // two genes fill items 2 and 1 and leave item 3 hidden.
                        case 3: {
                            // getJSONObject throws if an entry is not an object, which stops
                            // filling at that entry. Items already filled stay visible.
                            JSONObject object = genes.getJSONObject(2);
                            // optString returns an empty string when the entry has no "name", so
                            // the item shows blank text rather than failing.
                            thirdItemText.setText(object.optString("name"));
                            thirdItemText.setVisibility(View.VISIBLE);
                        }
                        case 2: {
                            JSONObject object = genes.getJSONObject(1);
                            secondItemText.setText(object.optString("name"));
                            secondItemText.setVisibility(View.VISIBLE);
                        }
                        case 1: {
                            JSONObject object = genes.getJSONObject(0);
                            firstItemText.setText(object.optString("name"));
                            firstItemText.setVisibility(View.VISIBLE);
                        }
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, leaving any items already set and the rest
                    // of the card as they were.
                    e.printStackTrace();
                }
            } else {
                // No genes: the category title goes into the description line while the items stay
                // hidden.
                descText.setText(category.getTitle());
                descText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null && module != null) {
            itemClickListener.onObjectClicked(module.getSubCenterCategory());
        }
    }

	/**
	 * Zero means no exposure is pending; a positive value is the start time in milliseconds.
	 */
	private long exposureStartTime = 0;

	/**
	 * Module exposure as in the other module views: a start while the view shows enough of
	 * itself, reported once when the interval has elapsed.
	 */
	@Override
	public void startExposure(int parentY) {
		// Cleared first, so a card that is not visible enough holds no old start.
		exposureStartTime = 0;
		if (ViewUtil.isViewVisibleEnough(this, parentY)) {
			exposureStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public void reportExposure() {
		if (exposureStartTime > 0) {
			if (module != null && ViewUtil.isIntervalElapsed(exposureStartTime)) {
				String eventId = module.getExposureEventId();
				if (!TextUtils.isEmpty(eventId)) {
					MAStatistic.trackPoint(eventId, module.getExposureEventParams(module.getSubCenterCategory()));
				}
			}
			// Reset after every pending start, whether or not an event was sent.
			exposureStartTime = 0;
		}
	}
}
