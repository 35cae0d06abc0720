#!/usr/bin/env python3
"""Stand-in for the app's backend service (service.example), written from the app's calls.

Not the real service: a small working replacement made from the call classes under
src/main/java/hu/priviren/{base,gaan}/communication and the player service. It serves HTTPS on
127.0.0.1:443 (env BACKEND_PORT) with the certificate that start.sh makes in run/:
  /Backdoor/RestAPI.svc/json/<Action>[/<arg>]  REST API: PascalCase JSON, query platform= and token=
  /Backdoor/player/<verb>                      mood engine: camelCase JSON, header authToken
  /img/<key>-<W>x<H>.png  /stream/<track>.wav  /ads/<ad>.wav   media that the answers point at
and plain HTTP on port 80 of the same host (env BACKEND_HTTP_PORT) for the terms page alone:
  /mobil/terms                                 terms.html beside this file
Users, tokens, playlists, my moods, opinions, the play log and the engine queues are kept in
memory while it runs; everything else is computed from catalogue.json beside this file. The ad
endpoints are a plain ad-service stand-in serving the ads of the data file and taking reports.
Errors answer a status >= 400 with a plain-text reason, which every call treats as a failure.
"""
import hashlib
import json
import os
import random
import re
import ssl
import struct
import threading
import traceback
import uuid
import zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
BASE = 'https://service.example'
REST, PLAYER = '/Backdoor/RestAPI.svc/json/', '/Backdoor/player/'
KINDS = ('Artist', 'Album', 'Genre', 'Track', 'Mood')
PLAY_TYPES = ('SIMPLEMOOD', 'ARTISTMOOD', 'TRACKMOOD', 'GENREMOOD', 'ONLINE', 'OFFLINE')
EMAIL = re.compile(r'^[^@\s"]+@[^@\s"]+\.[A-Za-z]{2,}$')
USERNAME = re.compile(r'^[A-Za-z0-9._-]{3,30}$')
CULTURE = re.compile(r'^[a-z]{2}(-[A-Za-z]{2})?$')
LOCK = threading.RLock()

CAT = {}          # the catalogue, indexed by uid
USERS = {}        # lower-case user name -> account
TOKENS = {}       # token -> account (anonymous accounts have no name)
ENGINES = {}      # mood engine uid -> session
PLAYS = {}        # track uid -> completed plays, feeds "Popular"
AD_REPORTS = []   # (ad uid, client) per listened ad


class Fail(Exception):
    def __init__(self, status, text):
        super().__init__(text)
        self.status, self.text = status, text


class Text(str):
    """A plain-text answer (the calls read it with RemoveOuterQuote or Integer.parseInt)."""


def quoted(s):
    return Text(json.dumps(s))


# ---------------------------------------------------------------- catalogue and accounts

def load(path):
    d = json.load(open(path, encoding='utf-8'))
    for k in ('genres', 'categories', 'artists', 'albums', 'tracks', 'playlists', 'moods'):
        CAT[k] = {e['uid']: e for e in d[k]}
    for al in CAT['albums'].values():
        al['tracks'] = []
    for ar in CAT['artists'].values():
        ar['albums'] = [al['uid'] for al in CAT['albums'].values() if ar['uid'] in al['artists']]
    for t in CAT['tracks'].values():
        al = CAT['albums'][t['album']]
        al['tracks'].append(t['uid'])
        t.setdefault('artists', al['artists'])
        t['genres'] = [al['genre']]
    CAT['banners'], CAT['ads'], CAT['ga'] = d['banners'], {a['uid']: a for a in d['ads']}, d['gaAccountCode']
    for u in d.get('users', []):
        add_user(u['userName'], u['password'], u['email'], 'en', u.get('facebookId'))


def new_account(name=None, password=None, email=None, culture='en', facebook=None):
    return {'uid': 'u-' + uuid.uuid4().hex[:12], 'name': name, 'password': password, 'email': email,
            'culture': culture, 'uiCulture': culture, 'facebook': facebook, 'profile': {},
            'playlists': {}, 'moods': {}, 'likes': {k: [] for k in KINDS}, 'bans': {k: set() for k in KINDS},
            'playlog': []}


def add_user(name, password, email, culture, facebook=None):
    USERS[name.lower()] = a = new_account(name, password, email, culture, facebook)
    return a


def issue(acct):
    tok = uuid.uuid4().hex
    TOKENS[tok] = acct
    return tok


def by_email(email):
    return next((a for a in USERS.values() if (a['email'] or '').lower() == email.lower()), None)


def by_facebook(fb):
    return next((a for a in USERS.values() if fb and a['facebook'] == fb), None)


def get(kind, uid):
    e = CAT[kind].get(uid)
    if e is None:
        raise Fail(404, 'not among the %s: %s' % (kind, uid))
    return e


def find_mood(uid, acct):
    m = CAT['moods'].get(uid) or (acct or {}).get('moods', {}).get(uid)
    if m is None:
        raise Fail(404, 'unknown mood: %s' % uid)
    return m


def exists(kind, uid, acct):
    if kind == 'Mood':
        return uid in CAT['moods'] or uid in acct['moods']
    return uid in CAT[kind.lower() + 's']


def tracks_of(artist_uid):
    return [t for t in CAT['tracks'].values() if artist_uid in t['artists']]


def similar(ar):
    """Other artists sharing a genre, most shared genres first."""
    g = set(ar['genres'])
    scored = [(len(g & set(o['genres'])), o) for o in CAT['artists'].values() if o is not ar]
    return [o for n, o in sorted(scored, key=lambda x: -x[0]) if n]


def banned(acct, t):
    b = acct['bans']
    return (t['uid'] in b['Track'] or t['album'] in b['Album'] or any(a in b['Artist'] for a in t['artists'])
            or any(g in b['Genre'] for g in t['genres']))


# ---------------------------------------------------------------- JSON shapes

def ext(uid):
    return 'ext-' + uid


def ne(e, camel=False):
    if camel:
        return {'uid': e['uid'], 'name': e['name'], 'externalUID': ext(e['uid'])}
    return {'UID': e['uid'], 'Name': e['name'], 'ExternalUID': ext(e['uid'])}


def names(kind, uids, camel=False):
    return [ne(CAT[kind][u], camel) for u in uids]


def pic(key, size):
    return '%s/img/%s-%dx%d.png' % (BASE, key, size[0], size[1])


def box(body, default=256):
    """(Width, Height) of an image-size body {Width,Height,BoxType}; BoxType 4 (origin) has none."""
    if isinstance(body, dict):
        w, h = body.get('Width'), body.get('Height')
        if isinstance(w, int) and isinstance(h, int) and w > 0 and h > 0:
            return w, h
    return default, default


def track_json(t, size):
    """Track description: TrackDescriptions, album track list, playlist items, favourites."""
    al = CAT['albums'][t['album']]
    return dict(ne(t), PictureUrl=pic(al['uid'], size), LengthInMillisec=t['seconds'] * 1000,
                Artists=names('artists', t['artists']), Genres=names('genres', t['genres']), Albums=[ne(al)])


def short_track(t, size):
    return dict(ne(t), PictureUrl=pic(t['album'], size))


def album_json(al, size, tracks=False):
    d = dict(ne(al), PictureUrl=pic(al['uid'], size), ReleaseYear=al['year'], NumberOfTracks=len(al['tracks']),
             Artists=names('artists', al['artists']), Genres=names('genres', [al['genre']]))
    if tracks:
        d['Tracks'] = [short_track(CAT['tracks'][u], size) for u in al['tracks']]
    return d


def artist_json(ar, size, full=False):
    d = dict(ne(ar), PictureUrl=pic(ar['uid'], size), Genres=names('genres', ar['genres']))
    if full:
        d['Albums'] = [album_json(CAT['albums'][u], size) for u in ar['albums']]
        d['Tracks'] = [short_track(t, size) for t in tracks_of(ar['uid'])]
    return d


def mood_json(m, size):
    return dict(ne(m), MoodPictureUrl=pic(m['uid'], size), IsPlaylistMood=False,
                Artists=names('artists', m['artists']), Genres=names('genres', m['genres']))


def playlist_json(p, size, tracks=True):
    """Displayable (featured) playlist; its image key really is ImageURL."""
    d = dict(ne(p), ImageURL=pic(p['uid'], size))
    if tracks:
        d['Tracks'] = [track_json(CAT['tracks'][u], size) for u in p['tracks']]
    return d


def my_playlist_json(p, owner_uid, size):
    return {'UID': p['uid'], 'Name': p['name'], 'OwnerUserUID': owner_uid, 'ImageURL': pic(p['uid'], size),
            'PlaylistItems': [track_json(CAT['tracks'][u], size) for u in p['tracks']]}


def stream_url(t):
    return '%s/stream/%s.wav' % (BASE, t['uid'])


# ---------------------------------------------------------------- mood engine (radio queues)

def candidates(kind, uid, acct):
    """Track groups of a radio seed: its own tracks first, then related ones."""
    tracks = list(CAT['tracks'].values())
    if kind == 0:
        m = find_mood(uid, acct)
        first = [t for t in tracks if set(t['artists']) & set(m['artists'])]
        return [first, [t for t in tracks if t not in first and set(t['genres']) & set(m['genres'])]]
    if kind == 1:
        first, sim = tracks_of(get('artists', uid)['uid']), {o['uid'] for o in similar(CAT['artists'][uid])}
        return [first, [t for t in tracks if t not in first and set(t['artists']) & sim]]
    if kind == 2:
        return [[t for t in tracks if get('genres', uid)['uid'] in t['genres']]]
    if kind == 3:
        seed = get('tracks', uid)
        same_artist = [t for t in tracks if t is not seed and set(t['artists']) & set(seed['artists'])]
        rest = [t for t in tracks if t is not seed and t not in same_artist and set(t['genres']) & set(seed['genres'])]
        return [[seed], same_artist, rest]
    raise Fail(400, 'unknown MoodEngineType: %r' % (kind,))


def fill(s, upto):
    """Extends the queue by shuffled passes over the seed's unbanned tracks until index upto exists."""
    while len(s['queue']) <= upto:
        groups = [[t['uid'] for t in g if not banned(s['acct'], t)] for g in candidates(s['kind'], s['seed'], s['acct'])]
        if not any(groups):
            raise Fail(404, 'nothing left to play for %s' % s['seed'])
        if s['queue']:
            more = [u for g in groups for u in g]
            s['rnd'].shuffle(more)
            recent = set(s['queue'][-(len(more) // 2 or 1):])
            more.sort(key=lambda u: u in recent)        # the latest ones go to the end of the pass
        else:
            more = []
            for g in groups:
                s['rnd'].shuffle(g)
                more += g
        s['queue'] += more


def start_engine(acct, kind, uid):
    if not isinstance(uid, str) or not uid:
        raise Fail(400, 'UID missing')
    s = {'uid': str(uuid.uuid4()), 'acct': acct, 'kind': kind, 'seed': uid, 'queue': [], 'pos': 0,
         'rnd': random.Random(uid)}
    fill(s, 0)
    ENGINES[s['uid']] = s
    return s


def engine(uid):
    s = ENGINES.get(uid)
    if s is None:
        raise Fail(404, 'unknown mood engine: %s' % uid)
    return s


def move(s, delta, event=None):
    """Walks the queue; banned tracks ahead are dropped first. A walk before the start stays at 0."""
    if event:
        s['acct']['playlog'].append((s['queue'][s['pos']], event))
        if event == 'Play':
            PLAYS[s['queue'][s['pos']]] = PLAYS.get(s['queue'][s['pos']], 0) + 1
    s['queue'] = s['queue'][:s['pos'] + 1] + [u for u in s['queue'][s['pos'] + 1:]
                                              if not banned(s['acct'], CAT['tracks'][u])]
    s['pos'] = max(0, s['pos'] + delta)
    fill(s, s['pos'])


def ptk(t, acct, size):
    al = CAT['albums'][t['album']]
    return {'uid': t['uid'], 'name': t['name'], 'externalUID': ext(t['uid']), 'pictureUrl': pic(al['uid'], size),
            'artists': names('artists', t['artists'], True), 'genres': names('genres', t['genres'], True),
            'albums': [ne(al, True)],
            'opinion': {'liked': t['uid'] in acct['likes']['Track'], 'banned': t['uid'] in acct['bans']['Track']}}


def current(s, size):
    t = CAT['tracks'][s['queue'][s['pos']]]
    return {'trackDescription': ptk(t, s['acct'], size),
            'audioStream': {'url': stream_url(t), 'lengthInMillisec': t['seconds'] * 1000}}


def window(s, start, n):
    fill(s, start + n - 1)
    return [CAT['tracks'][u] for u in s['queue'][start:start + n]]


def count(body, key, default):
    v = body.get(key, default)
    if not isinstance(v, int) or v < 0:
        raise Fail(400, '%s must be a non-negative number' % key)
    return v


def player(verb, body, acct):
    size = box(body.get('CurrentTrackBoxSize'), 512)
    list_size = box(body.get('TrackListBoxSize'), 512)
    n = count(body, 'TrackListDisplayCount', 10)
    if verb == 'initialize':
        s = start_engine(acct, body.get('MoodEngineType'), body.get('UID'))
        return {'moodEngineUid': s['uid'], 'trackList': [ptk(t, acct, list_size) for t in window(s, 1, n)],
                'currentTrack': current(s, size)}
    s = engine(body.get('moodEngineUid'))
    if s['acct'] is not acct:
        raise Fail(403, 'mood engine of another user')
    if verb == 'get':
        played = s['queue'][max(0, s['pos'] - count(body, 'PlayedListDisplayCount', 0)):s['pos']]
        return {'trackList': [ptk(t, acct, list_size) for t in window(s, s['pos'] + 1, n)],
                'playedTrackList': [ptk(CAT['tracks'][u], acct, list_size) for u in played],
                'currentTrack': {'trackDescription': current(s, size)['trackDescription']}}
    if verb == 'next':
        move(s, 1, 'Skip')
    elif verb == 'complete':
        move(s, 1, 'Play')
    elif verb == 'back':
        move(s, -1)
    elif verb == 'jump':
        if not isinstance(body.get('JumpPosition'), int):
            raise Fail(400, 'JumpPosition missing')
        move(s, body['JumpPosition'], 'Skip' if body['JumpPosition'] > 0 else None)
    else:
        raise Fail(404, 'unknown player call: %s' % verb)
    return current(s, size)


# ---------------------------------------------------------------- REST actions

ACTIONS = {}


def action(names_, methods='GET', auth='any'):
    """auth: '' no token, 'any' any valid token (anonymous too), 'user' a signed-in user's token."""
    def reg(fn):
        for n in names_.split():
            ACTIONS[n] = (methods.split(), auth, fn)
        return fn
    return reg


class Req:
    def __init__(self, name, arg, q, body, acct):
        self.name, self.arg, self.q, self.body, self.acct = name, arg, q, body, acct

    def need(self, key):
        v = self.q.get(key)
        if not v:
            raise Fail(400, 'query parameter %s missing' % key)
        return v

    def num(self, key, default):
        try:
            return int(self.q.get(key, default))
        except ValueError:
            raise Fail(400, '%s must be a number' % key)

    def obj(self):
        if not isinstance(self.body, dict):
            raise Fail(400, 'a JSON object body is expected')
        return self.body


def sso_provider(provider):
    if provider != 'Facebook':
        raise Fail(400, 'unknown ssoProvider: %s' % provider)


# sign-in, sign-up, passwords

@action('GetAuthToken', 'POST', '')
def sign_in(r):
    b = r.obj()
    name = str(b.get('UserName') or '')
    u = USERS.get(name.lower()) or by_email(name)
    if u is None or u['password'] is None or u['password'] != b.get('Password'):
        return Text('')          # SignInCall: an empty body is a refused sign-in
    return quoted(issue(u))


@action('GetAnonymToken', 'GET', '')
def anonym_sign_in(r):
    return quoted(issue(new_account()))


@action('GetAuthTokenSSOWithUserName', 'GET', '')
def facebook_token(r):
    sso_provider(r.q.get('ssoProvider'))
    u = by_facebook(r.need('ssoUserID'))
    return {'Token': issue(u), 'UserName': u['name']} if u else {'Token': None, 'UserName': None}


@action('GAAccountCode', 'GET', '')
def ga_account(r):
    return quoted(CAT['ga'])


@action('SignUp', 'POST', '')
def sign_up(r):
    """0 ok, 1 e-mail invalid, 2 user name invalid, 3 e-mail taken, 4 password invalid, 5 user name taken."""
    b = r.obj()
    name, email, pw = str(b.get('UserName') or ''), str(b.get('Email') or ''), b.get('Password')
    if not EMAIL.match(email):
        return Text('1')
    if not USERNAME.match(name):
        return Text('2')
    if not isinstance(pw, str) or len(pw) < 6:
        return Text('4')
    if name.lower() in USERS:
        return Text('5')
    if by_email(email):
        return Text('3')
    add_user(name, pw, email, b.get('Culture') or 'en')
    return Text('0')


@action('SSOSignUp', 'POST', '')
def facebook_sign_up(r):
    """0 ok, 1 e-mail invalid, 2 e-mail taken, 3 user name taken (FacebookRegisterFragment), 4 user name
    invalid, 5 Facebook id already signed up. externalUserID is "<facebookId>|access_token=<token>"."""
    sso_provider(r.q.get('ssoProvider'))
    b, fb = r.obj(), r.need('externalUserID').split('|')[0]
    name, email = str(b.get('UserName') or ''), str(b.get('Email') or '')
    if not EMAIL.match(email):
        return Text('1')
    if by_email(email):
        return Text('2')
    if name.lower() in USERS:
        return Text('3')
    if not USERNAME.match(name):
        return Text('4')
    if by_facebook(fb):
        return Text('5')
    add_user(name, None, email, b.get('Culture') or 'en', fb)
    return Text('0')


@action('ResetPassword', 'POST', '')
def reset_password(r):
    """0 mail sent, 1 unknown e-mail, 2 invalid e-mail; bare digits (ResetPasswordCall parses the raw body)."""
    email = r.body if isinstance(r.body, str) else ''
    if not EMAIL.match(email):
        return Text('2')
    u = by_email(email)
    if u is None:
        return Text('1')
    print('password reset mail for %s <%s>' % (u['name'], u['email']), flush=True)
    return Text('0')


@action('ChangePassword', 'POST', 'user')
def change_password(r):
    """0 changed, 1 current password wrong, 2 new password invalid."""
    b = r.obj()
    if r.acct['password'] is None or b.get('CurrentPassword') != r.acct['password']:
        return Text('1')
    if not isinstance(b.get('NewPassword'), str) or len(b['NewPassword']) < 6:
        return Text('2')
    r.acct['password'] = b['NewPassword']
    return Text('0')


# profile, settings, culture, Facebook connection

PROFILE_KEYS = ('NickName', 'SettlementName', 'IsMale', 'LastName', 'FirstName', 'WebPageUrl', 'EmailAddress',
                'About', 'DateOfBirth', 'ProfileVisibility', 'TVPassword', 'Switches', 'CustomSettings')


@action('MySettingsWithProfileImage', 'POST', 'user')
def profile(r):
    a = r.acct
    p = dict.fromkeys(PROFILE_KEYS)
    p.update(NickName=a['name'], EmailAddress=a['email'], ProfileVisibility=0, Switches=[], CustomSettings=[])
    p.update(a['profile'])
    p['ProfileImageStreamUrl'] = pic(a['uid'], box(r.body, 100))
    return p


@action('SaveMySettings', 'POST', 'user')
def save_settings(r):
    b = r.obj()
    flags = {'FirstNameIsTooLong': len(str(b.get('FirstName') or '')) > 50,
             'LastNameIsTooLong': len(str(b.get('LastName') or '')) > 50}
    if not any(flags.values()):
        if not isinstance(b.get('ProfileVisibility', 0), int):
            raise Fail(400, 'ProfileVisibility must be a number')
        r.acct['profile'].update({k: b[k] for k in PROFILE_KEYS if k in b})
    return dict(Success=not any(flags.values()), **flags)


@action('SetMyUICulture2', 'POST', 'user')
def set_ui_culture(r):
    if not isinstance(r.body, str) or not CULTURE.match(r.body):
        raise Fail(400, 'a culture such as "en" is expected')
    r.acct['uiCulture'] = r.body
    return quoted(r.body)


@action('SSOConnect', 'GET', 'user')
def facebook_connect(r):
    sso_provider(r.q.get('ssoProvider'))
    fb = r.need('externalUserID').split('|')[0]
    other = by_facebook(fb)
    if other is not None and other is not r.acct:
        raise Fail(409, 'this Facebook user is connected to another account')
    r.acct['facebook'] = fb
    return Text('true')


@action('SSODisconnect', 'GET', 'user')
def facebook_disconnect(r):
    sso_provider(r.q.get('ssoProvider'))
    r.acct['facebook'] = None
    return Text('true')


@action('SSOExternalUserID', 'GET', 'user')
def facebook_external_id(r):
    sso_provider(r.q.get('ssoProvider'))
    return quoted(r.acct['facebook'] or '')


# opinions and favourites

def opinion_action(verb, kind):
    def fn(r):
        if not exists(kind, r.arg, r.acct):
            raise Fail(404, 'unknown %s: %s' % (kind.lower(), r.arg))
        likes, bans = r.acct['likes'][kind], r.acct['bans'][kind]
        if verb in ('Like', 'Unlike', 'Ban') and r.arg in likes:
            likes.remove(r.arg)
        if verb == 'Like':
            likes.insert(0, r.arg)
            bans.discard(r.arg)
        elif verb == 'Ban':
            bans.add(r.arg)
        elif verb == 'Unban':
            bans.discard(r.arg)
        return Text('true')
    return fn


def opinions_read(kind):
    def fn(r):
        if not isinstance(r.body, list):
            raise Fail(400, 'a JSON array of uids is expected')
        return [{'EntityUID': u, 'Liked': u in r.acct['likes'][kind], 'Banned': u in r.acct['bans'][kind]}
                for u in r.body]
    return fn


for _kind in KINDS:
    for _verb in ('Like', 'Unlike', 'Ban', 'Unban'):
        action(_verb + _kind, 'GET', 'user')(opinion_action(_verb, _kind))
    action(_kind + 'Opinions', 'POST', 'any')(opinions_read(_kind))


@action('FavoriteAlbums', 'POST', 'user')
def favorite_albums(r):
    return [album_json(CAT['albums'][u], box(r.body)) for u in r.acct['likes']['Album']][:r.num('maxCount', 100)]


@action('FavoriteArtists', 'POST', 'user')
def favorite_artists(r):
    return [artist_json(CAT['artists'][u], box(r.body)) for u in r.acct['likes']['Artist']][:r.num('maxCount', 100)]


@action('FavoriteMoods', 'POST', 'user')
def favorite_moods(r):
    moods = [CAT['moods'].get(u) or r.acct['moods'].get(u) for u in r.acct['likes']['Mood']]
    return [mood_json(m, box(r.body)) for m in moods if m][:r.num('maxCount', 100)]


@action('FavoriteTracks', 'POST', 'user')
def favorite_tracks(r):
    return [track_json(CAT['tracks'][u], box(r.body)) for u in r.acct['likes']['Track']][:r.num('maxCount', 100)]


# my playlists and my moods

def own(r, what, uid):
    item = r.acct[what].get(uid)
    if item is None:
        raise Fail(404, 'no such %s of this user: %s' % (what[:-1], uid))
    return item


def uids_of(items, key, kind):
    if not isinstance(items, list):
        raise Fail(400, '%s must be an array' % key)
    out = [i.get(key) if isinstance(i, dict) else None for i in items]
    for u in out:
        if u not in CAT[kind]:
            raise Fail(400, 'not among the %s: %s' % (kind, u))
    return out


@action('GetMyPlaylists', 'POST', 'user')
def my_playlists(r):
    return [my_playlist_json(p, r.acct['uid'], box(r.body, 100)) for p in r.acct['playlists'].values()]


@action('GetMyPlaylist', 'POST', 'user')
def my_playlist(r):
    return my_playlist_json(own(r, 'playlists', r.need('playlistUID')), r.acct['uid'], box(r.body, 100))


@action('StoreMyPlaylist', 'POST', 'user')
def store_my_playlist(r):
    """Creates (no UID) or updates a playlist; answers its uid as a JSON string."""
    b = r.obj()
    items = uids_of(b['PlaylistItems'], 'UID', 'tracks') if b.get('PlaylistItems') is not None else None
    if b.get('UID'):
        p = own(r, 'playlists', b['UID'])
    else:
        if not isinstance(b.get('Name'), str) or not b['Name'].strip():
            raise Fail(400, 'a new playlist needs a Name')
        p = {'uid': 'upl-' + uuid.uuid4().hex[:12], 'name': b['Name'], 'tracks': []}
        r.acct['playlists'][p['uid']] = p
    if isinstance(b.get('Name'), str) and b['Name'].strip():
        p['name'] = b['Name']
    if items is not None:
        p['tracks'] = items
    return quoted(p['uid'])


@action('DeleteMyPlaylist', 'GET', 'user')
def delete_my_playlist(r):
    own(r, 'playlists', r.arg)
    del r.acct['playlists'][r.arg]
    return Text('true')


@action('MyMoods', 'POST', 'user')
def my_moods(r):
    return [mood_json(m, box(r.body, 100)) for m in r.acct['moods'].values()]


@action('StoreMyMood', 'POST', 'user')
def store_my_mood(r):
    """Body MoodItemModel.getJSON(): {UID?, Name?, ArtistMoodItems:[{ArtistUID}], GenreMoodItems:[{GenreUID}]};
    answers the mood's uid as a JSON string. Without Name a new mood is called "My mood"."""
    b = r.obj()
    artists = uids_of(b['ArtistMoodItems'], 'ArtistUID', 'artists') if b.get('ArtistMoodItems') is not None else None
    genres = uids_of(b['GenreMoodItems'], 'GenreUID', 'genres') if b.get('GenreMoodItems') is not None else None
    name = b['Name'] if isinstance(b.get('Name'), str) and b['Name'].strip() else None
    if b.get('UID'):
        m = own(r, 'moods', b['UID'])
    else:
        m = {'uid': 'umd-' + uuid.uuid4().hex[:12], 'name': name or 'My mood', 'artists': [], 'genres': []}
        r.acct['moods'][m['uid']] = m
    m['name'] = name or m['name']
    m['artists'] = m['artists'] if artists is None else artists
    m['genres'] = m['genres'] if genres is None else genres
    return quoted(m['uid'])


@action('DeleteMyMood', 'GET', 'user')
def delete_my_mood(r):
    own(r, 'moods', r.arg)
    del r.acct['moods'][r.arg]
    if r.arg in r.acct['likes']['Mood']:
        r.acct['likes']['Mood'].remove(r.arg)
    return Text('true')


# catalogue reads

@action('AlbumInfo', 'POST')
def album_info(r):
    return album_json(get('albums', r.need('albumUID')), box(r.body), tracks=True)


@action('AlbumTrackList', 'POST')
def album_track_list(r):
    al = get('albums', r.need('albumUID'))
    return [track_json(CAT['tracks'][u], box(r.body, 512)) for u in al['tracks']]


@action('ArtistInfo', 'POST')
def artist_info(r):
    return artist_json(get('artists', r.need('artistUID')), box(r.body), full=True)


@action('GetSimilarArtists', 'POST')
def similar_artists(r):
    return [artist_json(o, box(r.body)) for o in similar(get('artists', r.need('artistUID')))][:r.num('count', 20)]


@action('TrackDescriptions', 'POST')
def track_descriptions(r):
    b = r.obj()
    if not isinstance(b.get('TrackUIDs'), list):
        raise Fail(400, 'TrackUIDs missing')
    size = box(b.get('PictureSize'), 512)
    return [track_json(CAT['tracks'][u], size) for u in b['TrackUIDs'] if u in CAT['tracks']]


def picture_urls(kind):
    def fn(r):
        b = r.obj()
        size, out = box(b.get('Size'), 100), []
        for u in b.get('ContentUIDs') or []:
            if kind == 'Track' and u in CAT['tracks']:
                out.append({'ContentUID': u, 'PictureUrl': pic(CAT['tracks'][u]['album'], size)})
            elif kind != 'Track' and exists(kind, u, r.acct):
                out.append({'ContentUID': u, 'PictureUrl': pic(u, size)})
        return out
    return fn


for _kind in ('Artist', 'Album', 'Mood', 'Track'):
    action(_kind + 'PictureUrls', 'POST')(picture_urls(_kind))


@action('AllGenres', 'GET')
def all_genres(r):
    return [dict(ne(g), PictureUrl=pic(g['uid'], box(r.body))) for g in CAT['genres'].values()]


@action('GetCategories', 'GET')
def categories(r):
    t = r.need('categoryType')
    if t not in ('FeaturedMood', 'FeaturedPlaylist'):
        raise Fail(400, 'unknown categoryType: %s' % t)
    return [dict(ne(c), Type=t) for c in CAT['categories'].values() if t in c['types']]


@action('MoodsByCategoryUID', 'POST')
def moods_by_category(r):
    c = get('categories', r.arg)
    return [mood_json(m, box(r.body)) for m in CAT['moods'].values() if m['category'] == c['uid']]


@action('GetHomeMoods', 'POST')
def home_moods(r):
    t, n = r.q.get('categoryType', 'FeaturedMood'), r.num('number', 10)
    return [dict(ne(c), Moods=[mood_json(m, box(r.body)) for m in CAT['moods'].values() if m['category'] == c['uid']][:n])
            for c in CAT['categories'].values() if t in c['types']]


@action('GetFeaturedPlaylistGenreCategories', 'GET')
def playlist_genres(r):
    used = {p['genre'] for p in CAT['playlists'].values()}
    return [ne(g) for g in CAT['genres'].values() if g['uid'] in used]


@action('GetDisplayablePlaylistByCategoryUIDPublic', 'POST')
def playlists_by_category(r):
    c = get('categories', r.need('categoryUID'))
    return [playlist_json(p, box(r.body, 512), r.q.get('excludeTracks') != 'true')
            for p in CAT['playlists'].values() if p['category'] == c['uid']]


@action('GetDisplayablePlaylistByGenreUIDPublic', 'POST')
def playlists_by_genre(r):
    g = get('genres', r.need('genreUID'))
    return [playlist_json(p, box(r.body, 512), r.q.get('excludeTracks') != 'true')
            for p in CAT['playlists'].values() if p['genre'] == g['uid']]


@action('GetDisplayablePlaylistByUIDPublic', 'POST')
def featured_playlist(r):
    return playlist_json(get('playlists', r.need('playlistUID')), box(r.body, 512))


@action('FeaturedPlaylistForDisplayPublic', 'POST')
def featured_playlists(r):
    return [my_playlist_json(p, None, box(r.body, 300)) for p in CAT['playlists'].values()]


@action('GetHomeContent', 'POST')
def home_content(r):
    """New = latest releases, Popular = catalogue popularity plus plays, Editoral (sic) = moods, those
    nearest the user's liked artists and genres first."""
    size, albums = box(r.body), list(CAT['albums'].values())
    new = sorted(albums, key=lambda a: -a['year'])[:6]
    popular = sorted(albums, key=lambda a: -(a['popularity'] + sum(PLAYS.get(t, 0) for t in a['tracks'])))[:6]
    liked = set(r.acct['likes']['Artist']) | set(r.acct['likes']['Genre'])
    moods = sorted(CAT['moods'].values(), key=lambda m: -len(liked & set(m['artists'] + m['genres'])))
    return {'New': [album_json(a, size) for a in new], 'Popular': [album_json(a, size) for a in popular],
            'Editoral': [mood_json(m, size) for m in moods]}


@action('BannersForDisplay', 'POST')
def banners(r):
    size, out = box(r.body, 600), []
    for i, b in enumerate(CAT['banners']):
        if b['area'] == r.arg:
            d = {'ImageUrl': pic('banner-%d' % i, size), 'Url': b.get('url')}
            if b.get('mood'):
                d['MoodReadOnly'] = mood_json(CAT['moods'][b['mood']], size)
            out.append(d)
    return out


@action('AudioStream', 'GET')
def audio_stream(r):
    t = get('tracks', r.arg)
    return {'Url': stream_url(t), 'LengthInMillisec': t['seconds'] * 1000}


@action('RegisterTrackPlaylogEvent', 'GET')
def register_playlog(r):
    t, event = get('tracks', r.need('trackUID')), r.need('eventType')
    if event not in ('Play', 'Skip'):
        raise Fail(400, 'eventType must be Play or Skip')
    r.acct['playlog'].append((t['uid'], event))
    if event == 'Play':
        PLAYS[t['uid']] = PLAYS.get(t['uid'], 0) + 1
    return Text('')


# searches

def matching(kind, text, artist=False, album=False):
    s = text.casefold().strip()

    def hit(e):
        words = [e['name']] + ([CAT['artists'][a]['name'] for a in e.get('artists', [])] if artist else [])
        if album and kind == 'tracks':
            words.append(CAT['albums'][e['album']]['name'])
        return any(s in w.casefold() for w in words)
    found = [e for e in CAT[kind].values() if hit(e)]
    return sorted(found, key=lambda e: (not e['name'].casefold().startswith(s), e['name'].casefold()))


def new_search(kind):
    """startIndex is the 1-based index of the first item of the page; Head only with isHead=true."""
    def fn(r):
        start, size, image = max(r.num('startIndex', 1), 1), r.num('pagesize', 10), r.num('imageSize', 0)
        if not 0 < size <= 100:
            raise Fail(400, 'pagesize must be 1..100')
        hits = matching(kind, r.arg, r.q.get('isArtist') == 'true', r.q.get('isAlbum') == 'true')
        result = []
        for e in hits[start - 1:start - 1 + size]:
            d = ne(e)
            if image:
                d['ImageUrl'] = pic(e['album'] if kind == 'tracks' else e['uid'], (image, image))
            if kind != 'artists':
                d['Artist'] = names('artists', e['artists'])
            if kind == 'tracks':
                d['Album'] = [ne(CAT['albums'][e['album']])]
            result.append(d)
        out = {'Head': {'Count': len(hits), 'PageSize': size, 'Query': r.arg}} if r.q.get('isHead') == 'true' else {}
        out['Result'] = result
        return out
    return fn


def global_search(kind):
    """Older search: names with a word starting with the prefix; start is a 0-based offset."""
    def fn(r):
        s, start, n = r.arg.casefold(), max(r.num('start', 0), 0), r.num('count', 10)
        hits = [e for e in CAT[kind].values() if any(w.startswith(s) for w in e['name'].casefold().split())]
        return [ne(e) for e in hits[start:start + n]]
    return fn


for _name, _kind in (('Track', 'tracks'), ('Album', 'albums'), ('Artist', 'artists')):
    action('SearchBy' + _name, 'GET')(new_search(_kind))
    action('SearchForGlobal' + _name, 'GET')(global_search(_kind))


# older mood engine (MoodEngineBase): only its init sends a token

ENGINE_KINDS = {'Mood': 0, 'Artist': 1, 'Genre': 2, 'Track': 3}


@action(' '.join('MoodEngineInitializeBy' + k for k in ENGINE_KINDS), 'GET')
def legacy_init(r):
    return quoted(start_engine(r.acct, ENGINE_KINDS[r.name[len('MoodEngineInitializeBy'):]], r.arg)['uid'])


@action('MoodEngineSkip MoodEngineBack', 'GET', '')
def legacy_step(r):
    uid, _, n = r.arg.partition('/')
    try:
        n = int(n or 1)
    except ValueError:
        raise Fail(400, 'step count must be a number')
    move(engine(uid), n if r.name == 'MoodEngineSkip' else -n, 'Skip' if r.name == 'MoodEngineSkip' else None)
    return Text('true')


@action('MoodEngineTrackPlayingCompleted MoodEngineKeepAlive MoodEngineRelease MoodEngineReinitialize', 'GET', '')
def legacy_engine(r):
    s = engine(r.arg)
    if r.name == 'MoodEngineTrackPlayingCompleted':
        move(s, 1, 'Play')
    elif r.name == 'MoodEngineRelease':
        del ENGINES[s['uid']]
    elif r.name == 'MoodEngineReinitialize':
        s.update(queue=[], pos=0, rnd=random.Random(s['seed']))
        fill(s, 0)
    return Text('true')


@action('MoodEngineGetNowPlaying', 'POST', '')
def legacy_now_playing(r):
    """LastTracks = played ones (up to lastSize), NextTracks = the current track and those after it."""
    s, size = engine(r.arg), box(r.body, 100)
    last = s['queue'][max(0, s['pos'] - r.num('lastSize', 0)):s['pos']]
    return {'LastTracks': [track_json(CAT['tracks'][u], size) for u in last],
            'NextTracks': [track_json(t, size) for t in window(s, s['pos'], max(r.num('nextSize', 10), 1))]}


# ad service stand-in

@action('GetAdvertisement', 'GET')
def get_advertisement(r):
    if r.q.get('type') not in PLAY_TYPES:
        raise Fail(400, 'type must be one of ' + ', '.join(PLAY_TYPES))
    if not r.q.get('client'):
        raise Fail(400, 'client is required')
    if not CAT['ads']:
        raise Fail(404, 'no advertisement')
    ads = list(CAT['ads'].values())
    ad = ads[len(AD_REPORTS) % len(ads)]
    return {'Uid': ad['uid'], 'AdUrl': '%s/ads/%s.wav' % (BASE, ad['uid']), 'AudioLength': ad['seconds'] * 1000,
            'FirstSound': ad['firstSound'], 'Frequency': ad['frequency'], 'Title': ad.get('title'),
            'SubTitle': ad.get('subTitle'), 'ImageUrl': pic(ad['uid'], (512, 512)), 'TargetUrl': ad.get('targetUrl')}


@action('ReportAdvertisment', 'POST', '')
def report_advertisement(r):
    b = r.obj()
    if b.get('AdUid') not in CAT['ads']:
        raise Fail(404, 'unknown advertisement: %s' % b.get('AdUid'))
    AD_REPORTS.append((b['AdUid'], b.get('Client')))
    return Text('')


# ---------------------------------------------------------------- media and HTTP plumbing

@lru_cache(maxsize=256)
def png(key, w, h):
    """A solid-colour PNG; the colour comes from the key, so each picture is told apart."""
    rgb = bytes(60 + c % 140 for c in hashlib.md5(key.encode()).digest()[:3])
    raw = (b'\x00' + rgb * w) * h

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav(ms=1000, rate=8000):
    """A short silent 8-bit mono WAV: a valid stream for every track and ad."""
    n = rate * ms // 1000
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', n) + b'\x80' * n)


PAGES = {'/': 'service.example stand-in', '/news': 'News from Gaan', '/premium': 'Gaan Premium'}


def media(path):
    m = re.match(r'^/img/(.+)-(\d+)x(\d+)(m\d?)?\.png$', path)
    if m:
        return 'image/png', png(m.group(1), min(max(int(m.group(2)), 1), 1024), min(max(int(m.group(3)), 1), 1024))
    m = re.match(r'^/(stream|ads)/([^/]+)\.wav$', path)
    if m:
        get('tracks' if m.group(1) == 'stream' else 'ads', m.group(2))
        return 'audio/wav', wav()
    if path in PAGES:
        return 'text/html; charset=utf-8', ('<html><body><h1>%s</h1></body></html>' % PAGES[path]).encode()
    raise Fail(404, 'not found: %s' % path)


def encode(value):
    if isinstance(value, Text):
        return 'text/plain; charset=utf-8', value.encode('utf-8')
    return 'application/json; charset=utf-8', json.dumps(value).encode('utf-8')


def parse_body(raw):
    if not raw.strip():
        return None
    try:
        return json.loads(raw.decode('utf-8'))
    except ValueError:
        raise Fail(400, 'the body is not JSON')


def route(method, path, q, raw, headers):
    if path.startswith(REST):
        name, _, arg = path[len(REST):].partition('/')
        if name not in ACTIONS:
            raise Fail(404, 'unknown action: %s' % name)
        methods, auth, fn = ACTIONS[name]
        if method not in methods:
            raise Fail(405, '%s takes %s' % (name, ' or '.join(methods)))
        if q.get('platform') != 'android':
            raise Fail(400, 'platform=android missing')
        acct = TOKENS.get(q.get('token') or '')
        if auth and acct is None:
            raise Fail(401, 'missing or unknown token')
        if auth == 'user' and acct['name'] is None:
            raise Fail(403, 'an anonymous token cannot do this; sign in first')
        return encode(fn(Req(name, unquote(arg), q, parse_body(raw), acct)))
    if path.startswith(PLAYER):
        if method != 'POST':
            raise Fail(405, 'the player takes POST')
        acct = TOKENS.get(headers.get('authToken') or '')
        if acct is None:
            raise Fail(401, 'missing or unknown authToken header')
        body = parse_body(raw)
        if not isinstance(body, dict):
            raise Fail(400, 'a JSON object body is expected')
        return encode(player(path[len(PLAYER):], body, acct))
    if method != 'GET':
        raise Fail(405, 'GET only')
    return media(path)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 60                # idle keep-alive connections are closed after a minute
    server_version = 'service.example-stand-in'

    def do_GET(self):
        self.serve('GET')

    def do_POST(self):
        self.serve('POST')

    def serve(self, method):
        parts = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            with LOCK:
                status, (ctype, data) = 200, route(method, parts.path, q, raw, self.headers)
        except Fail as f:
            status, ctype, data = f.status, 'text/plain; charset=utf-8', f.text.encode('utf-8')
        except Exception:
            traceback.print_exc()
            status, ctype, data = 500, 'text/plain; charset=utf-8', b'internal error'
        reply(self, status, ctype, data)


def reply(handler, status, ctype, data):
    handler.send_response(status)
    handler.send_header('Content-Type', ctype)
    handler.send_header('Content-Length', str(len(data)))
    handler.end_headers()
    handler.wfile.write(data)


class TermsHandler(BaseHTTPRequestHandler):
    """Plain HTTP: only the terms page that the app's terms screen loads."""
    server_version = 'service.example-stand-in'

    def do_GET(self):
        if urlsplit(self.path).path != '/mobil/terms':
            self.send_error(404)
            return
        with open(os.path.join(HERE, 'terms.html'), 'rb') as f:
            reply(self, 200, 'text/html; charset=utf-8', f.read())


def main():
    run = os.environ.get('BACKEND_RUN', os.path.join(HERE, 'run'))
    load(os.path.join(HERE, 'catalogue.json'))
    server = ThreadingHTTPServer((os.environ.get('BACKEND_HOST', '127.0.0.1'), int(os.environ.get('BACKEND_PORT', '443'))), Handler)
    server.daemon_threads = True
    terms = ThreadingHTTPServer((server.server_address[0], int(os.environ.get('BACKEND_HTTP_PORT', '80'))), TermsHandler)
    terms.daemon_threads = True
    threading.Thread(target=terms.serve_forever, daemon=True).start()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(run, 'server.pem'), os.path.join(run, 'server.key'))
    # The handshake is left to the request thread, so one slow client does not hold up accept().
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print('service.example stand-in on https://%s:%d' % server.server_address, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
