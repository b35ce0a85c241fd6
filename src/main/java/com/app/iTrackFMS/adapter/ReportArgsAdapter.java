/*
 * Builds one input row per report argument in a list and writes what the user enters back into the
 * argValue of the matching ArgumentsBean, so the list ends up holding the chosen values. Each row
 * shows one widget, picked by the argument. An argument with options gets a labelled spinner that
 * stores the picked option's key. A "boolean" argument gets a checkbox that stores "true" or
 * "false". A type containing "date" or "time" gets a tappable text view that opens
 * DatePickerFragmentReport and stores the parsed pick as epoch seconds. Any other type gets an
 * edit text that stores its raw text.
 */
package com.app.iTrackFMS.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.minhaj.ArgumentsBean;
import com.app.iTrackFMS.model.minhaj.OptionsBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragmentReport;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReportArgsAdapter extends ArrayAdapter<ArgumentsBean> {
    AppCompatActivity activity;
    /**
     * The list is static, so each new adapter replaces it for every instance. The row listeners
     * read this field when they fire, not the list that was current when the row was bound.
     */
    public static ArrayList<ArgumentsBean> argumentsBeans;
    SharedPrefsHelper sharedPrefsHelper;

    public ReportArgsAdapter(AppCompatActivity activity, ArrayList<ArgumentsBean> argumentsBeans) {
        super(activity, R.layout.lv_report_args_row);
        this.activity = activity;
        this.argumentsBeans = argumentsBeans;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        // Every argument starts empty whatever the beans held. Checkboxes therefore start
        // unchecked, and date rows start blank.
        for (int i = 0; i < this.argumentsBeans.size(); i++) {
            this.argumentsBeans.get(i).argValue = "";
        }
    }

    @Override
    public int getCount() {
        // The superclass is given no items, so the count must come from argumentsBeans.
        return argumentsBeans.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated without a parent and its views are cached in a ViewHolder. Each
        // view is also tagged on the row under its own id.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.lv_report_args_row, null);
            holder = new ViewHolder();
            holder.spOptions = view.findViewById(R.id.spOptions);
            holder.cbArgs = view.findViewById(R.id.cbArgs);
            holder.etArgsField = view.findViewById(R.id.etArgsField);
            holder.tvArgsField = view.findViewById(R.id.tvArgsField);
            holder.tvSpLabel = view.findViewById(R.id.tvSpLabel);
            view.setTag(holder);
            view.setTag(R.id.spOptions, holder.spOptions);
            view.setTag(R.id.cbArgs, holder.cbArgs);
            view.setTag(R.id.etArgsField, holder.etArgsField);
            view.setTag(R.id.tvArgsField, holder.tvArgsField);
            view.setTag(R.id.tvSpLabel, holder.tvSpLabel);
        } else
            holder = (ViewHolder) view.getTag();
        // The listeners below capture this position and write to the bean at that index when they
        // fire. A reused row drops the watchers of the argument it showed before.
        holder.etArgsField.removeTextChangedListener(holder.etWatcher);
        holder.tvArgsField.removeTextChangedListener(holder.tvWatcher);
        final ArgumentsBean argumentsBean = argumentsBeans.get(position);
        final String argumentType = argumentsBean.type;
        final ArrayList<OptionsBean> optionsBeans = argumentsBean.optionsBeans;
        final TextView tvArgsFieldTemp = holder.tvArgsField;
        // Options take priority: a bean with any options gets a spinner whatever its type.
        if (optionsBeans.isEmpty()) {
            holder.tvSpLabel.setVisibility(View.GONE);
            holder.spOptions.setVisibility(View.GONE);
            if (argumentType.equalsIgnoreCase("boolean")) {
                holder.etArgsField.setVisibility(View.GONE);
                holder.tvArgsField.setVisibility(View.GONE);
                holder.cbArgs.setVisibility(View.VISIBLE);
                holder.cbArgs.setText(argumentsBeans.get(position).name);
                // The old listener is detached before the checked state is restored. Otherwise
                // setChecked would run the previous listener and write into the argument this row
                // showed before.
                holder.cbArgs.setOnCheckedChangeListener(null);
                holder.cbArgs.setChecked(argumentsBean.argValue.equals("true"));
                holder.cbArgs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        argumentsBeans.get(position).argValue = isChecked + "";
                    }
                });
            } else {
                holder.cbArgs.setVisibility(View.GONE);
                holder.etArgsField.setHint(argumentsBeans.get(position).name);
                holder.tvArgsField.setHint(argumentsBeans.get(position).name);
                // The match is case-sensitive and checks for a substring, while the click handler
                // compares whole names ignoring case. A type such as "timestamp" gets the text
                // view, but tapping it opens no picker.
                if (argumentType.contains("date") || argumentType.contains("time")) {
                    holder.etArgsField.setVisibility(View.GONE);
                    holder.tvArgsField.setVisibility(View.VISIBLE);
                    holder.tvArgsField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (argumentType.equalsIgnoreCase("date"))
                                new DatePickerFragmentReport(tvArgsFieldTemp, 1).show(activity.getSupportFragmentManager(), "datePicker");
                            else if (argumentType.equalsIgnoreCase("time"))
                                new DatePickerFragmentReport(tvArgsFieldTemp, 2).show(activity.getSupportFragmentManager(), "datePicker");
                            else if (argumentType.equalsIgnoreCase("datetime"))
                                new DatePickerFragmentReport(tvArgsFieldTemp, 3).show(activity.getSupportFragmentManager(), "datePicker");
                        }
                    });
                    // A reused row shows no earlier argument's pick.
                    if (argumentsBean.argValue.isEmpty()) holder.tvArgsField.setText("");
                    // The watcher is stored in the holder so the next bind of this row can remove
                    // it.
                    holder.tvArgsField.addTextChangedListener(holder.tvWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            System.out.println("-- after txt changed tv: " + editable.toString());
                            String sdate = editable.toString();
                            // Empty text, such as the clearing done when a row is reused, leaves
                            // argValue unchanged.
                            if (!sdate.isEmpty())
                                try {
                                    SimpleDateFormat dateFormat;
                                    Date pickedDate = new Date();
                                    System.out.println("--DatePickerFragmentReport.datetimeFlag: " + DatePickerFragmentReport.datetimeFlag);
                                    // The parse format follows the last picker mode. 1 uses the
                                    // saved "date_formate" preference (default "yyyy/MM/dd"), 2
                                    // uses "hh:mm a", and 3 uses DATA.getDateTimeFmt(). Any other
                                    // flag leaves pickedDate at the current time, and that time
                                    // is stored.
                                    if (DatePickerFragmentReport.datetimeFlag == 1) {
                                        dateFormat = new SimpleDateFormat(sharedPrefsHelper.get("date_formate", "yyyy/MM/dd"));
                                        pickedDate = dateFormat.parse(sdate);
                                    } else if (DatePickerFragmentReport.datetimeFlag == 2) {
                                        dateFormat = new SimpleDateFormat("hh:mm a");
                                        pickedDate = dateFormat.parse(sdate);
                                    } else if (DatePickerFragmentReport.datetimeFlag == 3) {
                                        dateFormat = new SimpleDateFormat(DATA.getDateTimeFmt());
                                        pickedDate = dateFormat.parse(sdate);
                                    }
                                    // Milliseconds are truncated to whole seconds, so 86400500 ms
                                    // becomes "86400". A time-only pick parsed with "hh:mm a"
                                    // falls on the first day of 1970 in the default zone, which
                                    // keeps the value small. On a parse failure the exception is
                                    // printed and argValue keeps its previous value.
                                    long seconds = pickedDate.getTime() / 1000;
                                    argumentsBeans.get(position).argValue = "" + seconds;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    });
                } else {
                    holder.etArgsField.setVisibility(View.VISIBLE);
                    holder.tvArgsField.setVisibility(View.GONE);

                    // Only "string" accepts free text. Every other non-date type gets a numeric
                    // keyboard.
                    if (argumentType.equalsIgnoreCase("string"))
                        holder.etArgsField.setInputType(InputType.TYPE_CLASS_TEXT);
                    else
                        holder.etArgsField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The text is restored before the new watcher is attached, so restoring it
                    // writes nothing back.
                    holder.etArgsField.setText(argumentsBean.argValue);
                    holder.etArgsField.addTextChangedListener(holder.etWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            System.out.println("-- after txt changed et: " + editable.toString());
                            argumentsBeans.get(position).argValue = editable.toString();
                        }
                    });
                }
            }

        } else {
            holder.spOptions.setVisibility(View.VISIBLE);
            holder.tvSpLabel.setVisibility(View.VISIBLE);

            holder.cbArgs.setVisibility(View.GONE);
            holder.etArgsField.setVisibility(View.GONE);
            holder.tvArgsField.setVisibility(View.GONE);

            holder.tvSpLabel.setText(argumentsBean.name);
            // The listener is set again on every bind, replacing the one for the argument this row
            // showed before. argValue, cleared in the constructor, is set only through this
            // listener.
            holder.spOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int optionPosition, long id) {
                    argumentsBeans.get(position).argValue = optionsBeans.get(optionPosition).key;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            holder.spOptions.setAdapter(new ArrayAdapter<OptionsBean>(activity, R.layout.my_spinner_item, optionsBeans));

            // The match on defaultValue ignores case, and the last matching key wins. If no key
            // matches, the spinner's selection is left unchanged.
            for (int i = 0; i < optionsBeans.size(); i++) {
                if (optionsBeans.get(i).key.equalsIgnoreCase(argumentsBeans.get(position).defaultValue)) {
                    holder.spOptions.setSelection(i);
                }
            }
        }

        return view;
    }

    /**
     * Besides the views, the holder keeps the two text watchers last attached, so they can be
     * removed when the row is rebound.
     */
    static class ViewHolder {
        Spinner spOptions;
        CheckBox cbArgs;
        EditText etArgsField;
        TextView tvArgsField;
        TextView tvSpLabel;
        TextWatcher etWatcher, tvWatcher;
    }

}
