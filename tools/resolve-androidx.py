#!/usr/bin/env python3
"""Flatten the androidx dependency graph the way Gradle would and write it into pom.xml as Maven <dependency> lines.

Why: Maven cannot resolve androidx AARs transitively. Their POMs
  * name AAR modules without <type>aar</type> (e.g. ui-android -> runtime-android), so Maven asks for a .jar
    that does not exist, and
  * pin versions with exact ranges like [1.7.8], so Maven's nearest-wins resolution stops with
    "Could not resolve version conflict among [...]".
So every module of the graph is declared directly, with the right <type>, the highest version any module asks
for (Gradle's rule; the <dependencyManagement> "constraints" in androidx POMs and an optional BOM count too),
and a wildcard exclusion, so that Maven resolves nothing transitive inside the androidx world. Kotlin-multiplatform
root modules (e.g. androidx.collection:collection) are replaced by their -android / -jvm variant.
Modules outside androidx (kotlinx-coroutines, okio, junit ...) are declared at the highest version asked for,
without exclusions: Maven resolves their own (plain jar) dependencies as usual.

Usage:  python3 tools/resolve-androidx.py tools/androidx-roots.txt [pom.xml]
Without pom.xml the lines are printed; with it they replace what lies between the lines
'<!-- BEGIN androidx' and '<!-- END androidx'. Needs mvn (it fetches missing POMs into the local repository).
Roots file lines:
  group:artifact:version[:scope]   a module used directly, version pinned (scope compile|test, default compile)
  bom group:artifact:version       a BOM whose versions upgrade modules found in the graph (like a Gradle platform)
  skip group:artifact              leave a module out
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
NS = '{http://maven.apache.org/POM/4.0.0}'
EXCL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'


def vkey(v):
    """Sort key for versions: 1.10.0 > 1.9.3 > 1.9.3-rc01 > 1.9.3-beta02 > 1.9.3-alpha01."""
    out = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit():
            out.append((2, int(p)))
        else:
            q = p.lower()
            rank = {'alpha': 0, 'beta': 1, 'rc': 1.5}.get(re.sub(r'\d+', '', q), 0.5)
            n = re.sub(r'\D', '', q)
            out.append((1, rank * 1000 + (int(n) if n else 0)))
    return out + [(1.9, 0)]


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace('.', '/'), a, v, f'{a}-{v}.pom')


def fetch(coords):
    """Download missing POMs with one mvn run (type pom dependencies, nothing transitive)."""
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords:
        return
    d = tempfile.mkdtemp()
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type>{EXCL}</dependency>' for g, a, v in coords)
    with open(os.path.join(d, 'pom.xml'), 'w') as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version>'
                f'<dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-q', '-B', 'dependency:resolve', '-Dmaven.repo.local=' + REPO], cwd=d,
                       stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout[-3000:])
        sys.exit('fetching POMs failed')


def txt(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def clean_version(v):
    """[1.7.8] or [1.7.8,1.7.8] -> 1.7.8; [1.0,2.0) -> 1.0"""
    if v is None:
        return None
    m = re.fullmatch(r'\[([^,\]]+)\]', v) or re.fullmatch(r'\[([^,\]]+),\s*\1\]', v) \
        or re.fullmatch(r'\[([^,\]]+),[^\]]*\)', v)
    return m.group(1) if m else v


_poms = {}
def read_pom(g, a, v):
    """-> (packaging, [(group, artifact, version)] runtime dependencies, [(g, a, v)] constraints)"""
    if (g, a, v) not in _poms:
        root = ET.parse(pom_path(g, a, v)).getroot()
        deps, cons = [], []
        dl = root.find(NS + 'dependencies')
        for d in (dl if dl is not None else []):
            if (txt(d, 'scope') or 'compile') in ('test', 'provided', 'system') or txt(d, 'optional') == 'true':
                continue
            deps.append((txt(d, 'groupId'), txt(d, 'artifactId'), clean_version(txt(d, 'version'))))
        dm = root.find(NS + 'dependencyManagement')
        if dm is not None:
            for d in dm.iter(NS + 'dependency'):
                cons.append((txt(d, 'groupId'), txt(d, 'artifactId'), clean_version(txt(d, 'version'))))
        _poms[(g, a, v)] = (txt(root, 'packaging') or 'jar', deps, cons)
    return _poms[(g, a, v)]


def is_androidx(g):
    return g.startswith('androidx.')


def main():
    roots, boms, skip = [], [], set()
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('bom '):
            boms.append(tuple(line[4:].strip().split(':')))
        elif line.startswith('skip '):
            skip.add(tuple(line[5:].strip().split(':')))
        else:
            p = line.split(':')
            roots.append((p[0], p[1], p[2], p[3] if len(p) > 3 else 'compile'))
    pins = {(g, a): v for g, a, v, s in roots}
    fetch(boms)
    bomcons = [c for b in boms for c in read_pom(*b)[2]]

    # 1. versions: grow the set of requested versions until it is stable; the highest one wins
    requested = {}
    for g, a, v, s in roots:
        requested.setdefault((g, a), set()).add(v)
    while True:
        sel = {k: pins.get(k) or max(vs, key=vkey) for k, vs in requested.items()}
        fetch([(g, a, v) for (g, a), v in sel.items() if is_androidx(g)])
        new = {k: set(vs) for k, vs in requested.items()}
        for (g, a), v in sel.items():
            if is_androidx(g):
                _, deps, cons = read_pom(g, a, v)
                for dg, da, dv in deps:
                    if dv and (dg, da) not in skip:
                        new.setdefault((dg, da), set()).add(dv)
                for cg, ca, cv in cons:
                    if cv and (cg, ca) in new:
                        new[(cg, ca)].add(cv)
        for cg, ca, cv in bomcons:
            if cv and (cg, ca) in new:
                new[(cg, ca)].add(cv)
        if new == requested:
            break
        requested = new

    # 2. scope (compile wins over test) and order: each module before the modules it depends on
    def deps_of(k):
        g, a = k
        if not is_androidx(g):
            return []
        return [(dg, da) for dg, da, dv in read_pom(g, a, sel[k])[1] if (dg, da) not in skip]

    scope, order, done = {}, [], set()
    for want in ('compile', 'test'):
        stack = [(g, a) for g, a, v, s in roots if s == want]
        while stack:
            k = stack.pop()
            if k in scope:
                continue
            scope[k] = want
            stack.extend(deps_of(k))

    def visit(k, path):
        if k in done or k in path:
            return
        for d in deps_of(k):
            visit(d, path | {k})
        done.add(k)
        order.append(k)
    for g, a, v, s in sorted(roots, key=lambda r: r[3] != 'compile'):
        visit((g, a), frozenset())
    order.reverse()

    lines = []
    for k in order:
        g, a = k
        v = sel[k]
        sc = '' if scope[k] == 'compile' else '<scope>test</scope>'
        if not is_androidx(g):
            lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{sc}</dependency>')
            continue
        packaging, deps, _ = read_pom(g, a, v)
        if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, dv in deps):
            continue   # Kotlin-multiplatform root module: its content is in the -android / -jvm variant
        typ = '<type>aar</type>' if packaging == 'aar' else ''
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                     f'{typ}{sc}{EXCL}</dependency>')
    text = '\n'.join(lines) + '\n'
    if len(sys.argv) > 2:
        pom = open(sys.argv[2]).read()
        m = re.search(r'(<!-- BEGIN androidx[^\n]*\n)(.*?)([ \t]*<!-- END androidx)', pom, re.S)
        if not m:
            sys.exit('markers not found in ' + sys.argv[2])
        with open(sys.argv[2], 'w') as f:
            f.write(pom[:m.start(2)] + text + pom[m.end(2):])
        print(f'{len(lines)} dependencies written to {sys.argv[2]}')
    else:
        sys.stdout.write(text)


main()
