#!/usr/bin/env python3
"""Stand-in for the app's server-list service: answers ServerRefresher's POST (form field pkn).

For the app's package it returns servers.json (beside this file); any other pkn gets 403.
usage: server.py [PORT]  (default 8088, bound to 127.0.0.1)
"""
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

PACKAGE = 'free.vpn.unblock.proxy.tianmavpn'
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'servers.json')


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())
        if form.get('pkn') != [PACKAGE]:
            self.send_error(403)
            return
        with open(DATA, 'rb') as f:
            body = f.read()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8088
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()
