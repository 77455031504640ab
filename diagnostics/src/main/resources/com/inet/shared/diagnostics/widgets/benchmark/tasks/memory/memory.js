/* Memory benchmark: the server's memory samples of the last two minutes and its maximum heap. */
Diag.benchmarks.memoryBenchmarkTask = function (out, chart) {
  return Diag.call('memory', { value: 0 }).then(function (r) {
    if (r.errorMessage) throw new Error(r.errorMessage);
    var e = r.memoryData || [], last = e[e.length - 1];
    out.textContent = Diag.msg('benchmark.memory.result', last ? Diag.fmt.bytes(last.used) : '-', Diag.fmt.bytes(r.max), e.length);
    Diag.memoryUsageChart(chart, e);
  });
};
