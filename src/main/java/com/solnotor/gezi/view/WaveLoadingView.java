/*
 * Draws a rounded background, a centered image scaled from a bitmap resource, and two sine waves
 * laid over only the image's opaque pixels. onSizeChanged fixes the bounds, scales the image into
 * imageShader and then paints both waves into a bitmap one image wide for waveShader;
 * createWaveShader needs the image size prepareImage sets, so the order matters, and onDraw needs
 * both shaders. onDraw maps the wave shader through a matrix built from the four ratios, so shift,
 * level and amplitude change without rebuilding bitmaps.
 */
package com.solnotor.gezi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solnotor.gezi.R;

public class WaveLoadingView extends View {

    public static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#50FFFFFF");
    public static final int DEFAULT_BACK_WAVE_COLOR = Color.parseColor("#66FFFFFF");
    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#AAFFFFFF");

    /**
     * These ratios are read by onDraw; the amplitude and length ratios are measured against their
     * defaults 0.05 and 1.0, which leave the wave bitmap unscaled.
     */
    private float amplitudeRatio = 0.05f;
    private float waveLengthRatio = 1.0f;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio = 0f;

    private int frontWaveColor = DEFAULT_FRONT_WAVE_COLOR;
    private int backWaveColor = DEFAULT_BACK_WAVE_COLOR;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;

    private Paint paint;
    private BitmapShader waveShader;
    private BitmapShader imageShader;
    private Matrix shaderMatrix;
    private RectF bounds;
    private int cornerRadius;

    private float centerY;
    private float amplitude;
    private double angularVelocity;
    private float waveWidth;

    private Bitmap backgroundBitmap;
    private int imageWidth;
    private int imageHeight;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public WaveLoadingView(Context context) {
        super(context);
        initAttributes(null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        shaderMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();

        Context context = getContext();
        // The default corner radius is 8dp in pixels, replaced by waveCornerRadius when the layout
        // supplies it.
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveLoadingView);
            cornerRadius = a.getDimensionPixelSize(R.styleable.WaveLoadingView_waveCornerRadius, cornerRadius);
            backWaveColor = a.getColor(R.styleable.WaveLoadingView_backWaveColor, DEFAULT_BACK_WAVE_COLOR);
            frontWaveColor = a.getColor(R.styleable.WaveLoadingView_frontWaveColor, DEFAULT_FRONT_WAVE_COLOR);
            backgroundColor = a.getColor(R.styleable.WaveLoadingView_waveBackgroundColor, DEFAULT_BACKGROUND_COLOR);
            a.recycle();
        }
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_loading_bg);
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // Setters redraw only when the value changes.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    public void setWaveLengthRatio(float waveLengthRatio) {
        this.waveLengthRatio = waveLengthRatio;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void setBackgroundCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.left = 0f;
        bounds.top = 0f;
        bounds.right = w;
        bounds.bottom = h;

        prepareImage(w, h);
        createWaveShader();
    }

    // Scales the background image to 80% of the view along its fitting side
    private void prepareImage(int w, int h) {
        // Fits the side whose ratio limits: a 200x100 bitmap in a 300x300 view has ratio 2 > 1, so
        // scale = 300/200 = 1.5, times 0.8 gives 1.2 and a 240x120 image.
        float scale = ((float) backgroundBitmap.getWidth() / backgroundBitmap.getHeight()) > (
                (float) w / h) ? (((float) w) / backgroundBitmap.getWidth()):(((float)h) / backgroundBitmap.getHeight());
        scale *= 0.8f;
        // A zero width or height makes the scale 0, and the bitmap is then kept at its own size
        // rather than scaled to nothing.
        if (scale == 0) {
            scale = 1.0f;
        }

        int imageWidth = (int) (backgroundBitmap.getWidth() * (scale));
        int imageHeight = (int) (backgroundBitmap.getHeight() * (scale));

        Bitmap bitmap = Bitmap.createScaledBitmap(backgroundBitmap, imageWidth, imageHeight, true);
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        imageShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    private void createWaveShader() {
        // One sine period spans the image width, with an amplitude of 5% of its height around its
        // middle row; these are the base that amplitudeRatio and waveLengthRatio scale.
        angularVelocity = 2 * Math.PI / this.imageWidth;
        amplitude = imageHeight * 0.05f;
        centerY = imageHeight * 0.5f;
        waveWidth = this.imageWidth;

        Bitmap bitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        int pointCount = imageWidth + 1;
        float[] points = new float[pointCount];

        paint.setColor(frontWaveColor);
        for (int i = 0; i < pointCount; i++) {
            float y = (float) (centerY + amplitude * Math.sin(i * angularVelocity));
            // Each column is filled from the top down to the curve, so the colored part lies above
            // the wave; points keeps the curve for the back wave.
            canvas.drawLine(i, 0, i, y, paint);
            points[i] = y;
        }

        // The back wave is the front wave shifted by a quarter of its width
        paint.setColor(backWaveColor);
        int xOffset = (int)(waveWidth / 4);
        for (int i = 0; i < pointCount; i++) {
            // Reads the front curve a quarter width ahead: at width 240 there are 241 points and
            // offset 60, so column 200 uses points[260 % 241] = points[19].
            int newIndex = (i + xOffset) % pointCount;
            canvas.drawLine(i, 0, i, points[newIndex], paint);
        }

        // Horizontal REPEAT lets the shift translation scroll the wave endlessly; vertical CLAMP
        // extends the top and bottom rows when the level translation moves the bitmap.
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The previous frame left the wave shader on the shared paint, so it is cleared before the
        // plain background.
        paint.setShader(null);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        canvas.save();
        // Centers the image; for a 300x300 view and a 240x120 image the origin moves to (30, 90).
        canvas.translate((getWidth() - imageWidth)/2, (getHeight() - imageHeight)/2);

        paint.setColor(Color.WHITE);
        paint.setShader(imageShader);
        canvas.drawRect(0, 0, imageWidth, imageHeight, paint);

        // SRC_ATOP draws wave pixels only where the image already has alpha, keeping its outline.
        paint.setXfermode(xfermode);
        paint.setShader(waveShader);
        paint.setColor(backgroundColor);

        // Y scales about centerY, so amplitudeRatio 0.1 doubles the height of the swing without
        // moving its center line.
        shaderMatrix.setScale(waveLengthRatio / 1.0f, amplitudeRatio / 0.05f, 0, centerY);
        // A shift of 0.25 slides the wave a quarter width; waterLevelRatio 0.8 with height 120
        // moves it by (0.5 - 0.8) * 120 = -36, that is up.
        shaderMatrix.postTranslate(waveShiftRatio * imageWidth, (0.5f - waterLevelRatio) * imageHeight);
        waveShader.setLocalMatrix(shaderMatrix);

        canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
        // Reset so the next frame's background draws with normal blending.
        paint.setXfermode(null);

        canvas.restore();
    }
}
