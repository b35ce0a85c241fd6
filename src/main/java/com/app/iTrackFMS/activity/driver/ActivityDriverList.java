/*
 * Lists the drivers that ActivityDriverFilter stored in its static driverFilters through a
 * DriversAdapter, and narrows the list as text is typed into etSearch. When the user came from a
 * quick search, the chosen driver's name is put into the search box, which runs the same
 * narrowing.
 */
package com.app.iTrackFMS.activity.driver;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.DriversAdapter;
import com.app.iTrackFMS.model.Driver;

public class ActivityDriverList extends ActivityBaseDrawer {

    DriversAdapter driversAdapter;
    /**
     * Set by ActivityDriverFilter to the driver picked in its quick search, or to null for a
     * filtered load.
     */
    public static Driver driverFromQuickSearch;
    ListView lvVehicals;
    EditText etSearch;
    TextView tvNoDriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_driver_list, mainContent);

        lvVehicals = (ListView) findViewById(R.id.lvVehicals);
        tvNoDriver = (TextView) findViewById(R.id.tvNoDriver);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // The null check covers text changes made before the adapter exists. Any
                    // exception from filtering is printed and otherwise ignored.
                    if (driversAdapter != null)
                        driversAdapter.filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The empty message depends only on the full list, not on what a later search leaves
        // visible.
        if (ActivityDriverFilter.driverFilters.isEmpty()) {
            tvNoDriver.setVisibility(View.VISIBLE);
        } else {
            tvNoDriver.setVisibility(View.GONE);
        }
        driversAdapter = new DriversAdapter(activity, ActivityDriverFilter.driverFilters);
        lvVehicals.setAdapter(driversAdapter);

        // This runs after the adapter is set, so the watcher filters by the name at once. Run
        // earlier, it would find driversAdapter null and nothing would be filtered.
        if (ActivityDriverList.driverFromQuickSearch != null) {
            etSearch.setText(ActivityDriverList.driverFromQuickSearch.name);
        }

        findViewById(R.id.ivBackGMgm).setOnClickListener(v->onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v->drawerLayout.openDrawer(leftDrawer));
    }
}
