/* Pie chart of the heap: used (without cache), cache and free memory up to the maximum. */
Diag.memoryPie = function (el, used, cache, max) {
  var c = Math.min(cache || 0, used);
  return Diag.pieChart(el, [
    { label: Diag.msg('information.used'), value: used - c, color: '#2c6fbb' },
    { label: Diag.msg('information.cache'), value: c, color: '#e6a23c' },
    { label: Diag.msg('information.free'), value: Math.max(max - used, 0), color: '#d9e2ec' }
  ]);
};
