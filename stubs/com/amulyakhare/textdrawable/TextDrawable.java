// Stand-in for com.amulyakhare.textdrawable.TextDrawable (the TextDrawable letter-avatar library, not
// served by any registry reachable here). A small working replacement: a Drawable that paints a letter
// in a text colour on a round, round-rect or rect shape of a given colour. The builder has the
// library's member names that GameUtils calls.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private static final int RECT = 0;
    private static final int ROUND_RECT = 1;
    private static final int ROUND = 2;

    private final String text;
    private final int shape;
    private final float radius;
    private final int borderWidth;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder, String text, int color) {
        this.text = builder.upperCase ? text.toUpperCase() : text;
        this.shape = builder.shape;
        this.radius = builder.radius;
        this.borderWidth = builder.borderWidth;
        shapePaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // The border is the shape colour, darkened.
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f),
                (int) (Color.blue(color) * 0.8f)));
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.bold ? Typeface.create(builder.typeface, Typeface.BOLD) : builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Starts a builder. */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF area = new RectF(bounds);
        drawShape(canvas, area, shapePaint);
        if (borderWidth > 0) {
            area.inset(borderWidth / 2f, borderWidth / 2f);
            drawShape(canvas, area, borderPaint);
        }
        // The letter is half the shape's smaller side, centred on the shape.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    private void drawShape(Canvas canvas, RectF area, Paint paint) {
        if (shape == ROUND) {
            canvas.drawOval(area, paint);
        } else if (shape == ROUND_RECT) {
            canvas.drawRoundRect(area, radius, radius, paint);
        } else {
            canvas.drawRect(area, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * One builder for the config and shape steps GameUtils chains: beginConfig() opens the config,
     * endConfig() ends it, roundRect(int) or round() picks the shape, build(text, color) builds.
     */
    public static class Builder {
        private int textColor = Color.WHITE;
        private Typeface typeface = Typeface.DEFAULT;
        private boolean bold;
        private boolean upperCase;
        private int borderWidth;
        private int shape = RECT;
        private float radius;

        private Builder() {
        }

        /** Opens the config step. */
        public Builder beginConfig() {
            // In the library, beginConfig and endConfig return separate config and shape builder
            // interfaces. Here both return this one builder, so config and shape calls compile in
            // any order.
            return this;
        }

        /** Text colour. */
        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** Text typeface. */
        public Builder useFont(Typeface font) {
            typeface = font;
            return this;
        }

        /** Bold text. */
        public Builder bold() {
            bold = true;
            return this;
        }

        /** Upper-case text. */
        public Builder toUpperCase() {
            upperCase = true;
            return this;
        }

        /** Border width in pixels. */
        public Builder withBorder(int width) {
            borderWidth = width;
            return this;
        }

        /** Ends the config step. */
        public Builder endConfig() {
            return this;
        }

        /** Round-rect shape with the given corner radius in pixels. */
        public Builder roundRect(int cornerRadius) {
            shape = ROUND_RECT;
            radius = cornerRadius;
            return this;
        }

        /** Round shape. */
        public Builder round() {
            shape = ROUND;
            return this;
        }

        /** Builds the drawable showing text on the shape in the given colour. */
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
