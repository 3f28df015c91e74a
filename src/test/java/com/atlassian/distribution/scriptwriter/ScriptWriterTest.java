/*
 * Writes real scripts into a temporary folder with both writers and compares the exact file text.
 * This fixes the order of setup lines, the command suffixes, the line endings and the per-command
 * separators. It also checks that the POSIX script is made executable, and that
 * `includeSettingsFile` overwrites an existing settings file.
 */
package com.atlassian.distribution.scriptwriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScriptWriterTest
{
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both writers get the same calls, so the two expected texts differ only by platform.
     * `filename` must match the name given to the writer's constructor.
     */
    private String write(AbstractScriptWriter writer, String filename) throws IOException
    {
        writer.addSettingsLine("settings.xml");
        writer.addLocalRepoLine("repo");
        writer.addCurrentDirToPath();
        writer.useErrorMode();
        // A Maven command that takes extra CLI arguments. Its expected output shows the arguments,
        // then `-DskipTests` from the constructor, the settings and local repository options, and
        // forwarding of the script's own arguments.
        writer.addCommand("mvn-3.8.8", "-f app/pom.xml install", true, true);
        // A plain command, which gets none of those suffixes.
        writer.addCommand("echo done", false, false);
        writer.writeScript();
        return FileUtils.readFileToString(new File(folder.getRoot(), filename), StandardCharsets.UTF_8);
    }

    @Test
    public void posixScriptSetsUpThenRunsEachCommand() throws IOException
    {
        // The `cd` line comes first although the test never asks for it, so the POSIX writer adds
        // it itself. `set -e` comes from `useErrorMode`, and no line separates the commands.
        assertEquals("#! /bin/sh\n"
                + "cd \"`dirname \"$0\"`\"\n"
                + "SETTINGSFILE=\"settings.xml\"\n"
                + "LOCALREPO=\"repo\"\n"
                + "export PATH=.:$PATH\n"
                + "set -e\n"
                + "mvn-3.8.8 -f app/pom.xml install -DskipTests -s $SETTINGSFILE -Dmaven.repo.local=\"`pwd`/$LOCALREPO\" \"$@\"\n"
                + "echo done\n",
                write(new PosixScriptWriter(folder.getRoot(), "build.sh", false), "build.sh"));
        // Confirms that `setExecutable` took effect on the written file.
        assertTrue(new File(folder.getRoot(), "build.sh").canExecute());
    }

    @Test
    public void windowsScriptCallsEachCommandAndChecksItsExitCode() throws IOException
    {
        // Each command is prefixed with `call` and followed by an `errorlevel` check, the
        // separator line. Every line ends in `\r\n`, and the Maven line keeps a trailing space
        // after `%*`.
        assertEquals("@echo off\r\n"
                + "set SETTINGSFILE=settings.xml\r\n"
                + "set LOCALREPO=repo\r\n"
                + "set PATH=%cd%;%PATH%\r\n"
                + "call mvn-3.8.8 -f app/pom.xml install -DskipTests -s %SETTINGSFILE% -Dmaven.repo.local=\"%cd%\\%LOCALREPO%\" %* \r\n"
                + "if %errorlevel% neq 0 exit /b %errorlevel%\r\n"
                + "call echo done\r\n"
                + "if %errorlevel% neq 0 exit /b %errorlevel%\r\n",
                write(new WindowsScriptWriter(folder.getRoot(), "build.bat", false), "build.bat"));
    }

    @Test
    public void includedSettingsFileReplacesTheDefault() throws IOException
    {
        File settings = folder.newFile("mine.xml");
        FileUtils.writeStringToFile(settings, "<settings><offline>true</offline></settings>", StandardCharsets.UTF_8);
        File target = new File(folder.getRoot(), "settings.xml");
        // The target already holds different content, so the assertion proves it was overwritten
        // rather than freshly created.
        FileUtils.writeStringToFile(target, "<settings/>", StandardCharsets.UTF_8);

        // `writeScript` is never called, showing that copying the settings file does not depend on
        // writing a script.
        new PosixScriptWriter(folder.getRoot(), "build.sh", false).includeSettingsFile(settings.getPath(), "settings.xml");

        assertEquals("<settings><offline>true</offline></settings>", FileUtils.readFileToString(target, StandardCharsets.UTF_8));
    }
}
