#!/bin/bash
# Lays out the sources that the build compiles: src/main/java and every stubs/*/java tree
# (or, with TREE=test, src/test/java), less the paths listed in excluded-sources.txt (one path a line, from the repository root;
# lines starting with # are comments). Hard links, so it is quick and the copy stays small.
#   sources.sh ROOT OUTDIR [LIST [TREE]]   (LIST: another list file, for tools/prune.py)
set -euo pipefail
root=$(cd "$1" && pwd); out=$2; list=$(readlink -f "${3:-$root/excluded-sources.txt}"); tree=${4:-main}
rm -rf "$out"; mkdir -p "$out"
cd "$root"
if [ "$tree" = test ]; then find src/test/java -type f \( -name '*.java' -o -name '*.kt' \); else
{ find src/main/java -type f \( -name '*.java' -o -name '*.kt' \); find stubs -path 'stubs/*/java/*' -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null || true; }; fi \
  | sort > "$out/.all"
grep -v '^\s*\(#\|$\)' "$list" 2>/dev/null | sort -u > "$out/.excluded" || true
comm -23 "$out/.all" "$out/.excluded" | while IFS= read -r f; do
  rel=${f#src/*/java/}; [ "$rel" != "$f" ] || rel=${f#stubs/*/java/}
  mkdir -p "$out/$(dirname "$rel")"; ln -f "$f" "$out/$rel" 2>/dev/null || cp "$f" "$out/$rel"
done
echo "sources.sh: $(comm -23 "$out/.all" "$out/.excluded" | wc -l) of $(wc -l < "$out/.all") source files in the build"
rm -f "$out/.all" "$out/.excluded"
