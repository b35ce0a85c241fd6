/*
 * Shows one waybill as a fixed table of thirteen labeled rows (id, status, vehicle, driver,
 * customer, three stops, a return row and four delay or total rows) filled from the static
 * waybillFilter. onCreate inflates the layout into the drawer's content area, looks up each row
 * and its four text cells, fills them only when waybillFilter is set, and then calls
 * rotateViewRTL. The departure, loading and offloading rows carry a map pin that opens the shared
 * MapDialog at that stop's coordinates. The delay and total rows are computed from second-based
 * timestamps and formatted by DATA helpers.
 */
package com.app.iTrackFMS.activity.waybill;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.model.minhaj.WaybillFilter;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.MapDialog;

/**
 * activity to show the waybill report
 */
public class ActivityWayBillReport extends ActivityBaseDrawer implements View.OnClickListener{

    /**
     * Containers and header rotated by rotateViewRTL for Arabic; the thirteen row views below each
     * hold the same four-cell layout, looked up once in onCreate.
     */
    LinearLayout listHeader,ll_center;
    TextView tvDescHeader;
    private View wayBill_view_row1, status_view_row2, vehicle_view_row3, driver_view_row4, customer_view_row5,
           depart_view_row6, loading_view_row7, offLoading_view_row8, back_view_row9, depart_delay_view_row10,
           loading_delay_view_row11, offLoading_delay_view_row12, wayBill_view_row13;
    /**
     * Back button; its clicks reach this activity's onClick, which calls onBackPressed.
     */
    private Button btnBackTo;
    TextView tv_desc, tv_value, tv_time, tv_date;
    TextView tv_descstatus_view_row2, tv_valuestatus_view_row2, tv_timestatus_view_row2, tv_datestatus_view_row2;
    TextView tv_descvehicle_view_row3, tv_valuevehicle_view_row3, tv_timevehicle_view_row3, tv_datevehicle_view_row3;
    TextView tv_descdriver_view_row4, tv_valuedriver_view_row4, tv_timedriver_view_row4, tv_datedriver_view_row4;
    TextView tv_desccustomer_view_row5, tv_valuecustomer_view_row5, tv_timecustomer_view_row5, tv_datecustomer_view_row5;
    TextView tv_descdepart_view_row6, tv_valuedepart_view_row6, tv_timedepart_view_row6, tv_datedepart_view_row6;
    TextView tv_descloading_view_row7, tv_valueloading_view_row7, tv_timeloading_view_row7, tv_dateloading_view_row7;
    TextView tv_descoffLoading_view_row8, tv_valueoffLoading_view_row8, tv_timeoffLoading_view_row8, tv_dateoffLoading_view_row8;
    TextView tv_descback_view_row9, tv_valueback_view_row9, tv_timeback_view_row9, tv_dateback_view_row9;
    TextView tv_descdepart_delay_view_row10, tv_valuedepart_delay_view_row10, tv_timedepart_delay_view_row10, tv_datedepart_delay_view_row10;
    TextView tv_descloading_delay_view_row11, tv_valueloading_delay_view_row11, tv_timeloading_delay_view_row11, tv_dateloading_delay_view_row11;
    TextView tv_descoffLoading_delay_view_row12, tv_valueoffLoading_delay_view_row12, tv_timeoffLoading_delay_view_row12, tv_dateoffLoading_delay_view_row12;
    TextView tv_descwayBill_view_row13, tv_valuewayBill_view_row13, tv_timewayBill_view_row13, tv_datewayBill_view_row13;

    /**
     * Created once in onCreate and reused by the three stop rows' pin click listeners, so every
     * pin opens the same dialog instance.
     */
    private MapDialog mapDialog;

    /**
     * Static, so the caller must assign it before starting this activity; it persists across
     * instances and is read both in onCreate and later inside the pin click listeners. When null,
     * no row is filled and the layout's default texts stay.
     */
    public static WaybillFilter waybillFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the drawer base has created mainContent before anything
        // is inflated into it.
        super.onCreate(savedInstanceState);
        // The report layout is attached under the inherited mainContent container; every
        // findViewById below depends on this having happened.
        getLayoutInflater().inflate(R.layout.activity_way_bill_report,mainContent);

        mapDialog = new MapDialog((ActivityWayBillReport.this));

        listHeader = (LinearLayout) findViewById(R.id.listHeader);
        ll_center = (LinearLayout) findViewById(R.id.ll_center);

        tvDescHeader = (TextView) findViewById(R.id.tvDescHeader);
        // Row ids row1 to row13 map in order onto the report's rows; row13 is the total row even
        // though its field name repeats the waybill prefix.
        wayBill_view_row1 = findViewById(R.id.row1);
        status_view_row2 = findViewById(R.id.row2);
        vehicle_view_row3 = findViewById(R.id.row3);
        driver_view_row4 = findViewById(R.id.row4);
        customer_view_row5 = findViewById(R.id.row5);
        depart_view_row6 = findViewById(R.id.row6);
        loading_view_row7 =  findViewById(R.id.row7);
        offLoading_view_row8 =  findViewById(R.id.row8);
        back_view_row9 = findViewById(R.id.row9);
        depart_delay_view_row10 = findViewById(R.id.row10);
        loading_delay_view_row11 = findViewById(R.id.row11);
        offLoading_delay_view_row12 = findViewById(R.id.row12);
        wayBill_view_row13 = findViewById(R.id.row13);
        btnBackTo = (Button) findViewById(R.id.btnBackTo);
        btnBackTo.setOnClickListener(this);

        // All rows reuse the same child ids, so each lookup is scoped to its row view; a lookup on
        // the activity would return only the first row's copy.
        tv_desc = (TextView) wayBill_view_row1.findViewById(R.id.tv_desc);
        tv_value = (TextView) wayBill_view_row1.findViewById(R.id.tv_value);
        tv_time = (TextView) wayBill_view_row1.findViewById(R.id.tv_time);
        tv_date = (TextView) wayBill_view_row1.findViewById(R.id.tv_date);

        tv_descstatus_view_row2 = (TextView) status_view_row2.findViewById(R.id.tv_desc);
        tv_valuestatus_view_row2 = (TextView) status_view_row2.findViewById(R.id.tv_value);
        tv_timestatus_view_row2 = (TextView) status_view_row2.findViewById(R.id.tv_time);
        tv_datestatus_view_row2 = (TextView) status_view_row2.findViewById(R.id.tv_date);

        tv_descvehicle_view_row3 = (TextView) vehicle_view_row3.findViewById(R.id.tv_desc);
        tv_valuevehicle_view_row3 = (TextView) vehicle_view_row3.findViewById(R.id.tv_value);
        tv_timevehicle_view_row3 = (TextView) vehicle_view_row3.findViewById(R.id.tv_time);
        tv_datevehicle_view_row3 = (TextView) vehicle_view_row3.findViewById(R.id.tv_date);

        tv_descdriver_view_row4 = (TextView) driver_view_row4.findViewById(R.id.tv_desc);
        tv_valuedriver_view_row4 = (TextView) driver_view_row4.findViewById(R.id.tv_value);
        tv_timedriver_view_row4 = (TextView) driver_view_row4.findViewById(R.id.tv_time);
        tv_datedriver_view_row4 = (TextView) driver_view_row4.findViewById(R.id.tv_date);

        tv_desccustomer_view_row5 = (TextView) customer_view_row5.findViewById(R.id.tv_desc);
        tv_valuecustomer_view_row5 = (TextView) customer_view_row5.findViewById(R.id.tv_value);
        tv_timecustomer_view_row5 = (TextView) customer_view_row5.findViewById(R.id.tv_time);
        tv_datecustomer_view_row5 = (TextView) customer_view_row5.findViewById(R.id.tv_date);

        // For rows 6 to 9 the lookups are crossed: the field named value holds the layout's
        // tv_date view, which later gets the map pin, and the field named date holds tv_value,
        // which shows the arrival date and time.
        tv_descdepart_view_row6 = (TextView) depart_view_row6.findViewById(R.id.tv_desc);
        tv_valuedepart_view_row6 = (TextView) depart_view_row6.findViewById(R.id.tv_date);
        tv_timedepart_view_row6 = (TextView) depart_view_row6.findViewById(R.id.tv_time);
        tv_datedepart_view_row6 = (TextView) depart_view_row6.findViewById(R.id.tv_value);

        tv_descloading_view_row7 = (TextView) loading_view_row7.findViewById(R.id.tv_desc);
        tv_valueloading_view_row7 = (TextView) loading_view_row7.findViewById(R.id.tv_date);
        tv_timeloading_view_row7 = (TextView) loading_view_row7.findViewById(R.id.tv_time);
        tv_dateloading_view_row7 = (TextView) loading_view_row7.findViewById(R.id.tv_value);

        tv_descoffLoading_view_row8 = (TextView) offLoading_view_row8.findViewById(R.id.tv_desc);
        tv_valueoffLoading_view_row8 = (TextView) offLoading_view_row8.findViewById(R.id.tv_date);
        tv_timeoffLoading_view_row8 = (TextView) offLoading_view_row8.findViewById(R.id.tv_time);
        tv_dateoffLoading_view_row8 = (TextView) offLoading_view_row8.findViewById(R.id.tv_value);

        tv_descback_view_row9 = (TextView) back_view_row9.findViewById(R.id.tv_desc);
        tv_valueback_view_row9 = (TextView) back_view_row9.findViewById(R.id.tv_date);
        tv_timeback_view_row9 = (TextView) back_view_row9.findViewById(R.id.tv_time);
        tv_dateback_view_row9 = (TextView) back_view_row9.findViewById(R.id.tv_value);

        tv_descdepart_delay_view_row10 = (TextView) depart_delay_view_row10.findViewById(R.id.tv_desc);
        tv_valuedepart_delay_view_row10 = (TextView) depart_delay_view_row10.findViewById(R.id.tv_value);
        tv_timedepart_delay_view_row10 = (TextView) depart_delay_view_row10.findViewById(R.id.tv_time);
        tv_datedepart_delay_view_row10= (TextView) depart_delay_view_row10.findViewById(R.id.tv_date);

        tv_descloading_delay_view_row11 = (TextView) loading_delay_view_row11.findViewById(R.id.tv_desc);
        tv_valueloading_delay_view_row11 = (TextView) loading_delay_view_row11.findViewById(R.id.tv_value);
        tv_timeloading_delay_view_row11= (TextView) loading_delay_view_row11.findViewById(R.id.tv_time);
        tv_dateloading_delay_view_row11 = (TextView) loading_delay_view_row11.findViewById(R.id.tv_date);

        tv_descoffLoading_delay_view_row12 = (TextView) offLoading_delay_view_row12.findViewById(R.id.tv_desc);
        tv_valueoffLoading_delay_view_row12 = (TextView) offLoading_delay_view_row12.findViewById(R.id.tv_value);
        tv_timeoffLoading_delay_view_row12= (TextView) offLoading_delay_view_row12.findViewById(R.id.tv_time);
        tv_dateoffLoading_delay_view_row12 = (TextView) offLoading_delay_view_row12.findViewById(R.id.tv_date);

        tv_descwayBill_view_row13 = (TextView) wayBill_view_row13.findViewById(R.id.tv_desc);
        tv_valuewayBill_view_row13 = (TextView) wayBill_view_row13.findViewById(R.id.tv_value);
        tv_timewayBill_view_row13= (TextView) wayBill_view_row13.findViewById(R.id.tv_time);
        tv_datewayBill_view_row13 = (TextView) wayBill_view_row13.findViewById(R.id.tv_date);

        // Everything that fills rows is inside this check; rotateViewRTL still runs afterwards
        // whether or not a filter was set.
        if(waybillFilter!=null){
            // Writes the filter's toString to standard output, which Android routes to logcat.
            System.out.println("--this is waybill report "+waybillFilter);

            tv_desc.setText(getResources().getString(R.string.str124));
            // String concatenation turns the id into text whatever its type; time and date cells
            // are cleared because this row has no timestamp.
            tv_value.setText(""+waybillFilter.id);
            tv_time.setText("");
            tv_date.setText("");

            tv_descstatus_view_row2.setText(getResources().getString(R.string.str125));
            tv_valuestatus_view_row2.setText(""+waybillFilter.status);
            // The status time is in seconds and is split across two cells, one for clock time and
            // one for date, by the DATA helpers.
            tv_timestatus_view_row2.setText(""+ DATA.convertSecondsIntoTime(waybillFilter.time));
            tv_datestatus_view_row2.setText(""+DATA.convertSecondsIntoDate(waybillFilter.time));

            tv_descvehicle_view_row3.setText(getResources().getString(R.string.str126));
            tv_valuevehicle_view_row3.setText(""+waybillFilter.vehicle_name);
            tv_timevehicle_view_row3.setText("");
            tv_datevehicle_view_row3.setText("");

            tv_descdriver_view_row4.setText(getResources().getString(R.string.str127));
            tv_valuedriver_view_row4.setText(""+waybillFilter.driver_name);
            tv_timedriver_view_row4.setText("");
            tv_datedriver_view_row4.setText("");

            tv_desccustomer_view_row5.setText(getResources().getString(R.string.str128));
            tv_valuecustomer_view_row5.setText(""+waybillFilter.customer);
            tv_timecustomer_view_row5.setText("");
            tv_datecustomer_view_row5.setText("");

            tv_descdepart_view_row6.setText(getResources().getString(R.string.str129));
            // The pin is drawn at the right end of the cell; the text of this cell is left as the
            // layout sets it.
            tv_valuedepart_view_row6.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.map_pin),null);
            // Stay time is passed to the formatter as a string of seconds, with the activity as
            // context for the formatter.
            tv_timedepart_view_row6.setText(""+ DATA.getFormatedTimeFromSeconds(activity,""+waybillFilter.departure_stayTime));
            // Arrival date and time share one cell, joined by a single space.
            tv_datedepart_view_row6.setText(DATA.convertSecondsIntoDate(waybillFilter.departure_arrivalTime) + " " +DATA.convertSecondsIntoTime(waybillFilter.departure_arrivalTime));

            tv_valuedepart_view_row6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates and stop name are read from the static filter at click time, not
                    // when the listener is created; the last argument is passed as an empty
                    // string.
                    mapDialog.showMapDialog(waybillFilter.departure_location_lat,waybillFilter.departure_location_lon, waybillFilter.departure_name,"");
                }
            });

            tv_descloading_view_row7.setText(getResources().getString(R.string.str130));
            tv_valueloading_view_row7.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.map_pin),null);
            // Same pattern as the departure row: formatted stay time, combined arrival date and
            // time, and a pin that opens the map for the loading stop.
            tv_timeloading_view_row7.setText(DATA.getFormatedTimeFromSeconds(activity,""+waybillFilter.loading_stayTime));
            tv_dateloading_view_row7.setText(DATA.convertSecondsIntoDate(waybillFilter.loading_arrivalTime) + " " +DATA.convertSecondsIntoTime(waybillFilter.loading_arrivalTime));

            tv_valueloading_view_row7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapDialog.showMapDialog(waybillFilter.loading_location_lat,waybillFilter.loading_location_lon,waybillFilter.loading_name,"");
                }
            });

            tv_descoffLoading_view_row8.setText(getResources().getString(R.string.str131));
            tv_valueoffLoading_view_row8.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.map_pin),null);
            // Same pattern for the offloading stop, using its stay time, arrival time and
            // location.
            tv_timeoffLoading_view_row8.setText(DATA.getFormatedTimeFromSeconds(activity,""+waybillFilter.offloading_stayTime));
            tv_dateoffLoading_view_row8.setText(DATA.convertSecondsIntoDate(waybillFilter.offloading_arrivalTime) + " " +DATA.convertSecondsIntoTime(waybillFilter.offloading_arrivalTime));

            tv_valueoffLoading_view_row8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapDialog.showMapDialog(waybillFilter.offloading_location_lat,waybillFilter.offloading_location_lon,waybillFilter.offloading_name,"");
                }
            });

            // The return row is hidden with GONE, so it takes no space, yet its cells are still
            // set below and it is still mirrored in rotateViewRTL.
            back_view_row9.setVisibility(View.GONE);
            tv_descback_view_row9.setText(getResources().getString(R.string.str132));
            tv_valueback_view_row9.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.map_pin),null);
            tv_timeback_view_row9.setText("");
            tv_dateback_view_row9.setText("");

            tv_valueback_view_row9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Delay rows show their result in the value cell and blank the time and date cells.
            tv_descdepart_delay_view_row10.setText(getResources().getString(R.string.str133));
            tv_timedepart_delay_view_row10.setText("");
            // Departure delay is departure time minus expected arrival minus stay. For example,
            // expected 1000, departure 4000 and stay 2000 give 1000 seconds of delay; leaving
            // early gives a negative number that is still passed to the formatter.
            tv_valuedepart_delay_view_row10.setText(DATA.getFormatedTimeFromSeconds(activity,""+( waybillFilter.departure_departureTime -  waybillFilter.departure_expectedArrivalTime -  waybillFilter.departure_stayTime)));
            tv_datedepart_delay_view_row10.setText("");

            tv_descloading_delay_view_row11.setText(getResources().getString(R.string.str134));
            tv_timeloading_delay_view_row11.setText("");
            // Loading delay uses the same formula with the loading stop's times: expected 3000,
            // departure 7500 and stay 4000 give 500 seconds.
            tv_valueloading_delay_view_row11.setText(DATA.getFormatedTimeFromSeconds(activity,""+(waybillFilter.loading_departureTime - waybillFilter.loading_expectedArrivalTime - waybillFilter.loading_stayTime)));
            tv_dateloading_delay_view_row11.setText("");

            tv_descoffLoading_delay_view_row12.setText(getResources().getString(R.string.str135));
            tv_timeoffLoading_delay_view_row12.setText("");
            // Offloading delay, same formula with the offloading stop's times.
            tv_valueoffLoading_delay_view_row12.setText(DATA.getFormatedTimeFromSeconds(activity,""+(waybillFilter.offloading_departureTime-waybillFilter.offloading_expectedArrivalTime-waybillFilter.offloading_stayTime)));
            tv_dateoffLoading_delay_view_row12.setText("");

            // Wait is the gap from arrival to departure at the departure stop, less the stay. For
            // example, arrival 5000, departure 8000 and stay 2000 give 1000.
            long waitTime = (waybillFilter.departure_departureTime - waybillFilter.departure_arrivalTime) -  waybillFilter.departure_stayTime;
            // Arrival delay is how far the actual arrival ran past the expected one; an early
            // arrival makes it negative and reduces the total below.
            long arrivalDelay = waybillFilter.arrival_arrivalTime - waybillFilter.arrival_expectedArrivalTime;

            tv_descwayBill_view_row13.setText(getResources().getString(R.string.str136));
            // The total row's value cell shows the confirmation field.
            tv_valuewayBill_view_row13.setText(""+ waybillFilter.confirmation);
            // Total is wait plus arrival delay in seconds. For example, wait 1000 and arrival
            // delay 600 give 1600 seconds to format; a negative arrival delay of -1200 would make
            // it -200.
            tv_timewayBill_view_row13.setText(DATA.getFormatedTimeFromSeconds(activity,""+(waitTime+arrivalDelay)));
            tv_datewayBill_view_row13.setText("");

        }

        // Runs after the cells are filled, so the RTL check sees every text view already looked
        // up; it needs those fields to be non-null, which the lookups above ensure.
        rotateViewRTL();
    }

    @Override
    public void onClick(View view) {
        // Only btnBackTo registers this activity as its listener, so no view check is needed here.
        onBackPressed();
    }

    // this function is used to mirror views and their content horizontally for RTL language i.e Arabic
    public void rotateViewRTL(){
        // The language comes from the inherited prefs helper under lang_key, with en when nothing
        // is stored; only ar, in any letter case, triggers mirroring.
        String lang = sharedPrefsHelper.get("lang_key", "en");
        if ((lang).equalsIgnoreCase("ar")) {

            // A 180 degree turn about the Y axis mirrors a view and reverses where its children
            // appear from left to right.
            listHeader.setRotationY(180);
            ll_center.setRotationY(180);
            tvDescHeader.setRotationY(180);

            // Each text cell is turned as well; for a cell inside a turned container, the two
            // turns cancel, so its text reads normally while its position stays mirrored. Cells of
            // the hidden return row are turned too, with no visible effect while it stays GONE.
            tv_desc.setRotationY(180);
            tv_value.setRotationY(180);
            tv_time.setRotationY(180);
            tv_date.setRotationY(180);

            tv_descstatus_view_row2.setRotationY(180);
            tv_valuestatus_view_row2.setRotationY(180);
            tv_timestatus_view_row2.setRotationY(180);
            tv_datestatus_view_row2.setRotationY(180);

            tv_descvehicle_view_row3.setRotationY(180);
            tv_valuevehicle_view_row3.setRotationY(180);
            tv_timevehicle_view_row3.setRotationY(180);
            tv_datevehicle_view_row3.setRotationY(180);

            tv_descdriver_view_row4.setRotationY(180);
            tv_valuedriver_view_row4.setRotationY(180);
            tv_timedriver_view_row4.setRotationY(180);
            tv_datedriver_view_row4.setRotationY(180);

            tv_desccustomer_view_row5.setRotationY(180);
            tv_valuecustomer_view_row5.setRotationY(180);
            tv_timecustomer_view_row5.setRotationY(180);
            tv_datecustomer_view_row5.setRotationY(180);

            tv_descdepart_view_row6.setRotationY(180);
            tv_valuedepart_view_row6.setRotationY(180);
            tv_timedepart_view_row6.setRotationY(180);
            tv_datedepart_view_row6.setRotationY(180);

            tv_descloading_view_row7.setRotationY(180);
            tv_valueloading_view_row7.setRotationY(180);
            tv_timeloading_view_row7.setRotationY(180);
            tv_dateloading_view_row7.setRotationY(180);

            tv_descoffLoading_view_row8.setRotationY(180);
            tv_valueoffLoading_view_row8.setRotationY(180);
            tv_timeoffLoading_view_row8.setRotationY(180);
            tv_dateoffLoading_view_row8.setRotationY(180);

            tv_descback_view_row9.setRotationY(180);
            tv_valueback_view_row9.setRotationY(180);
            tv_timeback_view_row9.setRotationY(180);
            tv_dateback_view_row9.setRotationY(180);

            tv_descdepart_delay_view_row10.setRotationY(180);
            tv_valuedepart_delay_view_row10.setRotationY(180);
            tv_timedepart_delay_view_row10.setRotationY(180);
            tv_datedepart_delay_view_row10.setRotationY(180);

            tv_descloading_delay_view_row11.setRotationY(180);
            tv_valueloading_delay_view_row11.setRotationY(180);
            tv_timeloading_delay_view_row11.setRotationY(180);
            tv_dateloading_delay_view_row11.setRotationY(180);

            tv_descoffLoading_delay_view_row12.setRotationY(180);
            tv_valueoffLoading_delay_view_row12.setRotationY(180);
            tv_timeoffLoading_delay_view_row12.setRotationY(180);
            tv_dateoffLoading_delay_view_row12.setRotationY(180);

            tv_descwayBill_view_row13.setRotationY(180);
            tv_valuewayBill_view_row13.setRotationY(180);
            tv_timewayBill_view_row13.setRotationY(180);
            tv_datewayBill_view_row13.setRotationY(180);

            // These cells are turned about their own Y axis, so RIGHT gravity places their text on
            // the visual left; only the value cells of the delay and total rows get this
            // alignment.
            tv_valuedepart_delay_view_row10.setGravity(Gravity.RIGHT);
            tv_valueloading_delay_view_row11.setGravity(Gravity.RIGHT);
            tv_valueoffLoading_delay_view_row12.setGravity(Gravity.RIGHT);
            tv_valuewayBill_view_row13.setGravity(Gravity.RIGHT);

        }
    }
}
