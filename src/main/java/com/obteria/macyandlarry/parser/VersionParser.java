/*
 * Reads app version details from the "profile" object of a JSON response into a Version. parse
 * delegates to parseVersion, which stores the result in the version field and returns it. Each key
 * is copied as a string, and only when it is present.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Version;

import org.json.JSONObject;

public class VersionParser extends BaseParser {

    /**
     * Keeps the last Version built. It is replaced only when a response contains profile;
     * otherwise the next call returns it again, or null on a fresh parser.
     */
    private Version version;
    
    @Override
    public ApplicationEntity parse(JSONObject jsonObject) {
        return parseVersion(jsonObject);
    }

    public Version parseVersion(JSONObject root) {
        try {
            if (root.has("profile")) {
                version = new Version();
                // A profile that is not an object, or a failing getString, ends parsing through
                // the catch. The Version then holds only the fields set up to that point.
                JSONObject jsonObj = (JSONObject) root.get("profile");
                if (jsonObj.has("id")) {
                    version.setId(jsonObj.getString("id"));
                }
                if(jsonObj.has("new_features")){
                    version.setNewFeatures(jsonObj.getString("new_features"));
                }
                if(jsonObj.has("platform")){
                    version.setPlatform(jsonObj.getString("platform"));
                }
                if(jsonObj.has("download_url")){
                    version.setDownloadUrl(jsonObj.getString("download_url"));
                }
                if(jsonObj.has("name")){
                    version.setName(jsonObj.getString("name"));
                }
                if(jsonObj.has("identifier")){
                    version.setIdentifier(jsonObj.getString("identifier"));
                }
                if(jsonObj.has("modified_at")){
                    version.setModifiedAt(jsonObj.getString("modified_at"));
                }
                if(jsonObj.has("version")){
                    version.setVersion(jsonObj.getString("version"));
                }
                if(jsonObj.has("must_update")){
                    version.setMustUpdate(jsonObj.getString("must_update"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
