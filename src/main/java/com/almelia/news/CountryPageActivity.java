package com.almelia.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mob.tools.FakeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.smssdk.SMSSDK;

/**
 * 国家和地区区号选择页
 * Lists the countries of the SMS SDK and hands the chosen one to the FakeActivity given to
 * showForResult, as a map with "page" = 1 and "id" = the country id that SMSSDK.getCountry reads.
 * Going back returns nothing.
 */
public class CountryPageActivity extends BaseActivity {
    private static final String EXTRA_COUNTRY_ID = "countryId";

    /**
     * The receiver of the page that is open; a page is started from a plain instance, so the
     * receiver is handed over here.
     */
    private static FakeActivity resultReceiver;

    private String countryId;
    private ListView lvCountry;
    private final List<Map<String, String>> countries = new ArrayList<>();

    /**
     * The country to show first (the current one).
     */
    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Opens the page; intent, when given, carries extra launch flags or extras.
     */
    public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
        CountryPageActivity.resultReceiver = resultReceiver;
        Intent start = intent == null ? new Intent() : intent;
        start.setClass(context, CountryPageActivity.class);
        start.putExtra(EXTRA_COUNTRY_ID, countryId);
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_country_page);
    }

    @Override
    public void getViews() {
        lvCountry = findViewById(R.id.lv_country);
    }

    @Override
    public void bindListener() {
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("page", 1);
                result.put("id", countries.get(position).get("id"));
                FakeActivity receiver = resultReceiver;
                resultReceiver = null;
                finish();
                if (receiver != null) {
                    receiver.onResult(result);
                }
            }
        });
    }

    /**
     * The SDK groups its countries by initial; each entry is {name, id}, and getCountry(id) gives
     * {name, dial code}.
     */
    @Override
    public void getData() {
        String currentId = getIntent().getStringExtra(EXTRA_COUNTRY_ID);
        int currentPosition = 0;
        ArrayList<HashMap<Character, ArrayList<String[]>>> groups = SMSSDK.getGroupedCountryList();
        if (groups != null) {
            for (HashMap<Character, ArrayList<String[]>> group : groups) {
                for (ArrayList<String[]> entries : group.values()) {
                    for (String[] entry : entries) {
                        String[] country = SMSSDK.getCountry(entry[1]);
                        if (country == null) {
                            continue;
                        }
                        if (entry[1].equals(currentId)) {
                            currentPosition = countries.size();
                        }
                        Map<String, String> item = new HashMap<>();
                        item.put("id", entry[1]);
                        item.put("name", country[0]);
                        item.put("code", "+" + country[1]);
                        countries.add(item);
                    }
                }
            }
        }
        lvCountry.setAdapter(new SimpleAdapter(this, countries, android.R.layout.simple_list_item_2,
                new String[]{"name", "code"}, new int[]{android.R.id.text1, android.R.id.text2}));
        lvCountry.setSelection(currentPosition);
    }
}
