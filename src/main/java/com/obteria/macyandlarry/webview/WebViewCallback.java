/*
 * Implemented by the screen that hosts the WebView so WebJsBridge can drive progress, errors,
 * navigation, image saving, page reloads and payment results from page script calls and activity
 * results.
 */
package com.obteria.macyandlarry.webview;

public interface WebViewCallback {

    void setViewState(int viewState);

    void showProgressText(String progress);

    void saveImage(String photoPath, String filename);

    void onPayResult(String pay, String message, String url);

    void close();

    void showToast(String toast);

    void closeAll();

    void popToRoot();

    void showError(String error);

    void showProgress();

    void hideProgress();

    void changeRootUrl(String url);

    void reloadPage(boolean isNeedLoad);

    void setCurrentChapter(String chapter);

    void refresh();

    void setPayParam(String payParam);

    void onWxPayFinished();
}
