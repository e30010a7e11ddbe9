/*
 * Opens a book from launch extras (bookId and isLocalBook), but only if the book is on the shelf;
 * any other case shows a toast and finishes. If MainGridActivity already exists, it sets that
 * activity's pending flag, finishes and opens the book directly. Otherwise it starts
 * MainGridActivity with the book after 300 ms. Statistics are logged two seconds after launch, and
 * onDestroy cancels the delayed start and releases OpenBookTools.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.pris.PRISService;

public class BookShortcutActivity extends Activity {
	
	Subscribe subscribe; 
	private View splashView;
	private OpenBookTools openBookTools;
	private Handler handler = new Handler();
	private Runnable startMainRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		splashView = findViewById(R.id.main_flasscreen);

		openBookTools = new OpenBookTools(BookShortcutActivity.this,splashView);

		try{
		    Intent intent = getIntent();
			if (intent != null) {
				final String bookId = intent.getStringExtra("bookId");
				final boolean bLocalBook = intent.getBooleanExtra("isLocalBook", false);
				if(bookId!=null){
					// This runnable is not kept, so onDestroy does not remove it and it still
					// fires after the activity finishes.
					handler.postDelayed(new Runnable() {
						public void run() {
							PrisStatistic.logEvent(4195, bookId);
							MAStatistic.trackPoint("z-21", new String[] { bookId });
						}
					}, 2000);
					Subscribe subtmp = new Subscribe(bookId, null, 8);
					if (bLocalBook){
						subtmp.setLocalBook();
					}
				    // Resolved before the shelf check but kept in subscribe only when the book is
				    // on the shelf.
				    Subscribe rt = ManagerTmpSubscribe.resolveSubscribe(BookShortcutActivity.this, PRISService.getInstance().getAccountId(), subtmp);
					// Only a book on the shelf is opened; every other case falls through to the
					// toast.
					if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookId)){
						this.subscribe = rt;
						if(FrameworkActivityManager.getInstance().hasActivity(MainGridActivity.class)){
							MainGridActivity.openBookPending = true;
							// finish only marks the activity for closing, so openBook below still
							// runs in this call.
							finish();
							openBook();
							return;
						}else {
							startMainRunnable = new Runnable() {
								public void run() {
									MainGridActivity.startWithBook(BookShortcutActivity.this, subscribe);
									finish();
								}
							};
							handler.postDelayed(startMainRunnable, 300);
							// Returning here skips the toast; the runnable finishes the activity
							// after starting MainGridActivity.
							return ;
						}
					}
				}
			}					
		}catch(Exception e){
			// Any exception during setup falls through to the not-on-shelf toast and finish.
			e.printStackTrace();
		}
		ToastUtils.showToast(BookShortcutActivity.this,R.string.the_book_is_not_in_bookshelf);
		finish();
	}

	private void openBook(){
		// Resets the shared book state and clears other activities before opening, using the
		// subscribe stored in onCreate.
		BookModel.getInstance().reset();
		ActivityUtil.clearActivities();	
		if(openBookTools!=null){			
			openBookTools.openBook(subscribe.getId(), subscribe.isAudioBook(), 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(startMainRunnable!=null){
			// Cancels a pending MainGridActivity start if this activity is destroyed before the
			// 300 ms delay ends.
			handler.removeCallbacks(startMainRunnable);
		}
		if(openBookTools!=null){
			openBookTools.release();
		}
		// Cleared after release so openBook skips it if it is ever called later.
		openBookTools = null;		
	}	
}
