def source = new File(basedir, 'target/checkouts/scm-checkout')
assert new File(source, 'pom.xml').isFile()
assert new File(source, 'tagged.txt').isFile()
['later.txt', '.git', '.gitignore'].each { assert !new File(source, it).exists() : it }
true
