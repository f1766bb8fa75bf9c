/*
 * Checks the server for a newer app version and posts the outcome on the default EventBus as a
 * UxinVersion. The posted object is either the newer release flagged hasNewVersion, or the
 * server's current release filled with the installed version name and its matching description.
 * Both requests pass a null error listener.
 */
package com.obteria.macyandlarry.business.version;

import android.content.Context;

import com.android.volley.Response.Listener;
import com.obteria.macyandlarry.api.version.VersionApi;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.macyandlarry.util.UpdateUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VersionChecker
{

    public static final String firstInstallVersionShowKey = "first_install_version_show_key";
    
    /**
     * Compares numeric version ids: a server id of 12 against an installed id of 11 posts the
     * update, while an id of 11 or lower goes on to loadVersionDesp.
     */
    public void checkVersion(final Context context)
    {
        VersionApi.getNewVersion(context, new Listener<UxinVersion>()
        {
            @Override
            public void onResponse(final UxinVersion response)
            {
                int currentVersionId = UpdateUtil.getCurSetupVersionId(context);
                if (response.getVersion_id() > currentVersionId)
                {
                    response.hasNewVersion = true;
                    EventBus.getDefault().post(response);
                }else
                {
                    loadVersionDesp(context, response);
                }
            }
        }, null);    
    }

    public void loadVersionDesp(final Context context, final UxinVersion currentVersion)
    {
        VersionApi.getVersionDescriptions(context, new Listener<List<UxinVersion>>()
        {
            @Override
            public void onResponse(List<UxinVersion> response)
            {
                String versionNo = UpdateUtil.getVersionName(context);
                currentVersion.setVersion_no(versionNo);
                if(currentVersion.getVersion_no() == null)
                    return;
                // If no description matches the installed version name, the event is still posted,
                // with the description left as the server sent it.
                for(UxinVersion version : response)
                {
                    if(versionNo.equals(version.getVersion_no()))
                    {
                        currentVersion.setVersion_desp(version.getVersion_desp());
                        break;
                    }
                }
                EventBus.getDefault().post(currentVersion);
            }
        }, null);

    }
}
