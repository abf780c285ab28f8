#!/bin/bash
# What a new machine lacks for the build and the start: Debian's aapt and framework resources,
# and the video server's two names pointed at this machine (the server listens on port 6998 here).
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
grep -q "videos.example" /etc/hosts || echo "127.0.0.1 videos.example ks.videolist.example" >> /etc/hosts
