// Stand-in for the taxi backend (socket.io and HTTP), for development and tests only:
// in memory, one state per signed-in rider, every answer computed from what the app sent or stored.
// Not the real server.
//
// Run: `node server.js` (env PORT, default 3000; listens on 127.0.0.1 only).
// HTTP: POST /rider/login, GET /pay/:id, and loopback-only /control/:token/... routes
// (drivers, request, chat, wallet, state) with which tests play the driver and the operator.
// Socket events answer only through the ack callback, the last argument of every event.
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const HOST = '127.0.0.1';
const PORT = Number(process.env.PORT || 3000);
const CURRENCY = 'USD';
const DRIVER_RADIUS_METERS = 5000;
const SPEED_KMH = 30;
const ENDED_STATUSES = ['Finished', 'RiderCanceled', 'DriverCanceled'];

const CATEGORIES = [
  { id: 1, title: 'Economy', services: [
    { id: 1, title: 'Compact', baseFare: 2.5, perKilometer: 1.1, perMinute: 0.2,
      feeEstimationMode: 'Static', rangeMinusPercent: 0, rangePlusPercent: 0, bookingMode: 'OnlyNow' },
    { id: 2, title: 'Sedan', baseFare: 3, perKilometer: 1.4, perMinute: 0.25,
      feeEstimationMode: 'Ranged', rangeMinusPercent: 10, rangePlusPercent: 20, bookingMode: 'DateTime' },
  ] },
  { id: 2, title: 'Premium', services: [
    { id: 3, title: 'Lux', baseFare: 6, perKilometer: 2.2, perMinute: 0.4,
      feeEstimationMode: 'RangedStrict', rangeMinusPercent: 5, rangePlusPercent: 15, bookingMode: 'DateTimeAbosoluteHour' },
    { id: 4, title: 'Van', baseFare: 5, perKilometer: 1.8, perMinute: 0.35,
      feeEstimationMode: 'Dynamic', rangeMinusPercent: 0, rangePlusPercent: 0, bookingMode: 'Time' },
    { id: 5, title: 'Shuttle', baseFare: 1.5, perKilometer: 0.6, perMinute: 0.1,
      feeEstimationMode: 'Disabled', rangeMinusPercent: 0, rangePlusPercent: 0, bookingMode: 'OnlyNow' },
  ] },
];
const SERVICES = new Map(CATEGORIES.flatMap((c) => c.services.map((s) => [s.id, s])));

const COUPONS = {
  WELCOME10: { percent: 10, title: 'Welcome: 10% off' },
  RIDE5: { percent: 5, title: '5% off your ride' },
};

const DAY = 24 * 3600 * 1000;
const START = Date.now();
const PROMOTIONS = [
  { id: 1, title: 'Weekend rides', description: '15% off rides on Saturday and Sunday',
    startsAt: new Date(START - 2 * DAY), expiresAt: new Date(START + 30 * DAY) },
  { id: 2, title: 'Airport transfer', description: 'Fixed price to the airport',
    startsAt: new Date(START), expiresAt: new Date(START + 7 * DAY) },
  { id: 3, title: 'Spring offer', description: 'Ended offer, never listed',
    startsAt: new Date(START - 60 * DAY), expiresAt: new Date(START - DAY) },
];

const riders = new Map();   // sign-in token -> state
const sessions = new Map(); // session token -> state
const payments = new Map(); // payment id -> { payment, state }
let nextRiderId = 1;
let nextPaymentId = 1;

function newState(signInToken) {
  const id = nextRiderId++;
  return {
    signInToken,
    sessionToken: 'session-' + signInToken,
    profile: { id, mobileNumber: '+1555' + String(id).padStart(7, '0'),
      firstName: 'Rider', lastName: String(id), email: null },
    addresses: [],
    drivers: [],
    request: null,
    reviews: [],
    wallet: [],
    gateways: [{ id: 1, title: 'Card', type: 'card' }, { id: 2, title: 'Transfer', type: 'transfer' }],
    payments: [],
    walletError: null, // set by the control route to make WalletInfo fail
    coupons: [],
    appliedCoupon: null,
    profileImage: null,
    verificationCode: null,
    lastFare: null,
    seq: { address: 0, request: 0, review: 0, message: 0 },
  };
}

// ---- helpers

class Fail extends Error {
  constructor(status, message) { super(message); this.body = { status, message }; }
}
const invalid = (m) => new Fail('InvalidArgument', m);
const notFound = (m) => new Fail('NotFound', m);

const isNum = (v) => typeof v === 'number' && Number.isFinite(v);
const isObj = (v) => v !== null && typeof v === 'object' && !Array.isArray(v);
const isPoint = (p) => isObj(p) && isNum(p.x) && isNum(p.y);
const toPoint = (p) => ({ x: p.x, y: p.y });
const round2 = (n) => Math.round(n * 100) / 100;

function points(list, min = 0) {
  if (!Array.isArray(list) || !list.every(isPoint)) throw invalid('points must be a list of {x, y}');
  if (list.length < min) throw invalid(`at least ${min} points are needed`);
  return list.map(toPoint);
}

function haversine(a, b) {
  const rad = (d) => (d * Math.PI) / 180;
  const dLat = rad(b.y - a.y);
  const dLng = rad(b.x - a.x);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(rad(a.y)) * Math.cos(rad(b.y)) * Math.sin(dLng / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
}

function fare(pts) {
  let meters = 0;
  for (let i = 1; i < pts.length; i++) meters += haversine(pts[i - 1], pts[i]);
  const distance = Math.round(meters);
  const duration = Math.round(distance / (SPEED_KMH / 3.6));
  const costOf = (s) => round2(s.baseFare + s.perKilometer * (distance / 1000) + s.perMinute * (duration / 60));
  const categories = CATEGORIES.map((c) => ({ id: c.id, title: c.title, services: c.services.map((s) => ({
    id: s.id, title: s.title, cost: costOf(s), feeEstimationMode: s.feeEstimationMode,
    rangeMinusPercent: s.rangeMinusPercent, rangePlusPercent: s.rangePlusPercent, bookingMode: s.bookingMode,
  })) }));
  return { categories, distance, duration, currency: CURRENCY };
}

const activeRequest = (st) => (st.request && !ENDED_STATUSES.includes(st.request.status) ? st.request : null);
const couponOf = (code) => ({ code, percent: COUPONS[code].percent, title: COUPONS[code].title });
const normCode = (code) => (typeof code === 'string' ? code.trim().toUpperCase() : null);

// ---- socket events: each handler returns the reply (undefined = ack() with nothing) or throws Fail

const events = {
  GetCurrentRequestInfo(st) {
    const r = activeRequest(st);
    if (!r) throw notFound('No current request');
    return { request: { id: r.id, status: r.status, points: r.points }, driverLocation: r.driverLocation || null };
  },
  GetDriversLocations(st, point) {
    if (!isPoint(point)) throw invalid('point must be {x, y}');
    return st.drivers.filter((d) => haversine(point, d) <= DRIVER_RADIUS_METERS).map(toPoint);
  },
  GetAddresses(st) {
    return st.addresses;
  },
  UpsertAddress(st, a) {
    if (!isObj(a) || typeof a.address !== 'string' || !a.address.trim()) throw invalid('address is required');
    if (a.location != null && !isPoint(a.location)) throw invalid('location must be {x, y} or null');
    const entry = { title: typeof a.title === 'string' ? a.title : '', address: a.address,
      location: a.location ? toPoint(a.location) : null };
    const old = isNum(a.id) && a.id !== 0 ? st.addresses.find((x) => x.id === a.id) : null;
    if (old) Object.assign(old, entry);
    else st.addresses.push({ id: ++st.seq.address, ...entry });
  },
  DeleteAddress(st, id) {
    if (!isNum(id)) throw invalid('id must be a number');
    const i = st.addresses.findIndex((x) => x.id === id);
    if (i < 0) throw notFound(`No address ${id}`);
    st.addresses.splice(i, 1);
  },
  CalculateFare(st, list) {
    const pts = points(list, 2);
    const result = fare(pts);
    if (result.distance === 0) throw invalid('Pickup and destination are the same place');
    const costs = {};
    for (const c of result.categories) for (const s of c.services) costs[s.id] = s.cost;
    st.lastFare = { points: pts, costs, distance: result.distance, duration: result.duration };
    return result;
  },
  RequestService(st, p) {
    if (!isObj(p)) throw invalid('request must be an object');
    const service = SERVICES.get(p.serviceId);
    if (!service) throw notFound(`No service ${p.serviceId}`);
    const pts = points(p.points, 2);
    const interval = isNum(p.intervalMinutes) ? p.intervalMinutes : 0;
    const samePoints = st.lastFare && JSON.stringify(st.lastFare.points) === JSON.stringify(pts);
    const cost = samePoints ? st.lastFare.costs[service.id] : fare(pts).categories
      .flatMap((c) => c.services).find((s) => s.id === service.id).cost;
    st.request = { id: ++st.seq.request, status: interval > 0 ? 'Booked' : 'Requested', points: pts,
      serviceId: service.id, intervalMinutes: interval, driverLocation: null, cost, currency: CURRENCY };
  },
  CancelRequest(st) {
    const r = activeRequest(st);
    if (!r) throw notFound('No current request');
    r.status = 'RiderCanceled';
  },
  Cancel(st) {
    return events.CancelRequest(st);
  },
  EnableVerification(st) {
    const r = activeRequest(st);
    if (!r) throw notFound('No current request');
    let code;
    do code = 1000 + crypto.randomInt(9000); while (code === st.verificationCode);
    st.verificationCode = r.verificationCode = code;
    return code;
  },
  ReviewDriver(st, p) {
    if (!isObj(p) || !isNum(p.score) || p.score < 0 || p.score > 100) throw invalid('score must be a number 0..100');
    const requestId = isNum(p.requestId) && p.requestId !== 0 ? p.requestId : st.request ? st.request.id : null;
    st.reviews.push({ id: ++st.seq.review, score: p.score,
      review: typeof p.review === 'string' ? p.review : '', requestId });
    if (st.request && st.request.status === 'WaitingForReview') st.request.status = 'Finished';
  },
  WalletInfo(st) {
    if (st.walletError) throw new Fail(st.walletError.status, st.walletError.message);
    return { wallet: st.wallet, gateways: st.gateways };
  },
  GetPaymentLink(st, gatewayId, amount, currency) {
    const gateway = st.gateways.find((g) => g.id === gatewayId);
    if (!gateway) throw notFound(`No gateway ${gatewayId}`);
    if (!isNum(amount) || amount <= 0) throw invalid('amount must be a positive number');
    const payment = { id: nextPaymentId++, gatewayId, amount,
      currency: typeof currency === 'string' && currency ? currency : CURRENCY, paid: false };
    st.payments.push(payment);
    payments.set(payment.id, { payment, state: st });
    return { url: `http://${HOST}:${listeningPort()}/pay/${payment.id}` };
  },
  AddCoupon(st, code) {
    const c = normCode(code);
    if (c === null) throw invalid('code must be a string');
    if (!COUPONS[c]) throw notFound(`Unknown coupon ${code}`);
    if (!st.coupons.includes(c)) st.coupons.push(c);
    return couponOf(c);
  },
  GetCoupons(st) {
    return st.coupons.map(couponOf);
  },
  ApplyCoupon(st, code) {
    const c = normCode(code);
    if (c === null) throw invalid('code must be a string');
    if (!st.coupons.includes(c)) throw notFound(`Coupon ${code} was not added`);
    st.appliedCoupon = c;
    return couponOf(c);
  },
  GetPromotions() {
    const now = Date.now();
    return PROMOTIONS.filter((p) => p.expiresAt.getTime() > now);
  },
  UpdateProfile(st, rider) {
    if (!isObj(rider)) throw invalid('rider must be an object');
    st.profile = { ...rider, id: st.profile.id };
  },
  UpdateProfileImage(st, bytes) {
    if (!Buffer.isBuffer(bytes)) throw invalid('image must be binary');
    st.profileImage = { size: bytes.length, digest: crypto.createHash('sha256').update(bytes).digest('hex') };
    return st.profileImage;
  },
};

// ---- HTTP

function send(res, code, body, type = 'application/json') {
  const text = type === 'application/json' ? JSON.stringify(body) : body;
  res.writeHead(code, { 'Content-Type': `${type}; charset=utf-8`, 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}
const error = (res, code, status, message) => send(res, code, { status, message });

function readJson(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > 1 << 20) { reject(invalid('body too large')); req.destroy(); } else chunks.push(c);
    });
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8');
      if (!text.trim()) return resolve(null);
      try { resolve(JSON.parse(text)); } catch { reject(invalid('body is not JSON')); }
    });
    req.on('error', reject);
  });
}

const escapeHtml = (s) => String(s).replace(/[&<>"']/g, (c) => `&#${c.charCodeAt(0)};`);
const isLoopback = (a) => a === '127.0.0.1' || a === '::1' || a === '::ffff:127.0.0.1';

const control = {
  drivers(st, body) {
    if (!Array.isArray(body) || !body.every(isPoint)) throw invalid('body must be a list of {x, y}');
    st.drivers = body.map(toPoint);
    return { drivers: st.drivers };
  },
  request(st, body) {
    if (!isObj(body) || typeof body.status !== 'string' || !body.status) throw invalid('status is required');
    if (body.driverLocation != null && !isPoint(body.driverLocation)) throw invalid('driverLocation must be {x, y}');
    if (!activeRequest(st)) {
      st.request = { id: ++st.seq.request, status: body.status, points: [], serviceId: null,
        intervalMinutes: 0, driverLocation: null };
    }
    st.request.status = body.status;
    if (body.driverLocation !== undefined) st.request.driverLocation = body.driverLocation && toPoint(body.driverLocation);
    if (body.points !== undefined) st.request.points = points(body.points);
    return st.request;
  },
  chat(st, body) {
    if (!isObj(body) || typeof body.content !== 'string') throw invalid('content is required');
    const room = roomOf(st);
    const delivered = io.sockets.adapter.rooms.get(room)?.size || 0;
    io.to(room).emit('messageReceived', { id: ++st.seq.message, content: body.content, sentBy: 'driver' });
    return { delivered };
  },
  wallet(st, body) {
    if (!isObj(body)) throw invalid('body must be an object');
    if (body.wallet !== undefined) {
      if (!Array.isArray(body.wallet) || !body.wallet.every((w) => isObj(w) && isNum(w.amount) && typeof w.currency === 'string')) {
        throw invalid('wallet must be a list of {amount, currency}');
      }
      st.wallet = body.wallet;
    }
    if (body.gateways !== undefined) {
      if (!Array.isArray(body.gateways) || !body.gateways.every((g) => isObj(g) && isNum(g.id))) {
        throw invalid('gateways must be a list of {id, title, type}');
      }
      st.gateways = body.gateways;
    }
    if (body.error !== undefined) {
      if (body.error !== null && !(isObj(body.error) && typeof body.error.status === 'string')) {
        throw invalid('error must be {status, message} or null');
      }
      st.walletError = body.error;
    }
    return { wallet: st.wallet, gateways: st.gateways };
  },
};

// The rider signed in with this token, made at its first login or control call
function riderFor(token) {
  let st = riders.get(token);
  if (!st) {
    st = newState(token);
    riders.set(token, st);
    sessions.set(st.sessionToken, st);
  }
  return st;
}

async function handle(req, res) {
  const path = new URL(req.url, `http://${HOST}`).pathname;
  const parts = path.split('/').filter(Boolean).map(decodeURIComponent);
  try {
    if (req.method === 'POST' && path === '/rider/login') {
      const body = await readJson(req);
      const token = isObj(body) ? body.token : null;
      if (typeof token !== 'string' || !token) throw invalid('token is required');
      const st = riderFor(token);
      return send(res, 200, { token: st.sessionToken, user: st.profile });
    }
    if (req.method === 'GET' && parts.length === 2 && parts[0] === 'pay') {
      const found = payments.get(Number(parts[1]));
      if (!found) throw notFound(`No payment ${parts[1]}`);
      const { payment: p, state } = found;
      const gateway = state.gateways.find((g) => g.id === p.gatewayId);
      const line = `Payment ${p.id}: ${p.amount} ${p.currency} via ${gateway ? gateway.title : 'gateway ' + p.gatewayId}`
        + ' — unpaid (stand-in payment page)';
      return send(res, 200, `<!doctype html><html><head><meta charset="utf-8"><title>Payment ${p.id}</title></head>`
        + `<body><p>${escapeHtml(line)}</p></body></html>\n`, 'text/html');
    }
    if (parts[0] === 'control' && parts.length === 3) {
      if (!isLoopback(req.socket.remoteAddress)) return error(res, 403, 'Unauthorized', 'loopback only');
      const st = riderFor(parts[1]);
      const [, , what] = parts;
      if (req.method === 'GET' && what === 'state') return send(res, 200, st);
      if (req.method === 'POST' && Object.hasOwn(control, what)) {
        return send(res, 200, control[what](st, await readJson(req)));
      }
    }
    throw notFound(`No route ${req.method} ${path}`);
  } catch (e) {
    if (!(e instanceof Fail)) console.error(e);
    const body = e instanceof Fail ? e.body : { status: 'InvalidArgument', message: String(e.message) };
    send(res, body.status === 'NotFound' ? 404 : 400, body);
  }
}

// ---- socket.io

const server = http.createServer((req, res) => { handle(req, res); });
const io = new Server(server);
const roomOf = (st) => 'rider:' + st.profile.id;
const listeningPort = () => server.address().port;

io.on('connection', (socket) => {
  const st = sessions.get(socket.handshake.query.token);
  if (!st) { socket.disconnect(true); return; }
  socket.join(roomOf(st));
  for (const [name, fn] of Object.entries(events)) {
    socket.on(name, (...args) => {
      const ack = args.pop();
      if (typeof ack !== 'function') return;
      try {
        const reply = fn(st, ...args);
        if (reply === undefined) ack(); else ack(reply);
      } catch (e) {
        if (!(e instanceof Fail)) console.error(e);
        ack(e instanceof Fail ? e.body : { status: 'InvalidArgument', message: String(e.message) });
      }
    });
  }
});

server.listen(PORT, HOST, () => {
  console.log(`stand-in server listening on http://${HOST}:${listeningPort()}`);
});
