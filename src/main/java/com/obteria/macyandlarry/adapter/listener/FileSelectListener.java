/*
 * Reports the total selected size as it changes and the path of a tapped file.
 */
package com.obteria.macyandlarry.adapter.listener;

/**
 * 文件管理列表：选中大小变化与文件点击
 */
public interface FileSelectListener {

    void onSelectedSizeChanged(long selectedSize);

    void onFileClick(String path);
}
