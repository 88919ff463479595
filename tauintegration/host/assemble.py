#!/usr/bin/env python3
"""Assembles the plug-in's host, Eclipse 4.32 + JDT from Maven Central, with the plug-in among its bundles.
usage: assemble.py <target dir> <plug-in jar>
Reads the jars that the build copied into <target>/plugins, names each <bsn>_<version>.jar in
<target>/eclipse/plugins (the non-OSGi ones listed in wrap.txt are wrapped with bnd, <target>/tools/bnd.jar)
and writes <target>/eclipse/configuration: config.ini and the simpleconfigurator's bundles.info."""
import os, shutil, subprocess, sys, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
TARGET, PLUGIN = sys.argv[1], sys.argv[2]
SRC, OUT, BND = TARGET + '/plugins', TARGET + '/eclipse', TARGET + '/tools/bnd.jar'

def manifest(path):
    with zipfile.ZipFile(path) as z:
        try:
            raw = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return {}
    raw = raw.replace('\r\n', '\n').replace('\n ', '')
    return dict((k.strip(), v.strip()) for k, v in
                (line.split(':', 1) for line in raw.split('\n\n')[0].split('\n') if ':' in line))

wraps = [[x.strip() for x in l.split('|')] for l in open(HERE + '/wrap.txt') if l.strip() and not l.startswith('#')]
if os.path.exists(OUT):
    shutil.rmtree(OUT)
os.makedirs(OUT + '/plugins')
os.makedirs(OUT + '/configuration/org.eclipse.equinox.simpleconfigurator')
bundles = []
for src in [os.path.join(SRC, f) for f in sorted(os.listdir(SRC))] + [PLUGIN]:
    d = manifest(src)
    w = [x for x in wraps if os.path.basename(src).startswith(x[0])]
    if w:
        _, bsn, ver, exp = w[0]
        dst = f"{OUT}/plugins/{bsn}_{ver}.jar"
        props = OUT + '/wrap.bnd'
        open(props, 'w').write(f"Bundle-SymbolicName: {bsn}\nBundle-Version: {ver}\nExport-Package: {exp}\n"
                               "Import-Package: *;resolution:=optional\n-nouses: true\n-noextraheaders: true\n"
                               "-noimportjava: true\n-noee: true\n")
        subprocess.run(['java', '-jar', BND, 'wrap', '-f', '-p', props, '-o', dst, src], check=True)
        os.remove(props)
    elif 'Bundle-SymbolicName' in d:
        bsn, ver = d['Bundle-SymbolicName'].split(';')[0].strip(), d.get('Bundle-Version', '0.0.0')
        dst = f"{OUT}/plugins/{bsn}_{ver}.jar"
        shutil.copy(src, dst)
    else:
        continue
    bundles.append((bsn, ver, os.path.basename(dst)))

# start levels as in an Eclipse SDK install
start = {'org.eclipse.equinox.simpleconfigurator': 1, 'org.apache.felix.scr': 2, 'org.eclipse.equinox.common': 2,
         'org.eclipse.equinox.event': 2, 'org.eclipse.core.runtime': 4}
with open(OUT + '/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info', 'w') as bi:
    bi.write('#encoding=UTF-8\n#version=1\n')
    for bsn, ver, fn in sorted(bundles):
        if bsn not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
            bi.write(f"{bsn},{ver},plugins/{fn},{start.get(bsn, 4)},{'true' if bsn in start else 'false'}\n")
sc = [b for b in bundles if b[0] == 'org.eclipse.equinox.simpleconfigurator'][0]
open(OUT + '/configuration/config.ini', 'w').write(f"""# Eclipse 4.32 (2024-06) IDE + JDT assembled from Maven Central, with the Tau integration plug-in
osgi.bundles=reference\\:file\\:{sc[2]}@1\\:start
org.eclipse.equinox.simpleconfigurator.configUrl=file\\:org.eclipse.equinox.simpleconfigurator/bundles.info
osgi.bundles.defaultStartLevel=4
eclipse.product=org.eclipse.platform.ide
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area.default=@user.home/eclipse-workspace
osgi.requiredJavaVersion=17
eclipse.buildId=4.32.0.assembled-from-maven-central
""")
print('host assembled:', OUT, len(bundles), 'bundles')
