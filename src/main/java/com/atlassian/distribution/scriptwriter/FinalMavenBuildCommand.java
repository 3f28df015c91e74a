/*
 * Holds the Maven version and argument text for a final build step, substituting defaults whenever
 * either string is null or empty.
 */
package com.atlassian.distribution.scriptwriter;

import com.atlassian.distribution.MavenVersion;

import org.apache.commons.lang3.StringUtils;

public class FinalMavenBuildCommand
{
    public static final MavenVersion DEFAULT_MAVEN_VERSION = MavenVersion.getInstance("3.0.5");

    private String cmdArgs;
    private String mavenVersion;

    public boolean isMavenVersionSpecified()
    {
        return !StringUtils.isEmpty(mavenVersion);
    }

    public MavenVersion getMavenVersion()
    {
        // A null or empty version string falls back to the shared 3.0.5 default rather than being
        // parsed.
        if (isMavenVersionSpecified())
            return MavenVersion.getInstance(mavenVersion);

        return DEFAULT_MAVEN_VERSION;
    }

    public String getCmdArgs()
    {
        return (StringUtils.isEmpty(cmdArgs)) ? "" : cmdArgs;
    }
}
