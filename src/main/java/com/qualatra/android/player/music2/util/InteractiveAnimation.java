/*
 * Holds a bitmap and a position set from outside. Each tick advances the position by dx and dy,
 * reversing either direction when the next step would leave the view. It then invalidates, so
 * onDraw paints the bitmap at the new place. Nothing moves or is drawn until image, posX and posY
 * are all set.
 */
package com.qualatra.android.player.music2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The interactive image drawn above the ads. Each tick moves it one step, bouncing off the view's
 * edges. Type "HIDDEN" draws nothing.
 */
public class InteractiveAnimation extends View {

    private static final int STEP = 5;

    private Integer posX;
    private Integer posY;
    private Bitmap image;
    private String type;
    /**
     * Starts moving right and down. Only the sign ever changes, so the speed stays STEP pixels per
     * tick.
     */
    private int dx = STEP;
    private int dy = STEP;

    public InteractiveAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosX(Integer posX) {
        this.posX = posX;
    }

    public void setPosY(Integer posY) {
        this.posY = posY;
    }

    public void setImageUrl(String path) {
        this.image = path == null ? null : BitmapFactory.decodeFile(path);
    }

    public void setType(String type) {
        this.type = type;
    }

    private boolean drawable() {
        return image != null && posX != null && posY != null && !"HIDDEN".equals(type);
    }

    public void tick() {
        try {
            if (drawable()) {
                // Tests the next position, not the current one. Example: view width 100, image
                // width 20, posX 78. Since 78+5+20 is over 100, dx becomes -5 and posX goes to 73.
                if (posX + dx < 0 || posX + dx + image.getWidth() > getWidth()) {
                    dx = -dx;
                }
                if (posY + dy < 0 || posY + dy + image.getHeight() > getHeight()) {
                    dy = -dy;
                }
                posX += dx;
                posY += dy;
            }
            // Invalidates even when nothing moved, so a new type or image is redrawn on the next
            // tick.
            invalidate();
        } catch (Throwable t) {
            // a tick never stops the animation
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable()) {
            canvas.drawBitmap(image, posX, posY, null);
        }
    }
}
