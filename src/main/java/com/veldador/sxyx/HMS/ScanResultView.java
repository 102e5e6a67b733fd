package com.veldador.sxyx.HMS;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner's overlay. It dims the preview around the strip that the handlers read (a band 150
 * px high across the middle of the portrait frame, 90 px in from each side) and outlines it. Once
 * the handler reports a hit with setCameraInfo (the portrait frame size the strip is measured in),
 * the strip is drawn filled as the recognised area; clear() takes that mark away.
 */
public class ScanResultView extends View {
    private final Paint dim = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hit = new Paint();
    private int cameraWidth = 1080, cameraHeight = 1920;
    private boolean found;

    public ScanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x88000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(4);
        hit.setColor(0x6600C62F);
    }

    public void clear() {
        found = false;
        invalidate();
    }

    public void setCameraInfo(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        found = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float left = w * 90f / cameraWidth, right = w - left;
        float top = h / 2f - h * 75f / cameraHeight, bottom = h / 2f + h * 75f / cameraHeight;
        canvas.drawRect(0, 0, w, top, dim);
        canvas.drawRect(0, bottom, w, h, dim);
        canvas.drawRect(0, top, left, bottom, dim);
        canvas.drawRect(right, top, w, bottom, dim);
        if (found) {
            canvas.drawRect(left, top, right, bottom, hit);
        }
        line.setColor(found ? 0xFF00C62F : Color.WHITE);
        canvas.drawRect(left, top, right, bottom, line);
    }
}
