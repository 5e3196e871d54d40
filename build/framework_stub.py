#!/usr/bin/env python3
"""Writes an aapt 'android' package of the public framework resources that API 35 has and the
API-29 framework-res.apk lacks (android:lStar, the system_* colours ...), each at its API-35 id.
aapt takes it as a second -I, so AAR resources that name them compile.
Usage: framework_stub.py ANDROID_ALL_JAR FRAMEWORK_RES_APK OUT_DIR"""
import os, re, subprocess, sys, tempfile, zipfile

android_all, framework_res, out = sys.argv[1:4]
dump = subprocess.run(["aapt", "dump", "resources", framework_res], capture_output=True, text=True).stdout
known = {int(i, 16) for i in re.findall(r"spec resource 0x([0-9a-f]{8}) android:\S+: flags=0x40000000", dump)}
forms = {
    "attr": '<attr name="{}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>',
    "color": '<color name="{}">#00000000</color>', "dimen": '<dimen name="{}">0dp</dimen>',
    "style": '<style name="{}" parent=""/>', "string": '<string name="{}">{}</string>',
    "integer": '<integer name="{}">0</integer>', "bool": '<bool name="{}">false</bool>',
    "id": '<item type="id" name="{}"/>', "drawable": '<drawable name="{}">#00000000</drawable>',
    "array": '<array name="{}"/>', "fraction": '<item type="fraction" name="{}">0%</item>',
}
values, public = [], []
classes = tempfile.mkdtemp()
with zipfile.ZipFile(android_all) as jar:
    for kind in forms:
        name = f"android/R${kind}.class"
        if name not in jar.namelist():
            continue
        jar.extract(name, classes)
        text = subprocess.run(["javap", "-constants", "-cp", classes, f"android.R${kind}"],
                              capture_output=True, text=True).stdout
        for field, value in re.findall(r"public static final int (\w+) = (-?\d+);", text):
            rid = int(value) & 0xFFFFFFFF
            if rid >> 24 != 1 or rid in known:
                continue
            name = field.replace("_", ".") if kind == "style" else field
            values.append("  " + forms[kind].format(name, name))
            public.append(f'  <public type="{kind}" name="{name}" id="0x{rid:08x}"/>')
os.makedirs(os.path.join(out, "res", "values"), exist_ok=True)
for file, lines in (("values.xml", values), ("public.xml", public)):
    with open(os.path.join(out, "res", "values", file), "w") as f:
        f.write("<resources>\n" + "\n".join(lines) + "\n</resources>\n")
with open(os.path.join(out, "AndroidManifest.xml"), "w") as f:
    f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
