#!/usr/bin/env bash
# The plugs' test network: network namespace "kplug" joined to this host by the veth pair
# kplug0 (10.231.7.1/24, here: the app's Wi-Fi address) and kplug1 (10.231.7.2/24, in kplug: the
# plugs' address). The namespace has no other link and no default route, so nothing sent on
# 10.231.7.0/24 leaves this machine. Smart-config's multicast (228.0.0.0/8) is routed into the
# VXLAN kplugsc, which carries it over kplug0 to UDP 4789 of the plugs' address: the plug hears
# every group without joining it, and the multicast has no way out. Needs root and iproute2
# (installed where `ip` is missing).
#   stubs/testnet.sh up     creates it (does nothing when it is there)
#   stubs/testnet.sh down   stops what still runs in it and removes it
set -eu
NS=kplug
multicast() {
    ip link show kplugsc >/dev/null 2>&1 && return
    ip link add kplugsc type vxlan id 7 remote 10.231.7.2 local 10.231.7.1 dstport 4789 dev kplug0
    sysctl -qw net.ipv6.conf.kplugsc.disable_ipv6=1
    ip link set kplugsc up
    ip route add 228.0.0.0/8 dev kplugsc src 10.231.7.1
}
case "${1:-}" in
up)
    if ! command -v ip >/dev/null; then
        apt-get update
        apt-get install -y iproute2
    fi
    [ -e /var/run/netns/$NS ] && { multicast; exit 0; }
    ip netns add $NS
    ip link add kplug0 type veth peer name kplug1
    ip link set kplug1 netns $NS
    ip addr add 10.231.7.1/24 dev kplug0
    ip link set kplug0 up
    ip netns exec $NS ip addr add 10.231.7.2/24 dev kplug1
    ip netns exec $NS ip link set kplug1 up
    ip netns exec $NS ip link set lo up
    multicast
    ;;
down)
    [ -e /var/run/netns/$NS ] || exit 0
    for pid in $(ip netns pids $NS); do kill "$pid" 2>/dev/null || true; done
    ip link del kplugsc 2>/dev/null || true
    ip link del kplug0 2>/dev/null || true
    ip netns del $NS
    ;;
*)
    echo "usage: $0 up|down" >&2
    exit 2
    ;;
esac
