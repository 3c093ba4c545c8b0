#!/usr/bin/env bash
# Copies src/main/java to target/src-main without the files of the pom's exclusion list
# (<excluded.sources>: paths relative to src/main/java, shell globs allowed), so that kotlinc and
# javac compile only the files that build.   usage: stage-src.sh <src> <dest> "<list>"
set -euo pipefail
SRC=${1:?src}; DEST=${2:?dest}; LIST=${3:-}
rm -rf "$DEST"; mkdir -p "$DEST"
cp -rp "$SRC/." "$DEST/"
cd "$DEST"
n=0
for p in $LIST; do
  for f in $p; do [ -e "$f" ] && { rm -rf "$f"; n=$((n+1)); }; done
done
echo "stage-src: $n excluded paths"
