/*
 * Shows a new-user welfare popup in one of two modes chosen by the welfare type. Types 0 and 2
 * show a single free-gift image, and type 1 shows a three-column grid of books to pick, with a
 * recharge button. setWelfare must come before show. showDialog returns silently when the activity
 * is gone, the welfare or its image URL is missing, fewer than six books are offered, or the type
 * is unknown. The selection flag list is shared by the welfare data, the adapter and
 * updateRechargeButton, so picks are written straight back into the welfare object. On dismiss the
 * mask is removed and the listener is told whether the popup was closed rather than used through
 * the image.
 */
package com.netease.pris.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ToastUtils;
import com.netease.library.net.model.NewUserWelfare;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;

/**
 * 新用户福利Dialog
 */

public class NewUserWelfareDialog implements View.OnClickListener {
    private PopupWindow popupWindow;
    Context context;
    UrlGifImageView gifImage;
    ImageView closeButton;
    RelativeLayout freeLayout;
    LinearLayout rechargeLayout;
    TextView rechargeTitle;
    TextView rechargeDesc;
    TextView rechargeButton;
    RecyclerView bookList;
    NewUserWelfare welfare;
    OnActionListener actionListener;
    /**
     * Set to true on each show and to false only by a tap on the gift image, so an outside tap or
     * the close button both count as a close.
     */
    boolean closeClicked;
    BookSelectedAdapter adapter;
    View maskView;
    /**
     * 功能: 构造方法
     */
    public NewUserWelfareDialog(Context context) {
        this.context = context;
        initView();
    }

    /**
     * 功能: 视图初始
     */
    private void initView() {
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.new_user_welfare_dialog, null);
        freeLayout = (RelativeLayout) v.findViewById(R.id.rl_welfare_free);
        rechargeLayout = (LinearLayout) v.findViewById(R.id.ll_welfare_recharge);
        gifImage = (UrlGifImageView) v.findViewById(R.id.imageView_pic);
        gifImage.setOnClickListener(this);
        int screenWidth = PhoneUtil.getScreenSize(context)[0];
        int screenHeight = PhoneUtil.getScreenSize(context)[1];
        // Sizes scale from a 750 px wide design; a 1080 px screen gives an 806 px wide image,
        // 806*402/280 = 1157 px high, and a book panel 1080*611/750 = 879 px wide.
        int designWidth = screenWidth * 560 /750;
        gifImage.getLayoutParams().width =designWidth;
        gifImage.getLayoutParams().height = designWidth * 402 / 280;
        closeButton = (ImageView) v.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        closeButton.getLayoutParams().width = designWidth;
        rechargeTitle = (TextView) v.findViewById(R.id.tv_recharge_title);
        rechargeDesc = (TextView) v.findViewById(R.id.tv_recharge_desc);
        rechargeButton = (TextView) v.findViewById(R.id.tv_go_to_recharge);
        rechargeButton.setOnClickListener(this);
        bookList =  (RecyclerView)v.findViewById(R.id.recycler_book);
        // The book grid takes 701/1334 of the screen height; a 1920 px screen gives 1008 px.
        bookList.getLayoutParams().height = screenHeight * 701 / 1334;
        int dialogWidth = screenWidth * 611 /750;
        rechargeLayout.getLayoutParams().width = dialogWidth;
        popupWindow.setContentView(v);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;

    }

    public void setWelfare(NewUserWelfare newUserWelfare) {
        welfare = newUserWelfare;
    }

    public void show(View view,Activity activity) {
        showDialog(view,false,activity);
    }

    /**
     * 功能: 显示Dialog
     * @param anchor  所在View
     * @param isAllSelection 是否全部选择书本
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showDialog(final View anchor, boolean isAllSelection,Activity activity) {
        // A finishing or destroyed activity cannot host the popup. isDestroyed exists only from
        // API 17, so it is checked only on those versions.
        if(activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())){
            return;
        }
        if (welfare != null && welfare.getWelfare() != null) {
            // Types 0 and 2 need a gift image URL. Type 1 needs at least six books, and any other
            // type shows nothing.
            if(welfare.getWelfare().getType() == 0 || welfare.getWelfare().getType() == 2) {
                if (TextUtils.isEmpty(welfare.getWelfareImage())) {
                    return;
                }
                showFreeWelfare();
            }else if(welfare.getWelfare().getType() == 1){
                if(welfare.getWelfare().getSubscribes().size() < 6){
                    return;
                }
                showBookSelection(isAllSelection);
            }else{
                return;
            }
        }else{
            return;
        }
        // Assume a plain close until the image is tapped.
        closeClicked = true;
        if (anchor.getRootView() != null && anchor.getRootView() instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) anchor.getRootView();
            maskView = new View(context);
            frameLayout.addView(maskView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            maskView.startAnimation(animation);
            maskView.setBackgroundColor(0x4c000000);
        } else {
            popupWindow.getContentView().setBackgroundColor(0x4c000000);
        }
        // The listener reads the welfare type on dismiss, so the welfare must remain set while the
        // popup is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NewUserWelfareDialog.this.popupWindow = null;
                if (anchor.getRootView() != null && anchor.getRootView() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) anchor.getRootView();
                    frameLayout.removeView(maskView);
                }
                if(actionListener != null){
                    actionListener.onDismissed(closeClicked);
                }
                if(closeClicked) {
                    if (welfare.getWelfare().getType() == 0) {
                        MAStatistic.trackPoint("z-41");
                    } else if (1 == welfare.getWelfare().getType()) {
                        MAStatistic.trackPoint("z-47");
                    } else if (2 == welfare.getWelfare().getType()) {
                        MAStatistic.trackPoint("z-43");
                    }
                }
            }
        });
        // showAtLocation can still throw if the anchor's window token has gone. The error is only
        // logged, and the mask is removed again.
        try {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
            if (maskView != null && maskView.getParent() instanceof ViewGroup) {
                ((ViewGroup) maskView.getParent()).removeView(maskView);
            }
        }
    }

    /**
     * 选择书籍
     */
    private void showBookSelection(boolean isAllSelection) {
        freeLayout.setVisibility(View.GONE);
        rechargeLayout.setVisibility(View.VISIBLE);
        rechargeTitle.setText(welfare.getWelfare().getTitle());
        rechargeDesc.setText(welfare.getWelfare().getDescription());
        // Marks the first six books as picked, which needs a flag list of at least six entries.
        if(isAllSelection){
            for(int i =  0 ; i < 6 ;i++){
                welfare.getWelfare().getFlags().set(i,true);
            }
        }
        // The recharge button's enabled look is set from the flags before the grid is built.
        updateRechargeButton(welfare.getWelfare().getFlags());
        adapter = new BookSelectedAdapter(welfare.getWelfare().getSubscribes(), welfare.getWelfare().getFlags());
        // Three columns, so the six books required by showDialog fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        bookList.setLayoutManager(layoutManager);
        bookList.setAdapter(adapter);
    }
    /**
     * 加载免费赠送图片
     */
    private void showFreeWelfare() {
        freeLayout.setVisibility(View.VISIBLE);
        rechargeLayout.setVisibility(View.GONE);
        int defaultRes;
        // The default skin uses the black placeholder and any other skin uses the light one.
        if(PRISActivitySetting.isDefaultSkin(context)){
            defaultRes = R.drawable.new_user_welfare_placeholder_black;
        }else{
            defaultRes = R.drawable.new_user_welfare_placeholder;
        }
        ImageUtilNew.loadImage(context,gifImage,welfare.getWelfareImage(),defaultRes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_pic:
                // A tap on the gift image counts as taking the welfare, so the dismiss listener
                // reports false and skips the close statistics.
                closeClicked = false;
                popupWindow.dismiss();
                if(welfare.getWelfare().getType() == 0) {
                    MAStatistic.trackPoint("z-39");
                }else if(2 ==welfare.getWelfare().getType()){
                    MAStatistic.trackPoint("z-42");
                }
                break;
            case R.id.iv_close:
                closeClicked =true;
                popupWindow.dismiss();
                break;
            case R.id.tv_go_to_recharge:
                // Recharge fires only while the button is selected, which means at least one book
                // is picked, and only when a listener is set. The popup stays open.
                if(rechargeButton.isSelected() && actionListener != null){
                    MAStatistic.trackPoint("z-45");
                    actionListener.onRechargeClick();
                }
                break;
        }
    }
    /**
     * 充值可点
     */
    public void updateRechargeButton(ArrayList<Boolean> selected){
        // Once any flag is true the result stays true, so the button is selected exactly when at
        // least one book is picked. For example, [false, true, false] selects it, and an empty
        // list leaves it unselected.
        boolean selectedResult = false;
        int size = selected.size();
        for(int i = 0 ; i < size ; i++){
            if(selectedResult == false && selected.get(i) == false){
                selectedResult = false;
            }else{
                selectedResult = true;
            }
        }
        rechargeButton.setSelected(selectedResult);
    }

    public interface OnActionListener {

        void onRechargeClick();

        void onDismissed(boolean b);
    }

    /**
     * 书本item ViewHolder
     */
    public static class BookViewHolder  extends RecyclerView.ViewHolder{
        ImageView cover;
        TextView titleText;
        ImageView playIcon;
        ImageView selectedIcon;
        BookViewHolder(View itemView){
            super(itemView);
            cover =(ImageView) itemView.findViewById(R.id.iv_book);
            titleText = (TextView) itemView.findViewById(R.id.tv_book_name);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            selectedIcon =(ImageView) itemView.findViewById(R.id.iv_selected_icon);
        }
    }

    /**
     * Books and selection flags are matched by position, so the flag list must be at least as long
     * as the book list. The flag list is the same one the welfare holds.
     */
    public class BookSelectedAdapter extends RecyclerView.Adapter{
        ArrayList<Subscribe>  books;
        ArrayList<Boolean>  selections;

        public BookSelectedAdapter(ArrayList<Subscribe> books, ArrayList<Boolean> selection){
            this.books = books;
            this.selections = selection;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBookViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBookViewHolder((BookViewHolder)holder,position);
        }



        public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType){
            return new BookViewHolder(LayoutInflater.from(context).inflate(R.layout.book_recharge_select_layout,parent,false));
        }

        public void bindBookViewHolder(final BookViewHolder holder,final int position){
            final Subscribe book = books.get(position);
            holder.titleText.setText(book.getTitle());
            if(!TextUtils.isEmpty(book.getLink_ConverThumbnail())){
                int defaultRes;
                if(PRISActivitySetting.isDefaultSkin(context)){
                    defaultRes = R.drawable.book_cover_default_black;
                }else{
                    defaultRes = R.drawable.book_cover_default;
                }
                ImageUtilNew.loadImage(context,holder.cover,book.getLink_ConverThumbnail(),defaultRes);
            }
            int screenHeight = PhoneUtil.getScreenSize(context)[1];
            // The cover height is 182/1334 of the screen height; a 1920 px screen gives 261 px.
            holder.cover.getLayoutParams().height = (screenHeight * 182) / 1334;
            if(book.isAudioBook()){
                holder.playIcon.setVisibility(View.VISIBLE);
            }else{
                holder.playIcon.setVisibility(View.GONE);
            }
            // The tick shows the stored flag for this position, so selections survive when cells
            // are rebound.
            holder.selectedIcon.setSelected(selections.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Once six books are picked, a new pick is refused with a toast, while
                   // unpicking is always allowed. A toggle writes the shared flag first, then
                   // flips the tick, then refreshes the recharge button.
                   if(isMaxSelected() == true && holder.selectedIcon.isSelected() == false){
                       ToastUtils.showToast(context, R.string.recharge_selected_max_tips);
                   }else{
                       selections.set(position,!holder.selectedIcon.isSelected());
                       holder.selectedIcon.setSelected(!holder.selectedIcon.isSelected());
                       updateRechargeButton(selections);
                       String state = holder.selectedIcon.isSelected() ? "on" : "off";
                       MAStatistic.trackPoint("z-44",new String[]{book.getId(),state});
                   }
                }
            });
        }

        /**
         * Counts true flags across the whole list, so the cap of six holds however many books are
         * offered.
         */
        private boolean isMaxSelected(){
            int selectedCount =0;
            int size = selections.size();
            for(int i = 0; i < size; i++){
                if(selections.get(i)){
                    selectedCount ++;
                }
            }
            return selectedCount >= 6 ? true : false;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }
}
