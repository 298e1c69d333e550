/*
 * Plain mutable holder that pairs a resource reference (string id, numeric type, URL, numeric
 * flag) with display details (name, description, score, type label). Each field is read and
 * written only through its own accessor pair, with no checks and nothing derived.
 */
package cn.mibetia.gamecenter.model;

public class AppInfo {
    private String resourceId;
    /**
     * resourceType and resourceFlag are plain ints with no checked range, and they stay 0 if never
     * set.
     */
    private int resourceType;
    private String resourceUrl;
    private int resourceFlag;

    private String name;
    private String description;
    /**
     * score defaults to 0.0 until setScore is called, so an unset score looks the same as a real
     * score of zero.
     */
    private double score;
    private String type;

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

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getScore() {
        return score;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
