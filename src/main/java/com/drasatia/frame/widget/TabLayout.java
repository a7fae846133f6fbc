/*
 * Lays children out left to right and wraps them onto a new row when the available width runs out,
 * with spacing between items and between rows. The available width is the view's width minus its
 * horizontal padding. onMeasure measures each child and adds up row widths and heights to size the
 * view when no exact size is given. onLayout then applies the same fitting rule to the measured
 * sizes: it groups children into rows, keeps the tallest height of each row in rowHeights, and
 * places every child. Child layout parameters are cast to RelativeLayout.LayoutParams to read
 * margins.
 */
package com.drasatia.frame.widget;

import com.welnonor.smartalarm.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 流布局，自动换行
 * <p>
 * 需要处理：行间距和列间距
 */
public class TabLayout extends RelativeLayout {

    private static final String TAG = TabLayout.class.getName();
    /**
     * 单行内容
     */
    private List<List<View>> rows = new ArrayList<>();
    /**
     * 每行高度
     */
    private List<Integer> rowHeights = new ArrayList<>();

    /**
     * 水平、垂直间距
     */
    private float horizontalSpacing, verticalSpacing;

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * 读取 配置属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // getDimension returns pixels, so when the attributes are unset the spacing falls back to
        // 14 and 10 raw pixels, not to scaled units.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TabLayout, 0, 0);
        horizontalSpacing = arr.getDimension(R.styleable.TabLayout_horizontalSpacing, 14f);
        verticalSpacing = arr.getDimension(R.styleable.TabLayout_verticalSpacing, 10f);
        arr.recycle();
    }

    /**
     * 生成默认的 布局参数
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return super.generateDefaultLayoutParams();
    }


    /**
     * 布局规则
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 清空数据源
        rows.clear();// 单行区域，装入 各自子view
        // rows and rowHeights are rebuilt together on every layout pass, so index j in each list
        // describes the same row.
        rowHeights.clear();

        int width = getWidth(); // 控件宽

        int tempHeight = 0;// 高度 计算迭代
        int tempWidth = 0;// 宽度

        List<View> ltemRow = new ArrayList<>();// 一行内容

        // 获得子view 个数
        int count = getChildCount();

        // 遍历子view
        for (int i = 0; i < count; i++) {
            // view
            View itemView = getChildAt(i);
            // The cast requires RelativeLayout parameters, which generateLayoutParams supplies for
            // inflated children.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    itemView.getLayoutParams();

            // 获得测量宽高
            int iw = itemView.getMeasuredWidth();
            int ih = itemView.getMeasuredHeight();

            // 装不下时
            if ((iw + lp.leftMargin + lp.rightMargin + tempWidth) > (width -
                    getPaddingLeft() - getPaddingRight())) {// 减去 自身 左右内边距
                // 添加
                rowHeights.add(tempHeight);
                // This closes the current row before adding the child that does not fit. If the
                // very first child is wider than the space, an empty row of height 0 is recorded
                // first.
                rows.add(ltemRow);

                // 换到新的一行
                ltemRow = new ArrayList<>();// 清空
                tempWidth = 0;
                tempHeight = 0;
            }
            // 确定 是否能装下本次 子view 及其间隔

            if ((tempWidth + iw + lp.leftMargin + lp.rightMargin + horizontalSpacing) > (width -
                    getPaddingLeft() - getPaddingRight())) {
                // A child gets trailing spacing only when the spacing also fits. Example with 100
                // px available, spacing 14 and 40 px children: the first reaches 54 and is tagged;
                // the second reaches 94, but 108 would overflow, so it stays untagged; the third
                // wraps.
                tempWidth += iw + lp.leftMargin + lp.rightMargin;
            } else {// 装的下时
                itemView.setTag("HasSpace");// 标记给予间隔
                tempWidth += iw + lp.leftMargin + lp.rightMargin + horizontalSpacing;
            }

            // The row height is the tallest child in the row, including its top and bottom
            // margins.
            tempHeight = Math.max(tempHeight, ih + lp.topMargin + lp.bottomMargin);

            // 装入
            ltemRow.add(itemView);
        }


        // 数据尾项
        rowHeights.add(tempHeight);
        // The last row is never closed inside the loop, so it is added here. With no children,
        // this adds one empty row.
        rows.add(ltemRow);

        // 开始 子view 布局

        int left1 = getPaddingLeft();// 起始点
        int top1 = getPaddingTop();

        // 各个子view布局开始

        int rowCount = rows.size();// 有几个行单元

        for (int j = 0; j < rowCount; j++) {// 各行遍历
            ltemRow = rows.get(j);// 当前 行内容
            tempHeight = rowHeights.get(j);// 当前 行高度

            // 内容处理
            for (int k = 0; k < ltemRow.size(); k++) {
                View lView = ltemRow.get(k);

                // GONE children still counted when rows were grouped, but here they get no
                // position and do not move the x position on.
                if (lView.getVisibility() != GONE) {
                    // 当前view布局参数
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                            lView.getLayoutParams();

                    // The child's box starts after its left and top margins, and the measured size
                    // excludes those margins.
                    int lc = left1 + lp.leftMargin;
                    int tc = top1 + lp.topMargin;

                    // 该item布局
                    lView.layout(lc, tc, lc + lView.getMeasuredWidth(), tc + lView
                            .getMeasuredHeight());// 这儿的宽度高度是 去掉 外边距的 尺寸,代表有效内容尺寸

                    // Any non-null tag counts as the spacing marker set during grouping.
                    boolean hasSpacing = lView.getTag() != null;

                    // The spacing is cut to an int here, while grouping added it up as a float.
                    int spacing = hasSpacing ?
                            (int) horizontalSpacing : 0;// 间隔 离开起始点位

                    // 刷新左起始点
                    left1 += lView.getMeasuredWidth() + lp.rightMargin + lp.leftMargin + spacing;
                }
            }
            // Each row restarts at the left padding and moves down by its height plus
            // verticalSpacing; the compound assignment cuts the sum to an int.
            left1 = getPaddingLeft();

            // 刷新上起始点
            top1 += tempHeight + verticalSpacing;
        }
    }

    /**
     * 自定义 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RelativeLayout's own measurement runs first, and its size is replaced by
        // setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获得“上层布局”定义的 当前宽高的 尺寸
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 获得给予的模式
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under EXACTLY the given size is used as is; otherwise the content size plus padding is
        // reported.
        int rowWidth = 0;
        int rowHeight = 0;
        int maxWidth = 0;// 最大宽度
        int maxHeight = 0;// 最大高度将其累计排列

        // 开始对 子item处理
        int count = getChildCount();

        // 遍历
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);// 某item

            // 将自身的测量规则传递给 子view
            measureChild(itemView, widthMeasureSpec, heightMeasureSpec);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    itemView.getLayoutParams();
            // child view拥有自己的外边距 导致的wh
            int iw = itemView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;// 拿到自己测量的 宽
            // These sizes include margins, unlike in onLayout, where the margins are added
            // separately.
            int ih = itemView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 确定 此次加入的item是否能装的下

            // 累计计算宽
            if ((rowWidth + iw) > (width - getPaddingLeft() - getPaddingRight())) {// 装不下时
                // 计算 已有各行占用的“最大”宽
                maxWidth = Math.max(maxWidth, Math.max(rowWidth, iw));
                // The overflowing child starts the new row, and maxWidth includes it, so a single
                // child wider than the space still widens the result.
                rowWidth = iw;// 更换到 下一行了

                // 对高处理
                maxHeight += rowHeight + verticalSpacing;
                // The closed row adds its height plus verticalSpacing; the new row starts at this
                // child's height.
                rowHeight = ih;
            } else {// 装得下时
                // 累计计算宽度
                int temp = (rowWidth + iw);
                // This is the same rule as in onLayout: spacing is added only if it still fits, so
                // both passes break rows at the same children.
                if ((temp + horizontalSpacing) <= (width - getPaddingLeft() - getPaddingRight())) {// 装的下 加间隔
                    temp += horizontalSpacing;
                }
                rowWidth = temp;

                // 更新当 此行最大高度
                rowHeight = Math.max(rowHeight, ih);
            }

            // 尾行 处理
            if (i == (count - 1)) {
                // The final row is counted only at the last child, including trailing
                // verticalSpacing. With no children both totals stay 0, leaving only the padding.
                maxWidth = Math.max(maxWidth, rowWidth);

                maxHeight += rowHeight + verticalSpacing;
            }
        }

        // 对wh 模式处理,此时各view单元 测量计算完毕
        setMeasuredDimension(wMode == MeasureSpec.EXACTLY ? width : maxWidth + getPaddingLeft()
                + getPaddingRight(), hMode == MeasureSpec
                .EXACTLY ? height : maxHeight + getPaddingTop() + getPaddingBottom());
    }

    /**
     * 对子view 布局参数生成规则
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get RelativeLayout.LayoutParams, which both onMeasure and onLayout
        // cast to read margins.
        return super.generateLayoutParams(attrs);
    }
}
