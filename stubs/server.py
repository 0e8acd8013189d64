#!/usr/bin/env python3
"""Stand-in for the show's server (mobile support web services, the gaming / social-feed API, the
gaming leaderboard webhook and the Twitter REST API the app reaches through twitter4j).

One HTTP server on 127.0.0.1, Python standard library only. At start it builds its master
databases from stubs/schema.sql and stubs/seed.sql in a work folder; every answer is computed from
them and from the request, and what clients post is kept. Every row carries a vstamp (a change
counter); a sync request answers with the rows changed after the client's vstamp.

    python3 stubs/server.py [port] [workdir]        (port also from $STUB_PORT, default 8765)

URL shapes (base = http://127.0.0.1:<port>, the app's WebServices.getServer()):
  CFC = /webservices/eshow/mobile_services_ios7.cfc?method=<m>&...
    m: execute_analytics, execute_bookmark_notes (POST, Bearer), isChatContracted, identifyUserRole
    (Bearer), myPlannerLogin, forgotPassword, networkingAppointment, setAppointment,
    getAppointments, getShowSplashImageList, getShowImageList, getUserImageList, getDefaultUser,
    getEventList, addDeviceToken
  /sync/token (POST json client_key, show_key) -> {"token"}; /sync/db?client_key&show_key&vstamp
  (Bearer sync token) -> zip; /sync/user?user_key&vstamp; /sync/polling?show_key&vstamp
  /download/userdb?user_key -> zip (myPlannerDB)
  /images/<kind>?key=..  kind: splash, menu, thumbnail, crm, banner, exhibitor, barcode, post (PNG)
  /documents/<key> -> 302 -> /files/<key>/<file>
  /Mobile/authentication; /Mobile/v1/gaming/<client>/<show>/...; /Mobile/v1/social/<client>/<show>/feeds...
  /api/client/v2.0/app/<app>/service/analytics/incoming_webhook/getLeaderboard?clientId&showId&userKey
  /oauth2/token, /1.1/users/show.json, /1.1/search/tweets.json (twitter4j restBaseURL=<base>/1.1/)
  /renderengine?show_key&master_key&planner_key&appoint_key -> the appointment booking page (HTML)
  /admin/update (POST json {"table","key_id","set":{..},"user":optional}) bumps the row's vstamp;
  /admin/state?what=analytics|bookmarks|devices|points (what clients posted);
  /admin/tweet (POST json {"screen_name","name","text"}) adds a tweet
"""
import base64, datetime, hashlib, hmac, html, http.server, io, json, os, re, sqlite3, struct, sys, tempfile
import threading, urllib.parse, uuid, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
CFC = '/webservices/eshow/mobile_services_ios7.cfc'
SERVER_DDL = """
CREATE TABLE accounts (email TEXT PRIMARY KEY, password TEXT, crm_key TEXT, first_name TEXT, last_name TEXT);
CREATE TABLE tw_users (screen_name TEXT PRIMARY KEY, followers INTEGER, friends INTEGER);
CREATE TABLE tweets (id INTEGER PRIMARY KEY, screen_name TEXT, name TEXT, text TEXT, created_at TEXT);
CREATE TABLE posts (id INTEGER PRIMARY KEY, show_id TEXT, badge_id TEXT, first_name TEXT, last_name TEXT,
  text TEXT, photo TEXT, created TEXT);
CREATE TABLE comments (id INTEGER PRIMARY KEY, post_id INTEGER, badge_id TEXT, first_name TEXT, last_name TEXT,
  text TEXT, created TEXT);
CREATE TABLE post_marks (post_id INTEGER, kind TEXT, badge_id TEXT, PRIMARY KEY (post_id, kind, badge_id));
CREATE TABLE stamps (show_id TEXT, badge_id TEXT, code TEXT, first_name TEXT, last_name TEXT, created TEXT,
  PRIMARY KEY (show_id, badge_id, code));
CREATE TABLE points (id INTEGER PRIMARY KEY, show_id TEXT, user_id TEXT, parent_key TEXT, gaming_id TEXT,
  points INTEGER, body TEXT);
CREATE TABLE appointments (show_id TEXT, master_key TEXT, appointee_key TEXT, planner_key TEXT, start_date TEXT,
  end_date TEXT, confirmed INTEGER);
CREATE TABLE analytics (record_key TEXT PRIMARY KEY, method TEXT, show_key TEXT, user_key TEXT, link_key TEXT,
  subtype TEXT, body TEXT, received TEXT);
CREATE TABLE devices (device_token TEXT PRIMARY KEY, user_key TEXT, show_key TEXT, platform TEXT);
CREATE TABLE resets (email TEXT, requested TEXT);
"""
POLL_WHERE = "(type = 670)"  # polling rows: evaluation questions and their items
DEFAULT_USER, DEFAULT_APP = 'USER-DEFAULT', 'APP-DEFAULT'
SECRET = os.environ.get('STUB_SECRET', 'stand-in secret').encode()


def issue(kind):
    """A signed token, so tokens stay valid across server restarts (like signed API tokens)."""
    nonce = kind + uuid.uuid4().hex
    return nonce + '.' + hmac.new(SECRET, nonce.encode(), hashlib.sha256).hexdigest()[:24]


def valid(token, kind):
    nonce, _, sig = (token or '').partition('.')
    return nonce.startswith(kind) and hmac.compare_digest(
        sig, hmac.new(SECRET, nonce.encode(), hashlib.sha256).hexdigest()[:24])


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def png(key, size=16, height=None):
    """A small solid PNG whose colour follows the key, so different images differ (square unless a height is given)."""
    height = height or size
    h = zlib.crc32(key.encode())
    rgb = bytes(((h >> 16) & 255, (h >> 8) & 255, h & 255))
    raw = b''.join(b'\x00' + rgb * size for _ in range(height))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def sections(text):
    """Splits a file marked with '-- [name]' lines into {name: sql}."""
    out, name = {}, None
    for line in text.splitlines():
        m = re.match(r'--\s*\[(.+?)\]\s*$', line)
        if m:
            name = m.group(1)
            out.setdefault(name, '')
        elif name:
            out[name] += line + '\n'
    return out


class Store:
    """The server's data: the show master (all shows), one user master per user, server tables."""

    def __init__(self, work, base):
        self.work, self.base, self.lock = work, base, threading.RLock()
        with open(os.path.join(HERE, 'schema.sql')) as f:
            self.ddl = sections(f.read())
        with open(os.path.join(HERE, 'seed.sql')) as f:
            self.seed = sections(f.read().replace('{SERVER}', base))
        self.vstamp = 1
        self.show = self.open('show.sqlite', self.ddl['common'] + self.ddl['show'], self.seed['show'])
        self.srv = self.open('server.sqlite', SERVER_DDL, self.seed['server'])
        self.users = {}

    def open(self, name, ddl, seed):
        path = os.path.join(self.work, name)
        if os.path.exists(path):
            os.remove(path)
        db = sqlite3.connect(path, check_same_thread=False)
        db.row_factory = sqlite3.Row
        db.executescript(ddl)
        db.executescript(seed)
        for t in self.tables(db):
            if 'vstamp' in self.columns(db, t):
                db.execute('UPDATE %s SET vstamp = 1' % t)
        db.commit()
        return db

    @staticmethod
    def tables(db):
        return [r[0] for r in db.execute("SELECT name FROM sqlite_master WHERE type='table' ORDER BY rowid")]

    @staticmethod
    def columns(db, table):
        return [r[1] for r in db.execute('PRAGMA table_info(%s)' % table)]

    def user(self, key):
        """The user's master database: the client's show list plus that user's own rows."""
        if key not in self.users:
            safe = re.sub(r'[^A-Za-z0-9_-]', '_', key)
            self.users[key] = self.open('user_%s.sqlite' % safe, self.ddl['common'] + self.ddl['user'],
                                        self.seed.get('user *', '') + self.seed.get('user ' + key, ''))
        return self.users[key]

    def bump(self, db, table, key_id):
        self.vstamp += 1
        db.execute('UPDATE %s SET vstamp = ? WHERE key_id = ?' % table, (self.vstamp, key_id))
        db.commit()

    def upsert(self, db, table, key_id, values):
        cols = self.columns(db, table)
        values = {k: v for k, v in values.items() if k in cols and k != 'key_id'}
        if db.execute('SELECT 1 FROM %s WHERE key_id = ?' % table, (key_id,)).fetchone() is None:
            db.execute('INSERT INTO %s (key_id) VALUES (?)' % table, (key_id,))
        for k, v in values.items():
            db.execute('UPDATE %s SET %s = ? WHERE key_id = ?' % (table, k), (v, key_id))
        self.bump(db, table, key_id)

    def export(self, db, ddl, since, where=None, show=None):
        """Builds a SQLite file holding the rows newer than since (same DDL, same column order)."""
        path = os.path.join(self.work, 'out-%s.sqlite' % uuid.uuid4().hex)
        out = sqlite3.connect(path)
        out.executescript(ddl)
        out.close()
        db.execute("ATTACH ? AS outdb", (path,))
        try:
            for t in self.tables(db):
                cond = ['vstamp > %d' % since]
                if show and 'show_id' in self.columns(db, t):
                    cond.append("(show_id = '%s' OR show_id IS NULL)" % show.replace("'", "''"))
                if where:
                    if 'type' not in self.columns(db, t):
                        continue  # polling rows are typed rows (sur_detail holds none)
                    cond.append(where)
                db.execute('INSERT INTO outdb.%s SELECT * FROM main.%s WHERE %s' % (t, t, ' AND '.join(cond)))
            db.commit()
        finally:
            db.rollback()  # a failed export must not leave outdb locked for the next one
            db.execute('DETACH outdb')
        with open(path, 'rb') as f:
            data = f.read()
        os.remove(path)
        return data

    def show_ddl(self):
        return self.ddl['common'] + self.ddl['show']

    def user_ddl(self):
        return self.ddl['common'] + self.ddl['user']


def zipped(name, data):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr(name, data)
    return buf.getvalue()


def one(db, sql, args=()):
    r = db.execute(sql, args).fetchone()
    return r[0] if r else None


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    store = None

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            sys.stderr.write('stub: ' + (fmt % args) + '\n')

    # ---- plumbing
    def reply(self, code, body=b'', ctype='application/json', headers=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def text(self, body, code=200):
        self.reply(code, body, 'text/plain')

    def bearer(self):
        a = self.headers.get('Authorization') or ''
        return a[7:] if a.startswith('Bearer ') else None

    def authorized(self):
        return valid(self.bearer(), 'api')

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_DELETE(self):
        self.route()

    def do_HEAD(self):
        self.route()

    def route(self):
        u = urllib.parse.urlsplit(self.path)
        n = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(n).decode('utf-8', 'replace') if n else ''
        self.q = {k: v[-1] for k, v in urllib.parse.parse_qs(u.query, keep_blank_values=True).items()}
        path = u.path
        s = self.store
        try:
            with s.lock:
                if path == CFC:
                    return self.cfc(self.q.get('method', ''))
                for prefix, fn in (('/sync/', self.sync), ('/download/', self.download), ('/images/', self.image),
                                   ('/documents/', self.document), ('/files/', self.file),
                                   ('/Mobile/', self.mobile), ('/api/client/', self.webhook),
                                   ('/oauth2/token', self.twitter_token), ('/1.1/', self.twitter),
                                   ('/admin/', self.admin), ('/renderengine', self.render_engine)):
                    if path.startswith(prefix):
                        return fn(path[len(prefix):])
                self.reply(404, {'error': 'no route ' + path})
        except Exception as e:  # answers a broken request with a 500 and keeps serving
            import traceback
            traceback.print_exc()
            self.reply(500, {'error': str(e)})

    # ---- ColdFusion-style web services
    def cfc(self, m):
        s, q = self.store, self.q
        form = {k: v[-1] for k, v in urllib.parse.parse_qs(self.body, keep_blank_values=True).items()}
        if m in ('execute_analytics', 'execute_bookmark_notes'):
            if self.command != 'POST' or not self.authorized():
                return self.reply(401, {'SUCCESS': False, 'MESSAGE': 'Not authorized'})
            key = form.get('record_key') or form.get('key_id')
            if not key:
                return self.reply(200, {'SUCCESS': False, 'MESSAGE': 'Missing record_key'})
            if one(s.srv, 'SELECT 1 FROM analytics WHERE record_key = ?', (key,)):
                return self.reply(200, {'SUCCESS': False, 'MESSAGE': 'Duplicate Key'})
            s.srv.execute('INSERT INTO analytics VALUES (?,?,?,?,?,?,?,?)',
                          (key, m + q.get('action', ''), q.get('show_key'), q.get('user_key'),
                           form.get('link_key'), form.get('subtype'), self.body, now()))
            s.srv.commit()
            if m == 'execute_bookmark_notes' and q.get('user_key'):
                self.bookmark(q, form, key)
            return self.reply(200, {'SUCCESS': True, 'MESSAGE': 'Saved'})
        if m == 'isChatContracted':
            if not self.authorized():
                return self.reply(401, {'error': 'Not authorized'})
            setup = one(s.show, 'SELECT setup_info FROM frm_mast WHERE show_id = ? AND type = 991 AND active = 1',
                        (q.get('show_key'),)) or '{}'
            return self.reply(200, {'CONTRACTED': bool(json.loads(setup).get('chat'))})
        if m == 'identifyUserRole':
            if not self.authorized():
                return self.reply(401, {'error': 'Not authorized'})
            return self.reply(200, {'DATA': self.role(q.get('crm_key'), q.get('show_key'))})
        if m == 'myPlannerLogin':
            return self.text(self.login(q.get('email', ''), q.get('password', ''), q.get('show_key')))
        if m == 'forgotPassword':
            if one(s.srv, 'SELECT 1 FROM accounts WHERE lower(email) = lower(?)', (q.get('email', ''),)):
                s.srv.execute('INSERT INTO resets VALUES (?,?)', (q.get('email'), now()))
                s.srv.commit()
                return self.text('GOOD')
            return self.text('NOT FOUND')
        if m == 'networkingAppointment':
            return self.text(self.appointment(q.get('master_key'), q.get('appointee_key')))
        if m == 'setAppointment':
            pk = one(s.srv, 'SELECT planner_key FROM appointments WHERE master_key = ? AND appointee_key = ?',
                     (q.get('master_key'), q.get('appointee_key')))
            if pk is None:
                pk = 'PL-' + uuid.uuid4().hex[:12].upper()
                s.srv.execute('INSERT INTO appointments VALUES (?,?,?,?,?,?,2)',
                              (q.get('show_key'), q.get('master_key'), q.get('appointee_key'), pk,
                               q.get('start_date'), q.get('end_date')))
                s.srv.commit()
                crm = one(s.show, 'SELECT parent_key FROM con_parent WHERE key_id = ?', (q.get('master_key'),))
                if crm:  # the booking reaches the booker's planner database (and so its next sync)
                    s.upsert(s.user(crm), 'net_itinerary', pk, {
                        'show_id': q.get('show_key'), 'parent_key': q.get('master_key'), 'link_key': q.get('appointee_key'),
                        'active': 1, 'type': 656, 'sub_type': 2, 'create_date': now(), 'status': '0',
                        'start_date': q.get('start_date'), 'end_date': q.get('end_date'), 'confirmed': 2})
            return self.reply(200, {'SUCCESS': True, 'PLANNER_KEY': pk})
        if m == 'getAppointments':
            rows = s.srv.execute('SELECT * FROM appointments WHERE master_key = ? OR appointee_key = ?',
                                 (q.get('master_key'), q.get('master_key'))).fetchall()
            return self.reply(200, {'DATA': [{'appointeeKey': r['appointee_key'], 'startDate': r['start_date'],
                                              'endDate': r['end_date'], 'confirmed': r['confirmed'],
                                              'plannerKey': r['planner_key']} for r in rows]})
        if m == 'getShowSplashImageList':
            rows = s.show.execute('SELECT key_id, updated FROM sup_mast WHERE show_id = ? AND type = 991 AND '
                                  'sub_type = 6 AND active = 1 ORDER BY display_order', (q.get('show_key'),))
            return self.reply(200, {'DATA': [[r[0], r[1]] for r in rows]})
        if m == 'getShowImageList':
            rows = s.show.execute('SELECT key_id, sub_type, updated FROM sup_mast WHERE show_id = ? AND type = 996 '
                                  'AND active = 1 ORDER BY display_order', (q.get('show_key'),))
            return self.reply(200, {'DATA': [[r[0], r[1], r[2]] for r in rows]})
        if m == 'getUserImageList':
            key = q.get('user_key')
            known = one(s.show, 'SELECT updated FROM con_parent WHERE parent_key = ? AND type IN (605,657) '
                                'ORDER BY updated DESC', (key,))
            return self.reply(200, {'DATA': [[key, known]] if known else []})
        if m == 'getDefaultUser':
            if not one(s.user(DEFAULT_USER), 'SELECT 1 FROM con_parent WHERE type = 601 AND client_id = ?',
                       (q.get('client_key'),)):
                return self.reply(404, {'DATA': {}, 'MESSAGE': 'Unknown client'})
            return self.reply(200, {'DATA': {'USER_KEY': DEFAULT_USER, 'APPLICATION_KEY': DEFAULT_APP}})
        if m == 'getEventList':
            return self.reply(200, {'DATA': self.events(q.get('client_key'))})
        if m == 'addDeviceToken':
            tok = q.get('device_token') or form.get('device_token')
            if not tok:
                return self.reply(200, {'SUCCESS': False, 'MESSAGE': 'Missing device_token'})
            s.srv.execute('INSERT OR REPLACE INTO devices VALUES (?,?,?,?)',
                          (tok, q.get('user_key'), q.get('show_key'), q.get('platform')))
            s.srv.commit()
            return self.reply(200, {'SUCCESS': True, 'MESSAGE': 'Saved'})
        self.reply(404, {'error': 'unknown method ' + m})

    def bookmark(self, q, form, key):
        """A bookmark / note action lands in the user's planner database (and so in its next sync)."""
        s, db = self.store, self.store.user(q.get('user_key'))
        action = q.get('action', '')
        link = form.get('link_key')
        row = db.execute('SELECT key_id FROM net_itinerary WHERE parent_key = ? AND link_key = ? AND show_id = ?',
                         (q.get('application_key'), link, q.get('show_key'))).fetchone()
        rid = row[0] if row else form.get('bookmark_key') or key
        vals = {'client_id': form.get('client_key'), 'show_id': q.get('show_key'),
                'parent_key': q.get('application_key'), 'link_key': link, 'type': 656,
                'sub_type': form.get('subtype'), 'updated': now(), 'status': '0'}
        if not row:
            vals['create_date'] = now()
        vals['active'] = 0 if form.get('active') == '0' else 1
        if 'description' in form or 'note' in form:
            vals['description'] = form.get('description', form.get('note'))
        if action == 'update_bookmark' and 'active' not in form:
            vals['active'] = 0
        s.upsert(db, 'net_itinerary', rid, vals)

    def role(self, crm, show):
        db = self.store.show
        rows = db.execute('SELECT p.key_id, d.title, d.sub_type, d.inv_dtl_key FROM con_parent p JOIN con_detail d '
                          'ON d.parent_key = p.key_id AND d.type = 634 AND d.active = 1 WHERE p.parent_key = ? '
                          'AND p.show_id = ? AND p.type IN (605,657) AND p.active = 1 ORDER BY d.sub_type',
                          (crm, show)).fetchall()
        rights = one(self.store.user(crm), 'SELECT access_rights FROM master_detail WHERE parent_key = ? AND '
                                           'type = 134 AND sub_type = 1 AND active = 1', (crm,))
        return {'ROLETITLE': rows[0]['title'] if rows else '', 'ROLETYPE': rows[0]['sub_type'] if rows else 0,
                'PARENTKEYS': ','.join(sorted({r['key_id'] for r in rows})), 'ACCESSRIGHTS': rights or '',
                'INVDTLKEYS': ','.join(r['inv_dtl_key'] for r in rows if r['inv_dtl_key'])}

    def login(self, email, password, show):
        acc = self.store.srv.execute('SELECT * FROM accounts WHERE lower(email) = lower(?)', (email,)).fetchone()
        if acc is None:
            return '23,No account matches this email address'
        if acc['password'] != password:
            return '21,The password is not valid'
        reg = self.store.show.execute('SELECT key_id FROM con_parent WHERE parent_key = ? AND show_id = ? AND type IN '
                                      '(605,657) AND active = 1 ORDER BY type', (acc['crm_key'], show)).fetchall()
        if not reg:
            return '24,No registration was found for this event'
        return '20,%s,%s' % (acc['crm_key'], reg[0][0])

    def appointment(self, master, appointee):
        s = self.store
        pk = one(s.srv, 'SELECT planner_key FROM appointments WHERE master_key = ? AND appointee_key = ?',
                 (master, appointee))
        if pk:
            return pk
        staffed = one(s.show, "SELECT count(*) FROM con_parent WHERE type = 657 AND active = 1 AND custom_link1 = ?",
                      (appointee,))
        person = one(s.show, 'SELECT count(*) FROM con_parent WHERE key_id = ? AND type = 605 AND active = 1',
                     (appointee,))
        return 'new' if staffed or person else 'no'

    def render_engine(self, _):
        """The appointment booking page: an existing booking (planner_key) or a form for a new one."""
        q = self.q
        r = self.store.srv.execute('SELECT * FROM appointments WHERE planner_key = ?', (q.get('planner_key'),)).fetchone()
        if r:
            body = '<h1>Appointment %s</h1><p>%s - %s</p>' % (r['planner_key'], r['start_date'], r['end_date'])
        else:
            body = ('<h1>Book an appointment</h1><form action="%s"><input type="hidden" name="method" value="setAppointment">'
                    % CFC + ''.join('<input type="hidden" name="%s" value="%s">' % (k, html.escape(q.get(v, ''))) for k, v in
                                    (('show_key', 'show_key'), ('master_key', 'master_key'), ('appointee_key', 'appoint_key')))
                    + '<input name="start_date"><input name="end_date"><button>Book</button></form>')
        self.reply(200, '<html><body>%s</body></html>' % body, 'text/html')

    def events(self, client):
        db = self.store.user(DEFAULT_USER)
        rows = db.execute(
            "SELECT d.status, p.key_id show_key, p.client_id client_key, p.company_name show_name, p.custom_date1, "
            "p.custom_date2, f.section_text8 custom_date, f.section_text1 venue, f.section_text2 city, "
            "f.section_text3 state, f.section_text4 country, f.description, p.updated FROM con_parent p "
            "JOIN con_detail d ON d.inv_dtl_key = p.key_id AND d.type = 991 AND d.sub_type = 12 AND d.active = 1 "
            "LEFT JOIN frm_detail f ON f.show_id = p.key_id AND f.type = 641 AND f.sub_type = 15 AND f.active = 1 "
            "WHERE p.type = 601 AND p.active = 1 AND (? IS NULL OR ? = '' OR p.client_id = ?) "
            "ORDER BY p.custom_date1 DESC", (client, client, client)).fetchall()
        return [dict(r) for r in rows]

    # ---- databases
    def sync(self, what):
        s, q = self.store, self.q
        if what == 'token':
            try:
                req = json.loads(self.body or '{}')
            except ValueError:
                return self.reply(400, {'error': 'bad json'})
            show, client = req.get('show_key'), req.get('client_key')
            if not one(s.show, 'SELECT 1 FROM frm_mast WHERE show_id = ? AND client_id = ? AND type = 991',
                       (show, client)):
                return self.reply(404, {'error': 'unknown show'})
            tok = issue('db')
            return self.reply(200, {'token': tok, 'show_key': show})
        since = int(q.get('vstamp') or 0)
        if what == 'db':
            if not valid(self.bearer(), 'db'):
                return self.reply(401, {'error': 'bad token'})
            if not one(s.show, 'SELECT 1 FROM frm_mast WHERE show_id = ? AND type = 991', (q.get('show_key'),)):
                return self.reply(404, {'error': 'unknown show'})
            data = s.export(s.show, s.show_ddl(), since, show=q.get('show_key'))
            name = 'eshowMainDBiOS7.sqlite' if since == 0 else 'showSync'
        elif what == 'polling':
            data = s.export(s.show, s.show_ddl(), since, where=POLL_WHERE, show=q.get('show_key'))
            name = 'pollingSync'
        elif what == 'user':
            if not q.get('user_key'):
                return self.reply(400, {'error': 'user_key missing'})
            data = s.export(s.user(q['user_key']), s.user_ddl(), since)
            name = 'userSync'
        else:
            return self.reply(404, {'error': 'no route'})
        self.reply(200, zipped(name, data), 'application/zip', {'X-Vstamp': str(s.vstamp)})

    def download(self, what):
        if what != 'userdb' or not self.q.get('user_key'):
            return self.reply(404, {'error': 'no route'})
        s = self.store
        self.reply(200, zipped('myPlannerDB', s.export(s.user(self.q['user_key']), s.user_ddl(), 0)),
                   'application/zip')

    def image(self, kind):
        s, q = self.store, self.q
        key = q.get('key') or q.get('show_key') or ''
        checks = {'splash': ('show', 'SELECT 1 FROM sup_mast WHERE key_id = ? AND type = 991 AND sub_type = 6'),
                  'menu': ('show', 'SELECT 1 FROM sup_mast WHERE key_id = ? AND type = 996'),
                  'banner': ('show', 'SELECT 1 FROM sup_mast WHERE key_id = ? AND type = 991'),
                  'thumbnail': ('show', 'SELECT 1 FROM frm_mast WHERE show_id = ? AND type = 991'),
                  'exhibitor': ('show', 'SELECT 1 FROM con_parent WHERE key_id = ? AND type IN (623,635)'),
                  'crm': ('show', 'SELECT 1 FROM con_parent WHERE parent_key = ? AND type IN (605,657)'),
                  'barcode': ('show', 'SELECT 1 FROM con_parent WHERE parent_key = ? AND type IN (605,657)')}
        if kind == 'post':  # a feed post's photo
            ok = one(s.srv, 'SELECT 1 FROM posts WHERE id = ? AND photo IS NOT NULL', (key,))
            return self.reply(200, png('post' + key, 64), 'image/png') if ok else self.reply(404, {})
        if kind.startswith('twitter/'):
            name = re.sub(r'(_normal|_bigger)?\.png$', '', kind[8:])  # the sizes twitter4j derives
            return self.reply(200, png(name), 'image/png') if self.tw_user(name) else self.reply(404, {})
        if kind not in checks or not one(s.show, checks[kind][1], (key,)):
            return self.reply(404, {'error': 'no image'})
        self.reply(200, png(kind + key + (q.get('updated') or ''), *((64, 16) if kind == 'banner' else ())), 'image/png')

    def doc_row(self, key):
        return self.store.show.execute('SELECT * FROM sup_mast WHERE key_id = ? AND type = 991 AND sub_type IN (3,9,10)',
                                       (key,)).fetchone()

    def document(self, key):
        row = self.doc_row(key)
        if row is None:
            return self.reply(404, {'error': 'no document'})
        self.reply(302, '', 'text/plain', {'Location': '%s/files/%s/%s' % (self.store.base, key, row['custom_text3'])})

    def file(self, rest):
        key, _, name = rest.partition('/')
        row = self.doc_row(key)
        if row is None or row['custom_text3'] != name:
            return self.reply(404, {'error': 'no file'})
        if name.lower().endswith('.png'):
            return self.reply(200, png(key, 64), 'image/png')
        self.reply(200, '%%PDF-1.4\n%% %s\n%% %s\n%%%%EOF\n' % (row['title'], row['description']),
                   'application/pdf')

    # ---- gaming, social feed, authentication
    def mobile(self, rest):
        s = self.store
        if rest == 'authentication':
            return self.reply(200, {'token': issue('api'), 'expires_in': 3600})
        if not self.authorized():
            return self.reply(401, {'error': 'Not authorized'})
        p = rest.split('/')
        if len(p) < 5 or p[0] != 'v1':
            return self.reply(404, {'error': 'no route'})
        feature, show, sub = p[1], p[3], p[4:]
        return (self.gaming if feature == 'gaming' else self.social)(show, sub)

    def activities(self, show):
        return [{'code': r['custom_text1'], 'name': r['title'], 'point': r['qty'], 'link_key': r['custom_link1']}
                for r in self.store.show.execute('SELECT * FROM sup_mast WHERE show_id = ? AND type = 103 AND '
                                                 'active = 1 ORDER BY display_order', (show,))]

    def leaderboard(self, show):
        acts = {a['code'].lower(): a for a in self.activities(show)}
        users = {}
        for r in self.store.srv.execute('SELECT * FROM stamps WHERE show_id = ?', (show,)):
            u = users.setdefault(r['badge_id'], {'total_points': 0, 'stamps': [], 'user': [
                {'badge_id': r['badge_id'], 'first_name': r['first_name'], 'last_name': r['last_name']}]})
            u['total_points'] += acts.get(r['code'].lower(), {}).get('point') or 0
            u['stamps'].append(r['code'])
        leaders = sorted(users.values(), key=lambda u: -u['total_points'])
        for i, u in enumerate(leaders):
            u['rank'] = i + 1
        return {'leaders': leaders, 'total_possible_points': sum(a['point'] or 0 for a in acts.values())}

    def gaming(self, show, sub):
        s, q = self.store, self.q
        if sub == ['activities']:
            return self.reply(200, self.activities(show))
        if sub and sub[0] == 'stamps' and len(sub) == 2 and self.command == 'POST':
            code = urllib.parse.unquote(sub[1]).strip()
            if code.lower() not in {a['code'].lower() for a in self.activities(show)}:
                return self.text('invalid stamp')
            if one(s.srv, 'SELECT 1 FROM stamps WHERE show_id = ? AND badge_id = ? AND lower(code) = lower(?)',
                   (show, q.get('badge_id'), code)):
                return self.text('stamp already collected')
            s.srv.execute('INSERT INTO stamps VALUES (?,?,?,?,?,?)', (show, q.get('badge_id'), code.upper(),
                                                                      q.get('first_name'), q.get('last_name'), now()))
            s.srv.commit()
            return self.text('stamp inserted')
        if sub and sub[0] == 'leaderboard':
            board = self.leaderboard(show)
            if len(sub) > 1:
                board['leaders'] = [u for u in board['leaders'] if u['user'][0]['badge_id'] == sub[1]]
            return self.reply(200, board)
        if len(sub) == 3 and sub[0] == 'users' and sub[2] == 'detail':
            mine = [u for u in self.leaderboard(show)['leaders'] if u['user'][0]['badge_id'] == sub[1]]
            return self.reply(200, mine[0] if mine else {'total_points': 0, 'stamps': [], 'user': []})
        if sub == ['info']:
            r = s.show.execute('SELECT * FROM sup_mast WHERE show_id = ? AND type = 283 AND sub_type = 2 AND active = 1',
                               (show,)).fetchone()
            return self.reply(200 if r else 404, {'title': r['title'], 'description': r['description'],
                                                  'start': r['custom_date1'], 'end': r['custom_date2']} if r else {})
        if sub == ['points']:
            if self.command == 'POST':
                body = json.loads(self.body or '{}').get('query', {})
                s.srv.execute('INSERT INTO points (show_id, user_id, parent_key, gaming_id, points, body) '
                              'VALUES (?,?,?,?,?,?)', (show, body.get('user_id'), body.get('parent_key'),
                                                       body.get('gaming_id'), body.get('points'), self.body))
                s.srv.commit()
                return self.reply(200, {'SUCCESS': True})
            got = one(s.srv, 'SELECT count(*) FROM points WHERE show_id = ? AND user_id = ? AND parent_key = ? '
                             'AND (? IS NULL OR gaming_id = ?)', (show, q.get('user_id'), q.get('parent_key'),
                                                                   q.get('gaming_id'), q.get('gaming_id')))
            return self.reply(200, {'COLLECTED': got > 0})
        self.reply(404, {'error': 'no route'})

    def post_json(self, r):
        s = self.store
        marks = s.srv.execute('SELECT kind, badge_id FROM post_marks WHERE post_id = ?', (r['id'],)).fetchall()
        likes = [m[1] for m in marks if m[0] == 'LIKE']
        return {'id': r['id'], 'position': r['id'], 'text': r['text'], 'photoUrl': r['photo'],
                'created': r['created'], 'likes': len(likes), 'likedBy': likes,
                'reportedBy': [m[1] for m in marks if m[0] == 'REPORT'],
                'comments': [{'text': c['text'], 'created': c['created'], 'user': self.poster(c)} for c in s.srv.execute(
                    'SELECT * FROM comments WHERE post_id = ? ORDER BY id', (r['id'],))],
                'userPosting': {'user': self.poster(r)}}

    def poster(self, r):
        crm = one(self.store.show, 'SELECT parent_key FROM con_parent WHERE order_number = ? AND type IN (605,657)',
                  (r['badge_id'],))
        return {'badgeId': r['badge_id'], 'firstName': r['first_name'], 'lastName': r['last_name'],
                'imageUrl': crm and '%s/images/crm?key=%s' % (self.store.base, crm)}

    def social(self, show, sub):
        s, q = self.store, self.q
        if not sub or sub[0] != 'feeds':
            return self.reply(404, {'error': 'no route'})
        sub = sub[1:]
        if not sub:
            pos = int(q.get('position') or 0)
            rows = s.srv.execute('SELECT * FROM posts WHERE show_id = ? AND (? <= 0 OR id <= ?) ORDER BY id DESC '
                                 'LIMIT 5', (show, pos, pos)).fetchall()
            return self.reply(200, [self.post_json(r) for r in rows])
        try:  # a post or a comment as the app sends it: text, badgeId, firstName, lastName
            b = json.loads(self.body or '{}') if self.command == 'POST' else {}
        except ValueError:
            return self.reply(400, {'error': 'bad json'})
        who = (b.get('badgeId'), b.get('firstName'), b.get('lastName'), (b.get('text') or '').strip())
        if sub == ['create'] and self.command == 'POST':
            if not who[3]:
                return self.reply(400, {'error': 'empty post'})
            cur = s.srv.execute('INSERT INTO posts (show_id, badge_id, first_name, last_name, text, created) '
                                'VALUES (?,?,?,?,?,?)', (show,) + who + (now(),))
            s.srv.commit()
            return self.reply(200, self.post_json(s.srv.execute('SELECT * FROM posts WHERE id = ?',
                                                                (cur.lastrowid,)).fetchone()))
        row = s.srv.execute('SELECT * FROM posts WHERE show_id = ? AND id = ?', (show, sub[0])).fetchone()
        if row is None:
            return self.reply(404, {'error': 'no post'})
        if len(sub) == 1:
            if self.command == 'DELETE':
                for t, k in (('posts', 'id'), ('post_marks', 'post_id'), ('comments', 'post_id')):
                    s.srv.execute('DELETE FROM %s WHERE %s = ?' % (t, k), (row['id'],))
                s.srv.commit()
                return self.reply(200, {'SUCCESS': True})
            return self.reply(200, self.post_json(row))
        kind = sub[1].upper()
        if kind in ('LIKE', 'REPORT'):
            if self.command == 'DELETE':
                s.srv.execute('DELETE FROM post_marks WHERE post_id = ? AND kind = ? AND badge_id = ?',
                              (row['id'], kind, q.get('badge_id')))
            else:
                s.srv.execute('INSERT OR IGNORE INTO post_marks VALUES (?,?,?)', (row['id'], kind, q.get('badge_id')))
            s.srv.commit()
            return self.reply(200, self.post_json(row))
        if kind == 'COMMENT' and self.command == 'POST' and who[3]:
            s.srv.execute('INSERT INTO comments (post_id, badge_id, first_name, last_name, text, created) '
                          'VALUES (?,?,?,?,?,?)', (row['id'],) + who + (now(),))
            s.srv.commit()
            return self.reply(200, self.post_json(row))
        self.reply(404, {'error': 'no route'})

    def webhook(self, rest):
        if not rest.endswith('/getLeaderboard'):
            return self.reply(404, {'error': 'no route'})
        if not self.authorized():
            return self.reply(401, {'error': 'Not authorized'})
        self.reply(200, self.leaderboard(self.q.get('showId')))

    # ---- Twitter (application-only auth, users/show, search/tweets), as twitter4j 4.0.7 reads them
    def twitter_token(self, _):
        auth = self.headers.get('Authorization') or ''
        try:
            key, _, secret = base64.b64decode(auth[6:]).decode().partition(':')
        except Exception:
            key = secret = None
        ok = one(self.store.show, 'SELECT 1 FROM frm_detail WHERE type = 641 AND sub_type = 16 AND active = 1 AND '
                                  'section_text1 = ? AND section_text2 = ?',
                 (urllib.parse.unquote(key or ''), urllib.parse.unquote(secret or '')))
        if not auth.startswith('Basic ') or not ok or 'grant_type=client_credentials' not in self.body:
            return self.reply(403, {'errors': [{'code': 99, 'message': 'Unable to verify your credentials'}]})
        self.reply(200, {'token_type': 'bearer', 'access_token': issue('tw')})

    @staticmethod
    def tw_date(d):
        return datetime.datetime.strptime(d, '%Y-%m-%d %H:%M:%S').strftime('%a %b %d %H:%M:%S +0000 %Y')

    def tw_user(self, screen, with_status=True):
        rows = self.store.srv.execute('SELECT * FROM tweets WHERE lower(screen_name) = lower(?) ORDER BY id DESC',
                                      (screen,)).fetchall()
        if not rows:
            return None
        r = rows[0]
        counts = self.store.srv.execute('SELECT followers, friends FROM tw_users WHERE screen_name = ?',
                                        (r['screen_name'],)).fetchone() or (0, 0)
        u = {'id': zlib.crc32(r['screen_name'].encode()), 'screen_name': r['screen_name'], 'name': r['name'],
             'profile_image_url_https': '%s/images/twitter/%s_normal.png' % (self.store.base, r['screen_name']),
             'followers_count': counts[0], 'friends_count': counts[1], 'statuses_count': len(rows),
             'created_at': self.tw_date(rows[-1]['created_at'])}
        if with_status:
            u['status'] = self.tw_status(r, False)
        return u

    def tw_status(self, r, with_user=True):
        st = {'id': r['id'], 'id_str': str(r['id']), 'text': r['text'], 'created_at': self.tw_date(r['created_at']),
              'entities': {'hashtags': [], 'urls': [], 'user_mentions': []}}
        if with_user:
            st['user'] = self.tw_user(r['screen_name'], False)
        return st

    def twitter(self, rest):
        if not valid(self.bearer(), 'tw'):
            return self.reply(401, {'errors': [{'code': 89, 'message': 'Invalid or expired token'}]})
        q = self.q
        if rest == 'users/show.json':
            u = self.tw_user(q.get('screen_name', ''))
            return self.reply(200, u) if u else self.reply(404, {'errors': [{'code': 50, 'message': 'User not found.'}]})
        if rest == 'search/tweets.json':
            words = [w.lower() for w in q.get('q', '').split() if w]
            count = int(q.get('count') or 15)
            rows = [r for r in self.store.srv.execute('SELECT * FROM tweets ORDER BY id DESC')
                    if all(w.lstrip('#') in r['text'].lower() for w in words)][:count]
            return self.reply(200, {'statuses': [self.tw_status(r) for r in rows], 'search_metadata': {
                'completed_in': 0.01, 'max_id': rows[0]['id'] if rows else 0, 'since_id': 0, 'count': count,
                'query': urllib.parse.quote(q.get('q', '')), 'refresh_url': ''}})
        self.reply(404, {'errors': [{'code': 34, 'message': 'Sorry, that page does not exist'}]})

    # ---- test hooks
    def admin(self, what):
        s = self.store
        if what == 'update' and self.command == 'POST':
            b = json.loads(self.body or '{}')
            db = s.user(b['user']) if b.get('user') else s.show
            if b.get('table') not in s.tables(db):
                return self.reply(400, {'error': 'unknown table'})
            s.upsert(db, b['table'], b['key_id'], b.get('set') or {})
            return self.reply(200, {'vstamp': s.vstamp})
        if what == 'tweet' and self.command == 'POST':
            b = json.loads(self.body or '{}')
            s.srv.execute('INSERT INTO tweets (screen_name, name, text, created_at) VALUES (?,?,?,?)',
                          (b['screen_name'], b.get('name'), b['text'], now()))
            s.srv.commit()
            return self.reply(200, {'SUCCESS': True})
        if what == 'state':
            table = {'analytics': 'analytics', 'devices': 'devices', 'points': 'points', 'stamps': 'stamps',
                     'posts': 'posts', 'appointments': 'appointments', 'resets': 'resets'}.get(self.q.get('what'))
            if table:
                return self.reply(200, [dict(r) for r in s.srv.execute('SELECT * FROM %s' % table)])
            if self.q.get('what') == 'bookmarks' and self.q.get('user'):
                return self.reply(200, [dict(r) for r in s.user(self.q['user']).execute('SELECT * FROM net_itinerary')])
        self.reply(404, {'error': 'no route'})


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('STUB_PORT', 8765))
    work = sys.argv[2] if len(sys.argv) > 2 else tempfile.mkdtemp(prefix='showstub-')
    os.makedirs(work, exist_ok=True)
    httpd = http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler)
    port = httpd.server_address[1]
    Handler.store = Store(work, 'http://127.0.0.1:%d' % port)
    print('stub server on http://127.0.0.1:%d (work %s)' % (port, work), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
