def checkouts = new File(basedir, 'target/checkouts')
def source = new File(checkouts, 'basic')
assert new File(source, 'pom.xml').isFile()
assert new File(source, 'sub/keep.txt').isFile()
['.git', '.gitignore', 'target', 'node_modules', 'sub/.gitignore', 'sub/target', 'sub/node_modules'].each {
    assert !new File(source, it).exists() : it
}
assert new File(checkouts, 'settings.xml').text.contains('<settings')
def log = new File(basedir, 'build.log').text
assert log.contains('mavenVersion is not specified in finalMavenBuildCommand, will default to use maven 3.0.5')

['3.8.8', '3.0.5'].each {
    assert new File(checkouts, "apache-maven-$it/bin/mvn").isFile()
    assert new File(checkouts, "mvn-${it}.sh").text == "#! /bin/sh\ncd \"`dirname \"\$0\"`\"\nsh apache-maven-$it/bin/mvn \"\$@\"\n"
    assert new File(checkouts, "mvn-${it}.bat").text == "@echo off\r\ncall apache-maven-$it\\bin\\mvn %* \r\n"
}
assert new File(checkouts, 'build.sh').text == '''#! /bin/sh
cd "`dirname "$0"`"
SETTINGSFILE="settings.xml"
export PATH=.:$PATH
set -e
mvn-3.8.8.sh -f basic/pom.xml package -DskipTests -s $SETTINGSFILE "$@"
mvn-3.0.5.sh -v -DskipTests -s $SETTINGSFILE "$@"
'''
assert new File(checkouts, 'build.bat').text == '''@echo off
set SETTINGSFILE=settings.xml
set PATH=%cd%;%PATH%
call mvn-3.8.8.bat -f basic/pom.xml package -DskipTests -s %SETTINGSFILE% %* 
if %errorlevel% neq 0 exit /b %errorlevel%
call mvn-3.0.5.bat -v -DskipTests -s %SETTINGSFILE% %* 
if %errorlevel% neq 0 exit /b %errorlevel%
'''.replace('\n', '\r\n')

// the script builds the copied project with the unpacked Maven, then runs the default one
def run = ['sh', 'build.sh'].execute(null, checkouts)
def output = run.text
assert run.waitFor() == 0 : output
assert output.contains('Building basic 1.0-SNAPSHOT') && output.contains('BUILD SUCCESS') : output
assert output.contains('Apache Maven 3.0.5') : output
