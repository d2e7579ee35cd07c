/*
 * Hides a footer view as the list scrolls down and brings it back as it scrolls up, sliding it by
 * the distance scrolled. Each constructor registers the same scroll listener. The listener keeps a
 * running offset in mFinalScrolled, clamped between 0 and mQuickFieldHeight, and applies it as the
 * footer's translationY. The footer comes from setQuickFooterView and is read by the listener on
 * scroll events, so it has to be set before the list first scrolls.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.utils.LogUtil;

public class QuickReturnRecyclerView extends RecyclerView {

    /**
     * Accumulated downward scroll in pixels, kept within 0..mQuickFieldHeight. At 0 the footer
     * sits in place; at the upper bound it is fully pushed out and hidden.
     */
    private int mFinalScrolled = 0;
    /**
     * Slide distance in pixels, which is also the upper clamp for mFinalScrolled.
     */
    private int mQuickFieldHeight = 240;
    private View mQuickReturnView;

    public QuickReturnRecyclerView(Context context) {
        super(context);
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down: once the offset has reached the limit, further downward scroll
                // returns early and skips the translation update. Example with limit 240: offset
                // 200 and dy 60 give 260, which is clamped to 240 below, so the footer goes GONE
                // at translation 240.
                if (dy > 0) {
                    if (mFinalScrolled >= mQuickFieldHeight) {
                        return;
                    } else {
                        // A single step larger than the whole slide distance jumps straight to the
                        // limit.
                        if (dy > mQuickFieldHeight) {
                            mFinalScrolled = mQuickFieldHeight;
                        } else {
                            mFinalScrolled += dy;
                        }
                    }
                    if (mFinalScrolled >= mQuickFieldHeight) {
                        mFinalScrolled = mQuickFieldHeight;
                        mQuickReturnView.setVisibility(GONE);
                    }
                } else if (dy < 0) {
                    // Scrolling up: an offset already at 0 returns early. Otherwise dy is added,
                    // so offset 240 and dy -100 give 140, and the footer becomes visible at
                    // translation 140.
                    if (mFinalScrolled <= 0) {
                        return;
                    } else {
                        // A step larger than the slide distance resets the offset to 0 in one go.
                        if (dy < -mQuickFieldHeight) {
                            mFinalScrolled = 0;
                        } else {
                            mFinalScrolled += dy;
                        }
                    }
                    if (mFinalScrolled <= 0) {
                        mFinalScrolled = 0;
                    }
                    // Visibility is restored on every upward step that gets past the early return,
                    // even before the offset reaches 0, so the footer slides back in while still
                    // partly shifted.
                    mQuickReturnView.setVisibility(VISIBLE);
                }
                LogUtil.d("-----------mFinalScrolled = " + mFinalScrolled);
                // This line also runs when dy is 0, and then it reapplies the current offset
                // unchanged.
                mQuickReturnView.setTranslationY(mFinalScrolled);
            }
        });
    }

    /**
     * Inflation from XML uses this constructor. It registers the same listener as the
     * single-argument one, so any change to the scroll logic has to be made in all three
     * constructors.
     */
    public QuickReturnRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (mFinalScrolled >= mQuickFieldHeight) {
                        return;
                    } else {
                        if (dy > mQuickFieldHeight) {
                            mFinalScrolled = mQuickFieldHeight;
                        } else {
                            mFinalScrolled += dy;
                        }
                    }
                    if (mFinalScrolled >= mQuickFieldHeight) {
                        mFinalScrolled = mQuickFieldHeight;
                        mQuickReturnView.setVisibility(GONE);
                    }
                } else if (dy < 0) {
                    if (mFinalScrolled <= 0) {
                        return;
                    } else {
                        if (dy < -mQuickFieldHeight) {
                            mFinalScrolled = 0;
                        } else {
                            mFinalScrolled += dy;
                        }
                    }
                    if (mFinalScrolled <= 0) {
                        mFinalScrolled = 0;
                    }
                    mQuickReturnView.setVisibility(VISIBLE);
                }
                LogUtil.d("-----------mFinalScrolled = " + mFinalScrolled);
                mQuickReturnView.setTranslationY(mFinalScrolled);
            }
        });
    }

    /**
     * Registers the same listener as the other two constructors.
     */
    public QuickReturnRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (mFinalScrolled >= mQuickFieldHeight) {
                        return;
                    } else {
                        if (dy > mQuickFieldHeight) {
                            mFinalScrolled = mQuickFieldHeight;
                        } else {
                            mFinalScrolled += dy;
                        }
                    }
                    if (mFinalScrolled >= mQuickFieldHeight) {
                        mFinalScrolled = mQuickFieldHeight;
                        mQuickReturnView.setVisibility(GONE);
                    }
                } else if (dy < 0) {
                    if (mFinalScrolled <= 0) {
                        return;
                    } else {
                        if (dy < -mQuickFieldHeight) {
                            mFinalScrolled = 0;
                        } else {
                            mFinalScrolled += dy;
                        }
                    }
                    if (mFinalScrolled <= 0) {
                        mFinalScrolled = 0;
                    }
                    mQuickReturnView.setVisibility(VISIBLE);
                }
                LogUtil.d("-----------mFinalScrolled = " + mFinalScrolled);
                mQuickReturnView.setTranslationY(mFinalScrolled);
            }
        });
    }

    /**
     * Sets the view that the listener moves and hides. It must be set before the list scrolls,
     * because every listener call that gets past the early returns dereferences it.
     */
    public void setQuickFooterView(View quickFooterView) {
        this.mQuickReturnView = quickFooterView;
    }
}
