package com.atlassian.distribution.mojo;

import com.atlassian.distribution.DependencyBundle;
import com.atlassian.distribution.ExtraResources;
import com.atlassian.distribution.MavenVersion;
import com.atlassian.distribution.scriptwriter.AbstractScriptWriter;
import com.atlassian.distribution.scriptwriter.FinalMavenBuildCommand;
import com.atlassian.distribution.scriptwriter.PosixScriptWriter;
import com.atlassian.distribution.scriptwriter.WindowsScriptWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.metadata.ArtifactMetadataSource;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactCollector;
import org.apache.maven.artifact.resolver.ArtifactNotFoundException;
import org.apache.maven.artifact.resolver.ArtifactResolutionException;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.apache.maven.project.ProjectBuildingException;
import org.apache.maven.project.artifact.InvalidDependencyVersionException;
import org.apache.maven.shared.dependency.tree.DependencyNode;
import org.apache.maven.shared.dependency.tree.DependencyTreeBuilder;
import org.apache.maven.shared.dependency.tree.DependencyTreeBuilderException;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;

/**
 * Goal which create the distribution package with source code
 */
@Mojo(name = "source", aggregator = true, requiresProject = true, threadSafe = false, requiresDependencyResolution = ResolutionScope.TEST)
public class SourceDistributionMojo extends AbstractMojo {

    /**
     * The output directory of the distribution package
     */
    @Parameter(defaultValue = "${project.build.directory}", readonly = true)
    private File outputDirectory;

    /**
     * Base project directory, the directory used to do the SCM copy if needed
     */
    @Parameter(defaultValue = "${user.dir}", property = "source.baseProjectDirectory")
    private File baseProjectDirectory;

    /**
     * Flag to tell if the source code needs or not to be downloaded from scm, by default will not fetch it, just copy
     * what you have
     */
    @Parameter(defaultValue = "false")
    private String checkoutFromScm;

    /**
     * The name of the checkout directory. Defaults to "checkouts".
     */
    @Parameter(defaultValue = "checkouts")
    private String checkoutDirectoryName;

    /**
     * Base Project SCM Version Name, if your project uses branches, you can set it to branches/branch-name, if you
     * don't set it, it will be detected automatically
     */
    @Parameter(property = "scmVersionName")
    private String scmVersionName;

    /**
     * Base Project SCM Version Type, either branch or tag
     */
    @Parameter(property = "scmVersionType")
    private String scmVersionType;

    @Parameter(property = "scmConnectionUrl")
    private String scmConnectionUrl;

    /**
     * Override the version of the maven scm plugin. When not set, 1.9 is used as default version
     */
    @Parameter(property = "mavenScmPluginVersion")
    private String mavenScmPluginVersion;

    /**
     * The current project where the plugin is being executed
     */
    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    /**
     * The reactor from which all plugins within the multimodule build is being executed
     */
    @Parameter(defaultValue = "${reactorProjects}", readonly = true)
    private List<MavenProject> reactorProjects;

    /**
     * Represents the local Maven repository of the system, it's used to resolve the POM if needed
     */
    @Parameter(defaultValue = "${localRepository}", readonly = true)
    protected ArtifactRepository localRepository;

    /**
     * List of repositories where maven will search the dependencies to complete the whole data model of the dependency
     * if needed
     */
    @Parameter(defaultValue = "${project.remoteArtifactRepositories}", readonly = true)
    protected List<ArtifactRepository> remoteRepositories;

    /**
     * Array to exclude several trees of the dependencies.
     *
     * @deprecated Use excludedArtifacts instead for dependency level that is more fine grained.
     */
    @Deprecated
    @Parameter
    private String[] excludedSubtrees;

    /**
     * The file to include into the output (e.g. a settings.xml for appliance)
     */
    @Parameter
    private String includeSettingsFile;

    /**
     * This is a set for the directory name of the local repo
     */
    @Parameter
    private String localRepoDirectory;
    /**
     * The command to build this project, since we have no idea what build steps your project uses, you need to be
     * explicit to put build command here
     */
    @Parameter
    private FinalMavenBuildCommand[] finalMavenBuildCommands;

    /**
     * List of artifacts that would not be considered in the source code download process. These artifacts are defined
     * in the format of groupId:artifactId
     */
    @Parameter
    private List<String> excludedArtifacts;

    @Parameter
    private List<DependencyBundle> bundles;

    /**
     * Allow the user to skip the build script generation
     */
    @Parameter
    private boolean skipBuildScripts;

    /**
     * Skip the code checkout
     */
    @Parameter
    private boolean skipCheckout;

    /**
     * Flag to control if the source code of the dependencies retrieved from maven.atlassian.com will be downloaded or
     * not
     */
    @Parameter(defaultValue = "false")
    private boolean skipDownloadingDependencyJars;

    /**
     * Skip failure when resolving un-resolved source jar
     */
    @Parameter(defaultValue = "false")
    private boolean skipUnResolvedSourceJar;

    @Parameter(defaultValue = "true")
    private boolean useReactor;

    @Parameter
    private String baseProject;

    private MavenProject baseMavenProject;

    /**
     * Used for resolve the meta-data information which are downloaded during download
     */
    @Component
    protected ArtifactMetadataSource metadataSource;

    /**
     * Used to resolve the jars itself during the dependency download
     */
    @Component
    protected ArtifactResolver resolver;

    /**
     * Used to create the artifact which has a source jar
     */
    @Component
    protected ArtifactFactory artifactFactory;

    @Component
    protected ArtifactResolver artifactResolver;

    @Component
    private MavenSession session;

    /**
     * Used to build the dependency tree of the projects
     */
    @Component
    private DependencyTreeBuilder treeBuilder;

    @Component
    private ArtifactCollector artifactCollector;

    @Component
    private MavenProjectBuilder projectBuilder;

    private Set<String> totalExcludedArtifacts;

    public void execute() throws MojoExecutionException {
        if (!this.outputDirectory.exists()) {
            this.outputDirectory.mkdirs();
        }
        // create the directory where the checkout will be done
        File checkoutDirectory = createCheckoutDirectory();

        // Must run before the checkout or copy below, which both read baseMavenProject.
        initialize();

        // either check out from SCM or copy the code from current directory
        if (Boolean.parseBoolean(checkoutFromScm)) {
            callScmCheckoutPlugin(checkoutDirectory);
        } else {
            copyCurrentRepoAsSource(checkoutDirectory);
        }

        // download the dependencies source
        downloadAtlassianDependencySource(checkoutDirectory);

        // after download the dependencies source, generate the build scripts
        if (!skipBuildScripts) {
            // Commands sharing a Maven version give one entry; with no commands configured the set
            // is empty.
            final Set<MavenVersion> mavenVersions = getMavenVersions();
            // copy the resources into the checkoutDirectory
            ExtraResources.copyResources(checkoutDirectory, this.artifactFactory, this.resolver,
                    this.remoteRepositories, this.localRepository, mavenVersions, getLog());
            // generate the build script
            generateBuildCommand();
        }
    }

    private Set<MavenVersion> getMavenVersions() throws MojoExecutionException {
        Set<MavenVersion> result = new HashSet<>();
        if (this.finalMavenBuildCommands != null) {
            for (FinalMavenBuildCommand command : finalMavenBuildCommands) {
                result.add(command.getMavenVersion());
            }
        }
        return result;
    }

    private void initialize() throws MojoExecutionException {
        if (useReactor) {
            this.baseMavenProject = MavenProjectUtils.getBaseProjectFromReactor(reactorProjects, baseProject);
        } else {
            try {
                // Without the reactor, the base is built from the repository POM of the dependency
                // whose "groupId:artifactId" equals baseProject. If none matches, baseMavenProject
                // stays unset; if several match, the last one wins.
                Set<Artifact> artifacts = project.createArtifacts(this.artifactFactory, null, null);
                for (Artifact artifact : artifacts) {
                    if ((artifact.getGroupId() + ":" + artifact.getArtifactId()).equals(baseProject)) {
                        getLog().info("init result: " + formatArtifact(artifact));
                        baseMavenProject = projectBuilder.buildFromRepository(artifact, remoteRepositories, localRepository);
                    }
                }
            } catch (InvalidDependencyVersionException e) {
                throw new MojoExecutionException("Failed to get dependencies for project: " + this.project, e);
            } catch (ProjectBuildingException e) {
                throw new MojoExecutionException("Failed to build project:" + this.baseProject, e);
            }
        }
    }

    private File createCheckoutDirectory() throws MojoExecutionException {
        // Unlike the output directory above, a failure to create this directory stops the goal.
        File checkoutDirectory = new File(this.outputDirectory, this.checkoutDirectoryName);
        if (!checkoutDirectory.exists()) {
            boolean success = checkoutDirectory.mkdirs();
            if (!success) {
                throw new MojoExecutionException("Could not create directory " + checkoutDirectory.getAbsolutePath());
            }
        }
        return checkoutDirectory;
    }

    private void copyCurrentRepoAsSource(File checkoutDirectory) throws MojoExecutionException {
        try {
            getLog().info("Copying from " + this.baseProjectDirectory + " to " + checkoutDirectory);
            File projectDir = new File(checkoutDirectory, this.baseMavenProject.getArtifactId());
            projectDir.mkdir();
            // Skips SCM entries and every directory named target or node_modules at any depth; the
            // final true keeps file dates.
            FileUtils.copyDirectory(this.baseProjectDirectory, projectDir, file ->
                    !isSCMFile(file.getName()) &&
                            !(file.isDirectory() &&
                                    (file.getName().equals("target") || file.getName().equals("node_modules"))), true);
        } catch (IOException e) {
            throw new MojoExecutionException("Failed to copy source dir", e);
        }
    }

    private void callScmCheckoutPlugin(File checkoutDirectory) throws MojoExecutionException {
        String projectOutputDirectory = checkoutDirectory.getAbsolutePath() + File.separator
                + this.baseMavenProject.getArtifactId();

        // Version name and type are detected only for non-SVN connections where either one is
        // blank; a value the user set is then overwritten as well.
        if (!this.baseMavenProject.getScm().getConnection().startsWith("scm:svn")
                && (StringUtils.isEmpty(this.scmVersionName) || StringUtils.isEmpty(this.scmVersionType))) {
            getLog().info("Project is SVN: " + this.baseMavenProject.getScm().getConnection().startsWith("scm:svn"));
            getLog().info("scmVersionName is: " + this.scmVersionName);
            getLog().info("scmVersionType is: " + this.scmVersionType);
            initSCMVersion();
        }
        getLog().info("Trying to checkout " + this.baseMavenProject.getScm().getConnection() + ", " + this.scmVersionType
                + " " + this.scmVersionName + " to directory " + projectOutputDirectory);

        if (this.skipCheckout) {
            getLog().info("Skipping Source code checkout");
            return;
        }

        Invoker invoker = new DefaultInvoker();
        invoker.setLocalRepositoryDirectory(new File(session.getLocalRepository().getBasedir()));

        final String version = StringUtils.isNotEmpty(mavenScmPluginVersion) ? mavenScmPluginVersion : "1.9";

        InvocationRequest request = new DefaultInvocationRequest();
        // Fully qualified goal, so the checkout works without the plugin declared in the POM, e.g.
        // "org.apache.maven.plugins:maven-scm-plugin:1.9:checkout".
        request.setGoals(Collections.singletonList(
                String.format("org.apache.maven.plugins:maven-scm-plugin:%s:checkout", version)));
        request.setPomFile(this.baseMavenProject.getFile());
        // User properties act only as defaults here, so the entries put below take precedence over
        // same-named -D values.
        Properties arguments = new Properties(session.getUserProperties());
        request.setProperties(arguments);

        arguments.put("checkoutDirectory", projectOutputDirectory);

        // SVN connections get no scmVersion or scmVersionType arguments.
        if (!this.baseMavenProject.getScm().getConnection().startsWith("scm:svn")) {
            arguments.put("scmVersion", this.scmVersionName);
            arguments.put("scmVersionType", this.scmVersionType);
        }
        // An explicit scmConnectionUrl replaces the connection declared in the base POM.
        arguments.put("connectionUrl", StringUtils.isNotEmpty(scmConnectionUrl) ? scmConnectionUrl :
                this.baseMavenProject.getScm().getConnection());

        InvocationResult result;
        try {
            result = invoker.execute(request);
        } catch (MavenInvocationException e) {
            // Rethrows with the cause of the invocation failure rather than the invocation
            // exception itself.
            throw new MojoExecutionException(e.getMessage(), e.getCause());
        }

        // A non-zero exit of the child Maven build counts as a failed checkout; its output has
        // already been printed.
        if (result.getExitCode() != 0) {
            throw new IllegalStateException("Failed to checkout. See messages above. ");
        }
        try {
            deleteSCMFiles(new File(projectOutputDirectory));
        } catch (Exception e) {
            throw new MojoExecutionException("Failed to delete scm files", e);
        }
        getLog().info("Checkout complete to " + projectOutputDirectory);
    }

    private void deleteSCMFiles(File projectOutputDirectory) throws IOException {
        // Only direct children of the checkout root are matched, so SCM entries in subdirectories
        // stay. A missing directory gives a null listing, which fails below and is reported by the
        // caller as a MojoExecutionException.
        File[] scmFiles = projectOutputDirectory.listFiles((dir, name) -> isSCMFile(name));
        for (File scmFile : Objects.requireNonNull(scmFiles)) {
            if (scmFile.exists()) {
                if (scmFile.isDirectory()) {
                    FileUtils.deleteDirectory(scmFile);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    scmFile.delete();
                }
            }
        }
    }

    private boolean isSCMFile(String fileName) {
        return ".git".equals(fileName)
                || ".gitignore".equals(fileName)
                || ".hg".equals(fileName)
                || ".svn".equals(fileName);
    }

    private void downloadAtlassianDependencySource(File checkoutDirectory) throws MojoExecutionException {
        if (this.skipDownloadingDependencyJars) {
            getLog().info("Skip downloading dependency jars");
            return;
        }
        getLog().info("Begin to download source jars of dependencies from maven.atlassian.com");
        // Source jars go into a dependencySources subdirectory of the checkout directory.
        checkoutDirectory = new File(checkoutDirectory, "dependencySources");
        checkoutDirectory.mkdir();

        // this set is used to remove duplicated values, we consider duplicated
        // the one that it has the same name and should be generated the source
        // jar
        Set<Artifact> atlassianDependencies = new HashSet<>();

        List<MavenProject> projectList = new ArrayList<>();

        if (this.useReactor) {
            projectList.addAll(this.reactorProjects);
        } else {
            projectList.add(this.project);
        }

        if (this.bundles != null) {
            projectList.addAll(buildBundledDependenciesProjectList());
        }

        for (MavenProject project : projectList) {
            // Every project contributes its full dependency tree; excludedSubtrees applies to each
            // project's tree.
            Set<Artifact> artifacts = retrieveDependenciesFromTree(project, this.localRepository,
                    this.excludedSubtrees == null ? new HashSet<>() : new HashSet<>(
                            Arrays.asList(this.excludedSubtrees)));

            for (Artifact artifact : artifacts) {
                getLog().debug("Adding artifact to list:" + formatArtifact(artifact));

                // The source jar is requested with the same coordinates plus the "sources"
                // classifier, e.g. g:a:1.0 becomes g:a:1.0:sources.
                Artifact artifactWithClassifier = this.artifactFactory.createArtifactWithClassifier(artifact.getGroupId(),
                        artifact.getArtifactId(), artifact.getVersion(), artifact.getType(), "sources");
                // keep the scope of the original artifact
                artifactWithClassifier.setScope(artifact.getScope());
                // The set removes the same sources artifact reached through several projects, so
                // it is resolved and copied once.
                atlassianDependencies.add(artifactWithClassifier);
            }
        }
        // try to resolve the dependencies source jars
        resolveAndCopyArtifacts(atlassianDependencies, checkoutDirectory);
    }

    private List<MavenProject> buildBundledDependenciesProjectList() {
        List<MavenProject> list = new ArrayList<>();
        for (DependencyBundle bundle : this.bundles) {
            try {
                Artifact artifact = this.artifactFactory.createArtifactWithClassifier(bundle.getGroupId(),
                        bundle.getArtifactId(), bundle.getVersion(), bundle.getType(), bundle.getClassifier());
                // The bundle artifact is resolved first, so its POM can be built from the local
                // repository.
                this.artifactResolver.resolve(artifact, this.remoteRepositories, this.localRepository);
                MavenProject mavenProject = this.projectBuilder.buildFromRepository(artifact, this.remoteRepositories,
                        this.localRepository);
                list.add(mavenProject);
            } catch (ProjectBuildingException | ArtifactNotFoundException | ArtifactResolutionException e) {
                // Bundle failures escape unchecked instead of as MojoExecutionException.
                throw new RuntimeException(e);
            }
        }
        return list;
    }

    private boolean shouldDownloadSource(Artifact artifact) throws MojoExecutionException {
        // only non-test, non-pom com.atlassian artifacts that are neither excluded nor part of the reactor
        return artifact.getGroupId().startsWith("com.atlassian") && !artifact.getScope().equals("test")
                && !getTotalExcludedSingleArtifacts().contains(artifact.getGroupId() + ":" + artifact.getArtifactId())
                && !artifact.getType().equals("pom") && !isIncludedInReactor(artifact);
    }

    private boolean isIncludedInReactor(Artifact artifact) throws MojoExecutionException {
        for (MavenProject project : this.reactorProjects) {
            if (project.getGroupId().equals(artifact.getGroupId())
                    && project.getArtifactId().equals(artifact.getArtifactId())) {
                getLog().debug("Ignoring " + formatArtifact(artifact) + " because it is sub module of base project");
                return true;
            }
        }
        // Without the reactor, each candidate's POM is built and its parent chain walked up to
        // baseProject. This costs one project build per candidate and fails the goal if any POM
        // cannot be built.
        if (!useReactor) {
            try {
                MavenProject parent = projectBuilder.buildFromRepository(artifact, remoteRepositories, localRepository);
                while (parent != null) {
                    if ((parent.getGroupId() + ":" + parent.getArtifactId()).equals(baseProject)) {
                        getLog().debug("Ignoring " + formatArtifact(artifact) + " because it is sub module of base project");
                        return true;
                    }
                    parent = parent.getParent();
                }
            } catch (ProjectBuildingException e) {
                throw new MojoExecutionException("Failed to build project:", e);
            }
        }
        return false;
    }

    private Set<String> getTotalExcludedSingleArtifacts() throws MojoExecutionException {
        // Built once and cached for the rest of the execution. The bundled list must exist on the
        // classpath, or requireNonNull throws. Each line must equal "groupId:artifactId" exactly,
        // since lines are not trimmed.
        if (this.totalExcludedArtifacts == null) {
            this.totalExcludedArtifacts = new HashSet<>();
            try (InputStream is = getClass().getResourceAsStream("/excludedArtifacts.txt")) {
                this.totalExcludedArtifacts.addAll(IOUtils.readLines(Objects.requireNonNull(is), Charset.defaultCharset()));
                if (this.excludedArtifacts != null) {
                    this.totalExcludedArtifacts.addAll(this.excludedArtifacts);
                }
            } catch (IOException ie) {
                throw new MojoExecutionException("Cannot read excluded artifacts:", ie);
            }
        }
        return this.totalExcludedArtifacts;
    }

    /**
     * Builds the dependency tree of the project and collects the included, non-test artifacts, skipping the ignored
     * sub trees
     */
    private Set<Artifact> retrieveDependenciesFromTree(MavenProject project, ArtifactRepository localRepository,
                                                       Set<String> ignoredTrees) {
        DependencyNode rootNode = null;
        try {
            rootNode = this.treeBuilder.buildDependencyTree(project, localRepository, this.artifactFactory,
                    this.metadataSource, null, this.artifactCollector);
        } catch (DependencyTreeBuilderException e) {
            throw new IllegalArgumentException("The project couldn't generate a dependency tree", e);
        }
        // now we have the root node processed, let's retrieve all the
        // dependencies there
        Set<Artifact> depArtifacts = new HashSet<>();

        // Breadth-first walk starting at the root's children, so the project itself is never
        // collected.
        Queue<DependencyNode> nodesToVisit = new LinkedList<>(rootNode.getChildren());

        DependencyNode actualNode = null;
        while ((actualNode = nodesToVisit.poll()) != null) {
            // check if the user did not include in the exclusion list
            if (isNodeIdPresentOnSet(ignoredTrees, actualNode)) {
                getLog().debug("Ignore sub tree: " + formatArtifact(actualNode.getArtifact()));
            } else {
                // Nodes that are not INCLUDED, or are test scoped, are not collected, yet their
                // children are still walked below.
                if (actualNode.getState() == DependencyNode.INCLUDED && !actualNode.getArtifact().getScope().equals("test")) {
                    depArtifacts.add(actualNode.getArtifact());
                } else {
                    getLog().debug("Ignoring artifact: " + formatArtifact(actualNode.getArtifact()));
                }
                nodesToVisit.addAll(actualNode.getChildren());
            }
        }

        return depArtifacts;
    }

    private boolean isNodeIdPresentOnSet(Set<String> artifacts, DependencyNode node) {
        Artifact artifact = node.getArtifact();
        // Exclusions match on "groupId:artifactId" only, so every version and type of that
        // artifact is skipped.
        return artifacts.contains(artifact.getGroupId() + ":" + artifact.getArtifactId());
    }

    private String formatArtifact(Artifact artifact) {
        return String.format("%s:%s:%s", artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion());
    }

    private void resolveAndCopyArtifacts(Set<Artifact> artifacts, File checkoutDirectory) throws MojoExecutionException {
        // first step is download the artifact source directory
        List<Artifact> artifactsCannotBeFound = new ArrayList<>();
        for (Artifact artifact : artifacts) {
            // Artifacts filtered out here never count as failures.
            if (!shouldDownloadSource(artifact)) {
                continue;
            }
            try {
                getLog().debug("Resolving artifact:" + formatArtifact(artifact));
                this.resolver.resolve(artifact, this.remoteRepositories, this.localRepository);
                getLog().debug("Copying " + artifact.getFile().getPath() + " to " + checkoutDirectory.getPath());
                FileUtils.copyFileToDirectory(artifact.getFile(), checkoutDirectory);
            } catch (ArtifactResolutionException | ArtifactNotFoundException | IOException e) {
                // remember the artifacts that could not be resolved or copied
                artifactsCannotBeFound.add(artifact);
            }
        }

        // try to check if in case there were problems if the user wants to
        // skip or not
        if (!artifactsCannotBeFound.isEmpty()) {
            // there is some artifact that cannot be found
            StringBuilder message = new StringBuilder(
                    "\n\nArtifacts whose source jar cannot be downloaded from maven.atlassian.com( ");
            message.append(artifactsCannotBeFound.size()).append(" artifacts )\n");
            for (Artifact artifact : artifactsCannotBeFound) {
                message.append("\t - ").append(formatArtifact(artifact));
                message.append(":").append(artifact.getType()).append("\n");
            }
            message.append("\n");
            getLog().error(message.toString());
            // The goal fails after listing all missing jars unless skipUnResolvedSourceJar is set,
            // in which case the list is only logged.
            if (!skipUnResolvedSourceJar) {
                throw new MojoExecutionException(
                        "There are artifacts that don't have the sources available for download. See message above for more information. ");
            }
        }
    }

    // Generate the build script
    private void generateBuildCommand() throws MojoExecutionException {
        getLog().info("Generating build command");
        // setup the file to be written
        File directory = new File(this.outputDirectory, this.checkoutDirectoryName);
        AbstractScriptWriter posixWriter = new PosixScriptWriter(directory, "build.sh", false);
        AbstractScriptWriter winWriter = new WindowsScriptWriter(directory, "build.bat", false);

        // add the settings.xml reference
        posixWriter.addSettingsLine("settings.xml");
        winWriter.addSettingsLine("settings.xml");

        // add the local repository reference
        if (StringUtils.isNotBlank(this.localRepoDirectory)) {
            posixWriter.addLocalRepoLine(this.localRepoDirectory);
            winWriter.addLocalRepoLine(this.localRepoDirectory);
        }
        posixWriter.addCurrentDirToPath();
        winWriter.addCurrentDirToPath();
        posixWriter.useErrorMode();
        winWriter.useErrorMode();

        // At least one command is required. This check runs only after checkout, dependency
        // download and resource copying, so those outputs already exist when it fails.
        if (this.finalMavenBuildCommands != null && this.finalMavenBuildCommands.length > 0) {
            for (FinalMavenBuildCommand command : this.finalMavenBuildCommands) {
                // The warning still names the version in use, which getMavenVersion() supplies
                // when none was configured.
                if (!command.isMavenVersionSpecified()) {
                    getLog().warn(
                            "mavenVersion is not specified in finalMavenBuildCommand, will default to use maven "
                                    + command.getMavenVersion().getVersionString());
                }
                // the only one interessing about what you should change is the
                // extension of the file
                posixWriter.addCommand(command.getMavenVersion().getMavenRunnerCmd() + ".sh", command.getCmdArgs(),
                        true, true);
                // Both scripts get the same arguments; only the runner extension differs, .sh or
                // .bat.
                winWriter.addCommand(command.getMavenVersion().getMavenRunnerCmd() + ".bat", command.getCmdArgs(), true,
                        true);
            }
        } else {
            throw new MojoExecutionException("You need to configure the command to build your project");
        }
        // write the files
        try {
            if (this.includeSettingsFile != null && !this.includeSettingsFile.isEmpty()) {
                getLog().info("re write settings file: " + this.includeSettingsFile);
                posixWriter.includeSettingsFile(this.includeSettingsFile, "settings.xml");
            }

            posixWriter.writeScript();
            winWriter.writeScript();
        } catch (IOException e) {
            throw new MojoExecutionException("Failed to generate build script: ", e);
        }
    }

    private void initSCMVersion() {
        getLog().info("Trying to detect the SCM information automatically");
        // Any version containing SNAPSHOT is taken from the master branch instead of a tag.
        if (this.baseMavenProject.getVersion().contains("SNAPSHOT")) {
            getLog().info("Base project is snapshot, default to master branch");
            this.scmVersionName = "master";
            this.scmVersionType = "branch";
        } else {
            String pomTag = this.baseMavenProject.getOriginalModel().getScm().getTag();
            String pomPropertiesTag = this.baseMavenProject.getProperties().getProperty("atlassian.release.scm.tag.prefix");
            this.scmVersionType = "tag";

            // A tag of "HEAD" counts as no tag, which falls back to the property prefix or the
            // artifactId.
            if (pomTag != null && !pomTag.equals("HEAD")) {
                getLog().info("Using <tag> element inside <scm> element as tag");
                this.scmVersionName = pomTag;
            } else if (pomPropertiesTag != null) {
                getLog().info("Using \"${atlassian.release.scm.tag.prefix}-version\" as the tag");
                this.scmVersionName = pomPropertiesTag + "-" + this.baseMavenProject.getVersion();
            } else {
                getLog().info("Defaulting to ${artifactId}-${version} as the tag");
                // e.g. artifactId foo with version 1.0 gives the tag "foo-1.0".
                this.scmVersionName = this.baseMavenProject.getArtifactId() + "-" + this.baseMavenProject.getVersion();
            }
        }
    }
}
