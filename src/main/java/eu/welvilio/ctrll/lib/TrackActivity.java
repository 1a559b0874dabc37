/*
 * Shows a recorded track on a Google map. onCreate reads the location list from the launching
 * intent and requests the map asynchronously. Once the map is ready, onMapReady joins the points
 * in list order into a polyline and moves the camera to fit them all, or shows a toast when the
 * list is empty. The toolbar's up arrow simply acts as the back button.
 */
package eu.welvilio.ctrll.lib;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.LocationInfo;
import eu.welvilio.ctrll.lib.content.LocationsList;

public class TrackActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Filled in onCreate from the "locations" intent extra before the map is requested, so
     * onMapReady can read it.
     */
    LocationsList locations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Track");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        locations = getIntent().getParcelableExtra("locations");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


        @Override
    public void onMapReady(GoogleMap googleMap) {
            // With no points there is nothing to draw, and LatLngBounds.Builder.build needs at
            // least one included point, so only a toast is shown.
            if(locations.locations.isEmpty()) {
               Toast.makeText(this,
                       getString(R.string.unable_to_locate_user_yet),
                       Toast.LENGTH_SHORT).show();
            }
            else {
                // Geodesic segments follow the earth's curvature instead of straight lines on the
                // flat map projection.
                PolylineOptions polylineOptions = new PolylineOptions().geodesic(true);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for(LocationInfo loc : locations.locations) {
                    LatLng position = new LatLng(loc.latitude, loc.longitude);
                    polylineOptions.add(position);
                    builder.include(position);
                }

                googleMap.addPolyline(polylineOptions);
                // The bounds include every point of the track, and 10 is the padding in pixels
                // kept between those points and the map edges.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
            }
    }
}
