/*
 * Stand-in for Google Maps' view (renderer and Play-services host, not to be had here): a plain
 * pane that draws each marker as a dot with its title around the camera's target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE4));
        paint.setTextSize(20);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        // pixels per degree at this zoom, as a 256-pixel world tile grows
        double scale = 256 * Math.pow(2, camera.zoom) / 360;
        for (MarkerOptions marker : map.markers) {
            float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - camera.target.longitude) * scale);
            float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - camera.target.latitude) * scale);
            paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
            canvas.drawCircle(x, y, 14, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(marker.getTitle()), x + 20, y + 10, paint);
        }
    }
}
