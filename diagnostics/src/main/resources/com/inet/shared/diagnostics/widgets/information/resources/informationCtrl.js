/* Information widget: memory charts and the system properties of the server. */
Diag.widgets.information = function (el, d) {
  Diag.fill(el, d);
  Diag.memoryPie(Diag.$(el, '[data-w=pie]'), d.currentmemoryUsage, d.cachememoryUsage, d.maxmemoryUsage);
  Diag.memoryUsageChart(Diag.$(el, '[data-w=usage]'), d.memoryUsage);
  Diag.$(el, '[data-w=env]').textContent = (d.environment || '').split(/,(?=[^,=]+=)/).sort().join('\n');
};

Diag.shorts.information = function (el, d) {
  Diag.fill(el, d);
  Diag.memoryUsageChart(Diag.$(el, '[data-w=usage]'), d.memoryUsage);
};
