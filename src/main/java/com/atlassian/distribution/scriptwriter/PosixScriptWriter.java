/*
 * Builds a POSIX shell script: the constructor seeds a shebang and a change into the script's own
 * directory, settings and local-repository calls define shell variables and register Maven
 * options, and addCommand composes each command line from command, arguments, registered Maven
 * options and forwarded script arguments.
 */
package com.atlassian.distribution.scriptwriter;

import java.io.File;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class PosixScriptWriter extends AbstractScriptWriter
{

    public PosixScriptWriter(File directory, String filename, boolean withTests)
    {
        super(directory, filename, withTests);
        this.newLine = IOUtils.LINE_SEPARATOR_UNIX;
        // Forwards every argument given to the generated script, quoted so each one stays a single
        // word.
        this.extraCli = " \"$@\"";
        preliminaryLines.add("#! /bin/sh");
        preliminaryLines.add("cd \"`dirname \"$0\"`\"");
    }

    @Override
    public void addSettingsLine(String settingsFilename)
    {
        preliminaryLines.add("SETTINGSFILE=\"" + settingsFilename + "\"");
        addToMavenCommands("-s $SETTINGSFILE");
    }

    @Override
    public void addLocalRepoLine(String localRepoFilename)
    {
        preliminaryLines.add("LOCALREPO=\"" + localRepoFilename + "\"");
        // Backquoted pwd expands at run time, after the cd above, turning the relative repository
        // name into an absolute path.
        addToMavenCommands("-Dmaven.repo.local=\"`pwd`/$LOCALREPO\"");
    }

    @Override
    public void addCurrentDirToPath()
    {
        preliminaryLines.add("export PATH=.:$PATH");
    }

    @Override
    public void useErrorMode()
    {
        preliminaryLines.add("set -e");
    }

    @Override
    public void addOtherPreliminaryLine(String line)
    {
        preliminaryLines.add(line);
    }

    @Override
    public void addCommand(String command, boolean isMaven, boolean takesExtraCli)
    {
        addCommand(command, "", isMaven, takesExtraCli);
    }

    @Override
    public void addCommand(String command, String arguments, boolean isMaven, boolean takesExtraCli)
    {
        String cmd = command;
        if (StringUtils.isNotBlank(arguments))
        {
            cmd += " " + arguments;
        }
        if (isMaven)
        {
            // Only options registered before this call are appended, so settings and
            // local-repository lines must be added before any Maven command.
            cmd += appendToMavenCommands;
        }
        if (takesExtraCli)
        {
            cmd += extraCli;
        }
        commands.add(cmd);
    }
}
