#!/usr/bin/env python3
"""Finds the compile set: the files of src/main/java that compile today.

Run from the project's root, after a build has written target/classpath.txt and the R.java files:
    python3 build/compile-set.py            prints the files that compile and those that don't
    python3 build/compile-set.py --write    also writes them as the include list of build/app/pom.xml

It compiles every file of src/main/java (with target/generated-sources) against the class path,
drops the files that have errors, and compiles again, until what is left compiles: a file that
depends on a dropped one shows errors in the next round and goes too.
"""
import os, re, subprocess, sys, tempfile

POM = 'build/app/pom.xml'
BEGIN, END = '<!-- compile set: begin -->', '<!-- compile set: end -->'
ERR = re.compile(r'^(.*?\.java):\d+: error: ', re.M)


def sources(root):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.java'))


def main():
    cp = open('target/classpath.txt').read().strip()
    main_src = [s for s in sources('src/main/java') if os.path.basename(s) != 'R.java']
    generated = sources('target/generated-sources') + [s for s in sources('src/main/java')
                                                       if os.path.basename(s) == 'R.java']
    keep, round_ = set(main_src), 0
    with tempfile.TemporaryDirectory(prefix='compile-set-') as tmp:
        while True:
            round_ += 1
            with open(os.path.join(tmp, 'files'), 'w') as f:
                f.write('\n'.join('"%s"' % s for s in sorted(keep) + generated))
            p = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                                '-d', os.path.join(tmp, 'classes'), '-cp', cp, '@' + os.path.join(tmp, 'files')],
                               capture_output=True, text=True)
            bad = {os.path.normpath(m) for m in ERR.findall(p.stderr)} & keep
            print('compile-set: round %d: %d files, %d with errors' % (round_, len(keep), len(bad)), file=sys.stderr)
            if p.returncode == 0 or not bad:
                break
            keep -= bad
    if p.returncode != 0:
        sys.exit('compile-set: errors outside src/main/java:\n' + p.stderr[:3000])
    listed = sorted(os.path.relpath(s, 'src/main/java') for s in keep)
    left = sorted(os.path.relpath(s, 'src/main/java') for s in set(main_src) - keep)
    print('\n'.join('compiles: ' + s for s in listed))
    print('\n'.join('left out: ' + s for s in left))
    print('compile-set: %d compile, %d left out' % (len(listed), len(left)), file=sys.stderr)
    if '--write' in sys.argv:
        pom = open(POM).read()
        a, b = pom.index(BEGIN) + len(BEGIN), pom.index(END)
        indent = '\n' + ' ' * 12
        pom = pom[:a] + ''.join(indent + '<include>%s</include>' % s for s in listed) + indent + pom[b:]
        open(POM, 'w').write(pom)
        print('compile-set: wrote the include list of %s' % POM, file=sys.stderr)


if __name__ == '__main__':
    main()
