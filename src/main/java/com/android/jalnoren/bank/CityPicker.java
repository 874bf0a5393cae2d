/*
 * Shows two NumberPicker wheels over a fixed table of provinces and their cities; the province
 * wheel's value is an index into AREAS, and each change of it rebuilds the city wheel's range and
 * labels from that same entry. The getters turn both wheels' current values back into names, and
 * the city getter splits the province's entry again on each call.
 */
package com.android.jalnoren.bank;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Province and city wheels side by side; turning the province wheel fills the city wheel with
 * that province's cities.
 */
public class CityPicker extends LinearLayout {

    /** Each entry: the province, then its cities. */
    private static final String[] AREAS = {
            "北京:北京", "天津:天津", "上海:上海", "重庆:重庆",
            "河北:石家庄,唐山,保定,邯郸,廊坊", "山西:太原,大同,运城", "内蒙古:呼和浩特,包头,鄂尔多斯",
            "辽宁:沈阳,大连,鞍山", "吉林:长春,吉林", "黑龙江:哈尔滨,大庆,齐齐哈尔",
            "江苏:南京,苏州,无锡,常州,南通,徐州", "浙江:杭州,宁波,温州,绍兴,嘉兴,金华",
            "安徽:合肥,芜湖,蚌埠", "福建:福州,厦门,泉州", "江西:南昌,赣州,九江",
            "山东:济南,青岛,烟台,潍坊,临沂", "河南:郑州,洛阳,南阳", "湖北:武汉,宜昌,襄阳",
            "湖南:长沙,株洲,岳阳", "广东:广州,深圳,东莞,佛山,珠海,汕头", "广西:南宁,柳州,桂林",
            "海南:海口,三亚", "四川:成都,绵阳,宜宾", "贵州:贵阳,遵义", "云南:昆明,曲靖,大理",
            "西藏:拉萨", "陕西:西安,宝鸡,咸阳", "甘肃:兰州,天水", "青海:西宁", "宁夏:银川",
            "新疆:乌鲁木齐,克拉玛依", "香港:香港", "澳门:澳门", "台湾:台北"
    };

    private final NumberPicker mProvince;
    private final NumberPicker mCity;
    /**
     * Province names in AREAS order, so a province wheel value indexes both this array and AREAS.
     */
    private final String[] mProvinces = new String[AREAS.length];

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Keep the part before the colon of each entry as its province name.
        for (int i = 0; i < AREAS.length; i++) {
            mProvinces[i] = AREAS[i].split(":")[0];
        }
        mProvince = new NumberPicker(context);
        mCity = new NumberPicker(context);
        addView(mProvince, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mCity, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mProvince.setMinValue(0);
        mProvince.setMaxValue(mProvinces.length - 1);
        mProvince.setDisplayedValues(mProvinces);
        mProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal);
            }
        });
        // Fill the city wheel for province 0, where the province wheel starts, because the
        // listener only fires on a change.
        showCities(0);
    }

    private void showCities(int province) {
        String[] cities = AREAS[province].split(":")[1].split(",");
        // The displayed values are replaced only after the range fits them.
        mCity.setDisplayedValues(null);
        // With the old labels cleared, the range can shrink or grow freely; e.g. going from a
        // six-city province to a one-city one sets max 0 before the single label is set.
        mCity.setMinValue(0);
        mCity.setMaxValue(cities.length - 1);
        mCity.setDisplayedValues(cities);
        // Back to the first city, so the wheel never points past the new, possibly shorter list.
        mCity.setValue(0);
    }

    public String getProvince_string() {
        return mProvinces[mProvince.getValue()];
    }

    public String getCity_string() {
        // Splits the current province's entry again and indexes it by the city wheel's value,
        // which showCities kept below that province's city count.
        return AREAS[mProvince.getValue()].split(":")[1].split(",")[mCity.getValue()];
    }
}
