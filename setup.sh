#!/usr/bin/env bash
# Installs what the build needs beyond Java 17 + Maven: Debian's aapt and Android 10's framework-res.apk (+ unzip).
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
