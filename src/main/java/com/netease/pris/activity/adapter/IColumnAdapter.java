/*
 * Lets MergeAdapter.getItem size a child by columns instead of rows.
 */
package com.netease.pris.activity.adapter;

public interface IColumnAdapter {
	public int getColumnCount();
}
