/*
 * Base for the homework fetchers: each subclass fixes one URL resource and two parameter names,
 * and request sends an int and a string under those names. The call blocks on a SynRequest for a
 * list of HWContent and, when asked, stores the list through HwContentDao before returning it. A
 * VolleyError is rethrown unchecked, so callers see a RuntimeException with the VolleyError as its
 * cause.
 */
package com.obteria.macyandlarry.business.homework;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.database.HwContentDao;
import com.obteria.macyandlarry.entity.HWContent;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;

import java.util.List;

/**
 * 作业内容的同步拉取：一个接口，一个数字参数和一个字符串参数，返回作业列表
 */
public class HomeworkFetcher extends ApiHelper {

    /**
     * String resource id of the endpoint, resolved per call through getApiResourceUrl.
     */
    private final int urlRes;
    private final String idKey;
    private final String valueKey;

    protected HomeworkFetcher(int urlRes, String idKey, String valueKey) {
        this.urlRes = urlRes;
        this.idKey = idKey;
        this.valueKey = valueKey;
    }

    /**
     * 不能在主线程调用；失败时抛出 RuntimeException（原因为 VolleyError）
     *
     * @param save 为 true 时把结果存入本地作业缓存
     */
    public List<HWContent> request(int id, String value, boolean save) {
        VcomApi api = new VcomApi(getApiResourceUrl(urlRes));
        addCommonParams(api);
        api.addParams(idKey, id);
        api.addParams(valueKey, value);
        try {
            List<HWContent> list = new SynRequest<List<HWContent>>(appContext, api, RequestFuture.<List<HWContent>>newFuture()) {
            }.getResult();
            // A null list is returned as is and nothing is saved; save false skips the cache even
            // for a full list.
            if (save && list != null) {
                new HwContentDao().saveAll(list);
            }
            return list;
        } catch (VolleyError e) {
            // Wrapping lets request drop the checked throws clause; the VolleyError stays
            // reachable through getCause.
            throw new RuntimeException(e);
        }
    }
}
