package com.app.iTrackFMS.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.app.iTrackFMS.model.VehicleFilter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each vehicle of the clustered maps with the marker of its status or, when the marker label
 * chosen on the live map names a field, with that field written on the marker instead. Each marker
 * keeps its vehicle as tag, which MyMapInfoWindoAdapter2 reads.
 */
public class MyClusterRenderer extends DefaultClusterRenderer<VehicleFilter> {

    Activity activity;

    public MyClusterRenderer(Activity activity, GoogleMap map, ClusterManager<VehicleFilter> clusterManager) {
        super(activity, map, clusterManager);
        this.activity = activity;
    }

    @Override
    protected void onBeforeClusterItemRendered(VehicleFilter item, MarkerOptions markerOptions) {
        String label = getLabel(item);
        // A vehicle without the chosen field, e.g. no door number, keeps its status marker.
        if (label == null || label.isEmpty()) {
            markerOptions.icon(DATA.getMarkerIcon(item.status));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawLabel(label)));
        }
    }

    @Override
    protected void onClusterItemRendered(VehicleFilter item, Marker marker) {
        marker.setTag(item);
    }

    /**
     * The field that "safee_marker_label" picks: 0 plate, 1 door number, 2 engine status, 3 speed,
     * 4 (the default) none.
     */
    private String getLabel(VehicleFilter item) {
        int markerLabel = SharedPrefsHelper.getInstance().get("safee_marker_label", 4);
        switch (markerLabel) {
            case 0:
                return item.plateNo;
            case 1:
                return item.doorNo;
            case 2:
                return item.status;
            case 3:
                return DATA.getSpeed(item.speed, activity);
        }
        return null;
    }

    /**
     * The label in black on a white rounded box.
     */
    private Bitmap drawLabel(String label) {
        float density = activity.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
        int padding = (int) (6 * density);
        int width = (int) textPaint.measureText(label) + 2 * padding;
        int height = (int) (textPaint.descent() - textPaint.ascent()) + 2 * padding;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, boxPaint);
        canvas.drawText(label, padding, padding - textPaint.ascent(), textPaint);
        return bitmap;
    }
}
