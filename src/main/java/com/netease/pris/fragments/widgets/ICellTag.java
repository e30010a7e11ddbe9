/*
 * Marker interface with no members; HomeBookCellTag implements it.
 */
package com.netease.pris.fragments.widgets;

public interface ICellTag {

}
