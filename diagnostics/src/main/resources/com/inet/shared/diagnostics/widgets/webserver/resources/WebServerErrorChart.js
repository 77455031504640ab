/* Bar chart of the web server errors per day from the entries {time, total}. */
Diag.webServerErrorChart = function (el, entries) {
  var bars = entries.slice().sort(function (a, b) { return a.time - b.time; })
    .map(function (e) { return { x: Diag.fmt.day(e.time), y: e.total }; });
  return Diag.barChart(el, bars, { color: '#d35400' });
};
