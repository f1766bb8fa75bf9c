/*
 * Version entry with a download address, release notes and an update requirement. Every field is a
 * string with a getter and setter, and the class does no parsing or comparison.
 */
package com.obteria.macyandlarry.entity;

/**
 * 版本信息
 */
public class Version implements ApplicationEntity {
    private String id;
    private String newFeatures;
    private String platform;
    private String downloadUrl;
    private String name;
    private String identifier;
    private String modifiedAt;
    /**
     * Kept as text, so deciding whether one version is newer than another needs parsing done
     * outside this class.
     */
    private String version;
    /**
     * A string rather than a boolean, so callers must interpret its text themselves; nothing here
     * converts it.
     */
    private String mustUpdate;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNewFeatures() { return newFeatures; }
    public void setNewFeatures(String newFeatures) { this.newFeatures = newFeatures; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getModifiedAt() { return modifiedAt; }
    public void setModifiedAt(String modifiedAt) { this.modifiedAt = modifiedAt; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getMustUpdate() { return mustUpdate; }
    public void setMustUpdate(String mustUpdate) { this.mustUpdate = mustUpdate; }
}
