/*
 * Tests how `MavenProjectUtils.getBaseProjectFromReactor` picks the base project from a reactor.
 * With no name given it must return the first reactor project. A `groupId:artifactId` name must
 * also match projects reached only through the parent chain of a reactor project. A name that
 * nothing matches must raise `MojoExecutionException` with an exact message.
 */
package com.atlassian.distribution.mojo;

import java.util.Arrays;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class MavenProjectUtilsTest
{
    private static MavenProject project(String artifactId, MavenProject parent)
    {
        MavenProject project = new MavenProject();
        project.setGroupId("com.example");
        project.setArtifactId(artifactId);
        project.setParent(parent);
        return project;
    }

    /**
     * Kept in a field so the test can check identity with `assertSame`. It is not in the reactor
     * list itself and is only reachable as the parent of `module`'s parent.
     */
    private final MavenProject grandParent = project("grand-parent", null);
    private final List<MavenProject> reactor = Arrays.asList(project("first", null),
            project("module", project("parent", grandParent)));

    @Test
    public void firstReactorProjectIsTheBaseWhenNoneIsNamed() throws MojoExecutionException
    {
        assertSame(reactor.get(0), MavenProjectUtils.getBaseProjectFromReactor(reactor, null));
    }

    @Test
    public void namedBaseIsFoundAmongTheParentsOfReactorProjects() throws MojoExecutionException
    {
        assertSame(grandParent, MavenProjectUtils.getBaseProjectFromReactor(reactor, "com.example:grand-parent"));
    }

    @Test
    public void namedBaseThatNothingMatchesFails()
    {
        try
        {
            MavenProjectUtils.getBaseProjectFromReactor(reactor, "com.example:missing");
            // Reached only if no exception is thrown. The `AssertionError` from `fail()` is not a
            // `MojoExecutionException`, so it is not caught below and the test fails.
            fail();
        }
        catch (MojoExecutionException e)
        {
            assertEquals("Failed to find com.example:missing in reactor", e.getMessage());
        }
    }
}
