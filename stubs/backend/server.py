#!/usr/bin/env python3
"""Sostituzione del backend di ZenveNor (il server reale non e' disponibile): server HTTP su localhost.

POST /coupon  Coupon=Coupon (estrazione di un premio vicino, o la prenotazione se search_lon=Reservation),
              CouponAction=<riscatta|rifiuta>, Card=Card (la scheda nella lingua dell'utente)
POST /user    NewUser=NewUser (registrazione)
GET  /img/<idZenveNor>/thumbnail/<file>
Dati in data.json, immagini in img/; lo stato (scorte, coupon emessi, utenti) vive in memoria.
Avvio: python3 stubs/backend/server.py [porta]   (porta predefinita 8089)
"""
import json
import math
import os
import random
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    BUSINESSES = json.load(f)["businesses"]
COUPON_KEYS = ("idPremio", "idConcorso", "Premio", "Dettaglio", "Premio_descrizione", "pProprieta_descrizione",
               "pInformativa_descrizione", "cProprieta_descrizione", "cInformativa_descrizione", "Image_coupon",
               "Reservation", "Exp_period", "Exp_number", "Dist_min", "Dist_max", "Date_start", "Date_end")
lock = threading.Lock()
coupons = {}  # idCoupon -> {"prize": ..., "action": None}
reservations = []
users = []


def distance_m(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def card_of(b, lang):
    desc = b["Card_descrizione"]
    used = lang if lang in desc else "it"
    card = {k: b[k] for k in ("idCard", "idZenveNor", "Denominazione", "Indirizzo", "Numero", "Comune", "Provincia", "Lat", "Lon")}
    card.update(Card_descrizione=desc[used], CardidLanguage=used)
    return card


def draw(f):
    lat, lon, radius = float(f["search_lat"]), float(f["search_lon"]), float(f["search_radius"])
    query = "premi entro %d m da %s,%s" % (radius, f["search_lat"], f["search_lon"])
    with lock:
        near = [(b, p) for b in BUSINESSES
                if distance_m(lat, lon, float(b["Lat"]), float(b["Lon"])) <= radius
                for p in b["Prizes"] if p["stock"] > 0]
        if not near:
            return {"Coupon": [{"result": 0, "query": query}]}
        b, p = random.choice(near)
        p["stock"] -= 1
        id_coupon = len(coupons) + 1
        coupons[id_coupon] = {"prize": p, "udid": f.get("udid"), "action": None}
    coupon = {k: p[k] for k in COUPON_KEYS}
    coupon.update(result=1, idCard=b["idCard"], idZenveNor=b["idZenveNor"], Posted_WS_id=str(id_coupon), Posted_FB_id=None)
    return {"Coupon": [coupon, {"idCoupon": id_coupon}], "Card": [card_of(b, f.get("user_lang", "it"))],
            "Contacts": b["Contacts"], "Images": [{"name": n} for n in b["Images"]]}


def reservation(f):
    # Campi nelle posizioni in cui ReservationFragment li invia attraverso DBServerCoupon.
    r = {"Data": f.get("search_radius", ""), "Ora": f.get("user_lang", ""), "Cognome": f.get("udid", ""),
         "Nome": f.get("user_email", ""), "Persone": f.get("user_lat", ""), "Telefono": f.get("user_lon", ""),
         "Email": f.get("app_version", "")}
    if not r["Persone"].isdigit() or int(r["Persone"]) < 1:
        return {"Reservation": [{"result": 0, "msg": "Numero di persone non valido"}]}
    with lock:
        reservations.append(r)
    msg = "Prenotazione ricevuta: %s persone il %s alle %s a nome %s" % (r["Persone"], r["Data"], r["Ora"], r["Cognome"])
    return {"Reservation": [{"result": 1, "msg": msg}]}


def coupon_action(f):
    action, id_coupon = f["CouponAction"], int(f.get("idCoupon", "0") or 0)
    with lock:
        c = coupons.get(id_coupon)
        if c is None:
            return {"CouponAction": [{"result": 0, "idCoupon": id_coupon, "msg": "Coupon sconosciuto"}]}
        if c["action"] is not None:
            return {"CouponAction": [{"result": 0, "idCoupon": id_coupon, "msg": "Coupon gia' usato: " + c["action"]}]}
        c["action"] = action
    return {"CouponAction": [{"result": 1, "idCoupon": id_coupon, "action": action}]}


def card(f):
    for b in BUSINESSES:
        if str(b["idCard"]) == f.get("id_card"):
            return {"Card": [card_of(b, f.get("user_lang", "it"))]}
    return {"Card": [None]}


def new_user(f):
    with lock:
        for u in users:
            if u["NickName"] == f.get("NickName") or u["Email"] == f.get("Email"):
                return {"NewUser": [{"result": 0, "msg": "Nick Name o email gia' registrati"}]}
        users.append(f)
        return {"NewUser": [{"result": 1, "idUser": len(users)}]}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        f = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        if self.path == "/coupon" and "Coupon" in f:
            answer = reservation(f) if f.get("search_lon") == "Reservation" else draw(f)
        elif self.path == "/coupon" and "CouponAction" in f:
            answer = coupon_action(f)
        elif self.path == "/coupon" and "Card" in f:
            answer = card(f)
        elif self.path == "/user" and "NewUser" in f:
            answer = new_user(f)
        else:
            return self.reply(400, b'{"result":0}', "application/json")
        self.reply(200, json.dumps(answer).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        parts = self.path.split("/")
        if len(parts) == 5 and parts[1] == "img" and parts[3] == "thumbnail":
            for b in BUSINESSES:
                names = b["Images"] + [p["Image_coupon"] for p in b["Prizes"]]
                if str(b["idZenveNor"]) == parts[2] and parts[4] in names:
                    with open(os.path.join(HERE, "img", parts[4]), "rb") as img:
                        return self.reply(200, img.read(), "image/png")
        self.reply(404, b"", "text/plain")

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + (fmt % args) + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend su http://localhost:%d" % port, flush=True)
    server.serve_forever()
