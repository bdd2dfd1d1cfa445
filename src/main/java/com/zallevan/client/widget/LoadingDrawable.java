/*
 * Draws an animated spinning arc. A ValueAnimator running from 0 to 1 reports to
 * SpinnerFrameListener and SpinnerAnimListener, which are both given this drawable and its ring;
 * updateArc and updateArcEnds write the ring's offsets, its color and the canvas rotation from
 * such a fraction, and draw() renders that state. The ring holds two sets of numbers: the offsets
 * that get drawn, and the trims that storeStartValues copies from them as the starting point of a
 * pass. start() picks a 666 ms restart pass while an arc is still visible, or otherwise a 1332 ms
 * full cycle from a reset ring; stop() cancels the animator and clears everything.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LoadingDrawable extends Drawable implements Animatable {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Default palette holding one opaque black color. With a single entry, getNextColorIndex wraps
     * to 0, so the fade in updateArcEnds blends black into black.
     */
    private static final int[] COLORS = new int[] { 0xFF000000};

    /**
     * Holds all arc geometry, paint and color state; draw() and the frame methods read and write
     * it.
     */
    private final ArcState ring;
    private Resources resources;
    private Animator animator;
    /**
     * Whole-canvas rotation in degrees, applied in draw(), set by updateArc and reset to 0 by
     * stop().
     */
    private float rotation;
    /**
     * Set to true when start() chooses the restart pass; while it is true, updateArc takes the
     * updateRestartingArc path instead of the grow-and-shrink cycle.
     */
    boolean restarting;
    /**
     * Added to the frame fraction before it is scaled by 216 degrees in updateArc, so the canvas
     * rotation can carry on from earlier cycles.
     */
    float rotationOffset;

    /**
     * Builds the ring with the single black color and a 2.5 stroke, which replaces ArcState's
     * default of 5, and then creates the animator so that start() and isRunning() can use it at
     * once.
     */
    public LoadingDrawable(Context context) {
        resources = context.getResources();
        ring = new ArcState();
        ring.setColors(COLORS);
        setStrokeWidth(2.5f);
        setupAnimator();
    }
    private void setupAnimator() {
        ArcState ring = this.ring;
        // One pass runs the fraction from 0 to 1. INFINITE with RESTART starts each repeat at 0
        // again, and the linear interpolator leaves all easing to updateArc.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new SpinnerFrameListener(this, ring));
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.RESTART);
        va.setInterpolator(LINEAR_INTERPOLATOR);
        va.addListener(new SpinnerAnimListener(this, ring));
        this.animator = va;
    }

        private void setRotation(float rotation) {
        this.rotation = rotation;
    }

    private void updateRestartingArc(float progress, ArcState ring) {
        this.updateArcEnds(progress, ring);
        // Rounds the rotation up to the whole number floor(rotation / 0.8) + 1. For example, with
        // rotation 0.5 the target is 1, so at progress 0.5 the rotation offset is 0.5 + (1 - 0.5)
        // * 0.5 = 0.75. With startTrim 0.1 and endTrim 0.6, the start offset is 0.1 + (0.6 - 0.01
        // - 0.1) * 0.5 = 0.345, closing in on the end.
        float expectedRotation = (float)(Math.floor((double)(ring.getRotation() / 0.8F)) + 1.0D);
        ring.setStartOffset(ring.getStartTrim() + (ring.getEndTrim() - 0.01F - ring.getStartTrim()) * progress);
        ring.setEndOffset(ring.getEndTrim());
        ring.setRotationOffset(ring.getRotation() + (expectedRotation - ring.getRotation()) * progress);
    }

    /**
     * Rotates the whole canvas about the bounds' center, lets the ring draw inside that rotation,
     * and restores the canvas so the rotation does not carry over to later drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(this.rotation, bounds.exactCenterX(), bounds.exactCenterY());
        this.ring.draw2(canvas, bounds);
        canvas.restore();
    }

    @Override
    public int getAlpha() {
        return this.ring.getAlpha2();
    }

    @Override
    public boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is stored on the ring and applied to the arc and arrow paints at draw time;
        // invalidateSelf asks for a redraw.
        this.ring.setAlpha2(alpha);
        this.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Only the arc paint receives the filter; the arrow paint is left as it is.
        this.ring.setColorFilter2(cf);
        this.invalidateSelf();
    }

    public void setStrokeWidth(float w) {
        this.ring.setStrokeWidth(w);
        this.invalidateSelf();
    }

    /**
     * Copies the drawn offsets into the trims, then picks a pass. If the arc still has length (end
     * offset differs from start offset), a 666 ms restart pass runs. Otherwise the ring is reset
     * to the first color and zero progress, and a 1332 ms full cycle runs. For example, after
     * stop() both offsets are 0, so start() picks the full cycle.
     */
    @Override
    public void start() {
        // Cancelling first keeps repeated start() calls from running on top of each other.
        this.animator.cancel();
        this.ring.storeStartValues();
        if (this.ring.getEndOffset() != this.ring.getStartOffset()) {
            this.restarting = true;
            this.animator.setDuration(666L);
            this.animator.start();
        } else {
            this.ring.setColorIndex(0);
            this.ring.resetProgress();
            this.animator.setDuration(1332L);
            this.animator.start();
        }
    }

    /**
     * Cancels the animator, sets the canvas rotation to 0, hides the arrow, resets the ring to its
     * first color and an empty arc, then redraws. The next start() therefore takes the full-cycle
     * branch.
     */
    @Override
    public void stop() {
        this.animator.cancel();
        this.setRotation(0.0F);
        this.ring.setShowArrow(false);
        this.ring.setColorIndex(0);
        this.ring.resetProgress();
        this.invalidateSelf();
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.ring.setStrokeCap(strokeCap);
        this.invalidateSelf();
    }

    /**
     * Colors must not be empty, because setColorIndex reads colors[0] and getNextColorIndex takes
     * the remainder by the length. The array is stored as passed, not copied.
     */
    public void setColors(int... colors) {
        this.ring.setColors(colors);
        this.ring.setColorIndex(0);
        this.invalidateSelf();
    }

    /**
     * Color step of a frame. In the last quarter of the fraction, the ring color is blended from
     * the current palette entry toward the next one; before that, it is set to the current entry.
     * For example, at 0.875 the blend amount is (0.875 - 0.75) / 0.25 = 0.5, halfway between the
     * two.
     */
    void updateArcEnds(float interpolatedTime, ArcState ring) {
        int startingColor;
        if ((double)interpolatedTime > 0.75D) {
            startingColor = ring.getCurrentColor();
            int nextColor = ring.getNextColor();
            ring.setCurrentColor(this.interpolateColor((interpolatedTime - 0.75F) / 0.25F, startingColor, nextColor));
        } else {
            ring.setCurrentColor(ring.getCurrentColor());
        }
    }

    /**
     * Writes one frame into the ring and the canvas rotation. A restart pass goes to
     * updateRestartingArc. Otherwise the frame at exactly 1.0 is skipped unless
     * applyTransformation is true.
     */
    void updateArc(float interpolatedTime, ArcState ring, boolean applyTransformation) {
        if (this.restarting) {
            this.updateRestartingArc(interpolatedTime, ring);
        } else if (interpolatedTime != 1.0F || applyTransformation) {
            float startingRotation = ring.getRotation();
            float startTrim;
            float endTrim;
            // first half grows the arc's end, second half pulls its start after it
            if (interpolatedTime < 0.5F) {
                startTrim = ring.getStartTrim();
                // The end grows from startTrim + 0.01 at fraction 0 to startTrim + 0.8 at 0.5,
                // eased by the interpolator fed the fraction doubled; for example, fraction 0.25
                // feeds it 0.5.
                endTrim = FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation(interpolatedTime / 0.5F) * 0.79F + 0.01F + startTrim;
            } else {
                // The end is held at startTrim + 0.79 while the start closes in. At fraction 1 the
                // eased value is 1, so the start lands at endTrim - 0.01 and leaves an arc of
                // 0.01.
                endTrim = ring.getStartTrim() + 0.79F;
                startTrim = endTrim - ((1.0F - FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation((interpolatedTime - 0.5F) / 0.5F)) * 0.79F + 0.01F);
            }

            // Over a cycle the rotation offset advances by about 0.21 turns. The canvas rotation
            // is 216 degrees per unit of (fraction + rotationOffset); for example, fraction 0.5
            // with offset 0 gives 108 degrees.
            float newRotationOffset = startingRotation + 0.20999998F * interpolatedTime;
            float rotation = (interpolatedTime + this.rotationOffset) * 216.0F;
            ring.setStartOffset(startTrim);
            ring.setEndOffset(endTrim);
            ring.setRotationOffset(newRotationOffset);
            this.setRotation(rotation);
        }
    }

    /**
     * Blends two ARGB colors one channel at a time, each channel moving linearly with progress and
     * truncated toward zero. For example, alpha 0 to 255 at progress 0.5 gives 0 + (int) 127.5 =
     * 127. Addition binds tighter than shift and shift tighter than |, so each channel is summed
     * before it is shifted into place.
     */
    private int interpolateColor(float progress, int startColor, int endColor) {
        int startA = startColor >> 24 & 255;
        int startR = startColor >> 16 & 255;
        int startG = startColor >> 8 & 255;
        int startB = startColor & 255;
        int endA = endColor >> 24 & 255;
        int endR = endColor >> 16 & 255;
        int endG = endColor >> 8 & 255;
        int endB = endColor & 255;
        return startA + (int)((float)(endA - startA) * progress) << 24 | startR + (int)((float)(endR - startR) * progress) << 16 | startG + (int)((float)(endG - startG) * progress) << 8 | startB + (int)((float)(endB - startB) * progress);
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, which tells Android the drawable may have partly
        // transparent pixels.
        return -3;
    }

    /**
     * Mutable state of one arc: the drawn offsets (startOffset, endOffset and rotationOffset, all
     * fractions of a full turn), the trims captured from them, the paints, the color palette and
     * the arrow geometry. draw2 turns the fractions into degrees.
     */
    static class ArcState {
        int[] colors;
        int colorIndex;
        final RectF arcBounds = new RectF();
        final Paint arcPaint = new Paint();
        final Paint arrowPaint = new Paint();
        final Paint circlePaint = new Paint();
        float startOffset = 0.0F;
        float endOffset = 0.0F;
        float rotationOffset = 0.0F;
        /**
         * startTrim, endTrim and rotation hold the values that storeStartValues captured or
         * resetProgress set to 0; the frame math starts from them.
         */
        float startTrim;
        float endTrim;
        float rotation;
        float strokeWidth = 5.0F;
        int arrowWidth;
        int arrowHeight;
        float arrowScale = 1.0F;
        int currentColor;
        boolean showArrow;
        Path arrowPath;
        /**
         * At 0 or below, draw2 fits the arc to the bounds; above 0, it is the base of the arc
         * radius.
         */
        float arrowOffset;
        int alpha = 255;

        ArcState() {
            this.arcPaint.setStrokeCap(Paint.Cap.SQUARE);
            this.arcPaint.setAntiAlias(true);
            this.arcPaint.setStyle(Paint.Style.STROKE);
            this.arrowPaint.setStyle(Paint.Style.FILL);
            this.arrowPaint.setAntiAlias(true);
            // Color 0 is fully transparent, so the backing circle drawn in draw2 stays invisible
            // unless this paint changes.
            this.circlePaint.setColor(0);
        }

        int getAlpha2() {
            return this.alpha;
        }

        float getEndOffset() {
            return this.endOffset;
        }

        void setCurrentColor(int color) {
            this.currentColor = color;
        }

        int getNextColor() {
            return this.colors[this.getNextColorIndex()];
        }

        /**
         * Also resets currentColor to that palette entry, which throws away any blended color.
         */
        void setColorIndex(int index) {
            this.colorIndex = index;
            this.currentColor = this.colors[this.colorIndex];
        }

        /**
         * Wraps around; for example, with 3 colors, index 2 gives 0.
         */
        int getNextColorIndex() {
            return (this.colorIndex + 1) % this.colors.length;
        }

        float getStartOffset() {
            return this.startOffset;
        }

        void setShowArrow(boolean show) {
            if (this.showArrow != show) {
                this.showArrow = show;
            }

        }

        /**
         * Reads the palette entry, not currentColor, so it ignores any blend set through
         * setCurrentColor.
         */
        int getCurrentColor() {
            return this.colors[this.colorIndex];
        }

        float getEndTrim() {
            return this.endTrim;
        }

        float getRotation() {
            return this.rotation;
        }

        float getStartTrim() {
            return this.startTrim;
        }

        void goToNextColor() {
            this.setColorIndex(this.getNextColorIndex());
        }

        void resetProgress() {
            this.startTrim = 0.0F;
            this.endTrim = 0.0F;
            this.rotation = 0.0F;
            this.setStartOffset(0.0F);
            this.setEndOffset(0.0F);
            this.setRotationOffset(0.0F);
        }

        /**
         * Captures the drawn offsets as the starting point for the next pass; updateArc and
         * updateRestartingArc compute from these values.
         */
        void storeStartValues() {
            this.startTrim = this.startOffset;
            this.endTrim = this.endOffset;
            this.rotation = this.rotationOffset;
        }

        void setColors(int[] colors) {
            this.colors = colors;
            this.setColorIndex(0);
        }

        /**
         * When arrowOffset is positive, the radius is arrowOffset plus half the stroke. Otherwise
         * it is half the shorter side minus the larger of half the scaled arrow width and half the
         * stroke; for example, 100x60 bounds, a stroke of 2.5 and arrowWidth 0 give 30 - 1.25 =
         * 28.75.
         */
        void draw2(Canvas canvas, Rect bounds) {
            RectF arcBounds = this.arcBounds;
            float arcRadius = this.arrowOffset + this.strokeWidth / 2.0F;
            if (this.arrowOffset <= 0.0F) {
                arcRadius = (float) Math.min(bounds.width(), bounds.height()) / 2.0F - Math.max(this.arrowWidth * this.arrowScale / 2.0F, this.strokeWidth / 2.0F);
            }

            arcBounds.set(bounds.centerX() - arcRadius, bounds.centerY() - arcRadius, bounds.centerX() + arcRadius, bounds.centerY() + arcRadius);
            // Offsets are fractions of a turn. A start of 0.1 with rotation offset 0.2 is 108
            // degrees; the sweep is the end angle minus the start angle, so an end of 0.6 gives
            // 288 - 108 = 180 degrees.
            float startAngle = (this.startOffset + this.rotationOffset) * 360.0F;
            float endAngle = (this.endOffset + this.rotationOffset) * 360.0F - startAngle;
            this.arcPaint.setColor(this.currentColor);
            this.arcPaint.setAlpha(this.alpha);
            float inset = this.strokeWidth / 2.0F;
            // The inset places the backing circle inside the stroke; it is undone before drawArc
            // so that the arc uses the full radius.
            arcBounds.inset(inset, inset);

            canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2.0F, circlePaint);
            arcBounds.inset(-inset, -inset);
            canvas.drawArc(arcBounds, startAngle, endAngle, false, arcPaint);
            drawArrow(canvas, startAngle, endAngle, arcBounds);
        }

        void setStrokeCap(Paint.Cap strokeCap) {
            this.arcPaint.setStrokeCap(strokeCap);
        }

        void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            this.arcPaint.setStrokeWidth(strokeWidth);
        }

        void setStartOffset(float startOffset) {
            this.startOffset = startOffset;
        }

        void setAlpha2(int alpha) {
            this.alpha = alpha;
        }

        void setEndOffset(float endOffset) {
            this.endOffset = endOffset;
        }

        void setRotationOffset(float rotationOffset) {
            this.rotationOffset = rotationOffset;
        }

        /**
         * Builds a triangle at the arc's rightmost point (angle 0) and rotates it by start plus
         * sweep degrees so it sits at the arc's end; the path object is reused across frames.
         */
        void drawArrow(Canvas c, float startAngle, float sweepAngle, RectF bounds) {
            if (this.showArrow) {
                if (this.arrowPath == null) {
                    this.arrowPath = new Path();
                    this.arrowPath.setFillType(Path.FillType.EVEN_ODD);
                } else {
                    this.arrowPath.reset();
                }

                float radius = (float) Math.min(bounds.width(), bounds.height()) / 2.0F;
                float arrowWidth = this.arrowWidth * this.arrowScale / 2.0F;
                float startX = radius + bounds.centerX();
                float startY = bounds.centerY() + this.strokeWidth / 2.0F;
                this.arrowPath.moveTo(0.0F, 0.0F);
                this.arrowPath.lineTo(this.arrowWidth * this.arrowScale, 0.0F);
                this.arrowPath.lineTo(this.arrowWidth * this.arrowScale / 2.0F, this.arrowHeight * this.arrowScale);
                this.arrowPath.offset(startX - arrowWidth, startY);
                this.arrowPath.close();
                this.arrowPaint.setColor(this.currentColor);
                this.arrowPaint.setAlpha(this.alpha);
                c.save();
                c.rotate(startAngle + sweepAngle, bounds.centerX(), bounds.centerY());
                c.drawPath(this.arrowPath, this.arrowPaint);
                c.restore();
            }

        }

        void setColorFilter2(ColorFilter filter) {
            this.arcPaint.setColorFilter(filter);
        }
    }
}
