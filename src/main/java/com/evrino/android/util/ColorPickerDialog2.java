/*
 * Shows a dialog with a 3-by-5 grid of fixed colour swatches, drawn over a background filled with
 * the currently chosen colour. Touching down or moving over a swatch selects it and repaints the
 * background. Lifting the finger over a swatch reports the chosen colour through a wrapper
 * listener, which forwards it to the caller's listener and then dismisses the dialog. The window
 * wraps the view's fixed measured size, so the grid geometry alone decides the dialog's size.
 */
package com.evrino.android.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evrino.android.ActiveMeeting7.R;

public class ColorPickerDialog2 extends Dialog {

    /**
     * Receives the chosen colour as an ARGB int.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * The caller's listener. It is only reached through the wrapper built in onCreate, which also
     * dismisses the dialog.
     */
    private OnColorChangedListener mListener;
    /**
     * Shown as the background until a swatch is touched, and reported if the first touch lands on
     * it.
     */
    private int mInitialColor;

    private static class ColorPickerView extends View {
        private Paint mPaint;
        private OnColorChangedListener mListener;
        /**
         * There are 15 entries, one per cell, in row-major order (index = col + row * mCols). The
         * counts in mRows and mCols must multiply to this length, or onDraw indexes past the end.
         */
        private final int[] mColors;
        private int mColor;

        /**
         * These sizes are raw pixels, not scaled by screen density, so the grid looks smaller on
         * denser screens.
         */
        private int mUW = 64;//单元格宽
        private int mUH = 64;//单元格高

        private int mRows = 3;//行数
        private int mCols = 5;//列数
        /**
         * The gap is left before every cell and after the last one, on both axes.
         */
        private int mSpace = 5;//间隔

        ColorPickerView(Context c, OnColorChangedListener l, int color) {
            super(c);

            mListener = l;
            mColors = new int[]{0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFFFF00FF, 0xFF0000FF, 0xFFFF0000, 0xFF000080,
                    0xFF008080, 0xFF008000, 0xFF800080, 0xFF800000, 0xFF808000, 0xFF808080, 0xFFFFFFFF, 0xFF000000};
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(1);
            mColor = color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background shows the current selection through the gaps between swatches.
            canvas.drawColor(mColor);
            for (int nRow = 0; nRow < mRows; ++nRow) {
                for (int nCol = 0; nCol < mCols; ++nCol) {
                    mPaint.setColor(mColors[nCol + nRow * mCols]);

                    // Cell rect is [(c+1)*space + c*w, (c+1)*(w+space)]. For col 1, row 0: left
                    // 74, top 5, right 138, bottom 69, which gives a 64 by 64 cell.
                    Rect rect = new Rect((nCol + 1) * mSpace + nCol * mUW, (nRow + 1) * mSpace + nRow * mUH,
                                   (nCol + 1) * (mUW + mSpace), (nRow + 1) * (mUH + mSpace));
                    canvas.drawRect(rect, mPaint);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's measure specs. The size is always (64+5)*5+5 = 350 by
            // (64+5)*3+5 = 212 pixels.
            setMeasuredDimension((mUW + mSpace) * mCols + mSpace, (mUH + mSpace) * mRows + mSpace);
        }

        /**
         * Maps a touch point to a swatch index by testing each axis against the same cell bounds
         * that onDraw uses.
         */
        private int findColorIndex(int x, int y) {
            int nX = -1;
            int nY = -1;

            for (int col = 0; col < mCols; ++col) {
                // The comparisons are strict, so a point on a cell edge counts as a gap. For
                // example, x = 74 misses col 1, but x = 75 hits it.
                if (x > (col + 1) * mSpace + col * mUW && x < (col + 1) * (mUW + mSpace)) {
                    nX = col;
                    break;
                }
            }

            for (int row = 0; row < mRows; ++row) {
                if ((y > (row + 1)*mSpace + row * mUH) && y < (row + 1) * (mUH + mSpace)) {
                    nY = row;
                    break;
                }
            }

            // Returns -1 when either axis falls in a gap or outside the grid.
            return ((nX < 0 || nY < 0) ? -1 : (nX + nY * mCols));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int index = findColorIndex(x, y);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Touches in gaps leave the previous selection in place.
                    if (-1 != index) {
                        mColor = mColors[index];
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (-1 != index) {
                        // Reports mColor, the colour set by the latest down or move over a swatch;
                        // it is not recomputed from the lift position. Lifting over a gap reports
                        // nothing and leaves the dialog open.
                        mListener.colorChanged(mColor);
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
            // Returning true for every action keeps the later MOVE and UP events of the gesture
            // coming to this view.
            return true;
        }
    }

    public ColorPickerDialog2(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that a completed pick also closes the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };

        // Window features must be requested before setContentView, which is called two lines
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(new ColorPickerView(getContext(), l, mInitialColor));
        setTitle(getContext().getResources().getString(R.string.pickcolor));
        // A tap outside the dialog closes it without calling any listener.
        this.setCanceledOnTouchOutside(true);
    }
}
