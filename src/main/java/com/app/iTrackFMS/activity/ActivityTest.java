/*
 * A test screen whose button opens ChoosePictureDialog. On resume it checks the shared
 * captured-image flag and builds a multipart parameter from DATA.imagePath. fetchDataCallback
 * writes each entry of the response's "data" object to the text view, one per line.
 */
package com.app.iTrackFMS.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.util.ChoosePictureDialog;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.OpenActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTest extends AppCompatActivity
        implements ApiCallBack
{

    OpenActivity openActivity;
    TextView textView;

    @Override
    protected void onResume() {
        if (DATA.isImageCaptured) {
            // The flag is cleared first, so each capture is handled once.
            DATA.isImageCaptured = false;
            RequestParams params = new RequestParams();

            try {
                params.put("card", new File(DATA.imagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        openActivity = new OpenActivity(this);
        textView = (TextView) findViewById(R.id.textView);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity.open(ChoosePictureDialog.class, false);
            }
        });
    }

    @Override
    public void fetchDataCallback(String name, String apiName, String rsp) {
        try {
            StringBuilder builder = new StringBuilder();
            // The response must be a JSON object holding a "data" object; otherwise the outer
            // catch leaves the text unchanged.
            JSONObject response = new JSONObject(rsp);
            JSONObject data = response.getJSONObject("data");
            Iterator<String> iter = data.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    Object value = data.get(key);
                    // WordUtils.capitalize upper-cases the first letter of each
                    // whitespace-separated word, so {"data":{"name":"x"}} gives the line "Name :
                    // x".
                    builder.append(WordUtils.capitalize(key) + " : " + value + "\n");
                } catch (JSONException e) {
                    // Skip entries that can't be read
                }
            }

            textView.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
