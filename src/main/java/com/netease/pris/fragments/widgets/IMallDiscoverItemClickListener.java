/*
 * Receives clicks on discover items: an object, a subscription, or an object together with its
 * position.
 */
package com.netease.pris.fragments.widgets;

import com.netease.pris.atom.data.Subscribe;

public interface IMallDiscoverItemClickListener {
	public void onObjectClicked (Object object); 
	public void onSubscribeClicked(Subscribe s);
	public void onObjectPositionClicked (Object object, int position);
}
