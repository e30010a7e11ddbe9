/*
 * Runs two GET calls together, a balance query with "" and 0 and the package detail for the given
 * id. A converter merges the two responses. The merged BundleSaleResult carries the parsed
 * Balance. It is null unless both the balance JSON and the parsed detail are present.
 */
package com.netease.library.net.request.custom;

import com.netease.library.net.base.BaseData;
import com.netease.library.net.model.BundleSaleResult;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.network.base.multiple.CombineGetBaseRequest;
import com.netease.network.model.multiple.IConverter2;
import com.netease.pris.atom.data.Balance;

import org.json.JSONObject;

public class FetchBundleSaleDetailListRequest<S> extends CombineGetBaseRequest<BaseData, BaseData, BundleSaleResult> {

    public FetchBundleSaleDetailListRequest loadSaleDetailList(String id) {
        setObservables(JsonService.getInstance().getService().getBalance("", 0),
                JsonService.getInstance().getService().getPackageDetail(id)).setConverter(new IConverter2<BaseData, BaseData, BundleSaleResult>() {

            @Override
            public BundleSaleResult convert(BaseData data1, BaseData data2) {
                JSONObject jsonObject = data1.getJson();
                Balance balance = null;
                if (jsonObject != null) {
                    balance = new Balance(jsonObject);
                }
                JSONObject obj = data2.getJson();
                BundleSaleResult result = null;
                if (obj != null) {
                    result = LibraryParser.parseBundleSale(obj);
                }

                // Both parts are required. For example, if the balance response has no JSON, null
                // is returned even though the detail parsed.
                if (result != null && balance != null) {
                    result.setBalance(balance);
                    return result;
                } else {
                    return null;
                }

            }
        });
        return this;
    }
}
