/* Bar chart of the errors per day of the last 14 days, from the error dates (ms) of the log. */
Diag.errorHistoryChart = function (el, dates, days) {
  days = days || 14;
  var bars = [], day = 86400000, start = new Date();
  start.setHours(0, 0, 0, 0);
  for (var i = days - 1; i >= 0; i--) bars.push({ t: start.getTime() - i * day, x: Diag.fmt.day(start.getTime() - i * day), y: 0 });
  dates.forEach(function (t) {
    for (var i = bars.length - 1; i >= 0; i--) if (t >= bars[i].t) { if (t < bars[i].t + day) bars[i].y++; break; }
  });
  return Diag.barChart(el, bars, { color: '#c0392b' });
};
