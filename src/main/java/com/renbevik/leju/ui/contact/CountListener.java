/*
 * ContactCircleChoiceActivity implements this and relabels its confirm button with the selection
 * size.
 */
package com.renbevik.leju.ui.contact;

/**
 * 选中数量改变监听接口，方便activity进行相关的ui调整
 * 
 */
public interface CountListener {

	public void onCountChanged();

}
