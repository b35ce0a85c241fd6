/*
 * Shows a full-screen dialog with a Google map centred on one marker, and can draw the stored
 * geofences on that map as coloured polygons. showMapDialog builds the dialog and wires its
 * checkbox, close button and dismiss handling, then initilizeMap asks the map fragment for its
 * GoogleMap. All work that needs the map happens in onMapReady. The dialog and the polygon list
 * are static and so shared by every MapDialog. The checkbox state is mirrored in
 * RememberFilter.highlightGeofenceFilter so it carries over between dialogs.
 */
package com.app.iTrackFMS.util;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.GeofencePoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

public class MapDialog {
    AppCompatActivity activity;
    /**
     * Because this is static, a second MapDialog sees a dialog opened by the first and refuses to
     * open over it.
     */
    static Dialog dialog;
    /**
     * Stays null until onMapReady runs; hoghlightGeofences draws on it.
     */
    GoogleMap mMap;
    CheckBox cbHighlightGeo;
    /**
     * Holds the polygons drawn by the last highlight, so they can be removed when the box is
     * unticked.
     */
    static ArrayList<Polygon> polygons = new ArrayList<>();
    /**
     * The map fragment's view, read before getMapAsync so onMapReady can search it.
     */
    View mapView;

    public MapDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * lat and snippet must not be null: lat is unboxed and snippet.isEmpty() is called once the map
     * is ready.
     * A call while a dialog is already showing does nothing.
     */
    public void showMapDialog(final Double lat, final double lng, final String title, final String snippet) {

        if (dialog != null) {
            if (dialog.isShowing()) return;
        }

        // Each call builds a new Dialog and replaces the static reference; an earlier dialog is
        // never reused.
        dialog = new Dialog(activity, R.style.TransparentTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_map);

        cbHighlightGeo = dialog.findViewById(R.id.cbHighlightGeo);
        cbHighlightGeo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is stored before drawing, so it is kept even if drawing fails and the
                // error is caught.
                RememberFilter.highlightGeofenceFilter = isChecked;
                hoghlightGeofences(isChecked);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // When the dialog closes, the fragment with id map is removed from the activity's
                // fragment manager and the transaction is committed.
                FragmentManager fm = activity.getFragmentManager();
                Fragment fragment = (fm.findFragmentById(R.id.map));
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        });

        View ivCancel = dialog.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        // The params copy the window's current attributes so that only width and height change,
        // and they are applied after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(params);


        initilizeMap(lat, lng, title, snippet);

    }

    private void initilizeMap(final Double lat, final double lng, final String title, final String snippet) {
        OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setTrafficEnabled(true);
                mMap.setBuildingsEnabled(true);
                // The map view is searched by two numeric view ids; if the first is not found, the
                // button is left as it is.
                if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
                    // Get the my-location button view and hide it
                    View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                    ImageView mCurrentLocationButton = (ImageView) locationButton;
                    mCurrentLocationButton.setImageResource(R.mipmap.ic_mylocation);
                    mCurrentLocationButton.setVisibility(View.GONE);
                }

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // getInfoWindow returns a full custom view, so the Maps library does not
                        // call getInfoContents for these markers.
                        View v = activity.getLayoutInflater().inflate(R.layout.custom_marker_window, null);
                        TextView tvTitle = (TextView) v.findViewById(R.id.title);
                        tvTitle.setText(marker.getTitle());
                        TextView snippet1 = (TextView) v.findViewById(R.id.snippet1);
                        TextView snippet2 = (TextView) v.findViewById(R.id.snippet2);
                        String snippetText = marker.getSnippet();
                        if (snippetText != null) {
                            if (snippetText.isEmpty()) {
                                snippet1.setVisibility(View.GONE);
                                snippet2.setVisibility(View.GONE);
                            } else {
                                snippet1.setVisibility(View.VISIBLE);
                                snippet2.setVisibility(View.VISIBLE);
                                try {

                                    // A snippet with a dash is split on "-". For "a-b-c", snippet1
                                    // shows "str185 : c, str193 : a" and snippet2 shows "b". For
                                    // "a-b", index 2 throws, the inner catch puts "a" in snippet1,
                                    // and snippet2 still shows "b".
                                    if (snippetText.contains("-")) {
                                        String[] splitedArray = snippetText.split("-");
                                        snippet2.setVisibility(View.VISIBLE);
                                        try {
                                            snippet1.setText(String.format("%s : %s, %s : %s", activity.getResources().getString(R.string.str185), splitedArray[2], activity.getResources().getString(R.string.str193), splitedArray[0]));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            snippet1.setText(splitedArray[0]);
                                        }
                                        snippet2.setText(splitedArray[1]);
                                    } else {
                                        // Without a dash the whole snippet goes on the first line
                                        // and the second line is hidden.
                                        snippet2.setVisibility(View.GONE);
                                        snippet1.setText(snippetText);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            snippet1.setVisibility(View.GONE);
                            snippet2.setVisibility(View.GONE);
                        }
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                MarkerOptions center = new MarkerOptions().position(new LatLng(lat, lng))
                        .title(title)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin));
                // An empty snippet is not set, so the info window hides both snippet lines.
                if (!snippet.isEmpty()) {
                    center.snippet(snippet);
                }


                Marker marker = googleMap.addMarker(center);
                marker.showInfoWindow();

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                    }
                });

                // The camera moves to the marker at zoom level 11.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 11));

                // setChecked fires the listener only when the state changes, so a box ticked
                // before the map was ready draws its geofences here.
                if (cbHighlightGeo != null && cbHighlightGeo.isChecked()) hoghlightGeofences(true);
                // Restores the remembered choice. When it differs from the box, the listener runs,
                // stores the filter again, and draws or clears the geofences now that mMap is set.
                if (cbHighlightGeo != null)
                    cbHighlightGeo.setChecked(RememberFilter.highlightGeofenceFilter);
            }
        };

        // The cast expects the fragment with id map to be a MapFragment.
        MapFragment mapFragment = (MapFragment) activity.getFragmentManager()
                .findFragmentById(R.id.map);
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(onMapReadyCallback);
    }

    /**
     * With true, draws one polygon for each stored geofence that has at least one point, with
     * vertices in stored order. With false, removes every polygon in the list from the map and
     * empties the list. Any exception, such as mMap still being null, is caught and printed, which
     * ends the loop early.
     */
    public void hoghlightGeofences(boolean highlight) {
        try {
            if (highlight) {
                polygons.clear();
                ArrayList<Geofence> geofences = SharedPrefsHelper.getInstance().getAllGeofence();
                if (geofences != null) {
                    for (int j = 0; j < geofences.size(); j++) {
                        Polygon polygon;
                        ArrayList<GeofencePoint> gp = geofences.get(j).geofencePoints;
                        // An entry with no points, like the placeholder that LoadData saves first,
                        // is skipped.
                        if (!gp.isEmpty()) {
                            LatLng[] latlngs;
                            latlngs = new LatLng[gp.size()];
                            for (int i = 0; i < gp.size(); i++) {
                                latlngs[i] = new LatLng(gp.get(i).lat, gp.get(i).lon);
                            }
                            // The stroke colour is this string with every "80" removed, and the
                            // fill uses the string unchanged.
                            String color = ActivityLiveMap.getRandomColor();
                            PolygonOptions polygonOptions = new PolygonOptions()
                                    .add(latlngs)
                                    .strokeColor(Color.parseColor(color.replace("80", "")))
                                    .fillColor(Color.parseColor(color));

                            polygon = mMap.addPolygon(polygonOptions);
                            polygons.add(polygon);
                        }
                    }
                }
            } else {
                for (int i = 0; i < polygons.size(); i++) {
                    polygons.get(i).remove();
                }
                polygons.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
