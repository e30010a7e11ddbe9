/*
 * Process-wide registry that routes login and blog-send outcomes to observers. BaseTransListener
 * calls dispatch or dispatchError after its own callbacks. The what code picks the observer
 * method: 4096 gives login or error, 4097 send result or warning, 4098 send failure or failure,
 * and other codes reach nobody.
 */
package com.netease.service.mblog.base;

import java.util.LinkedList;
import java.util.List;

public class ResultObserver {

	private static ResultObserver instance;

	public static interface Observer {
		public void onLogin(int type, int what, LoginResult result);

		public void onError(int type, int what, ErrDescrip error);

		public void onWarning(int type, int what, ErrDescrip error);

		public void onSendBlogFailure(int type, int what, SendBlogResult data);

		public void onSendBlogResult(int type, int what, SendBlogResult data);

		public void onFailure(int type, int what, ErrDescrip obj);
	}

	public static ResultObserver getInstance() {
		if (instance == null)
			instance = new ResultObserver();

		return instance;
	}

	/**
	 * Every add, remove and copy holds this list's own monitor.
	 */
	List<Observer> observers = new LinkedList<Observer>();

	/**
	 * Dispatch iterates a fresh copy, so observers can add or remove themselves from within a
	 * callback, and dispatches on two threads don't share one list.
	 */
	private List<Observer> copyObservers() {
		synchronized (observers) {
			return new LinkedList<Observer>(observers);
		}
	}

	public void addObserver(Observer observer) {
		synchronized (observers) {
			// Duplicates are skipped by equals, so adding the same observer twice still yields one
			// callback.
			if (!observers.contains(observer))
				observers.add(observer);
		}
	}

	public void removeObserver(Observer observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	void dispatchError(int type, int what, ErrDescrip error) {
		for (Observer observer : copyObservers()) {
			switch (what) {
			case 4096:
				observer.onError(type, what, error);
				break;
			case 4097:
				observer.onWarning(type, what, error);
				break;
			case 4098:
				observer.onFailure(type, what, error);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * data is cast by what: to LoginResult for 4096 and to SendBlogResult for 4097 and 4098, so
	 * any other object fails the cast.
	 */
	void dispatch(int type, int what, Object data) {

		for (Observer observer : copyObservers()) {
			switch (what) {
			case 4096:
				observer.onLogin(type, what, (LoginResult) data);
				break;
			case 4097:
				observer.onSendBlogResult(type, what, (SendBlogResult) data);
				break;
			case 4098:
				observer.onSendBlogFailure(type, what, (SendBlogResult) data);
				break;
			default:
				break;
			}
		}
	}
}
