/*
 * Shows one page of a generated report as a list, with a horizontal strip of page buttons and a
 * "first - last / total" counter. onCreate draws the list and the page strip from static fields
 * that must already hold the first page's rows, the page beans, the filter JSON, the title and the
 * total count. Tapping a page marks it as the only selected one and posts the stored filter, the
 * page index and a size of 20 to api/v1/report/generate. The counter updates at once.
 * fetchDataCallback later parses the response into rows and replaces the list adapter.
 */
package com.app.iTrackFMS.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.ReporsAdapterNew;
import com.app.iTrackFMS.adapter.RvPagesAdapter;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.ReportFilter;
import com.app.iTrackFMS.model.ReportPageBean;
import com.app.iTrackFMS.model.minhaj.ReportFilteredBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReportFilteredList extends ActivityBaseDrawer {

    /**
     * Page index last tapped, and the zero-based offset of its first row (index times 20); both
     * are static, so every instance of this screen shares them.
     */
    public static int currentPageNo, currentPageStart;



    RecyclerView rvPages;
    TextView tvReportsTittle, tvTotal;
    RvPagesAdapter rvPagesAdapter;
    RelativeLayout rootViewRep;

    /**
     * Static inputs read in onCreate and by each page request: filerJSON is sent unchanged as the
     * request's filter, reportPageBeans fills the page strip, reportFilters holds the rows shown
     * and totalCount drives the counter.
     */
    public static JSONObject filerJSON;
    public static ArrayList<ReportPageBean> reportPageBeans;
    public static ArrayList<ReportFilter> reportFilters;
    public static String reportTittle = "";

    private ListView lvVehicleEventsDetails;

    public static int totalCount;
    public static ArrayList<ReportFilteredBean> reportFilteredBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        getLayoutInflater().inflate(R.layout.activity_report_filtered_list, mainContent);

        lvVehicleEventsDetails = (ListView) findViewById(R.id.lvVehicleEventsDetails);

        rvPages = (RecyclerView) findViewById(R.id.rvPages);
        LinearLayoutManager lmm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPages.setLayoutManager(lmm);

        // Without page beans no adapter is set and setupRvListener never runs, so the strip stays
        // empty and there is nothing to tap.
        if (reportPageBeans != null) {
            rvPagesAdapter = new RvPagesAdapter(activity, reportPageBeans);
            rvPages.setAdapter(rvPagesAdapter);
            setupRvListener();
        }

        rootViewRep = (RelativeLayout) findViewById(R.id.rootViewRep);

        tvReportsTittle = (TextView) findViewById(R.id.tvReportsTittle);
        tvTotal = (TextView) findViewById(R.id.tvTotal);


        tvReportsTittle.setText(getResources().getString(R.string.str121) + ": " + reportTittle);


        // The first page is shown on entry; for example, totalCount 45 gives "1 - 20 / 45", while
        // totalCount 12 caps the end at 12 and hides bottomLay, since a single page holds every
        // row.
        currentPageStart = 0;
        int pageFetch = currentPageStart + 20;
        if (pageFetch > totalCount) {
            pageFetch = totalCount;
            findViewById(R.id.bottomLay).setVisibility(View.GONE);
        }
        tvTotal.setText((currentPageStart + 1) + " - " + pageFetch + " / " + totalCount);


        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));


        // Rows for the first page come from reportFilters as already filled when this screen
        // opens; no request is made here.
        if (reportFilters != null) {
            lvVehicleEventsDetails.setAdapter(new ReporsAdapterNew(activity, reportFilters));
        }


    }

    public void back(View v) {
        onBackPressed();
    }

    void setupRvListener() {
        if (rvPagesAdapter != null)
            rvPagesAdapter.setOnItemClickListener(new RvPagesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Exactly one bean ends up selected, the tapped one, before the strip is
                    // redrawn.
                    for (int i = 0; i < reportPageBeans.size(); i++) {
                        if (i == position) reportPageBeans.get(i).isSelected = true;
                        else reportPageBeans.get(i).isSelected = false;
                    }

                    rvPagesAdapter.notifyDataSetChanged();

                    // The request runs asynchronously, and the counter below changes right away,
                    // before the rows arrive; for example, totalCount 45 and position 2 give start
                    // 40 and an end capped from 60 to 45, shown as "41 - 45 / 45".
                    filterReport(position, 20);
                    currentPageNo = position;
                    currentPageStart = position * 20;


                    int pageFetch = currentPageStart + 20;
                    if (pageFetch > totalCount) {
                        pageFetch = totalCount;
                    }
                    tvTotal.setText((currentPageStart + 1) + " - " + pageFetch + " / " + totalCount);

                }
            });
    }

    private void filterReport(int pageIndex, int pageSize) {
        try {
            // The request body holds pageIndex, pageSize and the stored filter object; a JSON
            // error here is printed and no request is sent.
            JSONObject jo = new JSONObject();
            jo.put("pageIndex", pageIndex);
            jo.put("pageSize", pageSize);
            jo.put("filter", filerJSON);

            new ApiManager("api/v1/report/generate", "post", jo, apiCallBack, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String methodType, String url, String responseData) {
        super.fetchDataCallback(methodType, url, responseData);

        // Only responses to the report request are handled here, after the superclass has seen
        // every response.
        if (url.contains("api/v1/report/generate")) {
            try {
                JSONObject jObject = new JSONObject(responseData);
                JSONObject jResult = jObject.getJSONObject("result");
                JSONArray header = jResult.getJSONArray("header");
                JSONArray records = jResult.getJSONArray("records");
                // An empty records array leaves reportFilters and the shown list as they were and
                // only shows a toast.
                if (records.length() != 0) {
                    reportFilters = new ArrayList<>();

                    ArrayList<String> reportHeaderList = new ArrayList<>();

                    for (int i = 0; i < header.length(); i++) {
                        reportHeaderList.add(header.getString(i));
                    }

                    for (int i = 0; i < records.length(); i++) {
                        ArrayList<String> recordData = new ArrayList<>();
                        JSONObject jRecord = records.getJSONObject(i);
                        JSONArray jData = jRecord.getJSONArray("data");

                        // Each cell is matched to the header at the same index, and the literal
                        // string "null" becomes "-".
                        for (int j = 0; j < jData.length(); j++) {
                            String data = jData.getString(j);
                            if (data.equalsIgnoreCase("null")) data = "-";

                            // A cell goes through the date formatter when its header contains
                            // "time" or "Time" or its value ends in "UTC"; any exception here,
                            // including a missing header at that index, keeps the raw value.
                            try {
                                if (header.getString(j).contains("time") || header.getString(j).contains("Time") || data.endsWith("UTC"))
                                    data = ActivityReportFilter.formateReportDate(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            recordData.add(data);
                        }
                        // Every record of the page shares the one header list.
                        ReportFilter reportFilter = new ReportFilter(reportHeaderList, recordData);
                        reportFilters.add(reportFilter);
                    }

                    lvVehicleEventsDetails.setAdapter(new ReporsAdapterNew(activity, reportFilters));
                } else customSnakeBar.showToast("No Records Found");

            } catch (Exception e) {
                // Any parse error, such as a missing result, header or records key, drops the
                // whole page and keeps the previous rows on screen.
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

}
