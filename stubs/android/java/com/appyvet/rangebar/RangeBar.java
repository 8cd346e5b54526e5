// Stand-in for MaterialRangeBar: a bar of ticks from tickStart to tickEnd by tickInterval (layout
// attributes, read by name) with two pins (rangeBar="true", the default) or one (rangeBar="false").
// Pins snap to ticks; the listener gets the tick values as text ("12", not "12.0"), the formatter
// only changes the labels drawn above the pins.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final int BAR_COLOR = 0xFFCCCCCC;
    private static final int PIN_COLOR = 0xFF106285;

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private boolean rangeBar = true;
    private int leftIndex;
    private int rightIndex;
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String value = attrs.getAttributeValue(i);
            switch (attrs.getAttributeName(i)) {
                case "tickStart": tickStart = Float.parseFloat(value); break;
                case "tickEnd": tickEnd = Float.parseFloat(value); break;
                case "tickInterval": tickInterval = Float.parseFloat(value); break;
                case "rangeBar": rangeBar = Boolean.parseBoolean(value); break;
                default: break;
            }
        }
        rightIndex = tickCount() - 1;
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range values are clamped to the nearest end tick in this stub, unlike
     * MaterialRangeBar, whose setRangePinsByValue throws IllegalArgumentException for a value
     * below tickStart or above tickEnd.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setPins(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    public void setSeekPinByIndex(int pinIndex) {
        setPins(0, clamp(pinIndex));
    }

    public void setSeekPinByValue(float pinValue) {
        setPins(0, indexOf(pinValue));
    }

    private void setPins(int left, int right) {
        leftIndex = Math.min(left, right);
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex));
        }
    }

    private int tickCount() {
        return Math.round((tickEnd - tickStart) / tickInterval) + 1;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(tickCount() - 1, index));
    }

    private int indexOf(float value) {
        return clamp(Math.round((value - tickStart) / tickInterval));
    }

    private String valueText(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private float pinRadius() {
        return 8 * density;
    }

    private float x(int index) {
        float start = getPaddingLeft() + 2 * pinRadius();
        float width = getWidth() - getPaddingRight() - 2 * pinRadius() - start;
        return start + width * index / Math.max(1, tickCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 2 / 3f;
        int first = rangeBar ? leftIndex : 0;
        paint.setStrokeWidth(2 * density);
        paint.setColor(BAR_COLOR);
        canvas.drawLine(x(0), y, x(tickCount() - 1), y, paint);
        paint.setColor(PIN_COLOR);
        canvas.drawLine(x(first), y, x(rightIndex), y, paint);
        for (int index : rangeBar ? new int[] {leftIndex, rightIndex} : new int[] {rightIndex}) {
            canvas.drawCircle(x(index), y, pinRadius(), paint);
            String label = formatter == null ? valueText(index) : formatter.format(valueText(index));
            canvas.drawText(label, x(index), y - 2 * pinRadius(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!isEnabled() || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int index = 0;
        for (int i = 1; i < tickCount(); i++) {
            if (Math.abs(x(i) - event.getX()) < Math.abs(x(index) - event.getX())) index = i;
        }
        boolean moveLeft = rangeBar
                && (index < leftIndex || Math.abs(index - leftIndex) < Math.abs(index - rightIndex));
        int left = moveLeft ? index : leftIndex;
        int right = moveLeft ? rightIndex : index;
        if (left != leftIndex || right != rightIndex) setPins(left, right);
        return true;
    }
}
