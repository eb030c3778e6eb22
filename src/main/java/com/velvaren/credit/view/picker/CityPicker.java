package com.velvaren.credit.view.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvaren.credit.bean.CityBeanNew;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two linked lists side by side, provinces and cities, filled from assets/area.json (grade 1
 * areas are the provinces, grade 2 areas the cities of the province named by their pid). Picking
 * a province fills the city list with its cities and picks the first; every pick is reported to
 * the testCity callback with the province and city picked. A province without cities offers
 * itself as its only city. The picked rows are shown in green.
 */
public class CityPicker extends LinearLayout {

    private static final int PICKED_COLOR = Color.parseColor("#12bb7f");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    /**
     * Province name to the names of its cities, in file order.
     */
    private final Map<String, String[]> citiesByProvince = new LinkedHashMap<String, String[]>();
    private final NameAdapter provinceAdapter;
    private final NameAdapter cityAdapter;
    private final ListView cityList;
    private testCity city;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (!isInEditMode()) {
            loadAreas(context);
        }
        int listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220,
                getResources().getDisplayMetrics());

        provinceAdapter = new NameAdapter(citiesByProvince.keySet().toArray(new String[citiesByProvince.size()]));
        ListView provinceList = newList(context, provinceAdapter, listHeight);
        provinceList.setBackgroundColor(Color.parseColor("#F8F8F8"));
        cityAdapter = new NameAdapter(new String[0]);
        cityList = newList(context, cityAdapter, listHeight);
        showCitiesOf(0);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceAdapter.pick(position);
                showCitiesOf(position);
                report();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter.pick(position);
                report();
            }
        });
    }

    /**
     * The province picked (the first one until the user picks), "" when there is none.
     */
    public String getProvince() {
        String province = provinceAdapter.picked();
        return province == null ? "" : province;
    }

    public void setCity(testCity city) {
        this.city = city;
    }

    private ListView newList(Context context, NameAdapter adapter, int height) {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setVerticalScrollBarEnabled(false);
        addView(list, new LinearLayout.LayoutParams(0, height, 1));
        return list;
    }

    private void showCitiesOf(int provinceIndex) {
        String province = provinceAdapter.getCount() > provinceIndex ? provinceAdapter.getItem(provinceIndex) : null;
        cityAdapter.setNames(province == null ? new String[0] : citiesByProvince.get(province));
        cityList.setSelection(0);
    }

    private void report() {
        String province = provinceAdapter.picked();
        String cityName = cityAdapter.picked();
        if (city != null && province != null && cityName != null) {
            city.cityAll(province, cityName);
        }
    }

    private void loadAreas(Context context) {
        List<CityBeanNew> areas;
        try {
            areas = new Gson().fromJson(readAsset(context, "area.json"),
                    new TypeToken<List<CityBeanNew>>() {
                    }.getType());
        } catch (Exception e) {
            // A missing or broken file leaves both lists empty.
            return;
        }
        if (areas == null) {
            return;
        }
        Map<Integer, String> provinceById = new LinkedHashMap<Integer, String>();
        Map<Integer, List<String>> cities = new LinkedHashMap<Integer, List<String>>();
        for (CityBeanNew area : areas) {
            if (area.getGrade() == 1 && area.getArea() != null) {
                provinceById.put(area.getId(), area.getArea());
                cities.put(area.getId(), new ArrayList<String>());
            }
        }
        for (CityBeanNew area : areas) {
            if (area.getGrade() == 2 && area.getArea() != null && cities.containsKey(area.getPid())) {
                cities.get(area.getPid()).add(area.getArea());
            }
        }
        for (Map.Entry<Integer, String> province : provinceById.entrySet()) {
            List<String> names = cities.get(province.getKey());
            if (names.isEmpty()) {
                names.add(province.getValue());
            }
            citiesByProvince.put(province.getValue(), names.toArray(new String[names.size()]));
        }
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Names in one list; the picked one (the first when the names change) is shown in green.
     */
    private static class NameAdapter extends BaseAdapter {
        private String[] names;
        private int picked = 0;

        NameAdapter(String[] names) {
            this.names = names;
        }

        void setNames(String[] names) {
            this.names = names;
            this.picked = 0;
            notifyDataSetChanged();
        }

        void pick(int position) {
            picked = position;
            notifyDataSetChanged();
        }

        /**
         * The picked name, null when the list is empty.
         */
        String picked() {
            return picked < names.length ? names[picked] : null;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public String getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        parent.getResources().getDisplayMetrics());
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setSingleLine(true);
            }
            textView.setText(names[position]);
            boolean isPicked = position == picked;
            textView.setTextColor(isPicked ? PICKED_COLOR : NORMAL_COLOR);
            textView.setBackgroundColor(isPicked ? Color.WHITE : Color.TRANSPARENT);
            return textView;
        }
    }

    /**
     * Told the province (sheng) and city (shi) picked whenever the user picks in either list.
     */
    public interface testCity {
        void cityAll(String sheng, String shi);
    }
}
