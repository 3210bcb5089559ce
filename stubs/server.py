#!/usr/bin/env python3
"""Stand-in for rxIndex's backend and for openFDA's drug-label endpoint (see stubs/README.md).

A small working replacement used while neither can be had: Python 3 standard library only.
Accounts, prescriptions, queues and the rest live in memory while it runs; the catalogue,
specialties, notices and drug labels come from the JSON files in stubs/data/.
Paths follow the app's DTOs in data/remote/api/{request,response} and data/remote/sync.
"""
import argparse
import json
import os
import re
import secrets
import threading
import time
import uuid
from datetime import date, datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
OTP_TTL, OTP_TRIES, OTP_RESEND = 300, 5, 30          # seconds, wrong tries, seconds
ACCESS_TTL, REFRESH_TTL = 15 * 60, 30 * 86400        # seconds
SERIAL_CAP, SERIAL_DAYS, SHARE_DAYS, SHARES_PER_HOUR = 50, 30, 7, 20
REVIEW_AFTER = 10                                    # seconds before a verification request is reviewed
PAGE = 30                                            # catalogue rows per sync page
MONO = ("indications", "adult_dose", "child_dose", "renal_dose", "administration", "contraindications",
        "precautions", "pregnancy_lactation", "interactions", "adverse_effects", "mechanism_of_action")
KINDS = ("manufacturers", "generics", "indications", "brands", "indication_generics",
         "investigation_categories", "investigations")
CHAMBER = ("name", "address", "phone", "hours", "district", "visitFee", "followUpFee", "reportFee")
QUEUE = ("name", "age", "ageUnit", "sex", "phone", "visitType", "urgent", "notes", "patientId", "vitals")
DHAKA = timezone(timedelta(hours=6))
LOCK = threading.Lock()
OTPS, TOKENS, REFRESH, DOCTORS, BY_PHONE, PHOTOS = {}, {}, {}, {}, {}, {}


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def slug(text):
    return re.sub(r"[^a-z0-9]+", "-", text.lower()).strip("-")


def now_ms():
    return int(time.time() * 1000)


def iso(ms):
    return datetime.fromtimestamp(ms / 1000, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def today():
    return datetime.now(DHAKA).date().isoformat()


def new_id():
    return str(uuid.uuid4())


class Http(Exception):
    def __init__(self, status, body=None, headers=None):
        super().__init__(status)
        self.status, self.body, self.headers = status, {} if body is None else body, headers or {}


def fail(status, message, **extra):
    raise Http(status, {"message": message, **extra})


# ── Catalogue ──
CAT = load("catalogue.json")
SPECIALTIES = CAT.pop("specialties")
CAT["indication_generics"] = [{"indication_uuid": i["id"], "generic_uuid": g}
                              for i in CAT["indications"] for g in i.pop("generics", [])]
for kind in KINDS:
    for r in CAT[kind]:
        r.setdefault("status", "ACTIVE")
        r.setdefault("row_version", 1)
        if "name" in r and kind != "manufacturers":
            r.setdefault("slug", slug(r["name"] + " " + r.get("strength", "")))
        for k in ("aliases", "specialty_tags"):
            if isinstance(r.get(k), list):
                r[k] = json.dumps(r[k])
CAT_VERSION = max(r["row_version"] for kind in KINDS for r in CAT[kind])
GENERICS = {g["id"]: g for g in CAT["generics"]}
BRANDS = {b["id"]: b for b in CAT["brands"]}
MAKERS = {m["id"]: m["name"] for m in CAT["manufacturers"]}
NOTICES, LABELS = load("notices.json")["notices"], load("labels.json")
LABELS.pop("_comment", None)


def complete(d):
    return bool(d["name"].strip() and d["bmdcNumber"].strip())


def tier(d):
    return "full" if d["ver"]["status"] == "VERIFIED" else "identified" if complete(d) else "basic"


def catalogue_rows(t, since):
    """Rows the tier may see: monographs and prices only in full, indication links not in basic."""
    for kind in KINDS:
        if kind == "indication_generics" and t == "basic":
            continue
        for r in CAT[kind]:
            if r["row_version"] <= since:
                continue
            if t != "full" and kind in ("generics", "brands"):
                r = {k: v for k, v in r.items() if k not in MONO + ("price", "pack_size")}
            yield kind, r


def catalogue_version(ctx, d, b):
    return {"version": CAT_VERSION, "tier": tier(d), "profileComplete": complete(d)}


def catalogue_sync(ctx, d, b):
    t, cursor, since, start = tier(d), ctx.q.get("cursor"), 0, 0
    restart = Http(400, {"restart": True, "message": "Cursor or version no longer valid"})
    if cursor is not None:  # tier.version.since.offset: a walk restarts when the tier or the catalogue moved
        m = re.fullmatch(r"(\w+)\.(\d+)\.(\d+)\.(\d+)", cursor)
        if not m or m[1] != t or int(m[2]) != CAT_VERSION:
            raise restart
        since, start = int(m[3]), int(m[4])
    elif "from" in ctx.q:
        since = int(ctx.q["from"]) if ctx.q["from"].isdigit() else -1
        if not 0 <= since <= CAT_VERSION:
            raise restart
    rows = list(catalogue_rows(t, since))
    page = {"version": CAT_VERSION, "since": since, "hasMore": start + PAGE < len(rows), "tier": t}
    page.update({kind: [] for kind in KINDS})
    for kind, r in rows[start:start + PAGE]:
        page[kind].append(r)
    if page["hasMore"]:
        page["cursor"] = f"{t}.{CAT_VERSION}.{since}.{start + PAGE}"
    return page


def generic_details(ctx, d, b, gid):
    g = GENERICS.get(gid) or fail(404, "Generic not listed")
    t, whole = tier(d), complete(d)
    return {"tier": t, "profileComplete": whole,
            "generic": {"id": gid, "row_version": g["row_version"], **({k: g.get(k) for k in MONO} if whole else {})},
            "indication_ids": [] if t == "basic" else
            [r["indication_uuid"] for r in CAT["indication_generics"] if r["generic_uuid"] == gid],
            "brands": [{"id": b["id"], "row_version": b["row_version"],
                        **({"price": b.get("price"), "pack_size": b.get("pack_size")} if t == "full" else {})}
                       for b in CAT["brands"] if b["generic_uuid"] == gid]}


def medicine_request(ctx, d, b):
    rid = b.get("id") or b.get("requestId") or new_id()
    if rid in d["requests"]:
        return d["requests"][rid]
    term = (b.get("brand_name") or b.get("term") or b.get("name") or "").strip() or fail(400, "Name the medicine")
    strength = (b.get("strength") or "").replace(" ", "").lower()
    hit = next((x for x in CAT["brands"] if x["name"].lower() == term.lower()
                and (not strength or x.get("strength", "").replace(" ", "").lower() == strength)), None)
    if hit:  # already in the catalogue: not stored, the app is pointed at the brand
        return {"id": rid, "status": "ALREADY_EXISTS", "brand": {"uuid": hit["id"], "name": hit["name"],
                "strength": hit.get("strength"), "dosage_form": hit.get("dosage_form")}}
    d["requests"][rid] = {"id": rid, "status": "PENDING", "request": b, "createdAt": now_ms()}
    return {"id": rid, "status": "PENDING"}


def product(b):
    return {"id": b["id"], "name": f'{b["name"]} {b.get("strength", "")}'.strip()}


# ── Sign-in ──
def phone_of(b):
    if b.get("channel", "PHONE").upper() != "PHONE":
        fail(400, "Only PHONE codes are sent")
    p = re.sub(r"[\s-]", "", str(b.get("destination") or ""))
    return p if re.fullmatch(r"\+?\d{8,15}", p) else fail(400, "Enter a valid phone number")


def otp_request(ctx, d, b):
    phone, now = phone_of(b), time.time()
    old = OTPS.get(phone)
    if old and now - old["at"] < OTP_RESEND:
        wait = int(OTP_RESEND - (now - old["at"])) + 1
        raise Http(429, {"message": f"Wait {wait}s before asking again"}, {"Retry-After": str(wait)})
    code = f"{secrets.randbelow(10**6):06d}"
    OTPS[phone] = {"code": code, "at": now, "tries": 0}
    print(f"[stub] sign-in code for {phone}: {code}", flush=True)
    return {"sent": True, "expiresInMinutes": OTP_TTL // 60, "devCode": code}


def issue(d, device=None):
    access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(40)
    TOKENS[access] = {"doctor": d["id"], "exp": time.time() + ACCESS_TTL, "refresh": refresh}
    REFRESH[refresh] = {"doctor": d["id"], "exp": time.time() + REFRESH_TTL, "device": device}
    return {"tokenType": "Bearer", "accessToken": access, "refreshToken": refresh,
            "verified": d["ver"]["status"] == "VERIFIED"}


def otp_verify(ctx, d, b):
    phone, otp = phone_of(b), OTPS.get(phone_of(b))
    if not otp or time.time() - otp["at"] > OTP_TTL:
        OTPS.pop(phone, None)
        fail(400, "The code has expired; ask for a new one", error="CODE_EXPIRED")
    if str(b.get("code", "")).strip() != otp["code"]:
        otp["tries"] += 1
        if otp["tries"] >= OTP_TRIES:
            OTPS.pop(phone)
        fail(400, "Wrong code", error="CODE_INVALID")
    del OTPS[phone]
    if phone not in BY_PHONE:
        doc = new_doctor(phone)
        DOCTORS[doc["id"]], BY_PHONE[phone] = doc, doc["id"]
    doc = DOCTORS[BY_PHONE[phone]]
    return {**issue(doc, b.get("deviceId")), "user": {"id": doc["id"], "role": "DOCTOR", "phone": phone, "email": None}}


def revoke(refresh):
    REFRESH.pop(refresh, None)
    for a in [a for a, t in TOKENS.items() if t["refresh"] == refresh]:
        del TOKENS[a]


def auth_refresh(ctx, d, b):
    r = REFRESH.get(b.get("refreshToken") or "")
    if not r or r["exp"] < time.time():
        fail(401, "Refresh token is not valid")
    revoke(b["refreshToken"])
    return issue(DOCTORS[r["doctor"]], r["device"])


def auth_logout(ctx, d, b):
    revoke(b.get("refreshToken") or "")
    return {}


# ── Doctor account ──
def new_doctor(phone):
    return {"id": new_id(), "phone": phone, "name": "", "degrees": "", "designation": "", "bmdcNumber": "",
            "institute": "", "specialtyKey": None, "specialtyOther": None, "chambers": {}, "activeChamberId": None,
            "ver": {"status": "UNVERIFIED", "requestedAt": None, "reviewedAt": None, "rejectionReason": None,
                    "hasCertificate": False, "rejectedPendingApproval": False, "bmdc": None},
            "pub": {"bio": None, "phoneE164": phone if phone.startswith("+") else None, "phoneDisplay": None,
                    "specialty": None, "expertise": None, "experienceYears": None, "photoUrl": None,
                    "isPublic": False, "slug": None},
            "print": {"headerOn": True, "footerOn": True, "topSpace": "M", "bottomSpace": "M", "paperSize": "A4"},
            "preferred": {"manufacturerUuids": [], "updatedAt": None}, "assistants": {}, "feedback": {},
            "rx": {}, "rx_ver": 0, "next_serial": 1001, "held": {}, "shares": {}, "share_log": [],
            "queue": {}, "q_ver": 0, "requests": {}, "devices": {}}


def review(d):
    """The stand-in's approval rule (README): a pending request is decided once REVIEW_AFTER seconds
    have passed; it is approved when a certificate is on file and the requested BMDC number equals the
    profile's and looks like one (optional letter, then 4 to 7 digits); otherwise it is rejected."""
    v = d["ver"]
    if v["status"] != "PENDING" or time.time() * 1000 - v["requestedAt"] < REVIEW_AFTER * 1000:
        return
    reason = ("No certificate uploaded" if not v["hasCertificate"] else
              "BMDC number differs from the profile" if v["bmdc"] != d["bmdcNumber"] else
              None if re.fullmatch(r"[A-Za-z]?-?\d{4,7}", v["bmdc"] or "") else "BMDC number is not valid")
    v.update(status="REJECTED" if reason else "VERIFIED", rejectionReason=reason, reviewedAt=now_ms(),
             rejectedPendingApproval=False)
    if not reason and not d["pub"]["slug"]:
        d["pub"]["slug"] = f'{slug(d["name"])}-{d["id"][:6]}'


def public_url(ctx, d):
    return d["pub"]["slug"] and f'{ctx.base}d/{d["pub"]["slug"]}'


def specialty(d):
    key = d["specialtyKey"]
    label = next((s["label"] for s in SPECIALTIES if s["key"] == key and key != "other"), None)
    return {"specialtyKey": key, "specialtyOther": d["specialtyOther"],
            "specialtyLabel": label or d["specialtyOther"] or None,
            "specialtyStatus": None if not key else "APPROVED" if label else "PENDING"}


def profile(ctx, d, b=None):
    v = d["ver"]
    return {**{k: d[k] for k in ("id", "name", "degrees", "designation", "bmdcNumber", "institute", "activeChamberId")},
            **specialty(d), "chambers": list(d["chambers"].values()),
            "verification": {k: v[k] for k in ("status", "rejectionReason", "hasCertificate", "rejectedPendingApproval")},
            "publicProfile": {"isPublic": d["pub"]["isPublic"], "publicUrl": public_url(ctx, d)},
            "accountStatus": "ACTIVE"}


def update_profile(ctx, d, b):
    name, bmdc = str(b.get("name") or "").strip(), str(b.get("bmdcNumber") or b.get("bmdc") or "").strip()
    identity = (name, bmdc) != (d["name"], d["bmdcNumber"])
    if identity and d["ver"]["status"] == "PENDING":
        fail(409, "Name and BMDC number are locked while verification is pending")
    if identity and d["ver"]["status"] == "VERIFIED":  # a changed identity is reviewed again
        d["ver"].update(status="PENDING", requestedAt=now_ms(), bmdc=bmdc)
    d.update(name=name, bmdcNumber=bmdc, **{k: str(b.get(k) or "").strip() for k in ("degrees", "designation", "institute")})
    if "specialtyKey" in b:
        d["specialtyKey"] = b["specialtyKey"] or None
        d["specialtyOther"] = (b.get("specialtyOther") or None) if b["specialtyKey"] == "other" else None
    return profile(ctx, d)


def chamber_of(d, cid):
    return d["chambers"].get(cid) or fail(404, "No such chamber")


def chamber_create(ctx, d, b):
    str(b.get("name") or "").strip() or fail(400, "Name the chamber")
    cid = b.get("id") or new_id()
    d["chambers"][cid] = {"id": cid, **{k: b[k] for k in CHAMBER if b.get(k) is not None}, "currency": "BDT"}
    d["activeChamberId"] = d["activeChamberId"] or cid
    return d["chambers"][cid]


def chamber_patch(ctx, d, b, cid):
    ch = chamber_of(d, cid)
    ch.update({k: b[k] for k in CHAMBER if b.get(k) is not None or k.endswith("Fee") and k in b})  # null fee clears
    return ch


def chamber_delete(ctx, d, b, cid):
    chamber_of(d, cid)
    del d["chambers"][cid]
    if d["activeChamberId"] == cid:
        d["activeChamberId"] = next(iter(d["chambers"]), None)
    return {}


def chamber_active(ctx, d, b):
    d["activeChamberId"] = chamber_of(d, b.get("chamberId"))["id"]
    return {}


def verification(ctx, d, b=None):
    v = d["ver"]
    return {**{k: v[k] for k in ("status", "requestedAt", "reviewedAt", "rejectionReason", "hasCertificate",
                                 "rejectedPendingApproval")},
            "slug": d["pub"]["slug"], "publicUrl": public_url(ctx, d), "publicProfileVisible": d["pub"]["isPublic"]}


def verification_request(ctx, d, b):
    v, bmdc = d["ver"], str(b.get("bmdcNumber") or d["bmdcNumber"]).strip()
    if not (d["name"].strip() and bmdc):
        fail(400, "Add your name and BMDC number to the profile first")
    if v["status"] not in ("VERIFIED", "PENDING"):
        v.update(status="PENDING", requestedAt=now_ms(), bmdc=bmdc, rejectionReason=None,
                 rejectedPendingApproval=v["status"] == "REJECTED")
    return verification(ctx, d)


def multipart(ctx, field):
    m = re.search(r'boundary="?([^";]+)"?', ctx.headers.get("Content-Type", ""))
    for part in ctx.raw.split(b"--" + m[1].encode()) if m else []:
        head, _, body = part.partition(b"\r\n\r\n")
        if re.search(rb'(?<![\w])name="?' + field.encode() + rb'["\s;,\r]', head + b"\r"):
            mime = re.search(rb"Content-Type:\s*([^\s;]+)", head, re.I)
            return body[:-2] if body.endswith(b"\r\n") else body, mime[1].decode() if mime else ""
    fail(400, f"Part '{field}' is missing")


def upload_image(ctx, field):
    data, mime = multipart(ctx, field)
    if not mime.startswith("image/") and mime != "application/pdf" or not data:
        fail(400, "Send an image")
    if len(data) > 5 * 2**20:
        fail(413, "File is too large")
    return data, mime


def certificate(ctx, d, b):
    upload_image(ctx, "certificate")
    d["ver"]["hasCertificate"] = True
    return verification(ctx, d)


def visibility(ctx, d, b):
    if b.get("isPublic") and d["ver"]["status"] != "VERIFIED":
        fail(409, "Only a verified profile can be public")
    d["pub"]["isPublic"] = bool(b.get("isPublic"))
    return {}


def public_profile(ctx, d, b=None):
    p, active = d["pub"], d["chambers"].get(d["activeChamberId"]) or {}
    return {**{k: p[k] for k in ("bio", "phoneE164", "phoneDisplay", "specialty", "expertise", "experienceYears",
                                 "photoUrl", "isPublic")}, **specialty(d), "city": active.get("district") or None,
            "publicUrl": public_url(ctx, d), "verificationStatus": d["ver"]["status"]}


def public_profile_put(ctx, d, b):
    if b.get("experienceYears") is not None and not 0 <= b["experienceYears"] <= 80:
        fail(400, "Years of experience look wrong")
    d["pub"].update({k: b[k] for k in ("bio", "phoneE164", "phoneDisplay", "specialty", "expertise",
                                       "experienceYears") if b.get(k) is not None})
    return public_profile(ctx, d)


def photo(ctx, d, b):
    data, mime = upload_image(ctx, "photo")
    pid = secrets.token_urlsafe(9)
    PHOTOS.pop(d["pub"]["photoUrl"] and d["pub"]["photoUrl"].rsplit("/", 1)[-1], None)
    PHOTOS[pid] = (data, mime)
    d["pub"]["photoUrl"] = f"{ctx.base}media/{pid}"
    return public_profile(ctx, d)


def assistant_of(d, aid):
    return d["assistants"].get(aid) or fail(404, "No such assistant")


def assistant_fields(d, a, b):
    if b.get("phone") is not None:
        phone = re.sub(r"[\s-]", "", b["phone"])
        re.fullmatch(r"\+?\d{8,15}", phone) or fail(400, "Enter a valid phone number")
        if any(x["phone"] == phone and x["id"] != a["id"] for x in d["assistants"].values()):
            fail(409, "This assistant is already added")
        a["phone"] = phone
    if b.get("chamberId") is not None:
        a.update(chamberId=b["chamberId"], chamberName=chamber_of(d, b["chamberId"])["name"])
    if b.get("accountStatus") is not None:
        b["accountStatus"] in ("ACTIVE", "INACTIVE") or fail(400, "accountStatus is ACTIVE or INACTIVE")
    a.update({k: b[k] for k in ("name", "canCollectFees", "accountStatus") if b.get(k) is not None})
    return a


def assistant_create(ctx, d, b):
    aid = b.get("id") or b.get("idempotencyKey") or new_id()
    if aid in d["assistants"]:
        return d["assistants"][aid]
    b.get("phone") or fail(400, "Phone is required")
    a = assistant_fields(d, {"id": aid, "name": "", "chamberId": None, "chamberName": "", "pending": True,
                             "phoneVerified": False, "accountStatus": "ACTIVE", "canCollectFees": False,
                             "lastLoginAt": None, "createdAt": now_ms()}, b)
    d["assistants"][aid] = a
    return a


def assistant_delete(ctx, d, b, aid):
    assistant_of(d, aid)
    del d["assistants"][aid]
    return {}


def feedback(ctx, d, b):
    fid = b.get("id") or b.get("submissionId") or new_id()
    if fid not in d["feedback"]:
        str(b.get("message") or "").strip() or fail(400, "Write a message")
        d["feedback"][fid] = {"id": fid, "title": b.get("title") or "", "message": b["message"],
                              "status": "RECEIVED", "createdAt": now_ms()}
    return d["feedback"][fid]


def print_put(ctx, d, b):
    for k, allowed in (("topSpace", "S M L"), ("bottomSpace", "S M L"), ("paperSize", "A4 A5")):
        if b.get(k) is not None and b[k] not in allowed.split():
            fail(400, f"{k} is one of {allowed}")
    d["print"].update({k: b[k] for k in d["print"] if b.get(k) is not None})
    return d["print"]


def preferred_put(ctx, d, b):
    ids = b.get("manufacturerUuids")
    bad = [i for i in ids or [] if i not in MAKERS]
    if not isinstance(ids, list) or bad:
        raise Http(422, {"message": "Unknown manufacturers", "invalidIds": bad})
    d["preferred"] = {"manufacturerUuids": list(dict.fromkeys(ids)), "updatedAt": now_ms()}
    return d["preferred"]


def bootstrap(ctx, d, b):
    return {"profile": profile(ctx, d), "printSettings": d["print"], "preferredManufacturers": d["preferred"],
            "assistants": list(d["assistants"].values())}


def notices(ctx, d, b):
    platform, now = ctx.q.get("platform", ""), now_ms()
    return {"notices": [{k: v for k, v in n.items() if k != "platforms"} for n in NOTICES
                        if platform in n.get("platforms", []) and (n.get("endsAt") or now + 1) > now],
            "serverTimeMs": now}


def device_token(ctx, d, b):
    token = b.get("device_token") or b.get("deviceToken") or fail(400, "device_token is required")
    if ctx.command == "DELETE":
        d["devices"].pop(token, None)
        return {"success": True, "message": "Device token removed"}
    d["devices"][token] = {"device_type": b.get("device_type"), "updatedAt": now_ms()}
    return {"success": True, "message": "Device token saved"}


# ── Prescriptions ──
def bump_rx(d, rx):
    d["rx_ver"] += 1
    rx["rowVersion"] = d["rx_ver"]
    return rx


def live_held(d):
    d["held"] = {s: exp for s, exp in d["held"].items() if exp > now_ms()}
    return d["held"]


def next_serial(d):
    d["next_serial"] += 1
    return str(d["next_serial"] - 1)


def rx_save(ctx, d, b, rid=None):
    rid = rid or b.get("id") or fail(400, "id is required")
    old = d["rx"].get(rid)
    if ctx.command == "POST" and old:
        fail(409, "Prescription already exists")
    if ctx.command == "PUT" and not old:
        fail(404, "No such prescription")
    if old and old.get("deleted"):
        fail(410, "Prescription was deleted")
    for line in b.get("medicines") or []:
        if line.get("medicineRequestId") and line["medicineRequestId"] not in d["requests"]:
            fail(400, "Unknown medicine request", field="medicineRequestId")
    serial, had = b.get("serial"), old and old["serial"]
    if serial and serial != had:
        serial in live_held(d) or fail(400, "Serial was not reserved for this account", field="serial")
        del d["held"][serial]
    serial = serial or had or next_serial(d)
    now = now_ms()
    rx = {"id": rid, "serial": serial, "deleted": False, "createdAt": (old or b).get("createdAt") or now,
          "updatedAt": b.get("updatedAt") or now, "clinicalNotes": b.get("clinicalNotes") or "",
          **{k: b.get(k) for k in ("chamberId", "patient", "medicines", "clinical")}}
    rx["medicines"] = rx["medicines"] or []
    d["rx"][rid] = bump_rx(d, rx)
    return rx


def rx_delete(ctx, d, b, rid):
    rx = d["rx"].get(rid) or fail(404, "No such prescription")
    if not rx["deleted"]:  # a tombstone stays so other devices learn of the delete through sync
        d["rx"][rid] = rx = bump_rx(d, {"id": rid, "serial": rx["serial"], "deleted": True, "updatedAt": now_ms()})
        d["shares"].pop(rid, None)
    return {"id": rid, "deleted": True, "rowVersion": rx["rowVersion"]}


def rx_version(ctx, d, b):
    return {"version": d["rx_ver"]}


def int_param(ctx, name, default):
    value = ctx.q.get(name, str(default))
    return int(value) if re.fullmatch(r"\d+", value) else fail(400, f"{name} must be a whole number")


def rx_sync(ctx, d, b):
    since, limit = int_param(ctx, "since", 0), min(int_param(ctx, "limit", 200) or 1, 500)
    rows = sorted((r for r in d["rx"].values() if r["rowVersion"] > since), key=lambda r: r["rowVersion"])
    return {"version": d["rx_ver"], "since": since, "hasMore": len(rows) > limit, "prescriptions": rows[:limit]}


def reserve(ctx, d, b):
    count, v = b.get("count"), b.get("v") or 1
    if not isinstance(count, int) or not 1 <= count <= SERIAL_CAP:
        fail(400, f"count must be 1 to {SERIAL_CAP}")
    held, exp = live_held(d), now_ms() + SERIAL_DAYS * 86400000
    fresh = [next_serial(d) for _ in range(max(0, min(count, SERIAL_CAP - len(held))))]
    held.update((s, exp) for s in fresh)
    return {"v": v, "serials": [{"serial": s, "expiresAt": iso(exp)} if v >= 2 else s for s in fresh],
            "expiresAt": iso(exp), "held": len(held), "cap": SERIAL_CAP, "reason": None if fresh else "CAP_REACHED"}


def share(ctx, d, b, rid):
    rx = d["rx"].get(rid) or fail(404, "Sync this prescription first")
    if rx["deleted"]:
        fail(410, "Prescription was deleted")
    now, s = now_ms(), d["shares"].get(rid)
    if s and s["expiresAt"] > now:
        return {"share": s}
    d["share_log"] = [t for t in d["share_log"] if t > now - 3600000]
    if len(d["share_log"]) >= SHARES_PER_HOUR:
        wait = (d["share_log"][0] + 3600000 - now) // 1000 + 1
        raise Http(429, {"message": "Too many links"}, {"Retry-After": str(wait)})
    d["share_log"].append(now)
    code = secrets.token_urlsafe(8)
    d["shares"][rid] = s = {"code": code, "url": f"{ctx.base}s/{code}", "validity": f"{SHARE_DAYS}d",
                            "expiresAt": now + SHARE_DAYS * 86400000, "expired": False, "openCount": 0,
                            "createdAt": now, "updatedAt": now}
    return {"share": s}


# ── Queue ──
def bump_q(d, e):
    d["q_ver"] += 1
    e.update(rowVersion=d["q_ver"], updatedAt=now_ms())
    return e


def lane(d, day, chamber):
    return sorted((e for e in d["queue"].values() if e["visitDate"] == day and e["status"] != "CANCELLED"
                   and (chamber is None or e["chamberId"] == chamber)), key=lambda e: e["token"])


def queue_get(ctx, d, b):
    return {"data": lane(d, ctx.q.get("date") or today(), ctx.q.get("chamberId"))}


def queue_sync(ctx, d, b):
    since, limit = int_param(ctx, "since", 0), min(int_param(ctx, "limit", 200) or 1, 500)
    rows = sorted((e for e in d["queue"].values() if e["rowVersion"] > since), key=lambda e: e["rowVersion"])[:limit]
    return {"data": rows, "cursor": str(rows[-1]["rowVersion"] if rows else since)}


def queue_create(ctx, d, b):
    qid = b.get("id") or b.get("clientId") or new_id()
    if qid in d["queue"]:
        return d["queue"][qid]
    str(b.get("name") or "").strip() or fail(400, "Name is required")
    day = b.get("visitDate") or today()
    try:
        date.fromisoformat(day)
    except ValueError:
        fail(400, "visitDate is yyyy-MM-dd")
    chamber, now = b.get("chamberId") or d["activeChamberId"], now_ms()
    e = {"id": qid, **{k: b.get(k) for k in QUEUE}, "urgent": bool(b.get("urgent")), "chamberId": chamber,
         "visitDate": day, "status": "WAITING", "token": len(lane(d, day, chamber)) + 1, "createdAt": now,
         "checkedInAt": now if day == today() else None, "calledAt": None, "completedAt": None}
    d["queue"][qid] = bump_q(d, e)
    return e


def queue_entry(d, qid):
    e = d["queue"].get(qid) or fail(404, "No such queue entry")
    return e if e["status"] != "CANCELLED" else fail(409, "This entry was cancelled")


def queue_patch(ctx, d, b, qid):
    e = queue_entry(d, qid)
    e.update({k: b[k] for k in QUEUE if b.get(k) is not None})
    return bump_q(d, e)


def queue_cancel(ctx, d, b, qid):
    e = bump_q(d, queue_entry(d, qid))
    e["status"] = "CANCELLED"
    for token, other in enumerate(lane(d, e["visitDate"], e["chamberId"]), 1):  # renumber the rest
        if other["token"] != token:
            bump_q(d, other)["token"] = token
    return {}


def queue_action(ctx, d, b, qid, action):
    e, now = queue_entry(d, qid), now_ms()
    if action == "call":
        for other in lane(d, e["visitDate"], e["chamberId"]):
            if other["status"] == "SERVING" and other is not e:
                bump_q(d, other)["status"] = "WAITING"
        e.update(status="SERVING", calledAt=now, checkedInAt=e["checkedInAt"] or now)
    else:
        e.update(status="SKIPPED") if action == "skip" else e.update(status="COMPLETED", completedAt=now)
    return bump_q(d, e)


# ── openFDA drug/label.json ──
def fda_error(status, code, message):
    raise Http(status, {"error": {"code": code, "message": message}})


def drug_label(ctx):
    search, limit = ctx.q.get("search", ""), ctx.q.get("limit", "1")
    if not limit.isdigit() or int(limit) > 1000:
        fda_error(400, "BAD_REQUEST", "Limit must be a number no larger than 1000.")
    m = re.fullmatch(r'openfda\.generic_name:(?:"([^"]+)"|(\S+))', search.strip())
    if not m:
        fda_error(400, "BAD_REQUEST", "Syntax error in the search parameter.")
    words = (m[1] or m[2]).lower().split()
    found = [(name, label) for name, label in LABELS.items()
             if any(name.split()[i:i + len(words)] == words for i in range(len(name.split())))]
    if not found:
        fda_error(404, "NOT_FOUND", "No matches found!")
    results = [{"id": slug(name), "effective_time": "20250101", "openfda": {"generic_name": [name.upper()]}, **label}
               for name, label in found[:int(limit) or 1]]
    return {"meta": {"disclaimer": "Stand-in data for testing; not real drug labels.",
                     "results": {"skip": 0, "limit": int(limit), "total": len(found)}}, "results": results}


# ── HTTP ──
G, P = "GET", "POST"
ROUTES = [  # method, path pattern, handler(ctx, doctor, json body, *path groups), needs a live token
    (P, r"auth/otp/request", otp_request, False), (P, r"auth/otp/verify", otp_verify, False),
    (P, r"auth/refresh", auth_refresh, False), (P, r"auth/logout", auth_logout, False),
    (G, r"public/specialties", lambda ctx, d, b: {"data": SPECIALTIES, "otherKey": "other"}, False),
    (G, r"catalogue/version", catalogue_version, True), (G, r"catalogue/sync", catalogue_sync, True),
    (G, r"catalogue/generics/([^/]+)/details", generic_details, True),
    (P, r"medicine-requests", medicine_request, True),
    (G, r"products", lambda ctx, d, b: [product(x) for x in CAT["brands"]], True),
    (G, r"products/([^/]+)", lambda ctx, d, b, pid: product(BRANDS.get(pid) or fail(404, "No such product")), True),
    (P, r"auth/notification/user_device_token", device_token, True),
    ("DELETE", r"auth/notification/user_device_token", device_token, True),
    (G, r"me/profile", profile, True), ("PUT", r"me/profile", update_profile, True),
    (P, r"me/chambers", chamber_create, True), ("PUT", r"me/chambers/active", chamber_active, True),
    ("PATCH", r"me/chambers/([^/]+)", chamber_patch, True),
    ("DELETE", r"me/chambers/([^/]+)", chamber_delete, True),
    (G, r"me/verification", verification, True),
    (P, r"me/verification/request", verification_request, True),
    (P, r"me/verification/certificate", certificate, True),
    ("PUT", r"me/public-profile/visibility", visibility, True),
    (G, r"me/public-profile", public_profile, True), ("PUT", r"me/public-profile", public_profile_put, True),
    (P, r"me/public-profile/photo", photo, True),
    (G, r"me/assistants", lambda ctx, d, b: {"data": list(d["assistants"].values())}, True),
    (P, r"me/assistants", assistant_create, True),
    ("PATCH", r"me/assistants/([^/]+)", lambda ctx, d, b, aid: assistant_fields(d, assistant_of(d, aid), b), True),
    ("DELETE", r"me/assistants/([^/]+)", assistant_delete, True),
    (P, r"me/feedback", feedback, True),
    (G, r"me/print-settings", lambda ctx, d, b: d["print"], True), ("PUT", r"me/print-settings", print_put, True),
    (G, r"me/preferred-manufacturers", lambda ctx, d, b: d["preferred"], True),
    ("PUT", r"me/preferred-manufacturers", preferred_put, True),
    (G, r"me/bootstrap", bootstrap, True), (G, r"me/notices", notices, True),
    (G, r"me/prescriptions/version", rx_version, True), (G, r"me/prescriptions/sync", rx_sync, True),
    (P, r"me/prescriptions/serials/reserve", reserve, True), (P, r"me/prescriptions", rx_save, True),
    ("PUT", r"me/prescriptions/([^/]+)", rx_save, True), ("DELETE", r"me/prescriptions/([^/]+)", rx_delete, True),
    (P, r"me/prescriptions/([^/]+)/share", share, True),
    (G, r"me/queue", queue_get, True), (G, r"me/sync/queue", queue_sync, True),
    (P, r"me/queue", queue_create, True), ("PATCH", r"me/queue/([^/]+)", queue_patch, True),
    ("DELETE", r"me/queue/([^/]+)", queue_cancel, True),
    (P, r"me/queue/([^/]+)/(call|skip|complete)", queue_action, True),
]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_any(self):
        url = urlsplit(self.path)
        path = unquote(url.path).strip("/")
        self.q = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.base = f"http://{self.headers.get('Host') or '127.0.0.1'}/"
        self.raw = self.body_bytes()
        try:
            if self.command == G and path == "drug/label.json":
                return self.reply(200, drug_label(self))
            if self.command == G and path.startswith("media/") and path[6:] in PHOTOS:
                return self.reply(200, *PHOTOS[path[6:]])
            for method, pattern, fn, needs_token in ROUTES:
                m = re.fullmatch(pattern, path)
                if m and method == self.command:
                    with LOCK:
                        d = self.doctor() if needs_token else None
                        return self.reply(200, fn(self, d, self.json(), *m.groups()))
            fail(404, "Not found")
        except Http as e:
            self.reply(e.status, e.body, headers=e.headers)
        except Exception as e:  # a fault here answers 500 instead of dropping the connection
            self.log_error("%r", e)
            self.reply(500, {"message": "Stand-in error"})

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = do_any

    def body_bytes(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            out = b""
            while size := int(self.rfile.readline().split(b";")[0].strip() or b"0", 16):
                out += self.rfile.read(size)
                self.rfile.readline()
            self.rfile.readline()
            return out
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def json(self):
        if "multipart/" in self.headers.get("Content-Type", ""):
            return {}
        try:
            body = json.loads(self.raw or b"{}")
        except ValueError:
            fail(400, "Body is not JSON")
        return body if isinstance(body, dict) else fail(400, "Body must be a JSON object")

    def doctor(self):
        auth = self.headers.get("Authorization", "")
        t = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
        if not t or t["exp"] < time.time():
            raise Http(401, {"message": "Sign in again"}, {"WWW-Authenticate": 'Bearer realm="rxindex"'})
        review(DOCTORS[t["doctor"]])
        return DOCTORS[t["doctor"]]

    def reply(self, status, body, mime="application/json", headers=None):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        for k, v in {"Content-Type": mime, "Content-Length": str(len(data)), **(headers or {})}.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)


def main():
    global PAGE, REVIEW_AFTER
    ap = argparse.ArgumentParser(description="Stand-in for the rxIndex backend and openFDA's drug labels.")
    ap.add_argument("--port", type=int, default=int(os.environ.get("RXINDEX_STUB_PORT", 8765)))
    ap.add_argument("--page-size", type=int, default=PAGE, help="catalogue rows per sync page")
    ap.add_argument("--review-after", type=int, default=REVIEW_AFTER, help="seconds before verification is decided")
    args = ap.parse_args()
    PAGE, REVIEW_AFTER = max(1, args.page_size), args.review_after
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"[stub] rxIndex backend + openFDA stand-in on http://127.0.0.1:{args.port}/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
