#!/usr/bin/env python3
"""Stand-in for a serial printer (a device, not rebuilt here).

Usage: python3 stubs/serial_printer.py LINK [MODEL]

Makes a pseudo-terminal, links LINK to it, prints "ready LINK", then logs every chunk that it
receives as a line "rx" and the bytes in hex, and answers the queries that the library sends:
  10 04 n       one status byte 12 (cash drawer closed, on line, paper present)
  1F 1B 1F 53   the five bytes 10 90 00 00 00
  1D 49 n       a short text for n
  1B 21 3F      00
  ~!T           the model name (MODEL, default "LABEL-80")
Stopped (kill -STOP), it answers nothing; SIGTERM removes the link.
"""
import os
import pty
import re
import signal
import sys
import tty

QUERIES = re.compile(rb'\x10\x04(.)|\x1f\x1b\x1f\x53|\x1d\x49(.)|\x1b!\?|~!T', re.S)
INFO = {0x41: b'V1.0', 0x42: b'STAND-IN', 0x43: b'POS-80', 0x44: b'SN0001', 0x45: b'STAND-IN POS-80'}


def answer(match, model):
    query = match.group(0)
    if query.startswith(b'\x10\x04'):
        return b'\x12'
    if query.startswith(b'\x1f'):
        return b'\x10\x90\x00\x00\x00'
    if query.startswith(b'\x1d'):
        return INFO.get(query[2], b'?')
    if query.startswith(b'\x1b'):
        return b'\x00'
    return model


def main():
    link = sys.argv[1]
    model = (sys.argv[2] if len(sys.argv) > 2 else 'LABEL-80').encode()
    master, slave = pty.openpty()  # the slave stays open here, so the port's closing hangs up nothing
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print('ready', link, flush=True)
    pending = b''
    try:
        while True:
            chunk = os.read(master, 4096)
            print('rx', chunk.hex(' ').upper(), flush=True)
            pending += chunk
            end = 0
            for match in QUERIES.finditer(pending):
                os.write(master, answer(match, model))
                end = match.end()
            pending = pending[end:][-3:]
    finally:
        os.remove(link)


if __name__ == '__main__':
    main()
