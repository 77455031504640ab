/* Diagnostics page: service calls, widget registry and the page controller. */
var Diag = window.Diag = window.Diag || {};
// location.origin has no user info, so fetch also works when the page URL carries credentials
Diag.base = location.origin + '/diagnostics';
Diag.widgets = {};   // key -> function(el, details, ctx) renders the full view, may return a cleanup function
Diag.shorts = {};    // key -> function(el, shortDetails) renders the short view on the overview
Diag.benchmarks = {}; // task key -> function(el) wires a benchmark task template

// POST a service method with a JSON body; resolves with the decoded result, rejects with the server's message.
Diag.call = function (method, param) {
  return fetch(Diag.base + '/' + method, {
    method: 'POST', credentials: 'same-origin', headers: { 'Content-Type': 'application/json' },
    body: JSON.stringify(param === undefined ? {} : param)
  }).then(Diag.answer);
};

Diag.answer = function (r) {
  return r.text().then(function (t) {
    var d = t;
    try { d = t ? JSON.parse(t) : null; } catch (e) { /* plain text */ }
    if (!r.ok) {
      var err = new Error((d && d.error) || (typeof d === 'string' && d) || (r.status + ' ' + r.statusText));
      err.status = r.status;
      throw err;
    }
    return d;
  });
};

// URL of a GET service method; array values become repeated parameters.
Diag.url = function (method, params) {
  var q = [];
  Object.keys(params || {}).forEach(function (k) {
    [].concat(params[k]).forEach(function (v) {
      if (v != null) q.push(encodeURIComponent(k) + '=' + encodeURIComponent(v));
    });
  });
  return Diag.base + '/' + method + (q.length ? '?' + q.join('&') : '');
};

Diag.text = function (url) {
  return fetch(url, { credentials: 'same-origin' }).then(function (r) {
    if (!r.ok) throw new Error(r.status + ' ' + url);
    return r.text();
  });
};

// Loads a template into el, translates it and returns el.
Diag.load = function (el, url) {
  return Diag.text(url).then(function (html) {
    el.innerHTML = html;
    Diag.tr(el);
    return el;
  });
};

Diag.current = null;

Diag.start = function () {
  Diag.tr(document.body);
  Diag.call('getWidgetList').then(function (res) {
    Diag.list = (res && res.list) || [];
    var nav = document.getElementById('diag-nav');
    nav.innerHTML = '';
    Diag.list.forEach(function (w) {
      var a = Diag.el('a', { href: '#' + w.widgetKey, 'data-key': w.widgetKey, title: Diag.msg('widget.' + w.widgetKey + '.desc') },
        Diag.el('span', { 'class': 'diag-icon ' + w.iconClass }), Diag.el('span', {}, Diag.title(w.widgetKey)));
      nav.appendChild(a);
    });
    window.addEventListener('hashchange', Diag.route);
    Diag.route();
  }).catch(function (e) {
    Diag.error(document.getElementById('diag-main'), e);
  });
};

Diag.title = function (key) { return Diag.msg('widget.' + key); };

Diag.route = function () {
  var key = decodeURIComponent(location.hash.replace(/^#\/?/, '')) || 'overview';
  Diag.open(key);
};

// Opens a widget: frame template, widget template, details, then the widget's render function.
Diag.open = function (key) {
  if (Diag.current && Diag.current.stop) Diag.current.stop();
  var ctx = Diag.context(key);
  Diag.current = ctx;
  [].forEach.call(document.querySelectorAll('#diag-nav a'), function (a) {
    a.classList.toggle('active', a.getAttribute('data-key') === key);
  });
  var main = document.getElementById('diag-main');
  Diag.load(main, Diag.base + '/templates/widget.html').then(function () {
    ctx.frame = main;
    main.querySelector('[data-w=title]').textContent = Diag.title(key);
    main.querySelector('[data-w=reload]').onclick = function () { Diag.open(key); };
    ctx.body = main.querySelector('[data-w=body]');
    ctx.status = main.querySelector('[data-w=status]');
    ctx.info(Diag.msg('status.loading'));
    return Promise.all([Diag.text(Diag.url('getWidgetTemplate', { widgetkey: key })), ctx.details()]);
  }).then(function (r) {
    if (ctx.stopped) return;
    ctx.body.innerHTML = r[0];
    Diag.tr(ctx.body);
    ctx.info('');
    var render = Diag.widgets[key];
    if (!render) throw new Error(Diag.msg('error.noRenderer', key));
    var cleanup = render(ctx.body, r[1], ctx);
    if (typeof cleanup === 'function') ctx.cleanups.push(cleanup);
  }).catch(function (e) {
    if (ctx.status) ctx.error(e); else Diag.error(main, e);
  });
};

// Per-widget context: details reload, status line, timers that end when the widget is left.
Diag.context = function (key) {
  var ctx = { key: key, cleanups: [], timers: [] };
  ctx.details = function (other) {
    return Diag.call('getWidgetDetail', { widgetKey: other || key, dataMax: 300 });
  };
  ctx.every = function (ms, fn) { ctx.timers.push(setInterval(fn, ms)); };
  ctx.stop = function () {
    ctx.stopped = true;
    ctx.timers.forEach(clearInterval);
    ctx.cleanups.forEach(function (f) { f(); });
  };
  ctx.info = function (text) { if (ctx.status) { ctx.status.className = 'diag-status'; ctx.status.textContent = text; } };
  ctx.error = function (e) { if (ctx.status) { ctx.status.className = 'diag-status diag-err'; ctx.status.textContent = Diag.errText(e); } };
  return ctx;
};

document.addEventListener('DOMContentLoaded', function () { Diag.start(); });
