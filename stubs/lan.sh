#!/bin/sh
# Stand-in for the phone's LAN: as root, puts the router stand-in's address (standin.Router.IP) in the
# kernel's ARP table with the router's MAC (standin.Router.MAC) on a veth pair, so that
# scan_ap_service.getIPFromMac finds it in /proc/net/arp; connections to that address reach the router
# stand-in listening on loopback. "up" adds them (again is fine), "down" removes them.
IP=127.1.0.2
MAC=cc:10:a3:12:34:50
case "$1" in
up)
    ip link show kl0 >/dev/null 2>&1 || ip link add kl0 type veth peer name kl1 || exit 1
    ip link set kl0 up && ip link set kl1 up &&
    ip neigh replace $IP lladdr $MAC dev kl0 nud permanent
    ;;
down)
    if ip link show kl0 >/dev/null 2>&1; then ip link del kl0; fi
    ;;
*)
    echo "usage: $0 up|down" >&2
    exit 2
    ;;
esac
