/*
 * Prepares a checkout directory so its build scripts can run without a preinstalled Maven.
 * `copyResources` first copies the bundled `settings.xml` from the classpath. Then, for each
 * requested Maven version, it resolves that version's binary zip through the Maven resolver and
 * unpacks it with `unzip`. It then writes a POSIX and a Windows runner script that start the
 * unpacked `mvn`. Any I/O or resolution failure is rethrown as a `MojoExecutionException`, so the
 * calling mojo fails the build.
 */
package com.atlassian.distribution;

import com.atlassian.distribution.scriptwriter.AbstractScriptWriter;
import com.atlassian.distribution.scriptwriter.PosixScriptWriter;
import com.atlassian.distribution.scriptwriter.WindowsScriptWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactNotFoundException;
import org.apache.maven.artifact.resolver.ArtifactResolutionException;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;

/**
 * Copies what the build scripts need beside them: the default settings.xml and, for each Maven version, the unpacked
 * Maven distribution with its runner scripts.
 */
public class ExtraResources
{
    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private ExtraResources()
    {
    }

    public static void copyResources(File checkoutDirectory, ArtifactFactory artifactFactory, ArtifactResolver resolver,
                                     List<ArtifactRepository> remoteRepositories, ArtifactRepository localRepository,
                                     Set<MavenVersion> mavenVersions, Log log) throws MojoExecutionException
    {
        try
        {
            // both build scripts always pass -s settings.xml
            FileUtils.copyURLToFile(ExtraResources.class.getResource("/settings.xml"),
                    new File(checkoutDirectory, "settings.xml"));
            // `MavenVersion` can only be obtained through `getInstance`, which returns one
            // instance per version string, so the set holds each version once. An empty set copies
            // only `settings.xml`.
            for (MavenVersion mavenVersion : mavenVersions)
            {
                String version = mavenVersion.getVersionString();
                // The coordinates are `org.apache.maven:apache-maven:<version>:zip:bin`, the
                // binary distribution archive.
                Artifact distribution = artifactFactory.createArtifactWithClassifier("org.apache.maven", "apache-maven",
                        version, "zip", "bin");
                log.info("Unpacking Maven " + version + " into " + checkoutDirectory);
                // Resolution fills in the artifact's file, downloading it into the local
                // repository if needed. `unzip` reads that file, so this call must come first.
                resolver.resolve(distribution, remoteRepositories, localRepository);
                // The scripts below refer to `apache-maven-<version>/bin/mvn`, which assumes the
                // archive's entries sit under that top-level folder.
                unzip(distribution.getFile(), checkoutDirectory);

                // For version 3.0.5 this writes `mvn-3.0.5.sh` into the checkout directory.
                // Passing `false` for `withTests` makes the writer hold `-DskipTests` for Maven
                // commands.
                AbstractScriptWriter posixWriter = new PosixScriptWriter(checkoutDirectory,
                        mavenVersion.getMavenRunnerCmd() + ".sh", false);
                // Running the launcher through `sh` does not rely on its execute bit, which
                // `unzip` does not restore when it copies entry contents.
                posixWriter.addCommand("sh apache-maven-" + version + "/bin/mvn", false, true);
                posixWriter.writeScript();
                AbstractScriptWriter winWriter = new WindowsScriptWriter(checkoutDirectory,
                        mavenVersion.getMavenRunnerCmd() + ".bat", false);
                winWriter.addCommand("apache-maven-" + version + "\\bin\\mvn", false, true);
                winWriter.writeScript();
            }
        }
        catch (IOException | ArtifactResolutionException | ArtifactNotFoundException e)
        {
            // If a failure happens part-way, versions unpacked and scripts written earlier stay on
            // disk.
            throw new MojoExecutionException("Failed to copy resources into " + checkoutDirectory, e);
        }
    }

    /**
     * Directory entries become folders, including empty ones. File entries are copied through
     * `copyInputStreamToFile`, which creates missing parent folders and overwrites existing files,
     * so entry order does not matter.
     */
    private static void unzip(File zip, File directory) throws IOException
    {
        // try-with-resources closes the archive even when an entry fails to copy.
        try (ZipFile zipFile = new ZipFile(zip))
        {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                File target = new File(directory, entry.getName());
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                try (InputStream in = zipFile.getInputStream(entry))
                {
                    FileUtils.copyInputStreamToFile(in, target);
                }
            }
        }
    }
}
