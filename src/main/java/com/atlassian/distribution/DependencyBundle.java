package com.atlassian.distribution;

/**
 * An artifact whose dependency tree is added to the source download, configured as a bundle.
 */
public class DependencyBundle
{
    /**
     * Only type has a default. The other fields have no setters here, so they stay null unless
     * something sets them from outside.
     */
    private String groupId;
    private String artifactId;
    private String version;
    // only the POM of a bundle is built into a project
    private String type = "pom";
    /**
     * Null unless set, like every field but type.
     */
    private String classifier;

    public String getGroupId()
    {
        return groupId;
    }

    public String getArtifactId()
    {
        return artifactId;
    }

    public String getVersion()
    {
        return version;
    }

    public String getType()
    {
        return type;
    }

    public String getClassifier()
    {
        return classifier;
    }
}
