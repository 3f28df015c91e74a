def checkouts = new File(basedir, 'target/checkouts')
assert new File(checkouts, 'app/app/pom.xml').isFile()
assert new File(checkouts, 'dependencySources').list() as List == ['lib-1.0-sources.jar']
