def checkouts = new File(basedir, 'target/checkouts')
assert new File(checkouts, 'lib/pom.xml').isFile()
assert new File(checkouts, 'dependencySources').list().sort() == ['leaf-1.0-sources.jar', 'subtree-1.0-sources.jar']
