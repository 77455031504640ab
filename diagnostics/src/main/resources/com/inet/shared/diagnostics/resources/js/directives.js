/* Small DOM helpers used by the templates: translation, field binding, tables and plain SVG charts. */
var Diag = window.Diag = window.Diag || {};

Diag.el = function (tag, attrs) {
  var e = document.createElement(tag);
  Object.keys(attrs || {}).forEach(function (k) {
    if (k === 'on') Object.keys(attrs.on).forEach(function (ev) { e.addEventListener(ev, attrs.on[ev]); });
    else if (attrs[k] != null) e.setAttribute(k, attrs[k]);
  });
  for (var i = 2; i < arguments.length; i++) Diag.append(e, arguments[i]);
  return e;
};

Diag.append = function (e, c) {
  if (c == null) return;
  if (Array.isArray(c)) c.forEach(function (x) { Diag.append(e, x); });
  else e.appendChild(typeof c === 'object' ? c : document.createTextNode(String(c)));
};

Diag.$ = function (root, sel) { return root.querySelector(sel); };

// data-i18n="key" sets the text, data-i18n-ph the placeholder, data-i18n-title the tooltip.
Diag.tr = function (root) {
  [['data-i18n', 'textContent'], ['data-i18n-ph', 'placeholder'], ['data-i18n-title', 'title']].forEach(function (p) {
    [].forEach.call(root.querySelectorAll('[' + p[0] + ']'), function (e) { e[p[1]] = Diag.msg(e.getAttribute(p[0])); });
  });
};

// data-f="field" gets the (formatted, data-fmt="bytes|duration|date|num|pct") value of obj.field.
Diag.fill = function (root, obj) {
  [].forEach.call(root.querySelectorAll('[data-f]'), function (e) {
    var v = e.getAttribute('data-f').split('.').reduce(function (o, k) { return o == null ? o : o[k]; }, obj);
    var fmt = e.getAttribute('data-fmt');
    if (fmt && v != null) v = Diag.fmt[fmt](v);
    e.textContent = v == null || v === '' ? '-' : Array.isArray(v) ? v.join('\n') : v;
  });
};

// Table from columns [{t: i18n key, f: field name or function(row), fmt}] and rows.
Diag.table = function (columns, rows, emptyKey) {
  var t = Diag.el('table', { 'class': 'diag-table' });
  t.appendChild(Diag.el('thead', {}, Diag.el('tr', {}, columns.map(function (c) { return Diag.el('th', {}, Diag.msg(c.t)); }))));
  var body = Diag.el('tbody');
  (rows || []).forEach(function (r) {
    body.appendChild(Diag.el('tr', {}, columns.map(function (c) {
      var v = typeof c.f === 'function' ? c.f(r) : r[c.f];
      if (c.fmt && v != null) v = Diag.fmt[c.fmt](v);
      return Diag.el('td', { 'class': c.cls }, v == null ? '' : v);
    })));
  });
  if (!rows || !rows.length) body.appendChild(Diag.el('tr', {}, Diag.el('td', { colspan: columns.length, 'class': 'diag-muted' }, Diag.msg(emptyKey || 'table.empty'))));
  t.appendChild(body);
  return t;
};

Diag.options = function (select, values, labels) {
  select.innerHTML = '';
  values.forEach(function (v, i) { select.appendChild(Diag.el('option', { value: v }, labels ? labels[i] : v)); });
};

Diag.svg = function (tag, attrs) {
  var e = document.createElementNS('http://www.w3.org/2000/svg', tag);
  Object.keys(attrs || {}).forEach(function (k) { e.setAttribute(k, attrs[k]); });
  for (var i = 2; i < arguments.length; i++) if (arguments[i] != null) e.appendChild(typeof arguments[i] === 'object' ? arguments[i] : document.createTextNode(arguments[i]));
  return e;
};

// Line chart. series: [{label, color, points: [[x, y], ...]}]; opts: {yMax, yFmt, xFmt, height}.
Diag.lineChart = function (el, series, opts) {
  opts = opts || {};
  var W = 600, H = opts.height || 180, L = 60, B = 20, xs = [], ys = [0];
  series.forEach(function (s) { s.points.forEach(function (p) { xs.push(p[0]); ys.push(p[1]); }); });
  var svg = Diag.chartFrame(W, H);
  if (!xs.length) { svg.appendChild(Diag.svg('text', { x: W / 2, y: H / 2, 'text-anchor': 'middle' }, Diag.msg('chart.nodata'))); return Diag.put(el, svg, series); }
  var x0 = Math.min.apply(null, xs), x1 = Math.max.apply(null, xs), y1 = opts.yMax || Math.max.apply(null, ys) || 1;
  if (x1 === x0) x1 = x0 + 1;
  var px = function (x) { return L + (x - x0) / (x1 - x0) * (W - L - 5); };
  var py = function (y) { return 5 + (1 - y / y1) * (H - B - 5); };
  Diag.axes(svg, W, H, L, B, opts.yFmt ? opts.yFmt(y1) : y1, opts.xFmt ? opts.xFmt(x0) : x0, opts.xFmt ? opts.xFmt(x1) : x1);
  series.forEach(function (s) {
    svg.appendChild(Diag.svg('polyline', { fill: 'none', stroke: s.color, 'stroke-width': 2,
      points: s.points.map(function (p) { return px(p[0]).toFixed(1) + ',' + py(p[1]).toFixed(1); }).join(' ') }));
    if (s.points.length === 1) svg.appendChild(Diag.svg('circle', { cx: px(s.points[0][0]), cy: py(s.points[0][1]), r: 3, fill: s.color }));
  });
  return Diag.put(el, svg, series);
};

// Bar chart. bars: [{x: label, y: value}]; opts: {color, xFmt}.
Diag.barChart = function (el, bars, opts) {
  opts = opts || {};
  var W = 600, H = 160, L = 40, B = 20, max = Math.max.apply(null, [1].concat(bars.map(function (b) { return b.y; })));
  var svg = Diag.chartFrame(W, H), bw = (W - L - 5) / Math.max(bars.length, 1);
  Diag.axes(svg, W, H, L, B, max, bars.length ? bars[0].x : '', bars.length ? bars[bars.length - 1].x : '');
  bars.forEach(function (b, i) {
    var h = b.y / max * (H - B - 5);
    svg.appendChild(Diag.svg('rect', { x: (L + i * bw + 1).toFixed(1), y: (H - B - h).toFixed(1), width: Math.max(bw - 2, 1).toFixed(1), height: h.toFixed(1), fill: opts.color || '#c0392b' },
      Diag.svg('title', {}, b.x + ': ' + b.y)));
  });
  return Diag.put(el, svg);
};

// Pie chart. parts: [{label, value, color}].
Diag.pieChart = function (el, parts) {
  var total = parts.reduce(function (s, p) { return s + Math.max(p.value, 0); }, 0) || 1, a = 0;
  var svg = Diag.svg('svg', { viewBox: '-1.05 -1.05 2.1 2.1', 'class': 'diag-pie' });
  parts.forEach(function (p) {
    var f = Math.max(p.value, 0) / total, a2 = a + f * 2 * Math.PI;
    var d = f >= 0.9999 ? 'M1,0A1,1 0 1,1 -1,0A1,1 0 1,1 1,0Z'
      : 'M0,0L' + Math.cos(a) + ',' + Math.sin(a) + 'A1,1 0 ' + (f > 0.5 ? 1 : 0) + ',1 ' + Math.cos(a2) + ',' + Math.sin(a2) + 'Z';
    if (f > 0) svg.appendChild(Diag.svg('path', { d: d, fill: p.color }, Diag.svg('title', {}, p.label)));
    a = a2;
  });
  return Diag.put(el, svg, parts);
};

Diag.chartFrame = function (W, H) {
  return Diag.svg('svg', { viewBox: '0 0 ' + W + ' ' + H, 'class': 'diag-chart' });
};

Diag.axes = function (svg, W, H, L, B, yTop, xLeft, xRight) {
  svg.appendChild(Diag.svg('path', { d: 'M' + L + ',5V' + (H - B) + 'H' + (W - 5), stroke: '#888', fill: 'none' }));
  svg.appendChild(Diag.svg('text', { x: L - 4, y: 14, 'text-anchor': 'end' }, String(yTop)));
  svg.appendChild(Diag.svg('text', { x: L - 4, y: H - B, 'text-anchor': 'end' }, '0'));
  svg.appendChild(Diag.svg('text', { x: L, y: H - 4 }, String(xLeft)));
  svg.appendChild(Diag.svg('text', { x: W - 5, y: H - 4, 'text-anchor': 'end' }, String(xRight)));
};

// Puts the chart and a legend into el.
Diag.put = function (el, svg, legend) {
  el.innerHTML = '';
  el.appendChild(svg);
  if (legend && legend.length) {
    el.appendChild(Diag.el('div', { 'class': 'diag-legend' }, legend.map(function (s) {
      return Diag.el('span', {}, Diag.el('i', { style: 'background:' + s.color }), s.label);
    })));
  }
  return el;
};
