/*
 * Builds a shell or batch script in memory and writes it in one step. Subclasses fill
 * `preliminaryLines` and `commands` through the abstract `add…` methods. They also set `newLine`
 * and, optionally, `betweenEachCommand`. Nothing reaches disk until `writeScript`, so all lines
 * must be added before it is called.
 */
package com.atlassian.distribution.scriptwriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class AbstractScriptWriter
{
    private final File directory;
    private final String filename;

    /**
     * Must be set by the subclass before `writeScript`. The tests expect `\n` for POSIX and `\r\n`
     * for Windows.
     */
    protected String newLine;
    protected String extraCli;
    protected final List<String> preliminaryLines = new ArrayList<>();
    protected final List<String> commands = new ArrayList<>();
    /**
     * Starts empty, and each addition is prefixed with a space. With tests off it holds `"
     * -DskipTests"`, which the tests show placed right after a Maven command's own arguments.
     */
    protected String appendToMavenCommands = "";
    /**
     * When `null`, commands follow each other directly. When set, this line follows every command,
     * including the last.
     */
    protected String betweenEachCommand;

    protected AbstractScriptWriter(File directory, String filename, boolean withTests)
    {
        this.directory = directory;
        this.filename = filename;
        // The constructor is the only place in this class that adds `-DskipTests`.
        if (!withTests)
        {
            addToMavenCommands("-DskipTests");
        }
    }

    protected void addToMavenCommands(String text)
    {
        appendToMavenCommands += " " + text;
    }

    public abstract void addSettingsLine(String settingsFilename);

    public abstract void addLocalRepoLine(String localRepoFilename);

    public abstract void addCurrentDirToPath();

    public abstract void useErrorMode();

    public abstract void addOtherPreliminaryLine(String line);

    public abstract void addCommand(String command, boolean isMaven, boolean takesExtraCli);

    public abstract void addCommand(String command, String arguments, boolean isMaven, boolean takesExtraCli);

    /**
     * Copies the given settings file into the script's directory as targetName, over the default one.
     */
    public void includeSettingsFile(String settingsFile, String targetName) throws IOException
    {
        FileUtils.copyFile(new File(settingsFile), new File(directory, targetName));
    }

    /**
     * The result is the preliminary lines, then each command, each command followed by the
     * separator if one is set. The list is copied so the writer's own lists are not changed. An
     * existing file of the same name is overwritten.
     */
    public void writeScript() throws IOException
    {
        List<String> lines = new ArrayList<>(preliminaryLines);
        for (String command : commands)
        {
            lines.add(command);
            if (betweenEachCommand != null)
            {
                lines.add(betweenEachCommand);
            }
        }
        File script = new File(directory, filename);
        // The trailing `newLine` ends the last line too. For example, one preliminary line and one
        // command with a separator give three lines, each ended by `newLine`.
        FileUtils.writeStringToFile(script, String.join(newLine, lines) + newLine, StandardCharsets.UTF_8);
        script.setExecutable(true);
    }
}
