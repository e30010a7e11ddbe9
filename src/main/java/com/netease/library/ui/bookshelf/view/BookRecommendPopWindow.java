/*
 * Shows a full-screen bottom popup that lets the user pick recommended books and add the picked
 * ones to the bookshelf. The window's books list holds the shared Book objects. The adapter's item
 * clicks flip a book's selected flag and refresh the grid, and the add button later reads the same
 * flags. While the popup is shown, the host window's alpha is animated from 1.0 down to 0.5. It is
 * set back to 1.0 on any dismiss through the shared layoutParams. show must be called for each
 * display; it sets the titles and list and starts the dimming.
 */
package com.netease.library.ui.bookshelf.view;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.library.ui.bookshelf.adapter.BookRecommendPopWindowAdapter;
import com.netease.pris.R;
import com.netease.pris.activity.view.anim.animation.ValueAnimator;
import com.netease.pris.atom.data.Book;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;

public class BookRecommendPopWindow extends PopupWindow implements View.OnClickListener {

    private final TextView titleView;
    private final TextView subtitleView;
    private final BookRecommendPopWindowAdapter adapter;
    /**
     * The list the click handlers read. The adapter holds its own copy, but both contain the same
     * Book instances, so selection flags set through one are seen by the other.
     */
    private final ArrayList<Book> books=new ArrayList<>();
    private final View anchorView;
    private final Window window;
    private final WindowManager.LayoutParams layoutParams;
    private ValueAnimator alphaAnimator = null;
    public BookRecommendPopWindow(View anchor, Window window) {
        Context context = anchor.getContext();
        this.window = window;
        // Captured once. The dimming and the restore both mutate this same object and push it back
        // with setAttributes.
        layoutParams = window.getAttributes();
        this.anchorView=anchor;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setAnimationStyle(R.style.PopupWindowAnimation);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_book_recommend_pop, null);

        setContentView(contentView);
        // Taps on pop_view, the area around the content, dismiss the popup through onClick.
        contentView.findViewById(R.id.pop_view).setOnClickListener(this);

        // A null listener still makes the content view clickable, so taps inside it are consumed
        // and do not fall through to pop_view and close the popup.
        contentView.findViewById(R.id.content_view).setOnClickListener(null);
        titleView = (TextView) contentView.findViewById(R.id.title);
        subtitleView = (TextView) contentView.findViewById(R.id.subtitle);

        ImageView closeImageView=(ImageView) contentView.findViewById(R.id.close_image);
        TextView addView=(TextView) contentView.findViewById(R.id.add_view);

        closeImageView.setOnClickListener(this);
        addView.setOnClickListener(this);

        GridLayoutManager layoutManager=new GridLayoutManager(context, 3);

        adapter=new BookRecommendPopWindowAdapter(context,books);


        RecyclerView recyclerView=(RecyclerView) contentView.findViewById(R.id
                .recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The grid shows this.books in the same order, so the position indexes straight into it.
        // The flag is flipped on the shared Book, and setBooks redraws the cells so the icon
        // updates.
        adapter.setOnItemClickListener(new BookRecommendPopWindowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Book book=books.get(position);
                book.setIsSelected(!book.isSelected());
                adapter.setBooks(books);
            }
        });



    }

    @Override
    public void onClick(View v) {
        // The outside area and the close icon share one branch: log the event and dismiss.
        switch (v.getId()){
            case R.id.pop_view://点popview外||关闭
            case R.id.close_image:
                MAStatistic.logEvent("b1-49");
                dismiss();
                break;
            case R.id.add_view://点添加
                MAStatistic.logEvent("b1-50");
                // Only books that are selected and not already on the shelf are added; the popup
                // closes afterwards either way.
                for (Book book : books) {
                    if(book.isSelected()
                        && !ModuleServiceManager.getInstance().getBookShelfService()
                        .isBookShelfBook(book.getId())){
                        addToShelf(book);
                    }
                }
                dismiss();

        }
    }


    private void addToShelf(Book book){
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(book.getId());
    }


    /**
     * Display comes first, then the dismiss listener and dimming; the titles and list are filled
     * in after the window is already showing.
     */
    public void show( String title, String subtitle, ArrayList<Book> books){
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });
        startDimAnimation();


        titleView.setText(title);
        subtitleView.setText(subtitle);
        this.books.clear();
        this.books.addAll(books);
        // Both the window list and the adapter copy are refilled from the caller's list, so later
        // changes to that list affect neither.
        adapter.setBooks(books);
    }


    private void restoreWindowAlpha() {
        // A still-running dim animation is cancelled first; otherwise its remaining updates would
        // darken the window again after the alpha is reset.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        layoutParams.alpha = 1.0f;
        window.setAttributes(layoutParams);
    }


    private void startDimAnimation() {
        // Each show makes a new animator and replaces the field. It runs from 1.0 down to 0.5 over
        // 300 ms, and every update writes the current value into the window's alpha.
        alphaAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.5f});
        alphaAnimator.setDuration(300L);
        alphaAnimator.start();
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator alphaAnimator) {
                layoutParams.alpha = (Float) alphaAnimator.getAnimatedValue();
                window.setAttributes(layoutParams);

            }
        });
    }
}
