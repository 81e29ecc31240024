/*
 * Finds the ancestor view whose CoordinatorLayout behaviour is a ViewPagerBottomSheetBehavior.
 * After each page change it turns nested scrolling on only inside the page closest to the current
 * item's position and off in every other page, then lays the sheet out again. findBottomSheet
 * walks up the parents, getCurrentPage picks the page by its left edge, and setNestedScrolling
 * applies the flag through a whole view tree.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    /**
     * Makes the sheet that holds viewPager scroll with the list of the page on screen: BottomSheetBehavior
     * takes the first nested-scrolling view it finds, so only the current page's lists keep nested
     * scrolling, and the sheet is laid out again to pick it up.
     */
    public static void setupViewPager(final ViewPager viewPager) {
        final View sheet = findBottomSheet(viewPager);
        if (sheet == null) {
            // Without such an ancestor no listener is added, so the call has no effect.
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page changes trigger this, so nested scrolling keeps whatever state it had
                // until the first change. The work is posted to run on a later turn of the UI
                // thread, not inside the callback.
                viewPager.post(() -> {
                    View current = getCurrentPage(viewPager);
                    for (int i = 0; i < viewPager.getChildCount(); i++) {
                        View page = viewPager.getChildAt(i);
                        // Decor children attached to the pager are not pages and keep their state.
                        if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor) {
                            setNestedScrolling(page, page == current);
                        }
                    }
                    sheet.requestLayout();
                });
            }
        });
    }

    private static View findBottomSheet(View view) {
        while (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                return view;
            }
            // The walk stops when the parent is not a View, such as the window root, and then
            // returns null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }

    /**
     * Pages are laid out side by side, page n one page width plus margin after page n-1.
     */
    private static View getCurrentPage(ViewPager viewPager) {
        int pageWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        // For a pager 1080 wide, with no padding and a 20 margin, item 2 is expected at left
        // 2*(1080+20)=2200. The non-decor child whose left edge is nearest wins, and on a tie the
        // earlier child is kept. The method returns null when there is no non-decor child.
        int left = viewPager.getPaddingLeft() + viewPager.getCurrentItem() * (pageWidth + viewPager.getPageMargin());
        View current = null;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor
                    && (current == null || Math.abs(page.getLeft() - left) < Math.abs(current.getLeft() - left))) {
                current = page;
            }
        }
        return current;
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof NestedScrollingChild) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
        }
        // Recursion also goes into ViewGroups that are themselves nested-scrolling children, so
        // inner lists get the same flag.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setNestedScrolling(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
