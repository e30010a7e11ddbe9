/*
 * Shows the user's cart as fetched from the server, lets them tick single books or whole promotion
 * groups, keeps the totals in a locally edited CartPrice in step with each tick, and pays for the
 * ticked books. Each resume calls loadCartList, which replaces cartPrice and cartItems and redraws
 * the list and price bar. After that, the selection and delete handlers change cartPrice and the
 * adapter rows in place without refetching. Buying goes through payWithBalance: if the balance
 * covers the price, a payment request is submitted and its outcome arrives in payCallback;
 * otherwise the recharge screen opens, and a successful return reloads the balance and retries.
 * The selection string cartIds is read from PrefConfig on resume, saved on pause and cleared on
 * destroy, and pending requests are cancelled on destroy.
 */
package com.netease.library.ui.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.CartActivityItem;
import com.netease.library.net.model.CartBookItem;
import com.netease.library.net.model.CartItem;
import com.netease.library.net.model.CartPrice;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.net.request.custom.FetchCartListRequest;
import com.netease.library.ui.payment.adapter.ShoppingCartAdapter;
import com.netease.library.ui.payment.event.BuyCartEvent;
import com.netease.library.ui.payment.event.DeleteCartItemEvent;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.IRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.book.PayBookRequest;
import com.netease.service.book.PayResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the buy button and the select-all toggle.
 */
public class ShoppingCartActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * contentView, loadingView and the lazily inflated failView are switched by the show* methods,
     * so only one of them is visible at a time; waitingView is a separate overlay.
     */
    private View contentView;
    private View loadingView;
    private View waitingView;
    /**
     * 购物车内商品信息
     */
    private RecyclerView recyclerView;
    private ShoppingCartAdapter adapter;
    private View operateLayout;
    /**
     * 购物车提示
     */
    private TextView tipsView;
    private TextView selectAllView;
    /**
     * 购物车选取商品结算金额
     */
    private TextView priceView;
    /**
     * 购物车商品优惠金额
     */
    private TextView discountView;
    private Button buyButton;

    /**
     * Replaced by each successful cart load and then edited in place by every toggle and delete
     * until the next load; it stays null until the first load succeeds.
     */
    private CartPrice cartPrice;
    private List<CartItem> cartItems;

    private View failView = null;
    private Context context;
    /**
     * Ids are joined with no separator; the string is read on resume, written on pause and reset
     * to empty on destroy.
     */
    private String cartIds = null;//持久化存储已勾选的购物车条目
    /**
     * Blocks a second purchase while one is in flight; payWithBalance sets it, and it is cleared
     * when payCallback hears back for payRequestId or when the recharge screen is opened instead.
     */
    private boolean buying = false;
    /**
     * Id returned by submitPaymentRequest; both callback methods compare against it so that events
     * for other requests are ignored.
     */
    private int payRequestId;
    /**
     * Reused list passed to the recharge screen; it is cleared and refilled from cartPrice's item
     * ids before each launch.
     */
    private ArrayList<String> bookIds = new ArrayList<>();

    /**
     * Only the latest cart request is held here, so onDestroy cancels that one; balance and delete
     * requests are gathered in the two lists below.
     */
    private IRequest cartRequest;
    private List<PostBaseRequest> postRequests;
    private List<GetBaseRequest> getRequests;

    /**
     * Registered in onCreate and removed in onDestroy; it receives events for every API request,
     * so each method first filters on payRequestId.
     */
    PRISCallback payCallback = new PRISCallback() {
        @Override
        public void onObjectStateChanged(int code, Object result) {
            if (code == payRequestId) {
                buying = false;
                // A null result still clears buying, so the user can tap buy again, but no message
                // is shown.
                if (result == null) {
                    return;
                }
                if (result instanceof PayResult) {
                    PayResult payResult = (PayResult) result;
                    List<String> deluxeIds = payResult.getItems();
                    // Book state is updated and a BuyCartEvent is posted only for a non-empty id
                    // list; addToShelf below runs whether or not that check passes.
                    if (deluxeIds != null && deluxeIds.size() > 0) {
                        ModuleServiceManager.getInstance().getReadBookService().updateMagazineAndPDFBookState(
                                deluxeIds);

                        BuyCartEvent event = new BuyCartEvent(deluxeIds.toString());
                        EventBus.getDefault().post(event);
                    }
                    addToShelf(deluxeIds);
                    ToastUtils.showToast(context, R.string.shopping_cart_buy_success);
                    // Finishing leads to onDestroy, which wipes the saved selection string.
                    finish();
                } else {
                    return;
                }
            }
        }

        @Override
        public void onObjectCountStarted(int code, int params, Object object) {
            // The params value picks the reaction; in every case buying is cleared first so that
            // the buy button works again.
            if (payRequestId == code) {
                buying = false;
                switch (params) {
                    // Takes the same recharge path as payWithBalance's shortfall branch. For
                    // example, with pay 500 and reduce 100, the fee is 400 and the mode is 3
                    // because reduce is above zero.
                    case 679:
                        ToastUtils.showToast(context, R.string.book_buy_fail);
                        long payFee = cartPrice.getPay() - cartPrice.getReduce();
                        bookIds.clear();
                        for (String s : cartPrice.getItemIds()) {
                            bookIds.add(s);
                        }
                        int mode = (cartPrice.getReduce() > 0) ? 3 : 2;
                        RechargeActivity.startWithIdList(ShoppingCartActivity.this,
                                mode,
                                bookIds,
                                110,
                                payFee,
                                0,
                                getString(R.string.shopping_cart_size, bookIds.size() + ""));
                        break;
                    case 680:
                    // These codes show the "paid" toast and refetch the cart, so the list and
                    // totals are rebuilt from the server rather than from local edits.
                    case 681:
                        ToastUtils.showToast(context, R.string.shopping_cart_buy_paid);
                        showLoadingView();
                        loadCartList();
                        break;
                    default:
                        ToastUtils.showToast(context, R.string.shopping_cart_buy_fail);
                        break;
                }
            }
        }
    };

    /**
     * Routes adapter row events by item class; rows of any other CartItem type are ignored, and
     * delete is handled only for book rows.
     */
    ShoppingCartAdapter.OnItemViewClickListener itemClickListener = new ShoppingCartAdapter.OnItemViewClickListener() {
        @Override
        public void onItemSelected(CartItem cartItem, int position) {
            if (cartItem instanceof CartBookItem) {
                toggleBookSelect((CartBookItem)cartItem, position);
            } else if (cartItem instanceof CartActivityItem) {
                toggleActivitySelect((CartActivityItem)cartItem, position);
            }
        }

        @Override
        public void onItemDeleted(CartItem cartItem, int position) {
            if (cartItem instanceof CartBookItem) {
                deleteBookItem((CartBookItem)cartItem);
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShoppingCartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        postRequests = new ArrayList<>();
        getRequests = new ArrayList<>();
        setStatusBarLightMode(true);
        PRISAPI.getInstance().addCallback(payCallback);
        setTitle(R.string.shopping_cart_title);
        setContentView(R.layout.activity_layout_shopping_cart);
        initViews();
        showLoadingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume this does nothing because loadingView is still visible; on later
        // resumes it shows the waiting overlay over the existing content.
        showProgressDialog();
        cartIds = PrefConfig.getShoppingCartSelect();
        loadCartList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current selection string so that the next onResume can reread it.
        PrefConfig.setShoppingCartSelect(cartIds);//记录购物车勾选的电子书条目
    }

    private void initViews() {
        contentView = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.layout_loading);
        waitingView = findViewById(R.id.layout_waiting);

        recyclerView = findViewById(R.id.recycler_view);
        tipsView = findViewById(R.id.tv_tips);
        operateLayout = findViewById(R.id.layout_operate);
        selectAllView = findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        priceView = findViewById(R.id.tv_price);
        discountView = findViewById(R.id.tv_discount);
        buyButton = findViewById(R.id.bt_buy);
        buyButton.setOnClickListener(this);
    }

    /**
     * The first call creates the adapter and layout manager; later calls swap the data into the
     * existing adapter and refresh the rows.
     */
    private void refreshCartList(List<CartItem> list) {
        if (adapter == null) {
            adapter = new ShoppingCartAdapter(itemClickListener, list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
            adapter.notifyItemRangeChanged(0, list.size());
        }

        // The empty placeholder is set only for a non-null list that has no items.
        if (list != null && list.size() == 0) {
            View view = View.inflate(context, R.layout.view_shopping_cart_empty, null);
            adapter.setEmptyView(view);
        }
    }

    /**
     * Rebuilds the whole bottom bar from cartPrice. The amount shown is pay minus reduce, so pay
     * 300 with reduce 50 shows 250. Select-all appears ticked only when pay equals total and there
     * is at least one book, and buy is enabled only when at least one book is selected.
     */
    private void updatePriceView(CartPrice cartPrice) {
        operateLayout.setVisibility((cartPrice.getBookCount() > 0) ? View.VISIBLE : View.GONE);
        selectAllView.setEnabled((cartPrice.getBookCount() > 0));
        selectAllView.setSelected(cartPrice.getTotal() == cartPrice.getPay() &&
                cartPrice.getBookCount() > 0);
        priceView.setText(getString(R.string.shopping_cart_price, cartPrice.getPay() - cartPrice.getReduce()));
        discountView.setVisibility((cartPrice.getReduce() > 0) ? View.VISIBLE : View.GONE);
        discountView.setText(getString(R.string.shopping_cart_discount, cartPrice.getReduce()));
        if (cartPrice.getSelectedBookCount() > 0) {
            buyButton.setText(getString(R.string.shopping_cart_buy_count, cartPrice.getSelectedBookCount()));
            buyButton.setEnabled(true);
        } else {
            buyButton.setText(R.string.shopping_cart_buy);
            buyButton.setEnabled(false);
        }
        tipsView.setVisibility((cartPrice.isAllSelected()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Buy pays using the balance already stored in cartPrice. Select-all flips its own view
        // state first, and setAllItemsSelected then reads that new state.
        switch (v.getId()) {
            case R.id.bt_buy:
                payWithBalance(cartPrice.getBalance());
                break;
            case R.id.tv_select_all:
                //全选功能
                selectAllView.setSelected(!selectAllView.isSelected());
                setAllItemsSelected(selectAllView.isSelected());
                break;
        }
    }

    @Override
    protected void goBack() {
        MAStatistic.trackPoint("h4-4");
        super.goBack();
    }

    /**
     * Spendable funds are virtual money plus hongbao; when a reduction applies, hongbao is first
     * lowered by the reduce amount, with a floor of zero. For example, virtual 200, hongbao 150,
     * reduce 100 and pay 400 give hongbao 50, an amount of 250 and a fee of 300, so the recharge
     * branch runs.
     */
    private void payWithBalance(Balance balance) {
        if (!buying) {
            MAStatistic.trackPoint("h4-6");
            buying = true;
            long amount = balance.getVirtualMoney();
            if (cartPrice.getReduce() > 0 && balance.getHongbao() > 0) {
                long hongbao = balance.getHongbao() - cartPrice.getReduce();
                hongbao = (hongbao <= 0) ? 0 : hongbao;
                amount += hongbao;
            } else {
                amount += balance.getHongbao();
            }
            long payFree = cartPrice.getPay() - cartPrice.getReduce();
            // The force-mode request covers every id in cartPrice's item list, and buying stays
            // true until payCallback reports back.
            if (amount >= payFree) {
                PayBookRequest request = PayBookRequest.fromBookIds(cartPrice.getItemIds());
                request.setMode(PayBookRequest.MODE_FORCE);
                payRequestId = PRISAPI.getInstance().submitPaymentRequest(request);
            } else {
                // Not enough funds: the recharge screen opens with request code 110, which
                // onActivityResult checks for. buying is cleared at once because no payment is
                // pending.
                MAStatistic.trackPoint("h4-5");
                bookIds.clear();
                for (String s : cartPrice.getItemIds()) {
                    bookIds.add(s);
                }
                int mode = (cartPrice.getReduce() > 0) ? 3 : 2;
                RechargeActivity.startWithIdList(this,
                        mode,
                        bookIds,
                        110,
                        payFree,
                        0,
                        getString(R.string.shopping_cart_size, bookIds.size() + ""));
                buying = false;
            }
        }
    }

    /**
     * 鱼豆余额查询
     */
    private void loadBalance() {
        // The converter turns the JSON body into a Balance, or returns null when there is none. On
        // success, the balance is stored in cartPrice and the payment is retried; errors are
        // ignored silently.
        GetBaseRequest request = new PrisRequestGet<>().withZeroParam("")
                .setConverter(new BaseConverter<ResponseEntity, Balance>() {
                    @Override
                    public Balance convert(ResponseEntity entity) {
                        JSONObject jsonObject = entity.getJsonData();
                        if (jsonObject != null) {
                            return new Balance(jsonObject);
                        }
                        return null;
                    }
                })
                .enqueue(new BaseCallBack<Balance>() {
                    @Override
                    public void onSuccess(Balance balance) {
                        cartPrice.setBalance(balance);
                        payWithBalance(balance);
                    }

                    @Override
                    public void onError(ResponseError error) {
                    }
                });
        //注册全局请求，Activity销毁时，取消未完成的请求，防止内存泄漏
        if (getRequests != null) {
            getRequests.add(request);
        }
    }

    /**
     * 加载购物车数据
     */
    private void loadCartList() {
        // The server returns the items as data and a CartPrice as the extra. On success both
        // fields are replaced, the list and price bar are redrawn and the content view is shown;
        // on error the fail view is shown. The waiting overlay is hidden in both cases.
        cartRequest = new FetchCartListRequest<>().loadCartList()
                .enqueue(new BaseCallBack<BaseResult<List<CartItem>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<CartItem>> baseResult) {
                        cartPrice = (CartPrice) baseResult.getExtra();
                        cartItems = baseResult.getData();
                        refreshCartList(cartItems);
                        updatePriceView(cartPrice);
                        showContentView();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        showFailView();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 删除购物车中的某个条目
     * @param item
     */
    private void deleteBookItem(final CartBookItem item) {
        // Posts the delete for one book. The converter reads cartGoodsTotalNum, which optInt turns
        // into 0 when the field is absent. On success, a DeleteCartItemEvent carrying that count
        // and the book id is posted and the row is removed locally; on error only the overlay is
        // hidden and the row stays.
        showProgressDialog();
        PostBaseRequest request = new PrisRequestPost<>().withCartBook(item)
                .setConverter(new BaseConverter<ResponseEntity, Integer>() {
                    @Override
                    public Integer convert(ResponseEntity entity) {
                        JSONObject jsonObject = entity.getJsonData();
                        if (jsonObject != null) {
                            return jsonObject.optInt("cartGoodsTotalNum");
                        }
                        return null;
                    }
                })
                .enqueue(new BaseCallBack<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        DeleteCartItemEvent event = new DeleteCartItemEvent(count == null ? 0 : count);
                        event.setId(item.getBookId());
                        EventBus.getDefault().post(event);
                        removeBookItem(item);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        dismissProgressDialog();
                    }
                });
        //注册全局请求，Activity销毁时，取消未完成的请求，防止内存泄漏
        if (postRequests != null) {
            postRequests.add(request);
        }
    }

    /**
     * 从本地购物车中删除该条目
     * 并更新购物车状态信息
     * @param item
     */
    private void removeBookItem(CartBookItem item) {
        // indexOf finds the row by equality; if the item is no longer in the list, nothing
        // changes.
        List<CartItem> list = adapter.getData();
        int position = list.indexOf(item);

        if (position >= 0) {
            list.remove(item);
            adapter.notifyItemRemoved(position);
            // When isAllSelected() is true, the nearest CartActivityItem above the book is treated
            // as its group. That group's promotion is taken out of reduce, the group and overall
            // totals are lowered, and the promotion is added back if the new pay price still meets
            // its threshold. For example, threshold 300, reduce amount 50, pay price 350 and a
            // selected book of 100: 50 is removed and the pay price becomes 250, so the promotion
            // is not added back.
            if (cartPrice.isAllSelected()) {
                for (int flag = position - 1; flag >= 0; flag--) {
                    CartItem cartItem = list.get(flag);
                    if (cartItem instanceof CartActivityItem) {
                        //删除的是活动中的本商品，刷新优惠信息
                        CartActivityItem activityItem = (CartActivityItem)cartItem;
                        CartActivityItem.Promotion rebate = activityItem.getPromotion();//原优惠信息
                        if (rebate != null && activityItem.getPayPrice() >= rebate.getThreshold()) {
                            //原活动达到优惠条件，优惠总额减少
                            cartPrice.setReduce(cartPrice.getReduce() - rebate.getReduceAmount());
                        }
                        // Only a ticked book lowers the selected amounts, while total and book
                        // count drop in both cases.
                        if (item.isSelected()) {
                            activityItem.setPayPrice(activityItem.getPayPrice() - item.getPrice());//选中价格减少
                            cartPrice.setPay(cartPrice.getPay() - item.getPrice());//选中价格总额减少
                            cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() - 1);//选中商品总数减少
                        }
                        cartPrice.setTotal(cartPrice.getTotal() - item.getPrice());//待付款总额减少
                        cartPrice.setBookCount(cartPrice.getBookCount() - 1);//待付款商品总数减少
                        //更新活动信息
                        activityItem.setTotalPrice(activityItem.getTotalPrice() - item.getPrice());//活动总额减少
                        activityItem.setCount(activityItem.getCount() - 1);//商品总数减少
                        // The group counts as ticked exactly when its selected amount equals its
                        // full amount.
                        activityItem.setSelected((activityItem.getPayPrice() == activityItem.getTotalPrice()));//刷新勾选状态

                        CartActivityItem.Promotion newRebate = activityItem.getPromotion();
                        if (newRebate != null && activityItem.getPayPrice() >= newRebate.getThreshold()) {
                            //新优惠信息达到最低金额，优惠总额增多
                            cartPrice.setReduce(cartPrice.getReduce() + newRebate.getReduceAmount());
                        }

                        // When no books are left in the group, its header row is removed as well.
                        if (activityItem.getCount() == 0) {
                            //该活动中已经无购买商品，活动条目也删除
                            list.remove(flag);
                            adapter.notifyItemRemoved(flag);
                        } else {
                            adapter.notifyItemChanged(flag);
                        }
                        break;
                    }
                }
            } else {
                // Without the isAllSelected() flag, there is no group to adjust, so only the
                // cart-wide totals are lowered.
                cartPrice.setPay(cartPrice.getPay() - item.getPrice());//选中价格减少
                cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() - 1);//选中商品总数减少
                cartPrice.setTotal(cartPrice.getTotal() - item.getPrice());//待付款总额减少
                cartPrice.setBookCount(cartPrice.getBookCount() - 1);//待付款商品总数减少
            }

            if (list.size() > 0) {
                CartItem afterItem = list.get(0);
                // If the new first row is of type 3, it is removed and the all-selected flag is
                // cleared.
                if (afterItem.getItemType() == 3) {
                    //首个条目为类型3时，将其去除
                    cartPrice.setAllSelected(false);
                    list.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            } else {
                //购物车里已经无商品
                cartPrice.setAllSelected(false);
                View view = View.inflate(context, R.layout.view_shopping_cart_empty, null);
                adapter.setEmptyView(view);
            }

            updatePriceView(cartPrice);//更新价格区域
            // Forcing selected to true makes updateSelectedIds take its ticked branch for this
            // book id, and the line after it removes the id from cartPrice directly.
            item.setSelected(true);//置为选中，以便从勾选记录中移除
            updateSelectedIds(item);//删除选中状态
            cartPrice.removeItemId(item.getBookId());//移除选中Id
        }
    }

    /**
     * 切换该商品的选中状态
     * 若在活动中，同时更新该条目上方活动条目的选中状态和优惠信息
     * @param item
     */
    private void toggleBookSelect(CartBookItem item, int position) {
        // The tick is flipped and the row refreshed before the totals change, so that
        // updateSelectedIds and the arithmetic below see the new state.
        item.setSelected(!item.isSelected());
        adapter.notifyItemChanged(position);
        updateSelectedIds(item);
        if (cartPrice.isAllSelected()) {
            // Uses the same group rule as removeBookItem. For example, threshold 200, reduce
            // amount 30, pay price 150 and ticking a book of 60: nothing is subtracted first
            // because 150 is below 200, the pay price becomes 210, and 30 is then added to reduce.
            for (int flag = position - 1; flag >= 0; flag--) {
                CartItem cartItem = adapter.getItem(flag);
                if (cartItem instanceof CartActivityItem) {
                    //更新活动条目的选中状态
                    CartActivityItem activityItem = (CartActivityItem)cartItem;
                    CartActivityItem.Promotion rebate = activityItem.getPromotion();//原优惠信息
                    if (rebate != null && activityItem.getPayPrice() >= rebate.getThreshold()) {
                        //原活动达到优惠条件，优惠总额减少
                        cartPrice.setReduce(cartPrice.getReduce() - rebate.getReduceAmount());
                    }
                    if (item.isSelected()) {
                        activityItem.setPayPrice(activityItem.getPayPrice() + item.getPrice());//选中价格增多
                        activityItem.setSelectedCount(activityItem.getSelectedCount() + 1);//选中的商品条目增多
                        cartPrice.setPay(cartPrice.getPay() + item.getPrice());//选中商品金额总价增多
                        cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() + 1);//选中商品总数增多
                    } else {
                        activityItem.setPayPrice(activityItem.getPayPrice() - item.getPrice());//选中价格减少
                        activityItem.setSelectedCount(activityItem.getSelectedCount() - 1);//选中的商品条目减少
                        cartPrice.setPay(cartPrice.getPay() - item.getPrice());//选中商品金额总价减少
                        cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() - 1);//选中商品总数减少
                    }
                    activityItem.setSelected(activityItem.getPayPrice() == activityItem.getTotalPrice());//刷新勾选状态

                    CartActivityItem.Promotion newRebate = activityItem.getPromotion();
                    if (newRebate != null && activityItem.getPayPrice() >= newRebate.getThreshold()) {
                        //新优惠信息达到最低金额，优惠总额增多
                        cartPrice.setReduce(cartPrice.getReduce() + newRebate.getReduceAmount());
                    }

                    // Refreshes the group header so that its tick and amounts are redrawn.
                    adapter.notifyItemChanged(flag);
                    break;
                }
            }
        } else {
            // With no group to adjust, only the cart-wide pay amount and selected count move by
            // this book.
            if (item.isSelected()) {
                cartPrice.setPay(cartPrice.getPay() + item.getPrice());//选中商品金额总价增多
                cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() + 1);//选中商品总数增多
            } else {
                cartPrice.setPay(cartPrice.getPay() - item.getPrice());//选中商品金额总价减少
                cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() - 1);//选中商品总数减少
            }
        }
        updatePriceView(cartPrice);//更新价格区域
    }

    /**
     * 活动条目选中，其中达到优惠条件的 、全部商品条目 增加优惠金额
     * 未达到优惠条件的，全部条目 增加金额
     * 活动条目被反选时，其中达到优惠条件的，优惠金额减少
     * @param item
     * @param position
     */
    private void toggleActivitySelect(CartActivityItem item, int position) {
        // The group's current share is first taken out of pay, the selected count and reduce. The
        // group is then set fully ticked or fully unticked, and its new share is added back. For
        // example, total 400, pay price 100, one of four books selected, threshold 300, reduce
        // amount 40: ticking removes 100, adds 400 and adds 40 to reduce.
        boolean selected = !item.isSelected();
        cartPrice.setPay(cartPrice.getPay() - item.getPayPrice());//选中价格减少
        cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() - item.getSelectedCount());//选中商品总数减少
        CartActivityItem.Promotion rebate = item.getPromotion();//原优惠信息
        if (rebate != null && item.getPayPrice() >= rebate.getThreshold()) {
            //原活动达到优惠条件，优惠总额减少
            cartPrice.setReduce(cartPrice.getReduce() - rebate.getReduceAmount());
        }
        item.setSelected(selected);
        item.setPayPrice(selected ? item.getTotalPrice() : 0L);//活动中，选中的金额总和为整个活动金额总和
        item.setSelectedCount(selected ? item.getCount() : 0);//活动中，选中的商品条目数为整个活动条目数
        cartPrice.setPay(cartPrice.getPay() + item.getPayPrice());//选中价格增多
        cartPrice.setSelectedBookCount(cartPrice.getSelectedBookCount() + item.getSelectedCount());//选中商品总数增多
        CartActivityItem.Promotion newRebate = item.getPromotion();
        if (newRebate != null && item.getPayPrice() >= newRebate.getThreshold()) {
            //新优惠信息达到最低金额，优惠总额增多
            cartPrice.setReduce(cartPrice.getReduce() + newRebate.getReduceAmount());
        }

        // The book rows that follow the header, up to the next row that is not a book, are its
        // members. count starts at 1 so that the refreshed range also covers the header.
        List<CartItem> list = adapter.getData();
        int flag = position + 1;
        int count = 1;
        while (flag < list.size()) {
            CartItem cartItem = adapter.getItem(flag);
            if (!(cartItem instanceof CartBookItem)) {
                break;
            }
            cartItem.setSelected(selected);
            updateSelectedIds((CartBookItem) cartItem);
            flag++;
            count++;
        }
        adapter.notifyItemRangeChanged(position, count);
        updatePriceView(cartPrice);//更新价格区域
    }

    /**
     * 更新全部选中状态中，更新已选择鱼豆总金额等数据
     * @param selected true:无论data中购物车条目原有何种状态，均全部选中
     *               false:将data中所有购物车条目状态全部设置为未选中;
     */
    private void setAllItemsSelected(boolean selected) {
        // Does nothing before the first load creates the adapter. Every row is ticked or unticked,
        // and the promotion reductions of groups that reach their threshold are summed. The cart
        // totals are then set in one step: pay becomes total and reduce becomes the sum, or
        // everything becomes zero when unticking.
        if (adapter != null) {
            List<CartItem> list = adapter.getData();
            long totalRebate = 0;
            for (CartItem item : list) {
                //购物车内所有条目为选中/未选中状态
                item.setSelected(selected);
                if (item instanceof CartActivityItem) {
                    CartActivityItem activityItem = (CartActivityItem)item;
                    activityItem.setSelectedCount(selected ? activityItem.getCount() : 0);
                    activityItem.setPayPrice(selected ? activityItem.getTotalPrice() : 0L);
                    if (selected) {
                        CartActivityItem.Promotion rebate = activityItem.getPromotion();
                        if (rebate != null && activityItem.getPayPrice() >= rebate.getThreshold()) {
                            totalRebate += (long) rebate.getReduceAmount();
                        }
                    }
                } else if (item instanceof CartBookItem) {
                    updateSelectedIds((CartBookItem)item);
                }
            }
            cartPrice.setSelectedBookCount((selected ? cartPrice.getBookCount() : 0));
            cartPrice.setPay(selected ? cartPrice.getTotal() : 0L);
            cartPrice.setReduce((!selected) ? 0L : totalRebate);
            adapter.notifyItemRangeChanged(0, list.size());
            updatePriceView(cartPrice);//更新价格区域
        }
    }

    /**
     * 更新购物车内商品选中状态
     * @param item
     */
    private void updateSelectedIds(CartBookItem item) {
        // cartPrice's id list is what gets paid for. cartIds is edited the opposite way: ticking
        // removes the id's text, and unticking puts it in front. For example, starting from "b2",
        // unticking b1 gives "b1b2", and ticking b1 again gives "b2".
        if (item.isSelected()) {
            cartPrice.addItemId(item.getBookId());//选中商品id加入
        } else {
            cartPrice.removeItemId(item.getBookId());//选中商品id删除
        }
        //更新持久化存储购物车状态
        if (item.isSelected()) {
            cartIds = cartIds.replaceAll(item.getBookId(), "");
        } else {
            cartIds = item.getBookId() + cartIds;
        }
    }

    /**
     * 购买成功，加入书架
     * @param bookIds 已购买的商品id
     */
    private void addToShelf(final List<String> bookIds) {
        // Hands the purchased ids to the shelf service once payment succeeds.
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBooks(bookIds);
    }

    /**
     * 初始化显示视图
     */
    public void showLoadingView() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载完成状态
     */
    public void showContentView() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showProgressDialog() {
        // The overlay is shown only when the full loading view is hidden, so the two never appear
        // together.
        if (loadingView.getVisibility() == View.GONE) {
            waitingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dismissProgressDialog() {
        waitingView.setVisibility(View.GONE);
    }

    /**
     * 网络异常状态
     */
    public void showFailView() {
        // A ViewStub can be inflated only once, so the first call inflates it and keeps the
        // inflated view with a retry click handler, and later calls just make that view visible.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (failView == null) {
            ViewStub viewStub = findViewById(R.id.layout_fail);
            viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //再次加载数据
                            showLoadingView();
                            loadCartList();
                        }
                    });
                }
            });
            viewStub.inflate();
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //充值成功后，重新查询余额并支付
        if (requestCode == 110 && resultCode == RESULT_OK) {
            loadBalance();
        }
    }

    @Override
    public void onDestroy() {
        // onPause runs before onDestroy, so this empty value replaces the selection saved there.
        PrefConfig.setShoppingCartSelect("");
        PRISAPI.getInstance().removeCallback(payCallback);
        //取消所有的网络请求
        if (cartRequest != null) {
            cartRequest.cancel();
        }
        if (postRequests != null) {
            for (PostBaseRequest request : postRequests) {
                request.cancel();
            }
            postRequests.clear();
        }
        if (getRequests != null) {
            for (GetBaseRequest request : getRequests) {
                request.cancel();
            }
            getRequests.clear();
        }
        super.onDestroy();
    }
}
