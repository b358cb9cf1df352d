/*
 * Turns downward drags at the top of the list into a pull-to-refresh gesture by resizing a
 * TextView header. onTouchEvent moves state from IDLE to PULL or RELEASE while dragging, and on
 * release past the threshold to REFRESHING, calling onRefresh once. The owner's onRefreshComplete
 * returns the state to IDLE and collapses the header. downY anchors each drag and is reset to -1
 * between gestures.
 */
package com.soldedor.buzhigk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView：在顶部下拉，头部文字随之变化，松开后调用 onRefresh()，
 * 直到 onRefreshComplete() 收起头部。
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final TextView header;
    private final int headerHeight;
    private OnRefreshListener listener;
    private int state = IDLE;
    private float downY = -1;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 50 dp in pixels, for example 150 px at density 3.
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts at height 0, so it stays hidden until a pull.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Passing null data and isSelectable false keeps the header from being clicked or
        // selected.
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        state = IDLE;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No pull happens while a refresh runs or when the first item is not at the top.
                if (state == REFRESHING || getFirstVisiblePosition() != 0) {
                    break;
                }
                // Uses the current move as the anchor when no down position was recorded for this
                // gesture.
                if (downY < 0) {
                    downY = ev.getY();
                }
                // Half the finger travel, so the header grows at half speed; for example, 240 px
                // of travel at density 3 gives 120, which is below 150, so the state is PULL.
                int pull = (int) (ev.getY() - downY) / 2;
                if (pull > 0) {
                    state = pull >= headerHeight ? RELEASE : PULL;
                    header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                    // The height is capped at twice the threshold, for example 300 px at density
                    // 3.
                    setHeaderHeight(Math.min(pull, headerHeight * 2));
                    // Returning true consumes the move, so the list does not scroll while the user
                    // is pulling.
                    return true;
                } else if (state != IDLE) {
                    // Dragging back up to or above the start point cancels the pull and hides the
                    // header.
                    onRefreshComplete();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Without a listener, a release past the threshold falls to the branch below and
                // just collapses the header.
                if (state == RELEASE && listener != null) {
                    state = REFRESHING;
                    header.setText("正在刷新...");
                    setHeaderHeight(headerHeight);
                    listener.onRefresh();
                } else if (state != REFRESHING) {
                    onRefreshComplete();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
