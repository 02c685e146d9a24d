/*
 * Draws one bitmap itself through a Matrix, letting the user pan it with one finger and pinch-zoom
 * it between its fit scale and four times that. onTouchEvent only updates state (mode, scale, step
 * ratio, pending deltas, pinch midpoint) and invalidates; onDraw picks a drawing routine by mode,
 * and those routines rebuild the matrix and write back offset and displayed size. Order matters:
 * onLayout must record the view size before the first draw, and drawInitial, run while mode is 1,
 * sets minScale and the starting offset that later pans and pinches build on.
 */
package com.dalrolix.water.ui.photograph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private Bitmap bitmap;
    /**
     * 用于对图片进行移动和缩放变化的矩阵
     */
    private Matrix matrix = new Matrix();

    /**
     * Keeps the bitmap for onDraw instead of handing it to ImageView; mode, scale and offset are
     * left as they are.
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        bitmap = bm;
        invalidate();
    }

    /**
     * 视图的宽度
     */
    private int viewWidth;
    /**
     * 视图的高度
     */
    private int viewHeight;
    /**
     * 两指中点X坐标
     */
    private float midX;
    /**
     * 两指中点Y坐标
     */
    private float midY;
    /**
     * 手指移动的距离
     */
    private float deltaX;
    /**
     * 手指移动的距离
     */
    private float deltaY;
    /**
     * 当前图片的宽度
     */
    private float imageWidth;
    /**
     * 当前图片的高度
     */
    private float imageHeight;
    /**
     * 两指连线距离
     */
    private double lastDistance;
    /**
     * 手指最后一次触摸的坐标
     */
    private float lastTouchX = -1;
    /**
     * 手指最后一次触摸的坐标
     */
    private float lastTouchY = -1;
    /**
     * 标记模式，1:初始化状态 2:放大状态 3:缩小状态 4:移动状态
     */
    private int mode = 1;
    /**
     * 缩小的极限
     */
    private float minScale;
    /**
     * 当前的缩放比例
     */
    private float scale;
    /**
     * 图片当前在X轴偏移的偏移值
     */
    private float translateX;
    /**
     * 图片当前在Y轴偏移的偏移值
     */
    private float translateY;
    /**
     * 图片相比上次缩放变化的百分比
     */
    private float scaleRatio;

    /**
     * 根据手指在屏幕上的不同操作，做出不同的响应。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At fit scale the parent may intercept, so a pager can take swipes; once zoomed, drags
        // stay here and pan. The exact float match holds after zooming out because the pinch clamp
        // assigns minScale itself.
        if (minScale == scale) {
            this.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = getFingerDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (event.getPointerCount() == 1) {
                    float xMove = event.getX();
                    float yMove = event.getY();
                    // -1 means no point since the last lift, so the first move gives zero deltas
                    // instead of a jump.
                    if (lastTouchX == -1 && lastTouchY == -1) {
                        lastTouchX = xMove;
                        lastTouchY = yMove;
                    }
                    mode = 4;
                    deltaX = xMove - lastTouchX;
                    deltaY = yMove - lastTouchY;

                    // A pan that would open a gap is dropped whole, not shortened: view 1080,
                    // image 2160, translateX -1000, deltaX -200 gives 1080 + 1200 = 2280 > 2160,
                    // so deltaX becomes 0. An axis narrower than the view never pans.
                    if (translateX + deltaX > 0) {
                        deltaX = 0;
                    } else if (viewWidth - (translateX + deltaX) > imageWidth) {
                        deltaX = 0;
                    }
                    if (translateY + deltaY > 0) {
                        deltaY = 0;
                    } else if (viewHeight - (translateY + deltaY) > imageHeight) {
                        deltaY = 0;
                    }
                    invalidate();
                    lastTouchX = xMove;
                    lastTouchY = yMove;
                } else if (event.getPointerCount() == 2) {
                    updateMidPoint(event);
                    double fingerDis = getFingerDistance(event);
                    if (fingerDis > lastDistance) {
                        mode = 2;
                    } else {
                        mode = 3;
                    }
                    // 进行缩放倍数检查，最多只允许将图片放大4倍，最多只允许将图片缩小至初始化比例
                    if ((mode == 2 && scale < minScale * 4) || (mode == 3 && scale > minScale)) {
                        // The step is relative to the last applied spread: fingers going from 200
                        // to 300 pixels give 1.5, so scale 1 becomes 1.5. lastDistance only
                        // advances when a step is applied.
                        scaleRatio = (float) (fingerDis / lastDistance);
                        scale = scale * scaleRatio;
                        // 调整缩放比例后，最大只允许将图片放大4倍，最小只允许将图片缩小至初始化比例
                        if (scale > minScale * 4) {
                            scale = minScale * 4;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        invalidate();
                        lastDistance = fingerDis;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Going from two fingers to one clears the last point, so the remaining finger
                // does not pan by the gap to the point recorded before the pinch.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
            default:
                break;

        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 在onLayout中初始化一些数据
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Drawing and every clamp read these fields, so they stay zero until the first layout.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    /**
     * 根据不同的模式执行不同的绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Case 1 has no break: after drawInitial, the default branch draws again with the same
        // matrix. Mode stays 1 until a touch, so each redraw until then refits the image.
        switch (mode) {
            case 1:
                if (bitmap != null) {
                    drawInitial(canvas);
                }
            default:
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
            case 2:
            case 3:
                if (bitmap != null) {
                    drawScaled(canvas);

                }
                break;
            case 4:
                if (bitmap != null) {
                    drawTranslated(canvas);
                }
                break;
        }
    }

    /**
     * 对图片进行缩放绘制，绘制过程中需要注意对图片边界进行检测和处理
     */
    private void drawScaled(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        float newTranslateX, newTranslateY;

        // imageWidth is still last frame's size; while narrower than the view the image is
        // centred. Otherwise the offset scales about the pinch midpoint so the point under it
        // stays put: translateX -100, midX 500, ratio 1.2 gives -120 - 100 = -220.
        if (imageWidth < viewWidth) {
            newTranslateX = (viewWidth - scaledWidth) / 2;
        } else {
            newTranslateX = translateX * scaleRatio + midX * (1 - scaleRatio);
            // Keeps the left edge at or left of 0 and the right edge at or right of the view's
            // edge.
            if (newTranslateX > 0) {
                newTranslateX = 0;
            } else if (viewWidth - newTranslateX > scaledWidth) {
                newTranslateX = viewWidth - scaledWidth;
            }
        }

        if (imageHeight < viewHeight) {
            newTranslateY = (viewHeight - scaledHeight) / 2;
        } else {
            newTranslateY = translateY * scaleRatio + midY * (1 - scaleRatio);
            if (newTranslateY > 0) {
                newTranslateY = 0;
            } else if (viewHeight - newTranslateY > scaledHeight) {
                newTranslateY = viewHeight - scaledHeight;
            }
        }

        matrix.postTranslate(newTranslateX, newTranslateY);
        translateX = newTranslateX;
        translateY = newTranslateY;
        // These sizes drive the pan clamps and the next frame's centring test.
        imageWidth = scaledWidth;
        imageHeight = scaledHeight;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 对图片进行移动绘制，绘制过程中需要注意对图片边界进行检测和处理
     */
    private void drawTranslated(Canvas canvas) {
        matrix.reset();
        // The deltas were already clamped in onTouchEvent, so they are applied here without
        // further checks, once: a redraw without a new move keeps the image where it is.
        float newTranslateX = translateX + deltaX;
        float newTranslateY = translateY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(newTranslateX, newTranslateY);
        translateX = newTranslateX;
        translateY = newTranslateY;
        deltaX = 0;
        deltaY = 0;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 对图片进行初始化操作，包括让图片居中，以及当图片大于屏幕宽高时，对图片进行压缩。
     *
     */
    private void drawInitial(Canvas canvas) {
        if (bitmap != null) {

            matrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // 若图片的宽和高均小于屏幕宽和高，则让图片居中显示
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                float translateX = (viewWidth - bitmap.getWidth()) / 2.0f;
                float translateY = (viewHeight - bitmap.getHeight()) / 2.0f;
                matrix.postTranslate(translateX, translateY);
                this.translateX = translateX;
                this.translateY = translateY;
                scale = 1;
                minScale = 1;
                imageWidth = bitmapWidth;
                imageHeight = bitmapHeight;
            } else {
                // Otherwise the axis overflowing by more pixels is fitted: a 2000x1000 bitmap in a
                // 1080x1700 view overflows by 920 and -700, so scale 0.54, height 540, translateY
                // (1700 - 540) / 2 = 580.
                if (bitmapWidth - viewWidth > bitmapHeight - viewHeight) {
                    float scale = viewWidth / (bitmapWidth * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateY = (viewHeight - (bitmapHeight * scale)) / 2;
                    matrix.postTranslate(0, translateY);
                    this.translateY = translateY;
                    minScale = scale;
                    this.scale = scale;
                } else {
                    float scale = viewHeight / (bitmapHeight * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateX = (viewWidth - (bitmapWidth * scale)) / 2;
                    matrix.postTranslate(translateX, 0);
                    this.translateX = translateX;
                    minScale = scale;
                    this.scale = scale;
                }
                // minScale is the pinch floor and the base of its 4x cap.
                imageWidth = minScale * bitmapWidth;
                imageHeight = minScale * bitmapHeight;

            }
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 计算两个手指之间的距离。
     *
     */
    private double getFingerDistance(MotionEvent event) {
        // Only pointers 0 and 1 are used; further fingers are ignored.
        float moveX = Math.abs(event.getX(0) - event.getX(1));
        float moveY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(moveX * moveX + moveY * moveY);
    }

    /**
     * 计算两个手指的中点坐标。
     *
     */
    private void updateMidPoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        // The pivot drawScaled keeps fixed while zooming.
        midX = (x0 + x1) / 2;
        midY = (y0 + y1) / 2;
    }
}
