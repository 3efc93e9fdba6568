#!/usr/bin/env python3
"""A small working stand-in for the app's cloud service, which can't be had here: the two addresses
that Connection calls, Constant.URL_LOGIN (/external/api_login_casino.php) and
Constant.URL_REG_TOKEN (/external/mime_device.php). It keeps what each device registers in memory.

Start it as `python3 stubs/service.py PORT` (0 picks a free port); it listens on 127.0.0.1 and
prints its address. Point the app at it with the system property service.url set to that address."""
import base64
import binascii
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

# For each action, the field whose value it keeps, or None when only the action itself is kept.
ACTIONS = {"register": None, "devicetype": "devicetype", "location": "location", "gapi": "location"}
devices = {}


class Refused(Exception):
    pass


def need(body, key):
    value = body.get(key)
    if not isinstance(value, str) or not value:
        raise Refused("missing or empty " + key)
    return value


def register(body):
    device, action = need(body, "deviceid"), need(body, "action")
    need(body, "code")
    if action not in ACTIONS:
        raise Refused("unknown action " + action)
    kept = devices.setdefault(device, {})
    kept[action] = need(body, ACTIONS[action]) if ACTIONS[action] else True
    return {"deviceid": device, **kept}


def login(body):
    answer = {"code": need(body, "code")}
    for key in ("package", "usid", "paid", "devid"):
        try:
            # Connection encodes with Base64.DEFAULT, which ends each line with a newline.
            answer[key] = base64.b64decode("".join(need(body, key).split()), validate=True).decode()
        except (binascii.Error, UnicodeDecodeError):
            raise Refused(key + " is not Base64")
        if not answer[key]:
            raise Refused("empty " + key)
    answer["device"] = devices.get(answer["devid"])
    return answer


ROUTES = {"/external/mime_device.php": register, "/external/api_login_casino.php": login}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            return self.reply(404, "text/plain", b"not found")
        try:
            # The JSON is read whatever the Content-Type says: Connection sends it as form data.
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            if not isinstance(body, dict):
                raise Refused("body is not a JSON object")
            self.reply(200, "application/json", json.dumps(route(body)).encode())
        except (ValueError, Refused) as e:
            self.reply(400, "text/plain", str(e).encode())

    def reply(self, status, kind, data):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
