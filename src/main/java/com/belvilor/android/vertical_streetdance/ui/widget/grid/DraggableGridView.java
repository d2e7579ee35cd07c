/*
 * Turns presses into item drags. startDrag records the dragged position and asks the adapter to
 * hide that slot. Each move over another item then calls reorderItems and follows the item to its
 * new index. Release or cancel ends the drag and shows all slots again. Dragging works only when
 * the adapter implements OnRearrangeListener.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid whose items can be dragged to a new place; the adapter, an OnRearrangeListener, moves
 * the item as the finger passes other slots. A drag starts on a long press, or, with long press
 * off, as soon as a pressed item is moved. The grid shows all its rows, for use in a ScrollView.
 */
public class DraggableGridView extends GridView {
	private OnRearrangeListener mRearrangeListener;
	private boolean mLongPress = true;
	/**
	 * The current index of the dragged item, or INVALID_POSITION when no drag is running.
	 */
	private int mDragPosition = INVALID_POSITION;
	private int mDownPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLongPress) {
					startDrag(position);
					// Returning true consumes the long press so it is not also taken as a click.
					return true;
				}
				return false;
			}
		});
	}

	public void setLongPress(boolean longPress) {
		mLongPress = longPress;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mRearrangeListener = adapter instanceof OnRearrangeListener ? (OnRearrangeListener) adapter : null;
	}

	private void startDrag(int position) {
		// No drag starts without a rearrange adapter, or on a press that hit no item.
		if (mRearrangeListener != null && position != INVALID_POSITION) {
			mDragPosition = position;
			mRearrangeListener.setHideItem(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// The item under the finger at press time; it is the item dragged when long press
				// is off.
				mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragPosition == INVALID_POSITION && !mLongPress
						&& Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
					startDrag(mDownPosition);
				}
				if (mDragPosition != INVALID_POSITION) {
					int position = pointToPosition((int) ev.getX(), (int) ev.getY());
					// Example: dragging item 2 onto slot 5 calls reorderItems(2, 5), then hides
					// slot 5, where the item now sits.
					if (position != INVALID_POSITION && position != mDragPosition) {
						mRearrangeListener.reorderItems(mDragPosition, position);
						mDragPosition = position;
						mRearrangeListener.setHideItem(position);
					}
					// Skips GridView's own handling so the grid does not scroll while dragging.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragPosition != INVALID_POSITION) {
					mDragPosition = INVALID_POSITION;
					mRearrangeListener.setHideItem(INVALID_POSITION);
					// The press ends here, so it does not also count as a click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
		// bits carry the mode. With AT_MOST, the GridView measures all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
