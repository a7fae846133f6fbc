#!/usr/bin/env python3
"""Android build steps Maven lacks: unpack the AARs onto the class path, link the app's res with the
AARs' res through Debian's aapt, write R.java for the app and for every library package, and write
Robolectric's test_config.properties. Run by exec-maven-plugin in generate-sources."""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
aars = os.path.join(target, "aars")
work = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
test_libs = os.path.join(target, "test-libs")
gen = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(root, "src", "main", "res")
assets = os.path.join(root, "src", "main", "assets")
apk = os.path.join(target, "resources.apk")
framework = "/usr/share/android-framework-res/framework-res.apk"
TEST_GROUPS = ("androidx.test.",)


def extract_jar(jar_bytes_path, dest):
    with zipfile.ZipFile(jar_bytes_path) as z:
        z.extractall(dest)


def unpack():
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        base = name[:-4]
        out = os.path.join(work, base)
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(out)
        dest = test_libs if name.startswith(TEST_GROUPS) else classes
        os.makedirs(dest, exist_ok=True)
        stamp = os.path.join(dest, ".aar-" + base)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        if os.path.isfile(stamp):
            jars = []
        for j in jars:
            if os.path.isfile(j):
                extract_jar(j, dest)
        open(stamp, "w").close()
        for junk in ("META-INF/MANIFEST.MF", "module-info.class"):
            p = os.path.join(dest, junk)
            if os.path.isfile(p):
                os.remove(p)
        shutil.rmtree(os.path.join(dest, "META-INF", "versions"), ignore_errors=True)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(target, "aar-res", base)
            if not os.path.isdir(fixed):
                fix_res(res, fixed)
            res_dirs.append(fixed)
        m = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', m).group(1)
        rtxt = os.path.join(out, "R.txt")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append((pkg, rtxt))
    return res_dirs, packages


def fix_res(src, dst):
    """aapt 10 can't read three aapt2 forms; rewrite a copy."""
    shutil.copytree(src, dst)
    for d, _, files in os.walk(dst):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(d, f)
            s = open(p, encoding="utf-8").read()
            t = s
            if os.path.basename(d).startswith("values"):
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)

                def strip(m):
                    return re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                                  lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
                t = re.sub(r'<declare-styleable.*?</declare-styleable>', strip, t, flags=re.S)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def read_symbols(path):
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(pkg, rtxt, full):
    kinds = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        typ, kind, name = parts[0], parts[1], parts[2]
        value = full.get((kind, name), (typ, parts[3].strip()))[1]
        kinds.setdefault(kind, []).append((typ, name, value))
    out = [f"package {pkg};", "", "public final class R {"]
    for kind in sorted(kinds):
        out.append(f"    public static final class {kind} {{")
        for typ, name, value in kinds[kind]:
            if typ == "int[]":
                out.append(f"        public static final int[] {name} = {value};")
            else:
                out.append(f"        public static final int {name} = {value};")
        out.append("    }")
    out.append("}")
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("\n".join(out) + "\n")


def main():
    os.makedirs(gen, exist_ok=True)
    res_dirs, packages = unpack()
    symbols = os.path.join(target, "symbols")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-S", app_res]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "-F", apk, "--output-text-symbols", symbols]
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout)
        sys.exit("aapt failed")
    full = read_symbols(os.path.join(symbols, "R.txt"))
    app_pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    for pkg, rtxt in packages:
        if pkg != app_pkg:
            write_r(pkg, rtxt, full)
    cfg = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
                f"android_custom_package={app_pkg}\n")


if __name__ == "__main__":
    main()
