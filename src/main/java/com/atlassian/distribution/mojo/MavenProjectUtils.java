/*
 * Finds Maven projects by walking a project's parent chain. The hierarchy stream starts at the
 * given project and follows getParent until it returns null. The reactor lookup searches every
 * reactor project and its ancestors for a "groupId:artifactId" match.
 */
package com.atlassian.distribution.mojo;

import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

public class MavenProjectUtils {

    private MavenProjectUtils() {
    }

    /*
     * Walk up projects.
     */
    static Stream<MavenProject> getProjectHierarchyAsStream(MavenProject mavenProject) {
        // The stream is created parallel, and the spliterator is flagged CONCURRENT with an
        // unknown size.
        return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(new Iterator<MavenProject>() {
                    private MavenProject project = mavenProject;

                    @Override
                    public boolean hasNext() {
                        return project != null;
                    }

                    @Override
                    public MavenProject next() {
                        MavenProject retProject = project;
                        // Advancing before returning makes the following call yield the parent,
                        // and hasNext turns false once a project has no parent.
                        project = project.getParent();
                        return retProject;
                    }
                }, Spliterator.CONCURRENT), true);
    }

    public static MavenProject getBaseProjectFromReactor(List<MavenProject> reactorProjects, String baseProject) throws MojoExecutionException {
        if (baseProject == null) {
            // With no base project configured, the first reactor project is used; an empty reactor
            // list makes next() throw NoSuchElementException.
            return reactorProjects.iterator().next();
        }

        // Ancestors outside the reactor also match: with baseProject "g:parent", a reactor module
        // whose parent is g:parent returns that parent.
        return reactorProjects.stream()
                .flatMap(MavenProjectUtils::getProjectHierarchyAsStream)
                .filter(mvnProject -> (mvnProject.getGroupId() + ":" + mvnProject.getArtifactId()).equals(baseProject))
                .findAny()
                .orElseThrow(() -> new MojoExecutionException("Failed to find " + baseProject + " in reactor"));
    }
}
