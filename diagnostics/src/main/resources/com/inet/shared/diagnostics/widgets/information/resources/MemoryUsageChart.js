/* Line chart of the memory history entries {time, total, used, cache}. */
Diag.memoryUsageChart = function (el, entries) {
  entries = entries || [];
  var pts = function (f) { return entries.map(function (e) { return [e.time, e[f]]; }); };
  return Diag.lineChart(el, [
    { label: Diag.msg('information.total'), color: '#8e9aa6', points: pts('total') },
    { label: Diag.msg('information.used'), color: '#2c6fbb', points: pts('used') },
    { label: Diag.msg('information.cache'), color: '#e6a23c', points: pts('cache') }
  ], { yFmt: Diag.fmt.bytes, xFmt: Diag.fmt.time });
};
