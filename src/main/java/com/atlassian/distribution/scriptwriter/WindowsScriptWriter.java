/*
 * Builds a Windows batch script: output echoing is switched off, settings and local-repository
 * values become set variables whose Maven options are appended to Maven commands, and each command
 * is prefixed with call. Error mode is not a preliminary line here but a check stored in
 * betweenEachCommand.
 */
package com.atlassian.distribution.scriptwriter;

import java.io.File;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class WindowsScriptWriter extends AbstractScriptWriter
{
    public WindowsScriptWriter(File directory, String filename, boolean withTests)
    {
        super(directory, filename, withTests);
        this.newLine = IOUtils.LINE_SEPARATOR_WINDOWS;
        // %* passes along every argument given to the batch file; the trailing space stays in the
        // command text.
        this.extraCli = " %* ";
        preliminaryLines.add("@echo off");
    }

    @Override
    public void addSettingsLine(String settingsFilename)
    {
        preliminaryLines.add("set SETTINGSFILE=" + settingsFilename);
        addToMavenCommands("-s %SETTINGSFILE%");
    }

    @Override
    public void addLocalRepoLine(String localRepoFilename)
    {
        preliminaryLines.add("set LOCALREPO=" + localRepoFilename);
        // %cd% expands when the line runs, giving an absolute local repository path from the
        // current directory; quoted to survive spaces.
        addToMavenCommands("-Dmaven.repo.local=\"%cd%\\%LOCALREPO%\"");
    }

    @Override
    public void addCurrentDirToPath()
    {
        // %cd% expands when this line runs, so the directory current at that moment goes first on
        // PATH.
        preliminaryLines.add("set PATH=%cd%;%PATH%");
    }

    @Override
    public void useErrorMode()
    {
        // Exits the script with the failing command's nonzero errorlevel; this is held as one
        // string, so repeated calls set the same value.
        betweenEachCommand = "if %errorlevel% neq 0 exit /b %errorlevel%";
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
            cmd += appendToMavenCommands;
        }
        if (takesExtraCli)
        {
            cmd += extraCli;
        }
        // When the command is itself a batch file, call returns control to this script afterwards;
        // without it the first such command would end the script.
        cmd = "call " + cmd;
        commands.add(cmd);
    }
}
