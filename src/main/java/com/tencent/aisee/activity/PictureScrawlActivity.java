/*
 * Puts a ScrawlView into a frame in the layout, with the image loaded from the given file path.
 * The view scales the bitmap to fit and keeps every stroke in one Path. On Done, save renders the
 * fitted image area with its strokes to a new PNG in the cache directory. The activity then
 * returns that path, or shows a toast if nothing was written.
 */
package com.tencent.aisee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.aisee.R;
import com.tencent.aisee.proguard.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Lets the user draw marks on the image of the extra "filePath". Done saves the marked image and
 * answers its path as "labled_image", with the extra "position" handed back.
 */
public class PictureScrawlActivity extends BaseAbstractActivity {
    public ScrawlView scrawlView;

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_scrawl;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // decodeFile gives null for a missing or unreadable file; the view then draws only
        // strokes, and save fails.
        scrawlView = new ScrawlView(this, BitmapFactory.decodeFile(getIntent().getStringExtra("filePath")));
        ((FrameLayout) findViewById(R.id.fl_scrawl)).addView(scrawlView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.btn_scrawl_done).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_scrawl_done) {
            return;
        }
        // The millisecond time in the name gives each save its own file.
        String path = scrawlView.save(new File(getCacheDir(), "aisee_labled_" + System.currentTimeMillis() + ".png"));
        if (path == null) {
            ToastUtils.show(this, "保存失败");
            return;
        }
        Intent result = new Intent();
        result.putExtra("labled_image", path);
        // Handed back unchanged, or 0 when absent.
        result.putExtra("position", getIntent().getIntExtra("position", 0));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void setTitle() {
        setTitle("标注图片");
    }

    /** The image fitted into the view, with the strokes drawn over it. */
    public static class ScrawlView extends View {
        private final Bitmap image;
        private final Path strokes = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ScrawlView(Context context, Bitmap image) {
            super(context);
            this.image = image;
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image != null) {
                canvas.drawBitmap(image, null, fit(), null);
            }
            canvas.drawPath(strokes, paint);
        }

        private Rect fit() {
            // Scales by the tighter side and centres the result. With a 1080x1920 view and a
            // 2000x1000 image: scale is min(0.54, 1.92) = 0.54, size is 1080x540, left is 0, top
            // is (1920-540)/2 = 690.
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
            int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
            return new Rect(left, top, left + w, top + h);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each touch-down starts a new subpath, so separate strokes are not joined.
                strokes.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                strokes.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the gesture's MOVE events coming to this view.
            return true;
        }

        String save(File file) {
            // A zero size before layout would give an empty area, which createBitmap rejects.
            if (image == null || getWidth() == 0 || getHeight() == 0) {
                return null;
            }
            Rect area = fit();
            Bitmap out = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Shifting by the area's corner makes draw render the view so the fitted image lands
            // at 0,0. Strokes outside that area are cut off, and the output has the on-screen
            // size, not the source bitmap's.
            canvas.translate(-area.left, -area.top);
            draw(canvas);
            try (FileOutputStream stream = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.PNG, 100, stream);
                return file.getPath();
            } catch (Exception e) {
                // Any write failure, including a file that cannot be opened, returns null, which
                // onClick reports with a toast.
                return null;
            }
        }
    }
}
