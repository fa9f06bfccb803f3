#!/usr/bin/env python3
"""Stand-in for the conference server (the real one can't be had here).

Answers the web services the app calls, from the conference in conference.json beside this file:
check_sync, sync, user_registration, edit_profile, question, and the thumbnails under
/APA/upload/<kind>/thumb/ from thumbs/<kind>/. Users and questions are kept while it runs.

    python3 stubs/conference_server.py [port]      (listens on 127.0.0.1, port 8099 by default)
"""
import json
import os
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "conference.json"), encoding="utf-8") as f:
    CONFERENCE = json.load(f)
DATE_FORMAT = "%d_%m_%Y"
USER_FIELDS = ("title", "firstName", "lastName", "place", "email", "deviceId")

users = {}
questions = []
lock = threading.Lock()


def check_sync(form):
    try:
        known = datetime.strptime(form.get("sync_date", ""), DATE_FORMAT)
    except ValueError:
        return {"status": "0", "sync": "0"}
    newer = datetime.strptime(CONFERENCE["sync_date"], DATE_FORMAT) > known
    return {"status": "1", "sync": "1" if newer else "0"}


def sync(form):
    return dict(CONFERENCE, status="1")


def register(form):
    if not form.get("email"):
        return {"status": "0", "userID": ""}
    with lock:
        user_id = str(len(users) + 1)
        users[user_id] = {field: form.get(field, "") for field in USER_FIELDS}
    return {"status": "1", "userID": user_id}


def edit_profile(form):
    user_id = form.get("userID", "")
    with lock:
        if user_id not in users or not form.get("email"):
            return {"status": "0", "userID": ""}
        users[user_id] = {field: form.get(field, "") for field in USER_FIELDS}
    return {"status": "1", "userID": user_id}


def question(form):
    speaker_ids = {str(speaker["id"]) for speaker in CONFERENCE["speakers"]}
    text = form.get("question", "").strip()
    with lock:
        if form.get("userID") not in users or form.get("speakerID") not in speaker_ids or not text:
            return {"status": "0"}
        questions.append({"speakerID": form["speakerID"], "userID": form["userID"], "question": text})
    return {"status": "1"}


SERVICES = {
    "/APA/ws/check_sync.php": check_sync,
    "/APA/ws/sync.php": sync,
    "/APA/ws/user_registration.php": register,
    "/APA/ws/edit_profile.php": edit_profile,
    "/APA/ws/question.php": question,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(urlsplit(self.path).query)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(self.rfile.read(length).decode("utf-8"))

    def answer(self, params):
        path = urlsplit(self.path).path
        form = {key: values[0] for key, values in parse_qs(params, keep_blank_values=True).items()}
        if path in SERVICES:
            self.send(200, "application/json", json.dumps(SERVICES[path](form)).encode("utf-8"))
            return
        parts = path.split("/")
        # /APA/upload/<kind>/thumb/<name>
        if len(parts) == 6 and parts[1:3] == ["APA", "upload"] and parts[4] == "thumb" and parts[3] in ("speakers", "keyslides", "floorplan"):
            file_path = os.path.join(HERE, "thumbs", parts[3], os.path.basename(unquote(parts[5])))
            if os.path.isfile(file_path):
                with open(file_path, "rb") as image:
                    self.send(200, "image/png", image.read())
                return
        self.send(404, "text/plain", b"not found")

    def send(self, code, content_type, body):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8099
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("conference server stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
