/*
 * Draws a one-month calendar as a custom view and turns touches on it into month changes and day
 * selections. The constructor reads styled attributes, works out fixed band heights from the text
 * sizes, then lays out the current month. setMonth computes the row split (blank leading cells,
 * full rows, a last partial row), which onMeasure, onDraw and the touch code all read. Drawing
 * stacks a title bar with two arrows, a weekday row starting on Sunday, and rows of days, each
 * with an optional status label. Touches go through handleTouchPoint: releases on an arrow change
 * the month, and date-area touches select a day that is reported on release.
 */
package com.dallavan.appoint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.appoint.R;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.PaintUtil;
import com.dallavan.baselib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomCalendar extends View {
    /**
     * Ordered Sunday first, matching firstWeekdayOffset, which is Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Paint textPaint;
    private Paint shapePaint;
    private float headerHeight;        //标题栏高度
    private float weekHeight;        //星期栏高度
    private float dateTextHeight;    //日期文字高度
    private float rowHeight;        //日期栏高度
    /**
     * Set only in onMeasure, so grid drawing and hit testing depend on a measure pass having run
     * first.
     */
    private int cellWidth;           //月份表格单元格宽度
    private int today;                  //今天是几号
    /**
     * Zero means no cell is highlighted, because drawn day numbers start at 1.
     */
    private int selectedDay;            //选中日期
    /**
     * Holds a day number only and is reset by setMonth, so the same day number in another month
     * is reported again.
     */
    private int lastNotifiedDay;        //上一次通知的日期
    /**
     * Number of blank cells before day 1 in the first row: 0 when the month starts on Sunday, 6
     * when it starts on Saturday.
     */
    private int firstWeekdayOffset;     //本月第一天是周几
    private int firstRowDays;           //第一行有几天
    private int lastRowDays;            //最后一行有几天
    private int rowCount;            //月份表格行数
    private boolean isCurrentMonth;      //是否当前月
    private Date currentMonthDate;      //当前月份日期对象
    private String currentMonthStr;     //当前月份字符串，格式：yyyy年MM月
    private String minDateStr;          //选择日期的最早时间
    private OnDateSelectListener dateSelectListener;

    /**
     * Reused for every touch event instead of allocating a new point each time.
     */
    private PointF touchPoint = new PointF();
    /**
     * Dates in yyyy-MM-dd form that get the status label and are the only days reported to the
     * listener.
     */
    private List<String> statusDates = new ArrayList<>();
    /**
     * True after a press or move in the date area has chosen a day that a later release may
     * report.
     */
    private boolean pendingSelect = false;

    //标题栏背景色
    private int topBgColor;
    //标题文字大小
    private float titleTextSize;
    //标题文字颜色
    private int titleTextColor;
    //标题栏文字距离屏幕左右边距
    private float titleMarginLeftRight;
    //标题栏文字距离上下边距
    private float titleMarginTopBottom;
    //左箭头图标
    private int leftArrowIcon;
    /**
     * Start of the left arrow's hit zone, written during drawHeader and read by handleTouchPoint.
     */
    private int arrowLeftX;
    //右箭头图标
    private int rightArrowIcon;
    private int arrowRightX;
    /**
     * Taken from the left arrow bitmap and also used for the right arrow's hit zone.
     */
    private int arrowWidth;
    //星期栏背景色
    private int weekBgColor;
    //星期文字颜色
    private int weekTextColor;
    //星期文字大小
    private float weekTextSize;
    //星期栏文字距离上边距
    private float weekMarginTop;
    //日期栏背景色
    private int dateBgColor;
    //日期文字大小
    private float dateTextSize;
    //未选中日期文字颜色
    private int unselectedDateTextColor;
    //早于最早选择日期的文字颜色
    private int beforeMinDateTextColor;
    //选中日期文字颜色
    private int selectDateTextColor;
    //选中日期背景色
    private int selectDateBgColor;
    //选中日期背景半径
    private float selectDateBgRadius;
    //日期栏和状态栏的间距
    private float dateLineSpace;
    //日期栏距离上边距
    private float dateMarginTop;
    //日期栏距离左边距
    private float dateWeekMarginLeft;
    //日期栏距离右边距
    private float dateWeekMarginRight;
    //日期背景线宽度
    private float dateBgStrokeWidth;
    //日期背景线颜色
    private int dateBgStrokeColor;
    //日期背景虚线路径
    private float[] dateBgStrokeDash;
    //状态栏背景色
    private int statusBgColor;
    //状态文字颜色
    private int statusTextColor;
    //状态文字大小
    private float statusTextSize;
    //状态栏文字距离上边距
    private float statusMarginTop;

    public CustomCalendar(Context context) {
        this(context, null);
    }

    public CustomCalendar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the paints need the text sizes read from the attributes, and setMonth gives
     * onMeasure its row count.
     */
    public CustomCalendar(Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initAttributes(context, attr, defStyleAttr);
        initPaints();
        setMonth(formatMonth(new Date()));
    }

    /**
     * 初始化自定义属性
     */
    private void initAttributes(Context context, AttributeSet attr, int defStyleAttr) {
        // Missing attributes fall back to the defaults below. A background colour default of 0 is
        // fully transparent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attr, R.styleable.CustomCalendar, defStyleAttr, 0);

        topBgColor = typedArray.getColor(R.styleable.CustomCalendar_mTopBgColor, 0);
        titleTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mTitleTextSize, DensityUtil.sp2px(16f));
        titleTextColor = typedArray.getColor(R.styleable.CustomCalendar_mTitleTextColor, ContextCompat.getColor(context, R.color.text_primary));
        titleMarginLeftRight = typedArray.getDimension(R.styleable.CustomCalendar_mTitleMarginLeftRight, DensityUtil.dp2px(20f));
        titleMarginTopBottom = typedArray.getDimension(R.styleable.CustomCalendar_mTitleMarginTopBottom, DensityUtil.dp2px(15f));
        leftArrowIcon = typedArray.getResourceId(R.styleable.CustomCalendar_mLeftArrowIcon, R.drawable.appoint_icon_before);
        rightArrowIcon = typedArray.getResourceId(R.styleable.CustomCalendar_mRightArrowIcon, R.drawable.appoint_icon_after);

        weekBgColor = typedArray.getColor(R.styleable.CustomCalendar_mWeekBgColor, 0);
        weekTextColor = typedArray.getColor(R.styleable.CustomCalendar_mWeekTextColor, ContextCompat.getColor(context, R.color.text_secondary));
        weekTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mWeekTextSize, DensityUtil.sp2px(14f));
        weekMarginTop = typedArray.getDimension(R.styleable.CustomCalendar_mWeekMarginTop, DensityUtil.dp2px(15f));

        dateBgColor = typedArray.getColor(R.styleable.CustomCalendar_mDateBgColor, 0);
        dateTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mDateTextSize, DensityUtil.sp2px(14f));
        unselectedDateTextColor = typedArray.getColor(R.styleable.CustomCalendar_mUnselectedDateTextColor, ContextCompat.getColor(context, R.color.text_primary));
        beforeMinDateTextColor = typedArray.getColor(R.styleable.CustomCalendar_mBeforeMinDateTextColor, ContextCompat.getColor(context, R.color.text_hint));
        selectDateTextColor = typedArray.getColor(R.styleable.CustomCalendar_mSelectDateTextColor, ContextCompat.getColor(context, R.color.white));
        selectDateBgColor = typedArray.getColor(R.styleable.CustomCalendar_mSelectDateBgColor, ContextCompat.getColor(context, R.color.main));
        selectDateBgRadius = typedArray.getDimension(R.styleable.CustomCalendar_mSelectDateBgRadius, DensityUtil.dp2px(20f));
        dateLineSpace = typedArray.getDimension(R.styleable.CustomCalendar_mDateLineSpace, DensityUtil.dp2px(15f));
        dateMarginTop = typedArray.getDimension(R.styleable.CustomCalendar_mDateMarginTop, DensityUtil.dp2px(15f));
        dateWeekMarginLeft = typedArray.getDimension(R.styleable.CustomCalendar_mDateWeekMarginLeft, DensityUtil.dp2px(15f));
        dateWeekMarginRight = typedArray.getDimension(R.styleable.CustomCalendar_mDateWeekMarginRight, DensityUtil.dp2px(15f));
        dateBgStrokeWidth = typedArray.getDimension(R.styleable.CustomCalendar_mDateBgStrokeWidth, DensityUtil.dp2px(1f));
        dateBgStrokeColor = typedArray.getColor(R.styleable.CustomCalendar_mDateBgStrokeColor, ContextCompat.getColor(context, R.color.text_tips));
        // The dash pattern comes from an integer array resource and is converted to floats for
        // DashPathEffect. Any failure falls back to a fixed pattern.
        try {
            int scArrayId = typedArray.getResourceId(R.styleable.CustomCalendar_mDateBgStrokeDashPath, R.array.custom_calendar_date_bg_stroke_dash_path);
            int[] scArray = getResources().getIntArray(scArrayId);
            dateBgStrokeDash = new float[scArray.length];
            for (int i = 0; i < scArray.length; i++) {
                dateBgStrokeDash[i] = scArray[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            dateBgStrokeDash = new float[]{2, 3, 2, 3};
        }
        statusBgColor = typedArray.getColor(R.styleable.CustomCalendar_mStatusBgColor, 0);
        statusTextColor = typedArray.getColor(R.styleable.CustomCalendar_mStatusTextColor, ContextCompat.getColor(context, R.color.text_tips));
        statusTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mStatusTextSize, DensityUtil.sp2px(12f));
        statusMarginTop = typedArray.getDimension(R.styleable.CustomCalendar_mStatusMarginTop, DensityUtil.dp2px(5f));

        // Must come after the last read, because a recycled TypedArray can't be used again.
        typedArray.recycle();
    }

    /**
     * Band heights are computed once here from the configured text sizes, so later size changes
     * would not resize the layout.
     */
    private void initPaints() {
        textPaint = new Paint();
        shapePaint = new Paint();
        textPaint.setAntiAlias(true);
        shapePaint.setAntiAlias(true);
        textPaint.setTextSize(titleTextSize);
        this.headerHeight = PaintUtil.getTextHeight(textPaint) + titleMarginTopBottom * 2;
        textPaint.setTextSize(weekTextSize);
        this.weekHeight = PaintUtil.getTextHeight(textPaint) + weekMarginTop;
        textPaint.setTextSize(dateTextSize);
        this.dateTextHeight = PaintUtil.getTextHeight(textPaint);
        textPaint.setTextSize(statusTextSize);
        float statusTextHeight = PaintUtil.getTextHeight(textPaint);
        // One grid row stacks the space above the digits, the date text, the gap and the status
        // text.
        this.rowHeight = dateLineSpace + dateTextHeight + statusMarginTop + statusTextHeight;
    }

    /**
     * Accepts a month string in yyyy年MM月 form. It resets selection state and recomputes the grid
     * split for that month.
     */
    private void setMonth(String newMonth) {
        currentMonthStr = newMonth;
        currentMonthDate = parseMonth(currentMonthStr);
        lastNotifiedDay = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        today = cal.get(Calendar.DAY_OF_MONTH);
        // Compares month starts by parsing both strings, so only the year and month decide whether
        // this is the current month.
        if (parseMonth(formatMonth(new Date())).getTime() == currentMonthDate.getTime()) {
            isCurrentMonth = true;
            selectedDay = today;
        } else {
            isCurrentMonth = false;
            // No day is preselected outside the current month.
            selectedDay = 0;
        }
        cal.setTime(currentMonthDate);
        int monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting one gives the count
        // of blank leading cells.
        firstWeekdayOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        rowCount = 1;
        firstRowDays = 7 - firstWeekdayOffset;
        lastRowDays = 0;
        int remainingDays = monthDays - firstRowDays;
        // Strips whole weeks while more than 7 days remain. Example: 31 days starting on Wednesday
        // gives an offset of 3 and firstRowDays of 4. The remaining 27 drops to 20, then 13, then
        // 6, leaving rowCount at 4.
        while (remainingDays > 7) {
            rowCount++;
            remainingDays -= 7;
        }
        // A remainder of 1 to 7 becomes the last row. In the example, 6 remaining days give 5 rows
        // in total. If exactly 7 are left, the loop stops early and they form a full last row
        // here.
        if (remainingDays > 0) {
            rowCount++;
            lastRowDays = remainingDays;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1080 with margins of 45 each gives (1080 - 90) / 7 = 141.43,
        // truncated to 141.
        this.cellWidth = (int) ((MeasureSpec.getSize(widthMeasureSpec) - (dateWeekMarginLeft + dateWeekMarginRight)) / 7f);
        // Height is fixed by the content and ignores the height spec, so a 5-row month and a 6-row
        // month measure differently.
        float finalHeight = this.headerHeight + weekHeight + dateMarginTop + rowCount * rowHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) finalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHeader(canvas);
        drawWeekRow(canvas);
        drawDates(canvas);
    }

    /**
     * 画标题栏
     */
    private void drawHeader(Canvas canvas) {
        //背景色
        shapePaint.setColor(topBgColor);
        // The short rounded rectangle gives rounded top corners. The plain rectangle drawn from
        // half its height covers its lower rounded corners.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), DensityUtil.dp2px(8f)), DensityUtil.dp2px(4f), DensityUtil.dp2px(4f), shapePaint);
        canvas.drawRect(new RectF(0, DensityUtil.dp2px(4f), getWidth(), headerHeight), shapePaint);
        //文字
        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(titleTextColor);
        float textWidth = PaintUtil.getTextWidth(textPaint, formatMonth(currentMonthDate));
        float textX = (getWidth() - textWidth) / 2f;
        canvas.drawText(formatMonth(currentMonthDate), textX, titleMarginTopBottom + PaintUtil.getTextBaseline(textPaint), textPaint);
        //箭头
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), leftArrowIcon);
        int arrowHeight = bitmap.getHeight();
        arrowWidth = bitmap.getWidth();
        // Places the hit zone so the bitmap drawn at arrowLeftX + margin ends one margin left of
        // the title. The zone extends one margin beyond the bitmap on each side.
        arrowLeftX = (int) (textX - titleMarginLeftRight * 2 - arrowWidth);
        canvas.drawBitmap(bitmap, arrowLeftX + titleMarginLeftRight, (headerHeight - arrowHeight) / 2f, new Paint());
        bitmap = BitmapFactory.decodeResource(getResources(), rightArrowIcon);
        // The right zone starts at the title's right edge, and the bitmap is drawn one margin
        // further right, mirroring the left arrow.
        arrowRightX = (int) (textX + textWidth);
        canvas.drawBitmap(bitmap, arrowRightX + titleMarginLeftRight, (headerHeight - arrowHeight) / 2f, new Paint());
    }

    /**
     * 画星期栏
     */
    private void drawWeekRow(Canvas canvas) {
        //背景色
        shapePaint.setColor(weekBgColor);
        canvas.drawRect(new RectF(0, headerHeight, getWidth(), headerHeight + weekHeight), shapePaint);
        //星期文字
        textPaint.setTextSize(weekTextSize);
        for (int i = 0; i < weekNames.length; i++) {
            textPaint.setColor(weekTextColor);
            int textWidth = (int) PaintUtil.getTextWidth(textPaint, weekNames[i]);
            // Centres each weekday name in its column, using the same left margin and cellWidth as
            // the date cells.
            int x = (int) (dateWeekMarginLeft + cellWidth * i + (cellWidth - textWidth) / 2);
            canvas.drawText(weekNames[i], x, headerHeight + weekMarginTop + PaintUtil.getTextBaseline(textPaint), textPaint);
        }
    }

    /**
     * 画日期月历表
     */
    private void drawDates(Canvas canvas) {
        // The grid starts below the title bar, the weekday row and the top margin. Each later row
        // adds rowHeight before it is drawn.
        float dateTop = headerHeight + weekHeight + dateMarginTop;
        for (int row = 0; row < rowCount; row++) {
            if (row == 0) {
                //第一行天数
                drawDateRow(canvas, dateTop, firstRowDays, 0, firstWeekdayOffset);
            } else if (row == rowCount - 1) {
                //最后一行天数
                dateTop += rowHeight;
                // Day offset for a row is firstRowDays plus 7 per full row in between. With
                // firstRowDays 4, row index 4 starts after 4 + 3 * 7 = 25 days.
                drawDateRow(canvas, dateTop, lastRowDays, firstRowDays + (row - 1) * 7, 0);
            } else {
                //其他每一行天数都是7天
                dateTop += rowHeight;
                drawDateRow(canvas, dateTop, 7, firstRowDays + (row - 1) * 7, 0);
            }
        }
    }

    /**
     * 画日期表格中的每一行
     *
     * @param canvas              画布
     * @param textY               每行顶部的y坐标
     * @param days                本行天数
     * @param days_of_prev_months 之前行所占天数
     * @param emptyCellNum        本行空白天数
     */
    private void drawDateRow(Canvas canvas, float textY, int days, int days_of_prev_months, int emptyCellNum) {
        // y is the top of the status band, directly under the date band of this row.
        float y = textY + dateTextHeight + dateLineSpace;

        //每一行正常天数的背景
        shapePaint.setColor(dateBgColor);
        canvas.drawRect(new RectF(0, textY, getWidth(), y), shapePaint);
        //每一行状态的背景
        shapePaint.setColor(statusBgColor);
        canvas.drawRect(new RectF(0, y, getWidth(), y + statusMarginTop + dateTextHeight), shapePaint);
        //日期文字y坐标
        textPaint.setTextSize(dateTextSize);
        float dateTextBaseY = PaintUtil.getTextBaseline(textPaint);
        //状态文字y坐标
        textPaint.setTextSize(statusTextSize);
        float msgTextBaseY = PaintUtil.getTextBaseline(textPaint);

        for (int i = 0; i < days; i++) {
            // The first-row offset shifts cells right past the blank leading columns.
            int x = (int) (dateWeekMarginLeft + cellWidth * (i + emptyCellNum));
            //获取当前是几号
            int numberDay = 1 + i + days_of_prev_months;
            textPaint.setTextSize(dateTextSize);
            //画今天的背景形状
            if (isCurrentMonth && today == numberDay) {
                textPaint.setColor(unselectedDateTextColor);
                //虚线圆圈
                shapePaint.setColor(dateBgStrokeColor);
                shapePaint.setStyle(Paint.Style.STROKE);
                // Path effect and stroke are set only for today's ring. They are cleared again
                // below so the filled selection circle and the next row backgrounds draw normally.
                DashPathEffect dashPathEffect = new DashPathEffect(dateBgStrokeDash, 1);
                shapePaint.setPathEffect(dashPathEffect);
                shapePaint.setStrokeWidth(dateBgStrokeWidth);
                // The radius is reduced by the stroke width so the dashed ring stays inside the
                // footprint of the selection circle.
                canvas.drawCircle((cellWidth / 2 + x), dateLineSpace + textY + dateTextHeight / 2f, (selectDateBgRadius - dateBgStrokeWidth), shapePaint);
            }
            // Runs for every cell, not only today's, so paint state never carries over into the
            // next draw.
            shapePaint.setPathEffect(null);
            shapePaint.setStrokeWidth(0);
            shapePaint.setStyle(Paint.Style.FILL);
            //格式化日期字符串，用于判断是否可选择
            String time = DateUtil.formatDate(currentMonthStr, "yyyy年MM月", "yyyy-MM-")
                    + ((numberDay < 10) ? ("0" + numberDay) : ("" + numberDay));
            //画选择状态的背景形状
            if (selectedDay == numberDay) {
                // Checked before the minimum date, so a selected day keeps the selection colours
                // even if it is earlier than the minimum. A selected today draws its filled circle
                // over the dashed ring.
                textPaint.setColor(selectDateTextColor);
                shapePaint.setColor(selectDateBgColor);

                //纯色圆点
                canvas.drawCircle((cellWidth / 2 + x), dateLineSpace + textY + dateTextHeight / 2f, selectDateBgRadius, shapePaint);
            } else if (minDateStr != null && DateUtil.isBefore(time, minDateStr)) {
                //早于最早可选日期
                textPaint.setColor(beforeMinDateTextColor);
            } else {
                textPaint.setColor(unselectedDateTextColor);
            }
            int textWidth = (int) PaintUtil.getTextWidth(textPaint, (numberDay + ""));
            int textX = x + (cellWidth - textWidth) / 2;
            canvas.drawText((numberDay + ""), textX, dateLineSpace + textY + dateTextBaseY,
                    textPaint);

            //画有号状态文字
            if (statusDates.contains(time)) {
                // statusDates is matched by exact string equality against the key built above.
                // That key is the month converted to yyyy-MM- plus a two-digit day, so day 5 gets
                // the suffix 05, and entries must use the same zero-padded form.
                textPaint.setTextSize(statusTextSize);
                textPaint.setColor(statusTextColor);
                String text = "有号";
                int msgWidth = (int) PaintUtil.getTextWidth(textPaint, text);
                int msgX = x + (cellWidth - msgWidth) / 2;
                canvas.drawText(text, msgX, y + msgTextBaseY + statusMarginTop, textPaint);
            }
        }
    }

    /**
     * 设置过期可点击的最早时间
     *
     * @param minDate 格式：yyyy-MM-dd
     */
    public void setMinDateStr(String minDate) {
        // A null value turns off both the greyed-out styling and the minimum check on selection.
        this.minDateStr = minDate;
    }

    /**
     * 设置有号日期
     */
    public void setStatus(List<String> timeList) {
        // A null or empty list leaves the previous status dates in place instead of clearing them.
        if (timeList != null && timeList.size() > 0) {
            statusDates.clear();
            statusDates.addAll(timeList);
        }
        invalidate();
    }

    public void offsetMonth(int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentMonthDate);
        // Calendar.add rolls the year over, so -1 from January gives December of the previous
        // year.
        calendar.add(Calendar.MONTH, amount);
        setMonth(formatMonth(calendar.getTime()));
        invalidate();
    }

    /**
     * 日期选择监听
     *
     * @param l 返回选中时间（日）
     */
    public void setOnDateSelectListener(OnDateSelectListener l) {
        // The listener receives the full yyyy-MM-dd string of the chosen day, not just the day
        // number.
        dateSelectListener = l;
    }

    public interface OnDateSelectListener {
        void onDateSelect(String day);
    }

    private String formatMonth(Date date) {
        return DateUtil.formatDate(date, "yyyy年MM月");
    }

    private Date parseMonth(String monthStr) {
        return DateUtil.parseDate("yyyy年MM月", monthStr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so secondary-pointer actions fall through to no
        // case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                handleTouchPoint(touchPoint, false);
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoint.set(event.getX(), event.getY());
                handleTouchPoint(touchPoint, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Outside is treated as a release and can commit a selection.
                touchPoint.set(event.getX(), event.getY());
                handleTouchPoint(touchPoint, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops any pending selection so it is never reported.
                pendingSelect = false;
                break;
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Splits the view by height into the title bar, the weekday row and the date area. Only the
     * title bar and the date area react.
     */
    public void handleTouchPoint(PointF p, boolean isDone) {
        Log.e("CustomCalendar", "点击坐标：(" + p.x + " ，" + p.y + "),事件是否结束：" + isDone);
        //如果响应区域为标题栏
        if (p.y <= headerHeight) {
            if (isDone) {
                // Arrows act only on release, so a press in the title bar never sets
                // pendingSelect.
                if (p.x >= arrowLeftX && p.x < arrowLeftX + titleMarginLeftRight * 2 + arrowWidth) {
                    offsetMonth(-1);//上个月
                } else if (p.x > arrowRightX && p.x < arrowRightX + titleMarginLeftRight * 2 + arrowWidth) {
                    offsetMonth(1);//下个月
                }
            }
        } else if (p.y <= headerHeight + weekHeight) {//如果响应区域为星期行，不处理
        } else {//如果响应区域为日期面板
            // Touches in the gap between the weekday row and the first date row also land here and
            // count as row 1.
            selectByPoint(p, isDone);
        }
    }

    /**
     * 根据坐标位置选号
     */
    private void selectByPoint(PointF p, boolean isDone) {
        // Walks the rows from the top until the touch's y is at or above a row's bottom. If no row
        // qualifies, the touch is below the grid.
        float dateTop = headerHeight + weekHeight + dateMarginTop;
        float dateBottom = dateTop + rowHeight;
        //判断第几行
        boolean validRow = false;
        int row = 1;
        for (; row <= rowCount; row++) {
            if (dateBottom >= p.y) {
                validRow = true;
                break;
            }
            dateTop += rowHeight;
            dateBottom = dateTop + rowHeight;
        }

        if (validRow) {
            //判断星期几
            int week = (int) (p.x - dateWeekMarginLeft) / cellWidth;
            if ((p.x - dateWeekMarginLeft) / cellWidth - week > 0) {
                week++;
            }

            // Clamps touches in the side margins to the first or last column.
            if (week <= 0) {
                week = 1;
            }
            if (week > 7) {
                week = 7;
            }
            //第一行处理
            if (row == 1) {
                // Columns up to the offset are the blank leading cells. These calls pass done as
                // true, which clears pendingSelect, and a pending press can still be reported for
                // the current selectedDay.
                if (week <= firstWeekdayOffset) {
                    //注意：点击空白简直没反应
                    setSelectedDay(selectedDay, true);
                } else {
                    // Example: offset 3 and column 5 select day 2.
                    setSelectedDay((week - firstWeekdayOffset), isDone);
                }
            } else if (row == rowCount) {
                //最后一行
                if (week > lastRowDays) {
                    //注意：点击空白简直没反应
                    setSelectedDay(selectedDay, true);
                } else {
                    // Example: firstRowDays 4, row 3 and column 5 give 4 + 7 + 5 = 16.
                    setSelectedDay((firstRowDays + (row - 2) * 7 + week), isDone);
                }
            } else {
                //其他行
                setSelectedDay((firstRowDays + (row - 2) * 7 + week), isDone);
            }
        } else {
            //点击空白处
            setSelectedDay(selectedDay, true);
        }

    }

    /**
     * 设置选中的日期
     */
    private void setSelectedDay(int day, boolean done) {
        // The highlight is updated on every press and move, while reporting waits for a release.
        selectedDay = day;
        invalidate();
        // Reports only on a release that follows a pending press, and only once per day number
        // until setMonth resets lastNotifiedDay.
        if (dateSelectListener != null && done && pendingSelect && lastNotifiedDay != selectedDay) {
            lastNotifiedDay = selectedDay;
            String d = ((selectedDay < 10) ? ("0" + selectedDay) : ("" + selectedDay));
            String time = DateUtil.formatDate(currentMonthStr, "yyyy年MM月", "yyyy-MM-") + d;
            // Days before the minimum are silently ignored. Other days go to the listener only if
            // they have a status entry, and otherwise a toast is shown.
            if (minDateStr != null) {
                if (!DateUtil.isBefore(time, minDateStr)) {
                    if (statusDates.contains(time)) {
                        dateSelectListener.onDateSelect(time);
                    } else {
                        ToastUtil.show("暂无号源");
                    }
                }
            } else {
                if (statusDates.contains(time)) {
                    dateSelectListener.onDateSelect(time);
                } else {
                    ToastUtil.show("暂无号源");
                }
            }
        }
        // Press and move leave a selection pending, and any release clears it.
        pendingSelect = !done;
    }

    @Override
    public void invalidate() {
        // Requests layout with every redraw so that a change of month with a different row count
        // gets a new measured height.
        requestLayout();
        super.invalidate();
    }
}
