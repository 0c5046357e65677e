/*
 * Draws adapter items straight onto its own canvas as a horizontal carousel instead of adding them
 * as child views, so layout does nothing and all placement happens in dispatchDraw. Horizontal
 * drags feed onInterceptTouchEvent, which moves dist and pos; onTouchEvent then invalidates so
 * dispatchDraw redraws from those two fields. With one or two items the views sit side by side
 * around the centre. With more, five slot holders around pos each get a scale, alpha and offset
 * that shrink and fade with distance from the centre, and draw paints them with the outer slots
 * first. The view's height is fixed at view_size.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnelix.bonfire.BonfireLogger;

public class CustomViewPager extends ViewGroup {

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Offset within the current item, kept in 0–100 by the drag loops. At 50 the item at pos sits
     * exactly centred, because its slotDist is 0.
     */
    public int dist = 50;
    /**
     * X of the previous event, so each MOVE adds only the change since the last event.
     */
    public float lastX = 0;

    private int mActivePointerId;

    private BaseAdapter mAdapter;
    /**
     * Index of the adapter item drawn in the centre slot. It starts at 2, so the first two items
     * fill the slots to its left.
     */
    private int pos = 2;
    private int size = 0;
    private final Paint paint;
    /**
     * Height of this view and the square size, in pixels, that every item is measured and laid out
     * at.
     */
    private int view_size = 300;
    /**
     * One holder per carousel slot, with index 2 as the centre. Each keeps its View so the adapter
     * can reuse it as convertView on the next draw.
     */
    private DrawViewHolder[] views = new DrawViewHolder[5];

    /**
     * A null adapter is ignored and the previous one is kept. Drawing reads getCount on every
     * pass, so size does not decide how many items show.
     */
    public void setAdapter(BaseAdapter adapter){
        if (adapter == null){
            return;
        }

        mAdapter = adapter;
        size = adapter.getCount();
        invalidate();
        requestLayout();
    }

    public CustomViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        for (int i = 0 ; i < views.length; i++)
            views[i] = new DrawViewHolder();

        paint = new Paint();
        paint.setColor(Color.RED);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is taken from the spec whatever its mode; height is always view_size.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, view_size);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No children are attached, so there is nothing to position and a layout pass only
        // triggers a redraw.
        invalidate();
    }

    /**
     * Also does the drag bookkeeping for onTouchEvent. It returns false, so it never claims the
     * gesture itself.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int pointerIndex;
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Find the index of the active pointer and fetch its position
                pointerIndex =
                        MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);

                float deltaX = x - lastX;
                // dist is an int, so the compound assignment truncates: dist 50 plus a delta of
                // 12.7 gives 62.
                dist += deltaX;
                // Dragging right moves back one item per 100 units and is held at 100 on the first
                // item. Example: dist 50, pos 2 and a delta of 80 give 130, then pos 1 and dist
                // 30.
                while (dist > 100){
                    if (pos > 0){
                        pos -= 1;
                        dist -= 100;
                    }else
                        dist = 100;
                }

                // Dragging left moves forward, held at 0 on the last item or with no adapter yet.
                // Together the loops keep dist in 0–100.
                while (dist < 0){
                    if (mAdapter != null && pos < mAdapter.getCount() - 1){
                        dist += 100;
                        pos += 1;
                    }else
                        dist = 0;
                }

                // The next MOVE measures its delta from pointer 0's position here.
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reuses the intercept bookkeeping, then redraws. Returning true keeps the following MOVE
        // events coming to this view.
        onInterceptTouchEvent(ev);
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter != null){

            // One item is centred horizontally. It is measured and laid out only while its holder
            // is empty, then reused.
            if (mAdapter.getCount() == 1){
                canvas.translate(getWidth()/2 - view_size/2, 0);
                View view = mAdapter.getView(0, views[0].view, this);
                if (views[0].view == null){
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(view_size, MeasureSpec.AT_MOST);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(view_size, MeasureSpec.AT_MOST);
                    view.measure(widthMeasureSpec, heightMeasureSpec);
                    view.layout(0, 0, view_size, view_size);
                }
                views[0].view = view;
                view.draw(canvas);

            } else if (mAdapter.getCount() == 2){
                // Two items are placed 20 px apart and centred. The pair spans 2 × view_size + 20
                // = 620, so the first starts at half the width minus 310.
                canvas.translate(getWidth()/2 - view_size - 10, 0);
                for  (int i = 0 ; i < mAdapter.getCount(); i++){
                    View view = mAdapter.getView(i, views[i].view, this);
                    // Only a fresh view is measured. If measuring throws, the error is logged and
                    // the view is skipped, so it is neither drawn nor followed by the 20 px step.
                    if (views[i].view == null && view != null && view.getContext()!=null){
                        try{
                            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(view_size, MeasureSpec.AT_MOST);
                            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(view_size, MeasureSpec.AT_MOST);
                            view.measure(widthMeasureSpec, heightMeasureSpec);
                        } catch (Exception e){
                            BonfireLogger.Log(e);
                            continue;
                        }
                        view.layout(0, 0, view_size, view_size);
                    }
                    views[i].view = view;
                    view.draw(canvas);
                    canvas.translate(view.getWidth() + 20, 0);
                }
            } else{
                int translation = 0;
                // Five slots cover items pos−2 to pos+2. An index outside the adapter leaves that
                // slot's view null, and draw skips it; with no items at all this branch runs and
                // draws nothing.
                int startPos = this.pos - 2;
                for (int i = startPos ; i < startPos + 5 ; i++) {
                    int slot = i - startPos;
                    View view =  null;
                    if (i < 0 || i >= mAdapter.getCount())
                        view = null;
                    else{
                        // Unlike the smaller cases, the parent passed is null and views are
                        // measured with EXACTLY at view_size.
                        view = mAdapter.getView(i, views[slot].view, null);
                        if (views[slot].view == null){
                            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(view_size, MeasureSpec.EXACTLY);
                            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(view_size, MeasureSpec.EXACTLY);
                            view.measure(widthMeasureSpec, heightMeasureSpec);
                            view.layout(0, 0, view_size, view_size);
                        }

                        views[slot].view = view;
                    }

                    if (i == startPos){
                        // Slot 0's left edge slides with dist. With view_size 300 and dist 50:
                        // width/2 − 337 + 37 = width/2 − 300.
                        translation += getWidth() / 2 - (view_size * 9 / 8) + (view_size / 4 )* dist/100;
                    }

                    // Distance of the slot from the centre in drag units: at dist 50 it is 0 for
                    // slot 2, 100 for slots 1 and 3, and 200 for slots 0 and 4. With dist in 0–100
                    // it stays within 0–250, so alpha stays in 0–1 and scale in 0.5–1.
                    float slotDist = Math.abs((slot - 2) * 100 - 50 + (float)dist);
                    float scale = 1 - slotDist / 500;
                    float alpha = 1 - slotDist / 250;
                    // At slotDist 200 a slot is scaled to 0.6, gets alpha 0.2 and is pushed down
                    // 40 px.
                    float offsetY =  slotDist / 1500 * view_size;

                    if (views[slot]!=null){
                        views[slot].scale = scale;
                        views[slot].alpha = alpha;
                        views[slot].offsetY = offsetY;
                        views[slot].offsetX = translation;
                        views[slot].view = view;
                    }

                    if (slot >= 2){
                        // Slots right of centre get an extra shift that grows with dist. At dist
                        // 50 and view_size 300 the centre slot lands at width/2 − 150, exactly
                        // centred for its 300 px width.
                        translation += (view_size / 4 ) * dist/100;
                    }

                    translation += view_size / 4;

                }

                // Outer items first so the centre item ends up on top
                draw(views[0], canvas);
                draw(views[4], canvas);
                draw(views[1], canvas);
                draw(views[3], canvas);
                draw(views[2], canvas);
            }
        }
    }

    /**
     * Draws one slot: it opens a layer with the slot's alpha, then translates and scales so the
     * view shrinks toward its own top-left at its offset. The two restores pop the layer and the
     * save in turn.
     */
    private void draw(DrawViewHolder holder, Canvas canvas) {

        if (holder==null || holder.view==null)
            return;

        canvas.save();
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), (int)(holder.alpha * 255), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        canvas.translate(holder.offsetX, holder.offsetY);
        canvas.scale(holder.scale,holder.scale);
        holder.view.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    /**
     * Per-slot draw state, filled by dispatchDraw and read by draw. Its view is also the
     * convertView handed back to the adapter.
     */
    private class DrawViewHolder{

        public float scale;
        public float alpha;
        public float offsetX;
public float offsetY;
public View view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
