#!/usr/bin/env python3
"""Run by Maven at generate-sources (pom.xml): makes the Android parts that Maven can't.

- unzips each AAR's classes.jar (target/aars, copied by maven-dependency-plugin) into target/classes;
- rewrites a copy of each AAR's res/ for Debian's aapt v1;
- merges the libraries' manifests into target/AndroidManifest.xml;
- runs aapt: R for the app and every library package, target/resources.ap_;
- writes Robolectric's test_config.properties.
"""
import fcntl, glob, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.abspath(__file__))
T = os.path.join(ROOT, "target")
AARS, EXP = os.path.join(T, "aars"), os.path.join(T, "aar-res")
CLASSES, RDIR = os.path.join(T, "classes"), os.path.join(T, "generated-sources", "r")
ANDROID = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", ANDROID[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")


def unpack():
    """Unzips every AAR once (stamp per AAR); returns [(package, res dir, manifest path)]."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(AARS, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(EXP, name)
        stamp = os.path.join(out, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            rewrite_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        jar = os.path.join(out, "classes.jar")
        if os.path.exists(jar) and not os.path.exists(os.path.join(CLASSES, ".aar-" + name)):
            os.makedirs(CLASSES, exist_ok=True)
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class") and not n.startswith("META-INF"):
                        z.extract(n, CLASSES)
            open(os.path.join(CLASSES, ".aar-" + name), "w").close()
        manifest = os.path.join(out, "AndroidManifest.xml")
        package = ET.parse(manifest).getroot().get("package")
        libs.append((package, os.path.join(out, "res"), manifest))
    return libs


def rewrite_res(res):
    """The rewrites aapt v1 needs (../shared/GUIDE.md, build recipe)."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value
    for f in files:
        s = open(f, encoding="utf-8").read()
        o = s
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
        s = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), ""), s)
        s = re.sub(r'<attr name="android:lStar"\s*/>', "", s)
        s = re.sub(r'\s+android:lStar="[^"]*"', "", s)
        s = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
        s = re.sub(r">\s*-?[\d.]+%\s*</dimen>", ">0dp</dimen>", s)
        if os.path.basename(os.path.dirname(f)).startswith("layout"):
            s = s.replace('"@id/', '"@+id/')

        def dedupe(m):
            seen = set()

            def one(a):
                if a.group(1) in seen:
                    return ""
                seen.add(a.group(1))
                return a.group(0)
            return re.sub(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|(?<!/)>.*?</attr>)', one, m.group(0), flags=re.S)
        s = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, s, flags=re.S)
        if s != o:
            open(f, "w", encoding="utf-8").write(s)


def merge_manifest(libs):
    tree = ET.parse(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
    root = tree.getroot()
    app = root.find("application")
    have_perm = {p.get(ANDROID + "name") for p in root.findall("uses-permission")}
    have = {(c.tag, c.get(ANDROID + "name")): c for c in app}
    for _, _, manifest in libs:
        text = open(manifest, encoding="utf-8").read().replace("${applicationId}", "ru.pribeto.catalog")
        lib = ET.fromstring(text)
        for p in lib.findall("uses-permission"):
            name = p.get(ANDROID + "name")
            if name not in have_perm:
                have_perm.add(name)
                root.insert(0, p)
        la = lib.find("application")
        if la is None:
            continue
        for c in la:
            key = (c.tag, c.get(ANDROID + "name"))
            if key in have:
                for m in c.findall("meta-data"):
                    if not any(x.get(ANDROID + "name") == m.get(ANDROID + "name") for x in have[key].findall("meta-data")):
                        have[key].append(m)
            else:
                have[key] = c
                app.append(c)
    tree.write(os.path.join(T, "AndroidManifest.xml"), encoding="utf-8", xml_declaration=True)


def aapt(libs):
    """aapt writes into a fresh folder; changed R files then replace the old ones whole."""
    tmp = RDIR + ".new"
    shutil.rmtree(tmp, ignore_errors=True)
    os.makedirs(tmp)
    assets = os.path.join(ROOT, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(T, "AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for _, res, _ in libs:
        if os.path.isdir(res):
            cmd += ["-S", res]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", tmp,
            "-F", os.path.join(T, "resources.ap_.new"),
            "--extra-packages", ":".join(sorted({p for p, _, _ in libs if p != "ru.pribeto.catalog"}))]
    if subprocess.run(cmd).returncode:
        raise SystemExit("aapt failed")
    os.replace(os.path.join(T, "resources.ap_.new"), os.path.join(T, "resources.ap_"))
    for r in glob.glob(os.path.join(tmp, "**", "R.java"), recursive=True):
        s = open(r, encoding="utf-8").read()
        m = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\w+);", s)
        if m and "ColorStateListItem_android_lStar" not in s:
            s = s.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar=" + m.group(1) + ";")
        dest = os.path.join(RDIR, os.path.relpath(r, tmp))
        if not os.path.exists(dest) or open(dest, encoding="utf-8").read() != s:
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            open(r, "w", encoding="utf-8").write(s)
            os.replace(r, dest)


def test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(T, "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src", "main", "assets"))
        f.write("android_custom_package=ru.pribeto.catalog\n")


if __name__ == "__main__":
    os.makedirs(T, exist_ok=True)
    lock = open(os.path.join(T, ".build-res.lock"), "w")
    fcntl.flock(lock, fcntl.LOCK_EX)
    libs = unpack()
    merge_manifest(libs)
    aapt(libs)
    test_config()
