package com.netease.pris.activity.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.netease.pris.activity.picker.popup.ConfirmPopup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Bottom popup with two columns, the provinces and the cities of the one picked. The confirm
 * button reports the pair shown.
 */
public class AddressPicker extends ConfirmPopup<LinearLayout> {

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city);
    }

    private final ArrayList<String> provinces;
    private final LinkedHashMap<String, ArrayList<String>> cities;
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, LinkedHashMap<String, ArrayList<String>> cities) {
        super(activity);
        this.cities = cities;
        this.provinces = new ArrayList<String>(cities.keySet());
    }

    /** Preselects the pair; an unknown province or city leaves that column at its first entry. */
    public void setSelectedAddress(String province, String city) {
        provinceIndex = Math.max(0, provinces.indexOf(province));
        cityIndex = Math.max(0, citiesOf(provinceIndex).indexOf(city));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    private ArrayList<String> citiesOf(int index) {
        ArrayList<String> list = index < provinces.size() ? cities.get(provinces.get(index)) : null;
        return list != null ? list : new ArrayList<String>();
    }

    @Override
    protected LinearLayout createCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        provincePicker = new NumberPicker(activity);
        cityPicker = new NumberPicker(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(provincePicker, params);
        layout.addView(cityPicker, new LinearLayout.LayoutParams(params));

        provincePicker.setDisplayedValues(provinces.toArray(new String[provinces.size()]));
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(Math.max(0, provinces.size() - 1));
        provincePicker.setValue(provinceIndex);
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fillCities(cityIndex);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                provinceIndex = newVal;
                fillCities(0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityIndex = newVal;
            }
        });
        return layout;
    }

    private void fillCities(int selected) {
        ArrayList<String> list = citiesOf(provinceIndex);
        // the shown values are cleared first, so a shorter list never meets a larger max value
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(Math.max(0, list.size() - 1));
        cityPicker.setDisplayedValues(list.isEmpty() ? new String[] { "" }
                : list.toArray(new String[list.size()]));
        cityIndex = Math.min(selected, Math.max(0, list.size() - 1));
        cityPicker.setValue(cityIndex);
    }

    @Override
    protected void onRightClick() {
        if (listener != null && provinceIndex < provinces.size()) {
            ArrayList<String> list = citiesOf(provinceIndex);
            listener.onAddressPicked(provinces.get(provinceIndex),
                    cityIndex < list.size() ? list.get(cityIndex) : "");
        }
    }
}
