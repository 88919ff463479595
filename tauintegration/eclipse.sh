#!/bin/bash
# Starts Eclipse, the host assembled by the build (target/eclipse), with the Tau integration plug-in.
# usage: eclipse.sh <workspace folder> [extra arguments, e.g. -Integration <port>]
# With no display, it starts Xvfb on :99 first.
HERE=$(cd "$(dirname "$0")" && pwd)
WS=${1:?usage: eclipse.sh <workspace folder> [arguments...]}; shift
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  xdpyinfo >/dev/null 2>&1 || { Xvfb :99 -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 & sleep 2; }
fi
export SWT_GTK3=1 GDK_BACKEND=x11 NO_AT_BRIDGE=1
exec java -Xmx2g -jar "$HERE"/target/eclipse/plugins/org.eclipse.equinox.launcher_*.jar \
  -configuration "$HERE/target/eclipse/configuration" -data "$WS" -consoleLog -nosplash "$@"
