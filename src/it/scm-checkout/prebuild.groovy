// a git repository of this project: the tag holds tagged.txt, a later commit adds later.txt
def repo = new File(basedir, 'repo')
repo.mkdirs()
new File(repo, 'pom.xml').text = new File(basedir, 'pom.xml').text
new File(repo, 'tagged.txt').text = 'tagged'
new File(repo, '.gitignore').text = 'target/'
def git = { String... args ->
    def process = (['git', '-c', 'user.name=it', '-c', 'user.email=it@localhost'] + args.toList()).execute(null, repo)
    process.waitForProcessOutput(System.out, System.err)
    assert process.exitValue() == 0 : args
}
git 'init', '-q'
git 'add', '.'
git 'commit', '-q', '-m', 'tagged'
git 'tag', 'scm-checkout-1.0'
new File(repo, 'later.txt').text = 'later'
git 'add', '.'
git 'commit', '-q', '-m', 'later'
true
