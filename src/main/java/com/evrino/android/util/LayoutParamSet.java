/*
 * Derives pixel sizes for a screen split into a tall top area and a bottom strip, from the width
 * and height given once to the constructor. It then returns new LayoutParams built from those
 * sizes for several arrangements: a column of three video tiles beside a work area, and two-,
 * three- and four-pane splits. findInWhitch reads the activity's current layout state and
 * containers and maps a touch point to the container under it using the same sizes, so the
 * placement methods and the hit test must change together. Nothing recomputes the sizes after
 * construction.
 */
package com.evrino.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrino.android.ActiveMeeting7.ActiveMeeting7Activity;

public class LayoutParamSet {

    /**
     * The activity whose layout state and container fields findInWhitch reads.
     */
    ActiveMeeting7Activity mContext = null;

    public int width = 0;
    public int height = 0;

    public int width_top = 0;
    public int height_top = 0;
    public int width_bottom = 0;
    public int height_bottom = 0;
    public int width_top_left = 0;
    public int width_top_right = 0;
    public int width_video = 0;
    public int height_video = 0;
    public int width_ewb = 0;
    public int height_ewb = 0;
    public int width_two = 0;
    public int height_two = 0;
    public int width_four = 0;
    public int height_four = 0;
    private int width_three_left = 0;
    private int height_three_left = 0;
    private int width_three_right = 0;
    private int height_three_right = 0;

    public LayoutParamSet(int w, int h, Context context) {
        // The context must be an ActiveMeeting7Activity, or this cast throws ClassCastException.
        mContext = (ActiveMeeting7Activity) context;

        width_top = width_bottom = width = w;
        height = h;
        // Worked example for w = 1280, h = 700: the bottom strip is 700 / 14 = 50 and the top area
        // is 650.
        height_bottom = height / 14;
        height_top = height - height_bottom;
        // Subtracting 9 leaves a 3-pixel gap above each of the three stacked tiles (see the
        // rpm_left_* margins). Here (650 - 9) / 3 = 213.
        height_video = (height_top - 9) / 3;
        // Gives a 4:3 tile: 4 * 213 / 3 = 284 wide. The left column is 287 wide, including the
        // tile's 3-pixel left margin.
        width_video = 4 * height_video /3;
        width_top_left = width_video + 3;
        width_top_right = width_top - width_top_left;
        // The work area is inset 3 pixels from the top and 6 pixels in width. In the example it is
        // 987 by 647, inside a 993-wide right part.
        height_ewb = height_top - 3;
        width_ewb = width_top_right - 6;
        // In the example each half is 639. height_two is the 4:3 height minus 1, which is 478.
        width_two = width_four = w / 2 - 1;
        height_two = width_two * 3 / 4 - 1;
        height_four = height / 2 -1;

        // In the example: left pane 425 wide, left tile 317 high, right pane 852 wide, and the
        // right pane's height is two left tiles, 634.
        width_three_left = width / 3 - 1;
        height_three_left = width_three_left * 3 / 4 - 1;
        width_three_right = 2 * width / 3 -1;
        height_three_right = height_three_left * 2;
    }

    public FrameLayout.LayoutParams fpm_top() {
        return new FrameLayout.LayoutParams(width_top, height_top, Gravity.TOP);
    }

    public FrameLayout.LayoutParams fpm_bottom() {
        return new FrameLayout.LayoutParams(width_bottom, height_bottom, Gravity.BOTTOM);
    }

    /**
     * Full top-area height, with the video column's width including its margin.
     */
    public FrameLayout.LayoutParams fpm_top_left() {
        return new FrameLayout.LayoutParams(width_top_left, height_top, Gravity.LEFT);
    }

    /**
     * The work-area size with a 3-pixel margin at the top and right, gravitated to the right edge
     * of the frame.
     */
    public FrameLayout.LayoutParams fpm_top_right() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width_ewb, height_ewb, Gravity.RIGHT);
        flp.rightMargin = 3;
        flp.topMargin = 3;
        return flp;

    }

    public FrameLayout.LayoutParams fpm_match_parent() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public FrameLayout.LayoutParams fpm_wrap_content() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }

    public FrameLayout.LayoutParams fpm_rightTop() {
        FrameLayout.LayoutParams Flp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        return Flp;
    }

    public FrameLayout.LayoutParams fpm_rightTop_return() {
        FrameLayout.LayoutParams Flp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        Flp.topMargin = 20;
        Flp.rightMargin = 28;
        return Flp;
    }

    /**
     * A square whose side is 1.5 bottom-strip heights (75 in the example), kept 3 pixels from the
     * bottom-right corner.
     */
    public FrameLayout.LayoutParams fpm_rightbottom() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(height_bottom * 3 / 2, height_bottom * 3 / 2,
                Gravity.BOTTOM | Gravity.RIGHT);
        lp.rightMargin = 3;
        lp.bottomMargin = 3;
        return lp;
    }

    /**
     * One tile-sized frame 3 pixels in from the top-left corner.
     */
    public FrameLayout.LayoutParams fpm_video() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width_video, height_video);
        flp.topMargin = 3;
        flp.leftMargin = 3;
        return flp;
    }

    /**
     * Same size as fpm_video but with no margins.
     */
    public FrameLayout.LayoutParams fpm_floating() {
        return new FrameLayout.LayoutParams(width_video, height_video, Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Unlike fpm_top_right, this uses the full right-part width and top-area height rather than
     * the inset work-area size.
     */
    public FrameLayout.LayoutParams fpm_workSpace() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width_top_right, height_top);
        flp.rightMargin = 3;
        flp.topMargin = 3;
        return flp;
    }

    public FrameLayout.LayoutParams fpm_twolay_left() {
        return new FrameLayout.LayoutParams(width_two, height_two, Gravity.LEFT | Gravity.CENTER);
    }

    public FrameLayout.LayoutParams fpm_twolay_right() {
        return new FrameLayout.LayoutParams(width_two, height_two, Gravity.RIGHT | Gravity.CENTER);
    }

    /**
     * Uses height_three_right, so this left pane is as tall as the two left tiles together.
     */
    public ViewGroup.LayoutParams fpm_threelay_left() {
        return new FrameLayout.LayoutParams(width_three_left, height_three_right, Gravity.LEFT | Gravity.CENTER);
    }

    public ViewGroup.LayoutParams fpm_threelay_left_top() {
        return new FrameLayout.LayoutParams(width_three_left, height_three_left, Gravity.LEFT | Gravity.TOP);
    }

    public ViewGroup.LayoutParams fpm_threelay_left_bottom() {
        return new FrameLayout.LayoutParams(width_three_left, height_three_left, Gravity.LEFT | Gravity.BOTTOM);
    }

    public ViewGroup.LayoutParams fpm_threelay_right() {
        return new FrameLayout.LayoutParams(width_three_right, height_three_right, Gravity.RIGHT | Gravity.CENTER);
    }

    /**
     * The four-pane columns span the full given height, bottom strip included.
     */
    public FrameLayout.LayoutParams fpm_fourlay_left() {
        return new FrameLayout.LayoutParams(width_four, height, Gravity.LEFT);
    }

    public FrameLayout.LayoutParams fpm_fourlay_right() {
        return new FrameLayout.LayoutParams(width_four, height, Gravity.RIGHT);
    }

    /**
     * One quadrant; it has no gravity, so its position comes from the parent or from margins set
     * later.
     */
    public FrameLayout.LayoutParams fpm_fourlay_screen() {
        return new FrameLayout.LayoutParams(width_four, height_four);
    }

    public LinearLayout.LayoutParams lpm_match_parent() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * The three tiles sit at top margins 3, h+6 and 2h+9, so each has a 3-pixel gap above it. With
     * h = 213 these are 3, 219 and 435.
     */
    public RelativeLayout.LayoutParams rpm_left_top() {
        RelativeLayout.LayoutParams rpm = new RelativeLayout.LayoutParams(width_video, height_video);
        rpm.leftMargin = 3;
        rpm.topMargin = 3;
        return rpm;
    }

    public RelativeLayout.LayoutParams rpm_left_center() {
        RelativeLayout.LayoutParams rpm = new RelativeLayout.LayoutParams(width_video, height_video);
        rpm.leftMargin = 3;
        rpm.topMargin = height_video + 6;
        return rpm;
    }

    public RelativeLayout.LayoutParams rpm_left_bottom() {
        RelativeLayout.LayoutParams rpm = new RelativeLayout.LayoutParams(width_video, height_video);
        rpm.leftMargin = 3;
        rpm.topMargin = height_video * 2 + 9;
        return rpm;
    }

    public RelativeLayout.LayoutParams rpm_right() {
        RelativeLayout.LayoutParams rpm = new RelativeLayout.LayoutParams(width_ewb, height_ewb);
        // Width_video plus 6 leaves the tile's 3-pixel left margin, the tile, and a 3-pixel gap.
        rpm.leftMargin = width_video + 6;
        rpm.topMargin = 3;
        return rpm;
    }

    /**
     * Maps a point to the container shown under it in the current mLayoutState; returns null when
     * the state is unknown or the point lies below the video column or top area in LS_NORMAL.
     */
    public FrameLayout findInWhitch(int x, int y) {
        FrameLayout layout = null;

        if (mContext.mLayoutState == mContext.LS_NORMAL) {
            // The bounds ignore the tiles' 3-pixel margins. With height_video = 213, y 0 to 212
            // maps to the top tile, 213 to 425 to the centre tile, 426 to 638 to the bottom tile,
            // and y of 639 or more gives null.
            if (x < width_video) {
                if (y < height_video) {
                    layout = mContext.mLayoutLeft_top;
                }
                else if (y < height_video * 2) {
                    layout = mContext.mLayoutLeft_center;
                }
                else if (y < height_video * 3){
                    layout = mContext.mLayoutLeft_bottom;
                }
            } else {
                // In the right part, points in the bottom strip give null.
                if (y < height_top) {
                    layout = mContext.mLayoutRight;
                }
            }
        } else if (mContext.mLayoutState == mContext.LS_EWBFULL
                    || mContext.mLayoutState == mContext.LS_MYVIDFULL
                    || mContext.mLayoutState == mContext.LS_DECVIDFULL2
                    || mContext.mLayoutState == mContext.LS_DECVIDFULL){
            // All four full-screen states share one container.
            layout = mContext.mLayoutFull;
        } else if (mContext.mLayoutState == mContext.LS_TWOSCREENS) {
                // A point exactly at width_two falls in the right pane.
                layout = (x < width_two) ? mContext.mLayoutTwo_left : mContext.mLayoutTwo_right;
        } else if (mContext.mLayoutState == mContext.LS_THREESCREENS) {
                // The test here is strict in the other direction: a point exactly at
                // width_three_left stays on the left.
                layout = (x > width_three_left) ? mContext.mLayoutThree_right :
                        (y < height_three_left ? mContext.mLayoutThree_left_top : mContext.mLayoutThree_left_bottom );
        } else if (mContext.mLayoutState == mContext.LS_FOURSCREENS) {
            // Quadrant test; points on either midline go to the right or bottom quadrant.
            layout = (x < width_four) ? (y < height_four ? mContext.mLayoutFour_left_top : mContext.mLayoutFour_left_bottom)
                    : (y < height_four ? mContext.mLayoutFour_right_top : mContext.mLayoutFour_right_bottom);
        }
        return layout;
    }
}
