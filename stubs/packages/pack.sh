#!/bin/sh
# Packs the stand-in server packages the way the installer reads them: 7z archives in
# src/main/assets/packages (php and database unpack into the files folder, wordpress into the
# site folder). Needs Debian's p7zip-full.
set -e
cd "$(dirname "$0")"
out=../../src/main/assets/packages
mkdir -p "$out"
for name in php database wordpress; do
  rm -f "$out/$name"
  (cd "$name" && 7z a -t7z -bd -bso0 "../$out/$name.7z" .)
  mv "$out/$name.7z" "$out/$name"
done
