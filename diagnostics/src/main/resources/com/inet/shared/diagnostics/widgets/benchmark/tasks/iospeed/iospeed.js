/* IO speed benchmark: files the server reads in one second. */
Diag.benchmarks.iospeedBenchmarkTask = function (out) {
  return Diag.call('iospeed').then(function (r) { out.textContent = Diag.msg('benchmark.iospeed.result', Diag.fmt.num(r.measuringValue)); });
};
