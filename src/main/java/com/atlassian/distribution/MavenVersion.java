package com.atlassian.distribution;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Maven distribution that the build scripts run, one instance per version string.
 */
public class MavenVersion
{
    /**
     * One shared instance per version string lets sets of MavenVersion drop duplicates by
     * identity.
     */
    private static final Map<String, MavenVersion> INSTANCES = new ConcurrentHashMap<>();

    private final String versionString;

    private MavenVersion(String versionString)
    {
        this.versionString = versionString;
    }

    public static MavenVersion getInstance(String versionString)
    {
        // Atomic, so concurrent callers get the same instance. A null versionString throws, since
        // ConcurrentHashMap rejects null keys.
        return INSTANCES.computeIfAbsent(versionString, MavenVersion::new);
    }

    public String getVersionString()
    {
        return versionString;
    }

    /**
     * Base name of this version's runner scripts in the checkout directory, e.g. mvn-3.0.5
     */
    public String getMavenRunnerCmd()
    {
        return "mvn-" + versionString;
    }
}
