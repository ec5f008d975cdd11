#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt, in place of the Android build tools.

Maven copies the AAR libraries to target/aars/main and target/aars/test. This unpacks their
classes (into target/classes, or target/test-classes for test-only ones) and their res/, runs
aapt over src/main/res and the libraries' res/ into target/resources.apk and the libraries' R
classes, checks that the app's R equals the committed R.java, and tells Robolectric where the
manifest and the resources are.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
APP_R = os.path.join(BASE, "src", "main", "java", "com", "welrevik", "gemgrid", "R.java")
GENERATED = os.path.join(TARGET, "generated-sources", "aapt")
LIBRARY_RES = os.path.join(TARGET, "aar-res")
APK = os.path.join(TARGET, "resources.apk")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.welrevik.gemgrid"


def aars(folder):
    path = os.path.join(TARGET, "aars", folder)
    return sorted(f for f in os.listdir(path) if f.endswith(".aar")) if os.path.isdir(path) else []


def unpack(aar, classes):
    """Unpacks one AAR; returns its (package, res folder), or None when it has no resources."""
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if "classes.jar" in names:
            zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))).extractall(classes)
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res:
            return None
        for n in res:
            data = z.read(n)
            if n.startswith("res/values") and n.endswith(".xml"):
                text = data.decode("utf-8")
                # aapt 1 knows neither the shorthand id item nor the API 31 attribute lStar.
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
                data = text.encode("utf-8")
            out = os.path.join(LIBRARY_RES, name, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)
        return package, os.path.join(LIBRARY_RES, name, "res")


def fields(path):
    """(class, field) -> value of every int constant in an R source."""
    out, cls = {}, None
    with open(path, encoding="utf-8") as f:
        for line in f:
            m = re.search(r"class (\w+)\s*\{", line)
            if m:
                cls = m.group(1)
                continue
            m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
            if m:
                out[(cls, m.group(1))] = int(m.group(2), 0)
    return out


def main():
    shutil.rmtree(LIBRARY_RES, ignore_errors=True)
    shutil.rmtree(GENERATED, ignore_errors=True)
    os.makedirs(GENERATED)
    main_aars = aars("main")
    libraries = []
    for a in main_aars:
        unpacked = unpack(os.path.join(TARGET, "aars", "main", a), os.path.join(TARGET, "classes"))
        if unpacked:
            libraries.append(unpacked)
    for a in aars("test"):
        if a not in main_aars:
            unpack(os.path.join(TARGET, "aars", "test", a), os.path.join(TARGET, "test-classes"))

    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
               "-S", APP_RES]
    for _, res in libraries:
        command += ["-S", res]
    command += ["--extra-packages", ":".join(p for p, _ in libraries), "-m", "-J", GENERATED, "-F", APK]
    subprocess.run(command, check=True)

    # The committed R.java stays the app's R: the generated one must agree with it.
    generated_r = os.path.join(GENERATED, *PACKAGE.split("."), "R.java")
    made = fields(generated_r)
    wrong = [f"{c}.{n}: {v} in R.java, {made.get((c, n))} from aapt"
             for (c, n), v in fields(APP_R).items() if made.get((c, n)) != v]
    os.replace(generated_r, os.path.join(TARGET, "aapt-R.java"))
    if wrong:
        sys.exit("resource ids differ from R.java:\n  " + "\n  ".join(wrong))

    # androidx.core reads this index; with lStar dropped above it falls back to the plain attribute.
    for root, _, files in os.walk(GENERATED):
        for f in files:
            path = os.path.join(root, f)
            with open(path, encoding="utf-8") as src:
                text = src.read()
            text = re.sub(r"(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\d+);",
                          r"\g<0>\1public static final int ColorStateListItem_android_lStar = \2;", text)
            with open(path, "w", encoding="utf-8") as out:
                out.write(text)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                f"android_custom_package={PACKAGE}\n")


if __name__ == "__main__":
    main()
