#!/usr/bin/env python3
"""Stand-in for the viewer's IPTV provider, which can't be had here: a small HTTP server that
speaks the Xtream player_api.php protocol over the catalogue file beside it (catalogue.json).
Every call checks username and password against the catalogue's accounts. Stream paths
(/live|movie|series/{user}/{pass}/{id}.{ext}) answer with silent MP3 as long as the item's
duration_secs (60 s for live); any .png or .jpg path answers with placeholder.png.
Usage: python3 stubs/xtream_server.py [port]   (default 8080, on 127.0.0.1)"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as file:
    CATALOGUE = json.load(file)
with open(os.path.join(HERE, "placeholder.png"), "rb") as file:
    PLACEHOLDER = file.read()


def account(username, password):
    return next((a for a in CATALOGUE["accounts"] if a["username"] == username and a["password"] == password), None)


def player_api(query):
    """The reply to one player_api.php call, or None when the account may not ask for it."""
    user = account(query.get("username", ""), query.get("password", ""))
    action = query.get("action")
    if not action:
        if user is None:
            return {"user_info": {"auth": 0}}
        return {"user_info": {"auth": 1, "username": user["username"], "status": user["status"], "exp_date": user["exp_date"]},
                "server_info": {"url": "127.0.0.1", "server_protocol": "http"}}
    if user is None or user["status"] != "Active":
        return None
    lists = {"get_live_categories": CATALOGUE["live_categories"], "get_vod_categories": CATALOGUE["vod_categories"],
             "get_series_categories": CATALOGUE["series_categories"], "get_live_streams": CATALOGUE["live_streams"],
             "get_vod_streams": CATALOGUE["vod_streams"], "get_series": CATALOGUE["series"]}
    if action in lists:
        return lists[action]
    if action == "get_vod_info":
        return CATALOGUE["vod_info"].get(query.get("vod_id"), {})
    if action == "get_series_info":
        return CATALOGUE["series_info"].get(query.get("series_id"), {})
    return []


def stream_seconds(kind, stream_id):
    """The length of a catalogue stream, or None when there is no such stream."""
    if kind == "live":
        return 60 if any(str(s["stream_id"]) == stream_id for s in CATALOGUE["live_streams"]) else None
    if kind == "movie":
        info = CATALOGUE["vod_info"].get(stream_id)
        return info["info"].get("duration_secs", 60) if info else None
    for series in CATALOGUE["series_info"].values():
        for season in series["episodes"].values():
            for episode in season:
                if str(episode.get("id")) == stream_id:
                    return episode.get("info", {}).get("duration_secs", 60)
    return None


def silent_mp3(seconds):
    """Silent MPEG-2 Layer III, 8 kbit/s mono at 16 kHz: 36-byte frames of 36 ms each."""
    return (b"\xff\xf3\x18\xc0" + bytes(32)) * (seconds * 1000 // 36)


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        parts = url.path.strip("/").split("/")
        if url.path == "/player_api.php":
            query = {key: values[0] for key, values in parse_qs(url.query).items()}
            answer = player_api(query)
            if answer is None:
                self.reply(401, b'{"user_info":{"auth":0}}', "application/json")
            else:
                self.reply(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json")
        elif url.path.endswith((".png", ".jpg")):
            self.reply(200, PLACEHOLDER, "image/png")
        elif len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            user = account(parts[1], parts[2])
            seconds = stream_seconds(parts[0], parts[3].split(".")[0])
            if user is None or user["status"] != "Active":
                self.reply(403, b"", "text/plain")
            elif seconds is None:
                self.reply(404, b"", "text/plain")
            else:
                self.reply(200, silent_mp3(seconds), "audio/mpeg")
        else:
            self.reply(404, b"", "text/plain")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"Xtream stand-in on http://127.0.0.1:{port}", flush=True)
    server.serve_forever()
