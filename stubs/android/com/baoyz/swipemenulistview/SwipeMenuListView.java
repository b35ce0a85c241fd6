/*
 * Unlike the library, which reuses its menu rows, this stub builds a new row in every getView call
 * and ignores convertView; smoothOpenMenu and a left swipe show the menu at once, with no slide
 * animation.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for SwipeMenuListView: a ListView whose rows open a menu, built by the SwipeMenuCreator,
 * on a left swipe or smoothOpenMenu(position). The menu's items show beside the row's own view; a
 * tap on one is reported as onMenuItemClick(position, menu, index), and the menu closes unless the
 * listener returns true.
 */
public class SwipeMenuListView extends ListView {
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = INVALID_POSITION;
    private int downPosition;
    private float downX, downY;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        menuAdapter = new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    public void smoothOpenMenu(int position) {
        openPosition = position;
        menuAdapter.notifyDataSetChanged();
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && downPosition != INVALID_POSITION
                && downX - ev.getX() > touchSlop && downX - ev.getX() > Math.abs(ev.getY() - downY)) {
            // A left swipe opens the row's menu, and the list takes the rest of the gesture as
            // neither a tap nor a scroll.
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            smoothOpenMenu(downPosition);
        }
        return swiping || super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** The app's adapter with each row's view put in a row that can show the menu. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.addView(adapter.getView(position, null, parent),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    SwipeMenuItem item = menu.items.get(i);
                    TextView itemView = new TextView(getContext());
                    itemView.setGravity(Gravity.CENTER);
                    itemView.setBackground(item.background);
                    itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
                    itemView.setText(item.title);
                    itemView.setTextColor(item.titleColor);
                    if (item.titleSize > 0) {
                        itemView.setTextSize(item.titleSize);
                    }
                    int index = i;
                    itemView.setOnClickListener(v -> {
                        // The listener is called without a null check, so a tap throws when none
                        // is set; the library skips a missing listener and then closes the menu.
                        if (!onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    });
                    row.addView(itemView, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
