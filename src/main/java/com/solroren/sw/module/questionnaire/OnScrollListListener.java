/*
 * Hides the section navigator's main name and the photo report container while a RecyclerView is
 * scrolled away from its top, and shows them again at the top. Both scroll callbacks funnel into
 * onScroll. At the top it updates immediately; anywhere else the update goes through a
 * DelayedAction built with a 300 ms delay. registerList attaches the listener on the list's next
 * UI pass and triggers one evaluation, unregisterList detaches it, and show can be called directly
 * to force either state.
 */
package com.solroren.sw.module.questionnaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.utils.DelayedAction;

public class OnScrollListListener extends RecyclerView.OnScrollListener {

    /**
     * Wraps doOnScroll for deferred runs. doOnScroll re-reads the list position when it runs, so a
     * delayed call still acts on the current position.
     */
    private final Action0 mOnScrollAction = new DelayedAction<>(300, (Action0) this::doOnScroll).getAction();

    private final View mNavSpinner;
    private final View mPhotoReportContainer;
    private final SectionNavSpinnerAdapter mNavSpinnerAdapter;
    /**
     * Set only inside the posted runnable, so it stays null until the list's next message-loop
     * pass; isListOnTop treats null as top.
     */
    private RecyclerView mList;

    public OnScrollListListener(RecyclerView list,
                                View sectionNav,
                                SectionNavSpinnerAdapter navSpinnerAdapter,
                                View photoReportContainer) {
        mNavSpinner = sectionNav;
        mPhotoReportContainer = photoReportContainer;
        mNavSpinnerAdapter = navSpinnerAdapter;
        registerList(list);

    }

    public void registerList(RecyclerView list) {
        unregisterList();
        if (list != null) {
            // Attaching is deferred to the list's UI-thread queue, and the run that follows
            // evaluates the initial state once the list is known.
            list.post(() -> {
                mList = list;
                mList.addOnScrollListener(OnScrollListListener.this);
                mOnScrollAction.run();
            });
        }
    }

    public void unregisterList() {
        if (mList != null) {
            mList.removeOnScrollListener(this);
            mList = null;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        onScroll();
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScroll();
    }

    /**
     * At the top the views are shown at once so they reappear without lag; any other position
     * sends the update through the delayed action.
     */
    private void onScroll() {
        if (isListOnTop(mList)) {
            doOnScroll();
        } else {
            mOnScrollAction.run();
        }

    }

    private void doOnScroll() {
        show(isListOnTop(mList));
    }

    public void show(boolean visible) {
        mNavSpinnerAdapter.setNavigatorMainNameShown(visible);
        animateViewVisibility(mNavSpinner.findViewById(R.id.qr_section_navigator_main_name), visible);
        mNavSpinnerAdapter.notifyDataSetChanged();
        // The container's intended visibility is kept in a view tag because its real visibility is
        // changed by this animation. Only a container tagged VISIBLE is animated, so one meant to
        // stay hidden is never shown here. The cast unboxes the tag, so the tag must hold an
        // Integer before show runs.
        if ((int) mPhotoReportContainer.getTag(R.id.tag_photo_report_container_visibility) == View.VISIBLE)
            animateViewVisibility(mPhotoReportContainer, visible);
    }

    private static boolean isListOnTop(RecyclerView list) {
        // canScrollVertically(-1) is false when there is no content above, which means the list is
        // at its top.
        return list == null || !list.canScrollVertically(-1);
    }

    private static void animateViewVisibility(View view, boolean show) {
        if (show)
            view.setVisibility(View.VISIBLE);
        // Showing first sets VISIBLE, then animates to translationX 0 and alpha 1 over 500 ms.
        // Hiding animates to translationX of minus the width and alpha 0. For example, a 200 px
        // wide view ends at translationX -200 when hidden.
        view.animate()
                .setDuration(500)
                .x(show ? -view.getWidth() : 0f)
                .translationX(show ? 0f : -view.getWidth())
                .alpha(show ? 1f : 0f)
                .setInterpolator(show ? new AnticipateInterpolator() : new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is applied only after a hide finishes, so the view stops taking
                        // layout space. A later show sets VISIBLE again before it animates.
                        if (!show)
                            view.setVisibility(View.GONE);
                    }
                });
    }
}
