/* CPU speed benchmark: password hashes computed by four server threads in about one second. */
Diag.benchmarks.cpuspeedBenchmarkTask = function (out) {
  return Diag.call('cpuspeed').then(function (r) { out.textContent = Diag.msg('benchmark.cpuspeed.result', Diag.fmt.num(r.measuringValue)); });
};
