/* CPU load benchmark: the system CPU load sampled by the server for up to 10 seconds. */
Diag.benchmarks.cpuBenchmarkTask = function (out, chart) {
  return Diag.call('cpu').then(function (r) {
    var v = r.elements || [], A = Diag.intArray;
    if (!v.length || v[0] < 0) throw new Error(r.message);
    out.textContent = Diag.msg('benchmark.cpu.result', A.avg(v).toFixed(0), A.min(v), A.max(v), v.length);
    Diag.lineChart(chart, [{ label: Diag.msg('benchmark.cpu.load'), color: '#2c6fbb', points: v.map(function (y, i) { return [i * 0.166, y]; }) }],
      { yMax: 100, yFmt: function (y) { return y + ' %'; }, xFmt: function (x) { return x.toFixed(1) + ' s'; } });
  });
};
