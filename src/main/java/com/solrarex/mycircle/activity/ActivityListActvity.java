/*
 * Reuses the MyCollectActivity list screen and replaces only the fetch. A background thread fills
 * list2 from getMyAvalableAct for uid, lid, type and page, then posts message 0 to the inherited
 * handler, with isLoading true during the call.
 */
package com.solrarex.mycircle.activity;

import com.solrarex.mycircle.util.GetDataFromService;

public class ActivityListActvity extends MyCollectActivity {
	@Override
	public void loadFromService() {
		// 加载网络数据
		new Thread() {

			@Override
			public void run() {
				isLoading = true;
				GetDataFromService get = new GetDataFromService(
						ActivityListActvity.this);
				list2 = get.getMyAvalableAct(uid, lid, type, page);
				handler.sendEmptyMessage(0);
				isLoading = false;
			}

		}.start();
	}
}
