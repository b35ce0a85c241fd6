/*
 * Shows a searchable list of waybills, inflating its layout into the drawer screen's main content
 * area. The rows come from the static waybillFilters field of ActivityWaybillFilter, and each
 * change to the search text is passed whole to the adapter's filter.
 */
package com.app.iTrackFMS.activity.waybill;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.minhaj.WayBillAdapter;

public class ActivityWayBillList extends ActivityBaseDrawer {

    ListView lvWayBills;
    EditText etSearch;
    WayBillAdapter wayBillAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_way_bill_list, mainContent);

        lvWayBills = findViewById(R.id.lvWayBills);
        etSearch = findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The watcher is attached before the adapter is created below, so any text
                    // change arriving earlier is ignored.
                    if(wayBillAdapter != null)
                        wayBillAdapter.filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter is built once, from the list as it stands when this screen is created.
        wayBillAdapter = new WayBillAdapter(activity, ActivityWaybillFilter.waybillFilters);
        lvWayBills.setAdapter(wayBillAdapter);

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> {
            onBackPressed();
        });

        findViewById(R.id.ivSideMenu).setOnClickListener(v -> {
            // Opens the left drawer provided by the base drawer activity.
            drawerLayout.openDrawer(leftDrawer);
        });

    }
}
