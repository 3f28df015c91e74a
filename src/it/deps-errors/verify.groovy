def log = new File(basedir, 'build.log').text
assert log.contains('\t - com.atlassian.it:nosources:1.0:jar')
assert log.contains("There are artifacts that don't have the sources available for download.")
assert log.contains('You need to configure the command to build your project')
assert log.contains('Failed to find com.atlassian.it:nothing in reactor')
true
