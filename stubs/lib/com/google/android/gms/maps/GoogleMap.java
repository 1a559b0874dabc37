// Stand-in for Google Maps' GoogleMap: keeps polylines and camera bounds and draws them plainly.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Polyline> polylines = new ArrayList<>();
    private LatLngBounds cameraBounds;
    private int cameraPadding;
    View view;

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        if (view != null) view.invalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
        cameraPadding = update.padding;
        if (view != null) view.invalidate();
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    // Fits the camera bounds (less the padding) into the view, one scale for both axes, and
    // draws each polyline as straight segments.
    static class TrackView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TrackView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(6);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            LatLngBounds b = map.cameraBounds;
            if (b == null) return;
            double dLng = b.northeast.longitude - b.southwest.longitude;
            double dLat = b.northeast.latitude - b.southwest.latitude;
            // Each segment is drawn as a straight screen line over a blank view, even for geodesic
            // options, and no map tiles are drawn, unlike Google Maps.
            double scale = Math.min(dLng > 0 ? (getWidth() - 2 * map.cameraPadding) / dLng : Double.MAX_VALUE,
                    dLat > 0 ? (getHeight() - 2 * map.cameraPadding) / dLat : Double.MAX_VALUE);
            if (scale == Double.MAX_VALUE) scale = 0;
            double midLng = b.southwest.longitude + dLng / 2;
            double midLat = b.southwest.latitude + dLat / 2;
            for (Polyline polyline : map.polylines) {
                List<LatLng> points = polyline.getPoints();
                float[] xy = new float[points.size() * 2];
                for (int i = 0; i < points.size(); i++) {
                    xy[2 * i] = (float) (getWidth() / 2.0 + (points.get(i).longitude - midLng) * scale);
                    xy[2 * i + 1] = (float) (getHeight() / 2.0 - (points.get(i).latitude - midLat) * scale);
                }
                canvas.drawPoints(xy, paint);
                for (int i = 2; i < xy.length; i += 2) {
                    canvas.drawLine(xy[i - 2], xy[i - 1], xy[i], xy[i + 1], paint);
                }
            }
        }
    }
}
