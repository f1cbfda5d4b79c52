#!/usr/bin/env python3
"""Developer check: compiles the whole Java tree (src/main/java and stubs/, in the
build or not) with javac and prints the errors of the files under the given path
prefixes (relative to src/main/java, e.g. com/solroren/sw/corelib), or a count per
folder when no prefix is given. Needs `mvn -q generate-sources` to have run once.

  python3 build/check.py [--all] [--summary] [prefix ...]
"""
import os
import re
import shutil
import subprocess
import sys
import tempfile
from collections import Counter

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
PIECE = re.compile(r".*\.\d+\.(java|kt)$")


def sources():
    roots = [os.path.join(BASE, "src/main/java"), os.path.join(TARGET, "generated-sources/r")]
    stubs = os.path.join(BASE, "stubs")
    if os.path.isdir(stubs):
        roots += [os.path.join(stubs, s) for s in sorted(os.listdir(stubs))]
    out = []
    for root in roots:
        for d, _, files in os.walk(root):
            for f in files:
                if f.endswith(".java") and not PIECE.match(f):
                    out.append(os.path.join(d, f))
    return out


def main():
    args = [a for a in sys.argv[1:] if not a.startswith("--")]
    summary = "--summary" in sys.argv or not args
    cp = [os.path.join(TARGET, "classes")]
    cp += open(os.path.join(TARGET, "jar-classpath.txt")).read().strip().split(os.pathsep)
    kt = os.path.join(TARGET, "kotlin-classes")
    if os.path.isdir(kt):
        cp.append(kt)
    out = tempfile.mkdtemp(prefix="check-")
    listing = os.path.join(out, "sources.txt")
    with open(listing, "w") as f:
        f.write("\n".join('"%s"' % s for s in sources()))
    cmd = ["javac", "-d", os.path.join(out, "classes"), "-cp", os.pathsep.join(cp),
           "-proc:none", "-encoding", "UTF-8", "-nowarn", "-implicit:none",
           "-Xmaxerrs", "1000000", "-Xmaxwarns", "0", "-XDshould-stop.ifError=FLOW",
           "--release", "17", "@" + listing]
    r = subprocess.run(cmd, capture_output=True, text=True)
    text = r.stdout + r.stderr
    shutil.rmtree(out, ignore_errors=True)
    errors = []  # (file, block)
    cur = None
    for line in text.splitlines():
        m = re.match(r"^(/.*?\.java):(\d+): error: (.*)", line)
        if m:
            cur = [m.group(1), [line]]
            errors.append(cur)
        elif cur is not None and not re.match(r"^\d+ errors?$", line) and not line.startswith("Note:"):
            cur[1].append(line)
    src = os.path.join(BASE, "src/main/java") + "/"

    def rel(p):
        return p[len(src):] if p.startswith(src) else os.path.relpath(p, BASE)

    sel = [e for e in errors if not args or any(rel(e[0]).startswith(a) for a in args)]
    if not summary or args:
        for e in sel:
            print("\n".join(e[1]).replace(src, ""))
    if summary:
        c = Counter()
        for e in sel:
            parts = rel(e[0]).split("/")
            c["/".join(parts[:4])] += 1
        for k, v in c.most_common():
            print("%6d %s" % (v, k))
    files = len(set(e[0] for e in sel))
    print("check: %d errors in %d files" % (len(sel), files))


if __name__ == "__main__":
    main()
