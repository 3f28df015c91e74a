def log = new File(basedir, 'build.log').text
['snapshot, branch master', 'tagged, tag v-tagged', 'prefixed, tag pre-3.0', 'plain, tag plain-4.0'].each {
    assert log.contains("Trying to checkout scm:git:file:///nowhere/$it to directory") : it
}
true
