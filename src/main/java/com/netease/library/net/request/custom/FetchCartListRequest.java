/*
 * Runs the balance query with "" and 0 together with the cart list call, then merges the two. The
 * cart JSON is parsed into a list result whose extra field is a CartPrice, and the balance is set
 * on that price. The converter returns the whole result only when both the price and the balance
 * exist, otherwise null.
 */
package com.netease.library.net.request.custom;

import com.netease.library.net.base.BaseData;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.CartItem;
import com.netease.library.net.model.CartPrice;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.network.base.multiple.CombineGetBaseRequest;
import com.netease.network.model.multiple.IConverter2;
import com.netease.pris.atom.data.Balance;

import java.util.List;

import org.json.JSONObject;

public class FetchCartListRequest<S> extends CombineGetBaseRequest<BaseData, BaseData, BaseResult<List<CartItem>>> {

    public FetchCartListRequest loadCartList() {
        setObservables(JsonService.getInstance().getService().getBalance("", 0),
                JsonService.getInstance().getService().getCartList()).setConverter(new IConverter2<BaseData, BaseData, BaseResult<List<CartItem>>>() {

            @Override
            public BaseResult<List<CartItem>> convert(BaseData data1, BaseData data2) {
                JSONObject jsonObject = data1.getJson();
                Balance balance = null;
                if (jsonObject != null) {
                    balance = new Balance(jsonObject);
                }
                JSONObject obj = data2.getJson();
                BaseResult<List<CartItem>> baseResult = null;
                CartPrice price = null;
                if (obj != null) {
                    baseResult = LibraryParser.parseCart(obj);
                }

                if (baseResult != null) {
                    // The extra is cast to CartPrice, so an extra of any other type throws
                    // ClassCastException here.
                    price = (CartPrice) baseResult.getExtra();
                }
                // The balance is set on the price object held inside baseResult, so the returned
                // result carries it without being rebuilt.
                if (price != null && balance != null) {
                    price.setBalance(balance);
                    return baseResult;
                } else {
                    return null;
                }

            }
        });
        return this;
    }
}
