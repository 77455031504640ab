/* Upload and download benchmarks: the browser times sending and receiving data to and from the server. */
Diag.transferResult = function (out, key, bytes, t0) {
  var s = Math.max(performance.now() - t0, 1) / 1000;
  out.textContent = Diag.msg(key, Diag.fmt.bytes(bytes), s.toFixed(2), Diag.fmt.bytes(bytes / s));
};

Diag.benchmarks.uploadBenchmarkTask = function (out) {
  var data = new Array(1024 * 1024 + 1).join('x'), t0 = performance.now();
  return Diag.call('upload', { data: data }).then(function () { Diag.transferResult(out, 'benchmark.upload.result', data.length, t0); });
};

Diag.benchmarks.downloadBenchmarkTask = function (out) {
  var t0 = performance.now();
  return fetch(Diag.base + '/download', { method: 'POST', credentials: 'same-origin', body: JSON.stringify({ value: 4096 }) })
    .then(function (r) { if (!r.ok) return Diag.answer(r); return r.arrayBuffer(); })
    .then(function (b) { Diag.transferResult(out, 'benchmark.download.result', b.byteLength, t0); });
};
