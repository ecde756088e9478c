#!/usr/bin/env python3
"""Flatten Android (AAR) dependencies for plain Maven.

Maven can't use Android POMs as they are: some (material, constraintlayout) name
AAR dependencies without <type>aar</type>, androidx POMs pin siblings with strict
ranges like [1.3.1], and Maven's nearest-wins picks old versions where Gradle
picks the highest.  This resolves the closure Gradle-style (highest version wins)
by reading POMs from the local repository (fetching missing ones with mvn), and
prints <dependency> elements with the real type (aar/jar) and <exclusions>*:*,
to paste into the android-libs module.

usage: flatten_deps.py [-p g:a=version ...] g:a:v [g:a:v ...]
  -p pins a version (like a Gradle strict constraint / dependencyManagement).
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"

def vkey(v):
    """Rough Maven/Gradle ordering: numeric prefix, then alpha < beta < rc < release."""
    m = re.match(r"^([0-9.]+)(.*)$", v)
    nums, qual = (m.group(1), m.group(2)) if m else ("0", v)
    n = [int(x) for x in nums.strip(".").split(".") if x != ""]
    while n and n[-1] == 0: n.pop()
    q = qual.lstrip("-.").lower()
    if not q: qk = (9, 0)
    else:
        mq = re.match(r"^(alpha|beta|rc)(\d*)", q)
        qk = ({"alpha": 1, "beta": 2, "rc": 3}[mq.group(1)], int(mq.group(2) or 0)) if mq else (0, 0)
    return (n, qk)

def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

def fetch(coords):
    if not coords: return
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in coords)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(["mvn", "-q", "-f", os.path.join(d, "pom.xml"),
                    "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"], check=False,
                   stdout=subprocess.DEVNULL)

_cache = {}
def read_pom(g, a, v):
    k = (g, a, v)
    if k in _cache: return _cache[k]
    p = pom_path(g, a, v)
    if not os.path.exists(p): fetch([k])
    root = ET.parse(p).getroot()
    t = lambda e, n: (e.find(NS + n).text.strip() if e.find(NS + n) is not None and e.find(NS + n).text else None)
    packaging = t(root, "packaging") or "jar"
    props = {}
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, "")] = (c.text or "").strip()
    props["project.version"] = v
    deps = []
    de = root.find(NS + "dependencies")
    for d in (de if de is not None else []):
        scope = t(d, "scope") or "compile"
        if scope not in ("compile", "runtime") or t(d, "optional") == "true": continue
        dv = t(d, "version") or ""
        dv = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), dv)
        m = re.match(r"^\[([^,\]]+)(,\s*\1)?\]$", dv)
        if m: dv = m.group(1)
        deps.append((t(d, "groupId"), t(d, "artifactId"), dv))
    _cache[k] = (packaging, deps)
    return _cache[k]

def main(argv):
    pins, roots = {}, []
    it = iter(argv)
    for x in it:
        if x == "-p":
            ga, v = next(it).split("="); pins[ga] = v
        else:
            g, a, v = x.split(":"); roots.append((g, a, v))
    sel = {}
    while True:
        changed, seen, stack = False, set(), list(roots)
        # prefetch missing poms of this pass in one mvn call
        order = []
        while stack:
            g, a, v = stack.pop(0)
            ga = f"{g}:{a}"
            v = pins.get(ga, v)
            if not v or "$" in v:   # version from a parent's dependencyManagement: pin it with -p
                print(f"skipped {ga} (no version; pin it)", file=sys.stderr); continue
            if ga not in sel or vkey(v) > vkey(sel[ga]):
                sel[ga] = v; changed = True
            if ga in seen: continue
            seen.add(ga); order.append(ga)
            stack.extend(read_pom(g, a, sel[ga])[1])
        if not changed or True:
            # one more pass to be sure nothing changes
            pass
        if not changed: break
    out = []
    for ga in order:
        g, a = ga.split(":")
        packaging = read_pom(g, a, sel[ga])[0]
        typ = "aar" if packaging == "aar" else "jar"
        out.append((g, a, sel[ga], typ))
    for g, a, v, typ in out:
        tline = "<type>aar</type>" if typ == "aar" else ""
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{tline}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    print(f"<!-- {len(out)} artifacts, {sum(1 for o in out if o[3]=='aar')} aar -->", file=sys.stderr)

if __name__ == "__main__":
    main(sys.argv[1:])
