/*
 * Callbacks MessageThemePresenter invokes on its screen, one for each finished load, comment
 * change, read mark or status update.
 */
package com.obteria.macyandlarry.business.theme.presenter;

import com.android.volley.VolleyError;

/**
 * MessageThemePresenter 驱动的界面
 */
public interface ThemeView {

    void showLoading();

    void hideLoading();

    void showError(VolleyError error);

    void onLoadFinished(Boolean bottom);

    void onCommentDeleted();

    void onThemeRead();

    void onContentStatusUpdated();

    void onCommentAdded();
}
