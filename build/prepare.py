#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks the AAR dependencies that Maven resolved but puts on no class path:
   their classes.jar and libs/*.jar go into target/classes (test-only AARs into
   target/test-classes), their res/ is copied with the three edits aapt v1 needs.
2. Runs aapt over src/main/res and the libraries' res into R classes with
   constant ids for the app's packages and each library package.
3. Links the sources that are in the build (all of src/main/java and stubs/,
   less what build/out.txt lists) into target/src-main, the compile root, and the
   tests of the same packages (src/test/java) into target/src-test.
4. Writes Robolectric's test_config.properties.
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.solroren.sw.SWE"
MODULE_PACKAGES = [
    "com.solroren.sw.corelib",
    "com.solroren.sw.module.content",
    "com.solroren.sw.module.questionnaire",
    "com.solroren.sw.module.synchronization",
    "com.solroren.sw.module.global",
    "com.solroren.sw.module.login",
    "com.solroren.sw.module.reports",
    "com.solroren.sw.plugin.tracking",
]


def read_paths(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def aar_dir(aar):
    return os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])


def unpack(aar, classes_dir):
    out = aar_dir(aar)
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        res = os.path.join(out, "res")
        if os.path.isdir(res):
            patch_res(res)
        open(stamp, "w").close()
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if (n.endswith(".class") and not n.startswith("META-INF/")) or \
                            (n.startswith("META-INF/") and n.endswith(".kotlin_module")):
                        dest = os.path.join(classes_dir, n)
                        if not os.path.exists(dest):
                            z.extract(n, classes_dir)
    return out


def patch_res(res):
    """The edits aapt v1 needs on aapt2-era library resources."""
    for root, _, files in os.walk(res):
        values = os.path.basename(root).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            t = s
            if values:
                t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", t)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", t)
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def manifest_package(d):
    m = os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(m):
        return None
    g = re.search(r'package="([^"]+)"', open(m, encoding="utf-8").read())
    return g.group(1) if g else None


def run_aapt(lib_dirs):
    res_dirs = [os.path.join(BASE, "src/main/res")]
    packages = list(MODULE_PACKAGES)
    for d in lib_dirs:
        r = os.path.join(d, "res")
        if os.path.isdir(r) and os.listdir(r):
            res_dirs.append(r)
            p = manifest_package(d)
            if p and p not in packages and p != APP_PACKAGE:
                packages.append(p)
    final = os.path.join(TARGET, "generated-sources/r")
    gen = final + ".%d" % os.getpid()
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml")]
    for r in res_dirs:
        if os.path.isdir(r):
            cmd += ["-S", r]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "--custom-package", APP_PACKAGE,
            "--extra-packages", ":".join(packages),
            "-J", gen, "-F", os.path.join(TARGET, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        shutil.rmtree(gen, ignore_errors=True)
        sys.exit("aapt failed")
    swap(gen, final)


def swap(new, final):
    """Replaces the folder final by new, so that a reader never sees it half written."""
    old = final + ".old.%d" % os.getpid()
    if os.path.exists(final):
        os.rename(final, old)
    os.rename(new, final)
    shutil.rmtree(old, ignore_errors=True)


def out_patterns():
    pats = []
    for line in open(os.path.join(BASE, "build/out.txt"), encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            pats.append(line)
    return pats


def matches(rel, p):
    if p.endswith("/**"):
        return rel.startswith(p[:-2])
    return fnmatch.fnmatchcase(rel, p)


def is_out(rel, pats):
    """The last pattern that matches decides; "!pattern" takes files back in."""
    out = False
    for p in pats:
        if p.startswith("!"):
            if matches(rel, p[1:]):
                out = False
        elif matches(rel, p):
            out = True
    return out


def link_sources(name, roots):
    final = os.path.join(TARGET, name)
    dest = final + ".%d" % os.getpid()
    shutil.rmtree(dest, ignore_errors=True)
    pats = out_patterns()
    count = 0
    for root in roots:
        for d, _, files in os.walk(root):
            for f in files:
                if not (f.endswith(".java") or f.endswith(".kt")):
                    continue
                src = os.path.join(d, f)
                rel = os.path.relpath(src, root)
                key = rel if root.endswith("/java") else os.path.relpath(src, BASE)
                if is_out(key, pats):
                    continue
                link = os.path.join(dest, rel)
                os.makedirs(os.path.dirname(link), exist_ok=True)
                os.symlink(src, link)
                count += 1
    os.makedirs(dest, exist_ok=True)
    swap(dest, final)
    print("prepare: %d files in %s" % (count, name))


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    main_aars = read_paths("aar-main.txt")
    lib_dirs = [unpack(a, classes) for a in main_aars]
    for a in read_paths("aar-test.txt"):
        if a not in main_aars:
            unpack(a, test_classes)
    run_aapt(lib_dirs)
    roots = [os.path.join(BASE, "src/main/java")]
    stubs = os.path.join(BASE, "stubs")
    if os.path.isdir(stubs):
        roots += [os.path.join(stubs, s) for s in sorted(os.listdir(stubs))
                  if os.path.isdir(os.path.join(stubs, s))]
    link_sources("src-main", roots)
    link_sources("src-test", [os.path.join(BASE, "src/test/java")])
    cfg = os.path.join(test_classes, "com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(BASE, "src/main/assets"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
