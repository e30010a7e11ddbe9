/*
 * Writes the given subscription's last-viewed time to the temporary subscription database in a
 * single step, with no network request and no change to DataCenter.
 */
package com.netease.service.pris.v4;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.Transaction;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;

/**
 * 更新书籍最后一次查看的时间。
 *
 */
public class PRISUpdateOpenTime extends Transaction{
	
	Subscribe subscribe;
	
	public PRISUpdateOpenTime(Subscribe subscribe){
		super(0);
		this.subscribe = subscribe;
	}

	@Override
	public void execute() {
		// 写入数据库中
		ManagerTmpSubscribe.updateOpenTime(ContextUtil.getContext(), subscribe);
	}
}
