/* Logging widget: log file and archives, filtered and paged log lines, download. */
Diag.widgets.logging = function (el, d, ctx) {
  var q = function (w) { return Diag.$(el, '[data-w=' + w + ']'); };
  var file = q('file'), lines = q('lines'), offset = 0;
  var arch = (d.archivedFiles || []).slice().sort(function (a, b) { return b.modified - a.modified; });
  Diag.fill(el, d);
  Diag.options(file, [''].concat(arch.map(function (a) { return a.name; })),
    [Diag.msg('logging.current')].concat(arch.map(function (a) { return a.name + ' (' + Diag.fmt.date(a.modified) + ')'; })));
  var picked = function (sel) { return [].filter.call(sel.options, function (o) { return o.selected && o.value; }).map(function (o) { return o.value; }); };

  function options() {
    q('download').href = Diag.url('logfile', { archiveFile: file.value || null });
    return Diag.call('loadFilterOptions', { data: file.value }).then(function (o) {
      Diag.options(q('sources'), o.filterSources || []);
      Diag.options(q('levels'), o.filterLevels || []);
      Diag.options(q('threads'), o.filterThreads || []);
      var dates = o.filterDate || [];
      Diag.options(q('date'), [''].concat(dates), [Diag.msg('logging.anytime')].concat(dates.map(function (k) { return Diag.msg('logging.range.' + k); })));
    });
  }

  function load(more) {
    if (!more) { offset = 0; lines.innerHTML = ''; }
    ctx.info(Diag.msg('status.loading'));
    return Diag.call('getLogData', {
      filter: q('search').value, currentLogFile: file.value, date: q('date').value || null, maxLineNum: 200, offset: offset,
      sources: picked(q('sources')), levels: picked(q('levels')), threads: picked(q('threads'))
    }).then(function (r) {
      var frag = document.createDocumentFragment(), h = lines.scrollHeight;
      (r.data || []).forEach(function (line) {
        var cls = /^log_highlight/.test(line) ? 'hl' : /^log_shadegray/.test(line) ? 'gray' : '';
        frag.appendChild(Diag.el('div', { 'class': cls }, line.replace(/^log_(highlight|shadegray)/, '') || '\u00a0'));
      });
      if (!r.data || !r.data.length && !more) frag.appendChild(Diag.el('div', { 'class': 'diag-muted' }, Diag.msg('logging.nolines')));
      lines.insertBefore(frag, lines.firstChild);
      lines.scrollTop = more ? lines.scrollHeight - h : lines.scrollHeight;
      offset = r.offset || 0;
      q('more').disabled = offset <= 0;
      ctx.info(Diag.msg('logging.read', Diag.fmt.bytes((r.size || 0) - offset), Diag.fmt.bytes(r.size || 0)));
    }).catch(ctx.error);
  }

  file.onchange = function () { options().then(function () { load(false); }).catch(ctx.error); };
  q('apply').onclick = function () { load(false); };
  q('search').onkeydown = function (e) { if (e.key === 'Enter') load(false); };
  q('more').onclick = function () { load(true); };
  q('reset').onclick = function () {
    q('search').value = '';
    [].forEach.call(el.querySelectorAll('select[multiple] option'), function (o) { o.selected = false; });
    q('date').value = '';
    load(false);
  };
  file.onchange();
};

Diag.shorts.logging = function (el, d) {
  Diag.fill(el, d);
  Diag.$(el, '[data-w=nolog]').hidden = !!d.hasLogfile;
  Diag.errorHistoryChart(Diag.$(el, '[data-w=history]'), d.errorDates || []);
};
