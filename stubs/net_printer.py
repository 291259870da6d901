#!/usr/bin/env python3
"""Stand-in for a network printer (a device, not rebuilt here), for PosUdpNet.

Usage: python3 stubs/net_printer.py [PORT]

Listens on 127.0.0.1 at the library's UDP port (9300), prints "ready", and speaks PosUdpNet's
wire format: a search (01) gets 02, its MAC, IP, mask, gateway and DHCP flag; a set-up (03, MAC,
IP, mask, gateway, DHCP) for its own MAC replaces those, so that a later search shows the new values.
"""
import socket
import sys

port = int(sys.argv[1]) if len(sys.argv) > 1 else 9300
mac = bytes.fromhex('00 11 22 33 44 55')
state = bytes([192, 168, 1, 100, 255, 255, 255, 0, 192, 168, 1, 1, 1])  # IP, mask, gateway, DHCP on

sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
sock.bind(('127.0.0.1', port))
print('ready', port, flush=True)
while True:
    packet, sender = sock.recvfrom(64)
    print('rx', packet.hex(' ').upper(), flush=True)
    if packet == b'\x01':
        sock.sendto(b'\x02' + mac + state, sender)
    elif len(packet) == 20 and packet[0] == 3 and packet[1:7] == mac:
        state = packet[7:]
