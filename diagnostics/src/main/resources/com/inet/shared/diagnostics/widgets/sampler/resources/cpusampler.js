/* CPU sampler widget: start/stop sampling, poll the hot spots while running, export the result as JSON. */
Diag.widgets.cpusampler = function (el, d, ctx) {
  var q = function (w) { return Diag.$(el, '[data-w=' + w + ']'); };
  function show(s) {
    Diag.fill(el, s);
    q('state').textContent = s.running ? Diag.msg('cpusampler.running')
      : s.stopReason ? Diag.msg('cpusampler.stopped', Diag.msg('cpusampler.reason.' + s.stopReason)) : Diag.msg('cpusampler.idle');
    q('start').disabled = s.running;
    q('stop').disabled = !s.running;
    q('export').hidden = !s.sampleCount;
    var t = q('table');
    t.innerHTML = '';
    t.appendChild(Diag.table([
      { t: 'cpusampler.method', f: 'method', cls: 'diag-code' },
      { t: 'cpusampler.cpuTime', f: 'cpuTime', fmt: 'ms' },
      { t: 'cpusampler.share', f: function (e) {
        return Diag.el('span', { 'class': 'diag-bar' }, Diag.el('i', { style: 'width:' + Math.min(e.share, 100) + '%' }), Diag.fmt.pct(e.share));
      } }
    ], s.entries, 'cpusampler.none'));
  }
  q('export').href = Diag.url('cpuSamplerExport');
  q('start').onclick = function () {
    var f = q('filter').value.trim();
    Diag.call('startCpuSampler', f || null).then(show).catch(ctx.error);
  };
  q('stop').onclick = function () { Diag.call('stopCpuSampler').then(show).catch(ctx.error); };
  show(d);
  ctx.every(2000, function () {
    if (q('stop').disabled) return;
    ctx.details().then(show).catch(ctx.error);
  });
};
