#!/usr/bin/env python3
"""Dev tool: finds the source files that don't compile yet and lists them in excluded-sources.txt.

Runs kotlinc (over .kt with the .java as references), then javac, straight from ~/.m2 (no kapt),
drops every file that has an error, and repeats until both pass. Needs one `mvn -B test -DskipTests`
run first (android-libs/target/classes and the R.java of app/target/android/r).
  prune.py                 keep the list's entries, add what fails
  prune.py --fresh         start again from the pieces A.N.java only (after new files land)
  prune.py --check NAME P...   a dry run in /tmp/prune-NAME that leaves excluded-sources.txt alone and
                           prints the errors of each dropped file whose path starts with one of P
                           (a folder or file of src/main/java, stubs/ or src/main/res); implies --fresh
Also runs aapt over src/main/res into its work folder, so new resources are seen. At most two runs
at a time (the others wait).
"""
import fcntl, os, re, subprocess, sys, time
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
m2 = os.path.expanduser("~/.m2/repository/")
check = sys.argv.index("--check") if "--check" in sys.argv else None
name = sys.argv[check + 1] if check is not None else ""
report = sys.argv[check + 2:] if check is not None else []
work = "/tmp/prune" + ("-" + name if name else "")
os.makedirs(work, exist_ok=True)
LIST = f"{work}/excluded.txt" if check is not None else "excluded-sources.txt"
lock = None
while lock is None:
    for slot in range(3):
        lock = open(f"/tmp/prune.slot{slot}", "w")
        try:
            fcntl.flock(lock, fcntl.LOCK_EX | fcntl.LOCK_NB); break
        except OSError:
            lock.close(); lock = None
    if lock is None:
        time.sleep(5)
subprocess.run(["bash", "tools/aar.sh", "aapt", "app/target/android/aars.txt", f"{work}/android", "src/main/AndroidManifest.xml",
                "src/main/res", "src/main/assets", "com.ms.engage", "/usr/share/android-framework-res/framework-res.apk"],
               check=True, stdout=subprocess.DEVNULL)
R = f"{work}/android/r"
PIECE = re.compile(r"\.\d+\.(java|kt)$")

def jar(g, a, v):
    return f"{m2}{g.replace('.', '/')}/{a}/{v}/{a}-{v}.jar"

kc = ":".join([jar("org.jetbrains.kotlin", "kotlin-compiler", "1.9.25"), jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25"),
               jar("org.jetbrains.kotlin", "kotlin-script-runtime", "1.9.25"), jar("org.jetbrains.intellij.deps", "trove4j", "1.0.20200330"),
               jar("org.jetbrains", "annotations", "13.0"), jar("org.jetbrains.kotlin", "kotlin-reflect", "1.6.10")])
subprocess.run(["mvn", "-q", "-f", "android-libs/pom.xml", "dependency:build-classpath", f"-Dmdep.outputFile={work}/libs.cp"], check=True, stdout=subprocess.DEVNULL)
cp = ":".join(["android-libs/target/classes", open(f"{work}/libs.cp").read().strip(),
               jar("org.robolectric", "android-all", "15-robolectric-14663667-2")])

lines = [l.rstrip("\n") for l in open("excluded-sources.txt")] if os.path.exists("excluded-sources.txt") else []
if "--fresh" in sys.argv or check is not None:
    lines = [l for l in lines if l.startswith("#") or PIECE.search(l)]
all_files = sorted(subprocess.run("find src/main/java stubs/*/java \\( -name '*.java' -o -name '*.kt' \\) 2>/dev/null", shell=True, capture_output=True, text=True).stdout.split())
excluded = set(l for l in lines if l and not l.startswith("#"))
excluded |= set(f for f in all_files if PIECE.search(f))

origin = {}
def errors(out, src):
    bad = set()
    for m in re.finditer(r"^(?:e: )?(?:file://)?(/\S+?\.(?:java|kt))(?::|: \()(.*)$", out, re.M):
        p = m.group(1)
        if p.startswith(src + "/"):
            rel = origin.get(p[len(src) + 1:], "src/main/java/" + p[len(src) + 1:])
            bad.add(rel)
            if any(rel.startswith(x) for x in report):
                sym = re.search(r"^\s*symbol:\s*(.*)$", "\n".join(out[m.end():].split("\n")[1:5]), re.M)
                print(f"  {rel}: {m.group(2).strip()[:300]}" + (f" [{sym.group(1).strip()}]" if sym else ""))
    return bad

for f in all_files:
    if f.startswith("stubs/"):
        origin[f.split("/java/", 1)[1]] = f

while True:
    for f in subprocess.run("find stubs/*/java \\( -name '*.java' -o -name '*.kt' \\) 2>/dev/null", shell=True, capture_output=True, text=True).stdout.split():
        origin[f.split("/java/", 1)[1]] = f
    open(LIST, "w").write("\n".join([l for l in lines if l.startswith("#")] + sorted(excluded)) + "\n")
    src = f"{work}/src"
    subprocess.run(["bash", "tools/sources.sh", ".", src, LIST], check=True, stdout=subprocess.DEVNULL)
    kts = subprocess.run(f"find {src} -name '*.kt'", shell=True, capture_output=True, text=True).stdout.split()
    subprocess.run(["rm", "-rf", f"{work}/kout", f"{work}/jout"])
    r = subprocess.run(["java", "-Xmx4g", "-cp", kc, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect",
                        "-jvm-target", "17", "-nowarn", "-Xnullability-annotations=@android.annotation:warn", "-cp", cp + ":" + jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25"),
                        "-d", f"{work}/kout", src, R], capture_output=True, text=True)
    bad = errors(r.stdout + r.stderr, src)
    if r.returncode != 0 and not bad:
        # "class a.b.C, unresolved supertypes: ..." names no file: drop the class's own source
        for m in re.finditer(r"class ([\w.$]+), unresolved supertypes", r.stdout + r.stderr):
            pkg, _, cls = m.group(1).split("$")[0].rpartition(".")
            d = f"{src}/{pkg.replace('.', '/')}"
            for f in sorted(os.listdir(d)) if os.path.isdir(d) else []:
                if f.rsplit(".", 1)[0] == cls or (f.endswith(".kt") and re.search(rf"\b(class|interface|object) {cls}\b", open(f"{d}/{f}").read())):
                    rel = f"{d}/{f}"[len(src) + 1:]
                    bad.add(origin.get(rel, "src/main/java/" + rel)); break
    if r.returncode != 0 and not bad:
        sys.exit("kotlinc failed without a file to drop:\n" + (r.stdout + r.stderr)[-3000:])
    if bad:
        print(f"kotlinc: dropping {len(bad)}", flush=True); excluded |= bad; continue
    javas = subprocess.run(f"find {src} {R} -name '*.java'", shell=True, capture_output=True, text=True).stdout.split()
    open(f"{work}/javas", "w").write("\n".join(javas))
    r = subprocess.run(["javac", "-J-Xmx4g", "-proc:none", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "--release", "17",
                        "-d", f"{work}/jout", "-cp", cp + f":{work}/kout:" + jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25"),
                        f"@{work}/javas"], capture_output=True, text=True)
    bad = errors(r.stdout + r.stderr, src)
    if r.returncode != 0 and not bad:
        sys.exit("javac failed without a file to drop:\n" + (r.stdout + r.stderr)[-3000:])
    if bad:
        print(f"javac: dropping {len(bad)}", flush=True); excluded |= bad; continue
    break

# tests: compiled against what compiles; a test that doesn't compile yet is listed too
tcp = "/tmp/prune-testcp/cp"
if not os.path.exists(tcp):
    os.makedirs(os.path.dirname(tcp), exist_ok=True)
    open(os.path.dirname(tcp) + "/pom.xml", "w").write("""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>x</groupId><artifactId>testcp</artifactId><version>1</version>
<dependencyManagement><dependencies><dependency><groupId>org.robolectric</groupId><artifactId>nativeruntime-dist-compat</artifactId><version>1.0.19</version></dependency></dependencies></dependencyManagement>
<dependencies><dependency><groupId>junit</groupId><artifactId>junit</artifactId><version>4.13.2</version></dependency>
<dependency><groupId>org.robolectric</groupId><artifactId>robolectric</artifactId><version>4.18.1</version></dependency></dependencies></project>""")
    subprocess.run(["mvn", "-q", "-f", os.path.dirname(tcp) + "/pom.xml", "dependency:build-classpath", f"-Dmdep.outputFile={tcp}"], check=True, stdout=subprocess.DEVNULL)
tests = sorted(subprocess.run("find src/test/java -name '*.java'", shell=True, capture_output=True, text=True).stdout.split())
while True:
    open(LIST, "w").write("\n".join([l for l in lines if l.startswith("#")] + sorted(excluded)) + "\n")
    tsrc = f"{work}/test-src"
    subprocess.run(["bash", "tools/sources.sh", ".", tsrc, LIST, "test"], check=True, stdout=subprocess.DEVNULL)
    tj = subprocess.run(f"find {tsrc} -name '*.java'", shell=True, capture_output=True, text=True).stdout.split()
    if not tj: break
    subprocess.run(["rm", "-rf", f"{work}/tout"])
    r = subprocess.run(["javac", "-proc:none", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "--release", "17", "-d", f"{work}/tout",
                        "-cp", cp + f":{work}/kout:{work}/jout:stubs/server/target/classes:" + open(tcp).read().strip() + ":" + jar("org.jetbrains.kotlin", "kotlin-stdlib", "1.9.25")] + tj,
                       capture_output=True, text=True)
    bad = set(f.replace("src/main/java/", "src/test/java/", 1) for f in errors(r.stdout + r.stderr, tsrc))
    if r.returncode != 0 and not bad:
        sys.exit("javac (tests) failed without a file to drop:\n" + (r.stdout + r.stderr)[-3000:])
    if not bad: break
    print(f"tests: dropping {len(bad)}", flush=True); excluded |= bad
if check is not None:
    left = [f for f in all_files if f not in excluded and any(f.startswith(x) for x in report)]
    print(f"in the build: {len(left)} of {len([f for f in all_files if any(f.startswith(x) for x in report)])} files under {' '.join(report)}")
print(f"{len(all_files) - len([f for f in excluded if f in set(all_files)])} of {len(all_files)} files compile")
