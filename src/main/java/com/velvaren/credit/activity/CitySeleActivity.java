/*
 * Lets the user choose a city in one of three ways: from an alphabetical list built from the
 * bundled area.json asset, from a header holding a hot-city grid and a located-city button, or by
 * typing in a search box. Each choice stores the city name and ID through sp and then finishes the
 * screen. processLogic starts a Baidu location client, then builds the sorted list with its
 * header. filledData parses the asset through JSONParser and also refreshes the side bar's
 * letters. fuzzySearch rebuilds the adapter on every text change, restoring the header and side
 * bar when the text is empty and hiding them otherwise. MyLocationListener writes the located city
 * into the header button and can offer a switch dialog.
 */
package com.velvaren.credit.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.CityAdapter;
import com.velvaren.credit.adapter.SortAdapter;
import com.velvaren.credit.bean.CityBeanNew;
import com.velvaren.credit.bean.Cityinfo;
import com.velvaren.credit.dialog.SwitchCityDialog;
import com.velvaren.credit.util.FileUtils;
import com.velvaren.credit.view.CitySortModel;
import com.velvaren.credit.view.ClearEditText;
import com.velvaren.credit.view.PinyinComparator;
import com.velvaren.credit.view.PinyinUtils;
import com.velvaren.credit.view.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CitySeleActivity extends CBaseActivity implements View.OnClickListener {
	private ListView countryLvcountry;
	private SideBar sidrbar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText etCitySearch;
	/**
	 * Full sorted list built once in processLogic; fuzzySearch builds its own lists and does not
	 * write this field.
	 */
	private List<CitySortModel> SourceDateList;
	// 定位
	public LocationClient mLocationClient = null;

	public MyLocationListener myListener = new MyLocationListener();

	private TextView tvCurrentCity;

	private GridView mGvCity;
	private CityAdapter cityAdapter;
	private Button cityName;
	/**
	 * Hot-city names from R.array.city; the grid click reads this and cityIDs with the same
	 * position, so entry i of each array must describe the same city.
	 */
	private String[] datas;
	private View headView;
	private ImageView ivCityBack;
	private SwitchCityDialog switchCityDialog;
	/**
	 * Must be loaded before initHeadView runs, because CityAdapter receives it and the grid click
	 * indexes it.
	 */
	private String[] cityIDs;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_forecast);
	}

	@Override
	protected void findViewById() {
		countryLvcountry = (ListView) findViewById(R.id.country_lvcountry);
		etCitySearch = (ClearEditText) findViewById(R.id.et_city_search);
		dialog = (TextView) findViewById(R.id.dialog);
		tvCurrentCity = (TextView) findViewById(R.id.tv_current_city);
		sidrbar = (SideBar) findViewById(R.id.sidrbar);
		ivCityBack = (ImageView) findViewById(R.id.iv_city_back);

	}

	@Override
	protected void setListener() {

		sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Finds the first adapter row in the touched letter's section, or -1 when no city
				// has that letter; +1 skips the header, which takes list position 0.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					countryLvcountry.setSelection(position + 1);
				}
			}
		});

		countryLvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取点击的区的信息（侧边栏可见时列表带有头部视图）
				if (sidrbar.getVisibility() == View.VISIBLE) {
					// With the header present, list position n is adapter item n-1: tapping
					// position 3 reads item 2. In the else branch the header was removed, so
					// positions match items directly.
					String name = ((CitySortModel) adapter.getItem(position - 1)).getName();
					sp.setCurrentCity(name);
					sp.setCurrentCityID(((CitySortModel) adapter.getItem(position - 1)).getCityID());

				} else {
					String name = ((CitySortModel) adapter.getItem(position)).getName();
					sp.setCurrentCity(name);
					sp.setCurrentCityID(((CitySortModel) adapter.getItem(position)).getCityID());

				}
				// 关闭区域选择界面
				CitySeleActivity.this.finish();
			}
		});
		ivCityBack.setOnClickListener(this);

		// 根据输入框输入值的改变来过滤搜索
		etCitySearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke, so each change re-reads and re-parses the asset through
				// filledData.
				fuzzySearch(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *  @param filterStr 输入框文本
	 *
	 */
	private void fuzzySearch(String filterStr) {
		ArrayList<CitySortModel> filterDateList = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			// initHeadView replaces cityName with a new button, so the located city's text is
			// saved here and copied onto the new button.
			CharSequence locatedCity = cityName.getText();
			headView = initHeadView();
			cityName.setText(locatedCity);
			countryLvcountry.addHeaderView(headView);
			sidrbar.setVisibility(View.VISIBLE);
			filterDateList = filledData();
		} else {
			filterDateList.clear();
			sidrbar.setVisibility(View.GONE);
			// Removes the current header so that search results start at list position 0, which
			// the item click's else branch relies on.
			countryLvcountry.removeHeaderView(headView);
			ArrayList<CitySortModel> citySortModels = filledData();

			for (CitySortModel contactBean : citySortModels) {
				String name = contactBean.getName();
				String pinyinName = PinyinUtils.getPingYin(name);
				// When the whole filter is Chinese characters it is turned into pinyin. Since
				// filterStr is reassigned inside the loop, later iterations see pinyin and no
				// longer match the pattern.
				Pattern p = Pattern.compile("[\\u4e00-\\u9fbb]+");// 汉字的unicode范围
				Matcher m = p.matcher(filterStr);
				if (m.matches()) {
					filterStr = PinyinUtils.getPingYin(filterStr);
				}

				// A city is kept only when its pinyin starts with the same letter as the filter,
				// ignoring case, and also contains the filter in upper case.
				if (Character.toUpperCase(pinyinName.charAt(0)) == Character.toUpperCase(filterStr.charAt(0))) {
					if (pinyinName.contains(filterStr.toUpperCase())
							|| pinyinName.toUpperCase().contains(filterStr.toUpperCase())
							|| pinyinName.toUpperCase().contains(filterStr.toUpperCase())) {
						filterDateList.add(contactBean);
					}
				}
			}
		}

		// Re-read on each search so that cityIDs stays set for any header built afterwards.
		cityIDs = getResources().getStringArray(R.array.cityID);
		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		// A new adapter is made for every result set, so the side bar's section lookup always uses
		// the rows currently shown.
		adapter = new SortAdapter(CitySeleActivity.this, filterDateList);
		countryLvcountry.setAdapter(adapter);
	}

	@Override
	protected void processLogic() {
		// Location results arrive later through myListener, which writes into the cityName button
		// created by initHeadView further down.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		setLocationOption(); // 设置定位参数
		mLocationClient.start(); // 开始定位

		sidrbar.setTextView(dialog);
		SourceDateList = filledData();
		// Loaded before initHeadView on the lines below, which hands it to CityAdapter.
		cityIDs = getResources().getStringArray(R.array.cityID);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, new PinyinComparator());
		adapter = new SortAdapter(this, SourceDateList);

		headView = initHeadView();
		// The header is added before setAdapter, and list positions then start with the header at
		// 0.
		countryLvcountry.addHeaderView(headView);
		countryLvcountry.setAdapter(adapter);

	}

	/**
	 * 为ListView填充数据，并设置侧边栏索引字母
	 */
	private ArrayList<CitySortModel> filledData() {
		// Reads and parses area.json on every call; JSONParser keeps only grade-2 entries.
		JSONParser parser = new JSONParser();

		String area_str = FileUtils.readAssets(this, "area.json");
		List<Cityinfo> returnCityList = parser.getJSONParserResultArray(area_str);
		ArrayList<CitySortModel> mSortList = new ArrayList<>();
		ArrayList<String> indexString = new ArrayList<>();
		for (int i = 0; i < returnCityList.size(); i++) {
			CitySortModel sortModel = new CitySortModel();
			sortModel.setName(returnCityList.get(i).getCity_name());
			sortModel.setCityID(returnCityList.get(i).getId());
			String pinyin = PinyinUtils.getPingYin(returnCityList.get(i).getCity_name());
			sortModel.setPinyin(pinyin);
			// Takes the first pinyin letter in upper case; only A–Z letters get sort letters and
			// an index entry, so other names are listed without a section.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				if (!indexString.contains(sortString)) {
					// Each letter is added once; after sorting, cities starting with B and A give
					// the index [A, B].
					indexString.add(sortString);
				}
			}
			mSortList.add(sortModel);
		}
		Collections.sort(indexString);
		// Side effect: every call resets the side bar's letters to those found in this pass.
		sidrbar.setIndexText(indexString);
		return mSortList;
	}

	private View initHeadView() {
		// Inflates a fresh header on each call and overwrites mGvCity, cityName, datas and
		// cityAdapter, so those fields always point at the newest header.
		View headView = getLayoutInflater().inflate(R.layout.headview, null);
		mGvCity = (GridView) headView.findViewById(R.id.gv_hot_city);
		cityName = (Button) headView.findViewById(R.id.btn_city_name);
		datas = getResources().getStringArray(R.array.city);
		ArrayList<String> cityList = new ArrayList<>();
		for (int i = 0; i < datas.length; i++) {
			cityList.add(datas[i]);
		}
		cityAdapter = new CityAdapter(CitySeleActivity.this, R.layout.gridview_item, cityList,sp,cityIDs);
		mGvCity.setAdapter(cityAdapter);
		mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes both datas and cityIDs.
				sp.setCurrentCity(datas[position]);
				sp.setCurrentCityID( cityIDs[position]);
				CitySeleActivity.this.finish();
			}
		});
		cityName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.setCurrentCity(cityName.getText().toString());

				JSONParser4Cityid parser = new JSONParser4Cityid();
				String area_str = FileUtils.readAssets(mContext, "area.json");
				// Looks up the ID by exact name in the asset; gives an empty string when no area
				// has that name.
				String cityID=parser.getJSONParser4Cityid(area_str, cityName.getText().toString());
				sp.setCurrentCityID(cityID);

				CitySeleActivity.this.finish();
			}
		});

		return headView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_city_back:
			finish();
			break;

		default:
			break;
		}
	}

	// 定位监听器
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 设置当前城市
			if (TextUtils.isEmpty(sp.getCurrentCity())) {
				if (!TextUtils.isEmpty(location.getCity())) {
					tvCurrentCity.setText("当前城市-" + location.getCity());
					sp.setCurrentCity(location.getCity());
					sp.setCurrentCityID(new JSONParser4Cityid().getJSONParser4Cityid(FileUtils.readAssets(mContext, "area.json"), location.getCity()));
				}
			} else {
				tvCurrentCity.setText("当前城市-" + sp.getCurrentCity());
			}
			// The header button shows the located city on every callback, even when a city is
			// already stored.
			cityName.setText(location.getCity());
			// 地点和当前显示的城市不一样时，弹出提示框
			if (location.getCity() != null && !location.getCity().equals(sp.getCurrentCity())) {
				switchCityDialog = new SwitchCityDialog(CitySeleActivity.this, R.style.MyDialog, R.layout.dialog_switch_city, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_confirm:
							// Confirming stores the located city and its ID from the asset, then
							// closes both this screen and the dialog.
							sp.setCurrentCity(location.getCity());
							sp.setCurrentCityID(new JSONParser4Cityid().getJSONParser4Cityid(FileUtils.readAssets(mContext, "area.json"), location.getCity()));
							CitySeleActivity.this.finish();
							switchCityDialog.dismiss();
							break;
						case R.id.tv_cancel:
							switchCityDialog.dismiss();
							break;
						default:
							break;
						}
					}
				}, "切换城市", "定位到您的城市是" + location.getCity() + ",是否要切换到" + location.getCity());
				switchCityDialog.show();

			}
		}

		public void onReceivePoi(BDLocation arg0) {

		}

	}

	@Override
	public void onDestroy() {
		// Stops the client started in processLogic so that no further location callbacks reach
		// this activity.
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 设置定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setPriority(2); // 设置定位优先级
		option.setPriority(1); // 设置定位优先级
		option.disableCache(true); // 禁止启用缓存定位

		mLocationClient.setLocOption(option);
	}


    /**
     * Turns the asset's JSON array into Cityinfo items, converting each numeric id to a string.
     */
    public static class JSONParser {

		public List<Cityinfo> getJSONParserResultArray(String JSONString) {
            List<Cityinfo> returnCityList = new ArrayList<Cityinfo>();


			List<CityBeanNew> subEntityList = new Gson().fromJson(JSONString,
					new TypeToken<List<CityBeanNew>>() {
					}.getType());

			for (CityBeanNew subEntity : subEntityList) {

				Cityinfo cityinfo = new Cityinfo();
				cityinfo.setId(""+subEntity.getId());
				cityinfo.setCity_name(subEntity.getArea());
                // 只保留2级城市
                if (subEntity.getGrade() == 2) {
                    returnCityList.add(cityinfo);
                }

            }

			return returnCityList;
		}

	}


	/**
	 * Finds a city's ID by scanning every area for an exact name match; the last match wins, and
	 * an empty string is returned when nothing matches.
	 */
	public static class JSONParser4Cityid {

		public String getJSONParser4Cityid(String JSONString, String cityName) {

			String cityID = "";

			List<CityBeanNew> subEntityList = new Gson().fromJson(JSONString,
					new TypeToken<List<CityBeanNew>>() {
					}.getType());


			for (CityBeanNew subEntity : subEntityList) {

				// String.valueOf turns a null area into the text "null" instead of throwing, so
				// entries without a name are skipped.
				if (String.valueOf(subEntity.getArea()).equals(cityName)) {
					cityID = "" + (subEntity.getId());
				}

			}

			return cityID;
		}

	}

}
