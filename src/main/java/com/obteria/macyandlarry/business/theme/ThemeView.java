/*
 * Callbacks ThemePresenter invokes on its screen: loading shown and hidden around requests,
 * showError with the Volley failure, and one method per finished action.
 */
package com.obteria.macyandlarry.business.theme;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.TemplateContent;

import java.util.List;

/**
 * ThemePresenter 驱动的界面
 */
public interface ThemeView {

    void showLoading();

    void hideLoading();

    void showError(VolleyError error);

    void showTemplates(List<TemplateContent> templates);

    void onExcellentMarked();

    void onExcellentUnmarked();

    void onCommentAdded();

    void onCommentRemoved();

    void onLikeAdded();

    void onLikeRemoved();

    void onForwarded();

    void onCircleRefreshed();

    void onThemesRead(Boolean success);

    void showThemes(Boolean success);

    void onPagedThemesLoaded(Boolean bottom);
}
