/*
 * Wraps an Android Canvas and Paint behind a small drawing API with bitmask anchor constants. Each
 * drawImage call for an Image writes the drawn x,y back onto that image, which callers read for
 * hit testing. Anchors only choose the paint's text alignment and never shift where a bitmap
 * lands.
 */
package cn.telvebex.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

public class Graphics {
    // 锚点常量(位掩码)
    public static final int TOP = 16;

    public static final int VCENTER = 32;

    public static final int BOTTOM = 2;

    public static final int BASELINE = 1;

    // 线型常量
    public static final int SOLID = 2;

    public static final int DOTTED = 1;

    public static final int HCENTER = 64;

    public static final int LEFT = 4;

    public static final int RIGHT = 8;
    private Canvas canvas;
    private Paint paint;
    private Bitmap bitmap;

    Paint outlinePaint;

    public Graphics(Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap);
    }

    public Graphics(Canvas canvas, Bitmap bitmap) {
        // setFont must run first, because it creates the paint that outlinePaint is copied from.
        this.setFont();
        this.canvas = canvas;
        this.bitmap = bitmap;
        canvas.save();
        outlinePaint = new Paint(paint);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 设置颜色
     */
    public void setColor(int rgb) {
        // Forces opaque alpha: 0x123456 becomes 0xFF123456, so any alpha given in rgb is
        // overridden.
        paint.setColor(0xFF000000 | rgb);
    }

    /**
     *
     * 画填充矩形
     *
     */
    public void fillRect(int x, int y, int width, int height) {
        // Converts width and height to right and bottom edges; (10, 20, 30, 40) fills x 10 to 40
        // and y 20 to 60.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void setFont() {
        paint = new Paint();
    }

    public void setClip(int x, int y, int w, int h) {
        // REPLACE discards the previous clip instead of intersecting with it.
        canvas.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
    }

    public void drawImage(Bitmap img, int x, int y, int align) {
        setAlign(align);
        drawImage(img, x, y);
    }

    /**
     * 绘制图片并记录其绘制坐标
     */
    public void drawImage(Image img, int x, int y, int align) {
        // A null image or bitmap draws nothing and records no position.
        if (img != null && img.getBitmap() != null) {
            setAlign(align);
            img.setX(x);
            img.setY(y);
            drawImage(img.getBitmap(), x, y);
        }
    }

    public void drawImage(Bitmap img, int x, int y) {
        canvas.drawBitmap(img, x, y, paint);
    }

    // 根据锚点设置文字对齐方式
    public void setAlign(int align) {
        // Only whole values match: HCENTER | VCENTER (96) fits no branch, so the alignment and
        // text size stay as they were.
        if (Graphics.LEFT == align || (Graphics.LEFT | Graphics.TOP) == align || (Graphics.LEFT | Graphics.BOTTOM) == align) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(22);
        } else if (Graphics.HCENTER == align || (Graphics.HCENTER | Graphics.TOP) == align) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(22);
        } else if (Graphics.RIGHT == align || (Graphics.RIGHT | Graphics.TOP) == align) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(22);
        }
    }

}
