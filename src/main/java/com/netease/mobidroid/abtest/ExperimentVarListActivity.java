package com.netease.mobidroid.abtest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.mobidroid.DAConfig2;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the versions of the experiment that the A/B test editor sent.
 */
public class ExperimentVarListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        JSONArray versions = DAConfig2.getInstance().getExperiments();
        if (versions != null) {
            for (int i = 0; i < versions.length(); i++) {
                rows.add(String.valueOf(versions.opt(i)));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
