package net.daltevel.vaguedialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a blurred, dimmed copy of another view: the view is drawn into a bitmap at a fraction of
 * its size, which is then stretched back with filtering.
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private static final int OVERLAY = Color.argb(96, 0, 0, 0);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;
    private Bitmap blurred;

    public BlurringView(Context context) {
        super(context);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        blurred = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurred == null && blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            blurred = Bitmap.createBitmap(Math.max(1, blurredView.getWidth() / DOWNSAMPLE),
                    Math.max(1, blurredView.getHeight() / DOWNSAMPLE), Bitmap.Config.ARGB_8888);
            Canvas small = new Canvas(blurred);
            small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            blurredView.draw(small);
        }
        if (blurred != null) canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        canvas.drawColor(OVERLAY);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
