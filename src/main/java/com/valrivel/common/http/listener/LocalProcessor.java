/*
 * Callback that receives the parsed result and can reject it by throwing DBError.
 */
package com.valrivel.common.http.listener;

import android.content.Context;

import com.valrivel.common.exception.DBError;

/**
 * 解析成功后、回调之前在工作线程执行的本地处理（通常是入库）
 */
public interface LocalProcessor<T> {

    void save2Local(Context context, T t) throws DBError;
}
