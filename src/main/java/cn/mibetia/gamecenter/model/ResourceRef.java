/*
 * Plain mutable holder for a resource reference: a string id, a numeric type, a URL and a numeric
 * flag, the same four fields AppInfo carries. Each field is read and written only through its
 * accessor pair, with no checks.
 */
package cn.mibetia.gamecenter.model;

public class ResourceRef {

    private String resourceId;
    private int resourceType;
    private String resourceUrl;
    private int resourceFlag;

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceType() {
        return resourceType;
    }


    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceFlag(int resourceFlag) {
        this.resourceFlag = resourceFlag;
    }

    public int getResourceFlag() {
        return resourceFlag;
    }
}
