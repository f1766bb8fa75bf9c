/*
 * Keeps one Domain in memory and as JSON in a private SharedPreferences file. getDomain loads and
 * caches it on the first call and returns null if nothing was saved. saveDomain replaces the
 * cached value and writes it back asynchronously with apply. Both methods are synchronized on the
 * shared instance, so a load cannot overwrite a concurrent save in the cache.
 */
package com.valrivel.register.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obteria.macyandlarry.entity.Domain;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

/**
 * 当前地区的服务地址，保存在本地
 */
public class DomainManager {

    private static final String PREFS_NAME = "register_domain";
    private static final String KEY_DOMAIN = "domain";

    private static DomainManager instance;

    private Domain domain;

    public static synchronized DomainManager getInstance() {
        if (instance == null) {
            instance = new DomainManager();
        }
        return instance;
    }

    /** 没有保存过时返回 null */
    public synchronized Domain getDomain(Context context) {
        // When the JSON fails to parse, domain stays null, so the next call reads and parses the
        // file again.
        if (domain == null) {
            String json = getPreferences(context).getString(KEY_DOMAIN, null);
            if (json != null) {
                try {
                    domain = GsonUtil.fromJson(json, Domain.class);
                } catch (DataParseError e) {
                    e.printStackTrace();
                }
            }
        }
        return domain;
    }

    public synchronized void saveDomain(Context context, Domain domain) {
        this.domain = domain;
        getPreferences(context).edit().putString(KEY_DOMAIN, GsonUtil.toJson(domain)).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
