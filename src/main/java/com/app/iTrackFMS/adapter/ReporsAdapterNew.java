/*
 * Renders report rows in which each ReportFilter supplies up to eight header/value pairs, laid out
 * as eight fixed label/value lines inside one row view. getView first inflates the row or recovers
 * its ViewHolder, then mirrors the row when the stored language is Arabic. It then shows as many
 * lines as there are headers and fills them in index order. The first value also fills the vehicle
 * number view. A header with no matching value shows "-", and headers are capitalised word by
 * word.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.ReportFilter;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Row count and content come from the held reportFilters list, not from the ArrayAdapter's own
 * storage, which the constructor leaves empty.
 */
public class ReporsAdapterNew extends ArrayAdapter<ReportFilter> {
    Activity activity;
    ArrayList<ReportFilter> reportFilters;
    /**
     * Preferences singleton, fetched once in the constructor and read again on every bind for the
     * "lang_key" language setting.
     */
    SharedPrefsHelper sharedPrefsHelper;

    public ReporsAdapterNew(Activity activity, ArrayList<ReportFilter> reportFilters) {
        super(activity, R.layout.report_row);
        this.activity = activity;
        this.reportFilters = reportFilters;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    @Override
    public int getCount() {
        return reportFilters.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the twenty-six lookups happen only when no recycled row is offered. Each
        // id must exist in report_row, or a later setter is called on a null view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.report_row, null);
            viewHolder.tvVehicleNo = convertView
                    .findViewById(R.id.tvVehicleNo);
            viewHolder.tvHeading1 = convertView
                    .findViewById(R.id.tvHeading1);
            viewHolder.tvHeading2 = convertView
                    .findViewById(R.id.tvHeading2);
            viewHolder.tvHeading3 = convertView
                    .findViewById(R.id.tvHeading3);
            viewHolder.tvHeading4 = convertView
                    .findViewById(R.id.tvHeading4);
            viewHolder.tvHeading5 = convertView
                    .findViewById(R.id.tvHeading5);
            viewHolder.tvHeading6 = convertView
                    .findViewById(R.id.tvHeading6);
            viewHolder.tvHeading7 = convertView
                    .findViewById(R.id.tvHeading7);
            viewHolder.tvHeading8 = convertView
                    .findViewById(R.id.tvHeading8);

            viewHolder.tvValue1 = convertView
                    .findViewById(R.id.tvValue1);
            viewHolder.tvValue2 = convertView
                    .findViewById(R.id.tvValue2);
            viewHolder.tvValue3 = convertView
                    .findViewById(R.id.tvValue3);
            viewHolder.tvValue4 = convertView
                    .findViewById(R.id.tvValue4);
            viewHolder.tvValue5 = convertView
                    .findViewById(R.id.tvValue5);
            viewHolder.tvValue6 = convertView
                    .findViewById(R.id.tvValue6);
            viewHolder.tvValue7 = convertView
                    .findViewById(R.id.tvValue7);
            viewHolder.tvValue8 = convertView
                    .findViewById(R.id.tvValue8);

            viewHolder.layRow1 = convertView
                    .findViewById(R.id.layRow1);
            viewHolder.layRow2 = convertView
                    .findViewById(R.id.layRow2);
            viewHolder.layRow3 = convertView
                    .findViewById(R.id.layRow3);
            viewHolder.layRow4 = convertView
                    .findViewById(R.id.layRow4);
            viewHolder.layRow5 = convertView
                    .findViewById(R.id.layRow5);
            viewHolder.layRow6 = convertView
                    .findViewById(R.id.layRow6);
            viewHolder.layRow7 = convertView
                    .findViewById(R.id.layRow7);
            viewHolder.layRow8 = convertView
                    .findViewById(R.id.layRow8);

            viewHolder.layIndoCont = convertView
                    .findViewById(R.id.layIndoCont);

            // Only the untagged slot is read back below; the keyed tags repeat each child view
            // under its own id.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.tvVehicleNo, viewHolder.tvVehicleNo);

            convertView.setTag(R.id.tvHeading1, viewHolder.tvHeading1);
            convertView.setTag(R.id.tvHeading2, viewHolder.tvHeading2);
            convertView.setTag(R.id.tvHeading3, viewHolder.tvHeading3);
            convertView.setTag(R.id.tvHeading4, viewHolder.tvHeading4);
            convertView.setTag(R.id.tvHeading5, viewHolder.tvHeading5);
            convertView.setTag(R.id.tvHeading6, viewHolder.tvHeading6);
            convertView.setTag(R.id.tvHeading7, viewHolder.tvHeading7);
            convertView.setTag(R.id.tvHeading8, viewHolder.tvHeading8);

            convertView.setTag(R.id.tvValue1, viewHolder.tvValue1);
            convertView.setTag(R.id.tvValue2, viewHolder.tvValue2);
            convertView.setTag(R.id.tvValue3, viewHolder.tvValue3);
            convertView.setTag(R.id.tvValue4, viewHolder.tvValue4);
            convertView.setTag(R.id.tvValue5, viewHolder.tvValue5);
            convertView.setTag(R.id.tvValue6, viewHolder.tvValue6);
            convertView.setTag(R.id.tvValue7, viewHolder.tvValue7);
            convertView.setTag(R.id.tvValue8, viewHolder.tvValue8);

            convertView.setTag(R.id.layRow1, viewHolder.layRow1);
            convertView.setTag(R.id.layRow2, viewHolder.layRow2);
            convertView.setTag(R.id.layRow3, viewHolder.layRow3);
            convertView.setTag(R.id.layRow4, viewHolder.layRow4);
            convertView.setTag(R.id.layRow5, viewHolder.layRow5);
            convertView.setTag(R.id.layRow6, viewHolder.layRow6);
            convertView.setTag(R.id.layRow7, viewHolder.layRow7);
            convertView.setTag(R.id.layRow8, viewHolder.layRow8);

            convertView.setTag(R.id.layIndoCont, viewHolder.layIndoCont);


        } else {
            // A recycled row keeps its holder, so the same child views are reused and filled again
            // for the new position.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Mirror the row for right-to-left Arabic display
        String language = sharedPrefsHelper.get("lang_key", "en");
        // The language comes from the "lang_key" preference, with "en" as the default. The
        // comparison ignores case, so "AR" also mirrors the row.
        if (language.equalsIgnoreCase("ar")) {
            // Flipping the container around the Y axis reverses its left-to-right order. Each
            // heading and value below is flipped back, so its own text still reads normally while
            // its place in the row is mirrored.
            viewHolder.layIndoCont.setRotationY(180);

            viewHolder.tvHeading1.setRotationY(180);
            viewHolder.tvHeading2.setRotationY(180);
            viewHolder.tvHeading3.setRotationY(180);
            viewHolder.tvHeading4.setRotationY(180);
            viewHolder.tvHeading5.setRotationY(180);
            viewHolder.tvHeading6.setRotationY(180);
            viewHolder.tvHeading7.setRotationY(180);
            viewHolder.tvHeading8.setRotationY(180);

            // Values get the same counter-rotation as headings, so a label and its value stay
            // readable side by side in the mirrored order.
            viewHolder.tvValue1.setRotationY(180);
            viewHolder.tvValue2.setRotationY(180);
            viewHolder.tvValue3.setRotationY(180);
            viewHolder.tvValue4.setRotationY(180);
            viewHolder.tvValue5.setRotationY(180);
            viewHolder.tvValue6.setRotationY(180);
            viewHolder.tvValue7.setRotationY(180);
            viewHolder.tvValue8.setRotationY(180);
        }

        // One ReportFilter per row: its headers list decides how many lines show, and its data
        // list supplies the values at the same index.
        ReportFilter reportFilter = reportFilters.get(position);

        // Shows exactly the first n lines for n headers between 1 and 8 and hides the rest. For
        // example, 3 headers leave layRow1 to layRow3 visible and layRow4 to layRow8 gone. Each
        // case sets all eight lines because a recycled row may still show more or fewer lines from
        // an earlier position. A size of 0 or above 8 matches no case and leaves visibility as it
        // was.
        switch (reportFilter.headers.size()) {
            // With one header only the first line shows, and the vehicle number still comes from
            // the first value.
            case 1: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.GONE);
                viewHolder.layRow3.setVisibility(View.GONE);
                viewHolder.layRow4.setVisibility(View.GONE);
                viewHolder.layRow5.setVisibility(View.GONE);
                viewHolder.layRow6.setVisibility(View.GONE);
                viewHolder.layRow7.setVisibility(View.GONE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            case 2: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.GONE);
                viewHolder.layRow4.setVisibility(View.GONE);
                viewHolder.layRow5.setVisibility(View.GONE);
                viewHolder.layRow6.setVisibility(View.GONE);
                viewHolder.layRow7.setVisibility(View.GONE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            case 3: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.VISIBLE);
                viewHolder.layRow4.setVisibility(View.GONE);
                viewHolder.layRow5.setVisibility(View.GONE);
                viewHolder.layRow6.setVisibility(View.GONE);
                viewHolder.layRow7.setVisibility(View.GONE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            case 4: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.VISIBLE);
                viewHolder.layRow4.setVisibility(View.VISIBLE);
                viewHolder.layRow5.setVisibility(View.GONE);
                viewHolder.layRow6.setVisibility(View.GONE);
                viewHolder.layRow7.setVisibility(View.GONE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            case 5: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.VISIBLE);
                viewHolder.layRow4.setVisibility(View.VISIBLE);
                viewHolder.layRow5.setVisibility(View.VISIBLE);
                viewHolder.layRow6.setVisibility(View.GONE);
                viewHolder.layRow7.setVisibility(View.GONE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            case 6: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.VISIBLE);
                viewHolder.layRow4.setVisibility(View.VISIBLE);
                viewHolder.layRow5.setVisibility(View.VISIBLE);
                viewHolder.layRow6.setVisibility(View.VISIBLE);
                viewHolder.layRow7.setVisibility(View.GONE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            case 7: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.VISIBLE);
                viewHolder.layRow4.setVisibility(View.VISIBLE);
                viewHolder.layRow5.setVisibility(View.VISIBLE);
                viewHolder.layRow6.setVisibility(View.VISIBLE);
                viewHolder.layRow7.setVisibility(View.VISIBLE);
                viewHolder.layRow8.setVisibility(View.GONE);
            }
            break;
            // Eight is the most lines the layout holds; every line is visible here.
            case 8: {
                viewHolder.layRow1.setVisibility(View.VISIBLE);
                viewHolder.layRow2.setVisibility(View.VISIBLE);
                viewHolder.layRow3.setVisibility(View.VISIBLE);
                viewHolder.layRow4.setVisibility(View.VISIBLE);
                viewHolder.layRow5.setVisibility(View.VISIBLE);
                viewHolder.layRow6.setVisibility(View.VISIBLE);
                viewHolder.layRow7.setVisibility(View.VISIBLE);
                viewHolder.layRow8.setVisibility(View.VISIBLE);
            }
            break;
        }

        // Walks the headers by index and fills the matching line. Indices 8 and up match no case,
        // so headers past the eighth are not shown, and data entries beyond the header count are
        // never read. Example: headers [speed, max speed, idle time] with data [A1, 80] give
        // "Speed"/"A1", "Max Speed"/"80" and "Idle Time"/"-".
        for (int i = 0; i < reportFilter.headers.size(); i++) {
            switch (i) {
                case 0:
                    // WordUtils.capitalize upper-cases the first letter of each space-separated
                    // word and leaves the other letters as they are, so "avg SPEED" becomes "Avg
                    // SPEED".
                    viewHolder.tvHeading1.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    // The first value doubles as the row's vehicle number; with an empty data list
                    // both views show "-".
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue1.setText(reportFilter.data.get(i));
                        viewHolder.tvVehicleNo.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue1.setText("-");
                        viewHolder.tvVehicleNo.setText("-");
                    }
                    break;
                case 1:
                    viewHolder.tvHeading2.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    // Every index checks the data size first, because data may be shorter than
                    // headers; a shortfall shows "-" instead of throwing an index error.
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue2.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue2.setText("-");
                    }
                    break;
                case 2:
                    viewHolder.tvHeading3.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue3.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue3.setText("-");
                    }
                    break;
                case 3:
                    viewHolder.tvHeading4.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue4.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue4.setText("-");
                    }
                    break;
                case 4:
                    viewHolder.tvHeading5.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue5.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue5.setText("-");
                    }
                    break;
                case 5:
                    viewHolder.tvHeading6.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue6.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue6.setText("-");
                    }
                    break;
                case 6:
                    viewHolder.tvHeading7.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue7.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue7.setText("-");
                    }
                    break;
                case 7:
                    viewHolder.tvHeading8.setText(WordUtils.capitalize(reportFilter.headers.get(i)));
                    if (i < reportFilter.data.size()) {
                        viewHolder.tvValue8.setText(reportFilter.data.get(i));
                    } else {
                        viewHolder.tvValue8.setText("-");
                    }
                    break;

            }
        }
        return convertView;
    }

    /**
     * Holds the eight label/value pairs, their line containers and the mirrored container, so a
     * recycled row binds without new lookups.
     */
    static class ViewHolder {
        /**
         * Shows the row's first data value, the same text as tvValue1.
         */
        TextView tvVehicleNo;

        TextView tvHeading1;
        TextView tvHeading2;
        TextView tvHeading3;
        TextView tvHeading4;
        TextView tvHeading5;
        TextView tvHeading6;
        TextView tvHeading7;
        TextView tvHeading8;

        TextView tvValue1;
        TextView tvValue2;
        TextView tvValue3;
        TextView tvValue4;
        TextView tvValue5;
        TextView tvValue6;
        TextView tvValue7;
        TextView tvValue8;

        /**
         * Line containers whose visibility is set from the header count on every bind.
         */
        LinearLayout layRow1;
        LinearLayout layRow2;
        LinearLayout layRow3;
        LinearLayout layRow4;
        LinearLayout layRow5;
        LinearLayout layRow6;
        LinearLayout layRow7;
        LinearLayout layRow8;
        /**
         * Container rotated for Arabic; its heading and value children are rotated back.
         */
        LinearLayout layIndoCont;
    }
}
