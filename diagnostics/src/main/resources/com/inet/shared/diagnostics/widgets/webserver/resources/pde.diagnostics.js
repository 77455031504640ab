/* Web server error widget: error counts, daily timeline and the latest requests answered with an error. */
Diag.webCounts = function (el, map) {
  el.innerHTML = '';
  ['webserver.error.today', 'webserver.error.week', 'webserver.error.thirtyDays'].forEach(function (k) {
    el.appendChild(Diag.el('div', {}, Diag.el('b', {}, map && map[k] != null ? map[k] : 0), Diag.el('span', {}, Diag.msg(k))));
  });
};

Diag.widgets.webservererror = function (el, d) {
  Diag.webCounts(Diag.$(el, '[data-w=counts]'), d.overview);
  Diag.webServerErrorChart(Diag.$(el, '[data-w=chart]'), d.errorDetails || []);
  Diag.$(el, '[data-w=table]').appendChild(Diag.table([
    { t: 'webserver.error.date', f: 'date', fmt: 'date' },
    { t: 'webserver.error.status', f: 'status' },
    { t: 'webserver.error.method', f: 'method' },
    { t: 'webserver.error.url', f: function (e) { return (e.host || '') + (e.path || '') + (e.query ? '?' + e.query : ''); }, cls: 'diag-code' },
    { t: 'webserver.error.remote', f: 'remoteIP' },
    { t: 'webserver.error.user', f: 'user' },
    { t: 'webserver.error.message', f: 'message' },
    { t: 'webserver.error.agent', f: 'userAgent', cls: 'diag-clip' }
  ], d.latestEvents, 'webserver.error.none'));
};

Diag.shorts.webservererror = function (el, d) { Diag.webCounts(Diag.$(el, '[data-w=counts]'), d.details); };
