#!/usr/bin/env python3
"""Dev tool: finds the source files that don't compile yet and lists them in excluded-sources.txt.

Runs kotlinc (over .kt with the .java as references), then javac, straight from ~/.m2 (no kapt),
drops every file that has an error, and repeats until both pass. Needs one `mvn -B test -DskipTests`
run first (android-libs/target/classes and the R.java of app/target/android/r).
  prune.py            keep the list's entries, add what fails
  prune.py --fresh    start again from the pieces A.N.java only (after a part lands its files)
"""
import os, re, subprocess, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
m2 = os.path.expanduser("~/.m2/repository/")
work = "/tmp/prune"
LIST = "excluded-sources.txt"
PIECE = re.compile(r"\.\d+\.(java|kt)$")

def jar(g, a, v):
    return f"{m2}{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar"

kc = ":".join([jar("org.jetbrains.kotlin", "kotlin-compiler", "1.9.25"), jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25"),
               jar("org.jetbrains.kotlin", "kotlin-script-runtime", "1.9.25"), jar("org.jetbrains.intellij.deps", "trove4j", "1.0.20200330"),
               jar("org.jetbrains", "annotations", "13.0"), jar("org.jetbrains.kotlin", "kotlin-reflect", "1.6.10")])
subprocess.run(["mvn", "-q", "-f", "android-libs/pom.xml", "dependency:build-classpath", f"-Dmdep.outputFile={work}/libs.cp"], check=True, stdout=subprocess.DEVNULL)
cp = ":".join(["android-libs/target/classes", open(f"{work}/libs.cp").read().strip(),
               jar("org.robolectric", "android-all", "15-robolectric-14663667-2")])

def read_list():
    return [l.rstrip("\n") for l in open(LIST)] if os.path.exists(LIST) else []

lines = read_list()
if "--fresh" in sys.argv:
    lines = [l for l in lines if l.startswith("#") or PIECE.search(l)]
all_files = sorted(subprocess.run("find src/main/java -name '*.java' -o -name '*.kt'", shell=True, capture_output=True, text=True).stdout.split())
excluded = set(l for l in lines if l and not l.startswith("#"))
excluded |= set(f for f in all_files if PIECE.search(f))

def errors(out, src):
    bad = set()
    for m in re.finditer(r"^(?:e: )?(?:file://)?(/\S+?\.(?:java|kt))(?::|: \()", out, re.M):
        p = m.group(1)
        if p.startswith(src + "/"):
            rel = p[len(src) + 1:]
            bad.add("src/main/java/" + rel)
    return bad

while True:
    open(LIST, "w").write("\n".join([l for l in lines if l.startswith("#")] + sorted(excluded)) + "\n")
    src = f"{work}/src"
    subprocess.run(["bash", "tools/sources.sh", ".", src], check=True, stdout=subprocess.DEVNULL)
    kts = subprocess.run(f"find {src} -name '*.kt'", shell=True, capture_output=True, text=True).stdout.split()
    subprocess.run(["rm", "-rf", f"{work}/kout", f"{work}/jout"])
    r = subprocess.run(["java", "-Xmx6g", "-cp", kc, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect",
                        "-jvm-target", "17", "-nowarn", "-cp", cp + ":" + jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25"),
                        "-d", f"{work}/kout", src, "app/target/android/r"], capture_output=True, text=True)
    bad = errors(r.stdout + r.stderr, src)
    if r.returncode != 0 and not bad:
        sys.exit("kotlinc failed without a file to drop:\n" + (r.stdout + r.stderr)[-3000:])
    if bad:
        print(f"kotlinc: dropping {len(bad)}", flush=True); excluded |= bad; continue
    javas = subprocess.run(f"find {src} app/target/android/r -name '*.java'", shell=True, capture_output=True, text=True).stdout.split()
    open(f"{work}/javas", "w").write("\n".join(javas))
    r = subprocess.run(["javac", "-J-Xmx6g", "-proc:none", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "--release", "17",
                        "-d", f"{work}/jout", "-cp", cp + f":{work}/kout:" + jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25"),
                        f"@{work}/javas"], capture_output=True, text=True)
    bad = errors(r.stdout + r.stderr, src)
    if r.returncode != 0 and not bad:
        sys.exit("javac failed without a file to drop:\n" + (r.stdout + r.stderr)[-3000:])
    if bad:
        print(f"javac: dropping {len(bad)}", flush=True); excluded |= bad; continue
    break
print(f"{len(all_files) - len([f for f in excluded if f in set(all_files)])} of {len(all_files)} files compile")
