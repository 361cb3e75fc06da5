// Stand-in for AMap's map object (AMap's map renderer cannot work here): keeps the route lines its AMapNaviView draws, fitted to the view.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final View view;
    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static class Line {
        List<NaviLatLng> points;
        float width;
        int color;
        int[] markIndex;
    }

    public AMap(View view) {
        this.view = view;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Adds a line through the points; the points at markIndex get a dot. */
    public void addLine(List<NaviLatLng> points, float width, int color, int[] markIndex) {
        Line line = new Line();
        line.points = points;
        line.width = width;
        line.color = color;
        line.markIndex = markIndex;
        lines.add(line);
        view.invalidate();
    }

    /** Draws every line, all of them scaled into the given size with a margin (north up). */
    public void draw(Canvas canvas, int width, int height) {
        if (lines.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Line line : lines) {
            for (NaviLatLng p : line.points) {
                minLat = Math.min(minLat, p.getLatitude());
                maxLat = Math.max(maxLat, p.getLatitude());
                minLng = Math.min(minLng, p.getLongitude());
                maxLng = Math.max(maxLng, p.getLongitude());
            }
        }
        float margin = Math.min(width, height) / 8f;
        double scale = Math.min((width - 2 * margin) / Math.max(maxLng - minLng, 1e-9),
                (height - 2 * margin) / Math.max(maxLat - minLat, 1e-9));
        float left = (float) (width - (maxLng - minLng) * scale) / 2f;
        float top = (float) (height - (maxLat - minLat) * scale) / 2f;
        for (Line line : lines) {
            Path path = new Path();
            float[] xs = new float[line.points.size()];
            float[] ys = new float[line.points.size()];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = left + (float) ((line.points.get(i).getLongitude() - minLng) * scale);
                ys[i] = top + (float) ((maxLat - line.points.get(i).getLatitude()) * scale);
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i : line.markIndex) {
                canvas.drawCircle(xs[i], ys[i], line.width, paint);
            }
        }
    }
}
