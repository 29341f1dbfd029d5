#!/usr/bin/env python3
"""Stand-in for the Jamendo API v3.0, which no machine here reaches.

It serves the part of the API that the app calls, on loopback, from catalogue.json beside this
file: albums/, artists/, playlists/, albums/tracks/, artists/tracks/, playlists/tracks/ and
tracks/, with the namesearch, search, name and limit parameters. The image and audio links in its
answers point back at it: a small PNG for each item and small mp3 bytes for each track.

    python3 server.py [--port 8765]               serve until stopped
    python3 server.py [--port 8765] -- CMD ...    serve while CMD runs; exit with CMD's code
"""
import json
import os
import struct
import subprocess
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json")) as f:
    CATALOGUE = json.load(f)
ARTISTS = {a["id"]: a for a in CATALOGUE["artists"]}
ALBUMS = {a["id"]: a for a in CATALOGUE["albums"]}
TRACKS = {t["id"]: t for t in CATALOGUE["tracks"]}


def png(seed):
    """An 8x8 PNG of one colour, taken from the seed."""
    colour = struct.pack(">I", zlib.crc32(seed.encode()))[:3]
    raw = b"".join(b"\0" + colour * 8 for _ in range(8))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def mp3(track):
    """An ID3v2.3 tag with the track's title and artist, then 20 silent MPEG-1 layer III frames."""
    frames = b""
    for frame_id, text in ((b"TIT2", track["name"]), (b"TPE1", artist_of(track)["name"])):
        data = b"\3" + text.encode()
        frames += frame_id + struct.pack(">I", len(data)) + b"\0\0" + data
    size = len(frames)
    syncsafe = bytes([(size >> 21) & 0x7F, (size >> 14) & 0x7F, (size >> 7) & 0x7F, size & 0x7F])
    # 128 kbit/s at 44.1 kHz: 417 bytes a frame, header included.
    return b"ID3\3\0\0" + syncsafe + frames + (b"\xff\xfb\x90\x64" + bytes(413)) * 20


def artist_of(track):
    return ARTISTS[ALBUMS[track["album"]]["artist"]]


def contains(text, part):
    return part.lower() in text.lower()


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        # Where a parameter is given twice, the last value counts.
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        path = url.path.strip("/").split("/")
        if path[0] == "v3.0":
            answer = self.api("/".join(path[1:]), query)
            if answer is None:
                return self.send(404, "text/plain", b"not found")
            body = json.dumps({"headers": {"status": "success", "code": 0, "results_count": len(answer)},
                               "results": answer}, indent=2).encode()
            return self.send(200, "application/json", body)
        if len(path) == 3 and path[0] == "images":
            return self.send(200, "image/png", png(path[1] + path[2]))
        if len(path) == 2 and path[0] == "audio" and path[1][:-4] in TRACKS:
            return self.send(200, "audio/mpeg", mp3(TRACKS[path[1][:-4]]))
        self.send(404, "text/plain", b"not found")

    def send(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def link(self, path):
        return "http://%s/%s" % (self.headers["Host"], path)

    def item(self, kind, entry):
        return {"id": entry["id"], "name": entry["name"], "image": self.link("images/%s/%s.png" % (kind, entry["id"]))}

    def track(self, track, with_image):
        answer = {"id": track["id"], "name": track["name"], "audio": self.link("audio/%s.mp3" % track["id"]),
                  "license_ccurl": "http://creativecommons.org/licenses/%s/3.0/" % track["license"]}
        if with_image:
            answer["image"] = self.link("images/albums/%s.png" % track["album"])
        return answer

    def api(self, endpoint, query):
        limit = int(query.get("limit", "10"))
        name = query.get("name")
        namesearch = query.get("namesearch")
        kinds = {"albums": CATALOGUE["albums"], "artists": CATALOGUE["artists"], "playlists": CATALOGUE["playlists"]}
        if endpoint in kinds:
            found = [e for e in kinds[endpoint] if namesearch is None or contains(e["name"], namesearch)]
            return [self.item(endpoint, e) for e in found][:limit]
        if endpoint == "albums/tracks" or endpoint == "artists/tracks":
            kind = endpoint.split("/")[0]
            key = "album" if kind == "albums" else "artist"
            answer = []
            for entry in kinds[kind]:
                if entry["name"] == name:
                    tracks = [t for t in CATALOGUE["tracks"]
                              if (t["album"] if key == "album" else ALBUMS[t["album"]]["artist"]) == entry["id"]]
                    answer.append(dict(self.item(kind, entry), tracks=[self.track(t, False) for t in tracks]))
            return answer[:limit]
        if endpoint == "playlists/tracks":
            return [dict(self.item("playlists", p), tracks=[self.track(TRACKS[t], True) for t in p["tracks"]])
                    for p in CATALOGUE["playlists"] if p["name"] == name][:limit]
        if endpoint == "tracks":
            search = query.get("search")
            found = []
            for t in CATALOGUE["tracks"]:
                if search is not None and not any(contains(text, search) for text in
                                                  [t["name"], artist_of(t)["name"], ALBUMS[t["album"]]["name"]] + t["tags"]):
                    continue
                if namesearch is not None and not contains(t["name"], namesearch):
                    continue
                found.append(self.track(t, True))
            return found[:limit]
        return None

    def log_message(self, format, *args):
        pass


def main(argv):
    port = 8765
    if argv[:1] == ["--port"]:
        port, argv = int(argv[1]), argv[2:]
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if argv[:1] != ["--"]:
        print("stand-in Jamendo API on http://127.0.0.1:%d/v3.0/" % port)
        server.serve_forever()
        return 0
    threading.Thread(target=server.serve_forever, daemon=True).start()
    try:
        return subprocess.call(argv[1:])
    finally:
        server.shutdown()


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
