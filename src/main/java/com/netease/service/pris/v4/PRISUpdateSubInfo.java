/*
 * Saves the current account's subscription info for one category from that category's DataCenter
 * sub-center. When a subscription is given and is in book status, it also stamps that
 * subscription's refresh time with the current clock and writes it to the temporary subscription
 * table. A null subscription leaves only the first save.
 */
package com.netease.service.pris.v4;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.Transaction;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerAccountSubInfo;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.service.pris.PRISService;

public class PRISUpdateSubInfo extends Transaction{
	
	DataCategory category;
	Subscribe subscribe;
	
	public PRISUpdateSubInfo(DataCategory category, Subscribe subscribe){
		super(0);
		this.category = category;
		this.subscribe = subscribe;
	}

	@Override
	public void execute() {
		DataSubCenter<IGroupable> subCenter = DataCenter.getDataSubCenter(category);
		// The account is read from PRISService when execute runs, not fixed at construction.
		ManagerAccountSubInfo.saveAccountSubInfo(ContextUtil.getContext(), PRISService.getInstance().getCurrentAccount(), subCenter);
		if(subscribe != null){
			// 对订阅项的打开时间的更新
			if(subscribe.isBookStatus()){
				// The time is set before updateSubscribe, so the stored row carries the new value
				// in epoch milliseconds.
				subscribe.setRefreshTime(System.currentTimeMillis());
				ManagerTmpSubscribe.updateSubscribe(ContextUtil.getContext(), subscribe);
			}
		}
	}

}
