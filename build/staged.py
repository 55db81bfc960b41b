#!/usr/bin/env python3
"""Staged build: finds the files of src/main/java that compile together, and writes the others
into pom.xml's compiler <excludes>. It runs `mvn process-sources` first (the AARs, the R sources
and the Kotlin classes). Each round compiles the remaining files without a sourcepath and drops those
with errors, so a file that needs a dropped file drops in the next round."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
target = 'target/staged'
libs = os.path.join(target, 'libs')
subprocess.run(['mvn', '-q', '-B', 'process-sources'], check=True)
shutil.rmtree(libs, ignore_errors=True)
for jar in glob.glob('target/aars/*/classes.jar'):
    if not re.search(r'/(monitor|espresso)', jar):
        zipfile.ZipFile(jar).extractall(libs)
cp_file = os.path.join(target, 'cp.txt')
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                '-Dmdep.outputFile=' + cp_file], check=True)
cp = libs + ':target/kotlin-classes:' + open(cp_file).read().strip()
r_sources = glob.glob('target/generated-sources/r/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True)
files = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
while True:
    out = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                          '-d', os.path.join(target, 'classes'), '-cp', cp] + files + r_sources,
                         capture_output=True, text=True).stderr
    bad = set()
    for line in out.splitlines():
        m = re.match(r'^(src/main/java/\S+\.java):\d+: error:', line)
        if m:
            bad.add(m.group(1))
        elif re.match(r'^\S+\.java:\d+: error:', line):
            sys.exit('a file that is always built has errors:\n' + out)
    if not bad:
        break
    print(f'{len(files)} files, {len(bad)} with errors', file=sys.stderr)
    files = [f for f in files if f not in bad]
first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', subprocess.run(
    ['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1],
    'src/main/java'], capture_output=True, text=True).stdout.split())
kept = set(files)
new_out = sorted(f for f in glob.glob('src/main/java/**/*.java', recursive=True) if f not in first and f not in kept)
if new_out:
    print('new files that do not compile yet:', *new_out, sep='\n  ', file=sys.stderr)
excluded = sorted(f[len('src/main/java/'):] for f in glob.glob('src/main/java/**/*.java', recursive=True) if f not in kept)
print(f'{len(kept)} files in, {len(excluded)} out', file=sys.stderr)
pom = open('pom.xml').read()
block = ''.join(f'            <exclude>{f}</exclude>\n'.replace('$$', '??') for f in excluded)
pom = re.sub(r'(<excludes>\n[^\n]*<!--[^\n]*-->\n)(?:\s*<exclude>[^<]*</exclude>\n)*', lambda m: m.group(1) + block, pom)
open('pom.xml', 'w').write(pom)
counts = {}
for f in excluded:
    counts[os.path.dirname(f)] = counts.get(os.path.dirname(f), 0) + 1
table = ''.join(f'| `{p}` | {n} |\n' for p, n in sorted(counts.items()))
readme = open('README.md').read()
readme = re.sub(r'(<!-- out:start -->\n).*(<!-- out:end -->)', lambda m: m.group(1) + '| package | files out |\n|---|---|\n' + table + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
