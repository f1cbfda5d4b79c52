package com.solroren.sw.supervisor.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.solroren.sw.SWE.R;

/**
 * Draws each outlet of the events map as a pin in the outlet's colour (owner, audit state); an
 * outlet visited today gets the visited pin. Groups of close outlets are drawn as clusters by the
 * library's renderer.
 */
public class CustomMarkerIcon extends DefaultClusterRenderer<ClusterMarker> {
    private final Context mContext;

    public CustomMarkerIcon(Context context, GoogleMap map, ClusterManager<ClusterMarker> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
        Bitmap pin = BitmapFactory.decodeResource(mContext.getResources(),
                item.isVisited() ? R.drawable._ic_pin_visited_magenta_grey : R.drawable._ic_pin_normal_grey);
        if (pin != null) {
            Bitmap tinted = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // MULTIPLY tints the grey pin with the outlet's colour.
            paint.setColorFilter(new PorterDuffColorFilter(item.getColor(), PorterDuff.Mode.MULTIPLY));
            new Canvas(tinted).drawBitmap(pin, 0, 0, paint);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(tinted));
        }
        markerOptions.anchor(0.5f, 0.75f);
    }
}
