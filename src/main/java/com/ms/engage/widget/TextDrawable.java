/*
 * Builds tile drawables that fill a rectangle, rounded rectangle or oval with one colour and
 * centre a text on it, optionally with a border. Builder gathers its settings through the
 * IConfigBuilder and IShapeBuilder views of the same object. Each build method picks the shape,
 * stores the colour and text, and hands the builder to the private constructor, which copies the
 * values into paints. The static createDrawable helpers set width, height and font size from one
 * square size. Icons take their face from TextAwesome.getFace through getFont.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A tile with a text (a letter, or a Font Awesome glyph) centred on a coloured rectangle, rounded
 * rectangle or circle; used for default avatars and icons.
 */
public class TextDrawable extends ShapeDrawable {

    /** Photo shape setting for round tiles. */
    public static final int SHAPE_ROUND = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final float fontSize;
    private final int borderThickness;
    private final boolean round;

    private TextDrawable(Builder builder) {
        super(builder.shape);
        // Upper-casing follows the default locale, and the text is fixed once the drawable is
        // constructed.
        text = builder.toUpperCase ? builder.text.toUpperCase() : builder.text;
        width = builder.width;
        height = builder.height;
        fontSize = builder.fontSize;
        borderThickness = builder.borderThickness;
        // Only an OvalShape counts as round, and that decides whether draw strokes an oval or a
        // rectangle for the border.
        round = builder.shape instanceof OvalShape;
        getPaint().setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setFakeBoldText(builder.isBold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setColor(darker(builder.color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
    }

    private static int darker(int color) {
        // Each channel is scaled by 0.9 and truncated, so 200,100,50 becomes 180,90,45. Color.rgb
        // makes the result opaque whatever the input alpha.
        return Color.rgb((int) (0.9f * Color.red(color)), (int) (0.9f * Color.green(color)), (int) (0.9f * Color.blue(color)));
    }

    @Override
    public void draw(Canvas canvas) {
        // The shape is filled first so the border and text paint over it.
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            RectF rect = new RectF(r);
            // The stroke straddles its path, so insetting by half the thickness keeps the whole
            // border inside the bounds.
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            if (round)
                canvas.drawOval(rect, borderPaint);
            else
                canvas.drawRect(rect, borderPaint);
        }
        // Translating to the bounds' corner lets the text be placed by local centre coordinates.
        // restoreToCount undoes the translation for later drawing on the same canvas.
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int w = r.width(); // the letter is centred on the bounds: a Fresco placeholder gets its view's size, not the tile's
        int h = r.height();
        // A negative fontSize, the builder default, means half the smaller side. Otherwise, when
        // width and height are set, the size scales with the bounds: fontSize 20 on a 40x40 tile
        // drawn at 80x80 gives 40. Without width and height, fontSize is used as is.
        textPaint.setTextSize(fontSize < 0 ? Math.min(w, h) / 2f : width > 0 && height > 0 ? fontSize * Math.min(w, h) / (float) Math.min(width, height) : fontSize);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the glyphs vertically.
        canvas.drawText(text, w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        // The text alpha is set along with the shape paint's alpha, so the letter fades with the
        // tile.
        textPaint.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        // A width left at the builder's -1 reports no intrinsic size, so the drawable takes
        // whatever bounds it is given.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A letter tile: white text on the colour. */
    public static TextDrawable createDrawable(Context context, String text, double fontSize, int color, int size) {
        // The double font size is truncated to an int, so 12.7 becomes 12.
        return builder().beginConfig().width(size).height(size).fontSize((int) fontSize).textColor(Color.WHITE).endConfig()
                .buildRect(text == null ? "" : text, color);
    }

    /** A text in textColor on a background colour. */
    public static TextDrawable createDrawable(Context context, String text, double fontSize, int textColor, int size, int bgColor) {
        return builder().beginConfig().width(size).height(size).fontSize((int) fontSize).textColor(textColor).endConfig()
                .buildRect(text == null ? "" : text, bgColor);
    }

    /**
     * A text in textColor on a background colour, round when photoShape asks for it; an icon is written in
     * the Font Awesome face.
     */
    public static TextDrawable createDrawable(Context context, String text, double fontSize, int textColor, int size, int bgColor,
                                              int photoShape, boolean isIcon) {
        IConfigBuilder config = builder().beginConfig().width(size).height(size).fontSize((int) fontSize).textColor(textColor);
        if (isIcon)
            config.useFont(getFont(context, text));
        // Shapes other than round get corners one eighth of the size, for example 8 pixels on a
        // 64-pixel tile.
        return photoShape == SHAPE_ROUND ? config.endConfig().buildRound(text == null ? "" : text, bgColor)
                : config.endConfig().buildRoundRect(text == null ? "" : text, bgColor, size / 8);
    }

    /** A round letter tile for chats: white text on the colour. */
    public static TextDrawable createDrawableChat(Context context, String text, double fontSize, int color, int size) {
        return builder().beginConfig().width(size).height(size).fontSize((int) fontSize).textColor(Color.WHITE).endConfig()
                .buildRound(text == null ? "" : text, color);
    }

    /** The Font Awesome face an icon is written in ("fab…" brands, "fas…" solid, others regular). */
    public static Typeface getFont(Context context, String icon) {
        // A null icon, or one starting with neither prefix, takes the regular face.
        String font = icon != null && icon.startsWith("fab") ? "fab" : icon != null && icon.startsWith("fas") ? "fas" : "";
        Typeface face = TextAwesome.getFace(context, font);
        // getFace returns null when the asset failed to load, so the system default face stands
        // in.
        return face != null ? face : Typeface.DEFAULT;
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder textColor(int color);

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder fontSize(int size);

        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRect(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);

        TextDrawable buildRound(String text, int color);
    }

    public static class Builder implements IConfigBuilder, IShapeBuilder {
        private String text = "";
        private int color = Color.GRAY;
        private int borderThickness;
        private int width = -1;
        private int height = -1;
        /**
         * The defaults are a light sans-serif face, white text, a grey fill and no border. Width,
         * height and font size default to -1, which draw and getIntrinsicWidth treat as unset.
         */
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private android.graphics.drawable.shapes.Shape shape = new RectShape();
        private int textColor = Color.WHITE;
        private int fontSize = -1;
        private boolean isBold;
        private boolean toUpperCase;

        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public IConfigBuilder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public IConfigBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public IConfigBuilder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public IConfigBuilder bold() {
            this.isBold = true;
            return this;
        }

        public IConfigBuilder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        /**
         * beginConfig and endConfig both return this same builder; the two interfaces only narrow
         * which calls can follow.
         */
        public IConfigBuilder beginConfig() {
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            this.shape = new RectShape();
            return build(text, color);
        }

        public TextDrawable buildRoundRect(String text, int color, int radius) {
            // The array holds eight values, an x and a y radius for each of the four corners, all
            // equal.
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            this.shape = new RoundRectShape(radii, null, null);
            return build(text, color);
        }

        public TextDrawable buildRound(String text, int color) {
            this.shape = new OvalShape();
            return build(text, color);
        }

        /**
         * Shape, colour and text are overwritten on each build, so a reused builder carries its
         * other settings over from the previous tile.
         */
        private TextDrawable build(String text, int color) {
            this.color = color;
            this.text = text == null ? "" : text;
            return new TextDrawable(this);
        }
    }
}
