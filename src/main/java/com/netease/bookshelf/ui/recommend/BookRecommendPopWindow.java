/*
 * Shows a full-screen popup at the bottom of the screen with a three-column grid of recommended
 * books. The user ticks books, and on confirm the ticked ones not yet on the shelf are added
 * through ShelfManager. The constructor inflates the layout and wires clicks. show() displays the
 * popup, fills the tag, title and adapter, and fades the host window's alpha from 1 to 0.5. Any
 * dismissal runs restoreWindowAlpha, which stops a running fade and sets alpha back to 1; the fade
 * and the restore both write to one shared LayoutParams object.
 */
package com.netease.bookshelf.ui.recommend;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.bookshelf.R;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendPopWindow extends PopupWindow implements View.OnClickListener {

    private final Window window;
    /**
     * One attributes object, read once here, is changed and reapplied by both the fade and the
     * restore.
     */
    private final WindowManager.LayoutParams layoutParams;
    /**
     * Supplies the window token for showAtLocation; placement comes from the gravity passed in
     * show().
     */
    private final View anchorView;
    private final TextView tagView;
    private final TextView titleView;
    private final BookRecommendPopWindowAdapter adapter;
    /**
     * Latest fade, kept so a dismissal can cancel it; null until show() first runs.
     */
    private ValueAnimator animator = null;

    public BookRecommendPopWindow(View viewGroup, Window window) {
        final Context context = viewGroup.getContext();
        this.window = window;
        layoutParams = window.getAttributes();
        ARouter.getInstance().inject(this);
        anchorView = viewGroup;

        // Match-parent size with a transparent background covers the whole screen, so taps outside
        // the card land on the root layout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setAnimationStyle(R.style.AnimationPopup);

        View currentView = LayoutInflater.from(context).inflate(R.layout.bookshelf_module_view_book_shelf_recommend_pop, null);
        setContentView(currentView);

        currentView.findViewById(R.id.book_shelf_recommend_window_layout).setOnClickListener(this);
        // Setting a listener, even null, marks the card clickable, so taps inside it are consumed
        // and never reach the root's dismiss handler.
        currentView.findViewById(R.id.book_shelf_recommend_view_content).setOnClickListener(null);
        tagView = (TextView) currentView.findViewById(R.id.book_shelf_recommend_tag);
        titleView = (TextView) currentView.findViewById(R.id.book_shelf_recommend_title);
        final ImageView closeImageView = (ImageView) currentView.findViewById(R.id.book_shelf_recommend_close);
        final TextView addBtn = (TextView) currentView.findViewById(R.id.book_shelf_recommend_add_book_shelf);
        closeImageView.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        adapter = new BookRecommendPopWindowAdapter(context);
        RecyclerView recyclerView = (RecyclerView) currentView.findViewById(R.id.book_shelf_recommend_book_recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.book_shelf_recommend_window_layout) {
            //点击空白区域
            MAStatistic.trackPoint("b1-49", new String[0]);
            dismiss();
        } else if (id == R.id.book_shelf_recommend_close) {
            //点击关闭按钮
            MAStatistic.trackPoint("b1-49", new String[0]);
            dismiss();
        } else if (id == R.id.book_shelf_recommend_add_book_shelf) {
            //点击加入书架
            MAStatistic.trackPoint("b1-50", new String[0]);
            List<String> bookIds = new ArrayList<>();
            ArrayList<Book> books = adapter.getBooks();
            // Keeps ids of selected books that ShelfManager does not report as shelved; e.g. three
            // selected with one already shelved gives two ids. An empty list is still passed on.
            for(Book bookModel:books){
                if(bookModel.isSelected() && !ShelfManager.getInstance().isBookOnShelf(bookModel.getBookId()))
                   bookIds.add(bookModel.getBookId());
            }
            addBooksToShelf(bookIds);
            // Dismissing fires the listener set in show(), which restores the window alpha.
            dismiss();
        }
    }

    private void addBooksToShelf(List<String> bookIds) {
        ShelfManager.getInstance().addBooks(bookIds);
    }

    public void show(String tag, String title, ArrayList<Book> Books) {
        // Shown at bottom-centre of the anchor's window with no offset; the dismiss listener is
        // set again on each call, replacing the previous one.
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });

        startFadeAnimation();
        tagView.setText(tag);
        titleView.setText(title);
        adapter.setBooks(Books);
    }

    private void restoreWindowAlpha() {
        // Cancelling first stops a still-running fade from writing a value below 1 after alpha is
        // reset.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        layoutParams.alpha = 1f;
        window.setAttributes(layoutParams);
    }

    private void startFadeAnimation() {
        // Over 300 ms each frame writes the animated value, from 1 down to 0.5, into the shared
        // attributes and reapplies them, dimming the host window behind the popup.
        animator = ValueAnimator.ofFloat(1f, 0.5f);
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.alpha = (Float) animation.getAnimatedValue();
                window.setAttributes(layoutParams);
            }
        });
    }
}
