// files that the copied source must leave out, at the top and deeper
['.git/HEAD', '.gitignore', 'target/old.txt', 'node_modules/x.js',
 'sub/.gitignore', 'sub/target/old.txt', 'sub/node_modules/x.js'].each {
    def file = new File(basedir, it)
    file.parentFile.mkdirs()
    file.text = 'left out'
}
true
