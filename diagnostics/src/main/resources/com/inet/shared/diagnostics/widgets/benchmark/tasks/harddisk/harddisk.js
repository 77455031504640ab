/* Hard disk benchmark: free space of the server's working directory. */
Diag.benchmarks.harddiskBenchmarkTask = function (out) {
  return Diag.call('harddisk').then(function (r) {
    if (r.freeSpaceInBytes < 0) throw new Error(r.message);
    out.textContent = Diag.msg('benchmark.harddisk.result', Diag.fmt.bytes(r.freeSpaceInBytes));
  });
};
